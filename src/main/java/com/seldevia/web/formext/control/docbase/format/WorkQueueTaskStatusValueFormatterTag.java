package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.format.ValueFormatterTag;

/**
 * This is tag class for the WorkQueueTaskStatusValueFormatter.
 *
 *
 * @see         com.seldevia.web.formext.control.docbase.format.WorkQueueTaskStatusValueFormatter
 * @see         com.seldevia.web.form.control.format.ValueFormatterTag
 */
public final class WorkQueueTaskStatusValueFormatterTag extends ValueFormatterTag
{
    /**
     * Both fields stay null until the JSP sets the attribute, and null means the control keeps its
     * own value.
     */
    private String m_wqName           = null;
    private String m_performerName    = null;

    /**
     * get the class related to this tag
     */
    protected Class getControlClass()
    {
        return WorkQueueTaskStatusValueFormatter.class;
    }

    /**
     * Assign all the attributes set for this tag to the jsp page
     * to the corresponding control.
     * @param control instance of control
     */
    protected void setControlProperties( Control control )
    {
        super.setControlProperties( control );

        // The cast holds because getControlClass names WorkQueueTaskStatusValueFormatter as the
        // control class.
        WorkQueueTaskStatusValueFormatter ctrl = ( WorkQueueTaskStatusValueFormatter ) control;

        // Only attributes actually given on the tag are pushed, so an unset attribute never
        // overwrites the control with null.
        if ( m_wqName != null )
            ctrl.setWqName( m_wqName );

        if ( m_performerName != null )
            ctrl.setPerformerName( m_performerName );
    }

    /**
     * Functions for the properties of this tag.
     */
    public void setWqname( String wqname )
    {
        m_wqName = wqname;
    }

    public void setPerformerName( String name )
    {
        m_performerName = name;
    }

}
