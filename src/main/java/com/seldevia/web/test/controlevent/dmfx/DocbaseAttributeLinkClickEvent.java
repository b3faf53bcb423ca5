/*
 * Clicks the link tied to a DocbaseAttributeValue control, chosen by attribute name. The component
 * and attribute are only stored at construction. Lookup happens in getJavaScript:
 * DocbaseAttributeValueHelper finds the value control, then the Link whose onclick handler is that
 * control. The click addresses the link by element name.
 */
package com.seldevia.web.test.controlevent.dmfx;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlClickEvent;

/**
 * Event recorded when the user wishes to click on an attribute link 
 */
public class DocbaseAttributeLinkClickEvent extends ClientEvent
{
	private String m_attribute = null;
	private Component m_component = null;

	public DocbaseAttributeLinkClickEvent(Component component, String attribute)
	{
		m_component = component;
		m_attribute = attribute;
	}

	public String getJavaScript()
	{
		Control innerControl = null;
		DocbaseAttributeValueHelper helper = new DocbaseAttributeValueHelper(m_component, m_attribute);
		// Building the helper already throws if no DocbaseAttributeValue for the attribute exists
		// here or in the contained component.
		innerControl = helper.getInnerLinkControl();

		if (innerControl != null)
		{
			String name = innerControl.getElementName();
			ControlByName controlByName = new ControlByName(name);
			return new ControlClickEvent(controlByName).getJavaScript();
		}
		else
		{
			// Finding the value control but no link pointing at it is reported as a test error at
			// script generation time.
			throw new TestCaseError("DocbaseAttributeLinkClickEvent: fail to lookup inner link control for attribute = "
				+ m_attribute);
		}
	}
}
