/*
 * Base JSP tag for validators: it passes the controltovalidate and errormessage attributes to the
 * validator control, the error message becoming its label text. At the end tag it renders that
 * label only when the validator is visible and has found the input invalid.
 */
package com.seldevia.web.form.control.validator;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.LabelTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public abstract class BaseValidatorTag extends LabelTag
{

    private String m_strControlToValidate;
    
    public BaseValidatorTag() {
        m_strControlToValidate = null;
        
    }

    public void release() {
        super.release();
        m_strControlToValidate = null;
    }

    public final void setControltovalidate(String strControlToValidate) {
        m_strControlToValidate = strControlToValidate;
    }

    /**
     * The error message is stored as the label, which renderEnd writes out on failure.
     */
    public final void setErrormessage(String strMessage) {
        setLabel(strMessage);
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        BaseValidator validator = (BaseValidator)control;
        if(m_strControlToValidate != null)
            validator.setControlToValidate(m_strControlToValidate);
        
    }

  /*
   * @see 
   *  com.seldevia.web.form.control.LabelTag#
   * renderEnd(javax.servlet.jsp.JspWriter)
   */
    protected void renderEnd(JspWriter out) throws IOException {  
        BaseValidator validator = (BaseValidator)getControl();
        if(validator.isVisible()) {
            boolean isValid = true;
            IValidator ival = (IValidator)validator;
            Form form  = getForm();
            // Before the form is initialized no validation result is read, so the value counts as
            // valid and nothing is rendered.
            if(form != null && form.isInitialized())
                isValid = ival.getIsValid();
            if(!isValid) {
                // With accessibility on, the message label is associated with the validated
                // control's id before rendering; a control without an id leaves the association
                // unset.
                if(AccessibilityService.isAllAccessibilitiesEnabled()) {
                    Control control = validator.getControlToValidate();
                    if(control != null)  {
                        int flag=0;
                        String strId = control.getId();
                        if(strId != null)
                            setAssociatedcontrolid(strId);
                    }
                    super.renderEnd(out);
                } else {
                    super.renderEnd(out);
                }
            }
        }
        
    }
}
