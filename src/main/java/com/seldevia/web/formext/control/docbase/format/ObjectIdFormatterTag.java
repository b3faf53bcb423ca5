/*
 * Tag handler whose control class is ObjectIdFormatter; it sets no extra properties.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.control.format.ValueFormatterTag;

public class ObjectIdFormatterTag extends ValueFormatterTag {
    protected Class  getControlClass() {
        return ObjectIdFormatter.class;
    }
}
