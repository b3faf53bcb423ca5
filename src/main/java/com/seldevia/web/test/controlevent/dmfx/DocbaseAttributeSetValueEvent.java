/*
 * Sets the value of a DocbaseAttributeValue control, chosen by attribute name, during playback.
 * Lookup is deferred to getJavaScript. There, DocbaseAttributeValueHelper finds the value control
 * and its inner control whose name equals the value control's "value" element name. The value is
 * then written to that inner control by element name through ControlSetValueEvent.
 */
package com.seldevia.web.test.controlevent.dmfx;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlSetValueEvent;

/**
 * Event recorded when the user wishes to set an attribute value of a
 * DocbaseAttributeValue control
 */
public class DocbaseAttributeSetValueEvent extends ClientEvent
{
	private String m_value = null;
	private String m_attribute = null;
	private Component m_component = null;

	public DocbaseAttributeSetValueEvent(Component component, String attribute, String value)
	{
		m_component = component;
		m_attribute = attribute;
		m_value = value;
	}

	public String getJavaScript()
	{
		Control innerControl = null;
		DocbaseAttributeValueHelper helper = new DocbaseAttributeValueHelper(m_component, m_attribute);
		// This inner input, not the DocbaseAttributeValue control itself, is the element that
		// receives the value.
		innerControl = helper.getInnerValueControl();

		if (innerControl != null)
		{
			String name = innerControl.getElementName();
			ControlByName controlByName = new ControlByName(name);
			return new ControlSetValueEvent(controlByName, m_value).getJavaScript();
		}
		else
		{
			// Raised when the attribute control exists but has no inner control with the expected
			// name.
			throw new TestCaseError("DocbaseAttributeSetValueEvent: fail to lookup inner value control for attribute = "
				+ m_attribute);
		}
	}
}
