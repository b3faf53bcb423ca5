/*
 * Records and replays test events for an AttachmentMultiple control. When recording, produce takes
 * the event store's current control event and, if it came from an AttachmentMultiple, turns it
 * into Java source that calls the three-argument constructor with the control and event names.
 * When replaying, that constructor looks the control up in the given component, and getJavaScript
 * renders the matching browser call for onadd or onremove.
 */
package com.seldevia.webcomponent.test.controlevent.dmfx;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.RenderUtils;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.recorder.IControlEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.EventProducerHelper;
import com.seldevia.webcomponent.xforms.xformscontrol.AttachmentMultiple;

import java.io.IOException;
import java.io.PrintWriter;

public class AttachmentMultipleEvent extends ClientEvent implements IControlEventProducer
{
	/**
	 * The control the replayed event targets. It stays null under the no-argument constructor, so
	 * such an instance can only serve produce, because getJavaScript reads both fields.
	 */
	private AttachmentMultiple m_attachmentMultiple = null;
	private String m_event;

	public AttachmentMultipleEvent()
	{
	}

	/**
	 * Resolves the control by name here, so a bad name fails the test case at construction, with
	 * the component's trace identity in the message, rather than at render time. A control of
	 * another type fails the cast with a ClassCastException.
	 */
	public AttachmentMultipleEvent(Component component, String controlName, String event)
	{
		m_attachmentMultiple = (AttachmentMultiple)ControlHelper.getControl(component, controlName);
		if (m_attachmentMultiple == null)
			throw new TestCaseError("fail to retrieve AttachmentMultiple: " + controlName + " from "
					+ ComponentHelper.getTraceIdentity(component));
		m_event = event;
	}

	/**
	 * onadd becomes a server event call with no arguments. onremove becomes a client event call
	 * whose arguments name the top form and use this control as both source and handler. Any other
	 * event name leaves the buffer empty and returns an empty string.
	 */
	public String getJavaScript()
	{
		StringBuffer jscript = new StringBuffer();
		try
		{
			if (m_event.equals("onadd"))
			{
				RenderUtils.renderServerEventCall(jscript, m_event, null, m_attachmentMultiple);
			}
			else if (m_event.equals("onremove"))
			{
				ArgumentList args = new ArgumentList();
				args.add("strFormId", m_attachmentMultiple.getForm().getTopForm().getElementName());
				args.add("strSrcCtrl", m_attachmentMultiple.getElementName());
				args.add("strHandlerCtrl", m_attachmentMultiple.getElementName());
				args.add("strHandlerMethod", "onremove");
				RenderUtils.renderClientEventCall(jscript, m_event, args, m_attachmentMultiple, true);
			}
		}
		catch (IOException e)
		{
			throw new TestCaseError("failed to render javascript for : " + m_event);
		}

		return jscript.toString();
	}

	/**
	 * test this event producer to see if there is an AttachmentMultiple event to
	 * put in the event script.
	 */
	public String[] produce(String fullId, PrintWriter content, IEventStore EventStore, String remoteUserId)
	{

		String[] retVals = null;
		IEventStore.Event event = null;
		// The store is asked for an event only while a control event is current. Otherwise event
		// stays null and the method returns null, meaning this producer wrote nothing.
		if (EventStore.isControlEventCurrent())
		{
			event = EventStore.getCurrentControlEvent(this);
		}
	
		if (event != null)
		{
			String eventStatement;
			Control control = event.getControl();
			// Events from other control types are left unhandled so another producer can claim
			// them.
			if (control != null && control instanceof AttachmentMultiple)
			{
				String eventName = event.getEventName();
				String controlName = control.getName();

				// tell the producer to leave us alone after we've
				// already produced a statement for the event
				EventStore.handleCurrentEvent();

				// see if event was fired in current component or in remote
				// component
				if (!event.getComponent().getId().equals(fullId))
				{
					// event was fired in remote component,
					eventStatement = produceEventStatement(controlName, eventName, "remoteComponent");

					// A remote event is addressed through remoteComponent. Each wrap takes the
					// previous text, so wrapRemoteNewEvent, which also gets the content writer and
					// remote user id, is applied before wrapFrameClientEvent.
					eventStatement = EventProducerHelper.wrapRemoteNewEvent(content, eventStatement, "remoteComponent",
							event, remoteUserId);
					eventStatement = EventProducerHelper.wrapFrameClientEvent(event, eventStatement);

				}
				else
				{
					eventStatement = produceEventStatement(controlName, eventName, "component");
				}
				// A claimed event always yields exactly one statement.
				retVals = new String[]{eventStatement};
			}
		}
		return retVals;
	}
	
	/**
	 * For objectName component this gives new AttachmentMultipleEvent(component, then the control
	 * name and event name, each quoted by EventProducerHelper.quote, then a closing parenthesis.
	 * That matches the three-argument constructor, so replaying the script rebuilds this event.
	 */
	private String produceEventStatement(String controlName, String eventName, String objectName)
	{
		StringBuffer statement = new StringBuffer();
		statement.append("new AttachmentMultipleEvent(").append(objectName).append(", ");
		statement.append(EventProducerHelper.quote(controlName));
		statement.append(", ");
		statement.append(EventProducerHelper.quote(eventName));
		statement.append(")");

		return (statement.toString());
	}

}
