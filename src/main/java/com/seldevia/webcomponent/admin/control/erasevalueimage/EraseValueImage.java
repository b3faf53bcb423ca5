package com.seldevia.webcomponent.admin.control.erasevalueimage;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Image;
import com.seldevia.web.form.control.Label;

/**
 * This control is a simple image (usually a button) used to erase the value of the label that is named in 
 * the labeltoerase attribute. It is only rendered when that label holds a value; if no labeltoerase is set, 
 * nothing is rendered.
 *
 */
public class EraseValueImage  extends Image
{
    /**
     * erase what? enter the control ID
     */
    private String    m_labelToErase = null;
    
    public EraseValueImage()
    {
        super();
    }
    
    /**
     * set the control ID to erase from
     */
    public void setLabelToErase(String value)
    {
        m_labelToErase = value;
    }
    
    /**
     * erase from.
     */
    public String getLabelToErase()
    {
        return m_labelToErase;
    }
    
    /**
     * renderable only if the control to erase is a label holding a value other than MSG_NONE_SELECTED
     */
    public boolean isRenderable()
    {
        boolean isRenderable = false;

        // Null when no labeltoerase is set, and null is never a Label, so nothing is rendered in
        // that case.
        Control control = getControlToErase();
        if (control instanceof Label)
        {
            Label label = (Label) control;
            String strLabel = label.getLabel();
            // Blank labels and the form's MSG_NONE_SELECTED text both count as empty, so there is
            // nothing to erase.
            if ( strLabel != null &&
                    strLabel.trim().length() > 0 &&
                    !strLabel.equals(getForm().getString("MSG_NONE_SELECTED")))
                isRenderable = true;
        }
        
        return isRenderable;    
    }

    /**
     * get the control
     */
    public Control getControlToErase()
    {
        Control KControlToValidate = null;
        
        // A null or empty ID is not an error; it simply means there is no target.
        if (m_labelToErase != null && m_labelToErase.length() > 0)
        {
            Control control = getForm().getControl(m_labelToErase);
            
            // A non-empty ID that names no control on the form is a page setup error, and it fails
            // loudly at render time.
            if (control == null)
                throw new IllegalArgumentException("Control " + m_labelToErase + " does not exist");
                        
            KControlToValidate = control;
        }
        
        return KControlToValidate;
    }  
}
