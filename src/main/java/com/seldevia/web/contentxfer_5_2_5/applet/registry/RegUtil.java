/*
 * Lenient conversions: both toInt overloads return 0 whenever Integer.parseInt throws
 * NumberFormatException, as for null, non-numeric text or a bad radix, so 0 also means failure.
 * toString maps true to "T" and false to "F".
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

public class RegUtil
{
    public static int toInt(String str)
    {
        int retval;

        try
        {
            retval = Integer.parseInt(str);
        }
        catch (NumberFormatException nfe)
        {
            retval = 0;
        }

        return retval;
    }

    public static int toInt(String str, int radix)
    {
        int retval;

        try
        {
            retval = Integer.parseInt(str, radix);
        }
        catch (NumberFormatException nfe)
        {
            retval = 0;
        }

        return retval;
    }

    public static String toString(boolean in)
    {
        String retval = null;
        if (in) retval = "T";
        else    retval = "F";
        return retval;
    }
}
