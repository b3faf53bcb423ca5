package com.seldevia.web.test.recorder;

import com.seldevia.web.form.Control;

import java.io.PrintWriter;

/**
 * A producer that handles bad events by generating the corresponding comments. <br>
 * Bad events include: <br>
 * Events not associated with any control. <br>
 * 
 */
public class BadEventProducer implements IControlEventProducer, IClientUserEventProducer
{

    /**
     * Handles the comments for generating test cases that are bad events.<br>
     * 
     * @param testCaseName
     *            Name of the test case.
     * @param output
     *            Print writer used to output test cases to.
     * @param eventStore
     *            Event store that maintains the list of control events.
     * @param frameName
     *            Name of the frame.
     */
    public String[] produce(String testCaseName, final PrintWriter output, final IEventStore eventStore,
            final String frameName)
    {
        String[] body = null;

        IEventStore.Event badEvent = null;
        // The event is taken from whichever queue is current, so this producer serves both control
        // and client user events.
        if (eventStore.isControlEventCurrent())
            badEvent = eventStore.getCurrentControlEvent(this);
        else
            badEvent = eventStore.getCurrentUserEvent(this);

        Control control = badEvent.getControl();
        // Only events without a control count as bad; for any other event this returns null and
        // leaves the event unhandled for other producers.
        if (control == null)
        { // then handle a bad control event
            body = new String[] { "// !!! unknown event, reason: " + badEvent.getInfo() };
            // Marks the event consumed so it is not offered to another producer.
            eventStore.handleCurrentEvent();
        }

        return body;
    }
}
