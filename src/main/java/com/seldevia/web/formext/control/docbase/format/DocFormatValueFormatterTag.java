/*
 * Tag handler whose control class is DocFormatValueFormatter; it sets no extra properties.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.control.format.ValueFormatterTag;

public final class DocFormatValueFormatterTag extends ValueFormatterTag {
    protected Class  getControlClass() {
        return DocFormatValueFormatter.class;
    }
}
