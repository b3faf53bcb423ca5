package com.seldevia.webcomponent.admin.type;

import com.seldevia.web.form.control.format.ValueFormatter;

/**
 * 
 * 		<i>ValueFormatter</i> classes are used for display purposes in
 *   	the grid display. These classes only affect the way a string is formatted. The
 * 		<i>BooleanValueFormatter</i> is used to display the String representation of
 * 		a Boolean.
 * 
 * 		"true" is mapped to the resource message MSG_YES and "false" to
 * 		MSG_NO.
 * 
 * @see com.seldevia.web.form.control.format.ValueFormatter 
 */
public class BooleanValueFormatter extends ValueFormatter
{

	/**
	 * This method simply returns the result by comparing the value with required
	 * resource message ID's
	 * @param value String representation of the value
	 * @return the String representation with value by the required resource message
	 */
	public java.lang.String format(java.lang.String value)
	{
		// Only the exact lowercase "true" and "false" are mapped. "TRUE", "1" or null render as a
		// non-breaking space.
		String result = "&nbsp;";
		if (value == null || value.length() == 0)
		{
			result = "&nbsp;"; //$NON-NLS-1$
		}
		else if (value.equals("true"))
		{
			result = getForm().getString("MSG_YES");
		}
		else if (value.equals("false"))
		{
			result = getForm().getString("MSG_NO");
		}
		return result; 
	}
}
