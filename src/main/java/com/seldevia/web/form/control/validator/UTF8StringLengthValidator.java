package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Trace;

import java.io.UnsupportedEncodingException;

/**
 * This class implements the UTF8 String Length Validation control. It allows a maximum length to
 * be placed on a UTF8 string to check the length against without truncation.
 *
 */
public class UTF8StringLengthValidator extends BaseValueValidator
{
    /**
     * Contains the maximum length that the UTF8 string can contain (it is held as an int). 
     */
    private int m_nMaxByteLength = -1;

    /**
     * Maximum length value meaning that no limit applies.
     */
    private static final int NEGATIVE_ONE = -1;

    /**
     * Returns the maximum length that the UTF8 string can contain.
     *
     * @return int containing the maximum length.
     */
    public final int getMaxByteLength()
    {
        return m_nMaxByteLength;
    }

    /**
     * Sets the maximum length that the UTF8 string can contain (it is held as an int). 
     *
     * @param nMaxByteLength
     *            int containing the maximum len.
     */
    public final void setMaxByteLength(int nMaxByteLength)
    {
        m_nMaxByteLength = nMaxByteLength;
    }

    /**
     * Validates the control according to the criteria of the derived class.
     *
     * @param strValue
     *            Parameter containing the current value.
     * @return Returns true if the validation succeeded.
     */
    protected boolean doValidateValue(String strValue)
    {
        boolean bIsValid = false;
        int nMaxLength = getMaxByteLength();

        if (Trace.VALIDATOR)
            Trace.println("UTF8StringLengthValidator: testing '" + strValue
                    + "' against max byte length '" + nMaxLength + "'");
        try
        {
            int nUTF8Length = 0;
            if (strValue != null)
            {
                // The limit is measured in UTF-8 bytes, not characters: "é" counts as 2 and "a" as
                // 1. A null value counts as length 0.
                nUTF8Length = strValue.getBytes("UTF-8").length;
            }
            // Only exactly -1 disables the limit. Any other negative maximum rejects every value,
            // even an empty one.
            if(nMaxLength == NEGATIVE_ONE || nUTF8Length <= nMaxLength)
                bIsValid = true;

            if (Trace.VALIDATOR)
                Trace.println("UTF8StringLengthValidator: isValid = " + bIsValid);
        }
        catch(UnsupportedEncodingException e)
        {
            bIsValid = false;
            // UTF-8 support is required on every Java platform, so this path is not expected to
            // run. It records the exception in the label.
            setLabel(e.toString());
            if (Trace.VALIDATOR)
                Trace.println("UTF8StringLengthValidator: exception = " + e.toString());
        }
        return bIsValid;
    }
}
