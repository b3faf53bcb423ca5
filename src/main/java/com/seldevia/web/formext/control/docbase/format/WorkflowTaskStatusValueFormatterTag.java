package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.control.format.ValueFormatterTag;

/**
 * This is tag class for the WorkflowTaskStatusValueFormatter.
 *
 *
 * @see         com.seldevia.web.formext.control.docbase.format.WorkflowTaskStatusValueFormatter
 * @see         com.seldevia.web.form.control.format.ValueFormatterTag
 */
public final class WorkflowTaskStatusValueFormatterTag
    extends ValueFormatterTag
{

    /**
     * get the class related to this tag
     */
    protected Class getControlClass()
    {
        // The tag adds no attributes of its own and only names the control class to create.
        return WorkflowTaskStatusValueFormatter.class;
    }
}
