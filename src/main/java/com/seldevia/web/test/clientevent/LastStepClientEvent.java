package com.seldevia.web.test.clientevent;

/**
 * Client event that marks the last step of a test case.
 */
public final class LastStepClientEvent extends ClientEvent
{
    /**
     * Shared instance.
     * */
    static final ClientEvent LAST_STEP_CLIENT_EVENT = new LastStepClientEvent();

    /**
     * Returns the shared instance wrapped in an array.
     * 
     * @return ClientEvent array holding the shared instance
     */
    public static ClientEvent[] getEvents()
    {
        // A new array on each call, so callers can change it freely; its single element is always
        // the shared instance.
        return new ClientEvent[] { LAST_STEP_CLIENT_EVENT };
    }
    
    /**
     * Returns the shared instance.
     *
     * @return ClientEvent, the shared instance
     */
    public static ClientEvent getEvent()
    {
        return LAST_STEP_CLIENT_EVENT;
    }

    /**
     * Returns JavaScript for the client event.
     * @return String, javascript
     */
    public String getJavaScript()
    {
        // Emits no script; the event only marks the last step.
        return "";
    }
}
