/*
 * Tag handler whose control class is WorkQueueFlagValueFormatter; it sets no extra properties.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.control.format.ValueFormatterTag;

public final class WorkQueueFlagValueFormatterTag extends ValueFormatterTag {

    protected Class getControlClass() {
        return WorkQueueFlagValueFormatter.class;
    }
}
