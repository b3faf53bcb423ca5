/*
 * Renders script that declares a control's variable, builds a mouseover event object suited to the
 * client's browser, and dispatches it to the target that wdk.events.getEventTarget returns for
 * that variable; every modifier flag is false.
 */
package com.seldevia.web.test.controlevent;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.test.clientevent.ClientEvent;

public class ControlMouseOverEvent extends ClientEvent
{
    private IControlVar m_controlVar = null;

    public ControlMouseOverEvent(IControlVar controlVar)
    {
        m_controlVar = controlVar;
    }

    public String getJavaScript()
    {
        String mouseEventType = "mouseover";
        StringBuffer script = new StringBuffer();
        script.append(m_controlVar.getDeclareScript());
        if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
        {
            script.append("var evt = document.createEventObject();");
            script.append("evt.type = '").append(mouseEventType).append("';");
            script.append("evt.ctrlKey = ").append(false).append(";");
            script.append("evt.shiftKey = ").append(false).append(";");
            script.append("evt.metaKey = ").append(false).append(";");
            script.append("evt.button = ").append(false).append(";");

        }
        else
        {
            script.append("var evt = document.createEvent('MouseEvents');");
            script.append("evt.initMouseEvent('").append(mouseEventType).append("'");
            // Arguments after the view are detail 1 and zero screen and client coordinates,
            // followed by the modifier flags and a null related target.
            script.append(",true,true,window,1,0,0,0,0,");
            script.append(false).append(", false, ").append(false).append(",").append(false);
            script.append(",").append(false).append(", null);");
        }
        // Both browser branches share this dispatch, so the page running the script must define
        // wdk.events.getEventTarget.
        script.append("var evtTarget = wdk.events.getEventTarget(").append(m_controlVar.getName()).append(");");
        script.append("evtTarget.dispatchEvent(evt);");
        return script.toString();
    }
}
