package com.seldevia.web.form;

import com.seldevia.web.common.ArgumentList;

import javax.servlet.jsp.JspWriter;

/**
 * The JSP tag handler for FireClientEvent.
 */
public class FireClientEventTag extends ControlTag
{   
    /** The event handler to run at the client. */
    private String m_strEvent = null;
    /**
     * Null means the attribute was absent, so the control keeps its own default of false.
     */
    private Boolean m_bIncludeArgName = null;
        
    /**
     * Sets the event handler.
     * @param strEvent a <code>String</code> containing the event handler.
     */
    public void setEvent(String strEvent)
    {
        m_strEvent = strEvent;
        
    }
    
    /**
     * Sets the event args to include or ignore the arg name 
     * @param bIncludeArgName "true" to include the arg name
     */
    public void setIncludeargname(String bIncludeArgName)
    {
    	// Any value other than "true" (ignoring case) gives false.
    	m_bIncludeArgName = Boolean.valueOf(bIncludeArgName);
    }
    
    // Tag overrides.
    
    /**
     * Releases the tag state.
     */
    public void release()
    {
        super.release();
        m_strEvent = null;
        // Tags may be pooled and reused, so the attribute state is cleared here so that it does
        // not carry over to the next use.
        m_bIncludeArgName = null;
    }
    
    // ControlTag overrides.
    
    /**
     * Returns the control class.
     */
    protected Class getControlClass()
    {
        return FireClientEvent.class;
    }
    
    /**
     * Sets the control properties.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        FireClientEvent FireClientEventControl = (FireClientEvent)control;
        
        if (m_strEvent != null)
            FireClientEventControl.setEvent(m_strEvent);
        
        // This is applied only when the attribute was given, leaving the control default
        // otherwise.
        if (m_bIncludeArgName != null)
        	FireClientEventControl.setIncludeArgName(m_bIncludeArgName);
    }
    
    /**
     * Renders the end of the tag. This checks the enabled flag and
     * adds the event handler to the list of events to be executed at the client
     * when the page has been rendered.
     * @param out a <code>JspWriter</code> to write to.
     */
    protected void renderEnd(JspWriter out)
    {   
        FireClientEvent FireClientEventControl = (FireClientEvent)getControl();
        
        // Only run the event handler if we have one specified and we are enabled.
        if (FireClientEventControl.getEvent() != null && FireClientEventControl.isEnabled())
        {
            // Add to form.    
            Form form = getForm();
            if (form != null)
            {
                ArgumentList listEventArgs = getEventArgs();
                // The event is queued on the form rather than written out, so it runs after the
                // page has rendered.
                form.setClientEvent(FireClientEventControl.getEvent(), listEventArgs, FireClientEventControl.isIncludeArgName());
            }
        }
    }
}
