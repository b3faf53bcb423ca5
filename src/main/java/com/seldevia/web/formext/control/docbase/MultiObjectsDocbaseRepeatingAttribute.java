/*
 * Edit page for one repeating attribute shared by several objects; it answers the base page's
 * questions about label, data type, maximum length, value assistance and validation by asking the
 * MultiObjectsDocbaseAttributeValue control on the calling form. That control is found through an
 * element name kept in the page context under this control's id, and it is cached after the first
 * lookup, as are the label and the data type.
 */
package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Text;

import java.util.ArrayList;
import java.util.List;

public class MultiObjectsDocbaseRepeatingAttribute extends DocbaseRepeatingAttribute
{
   private String m_attrLabel = null;
   /**
    * -1 means not loaded yet, so getDataType asks the value control only once.
    */
   private int m_nDataType = -1;  
   private MultiObjectsDocbaseAttributeValue m_moDocAttrVal = null;   
   
   @Override
   protected void initBooleanDisplayValues() 
   {
	   MultiObjectsDocbaseAttributeValue docbaseAttributeValueControl = getDocbaseAttributeValueControl();	   
       if(getDataType() == IDfType.DF_BOOLEAN) 
       {
       	// The value control applies its value mapping and mask, so "T" and "F" appear as the
       	// labels set up for the attribute.
       	setBooleanTrueDisplay(docbaseAttributeValueControl.getDisplayValue("T"));
           setBooleanFalseDisplay(docbaseAttributeValueControl.getDisplayValue("F"));
       }       
   }
	
   @Override
   protected String getAttributeLabel()
   {
	   if(m_attrLabel == null)
		  m_attrLabel = getDocbaseAttributeValueControl().getAttributeLabel();
	   return m_attrLabel;
   }
   
   @Override
   protected int getDataType()
   {
	   if(m_nDataType == -1)
		  m_nDataType = getDocbaseAttributeValueControl().getDataType();
	   return m_nDataType;
   }
   
   @Override
   protected void initTextMaxLength()
   {
       String maxLength = getDocbaseAttributeValueControl().getMaxLength();
       ((Text)getControl("noVAaddEntry", Text.class)).setMaxLength(maxLength);
       ((Text)getControl("addEntry", Text.class)).setMaxLength(maxLength);
   }

   @Override
   protected boolean hasCompleteList()
   {
       return getDocbaseAttributeValueControl().isValueAssistanceComplete();
   }
   
   @Override
   protected boolean hasValueAssistance()
   {
       return getDocbaseAttributeValueControl().hasValueAssistance();
   }

   @Override
   protected void validate(String inputValue) throws DfException
   {
       MultiObjectsDocbaseAttributeValue docAttr = getDocbaseAttributeValueControl();  
       List<String> inputValues = new ArrayList<String>();
       // The rule check takes a list, so the single entry is wrapped in a one-element list; a
       // broken rule comes back as DfException.
       inputValues.add(inputValue);
       docAttr.validateValue(inputValues);
   }
   
   private MultiObjectsDocbaseAttributeValue getDocbaseAttributeValueControl()
   {
	   if(m_moDocAttrVal == null)
	   {
	       // Reads the value control's element name from the page context under this control's id;
	       // if it is absent, no lookup happens and the exception below is thrown.
	       String attributeValueName = (String)getPageContext().getAttribute(getControlId(), 3);
	       if (attributeValueName != null)
	    	   m_moDocAttrVal  = MultiObjectsDocbaseAttributeValue.findControlByElementName(getCallerForm(), attributeValueName);
	       if (m_moDocAttrVal  == null)
	    	   throw new WrapperRuntimeException("Can not find the MultiObjectsDocbaseAttributeValue control in the session, element name: " + attributeValueName);
	   }
       return m_moDocAttrVal;
   }
}
