/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.seldevia.web.test;

class ConfigServiceManager$1 {

}
