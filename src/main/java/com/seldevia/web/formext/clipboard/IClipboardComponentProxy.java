/*
 * Serializable contract that gives clipboard code access to a Component.
 */
package com.seldevia.web.formext.clipboard;

import com.seldevia.web.formext.component.Component;

import java.io.Serializable;

public interface IClipboardComponentProxy extends Serializable
{
	public Component getComponent();
}
