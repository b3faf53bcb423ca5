package com.seldevia.web.common;

import java.util.Calendar;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Default properties of the date controls: the range of years offered. They are read from the
 * DatePropertyServiceProp bundle (keys "defaultFromYear" and "defaultToYear", each a year or an
 * offset from the current year such as "-100" or "+20"); without the bundle the range is the
 * current year -100 to +50.
 */
public class DatePropertyService
{
    private static final String DEFAULT_FROM_YEAR = "-100";

    private static final String DEFAULT_TO_YEAR = "+50";

    /**
     * Created once, on the first getSource(), and shared afterwards; the synchronized getter
     * guards the lazy creation.
     */
    private static DatePropertyService s_source = null;

    private final String m_strFromYear;

    private final String m_strToYear;

    private DatePropertyService(String strFromYear, String strToYear)
    {
        m_strFromYear = strFromYear;
        m_strToYear = strToYear;
    }

    /**
     * @return the source of the date properties
     */
    public static synchronized DatePropertyService getSource()
    {
        if (s_source == null)
        {
            String strFrom = DEFAULT_FROM_YEAR;
            String strTo = DEFAULT_TO_YEAR;
            try
            {
                // Bundle named after this class plus "Prop", looked up for the default locale.
                ResourceBundle bundle = ResourceBundle.getBundle(DatePropertyService.class.getName() + "Prop");
                strFrom = getString(bundle, "defaultFromYear", DEFAULT_FROM_YEAR);
                // A missing bundle keeps both defaults; a missing key keeps only its own default.
                strTo = getString(bundle, "defaultToYear", DEFAULT_TO_YEAR);
            }
            catch (MissingResourceException e)
            {
                // no bundle: defaults
            }
            s_source = new DatePropertyService(strFrom, strTo);
        }
        return s_source;
    }

    /**
     * @return the first year offered by the date controls
     */
    public int getDefaultFromYear()
    {
        // An offset is applied at each call against the current year, so the range moves with the
        // calendar.
        return toYear(m_strFromYear);
    }

    /**
     * @return the last year offered by the date controls
     */
    public int getDefaultToYear()
    {
        return toYear(m_strToYear);
    }

    private static String getString(ResourceBundle bundle, String strKey, String strDefault)
    {
        try
        {
            // Trimmed so that " +20 " still has its sign as first character for toYear().
            return bundle.getString(strKey).trim();
        }
        catch (MissingResourceException e)
        {
            return strDefault;
        }
    }

    /**
     * A value with a sign is an offset from the current year.
     */
    private static int toYear(String strValue)
    {
        // The value must not be empty: charAt(0) throws on "". A non-number throws
        // NumberFormatException.
        char first = strValue.charAt(0);
        if (first == '+' || first == '-')
        {
            // The sign is stripped before parsing: "-100" gives the current year minus 100, "+50"
            // the current year plus 50.
            int offset = Integer.parseInt(strValue.substring(1));
            int year = Calendar.getInstance().get(Calendar.YEAR);
            return (first == '+') ? year + offset : year - offset;
        }
        return Integer.parseInt(strValue);
    }
}
