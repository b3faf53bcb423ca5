// Stand-in for the repository client library: a date-time value (null date allowed) with pattern formatting.
package com.seldevia.fc.common;

import java.util.Date;

public interface IDfTime
{
    /** the pattern used when a time is written as text without a pattern */
    public static final String DF_TIME_PATTERN = "mm/dd/yyyy hh:mi:ss";

    public Date getDate();

    public String asString(String pattern);

    public int compareTo(IDfTime other);

    public boolean isNullDate();

    public boolean isValid();

    public int getYear();

    /** month 1..12 */
    public int getMonth();

    /** day of month 1..31 */
    public int getDay();

    public int getHour();

    public int getMinutes();

    public int getSeconds();
}
