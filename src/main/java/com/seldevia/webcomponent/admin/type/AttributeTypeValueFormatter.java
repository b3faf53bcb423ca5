package com.seldevia.webcomponent.admin.type;

import com.seldevia.web.form.control.format.ValueFormatter;

/**
 *		<i>ValueFormatter</i> classes are used for display purposes in
 *   	the grid display. These classes only affect the way a string is formatted. The
 *		AttributeTypeValueFormatter is used to display the String representation of
 *		an attribute data type.
 * 		The values are mapped to the resource messages MSG_TYPE_BOOLEAN,
 * 		MSG_TYPE_INTEGER, MSG_TYPE_STRING, MSG_TYPE_ID, MSG_TYPE_TIME and
 * 		MSG_TYPE_DOUBLE.
 * @see com.seldevia.web.form.control.format.ValueFormatter
 */
public class AttributeTypeValueFormatter
extends ValueFormatter
{

    /**
     * This method simply returns the result by comparing the value with required
     * resource message ID's
     * @param value String representation of the value
     * @return the String representation with value by the required resource message
     */
    public String format(String value)
    {
        // The codes 0 to 5 match the ATTRIBUTE_TYPE_* constants in AttributeInfo. "2" shows the
        // MSG_TYPE_STRING text. Null, empty or unknown codes render as a non-breaking space.
        String result = "&nbsp;";
        if (value == null || value.length() == 0)
        {
            result = "&nbsp;"; //$NON-NLS-1$
        }
        else if (value.equals("0"))
        {
            // Matching is exact, so " 2" or "02" is not recognized.
            result = getForm().getString("MSG_TYPE_BOOLEAN");
        }
        else if (value.equals("1"))
        {
            result = getForm().getString("MSG_TYPE_INTEGER");
        }
        else if (value.equals("2"))
        {
            result = getForm().getString("MSG_TYPE_STRING");
        }
        else if (value.equals("3"))
        {
            result = getForm().getString("MSG_TYPE_ID");
        }
        else if (value.equals("4"))
        {
            result = getForm().getString("MSG_TYPE_TIME");
        }
        else if (value.equals("5"))
        {
            result = getForm().getString("MSG_TYPE_DOUBLE");
        }
        return result;
    }
}
