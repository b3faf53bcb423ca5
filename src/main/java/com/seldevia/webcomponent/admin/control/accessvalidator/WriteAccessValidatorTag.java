/*
 * JSP tag that creates a WriteAccessValidator control and, when rendering ends, asks it whether
 * its object is writable; if not, it disables the form's server-side controls and writes a script
 * that disables every non-hidden element of the page's first form. The object must be set on the
 * control before rendering ends, since a validator without one reports no write permission.
 */
package com.seldevia.webcomponent.admin.control.accessvalidator;

import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 *this is the tag file for writeaccessvalidator.
 *
 */
public class WriteAccessValidatorTag extends ControlTag
{
    /**
     * get the control class
     */
    protected Class getControlClass()
    {
        return WriteAccessValidator.class;
    }
    
    /**
     * render the control at the end. 
     */
    protected void renderEnd(JspWriter out)
        throws IOException
    {
        WriteAccessValidator ip = (WriteAccessValidator) getControl();

        if (!ip.isWritePermit())
        {
            ip.disableFormControls();
            
            StringBuffer buf = new StringBuffer(512); 
            // Hidden inputs are skipped because disabled elements are not submitted with the form.
            buf.append("<script>")
                .append("var f = document.forms[0];")
                .append("for(var i=0; i < f.length;i++)")
                .append("{")
                .append("var e= f.elements[i];")
                .append("if(e.type != 'hidden')")
                .append("{")
                .append("e.disabled = true;")
                .append("}")
                .append("}")
                .append("</script>");
      
            out.println(buf.toString());
        }
    }
}
