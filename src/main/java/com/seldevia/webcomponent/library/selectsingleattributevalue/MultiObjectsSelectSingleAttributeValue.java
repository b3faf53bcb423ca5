/*
 * Binds the single-value locator to a MultiObjectsDocbaseAttributeValue control on the calling
 * form, taking label, data type and value assistance from it. The control is looked up on first
 * use by the element name kept in the page context under this control's id, then cached, so any
 * getter can throw when it is missing.
 */
package com.seldevia.webcomponent.library.selectsingleattributevalue;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.docbase.MultiObjectsDocbaseAttributeValue;

/**
 * Wires the single attribute value selection with a multiobject aware DocbaseAttributeValue control
 *
 */
public class MultiObjectsSelectSingleAttributeValue extends SelectSingleAttributeValue 
{
	private String m_attrLabel = null;
	/**
	 * -1 marks the type as not yet fetched.
	 */
	private int m_nDataType = -1;
	
	MultiObjectsDocbaseAttributeValue m_moDocAttrVal = null;

	protected String getAttributeLabel()
	{
		if (m_attrLabel == null)
			m_attrLabel = getDocbaseAttributeValueControl().getAttributeLabel();
		return m_attrLabel;
	}
	
	protected int getDataType()
	{
		if (m_nDataType == -1)
			m_nDataType = getDocbaseAttributeValueControl().getDataType();
		return m_nDataType;
	}

	protected boolean hasValueAssistance()
	{
		return getDocbaseAttributeValueControl().hasValueAssistance();
	}

	private MultiObjectsDocbaseAttributeValue getDocbaseAttributeValueControl()
	{
		if (m_moDocAttrVal == null)
		{
			// The element name is read from the page context attribute keyed by this control's id.
			String elementName = (String)getPageContext().getAttribute(getControlId(), 3);
			if (elementName != null)
				m_moDocAttrVal = MultiObjectsDocbaseAttributeValue.findControlByElementName(getCallerForm(), elementName);
			// Reached when no element name was stored or no control matches it; nothing is cached,
			// so the next call searches again.
			if (m_moDocAttrVal == null)
				throw new WrapperRuntimeException("Can not find the DocbaseAttributeValue control in the session, element name: " + elementName);
		}	
		return m_moDocAttrVal;
	}
}
