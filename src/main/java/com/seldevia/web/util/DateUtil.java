package com.seldevia.web.util;

import com.seldevia.web.common.LocaleService;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date formats, calendars and date names for the locale and time zone of the current user
 * (from LocaleService).
 */
public class DateUtil
{
    /**
     * @param dateStyle a DateFormat style (SHORT, MEDIUM, LONG, FULL)
     * @return a date format in the current locale and time zone, with the year in four digits
     */
    public static DateFormat getDateFormat(int dateStyle)
    {
        // The pattern is rebuilt with a four-digit year before the format is made. For example, a
        // SHORT pattern "M/d/yy" becomes "M/d/yyyy".
        DateFormat format = new SimpleDateFormat(getDateFormatPattern4DigitYear(dateStyle, LocaleService.getLocale()), LocaleService.getLocale());
        // SimpleDateFormat starts in the JVM default time zone, so the user's zone has to be set
        // separately.
        format.setTimeZone(LocaleService.getTimeZone());
        return format;
    }

    /**
     * @param dateStyle a DateFormat style for the date
     * @param timeStyle a DateFormat style for the time
     * @return a date and time format in the current locale and time zone
     */
    public static DateFormat getDateTimeFormat(int dateStyle, int timeStyle)
    {
        DateFormat format = DateFormat.getDateTimeInstance(dateStyle, timeStyle, LocaleService.getLocale());
        // DateFormat factories also use the default time zone until it is set here.
        format.setTimeZone(LocaleService.getTimeZone());
        return format;
    }

    /**
     * @return a calendar in the current locale and time zone, set to now
     */
    public static Calendar getCalendar()
    {
        return Calendar.getInstance(LocaleService.getTimeZone(), LocaleService.getLocale());
    }

    /**
     * @param dateStyle a DateFormat style
     * @param locale the locale
     * @return the locale's date pattern for the style, with the year written in four digits
     */
    public static String getDateFormatPattern4DigitYear(int dateStyle, Locale locale)
    {
        return toPattern4DigitYear(DateFormat.getDateInstance(dateStyle, locale));
    }

    /**
     * @param dateStyle a DateFormat style for the date
     * @param timeStyle a DateFormat style for the time
     * @param locale the locale
     * @return the locale's date and time pattern for the styles, with the year in four digits
     */
    public static String getDateTimeFormatPattern4DigitYear(int dateStyle, int timeStyle, Locale locale)
    {
        return toPattern4DigitYear(DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale));
    }

    /**
     * @return the 12 full month names of the locale
     */
    public static String[] getMonths(Locale locale)
    {
        return trimMonths(new DateFormatSymbols(locale).getMonths());
    }

    /**
     * @return the 12 short month names of the locale
     */
    public static String[] getShortMonths(Locale locale)
    {
        return trimMonths(new DateFormatSymbols(locale).getShortMonths());
    }

    /**
     * @return the AM and PM markers of the locale
     */
    public static String[] getAmPmStrings(Locale locale)
    {
        return new DateFormatSymbols(locale).getAmPmStrings();
    }

    /**
     * Widens a run of fewer than four 'y' letters (outside quoted text) to "yyyy".
     */
    private static String toPattern4DigitYear(DateFormat format)
    {
        // The cast relies on the factory returning a SimpleDateFormat; any other DateFormat fails
        // here with ClassCastException.
        String pattern = ((SimpleDateFormat)format).toPattern();
        StringBuffer buf = new StringBuffer(pattern.length() + 2);
        boolean inQuote = false;
        int i = 0;
        while (i < pattern.length())
        {
            char c = pattern.charAt(i);
            // The quote is still copied below. A doubled quote ('') toggles the flag twice, so the
            // quoting state after it is unchanged.
            if (c == '\'')
            {
                inQuote = !inQuote;
            }
            if (c == 'y' && !inQuote)
            {
                int start = i;
                while (i < pattern.length() && pattern.charAt(i) == 'y')
                {
                    i++;
                }
                // Only runs of one to three 'y' are widened: "yy" becomes "yyyy", while "yyyy" and
                // "yyyyy" are kept as they are.
                buf.append(i - start < 4 ? "yyyy" : pattern.substring(start, i));
                // i already points past the run, so the increment below must be skipped.
                continue;
            }
            buf.append(c);
            i++;
        }
        return buf.toString();
    }

    /**
     * DateFormatSymbols gives a 13th month (empty in the Gregorian calendar); it is dropped.
     */
    private static String[] trimMonths(String[] months)
    {
        // The 13th entry is dropped only when it is empty. A calendar with a named 13th month
        // keeps all 13, and other arrays are returned unchanged.
        if (months.length == 13 && (months[12] == null || months[12].length() == 0))
        {
            String[] result = new String[12];
            System.arraycopy(months, 0, result, 0, 12);
            return result;
        }
        return months;
    }
}
