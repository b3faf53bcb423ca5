// Stand-in for the forms-engine tool library: date parsing (XML schema forms) and locale date patterns with a
// four-digit year.
package com.seldevia.tools.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtility
{
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-ddXXX", "yyyy-MM-dd"};

    /** A date from an XML schema date or dateTime text (null when it is none). */
    public static Date getDate(String text)
    {
        if (text == null || text.trim().length() == 0)
            return null;
        String value = text.trim();
        if (value.endsWith("Z"))
            value = value.substring(0, value.length() - 1) + "+00:00";
        for (String pattern : PATTERNS)
        {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            if (pattern.indexOf('X') < 0 && text.trim().endsWith("Z"))
                format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try
            {
                return format.parse(value);
            }
            catch (ParseException e)
            {
                // next pattern
            }
        }
        return null;
    }

    private static String fourDigitYear(String pattern)
    {
        if (pattern.indexOf("yyyy") >= 0)
            return pattern;
        return pattern.replaceAll("y+", "yyyy");
    }

    public static String getDateFormatPattern4DigitYear(int style, Locale locale)
    {
        DateFormat format = DateFormat.getDateInstance(style, locale);
        String pattern = format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "yyyy-MM-dd";
        return fourDigitYear(pattern);
    }

    public static String getDateTimeFormatPattern4DigitYear(int dateStyle, int timeStyle, Locale locale)
    {
        DateFormat format = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
        String pattern = format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : "yyyy-MM-dd HH:mm:ss";
        return fourDigitYear(pattern);
    }
}
