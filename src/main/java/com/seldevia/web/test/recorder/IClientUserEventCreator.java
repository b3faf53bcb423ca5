/*
 * Declares a factory that checks whether it can build a client user event from component and event
 * data, and then builds it.
 */
package com.seldevia.web.test.recorder;

public interface IClientUserEventCreator
{
    public boolean canCreate(String componentName, String componentId, String eventName, String eventArg);

    public ClientUserEvent create(String componentName, String componentId, String eventName, String eventArg);
}
