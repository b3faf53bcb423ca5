package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.format.ValueFormatter;

/**
 * This Formatter is to format is_disabled value from dmi_package.
 * It will return values such as "In or "Out".
 *
 * The value should be an integer:
 *
 *  <ol>
 *  <li>0 - Active "In Queue"</li>
 *  <li>1 - Disabled "Not In Queue"</li>
 *  <li>-1 - Inactive "Not Initiated"</li>
 * </ol>
 *
 */
public class WorkflowDisabledFormatter extends ValueFormatter {

  private NlsResourceBundle m_nlsResourceClass =
      new NlsResourceBundle("com.seldevia.web.formext.control.docbase.format.WorkflowDisabledFormatterNlsProp");

  /**
   * Formats the given value according to the internal rules of
   * the formatter.
   *
   * This method is called by the field renderer in the form when
   * it is preparing the value of a formattable field for
   * display.
   *
   * @param value the value of the field as retrieved from the
   *        docbase
   */
  public synchronized String format( String value ) {
    // Null or empty input yields an empty string, not "In".
    String strOutput = "";
    if ((value == null) || (value.length() == 0)) {
          return strOutput;
      }
      float fValue = 0f;
      try
      {
          fValue = Float.parseFloat(value);
      }
      catch (NumberFormatException ex)
      {
      }

    // Either a numeric 1 or a boolean-style "t"/"true" in any case means disabled.
    if ( fValue==1.0f || value.equalsIgnoreCase("t") || value.equalsIgnoreCase("true") )
        {
           strOutput =  m_nlsResourceClass.getString( "MSG_OUT" , LocaleService.getLocale() );
        }
        else if ( fValue==-1.0f)
        {
            strOutput = "";
        }
        else
        {
            strOutput =  m_nlsResourceClass.getString( "MSG_IN" , LocaleService.getLocale() );
        }
    return strOutput;
  }


}
