package com.seldevia.webcomponent.library.imaging.bam;

import java.util.regex.Pattern;

/**
 * Builds and reads the cron expressions of the BAM scheduler.
 * <p>
 * The expressions have the fields "seconds minutes hours day-of-month month day-of-week [year]".
 * Days of the week run 1-7 with 1 meaning Sunday, months run 1-12; the field that is not used
 * holds "?". The simple scheduler UI writes:
 * <ul>
 * <li>weekly: <code>0 0 &lt;hour&gt; ? * &lt;day-of-week&gt;</code></li>
 * <li>monthly: <code>0 0 &lt;hour&gt; &lt;day-of-month&gt; * ?</code></li>
 * <li>yearly: <code>0 0 &lt;hour&gt; &lt;day-of-month&gt; &lt;month&gt; ?</code></li>
 * </ul>
 */
public class CronExpressionHelper
{
    /**
     * These are indexes into the whitespace split; YEAR exists only in seven-field expressions.
     */
    private static final int SECONDS = 0;
    private static final int MINUTES = 1;
    private static final int HOURS = 2;
    private static final int DAY_OF_MONTH = 3;
    private static final int MONTH = 4;
    private static final int DAY_OF_WEEK = 5;
    private static final int YEAR = 6;

    /**
     * Used as a regex alternation, matched whole and case-insensitive in isValidValue.
     */
    private static final String DAY_NAMES = "SUN|MON|TUE|WED|THU|FRI|SAT";

    private CronExpressionHelper()
    {
    }

    /**
     * The arguments go in unchecked. For example ("2", "9") gives "0 0 9 ? * 2".
     */
    public static String getWeeklyCronExpression(String dayOfWeek, String hour)
    {
        return "0 0 " + hour + " ? * " + dayOfWeek;
    }

    public static String getMonthlyCronExpression(String dayOfMonth, String hour)
    {
        return "0 0 " + hour + " " + dayOfMonth + " * ?";
    }

    public static String getYearlyCronExpression(String month, String dayOfMonth, String hour)
    {
        // For example ("3", "15", "6") gives "0 0 6 15 3 ?".
        return "0 0 " + hour + " " + dayOfMonth + " " + month + " ?";
    }

    public static int getHourFromCron(String cronExp)
    {
        return getIntField(cronExp, HOURS);
    }

    /**
     * Throws on an expression whose day-of-week is "?" or not a single number, for example a
     * monthly one.
     */
    public static int getDayOfWeekFromCron(String cronExp)
    {
        return getIntField(cronExp, DAY_OF_WEEK);
    }

    public static int getDayOfMonthFromCron(String cronExp)
    {
        return getIntField(cronExp, DAY_OF_MONTH);
    }

    public static int getMonthFromCron(String cronExp)
    {
        return getIntField(cronExp, MONTH);
    }

    /**
     * Checks the syntax of a cron expression.
     *
     * @param cronExp      the expression
     * @param monthPattern regular expression of the month names allowed in the month field
     *                     (e.g. "JAN|FEB|..."); null or empty allows numbers only
     */
    public static boolean isCronExpressionValid(String cronExp, String monthPattern)
    {
        if (cronExp == null)
            return false;
        // The trim keeps leading blanks from producing an empty first field.
        String[] fields = cronExp.trim().split("\\s+");
        if (fields.length < 6 || fields.length > 7)
            return false;

        // An empty pattern would build "^()$", which matches an empty value such as the end of
        // "1-". Mapping it to null rejects month names instead.
        String monthNames = (monthPattern == null || monthPattern.length() == 0) ? null : monthPattern;

        if (!isValidField(fields[SECONDS], 0, 59, null, false)
            || !isValidField(fields[MINUTES], 0, 59, null, false)
            || !isValidField(fields[HOURS], 0, 23, null, false)
            || !isValidField(fields[DAY_OF_MONTH], 1, 31, null, true)
            || !isValidField(fields[MONTH], 1, 12, monthNames, false)
            || !isValidField(fields[DAY_OF_WEEK], 1, 7, DAY_NAMES, true))
            return false;
        // The optional year must lie within 1970-2099.
        if (fields.length == 7 && !isValidField(fields[YEAR], 1970, 2099, null, false))
            return false;

        // Exactly one of the two day fields is left open with "?".
        boolean noDayOfMonth = fields[DAY_OF_MONTH].equals("?");
        boolean noDayOfWeek = fields[DAY_OF_WEEK].equals("?");
        // Both fields "?" or neither is refused; "0 0 9 ? * ?" fails.
        return noDayOfMonth != noDayOfWeek;
    }

    /**
     * Integer.parseInt throws NumberFormatException on "*", "?", lists or names. A short
     * expression throws ArrayIndexOutOfBoundsException.
     */
    private static int getIntField(String cronExp, int field)
    {
        String[] fields = cronExp.trim().split("\\s+");
        return Integer.parseInt(fields[field]);
    }

    /**
     * A field is "*", "?" (day fields only) or a comma separated list of values, ranges
     * ("a-b") and increments ("a/n", "*&#47;n"); day fields also take "L", "nW", "nL" and "n#k".
     */
    private static boolean isValidField(String field, int min, int max, String names, boolean dayField)
    {
        if (field.equals("*"))
            return true;
        // "?" is allowed only in the two day fields.
        if (field.equals("?"))
            return dayField;
        if (dayField && field.equals("L"))
            return true;

        // split drops trailing empty strings, so "1,2," passes; ",1" fails on its empty first
        // part.
        String[] parts = field.split(",");
        for (int i = 0; i < parts.length; i++)
        {
            if (!isValidPart(parts[i], min, max, names, dayField))
                return false;
        }
        return true;
    }

    private static boolean isValidPart(String part, int min, int max, String names, boolean dayField)
    {
        if (part.length() == 0)
            return false;

        String base = part;
        int slash = part.indexOf('/');
        if (slash >= 0)
        {
            String increment = part.substring(slash + 1);
            if (!isNumber(increment) || Integer.parseInt(increment) < 1)
                return false;
            base = part.substring(0, slash);
            if (base.equals("*"))
                return true;
        }

        if (dayField)
        {
            // "n#k" is taken in either day field; k runs 1-5 and n is checked as a day value.
            int hash = base.indexOf('#');
            if (hash >= 0)
            {
                String nth = base.substring(hash + 1);
                if (!isNumber(nth) || Integer.parseInt(nth) < 1 || Integer.parseInt(nth) > 5)
                    return false;
                base = base.substring(0, hash);
            }
            else if (base.endsWith("W") || base.endsWith("L"))
            {
                // One trailing W or L is stripped: "15W" is checked as "15".
                base = base.substring(0, base.length() - 1);
            }
        }

        // Each end of a range is checked on its own, with no order between them.
        int dash = base.indexOf('-');
        if (dash >= 0)
        {
            return isValidValue(base.substring(0, dash), min, max, names)
                && isValidValue(base.substring(dash + 1), min, max, names);
        }
        return isValidValue(base, min, max, names);
    }

    private static boolean isValidValue(String value, int min, int max, String names)
    {
        if (isNumber(value))
        {
            int n = Integer.parseInt(value);
            return n >= min && n <= max;
        }
        if (names == null)
            return false;
        // The names are a regex compiled on each call; "mon" matches "MON".
        return Pattern.compile("^(" + names + ")$", Pattern.CASE_INSENSITIVE).matcher(value).matches();
    }

    private static boolean isNumber(String value)
    {
        // At most four digits, so parseInt cannot overflow and years up to 2099 still fit.
        if (value.length() == 0 || value.length() > 4)
            return false;
        for (int i = 0; i < value.length(); i++)
        {
            if (!Character.isDigit(value.charAt(i)))
                return false;
        }
        return true;
    }
}
