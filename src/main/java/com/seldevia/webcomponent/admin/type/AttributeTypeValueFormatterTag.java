package com.seldevia.webcomponent.admin.type;

import com.seldevia.web.form.control.format.ValueFormatterTag;

/**
 *		<i>ValueFormatterTag</i> classes are used to bind the specific <i>ValueFormatter</i> classes
 * 		to the control.
 *
 * @see com.seldevia.web.form.control.format.ValueFormatterTag
 */


public class AttributeTypeValueFormatterTag extends ValueFormatterTag{
    /**
     * Returns the Class mapping for the ControlClass based on the Class <i>AttributeTypeValueFormatter</i>
     * @return the Class mapping for the ControlClass based on the Class <i>AttributeTypeValueFormatter</i>
     */
    protected Class getControlClass() {
        // Binds the tag to AttributeTypeValueFormatter, so the cells it formats show type names
        // instead of codes.
        return AttributeTypeValueFormatter.class;
    }
}
