package com.seldevia.web.test.clientevent;

import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.web.util.SequentialNumberGenerator;

/**
 * Provides the functionality to allocate a frame and a client event to execute on it.
 */
public class FrameClientEvent extends ClientEvent
{
    private ClientEvent m_clientEvent = null;
    private String m_frameName = null;
    private static SequentialNumberGenerator g_numberGenerator = new SequentialNumberGenerator();

    /**
     * Constructor for FrameClientEvent.
     * @param clientEvent  the client event to execute in the frame.
     * @param frameName    the name of the target frame.
     */
    public FrameClientEvent(ClientEvent clientEvent, String frameName)
    {
        m_clientEvent = clientEvent;
        m_frameName = frameName;
    }

    /**
     * Returns JavaScript
     *
     * @return String, javascript
     */
    public String getJavaScript()
    {
        StringBuffer buffer = new StringBuffer();
        // Fails on the Java side before any script is built.
        if ((m_frameName == null) || (m_frameName.length() == 0))
        {
            throw new TestCaseError("FrameClientEvent's frame name can't be null or empty");
        }

        // Note: clean up newlines before the '+' operators can be added in order to avoid 
        // any javascript errors caused by strings which span multiple lines.
        String clientEventJavaScript = SafeHTMLString.escapeScriptLiteral(m_clientEvent.getJavaScript());
        clientEventJavaScript = clientEventJavaScript.replaceAll("\n", "");

        // A fresh name per call, so several frame events aimed at the same frame do not replace
        // each other's function.
        String frameClientEventFuncName = "frameClientEvent_" + g_numberGenerator.generate();

        // The inner script is escaped and flattened because it sits inside a single-quoted literal
        // that is later evaluated in the target frame. The trailing function name makes that
        // evaluation return the function itself.
        buffer.append("var localClientEvent = 'function " + frameClientEventFuncName + " (slowEventsCounter){" +
        clientEventJavaScript + "};" + frameClientEventFuncName + ";';\n");

        // Construct the frame path
        buffer.append("var frameName = '" + m_frameName + "';\n");
        buffer.append("var strFramePath = getAbsoluteFramePath(frameName);\n");
        buffer.append("if (strFramePath == null)\n");
        buffer.append("{\n");
        buffer.append("   wdkTestAutomationJavascriptErrorHandler('fail to retrieve path for frame ' + frameName, window.location, '???');\n");
        buffer.append("}\n");
        buffer.append("else\n");
        buffer.append("{\n");
        buffer.append("   strFramePath = walkDownFrameSet(strFramePath);\n");

        // Target the frame from the frame path
        buffer.append("   var targetFrame = eval(strFramePath);\n");
        buffer.append("   if (targetFrame)\n");
        buffer.append("   {\n");
        // The function is defined in the target frame's context so it works on that frame's
        // document. It then receives this window's slowEventsCounter, so counting stays on the
        // caller's counter.
        buffer.append("      targetFrame." + frameClientEventFuncName + " = targetFrame.eval(localClientEvent);\n");
        buffer.append("      targetFrame." + frameClientEventFuncName + "(slowEventsCounter);\n");
        buffer.append("   }\n");
        buffer.append("   else wdkTestAutomationJavascriptErrorHandler('fail to retrieve frame from path ' + strFramePath, window.location, '???');\n");
        buffer.append("}\n");

        return buffer.toString();
    }
}
