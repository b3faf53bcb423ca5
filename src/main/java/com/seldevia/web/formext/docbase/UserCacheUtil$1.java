/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.seldevia.web.formext.docbase;

class UserCacheUtil$1
{
}
