/*
 * Static helpers that turn validator state into HTML: a numbered list of the messages of failing
 * validators, and one error text per exception in a DfException chain. Validation exceptions are
 * shown as an attribute label plus a localized or server message, and labels are resolved through
 * the validator that raised them.
 */
package com.seldevia.web.formext.control.validator;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfValidationException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.validator.BaseValidator;
import com.seldevia.web.form.control.validator.IValidator;
import com.seldevia.web.util.SafeHTMLString;

import java.util.Iterator;

class DocbaseObjectValidatorUtility
{

  DocbaseObjectValidatorUtility()
  {
  }

  /**
   * Same as the four-argument form but with no CSS class on the list items.
   */
  static boolean renderSummaryMessages(StringBuffer stringbuffer, String header, Iterator iterator)
  {
    return renderSummaryMessages(stringbuffer, header, iterator, null);
  }

  /**
   * Returns true when no validator failed, or when the buffer is null, in which case the iterator
   * is never read; an empty <ol></ol> is still appended when all validators pass.
   */
  static boolean renderSummaryMessages(StringBuffer stringbuffer, String header, Iterator iterator, String cssClass)
  {
    boolean isValid = true;
    if(stringbuffer != null)
    {
      if((header != null) && (header.length() > 0))
        stringbuffer.append(header + "<br><br>");
      stringbuffer.append("<ol>");
      while(iterator.hasNext()) 
      {
        IValidator ivalidator = (IValidator)iterator.next();
        if(!ivalidator.getIsValid())
        {
          stringbuffer.append("<li");
          if((cssClass != null) && (cssClass.length() > 0))
            stringbuffer.append(" class='").append(cssClass).append("'");
          stringbuffer.append(">");
          // Messages are appended as they are, because those built by getDfExceptionErrorMessage
          // already contain <br> and &nbsp; markup.
          stringbuffer.append(ivalidator.getErrorMessage()).append("</li>");
          isValid = false;
        }
      }
      stringbuffer.append("</ol>");
    }
    return isValid;
  }

  static String getDfExceptionErrorMessage(BaseValidator basevalidator, NlsResourceBundle nlsresourcebundle, DfException dfexception)
    throws DfException
  {
    StringBuffer stringbuffer = new StringBuffer(512);
    int i;
    // Follows the chain through getNextException, and i serves only to put <br> before every entry
    // after the first.
    for(i = 0; dfexception != null; i++)
    {
      String message = dfexception.getMessage();
      if(i > 0)
        stringbuffer.append("<br>");
      if(dfexception instanceof DfValidationException)
      {
        DfValidationException dfvalidationexception = (DfValidationException)dfexception;
        String attributeLabel = getAttributeLabel(basevalidator, dfvalidationexception.getAttrName());
        // When the primary attribute name yields no label, the labels of all attribute names are
        // joined instead, for example two names labelled A and B give "A,&nbsp;B".
        if((attributeLabel == null) || (attributeLabel.length() <= 0))
        {
          StringBuffer labelBuffer = new StringBuffer(128);
          IDfList attrNames = dfvalidationexception.getAttrsNames();
          int attrCount = attrNames.getCount();
          for(int k = 0; k < attrCount; k++)
          {
            if(k > 0)
              labelBuffer.append(",&nbsp;");
            labelBuffer.append(getAttributeLabel(basevalidator, attrNames.getString(k)));
          }

          attributeLabel = labelBuffer.toString();
        }
        String errorMessage;
        // An empty server message gets the generic MSG_UNKNOWN_ERROR text instead of the
        // message-id lookup.
        if((message != null) && (message.length() > 0))
          errorMessage = getValidationErrorMessage(nlsresourcebundle, dfvalidationexception);
        else
          errorMessage = nlsresourcebundle.getString("MSG_UNKNOWN_ERROR", LocaleService.getLocale());
        stringbuffer.append(attributeLabel);
        stringbuffer.append("&nbsp;:&nbsp;");
        stringbuffer.append(errorMessage);
      } else
      {
        // Non-validation exceptions show only their escaped message, with no attribute label.
        stringbuffer.append(SafeHTMLString.escapeText(message));
      }
      dfexception = (DfException)dfexception.getNextException();
    }

    return stringbuffer.toString();
  }

  /**
   * Four known message ids map to localized bundle strings, and the excess-length text takes
   * maxLength from the exception's properties as its argument; any other id shows the server
   * message.
   */
  private static String getValidationErrorMessage(NlsResourceBundle nlsresourcebundle, DfValidationException dfvalidationexception)
    throws DfException
  {
    String s = "";
    String messageId = dfvalidationexception.getMessageId();
    String errorMessage;
    if(messageId.equals("DM_VALIDATION_E_ATTR_RULES_NO_VAL"))
    {
      errorMessage = nlsresourcebundle.getString("MSG_REQUIRED_FIELD_ERROR", LocaleService.getLocale());
    } else
    if(messageId.equals("DM_VALIDATION_E_EXCESS_LEN"))
    {
      int maxLength = dfvalidationexception.getProperties().getInt("maxLength");
      errorMessage = nlsresourcebundle.getString("MSG_EXCEED_LENGTH_ERROR", new Object[] {
        String.valueOf(maxLength)
      }, LocaleService.getLocale());
    } else
    if(messageId.equals("DM_VALIDATION_E_FORMAT"))
    {
      errorMessage = nlsresourcebundle.getString("MSG_FORMAT_ERROR", LocaleService.getLocale());
    } else
    if(messageId.equals("DM_VALIDATION_E_DATATYPE"))
    {
      errorMessage = nlsresourcebundle.getString("MSG_DATATYPE_ERROR", LocaleService.getLocale());
    } else
    {
      // strip the bracketed message id prefix from the server message
      String serverMessage = dfvalidationexception.getMessage();
      // Only the text after the first ']' is kept when it follows the first '[': "[ID] bad value"
      // becomes " bad value".
      int openBracket = serverMessage.indexOf('[');
      int closeBracket = serverMessage.indexOf(']');
      if((openBracket >= 0) && (closeBracket > openBracket))
        serverMessage = serverMessage.substring(closeBracket + 1);
      errorMessage = SafeHTMLString.escapeText(serverMessage);
    }
    return errorMessage;
  }

  /**
   * Labels come from the validator when it is a DocbaseObjectValidator or
   * DocbaseMultiObjectsValidator; any other validator gets the raw attribute name.
   */
  private static String getAttributeLabel(BaseValidator basevalidator, String attributeName)
    throws DfException
  {
    String label = attributeName;
    if((basevalidator instanceof DocbaseObjectValidator))
      label = ((DocbaseObjectValidator)basevalidator).getAttributeLabel(attributeName);
    else
    if((basevalidator instanceof DocbaseMultiObjectsValidator))
      label = ((DocbaseMultiObjectsValidator)basevalidator).getAttributeLabel(attributeName);
    return label;
  }
}
