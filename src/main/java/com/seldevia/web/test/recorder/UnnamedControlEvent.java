/*
 * Holds an event's handling control and handler method name, exposed through
 * IEventStore.UnnamedControlEvent, while the form, source id and argument list go to the Event
 * base class. prepare only clears the data-bound flag.
 */
package com.seldevia.web.test.recorder;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;

class UnnamedControlEvent extends Event
    implements IEventStore.UnnamedControlEvent
{
    // ---------------------------------------------------------------------
    // package-level access
    // ---------------------------------------------------------------------
    UnnamedControlEvent(Form form, String sourceId, Control eventHandler,
             String eventHandlerName, ArgumentList argList)
    {
        // The base class receives null in its second slot; the handler name is passed here and
        // also kept in m_eventHandlerMethod for getHandlerMethod.
        super(form, null, sourceId, eventHandlerName);

        m_eventHandler = eventHandler;
        m_eventHandlerMethod = eventHandlerName;

        setArgumentList(argList);
    }

    void prepare()
    {
        // No control lookup happens here, unlike the other prepare steps.
        setIsDataBound(false);
    }

    public String getHandlerMethod()
    {
        return m_eventHandlerMethod;
    }

    public Control getHandler()
    {
        return  m_eventHandler;
    }

    // ---------------------------------------------------------------------
    // private-level access
    // ---------------------------------------------------------------------
    private Control m_eventHandler = null;
    private String m_eventHandlerMethod = null;
}
