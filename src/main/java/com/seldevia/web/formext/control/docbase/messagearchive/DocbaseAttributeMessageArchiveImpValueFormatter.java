/*
 * Turns an archived message's importance into a localized display string for a docbase attribute
 * field. getAttributeDisplayValue casts the docbase object's underlying object to an
 * IMessageArchive, reads the importance character from its message data, and passes that character
 * with the object's form to getImportance, which looks up the string.
 */
package com.seldevia.web.formext.control.docbase.messagearchive;

import com.seldevia.fc.common.DfException;
import com.seldevia.services.message.IMessageArchive;
import com.seldevia.services.message.IMessageArchiveData;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.control.docbase.IDocbaseAttributeValueFormatter;

public class DocbaseAttributeMessageArchiveImpValueFormatter implements IDocbaseAttributeValueFormatter {
	  public DocbaseAttributeMessageArchiveImpValueFormatter() {

	  }

	  public String getAttributeDisplayValue(String attribute,
	                                         DocbaseObject docbaseObject) {

	    String strDisplayValue = "";
	    //get the importance of the archived message.
	    try
	    {
	      IMessageArchive objMsg = (IMessageArchive) docbaseObject.getDfObject();
	      IMessageArchiveData objMsgData =objMsg.getMessageData();
	      char fromImp = objMsgData.getMessageImportance();
	      strDisplayValue = getImportance(fromImp, docbaseObject.getForm());
	    }
	    catch(DfException ex)
	    {
	      // A DfException from reading the message is rethrown unchecked, with the attribute name
	      // in the message.
	      throw new WrapperRuntimeException("Could not determine value for attribute " + attribute, ex);
	    }

	    return strDisplayValue;
	  }


	  /**
	   * Maps '1', '2' and '3' to the form's low, normal and high importance strings; any other
	   * character, such as '0' or 'L', gives an empty string.
	   */
	  private String getImportance(char charImp, Form form)
	  {
	    String strRst = "";

	    if (charImp == '1')
	    {
	      strRst = form.getString("MSG_IMPORTANCE_LOW");
	    }
	    if (charImp == '2')
	    {
	      strRst = form.getString("MSG_IMPORTANCE_NORMAL");
	    }
	    if (charImp == '3')
	    {
	      strRst = form.getString("MSG_IMPORTANCE_HIGH");
	    }
	    return strRst;
	  }


}
