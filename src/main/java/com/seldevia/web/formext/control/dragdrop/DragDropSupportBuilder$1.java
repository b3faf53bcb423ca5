/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.seldevia.web.formext.control.dragdrop;

class DragDropSupportBuilder$1 {}
