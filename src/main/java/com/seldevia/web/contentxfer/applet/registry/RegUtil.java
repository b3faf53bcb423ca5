package com.seldevia.web.contentxfer.applet.registry;

/**
 * Class containing conversion helper functions.
 */
public class RegUtil {

    /**
     * toInt converts a string object into a decimal integer value.  A leading
     * plus or minus sign is allowed.  If the conversion does not succeed,
     * 0 is returned.
     *
     * @param str the desired String to convert.
     *
     * @return the integral value of the string, or 0 if it is not a valid integer.
     */
    public static int toInt(String str) {
        int retval = 0;

        try {
            // A null string also throws NumberFormatException here, so it gives 0 as well.
            retval = Integer.parseInt(str);
        }
        catch ( NumberFormatException info ) {
            // A failed parse cannot be told apart from a real "0". Values beyond int range, such
            // as "2147483648", also give 0.
            retval = 0;
        }

        return retval;
    }

    /**
     * toInt converts a string object into an integer value in the given radix.
     * A leading plus or minus sign is allowed.  If the conversion does not
     * succeed, including for a radix outside Character.MIN_RADIX through
     * Character.MAX_RADIX, 0 is returned.
     *
     * @param str the desired String to convert.
     * @param radix the number base to be used as the radix for the conversion.
     *
     * @return the integral value of the string, or 0 if it cannot be converted.
     */
    public static int toInt(String str, int radix) {
        int     retval = 0;

        try
        {
            // A radix outside Character.MIN_RADIX..MAX_RADIX makes parseInt throw
            // NumberFormatException, so the result is 0. For example, ("ff", 16) gives 255.
            retval =    Integer.parseInt( str, radix );
        }
        catch ( NumberFormatException info ) {
            retval  = 0;
        }

        return retval;
    }

    /**
     * toString returns the String representation of the boolean value.
     *
     * @param arg the boolean whose String representation is to be returned.
     *
     * @return "T" or "F" for true and false, respectively.
     */
    public static String toString(boolean arg) {
        String retval = null;

        // These single letters are a fixed format. Anything reading them back must compare against
        // "T" and "F" exactly.
        if (arg)
            retval = "T";
        else
            retval = "F";

        return retval;
    }
}
