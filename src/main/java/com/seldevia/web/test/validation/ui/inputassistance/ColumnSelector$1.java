/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.seldevia.web.test.validation.ui.inputassistance;

class ColumnSelector$1 {}
