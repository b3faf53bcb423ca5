/*
 * Declares an empty package-private class with no fields, methods or behaviour.
 */
package com.seldevia.webcomponent.navigation.vdm;

class ModifiedVDMNodes$1
{
}
