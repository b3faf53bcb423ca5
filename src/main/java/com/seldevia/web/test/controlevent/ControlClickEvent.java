package com.seldevia.web.test.controlevent;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.test.clientevent.ClientEvent;

/**
 * Script that declares the control variable and then clicks it, so getDeclareScript must be
 * emitted before the name is used.
 */
public class ControlClickEvent extends ClientEvent
{
    /**
     * Constructor sets member variables.
     * @param controlVar is control variable.
     */
    public ControlClickEvent(IControlVar controlVar)
    {
        m_controlVar = controlVar;
    }
    
    /**
     * @see ClientEvent#getJavaScript()
     */
    public String getJavaScript()
    {        
        StringBuffer sb  = new StringBuffer();        
        sb.append(m_controlVar.getDeclareScript());
        // The browser is read from the current request's client info while the script is
        // generated.
        ClientInfo clientInfo = ClientInfoService.getInfo();
        
        // MSIE uses click(); other browsers get a dispatched mouse event
        if (clientInfo.isBrowser(ClientInfo.MSIE))
        {
            sb.append(m_controlVar.getName() + ".click();\n");            
        }
        else
        {
            sb.append("var eventClick = document.createEvent(\"MouseEvents\");");
            // The event bubbles and can be cancelled, like a real user click.
            sb.append("eventClick.initEvent(\"click\",true,true);");
            sb.append(m_controlVar.getName() + ".dispatchEvent(eventClick);");
        }
        
        return sb.toString();              
    }  
    
    /** Variable to represent the control. */
    private IControlVar m_controlVar = null;
}
