package com.seldevia.web.test.clientevent;

/**
 * Client event that produces no JavaScript.
 */
public final class NoOpClientEvent extends ClientEvent
{
    /**
     * Shared instance.
     * */
    static final ClientEvent NOOP_CLIENT_EVENT = new NoOpClientEvent();

    /**
     * Returns the shared instance wrapped in an array.
     * @return ClientEvent array holding the shared instance
     */
    public static ClientEvent[] getEvents()
    {
        // A new array on each call; its single element is always the shared instance.
        return new ClientEvent[] { NOOP_CLIENT_EVENT };
    }

    /**
     * Returns JavaScript for the client event.
     * @return String, javascript
     */
    public String getJavaScript()
    {
        return "";
    }
}
