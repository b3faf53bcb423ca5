/*
 * Declares an empty package-private class that has no fields, methods or behavior.
 */
package com.seldevia.web.form.control.databound;

class DFCQueryDataHandler$1 {}
