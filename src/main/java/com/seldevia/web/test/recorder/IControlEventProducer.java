/*
 * Declares the same produce signature as the client user producer, used for control events.
 */
package com.seldevia.web.test.recorder;

import java.io.PrintWriter;

public interface IControlEventProducer
{
	public String[] produce(String eventName,  PrintWriter out,  IEventStore eventStore, String indentation);
}
