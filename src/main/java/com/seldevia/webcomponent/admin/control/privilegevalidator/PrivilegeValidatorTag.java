package com.seldevia.webcomponent.admin.control.privilegevalidator;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * 
 * Jsptag for PrivilegeValidator. Validates if a user has a privilege. If the user does not have the provided 
 * privilege, the form controls (except Tabbar and Tab) are disabled, making the page read-only.
 * 
 */

public class PrivilegeValidatorTag extends ControlTag
{
    private String m_strPrivilege;

    public PrivilegeValidatorTag()
    {
        m_strPrivilege = null;
    }
    
    public void setPrivilege(String strPrivilege)
    {
        m_strPrivilege = strPrivilege;
    }

    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);
        PrivilegeValidator validator = (PrivilegeValidator)control;
        // A null privilege is not passed on, so the control keeps whatever privilege it already
        // holds.
        if (m_strPrivilege != null)
            validator.setPrivilege(m_strPrivilege);
    }

    protected Class getControlClass()
    {
        return PrivilegeValidator.class;
    }

    protected void renderEnd(JspWriter out)
        throws IOException
    {
        PrivilegeValidator validator = (PrivilegeValidator)getControl();
        // Without the privilege, the form is disabled on the server and also in the browser by the
        // script below.
        if (!validator.isUserAssignedPrivilege())
        {
            validator.disableFormControls();
            StringBuffer buf = new StringBuffer(512);
            // Disables every non-hidden element of the page's first form; hidden fields are still
            // submitted.
            buf.append("<script>").append("var f = document.forms[0];").append("for(var i=0; i < f.length;i++)").append("{").append("var e= f.elements[i];").append("if(e.type != 'hidden')").append("{")
               .append("e.disabled = true;").append("}").append("}").append("</script>");
            out.println(buf.toString());
        }
    }
}
