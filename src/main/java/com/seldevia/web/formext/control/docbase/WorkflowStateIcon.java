package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;

/**
 * WorkflowStateIcon control displays an icon corresponding to the 
 * state of the workflow on a Document. 
 *
 */
public class WorkflowStateIcon extends Control 
{
    /** Icon size */
    private String m_size;
    /** Workflow state number */
    private int m_state;
    
    /**
     * Default constructor
     */
    public WorkflowStateIcon() 
    {
        super();
    }

    /** 
     * Get the image size.
     *
     * @return icon size
     */
    public String getSize() 
    {
        return m_size;
    }

    /** 
     * Set the image size.
     */
    public void setSize(String size) 
    {
        m_size = size;
    }

    /** 
     * Get the workflow state.
     *
     * @return workflow state
     */
    public int getState() 
    {
        return m_state;
    }

    /** 
     * Set the workflow state.
     */
    public void setState(int state) 
    {
        m_state = state;
    }
}
