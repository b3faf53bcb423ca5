/*
 * JSP tag that creates a DocbaseObjectAttributeValidator and passes its object and attribute
 * attributes to it.
 */
package com.seldevia.web.form.control.validator;

import com.seldevia.web.form.Control;

public class DocbaseObjectAttributeValidatorTag extends BaseValidatorTag
{

    private String m_strObject;
    private String m_strAttribute;
    
    public DocbaseObjectAttributeValidatorTag() {
        m_strObject = null;
        m_strAttribute = null;        
    }

    /**
     * Release clears both names so a reused tag instance starts empty.
     */
    public void release() {
        super.release();
        m_strObject = null;
        m_strAttribute = null;
    }

    public String getObject() {
        return m_strObject;
    }

    public void setObject(String object) {
        m_strObject = object;
    }

    public String getAttribute() {
        return m_strAttribute;
    }

    public void setAttribute(String attribute) {
        m_strAttribute = attribute;
    }

    protected Class getControlClass() {
        return DocbaseObjectAttributeValidator.class;
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        DocbaseObjectAttributeValidator validator = (DocbaseObjectAttributeValidator)control;
        // Values are copied only to an enabled validator; both are copied even when null,
        // overwriting whatever the validator held.
        if(validator != null && validator.isEnabled()) {
            validator.setObject(getObject());
            validator.setAttribute(getAttribute());
        }
    }
}
