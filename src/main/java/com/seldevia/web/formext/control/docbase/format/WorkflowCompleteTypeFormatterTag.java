package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.control.format.ValueFormatterTag;

/**
 * This is tag class for the WorkflowCompleteTypeFormatter.
 *
 *
 * @see         com.seldevia.web.formext.control.docbase.format.WorkflowCompleteTypeFormatter
 * @see         com.seldevia.web.form.control.format.ValueFormatterTag
 */
public final class WorkflowCompleteTypeFormatterTag
    extends ValueFormatterTag
{

    /**
     * get the class related to this tag
     */
    protected Class getControlClass()
    {
        // The tag adds no attributes of its own and only names the control class to create.
        return WorkflowCompleteTypeFormatter.class;
    }
}
