// Stand-in for the forms engine: is told of activated triggers.
package com.seldevia.xforms.engine.event;

public interface XFormsTriggerEventListener
{
    /** Returns whether the event was handled. */
    boolean onTrigger(XFormsTriggerEvent event);
}
