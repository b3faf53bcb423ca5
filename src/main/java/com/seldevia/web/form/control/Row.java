/*
 * Declares a table-element subtype that inherits everything from TableElement and adds no members
 * of its own.
 */
package com.seldevia.web.form.control;

public class Row extends TableElement
{
}
