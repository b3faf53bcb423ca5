/*
 * Writes the parameters for the JVM-detection applet, choosing them by the client's browser and
 * platform, then lets the parent tag finish the element. The successhandler attribute is stored on
 * the control. When that handler is set, extra parameters tell the applet which form action,
 * handler and request to use. Nothing at all is written while the control is disabled.
 */
package com.seldevia.web.form.control.clientdetect;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.control.AppletTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class CheckJVMAppletTag extends AppletTag
{
    protected Class getControlClass()
    {
        return CheckJVMApplet.class;
    }

    public void setSuccesshandler(String handler)  {
        // The cast relies on the control being a CheckJVMApplet, the class that getControlClass
        // names.
        CheckJVMApplet control = (CheckJVMApplet)getControl();
        control.setSuccessHandler(handler);

    }

    protected boolean isNlsidHandlerClass(Class cl) {
        return cl.equals(CheckJVMApplet.class);
    }

    protected void renderEnd(JspWriter out)
        throws IOException, JspTagException {
        CheckJVMApplet control = (CheckJVMApplet)getControl();
        if(control.isEnabled())
        {
            ClientInfo clientInfo = ClientInfoService.getInfo();
            // Only Internet Explorer on Windows gets a cabbase parameter. For example, codebase
            // "/app/wdk/webwfm/" yields "/app/wdk/webwfm/clientJVMDetect.cab".
            if(clientInfo.isBrowser(ClientInfo.MSIE) && clientInfo.isPlatform(ClientInfo.WIN))
            {
                renderAppletParameter("cabbase", (new StringBuffer()).append(control.getCodebase()).append("clientJVMDetect.cab").toString(), out);
            }
            if ( clientInfo.isPlatform(ClientInfo.MACOS) )
            {
                renderJSessionId(out);
            }
            renderAppletParameter("RSLT_KEY", getControl().getElementName(), out);
            renderResultServletURL(out);

            // All four handler parameters are written together, and only when a success handler
            // was set. Otherwise the applet receives just the result key and the result servlet
            // URL.
            if (control.getSuccessHandler() != null)
            {
                String strUrlBase = getFormActionURL();
                renderAppletParameter("action", strUrlBase, out);
                renderAppletParameter("handler", control.getForm().getElementName(), out);
                renderAppletParameter("requestId", control.getForm().getFormRequest().getRequestId().toString(), out);
                renderAppletParameter("successHandler", control.getSuccessHandler(), out);

            }

            // The parent runs last, so the parameters above are written before it completes the
            // tag.
            super.renderEnd(out);
        }
    }
}
