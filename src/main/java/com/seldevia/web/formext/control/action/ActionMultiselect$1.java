/*
 * Empty package-private class with no members, fields or behavior.
 */
package com.seldevia.web.formext.control.action;

class ActionMultiselect$1
{
}
