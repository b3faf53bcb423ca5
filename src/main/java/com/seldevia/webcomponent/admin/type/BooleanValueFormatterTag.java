package com.seldevia.webcomponent.admin.type;

import com.seldevia.web.form.control.format.ValueFormatterTag;

/**
 *		<i>ValueFormatterTag</i> classes are used to bind the specific ValueFormatter classes
 * 		to the control.
 * @see com.seldevia.web.form.control.format.ValueFormatterTag
 */
public class BooleanValueFormatterTag extends ValueFormatterTag
{
	
	/**
	 * Returns the Class mapping for the ControlClass based on the Class <i>BooleanValueFormatter</i>
	 * @return the Class mapping for the ControlClass based on the Class <i>BooleanValueFormatter</i>
	 */
	protected java.lang.Class getControlClass()
	{
		// Binds the tag to BooleanValueFormatter, so the cells it formats show yes or no messages.
		return BooleanValueFormatter.class; 
	}
}
