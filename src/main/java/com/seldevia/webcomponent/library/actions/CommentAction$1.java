/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.seldevia.webcomponent.library.actions;

class CommentAction$1
{
}
