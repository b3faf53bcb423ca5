package com.seldevia.web.form;

import com.seldevia.web.common.ArgumentList;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/** Tag that attaches the code to a Form Control to do processing before a form submits */
public class FirePreSubmitClientEventTag extends ControlTag {
    /** id of control that might be the one causing the submit*/
    private String m_strControlId = null;
    /** name of the event */
    private String m_strEvent = null;
    /**
     * flag if argument name should be used for encoding arguments:
     * - event arguments should be encoded with arugment names
     * - only event argument values should be encoded
     * This allows to control event argument encoding for rare cases
     * when arguments with duplicate names exist
     */
    private Boolean m_bIncludeArgName = null;
    
    /**
     * Sets the identity of a control that might cause a form submit.
     * Only this control will get event from this tag attached to it.
     * @param id
     *            The value to set.
     */
    public void setControlid(String id) {
        m_strControlId = id;
    }

    /**
     * Sets the name of the event to be used during earlier firing from this 
     * control when form is submited
     * @param event
     *            The value to set.
     */
    public void setEvent(String event) {
        m_strEvent = event;
    }

    /**
     * Sets whether argument name should be used for encoding arguments.
     * @param bIncludeArgName
     *            The value to set.
     */
    public void setIncludeargname(String bIncludeArgName) {
    	// Any value other than "true" (ignoring case), including null, yields FALSE rather than
    	// leaving the flag unset, so once the attribute is given the control's own setting is
    	// always overridden.
    	m_bIncludeArgName = Boolean.valueOf(bIncludeArgName);
    }
    
    /**
     * Releases any values that this tag holds.
     */
    @Override
    public void release() {
        super.release();
        m_strEvent = null;
        m_strControlId  = null;
        // Tag handlers may be pooled and reused, so all three fields go back to null; a null field
        // means "leave the control's default" in setControlProperties.
        m_bIncludeArgName = null;
    }

    /**
     * Gets the class of the control that this tag represents.
     * @return the class of the control
     */
    @Override
    protected Class getControlClass() {
        return FirePreSubmitClientEvent.class;
    }

    /**
     * Inherited from ControlTag.
     * 
     * @param control
     *            The control to control to set properties on.
     */
    @Override
    protected void setControlProperties(Control control) {
        super.setControlProperties(control);

        FirePreSubmitClientEvent fire = (FirePreSubmitClientEvent)control;
        // Only attributes actually set on the tag are copied, so values the control already holds
        // are not overwritten with null.
        if (m_strEvent != null)
            fire.setEvent(m_strEvent);            
        if (m_strControlId != null)
            fire.setControlId(m_strControlId);            
        if (m_bIncludeArgName != null)
            fire.setIncludeArgName(m_bIncludeArgName.booleanValue());            
    }

    /** 
     * Creates the internal representation of the pre-submit client event.
     * The firing will be done later when control causes form submission.
     */
    @Override
    protected void renderEnd(JspWriter out) throws IOException {
        FirePreSubmitClientEvent control = (FirePreSubmitClientEvent)getControl();
        // Nothing is registered when the control has no event or is disabled, so the form's
        // pre-submit script gets no call for it.
        if (control.getEvent() != null && control.isEnabled()) {
           Form form = getForm(); // current Form
    	   if (form != null) {
	    	   ArgumentList eventArgs = getEventArgs();
	    	   // The control id is passed through so the generated script fires this event only
	    	   // when that control causes the submit; a null id fires it for every submit.
	    	   form.setPreSubmitClientEvent(control.getEvent(),
	    			                        eventArgs, 
	    			                        control.isIncludeArgName(),
	    			                        control.getControlId()); 
    	   }
        }
    }
}
