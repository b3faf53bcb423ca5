package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.format.ValueFormatter;

/**
 * This class returns the localized strings
 * for workflow task states.
 *
 */
public class WorkflowTaskStatusValueFormatter
extends ValueFormatter
{
  private NlsResourceBundle m_nlsResourceClass =
      new NlsResourceBundle("com.seldevia.web.formext.control.docbase.format.WorkflowTaskStatusValueFormatterNlsProp");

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
  public synchronized String format(String value)
  {
    // A null, empty or unrecognized state is returned exactly as it was passed in.
    String strOutput = value;

    if (value != null)
    {
      int count = value.length();
      if (count > 0) {

        // Only the length and the first letter are checked, so any 5-letter word starting with 'r'
        // is taken as "ready".
        char ch = value.charAt(0);

        // the state is recognized by its length and first letter
        switch (count) {
          case 7:
            if (ch == 'd')
              strOutput = m_nlsResourceClass.getString("MSG_TASK_STATE_DORMANT", LocaleService.getLocale() );
            break;
          case 8:
            if (ch == 'a')
              strOutput = m_nlsResourceClass.getString("MSG_TASK_STATE_ACQUIRED", LocaleService.getLocale() );
            break;
          case 6:
            if (ch == 'p')
              strOutput = m_nlsResourceClass.getString("MSG_TASK_STATE_PAUSED", LocaleService.getLocale() );
            break;
          case 5:
            if (ch == 'r')
              strOutput = m_nlsResourceClass.getString("MSG_TASK_STATE_READY", LocaleService.getLocale() );
            break;
        }
      }
    }

    return strOutput;
  }
}
