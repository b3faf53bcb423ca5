package com.seldevia.web.formext.control.datatables;

import com.seldevia.web.form.control.format.ValueFormatterTag;

/**
 * Tag for the localized Yes/No value formatter.
 */
public class YesNoValueFormatterTag extends ValueFormatterTag
{
	/**
	 * Binds this tag to the Yes/No formatter control.
	 */
	protected Class getControlClass()
	{
		return YesNoValueFormatter.class;
	}
}
