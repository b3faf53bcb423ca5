// Stand-in for the repository client library: a date-time value; patterns use yyyy, yy, mm (month), mon, month,
// dd, hh, mi, ss (the library's pattern letters) or a java.text.DateFormat.
package com.seldevia.fc.common;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DfTime implements IDfTime, Serializable
{
    public static final DfTime DF_NULLDATE = new DfTime((Date)null);

    private final Date m_date;
    private final boolean m_valid;

    /** the current time */
    public DfTime()
    {
        this(new Date());
    }

    public DfTime(Date date)
    {
        m_date = date == null ? null : new Date(date.getTime());
        m_valid = true;
    }

    public DfTime(long millis)
    {
        this(new Date(millis));
    }

    /**
     * Parses text in one of the usual patterns; "" or "nulldate" gives the null date.
     */
    public DfTime(String text)
    {
        Date d = null;
        boolean valid = true;
        if (text != null && text.trim().length() > 0 && !text.trim().equalsIgnoreCase("nulldate"))
        {
            d = parseAny(text.trim());
            valid = d != null;
        }
        m_date = d;
        m_valid = valid;
    }

    public DfTime(String text, String pattern)
    {
        Date d = null;
        boolean valid = true;
        if (text != null && text.trim().length() > 0)
        {
            try
            {
                SimpleDateFormat f = new SimpleDateFormat(toJavaPattern(pattern));
                f.setLenient(false);
                d = f.parse(text.trim());
            }
            catch (ParseException e)
            {
                d = parseAny(text.trim());
            }
            valid = d != null;
        }
        m_date = d;
        m_valid = valid;
    }

    public DfTime(String text, DateFormat format)
    {
        Date d = null;
        boolean valid = true;
        if (text != null && text.trim().length() > 0)
        {
            try
            {
                d = format.parse(text.trim());
            }
            catch (ParseException e)
            {
                d = parseAny(text.trim());
            }
            valid = d != null;
        }
        m_date = d;
        m_valid = valid;
    }

    private static final String[] PATTERNS = {
        "mm/dd/yyyy hh:mi:ss", "mm/dd/yyyy hh:mi", "mm/dd/yyyy", "yyyy/mm/dd hh:mi:ss", "yyyy/mm/dd",
        "yyyy-mm-dd hh:mi:ss", "yyyy-mm-dd", "dd-mon-yyyy hh:mi:ss", "dd-mon-yyyy", "yyyymmddhhmiss"
    };

    private static Date parseAny(String text)
    {
        if (text.length() > 10 && text.charAt(10) == 'T')
        {
            try
            {
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(text);
            }
            catch (ParseException e)
            {
            }
        }
        for (int i = 0; i < PATTERNS.length; i++)
        {
            try
            {
                SimpleDateFormat f = new SimpleDateFormat(toJavaPattern(PATTERNS[i]));
                f.setLenient(false);
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                Date d = f.parse(text, pos);
                if (d != null && pos.getIndex() == text.length())
                    return d;
            }
            catch (RuntimeException e)
            {
            }
        }
        return null;
    }

    /**
     * Turns a pattern in the library's letters (mm = month, mi = minutes, hh = 24-hour hour, mon = short month
     * name, month = month name, dy/day = weekday) into a SimpleDateFormat pattern. A pattern already in Java
     * letters (has M or H, not as the library's MON, MONTH or MI) is returned as it is.
     */
    public static String toJavaPattern(String pattern)
    {
        if (pattern == null || pattern.length() == 0)
            pattern = DF_TIME_PATTERN;
        // a Java date pattern (a locale's) may carry a time in the server's form (" hh:mi:ss")
        if (pattern.matches("(?s).*(MM|HH|[MH](?![A-Za-z])).*"))
            return pattern.replace("hh:mi", "HH:mm");
        String p = pattern.toLowerCase();
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < p.length())
        {
            if (p.startsWith("yyyy", i)) { out.append("yyyy"); i += 4; }
            else if (p.startsWith("yy", i)) { out.append("yy"); i += 2; }
            else if (p.startsWith("month", i)) { out.append("MMMM"); i += 5; }
            else if (p.startsWith("mon", i)) { out.append("MMM"); i += 3; }
            else if (p.startsWith("mm", i)) { out.append("MM"); i += 2; }
            else if (p.startsWith("mi", i)) { out.append("mm"); i += 2; }
            else if (p.startsWith("dd", i)) { out.append("dd"); i += 2; }
            else if (p.startsWith("day", i)) { out.append("EEEE"); i += 3; }
            else if (p.startsWith("dy", i)) { out.append("EEE"); i += 2; }
            else if (p.startsWith("hh", i)) { out.append("HH"); i += 2; }
            else if (p.startsWith("ss", i)) { out.append("ss"); i += 2; }
            else if (p.startsWith("am", i) || p.startsWith("pm", i)) { out.append("a"); i += 2; }
            else
            {
                char c = pattern.charAt(i);
                if (Character.isLetter(c))
                    out.append('\'').append(c).append('\'');
                else
                    out.append(c);
                i++;
            }
        }
        return out.toString();
    }

    public Date getDate()
    {
        return m_date == null ? null : new Date(m_date.getTime());
    }

    public String asString(String pattern)
    {
        if (m_date == null)
            return "";
        return new SimpleDateFormat(toJavaPattern(pattern)).format(m_date);
    }

    public int compareTo(IDfTime other)
    {
        Date o = other == null ? null : other.getDate();
        if (m_date == null)
            return o == null ? 0 : -1;
        if (o == null)
            return 1;
        return m_date.compareTo(o);
    }

    public boolean isNullDate()
    {
        return m_date == null;
    }

    public boolean isValid()
    {
        return m_valid;
    }

    private int field(int f)
    {
        if (m_date == null)
            return 0;
        Calendar c = Calendar.getInstance();
        c.setTime(m_date);
        return c.get(f);
    }

    public int getYear()
    {
        return field(Calendar.YEAR);
    }

    public int getMonth()
    {
        return m_date == null ? 0 : field(Calendar.MONTH) + 1;
    }

    public int getDay()
    {
        return field(Calendar.DAY_OF_MONTH);
    }

    public int getHour()
    {
        return field(Calendar.HOUR_OF_DAY);
    }

    public int getMinutes()
    {
        return field(Calendar.MINUTE);
    }

    public int getSeconds()
    {
        return field(Calendar.SECOND);
    }

    /** the time in the default pattern; "nulldate" for the null date */
    public String toString()
    {
        return m_date == null ? "nulldate" : asString(DF_TIME_PATTERN);
    }

    public boolean equals(Object o)
    {
        return (o instanceof IDfTime) && compareTo((IDfTime)o) == 0;
    }

    public int hashCode()
    {
        return m_date == null ? 0 : m_date.hashCode();
    }
}
