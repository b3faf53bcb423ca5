/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.seldevia.webcomponent.navigation;

class ClipboardPasteHandler$1
{
}
