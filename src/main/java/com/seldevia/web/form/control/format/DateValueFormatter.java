package com.seldevia.web.form.control.format;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;

import java.text.DateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Formats dates using a control. The format of the date
 * will depend on the locale and can be specified
 * as any of the three following types:<br>
 * <b>short</b><br>
 * <b>medium</b><br>
 * <b>long</b><br>
 * Any other type uses the full format. The default type is read
 * from the application configuration.
 */
public class DateValueFormatter extends ValueFormatter
{
    /**
     * The initial type comes from the shared configuration default, which is looked up once per
     * class. An instance can override it with setType().
     */
    private String m_strType = getDefaultDateType();

    private static final String DEFALUT_DATE_TYPE_CONFIG =
            "datetimecontrolconfig.datevalueformatter.default_type";
    /**
     * This cache is filled lazily under the class lock. If the lookup returns null, it is retried
     * on the next construction.
     */
    private static String s_defaultDataType = null;

    /**
     * Get the formatter type.
     *
     * @return the formatter type.
     */
    public String getType()
    {
        return m_strType;
    }

    /**
     * Set the formatter type.
     *
     * @param strType the formatter type.
     */
    public void setType(String strType)
    {
        m_strType = strType;
    }

    /**
     * Formats the string containing the Long representation of a
     * date to a simple date format. The locale used to format the
     * date is the one currently accessible through
     * LocaleService.<br />
     * The value may feature multiple Longs, comma separated.
     * In that case, each long will be formatted, and converted
     * into a comma separated list.<br>
     *
     * @param rawValue the raw value representing a string of long.
     * @return the string represented in the way expected by the user.
     *         The format depends on the m_strType value.
     *         if rawValue cannot be parsed, then return it unchanged
     * @see #getType
     * @see #setType
     */
    public String format(String rawValue)
    {
        // Empty input and a missing type both produce "&nbsp;" rather than an empty string, so the
        // output cell still renders.
        String result = "&nbsp;";
        if (rawValue == null || rawValue.length() == 0)
        {
            return result;
        }
        if (m_strType == null || m_strType.length() == 0)
        { // no format type, do nothing
            return result;
        }

        // Any type other than short, medium or long uses FULL. For example, "full" or "abc" both
        // give the full date and time.
        int formatType = DateFormat.FULL;

        // get the formatting type
        //  Unknown types use the full format
        if (m_strType.equals("short"))
        {
            formatType = DateFormat.SHORT;
        }
        else if (m_strType.equals("medium"))
        {
            formatType = DateFormat.MEDIUM;
        }
        else if (m_strType.equals("long"))
        {
            formatType = DateFormat.LONG;
        }
        // now parse the string, format each date
        if (rawValue.indexOf((int) ',') != -1)
        {
            StringBuffer sb = new StringBuffer(512);
            StringTokenizer dateTokenizer = new StringTokenizer(rawValue, ",");
            while (dateTokenizer.hasMoreTokens())
            {
                String dateToken = dateTokenizer.nextToken();
                if (dateToken != null && dateToken.length() > 0)
                {
                    sb.append(formatDateFromLong(dateToken, formatType));
                    sb.append(",");
                }
            }
            // remove trailing comma
            if (sb.length() > 0)
            {
                result = sb.substring(0, sb.length() - 1);
            }
        }
        else
        {
            result = formatDateFromLong(rawValue, formatType);
        }
        return result;
    }

    /**
     * Try to parse rawValue as a Long, and format it into a date.
     * This function will return the rawValue if it cannot parse it as
     * a long (NumberFormatException).
     * @param rawValue a string that contains a long value
     * @param formatType the date format type
     * @return the rawValue as a formatted date, or unchanged value
     *         if it cannot be parsed.
     */
    private String formatDateFromLong(String rawValue, int formatType)
    {
        // The same format type is applied to both the date and the time parts, in the locale from
        // LocaleService.
        String result = "";
        try
        {
            Date date = new Date(Long.parseLong(rawValue));
            result = DateFormat.getDateTimeInstance(formatType, formatType,
                                                    LocaleService.getLocale())
                            .format(date);
        }
        catch (NumberFormatException e)
        {
            // couldn't parse the string as a long !
            // return directly the rawValue
            result = rawValue;
        }
        finally
        {
            // A formatted value of null or "&nbsp;" is replaced by the raw input, so callers
            // always get some text back.
            if (result != null)
            {
                if (result.equals("&nbsp;"))
                {
                    // could not render properly the date
                    result = rawValue;
                }
            }
            else
            {
                // no formatted value, fall back to the raw value
                result = rawValue;
            }
        }
        return result;
    }

    /**
     * This method is synchronized so that concurrent first constructions perform a single config
     * lookup.
     */
    private static synchronized String getDefaultDateType()
    {
        if (s_defaultDataType == null)
        {
            s_defaultDataType =
            ConfigService.getConfigLookup().lookupString(
                    DEFALUT_DATE_TYPE_CONFIG, Context.getApplicationContext());
        }
        return s_defaultDataType;
    }
}
