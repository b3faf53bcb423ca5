package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.format.ValueFormatter;

import java.text.MessageFormat;

/**
 * This formatter formats the value of dmi_workitem's duration,
 * the input value is seconds.
 * It displays day only if duration is "X days Y seconds"
 * It displays hour and day only if duration is "X days Y hours Z minutes U seconds"
 * If format is HOUR_DAY_FORMAT, output "hour dayu minute"
 * else then output "day hour minute second"
 *
 * If the formatter is asked to format <code>null</code>, it will
 * return the empty string.
 *
 */
public class WorkflowDurationFormatter
extends ValueFormatter {

  private String m_strFormat = null;

  private NlsResourceBundle m_nlsResourceClass =
      new NlsResourceBundle( "com.seldevia.web.formext.control.docbase.format." +
          "WorkflowDurationFormatterNlsProp" );

  private static final int HOURS_PER_DAY   = 24;
  private static final int MINUTES_PER_HOUR = 60;
  private static final int SECONDS_PER_MINUTE = 60;

  public static final String HOUR_DAY_FORMAT = "HOUR_DAY_FORMAT";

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
    String strOutput = "";
    int seconds = 0;
    int minutes = 0;
    int hours = 0;
    int days = 0;

    Integer rawValue = null;
    if ( value != null )
    {
      try
      {
          // The input is whole seconds; a value like "90.9" is handled in the catch and truncates
          // to 90.
          rawValue = new Integer( value );
      }
      catch (NumberFormatException e )
      {
          // in case value is with decim point
          try
          {
            Double tmp = new Double( value );
            if ( tmp != null )
          rawValue = new Integer( tmp.intValue() );
          }
          catch (NumberFormatException e2 )
          {
            rawValue = null;
          }
      }
    }

    if ( rawValue != null )
    {
      Object messageObjects[] = null;
      // The split is done in long and the days come out unbounded, e.g. 93784 gives 1 day, 2
      // hours, 3 minutes, 4 seconds.
      long totalSecs = rawValue.longValue();
      // A negative input gives negative parts, because the remainder takes the dividend's sign, so
      // each test below fails and the seconds pattern is used.
      seconds = (int) (totalSecs % SECONDS_PER_MINUTE);
      totalSecs /= SECONDS_PER_MINUTE;
      minutes = (int) (totalSecs % MINUTES_PER_HOUR);
      totalSecs /= MINUTES_PER_HOUR;
      hours = (int) (totalSecs % HOURS_PER_DAY);
      days = (int) (totalSecs / HOURS_PER_DAY);
      String strKey = null;

      // HOUR_DAY_FORMAT uses only two patterns: one when any day or hour exists, the minute
      // pattern otherwise.
      if (  (m_strFormat != null) && HOUR_DAY_FORMAT.equals( m_strFormat ) )
      {
        //day only "X days Y seconds" or hour and day only "X days Y hours Z minutes U seconds"
        if ( (days > 0) || (hours > 0) )
        {
          strKey = "MSG_FORMAT_WITH_DAY_HOUR";
        }
        else
        {
           strKey = "MSG_FORMAT_WITH_MINUTE";
        }
      }
      else // default is the follow
      {
        // The default picks the largest nonzero unit, so 0 days, 0 hours, 5 minutes selects the
        // minute pattern.
        if ( days > 0) // days output
        {
          strKey = "MSG_FORMAT_WITH_DAY";
        }
        else if ( hours > 0) // hours output
        {
          strKey = "MSG_FORMAT_WITH_HOUR";
        }
        else if ( minutes > 0)  //minutes output
        {
          strKey = "MSG_FORMAT_WITH_MINUTE";
        }
        else //seconds  output
        {
          strKey = "MSG_FORMAT";
        }
      } //end of default
      String strDays = String.valueOf( days );
      String strHours = String.valueOf( hours );
      String strMinutes = String.valueOf( minutes );
      String strSeconds = String.valueOf( seconds );
      // All four parts are always passed in the order {0} days, {1} hours, {2} minutes, {3}
      // seconds; each pattern uses only the indexes it needs.
      messageObjects = new Object[] {strDays, strHours, strMinutes, strSeconds};

      strOutput = MessageFormat.format( m_nlsResourceClass.getString( strKey,
                                            LocaleService.getLocale() ),
                                            messageObjects );
    }

    return strOutput;
  }

  /**
   * getter for format
   *
   * @return the m_strFormat.
   */
  public String getFormat()
  {
    return m_strFormat;
  }


  /**
   * @param format Setter for format
   */
  public void setFormat(String format)
  {
    m_strFormat = format;
  }

}
