package com.seldevia.web.test.clientevent;

import com.seldevia.web.test.TestCaseProcessor;

/**
 * Provides functionality that allows the encapsulated client events to be deferred.
 */

public class DeferredClientEvent extends ClientEvent
{
    private ClientEvent[] m_clientEvents;

    /**
     * Constructor for DeferredClientEvent.
     * @param clientEvents List of client events to defer.
     */
    public DeferredClientEvent(ClientEvent[] clientEvents)
    {
        m_clientEvents = clientEvents;
    }

    /**
     * Returns JavaScript for the client event.
     * @return String, javascript
     */
    public String getJavaScript()
    {
        StringBuffer buffer = new StringBuffer();

        // The deferred events are attached to the top-level window.
        buffer.append("getTopLevelWnd().deferredClientEvents = function() { ");

        // The events' script becomes the body of the function. It runs only when
        // deferredClientEvents is called, not when this script is evaluated.
        String eventScript = TestCaseProcessor.getAllJavaScript(m_clientEvents);
        buffer.append(eventScript);

        buffer.append("};");
        buffer.append("\n");

        return buffer.toString();
    }
}
