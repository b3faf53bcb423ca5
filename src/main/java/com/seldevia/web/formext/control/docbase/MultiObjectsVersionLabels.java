/*
 * Version-label dialog for a multi-object selection that replaces base-class behavior when no
 * stored label list exists for the control. Attribute label, data type, maximum length, boolean
 * display strings and value-assistance flags all come from a MultiObjectsDocbaseAttributeValue
 * control in the caller form. That control is found through an element name kept in the page
 * context under the control id, and it is cached after the first lookup. initControls decides the
 * mode, and onClickOK later reads the flag it sets.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Text;

import java.util.List;
import java.util.Vector;

public class MultiObjectsVersionLabels extends VersionLabels 
{

	@Override
	protected void initControls()
	{
        // no stored label vector means the selected objects have differing version labels
        Vector vec = (Vector) getPageContext().getAttribute("string_" + getControlId(), 3);
        List listData = getListData();        		
        // The list is cleared in both modes before either one fills it.
        listData.clear();                
		if (vec == null) 
		{
			// onClickOK reads this flag, so initControls must run before it.
			m_gotMixedVersionLabels = true;
							
			MultiObjectsDocbaseAttributeValue moAttrVal = getDocbaseAttributeValueControl();			
			((Label)getControl("readOnlyValues", Label.class)).setLabel(moAttrVal.getMultipleValuesString());
			((Label)getControl("attrLabel",Label.class)).setLabel(getAttributeLabel());
			((Label)getControl("attrLabel2",Label.class)).setLabel(getAttributeLabel());		
								
			initVA();
			initPanels();
			initButton();
									
			initHiddenControls();	
		}
		else super.initControls();
	}

	@Override
	protected void initTextMaxLength() 
	{
		MultiObjectsDocbaseAttributeValue docbaseAttrValue = getDocbaseAttributeValueControl();	
	
		// The same limit applies to both text inputs.
		String maxLength = docbaseAttrValue.getMaxLength();
	
		((Text) getControl("noVAaddEntry", Text.class)).setMaxLength(maxLength);
		((Text) getControl("addEntry", Text.class)).setMaxLength(maxLength);
	}		
	
	@Override
	public void onClickOK(Button button, ArgumentList arg) 
	{
		if (m_gotMixedVersionLabels)		
		{
			MultiObjectsDocbaseAttributeValue moAttrVal = getDocbaseAttributeValueControl(); 
			updateData();
			List list = getListData();
			// The multiple-values marker goes first in the returned list, ahead of the current
			// entries.
			list.add(0, moAttrVal.getMultipleValuesString());
			setReturnValue("updateAttributeValues", list);
			cleanupPageContext();
			setComponentReturn();
		} else super.onClickOK(button,arg);
	}	
	
	@Override
	protected void initBooleanDisplayValues() 
	{
   		MultiObjectsDocbaseAttributeValue moAttrVal = getDocbaseAttributeValueControl();		
		// data type 0 is boolean
		if (getDataType() == 0) {			
			// The display strings for T and F come from the attribute control; other data types
			// leave them unset.
			setBooleanTrueDisplay(moAttrVal.getDisplayValue("T"));
			setBooleanFalseDisplay(moAttrVal.getDisplayValue("F"));
		}
	}
	
	@Override
	protected String getAttributeLabel() 
	{
		// Null marks the label as unfetched, so a null label from the control is fetched again on
		// the next call.
		if (m_attrLabel == null) {
			MultiObjectsDocbaseAttributeValue moAttrVal = getDocbaseAttributeValueControl();
			m_attrLabel = moAttrVal.getAttributeLabel();
		}
		return m_attrLabel;
	}

	@Override
	protected int getDataType() {
		// -1 marks the data type as not yet read.
		if (m_nDataType == -1) {
			MultiObjectsDocbaseAttributeValue moAttrVal = getDocbaseAttributeValueControl();
			m_nDataType = moAttrVal.getDataType();
		}
		return m_nDataType;
	}
	
	@Override
	protected boolean hasCompleteList() {
		MultiObjectsDocbaseAttributeValue moAttrVal = getDocbaseAttributeValueControl();		
		// Not cached: the control is asked on every call.
		return moAttrVal.isValueAssistanceComplete();
	}

	@Override
	protected boolean hasValueAssistance() {
		MultiObjectsDocbaseAttributeValue moAttrVal = getDocbaseAttributeValueControl();		
		return moAttrVal.hasValueAssistance();
	}

	private MultiObjectsDocbaseAttributeValue getDocbaseAttributeValueControl()
	{
		if (m_moDocAttrVal == null) 
		{
			// the element name is stored in session scope (3)
			String controlElementName = (String) getPageContext().getAttribute(getControlId(), 3);			
			if (controlElementName != null) 
			{
				m_moDocAttrVal = MultiObjectsDocbaseAttributeValue.findControlByElementName(
					getCallerForm(), controlElementName);
			}

			// Throws when either the stored element name or the control is missing; the message
			// then shows the name, which may be null.
			if (m_moDocAttrVal == null)
				throw new WrapperRuntimeException("Can not find the MultiObjectsDocbaseAttributeValue control in the session, element name: "
					+ controlElementName);
				
		}
		return m_moDocAttrVal;
	}

	// cached locally to avoid repeated lookups
	private String m_attrLabel = null;
	private int m_nDataType = -1;
	/**
	 * Set only by initControls in mixed mode and never reset here.
	 */
	private boolean m_gotMixedVersionLabels = false;
	/**
	 * Filled on the first successful lookup and reused afterward.
	 */
	private MultiObjectsDocbaseAttributeValue m_moDocAttrVal = null;
}
