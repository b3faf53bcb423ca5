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

  static boolean renderSummaryMessages(StringBuffer stringbuffer, String s, Iterator iterator)
  {
    return renderSummaryMessages(stringbuffer, s, iterator, null);
  }

  /**
   * Appends the header, if any, then an ordered list with one item per invalid validator, and
   * consumes the iterator. Returns true when none failed or the buffer is null. An empty list is
   * still appended.
   */
  static boolean renderSummaryMessages(StringBuffer stringbuffer, String s, Iterator iterator, String s1)
  {
    boolean flag = true;
    if(stringbuffer != null)
    {
      if((s != null) && (s.length() > 0))
        stringbuffer.append(s + "<br><br>");
      stringbuffer.append("<ol>");
      while(iterator.hasNext()) 
      {
        IValidator ivalidator = (IValidator)iterator.next();
        if(!ivalidator.getIsValid())
        {
          stringbuffer.append("<li");
          if((s1 != null) && (s1.length() > 0))
            stringbuffer.append(" class='").append(s1).append("'");
          stringbuffer.append(">");
          stringbuffer.append(ivalidator.getErrorMessage()).append("</li>");
          flag = false;
        }
      }
      stringbuffer.append("</ol>");
    }
    return flag;
  }

  /**
   * Follows the chain of next exceptions and separates entries with a break. Validation errors
   * render as "label : message"; other messages are escaped text.
   */
  static String getDfExceptionErrorMessage(BaseValidator basevalidator, NlsResourceBundle nlsresourcebundle, DfException dfexception)
    throws DfException
  {
    StringBuffer stringbuffer = new StringBuffer(512);
    int i;
    for(i = 0; dfexception != null; i++)
    {
      String s = dfexception.getMessage();
      if(i > 0)
        stringbuffer.append("<br>");
      if(dfexception instanceof DfValidationException)
      {
        DfValidationException dfvalidationexception = (DfValidationException)dfexception;
        String s1 = getAttributeLabel(basevalidator, dfvalidationexception.getAttrName());
        // When the named attribute has no label, the labels of all the exception's attributes are
        // joined with commas.
        if((s1 == null) || (s1.length() <= 0))
        {
          StringBuffer stringbuffer1 = new StringBuffer(128);
          IDfList idflist = dfvalidationexception.getAttrsNames();
          int j = idflist.getCount();
          for(int k = 0; k < j; k++)
          {
            if(k > 0)
              stringbuffer1.append(",&nbsp;");
            stringbuffer1.append(getAttributeLabel(basevalidator, idflist.getString(k)));
          }

          s1 = stringbuffer1.toString();
        }
        String s2;
        // An empty server message maps to the generic unknown-error text.
        if((s != null) && (s.length() > 0))
          s2 = getValidationErrorMessage(nlsresourcebundle, dfvalidationexception);
        else
          s2 = nlsresourcebundle.getString("MSG_UNKNOWN_ERROR", LocaleService.getLocale());
        stringbuffer.append(s1);
        stringbuffer.append("&nbsp;:&nbsp;");
        stringbuffer.append(s2);
      } else
      {
        stringbuffer.append(SafeHTMLString.escapeText(s));
      }
      dfexception = (DfException)dfexception.getNextException();
    }

    return stringbuffer.toString();
  }

  private static String getValidationErrorMessage(NlsResourceBundle nlsresourcebundle, DfValidationException dfvalidationexception)
    throws DfException
  {
    String s = "";
    String s1 = dfvalidationexception.getMessageId();
    String s2;
    if(s1.equals("DM_VALIDATION_E_ATTR_RULES_NO_VAL"))
    {
      s2 = nlsresourcebundle.getString("MSG_REQUIRED_FIELD_ERROR", LocaleService.getLocale());
    } else
    if(s1.equals("DM_VALIDATION_E_EXCESS_LEN"))
    {
      // The maxLength property fills the message, so 32 becomes "32".
      int i = dfvalidationexception.getProperties().getInt("maxLength");
      s2 = nlsresourcebundle.getString("MSG_EXCEED_LENGTH_ERROR", new Object[] {
        String.valueOf(i)
      }, LocaleService.getLocale());
    } else
    if(s1.equals("DM_VALIDATION_E_FORMAT"))
    {
      s2 = nlsresourcebundle.getString("MSG_FORMAT_ERROR", LocaleService.getLocale());
    } else
    if(s1.equals("DM_VALIDATION_E_DATATYPE"))
    {
      s2 = nlsresourcebundle.getString("MSG_DATATYPE_ERROR", LocaleService.getLocale());
    } else
    {
      // strip the bracketed message id prefix from the server message
      String s3 = dfvalidationexception.getMessage();
      int j = s3.indexOf('[');
      int k = s3.indexOf(']');
      // Drops everything up to the first ']' that follows a '['. For example "[X] too long"
      // becomes " too long". Messages without such a pair are kept whole.
      if((j >= 0) && (k > j))
        s3 = s3.substring(k + 1);
      s2 = SafeHTMLString.escapeText(s3);
    }
    return s2;
  }

  /**
   * Only the two docbase validator types supply labels; any other validator gets the name back.
   */
  private static String getAttributeLabel(BaseValidator basevalidator, String s)
    throws DfException
  {
    String s1 = s;
    if((basevalidator instanceof DocbaseObjectValidator))
      s1 = ((DocbaseObjectValidator)basevalidator).getAttributeLabel(s);
    else
    if((basevalidator instanceof DocbaseMultiObjectsValidator))
      s1 = ((DocbaseMultiObjectsValidator)basevalidator).getAttributeLabel(s);
    return s1;
  }
}
