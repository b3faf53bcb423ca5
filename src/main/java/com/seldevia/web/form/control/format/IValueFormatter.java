package com.seldevia.web.form.control.format;

/**
 * Value formatter interface.
 */
public interface IValueFormatter
{

	/**
	 * Formats the given String.
	 * @param value the String to format
	 * @return the formatted String
	 */
	public abstract String format(String value);
}
