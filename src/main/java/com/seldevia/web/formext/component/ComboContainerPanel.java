/*
 * Declares a Control subclass that adds no fields or methods, inheriting everything unchanged.
 */
package com.seldevia.web.formext.component;

import com.seldevia.web.form.Control;

public class ComboContainerPanel extends Control
{
}
