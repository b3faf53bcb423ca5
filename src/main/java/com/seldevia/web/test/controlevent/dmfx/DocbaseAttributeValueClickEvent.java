/*
 * Looks only at the current control event. It marks the event handled when the event came from a
 * Checkbox whose direct container is a DocbaseAttributeValue or a
 * MultiObjectsDocbaseAttributeValue but not a ShowTopicDocbaseAttributeValue. Other events are
 * left untouched, and no output is written in either case.
 */
package com.seldevia.web.test.controlevent.dmfx;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.MultiObjectsDocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.ShowTopicDocbaseAttributeValue;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IControlEventProducer;
import com.seldevia.web.test.recorder.IEventStore;

import java.io.PrintWriter;

/**
 * Event producer that consumes checkbox events raised inside DocbaseAttributeValue
 * controls so that no playback code is produced for them
 */
public class DocbaseAttributeValueClickEvent implements IClientUserEventProducer,
	IControlEventProducer
{
	public String[] produce(String id, PrintWriter out, IEventStore eventStore, String options)
	{
		String[] messages = null;
		IEventStore.Event e = null;

		if (eventStore.isControlEventCurrent())
			e = eventStore.getCurrentControlEvent(this);

		if (e != null)
		{
			Control theControl = (Control)e.getControl();

			// Only the immediate container is tested, not further ancestors.
			// ShowTopicDocbaseAttributeValue containers are excluded even when they are also
			// instances of the accepted types.
			if(theControl instanceof Checkbox ) {
			    	Control container = theControl.getContainer();
			    	if((container instanceof MultiObjectsDocbaseAttributeValue ||
					container instanceof DocbaseAttributeValue) && 
					!(container instanceof ShowTopicDocbaseAttributeValue))
				{
					eventStore.handleCurrentEvent();
				}
			}
		}

		// messages is never assigned, so null is returned whether or not the event was consumed.
		return messages;
	}
}
