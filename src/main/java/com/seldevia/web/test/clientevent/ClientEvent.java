package com.seldevia.web.test.clientevent;

/**
 * Provides the functionality to provide JavaScript for Client Event.
 *
 */
public abstract class ClientEvent
{
    /**
     * Returns JavaScript for the specific client event.
     * @return String, JavaScript
     */
    public abstract String getJavaScript();
}
