/*
 * Empty package-private class with no members, fields or behaviour of its own.
 */
package com.seldevia.web.form.control.databound;

class DatagridDesktopUIService$1 {

}
