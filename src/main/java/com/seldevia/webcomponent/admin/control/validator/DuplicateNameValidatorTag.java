/*
 * JSP tag that builds a DuplicateNameValidator and copies its type and attribute settings onto it,
 * after the base validator properties.
 */
package com.seldevia.webcomponent.admin.control.validator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.validator.BaseValidatorTag;

public class DuplicateNameValidatorTag extends BaseValidatorTag
{

    public DuplicateNameValidatorTag()
    {
        m_strAttribute = null;
        m_strType = null;
    }

    public void setAttribute(String strAttribute)
    {
        m_strAttribute = strAttribute;
    }

    public void setType(String strType)
    {
        m_strType = strType;
    }
    
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        DuplicateNameValidator forCheck = (DuplicateNameValidator)control;
        // Both values are copied even when unset, so an omitted tag attribute leaves the matching
        // validator field null.
        forCheck.setAttribute(m_strAttribute);
        forCheck.setType(m_strType);
    }

    protected Class getControlClass()
    {
        return DuplicateNameValidator.class;
    }

    private String m_strAttribute;
    private String m_strType;
}
