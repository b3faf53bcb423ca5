/*
 * Tag handler whose control class is RankValueFormatter; it sets no extra properties.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.control.format.ValueFormatterTag;

public final class RankValueFormatterTag extends ValueFormatterTag {
    protected Class  getControlClass() {
        return RankValueFormatter.class;
    }
}
