/*
 * A client user event that is also its own creator, for events named deferEvents whatever their
 * form or component. The public constructor makes the creator, and create builds each recorded
 * event through the private constructor.
 */
package com.seldevia.web.test.recorder;

public class DeferredClientUserEvent extends ClientUserEvent
    implements IClientUserEventCreator
{

    public DeferredClientUserEvent()
    {
    }

    private DeferredClientUserEvent(String form, String componentName, String eventName, String eventArgs)
    {
        super(form, componentName, eventName, eventArgs);
    }

    public boolean canCreate(String form, String componentName, String eventName, String eventArgs)
    {
        return eventName.equals("deferEvents");
    }

    public ClientUserEvent create(String form, String componentName, String eventName, String eventArgs)
    {
        return new DeferredClientUserEvent(form, componentName, eventName, eventArgs);
    }
}
