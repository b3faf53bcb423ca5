/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.seldevia.web.formext.control.action;

class ActionMultiselectTag$1
{

}
