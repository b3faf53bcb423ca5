/*
 * Renders script that declares a control's variable, assigns it a new value, and then fires a
 * change event on it so page handlers react as if it had been edited; the IE branch uses
 * fireEvent, others dispatch a non-bubbling DOM change event.
 */
package com.seldevia.web.test.controlevent;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.util.EventProducerHelper;
import com.seldevia.web.util.SafeHTMLString;

public class ControlSetValueEvent extends ClientEvent {
    private String m_value = null;
    private IControlVar m_controlVar = null;

    public ControlSetValueEvent(IControlVar controlVar, String value) {
        m_controlVar = controlVar;
        m_value = value;
    }

    public String getValue() {
        return m_value;
    }

    /**
     * The value is read at each getJavaScript call, so a change here affects the next rendered
     * script.
     */
    public void setValue(String value) {
        m_value = value;
    }

    public String getJavaScript() {
        String value = m_value == null ? "" : m_value;
        // Escaping lets the text sit on one line inside the single-quoted script literal below; a
        // null value has already become the empty string.
        value = EventProducerHelper.escapeReturnCharacters(SafeHTMLString.escapeScriptLiteral(value));
        StringBuffer script = new StringBuffer();
        script.append(m_controlVar.getDeclareScript());
        script.append(m_controlVar.getName()).append(".value = '").append(value).append("';\n");
        if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE)) {
            script.append(m_controlVar.getName()).append(".fireEvent('onchange');\n");
        } else {
            script.append("var eventChange = document.createEvent(\"HTMLEvents\");");
            script.append("eventChange.initEvent(\"change\",false,false);");
            script.append(m_controlVar.getName()).append(".dispatchEvent(eventChange);");
        }
        return script.toString();
    }
}
