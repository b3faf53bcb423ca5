/*
 * Renders a JavaScript snippet that fires a synthetic key-up event on the document, using the
 * modifier flags and key code captured by the constructor. Each getJavaScript call checks the
 * current client's browser. For IE it uses the legacy event-object model (createEventObject plus
 * fireEvent), and otherwise the DOM model (createEvent, initKeyEvent and dispatchEvent).
 */
package com.seldevia.web.test.controlevent;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.test.clientevent.ClientEvent;

public class ControlKeyUpEvent extends ClientEvent
{
    private boolean m_ctrl = false;
    private boolean m_meta = false;
    private boolean m_shift = false;
    private boolean m_alt = false;
    /**
     * Emitted verbatim into the script with no range check; the constructor always overwrites the
     * -1 default.
     */
    private int m_keyCode = -1;

    public ControlKeyUpEvent(boolean ctrl, boolean meta, boolean shift, boolean alt, int keyCode)
    {
        m_ctrl = ctrl;
        m_meta = meta;
        m_shift = shift;
        m_alt = alt;
        m_keyCode = keyCode;
    }

    public String getJavaScript()
    {
        StringBuffer script = new StringBuffer();
        if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
        {
            script.append("var keyEvent = document.createEventObject();\n");
            script.append("keyEvent.ctrlKey=").append(m_ctrl).append(";");
            script.append("keyEvent.altKey=").append(m_alt).append(";");
            script.append("keyEvent.shiftKey=").append(m_shift).append(";");
            script.append("keyEvent.metaKey=").append(m_meta).append(";");
            script.append("keyEvent.keyCode=").append(m_keyCode).append(";");
            script.append("document.fireEvent('onKeyUp', keyEvent);\n");
        }
        else
        {
            script.append("var keyEvent = document.createEvent(\"KeyEvents\");\n");
            // The flags follow initKeyEvent's parameter order (ctrl, alt, shift, meta), not the
            // constructor's (ctrl, meta, shift, alt); the trailing 0 is the charCode, and the two
            // true values make the event bubble and be cancelable.
            script.append("keyEvent.initKeyEvent(\"keyup\",true,true,window,");
            script.append(m_ctrl).append(",");
            script.append(m_alt).append(",");
            script.append(m_shift).append(",");
            script.append(m_meta).append(",");
            script.append(m_keyCode);
            script.append(",0);\n");
            script.append("document.dispatchEvent(keyEvent);\n");
        }
        return script.toString();
    }
}
