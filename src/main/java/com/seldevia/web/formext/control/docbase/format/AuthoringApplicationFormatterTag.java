/*
 * Tag handler whose control class is AuthoringApplicationFormatter; it sets no extra properties.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.control.format.ValueFormatterTag;

public final class AuthoringApplicationFormatterTag extends ValueFormatterTag {

    protected Class  getControlClass() {
        return AuthoringApplicationFormatter.class;
    }
}
