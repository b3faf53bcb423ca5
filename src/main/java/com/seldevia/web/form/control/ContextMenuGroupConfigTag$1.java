/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.seldevia.web.form.control;

class ContextMenuGroupConfigTag$1
{
}
