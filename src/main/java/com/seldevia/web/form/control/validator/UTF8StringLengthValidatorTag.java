package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;

/**
 * MaxByteLength property can be set up in webcomponent tag. For example:
 * <pre><code>
 * &lt;webcontrol id="sampleUTF8StringLengthValidator" class="com.seldevia.web.form.control.validator.UTF8StringLengthValidator"&gt;
 *    &lt;property name="maxbytelength" type="string" value="255"/&gt;
 * &lt;/webcontrol&gt;
 * </code></pre>
 * @see UTF8StringLengthValidator
 * 
 */
public class UTF8StringLengthValidatorTag extends BaseValidatorTag
{
	/**
	 * Stays null unless the tag sets the attribute, so the control keeps its own limit when the
	 * attribute is absent.
	 */
	private String m_strMaxByteLength = null;

	@Override
	public void release()
	{
		super.release();
		// Cleared so a pooled tag handler does not carry this limit into its next use.
		m_strMaxByteLength = null;
	}

	/**
	 * <font color="purple">JSP tag attribute.</font>
	 * @param strMaxByteLength
	 * <br>
	 *            String / JSP 1.2 / not required / no default<br>
	 *            maximum number of bytes in UTF-8 encoding for this field
	 */
	public final void setMaxbytelength(String strMaxByteLength)
	{
		m_strMaxByteLength = strMaxByteLength;
	}

	@Override
	protected Class getControlClass()
	{
		return UTF8StringLengthValidator.class;
	}

	@Override
	protected void setControlProperties(Control controlIn)
	{
		super.setControlProperties(controlIn);

		UTF8StringLengthValidator control = (UTF8StringLengthValidator) controlIn;

		// A value that is not a whole number makes the Integer constructor throw
		// NumberFormatException while the tag is being processed.
		if (m_strMaxByteLength != null)
		{
			control.setMaxByteLength(new Integer(m_strMaxByteLength));
		}
	}

}
