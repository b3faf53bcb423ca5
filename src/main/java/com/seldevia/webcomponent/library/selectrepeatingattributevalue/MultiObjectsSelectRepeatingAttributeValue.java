/*
 * Binds the repeating-value locator to a MultiObjectsDocbaseAttributeValue control on the calling
 * form, so attribute label, data type, value assistance, boolean display strings and validation
 * all come from that control. The control is found on first use by the element name kept in the
 * page context under this control's id, and is then cached. Every getter goes through that lookup,
 * so any of them can throw when no control is found.
 */
package com.seldevia.webcomponent.library.selectrepeatingattributevalue;

import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.docbase.MultiObjectsDocbaseAttributeValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Wires the repeating attribute value selection with a multiobject aware DocbaseAttributeValue control
 *
 */
public class MultiObjectsSelectRepeatingAttributeValue extends SelectRepeatingAttributeValue 
{
	/**
	 * Null means not yet fetched; if the control itself returns null, the next call asks it again.
	 */
	private String m_attrLabel = null;
	/**
	 * -1 means not yet fetched; a control that reports -1 is asked again on every call.
	 */
	private int m_nDataType = -1;
	
	MultiObjectsDocbaseAttributeValue m_moDocAttrVal = null;

	protected void initBooleanDisplayValues()
	{
		MultiObjectsDocbaseAttributeValue ctrlDocbaseAttrVal = getDocbaseAttributeValueControl();
		// Only boolean attributes get display strings, which are the control's renderings of the
		// stored values "T" and "F".
		if (getDataType() == IDfType.DF_BOOLEAN)
		{
			setBooleanTrueDisplay(ctrlDocbaseAttrVal.getDisplayValue("T"));
			setBooleanFalseDisplay(ctrlDocbaseAttrVal.getDisplayValue("F"));
		}
	}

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

    protected boolean hasCompleteList()
    {
        return getDocbaseAttributeValueControl().isValueAssistanceComplete();
    }
	
	protected boolean hasValueAssistance()
	{
		return getDocbaseAttributeValueControl().hasValueAssistance();
	}
    
    protected void validate(String value) throws DfException 
    {
    	MultiObjectsDocbaseAttributeValue ctrlDocbaseAttrVal = getDocbaseAttributeValueControl();
        // The control validates a list of values, so the one value is wrapped in a one-element
        // list; a DfException from validation reaches the caller.
        List value_list = new ArrayList();
        value_list.add(value);
        ctrlDocbaseAttrVal.validateValue(value_list);
    }

	private MultiObjectsDocbaseAttributeValue getDocbaseAttributeValueControl()
	{
		if (m_moDocAttrVal == null)
		{
			String elementName = (String)getPageContext().getAttribute(getControlId(), 3);
			if (elementName != null)  
				m_moDocAttrVal = MultiObjectsDocbaseAttributeValue.findControlByElementName(getCallerForm(), elementName);
			// Reached when no element name was stored or no matching control is on the caller
			// form; nothing is cached, so a later call searches again.
			if (m_moDocAttrVal == null)
				throw new WrapperRuntimeException("Can not find the DocbaseAttributeValue control in the session, element name: " + elementName);
		}	
		return m_moDocAttrVal;
	}
}
