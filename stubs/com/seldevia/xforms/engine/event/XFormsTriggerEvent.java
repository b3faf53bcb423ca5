// Stand-in for the forms engine: a trigger (button) of a form was activated.
package com.seldevia.xforms.engine.event;

public class XFormsTriggerEvent
{
    private final String m_triggerId;
    private final String m_eventName;

    public XFormsTriggerEvent(String triggerId, String eventName)
    {
        m_triggerId = triggerId;
        m_eventName = eventName;
    }

    public String getTriggerId()
    {
        return m_triggerId;
    }

    public String getEventName()
    {
        return m_eventName;
    }
}
