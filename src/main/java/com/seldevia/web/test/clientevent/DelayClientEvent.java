package com.seldevia.web.test.clientevent;

import com.seldevia.web.util.SequentialNumberGenerator;

/**
 * Provides the functionality to delay the execution of a client event.
 */
public class DelayClientEvent extends ClientEvent
{
    private ClientEvent m_clientEvent = null;
    private int m_delayInMs = 0;
    /**
     * Shared by all instances, so each delayed event gets its own function name and two delayed
     * events on one page do not overwrite each other.
     */
    private static SequentialNumberGenerator g_numberGenerator = new SequentialNumberGenerator();

    /**
     * Constructor for DelayClientEvent.
     * @param clientEvent  the clientEvent to delay.
     * @param delayInMs    the delay in milliseconds.
     */
    public DelayClientEvent(ClientEvent clientEvent, int delayInMs)
    {
        m_clientEvent = clientEvent;
        m_delayInMs = delayInMs;
    }

    /**
     * Returns JavaScript to easily delay a client event.
     * @return String, javascript
     */
    public String getJavaScript()
    {
        StringBuffer buffer = new StringBuffer();
        String clientEventJavaScript = m_clientEvent.getJavaScript();

        // A null or empty event script produces an empty string and leaves the counter untouched.
        if ((clientEventJavaScript != null) && (clientEventJavaScript.length() > 0))
        {
            // A zero or negative delay runs the event inline, with no counter change and no timer.
            if (m_delayInMs > 0)
            {
                // The initial call to increment the slowEventsCounter must be done prior to
                // this client event.
                String delayClientEventFuncName = "delayClientEvent_" + g_numberGenerator.generate();

                buffer.append("slowEventsCounter.add();");
                buffer.append("function " + delayClientEventFuncName + "()\n");
                buffer.append("{\n");
                buffer.append(clientEventJavaScript);
                // Decremented after the event body, so the counter stays raised until the timer
                // fires and the delayed code has run.
                buffer.append("   slowEventsCounter.subtract();");
                buffer.append("}\n");

                // For example, a delay of 500 emits "var deleyInMs = 500;" followed by a
                // setTimeout call with the generated function.
                buffer.append("var deleyInMs = " + m_delayInMs + ";\n");
                buffer.append("setTimeout(" +
                            delayClientEventFuncName + ", deleyInMs);\n");
            }
            else
            {
                buffer.append(clientEventJavaScript);
            }
        }

        return buffer.toString();
    }

    /**
     * Get the delay time for the client event.
     *
     * @return the delay in milliseconds.
     */
    public int getDelay()
    {
        return m_delayInMs;
    }

    /**
     * Set the delay time for the client event.
     *
     * @param delayInMs    the delay in milliseconds.
     */
    public void setDelay(int delayInMs)
    {
        m_delayInMs = delayInMs;
    }
}
