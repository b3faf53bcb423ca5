/*
 * Declares an empty package-private class with no members.
 */
package com.seldevia.web.formext.control.xforms;

class XForms$1 {}
