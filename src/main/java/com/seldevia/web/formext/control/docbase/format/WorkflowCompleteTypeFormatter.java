package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.format.ValueFormatter;

/**
 * This Formatter is to format completed_task state.
 * It will return values such as "Finished" or "Aborted".
 *
 * The value should be an integer:
 *
 *  <ol>
 *  <li>0 - Finished</li>
 *  <li>1 - Aborted</li>
 * </ol>
 *
 * If the formatter is asked to format a number whose integer part is
 * neither 0 nor 1, it will return the unformatted value that it was given.
 *
 * If the formatter is asked to format <code>null</code> or a value that
 * is not a number, it will return an <code>&nbsp;</code> character.
 *
 */
public class WorkflowCompleteTypeFormatter
extends ValueFormatter {

  private NlsResourceBundle m_nlsResourceClass =
      new NlsResourceBundle(
          "com.seldevia.web.formext.control.docbase.format.WorkflowCompleteTypeFormatterNlsProp");

  private static final int COMPLETE_TYPE_FINISHED = 0;
  private static final int COMPLETE_TYPE_ABORTED = 1;

  /**
   * Parses as a Double and then truncates, so "1.7" counts as 1 (Aborted) and "-0.5" counts as 0
   * (Finished).
   */
  public synchronized String format( String value ) {
    // A null or non-numeric value falls through to this non-breaking space, so the cell is never
    // empty.
    String strOutput = "&nbsp;";
    Double dbl = null;

      if ( value != null )
      {
          try
          {
              dbl = new Double( value );
          }
          catch (NumberFormatException ex)
          {
          }
      }

      if ( dbl != null )
    {
      int completeType = dbl.intValue();

      switch ( completeType ) {
          case COMPLETE_TYPE_FINISHED:
            strOutput = m_nlsResourceClass.getString( "MSG_COMPLETE_TYPE_FINISHED" ,
                LocaleService.getLocale() );
            break;
          case COMPLETE_TYPE_ABORTED:
            strOutput = m_nlsResourceClass.getString("MSG_COMPLETE_TYPE_ABORTED",
                LocaleService.getLocale() );
            break;
          default:
            // Any other whole part, such as "2" or "3.0", is returned exactly as it was passed in.
            strOutput = value;
      }
    } //end if

    return strOutput;
  }
}
