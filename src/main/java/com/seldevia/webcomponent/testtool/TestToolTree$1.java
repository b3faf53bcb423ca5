/*
 * Declares an empty package-private class with no fields, methods or behaviour.
 */
package com.seldevia.webcomponent.testtool;

class  TestToolTree$1
{

}
