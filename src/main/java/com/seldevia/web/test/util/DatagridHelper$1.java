/*
 * Declares an empty package-private class that has only a no-argument constructor.
 */
package com.seldevia.web.test.util;

class DatagridHelper$1 {
    DatagridHelper$1() {
    }
}
