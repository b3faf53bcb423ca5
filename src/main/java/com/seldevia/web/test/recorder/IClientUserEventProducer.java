/*
 * Declares a producer that takes an event name, writer, event store and indentation, and returns
 * strings.
 */
package com.seldevia.web.test.recorder;

import java.io.PrintWriter;

public interface IClientUserEventProducer
{
    public String[] produce(String eventName, PrintWriter out, IEventStore eventStore, String indentation);
}
