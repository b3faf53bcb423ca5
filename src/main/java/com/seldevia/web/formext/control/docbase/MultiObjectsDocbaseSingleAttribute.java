package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.WrapperRuntimeException;

/**
 * <code>MultiObjectsDocbaseSingleAttribute</code> is the edit page  for MultiObjectsDocbaseAttributeValue for a single valued attribute (non repeating attribute) 
 */
public class MultiObjectsDocbaseSingleAttribute extends DocbaseSingleAttribute 
{
	private String m_attrLabel = null;
	private int m_nDataType = -1;
	MultiObjectsDocbaseAttributeValue m_moDocAttrVal = null;

	/**
	 * Gets the Label texts for this attribute.
	 *
	 * @return Label text
	 */
	@Override
	protected String getAttributeLabel() 
	{
		// The label is cached after the first lookup, so later changes on the calling control are
		// not reflected here.
		if (m_attrLabel == null)
			m_attrLabel = getDocbaseAttributeValueControl().getAttributeLabel();
		return m_attrLabel;
	}

	/**
	 * Gets the repository datatype value of this attribute.
	 *
	 * @return Datatype value.
	 */
	@Override
	protected int getDataType() 
	{
		if (m_nDataType == -1)
			m_nDataType = getDocbaseAttributeValueControl().getDataType();
		return m_nDataType;
	}

	/**
	 * Returns true if the attribute has value assistance.
	 *
	 * @return True if there is value assistance.
	 */
	@Override
	protected boolean hasValueAssistance() 
	{
		return getDocbaseAttributeValueControl().hasValueAssistance();
	}

	// Returns the DocbaseAttributeValue control, which is binding to this attribute.
	private MultiObjectsDocbaseAttributeValue getDocbaseAttributeValueControl() 
	{
		if (m_moDocAttrVal == null) 
		{
			// The element name is read from page-context scope 3, where the calling attribute
			// control stored it before opening this page.
			String attributeValueName = (String) getPageContext().getAttribute(getControlId(), 3);
			if (attributeValueName != null)
				m_moDocAttrVal = (MultiObjectsDocbaseAttributeValue) MultiObjectsDocbaseAttributeValue.findControlByElementName(getCallerForm(), attributeValueName);
			// If the name is missing or the control is not found, this fails fast with an
			// exception; the result is cached only after it succeeds.
			if (m_moDocAttrVal == null)
			{
				throw new WrapperRuntimeException("Can not find the DocbaseAttributeValue control in the session, element name: " + attributeValueName);
			}
		}
		return m_moDocAttrVal;
	}
}
