/*
 * Tag that creates an HTMLSafeTextFormatter control for its element.
 */
package com.seldevia.web.form.control.format;

public class HTMLSafeTextFormatterTag extends ValueFormatterTag
{
    protected Class getControlClass()
    {
        return HTMLSafeTextFormatter.class;
    }
}
