package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.control.Label;

/**
 * Summarizes the error messages from all the validators on a given web form.
 * The error messages are contained in an HTML &lt;OL&gt.
 * Note that not all controls can encounter validation errors.
 * 
 * 
 */
public class ValidationSummary extends Label
{
	/**
	 * Null or empty means no header and no blank lines are written before the list.
	 */
	private String m_strHeaderText = null;

	/**
	 * Constructor.
	 */
	public ValidationSummary()
	{
		// default
		setCssClass(null);
	}

	/**
	 * Returns string that will be written before the error messages.
	 * @return Error message header
	 */
	public final String getHeader()
	{
		return m_strHeaderText;
	}

	/**
	 * Sets string that will be written before the error messages.
	 * @param strHeaderText
	 *            Error header literal label
	 */
	public final void setHeader(String strHeaderText)
	{
		m_strHeaderText = strHeaderText;
	}
}
