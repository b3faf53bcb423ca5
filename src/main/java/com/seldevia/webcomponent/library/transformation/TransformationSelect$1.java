/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.seldevia.webcomponent.library.transformation;

class TransformationSelect$1
{
}
