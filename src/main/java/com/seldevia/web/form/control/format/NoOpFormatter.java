package com.seldevia.web.form.control.format;

/**
 * The NoOpFormatter formatter simply returns the input parameter
 * as the output string, thus, it conserves the original string.
 *
 */
public class NoOpFormatter extends ValueFormatter
{

    /**
     * Null is passed through unchanged, unlike the other formatters, which render "&nbsp;".
     */
    public String format(String rawValue)
    {
        return rawValue;
    }

}
