/*
 * Renders script that declares a control's variable and fires a mousedown on it, using fireEvent
 * for IE clients and a bubbling, cancelable DOM MouseEvents event otherwise.
 */
package com.seldevia.web.test.controlevent;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.test.clientevent.ClientEvent;

public class ControlMouseDownEvent extends ClientEvent
{
    private IControlVar m_controlVar = null;

    public ControlMouseDownEvent(IControlVar controlVar)
    {
        m_controlVar = controlVar;
    }

    public String getJavaScript()
    {
        StringBuffer script = new StringBuffer();
        // The declaration comes first so the name used by both branches refers to a defined script
        // variable.
        script.append(m_controlVar.getDeclareScript());
        if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
            script.append(m_controlVar.getName() + ".fireEvent('onmousedown');\n");
        else
        {
            script.append("var eventMouseDown = document.createEvent('MouseEvents');");
            script.append("eventMouseDown.initEvent('mousedown',true,true);");
            script.append(m_controlVar.getName() + ".dispatchEvent(eventMouseDown);");
        }
        return script.toString();
    }
}
