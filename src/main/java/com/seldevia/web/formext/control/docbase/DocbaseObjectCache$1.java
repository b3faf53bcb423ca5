/*
 * Declares an empty package-private class that has no members.
 */
package com.seldevia.web.formext.control.docbase;

class DocbaseObjectCache$1
{
}
