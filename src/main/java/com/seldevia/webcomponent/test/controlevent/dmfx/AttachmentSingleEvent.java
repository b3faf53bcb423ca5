/*
 * Records and replays test events for an AttachmentSingle control, following the same pattern as
 * AttachmentMultipleEvent. produce turns the store's current AttachmentSingle event into a
 * constructor statement naming the control and event, with extra wrapping when the event came from
 * a remote component. On replay, the three-argument constructor resolves the control from the
 * component, and getJavaScript renders a browser call for onselect, onclickattachment or onremove.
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
import com.seldevia.webcomponent.xforms.xformscontrol.AttachmentSingle;

import java.io.IOException;
import java.io.PrintWriter;

public class AttachmentSingleEvent extends ClientEvent implements IControlEventProducer
{
	/**
	 * Target of the replayed event. It is null after the no-argument constructor, in which case
	 * only produce works, since getJavaScript dereferences both fields.
	 */
	private AttachmentSingle m_attachmentSingle = null;
	private String m_event;

	public AttachmentSingleEvent()
	{
	}

	/**
	 * A missing control throws TestCaseError naming the control and the component's trace
	 * identity. A control of a different class throws ClassCastException from the cast instead.
	 */
	public AttachmentSingleEvent(Component component, String controlName, String event)
	{
		m_attachmentSingle = (AttachmentSingle)ControlHelper.getControl(component, controlName);
		if (m_attachmentSingle == null)
			throw new TestCaseError("fail to retrieve AttachmentSingle: " + controlName + " from "
					+ ComponentHelper.getTraceIdentity(component));
		m_event = event;
	}

	/**
	 * Picks the call by event name. onselect and onclickattachment go to the server, and onremove
	 * is a client call whose source and handler are both this control. Unlisted names produce an
	 * empty string.
	 */
	public String getJavaScript()
	{
		StringBuffer jscript = new StringBuffer();
		try
		{
			if (m_event.equals("onselect"))
			{
				RenderUtils.renderServerEventCall(jscript, m_event, null, m_attachmentSingle);
			}
			else if (m_event.equals("onclickattachment"))
			{
				ArgumentList args = new ArgumentList();
				// The ids are read from the control when the script is rendered, not when the
				// event was recorded, so replay sends whatever ids the control holds at that
				// moment.
				args.add("attachmentId", m_attachmentSingle.getAttachmentIds());
				RenderUtils.renderServerEventCall(jscript, m_event, args, m_attachmentSingle);
			}
			else if (m_event.equals("onremove"))
			{
				ArgumentList args = new ArgumentList();
				args.add("strFormId", m_attachmentSingle.getForm().getTopForm().getElementName());
				args.add("strSrcCtrl", m_attachmentSingle.getElementName());
				args.add("strHandlerCtrl", m_attachmentSingle.getElementName());
				args.add("strHandlerMethod", "onremove");
				RenderUtils.renderClientEventCall(jscript, m_event, args, m_attachmentSingle, true);
			}
		}
		catch (IOException e)
		{
			throw new TestCaseError("failed to render javascript for : " + m_event);
		}

		return jscript.toString();
	}

	/**
	 * test this event producer to see if there is an AttachmentSingle event to
	 * put in the event script.
	 */
	public String[] produce(String fullId, PrintWriter content, IEventStore EventStore, String remoteUserId)
	{

		String[] retVals = null;
		IEventStore.Event event = null;
		// No current control event means no lookup and a null result.
		if (EventStore.isControlEventCurrent())
		{
			event = EventStore.getCurrentControlEvent(this);
		}
	
		if (event != null)
		{
			String eventStatement;
			Control control = event.getControl();
			// Any other control type is ignored and left for the next producer.
			if (control != null && control instanceof AttachmentSingle)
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

					// Remote events are built against remoteComponent. They are wrapped by
					// wrapRemoteNewEvent, which also writes through content with the remote user
					// id, and that result is then wrapped by wrapFrameClientEvent.
					eventStatement = EventProducerHelper.wrapRemoteNewEvent(content, eventStatement, "remoteComponent",
							event, remoteUserId);
					eventStatement = EventProducerHelper.wrapFrameClientEvent(event, eventStatement);

				}
				else
				{
					eventStatement = produceEventStatement(controlName, eventName, "component");
				}
				// One statement per claimed event.
				retVals = new String[]{eventStatement};
			}
		}
		return retVals;
	}
	
	/**
	 * Emits text of the form new AttachmentSingleEvent(objectName, followed by the quoted control
	 * and event names, so a recorded script calls the three-argument constructor on replay.
	 */
	private String produceEventStatement(String controlName, String eventName, String objectName)
	{
		StringBuffer statement = new StringBuffer();
		statement.append("new AttachmentSingleEvent(").append(objectName).append(", ");
		statement.append(EventProducerHelper.quote(controlName));
		statement.append(", ");
		statement.append(EventProducerHelper.quote(eventName));
		statement.append(")");

		return (statement.toString());
	}

}
