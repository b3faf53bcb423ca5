/*
 * Declares an empty package-private class with no fields, methods or behavior.
 */
package com.seldevia.web.formext.control.menuconfig;

class MenuConfig$1
{
}
