/*
 * Locates the DocbaseAttributeValue control for an attribute and, from it, the inner controls that
 * the attribute events address. The search covers the given component first, then the component it
 * contains. The constructor throws a TestCaseError when neither has such a control. Afterwards
 * m_component is the component where the control was found, so the inner-control lookups search
 * that same component.
 */
package com.seldevia.web.test.controlevent.dmfx;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.util.ComponentHelper;

import java.util.Iterator;

public class DocbaseAttributeValueHelper
{
	private String m_attribute = null;
	private Component m_component = null;
	/**
	 * Never null once the constructor returns, since otherwise it throws.
	 */
	private DocbaseAttributeValue m_valueControl = null;

	public DocbaseAttributeValueHelper(Component component, String attribute)
	{
		m_component = component;
		m_attribute = attribute;

		// if the control is not found in the component itself, look it up in the
		// component contained by it
		m_valueControl = _getValueControl(m_component, m_attribute);
		if (m_valueControl == null)
		{
			// m_component is replaced here, so later inner lookups scan the contained component.
			// The error message below still names the original component.
			m_component = ComponentHelper.getContainedComponent(component);
			if (m_component != null)
				m_valueControl = _getValueControl(m_component, m_attribute);
		}

		// we should have been able to lookup the control by now	
		if (m_valueControl == null)
		{
			throw new TestCaseError("fail to retrieve DocbaseAttributeValue control for attribute "
				+ attribute	+ " from component "	+ ComponentHelper.getTraceIdentity(component));
		}

	}

	public DocbaseAttributeValue getValueControl()
	{
		return m_valueControl;
	}

	public Control getInnerValueControl()
	{
		Control innerControl = null;
		// The inner value control is matched by plain name against the value control's element
		// name for "value". The first match wins, and null is returned if none matches.
		String name = getValueControl().getElementName("value");		
		for (Iterator iter = m_component.getControlsByElement(); iter.hasNext();)
		{
			Control c = (Control)iter.next();
			if (name.equals(c.getName()))
			{
				innerControl = c;
				break;
			}
		}
		return innerControl;
	}

	public Control getInnerLinkControl()
	{
		Control innerControl = null;
		for (Iterator iter = m_component.getControlsByElement(); iter.hasNext();)
		{
			Control c = (Control)iter.next();
			// A Link belongs to the value control when its onclick handler is that very control
			// instance, compared by reference.
			if ((c instanceof Link) && c.getEventHandler("onclick") == m_valueControl)
			{
				innerControl = c;
				break;
			}
		}
		return innerControl;
	}

	/**
	 * Lookup a DocbaseAttributeValue control with the given attribute from the component
	 */
	private static DocbaseAttributeValue _getValueControl(Component component, String attribute)
	{
		DocbaseAttributeValue control = null;
		for (Iterator iter = component.getControlsByElement(); iter.hasNext();)
		{
			Control c = (Control)iter.next();
			// The first control of the right type whose attribute equals the argument wins. equals
			// is called on the argument, so the attribute must not be null.
			if (c instanceof DocbaseAttributeValue &&
			    attribute.equals(((DocbaseAttributeValue)c).getAttribute()))
			{
				control = (DocbaseAttributeValue)c;
				break;
			}
		}
		return control;
	}
}
