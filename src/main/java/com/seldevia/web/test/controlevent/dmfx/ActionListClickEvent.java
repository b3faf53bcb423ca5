/*
 * Builds the playback click for an ActionList and, on the recording side, swallows user events
 * raised on ActionList controls. Construction follows the same three forms as the other action
 * click events: generator-only, direct, or by named lookup with a TestCaseError on failure. The
 * script targets the list's "_more" element. produce only marks matching events as handled and
 * writes nothing.
 */
package com.seldevia.web.test.controlevent.dmfx;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionList;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.controlevent.dmf.IClickEventGenerator;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

import java.io.PrintWriter;

public class ActionListClickEvent extends ClientEvent 
	implements IClickEventGenerator, IClientUserEventProducer
{
	private ActionList m_actionList = null;
	
	public ActionListClickEvent()
	{
		super();
	}
	
	public ActionListClickEvent(ActionList actionList)
	{
		m_actionList = actionList;
	}

	public ActionListClickEvent(Component component, String actionListName)
	{
		m_actionList = (ActionList) ControlHelper.getControl(
			component,
			actionListName);

		if (m_actionList== null)
		{
			throw new TestCaseError(
				"Failed to retrieve ActionList control "
					+ actionListName
					+ " from "
					+ ComponentHelper.getTraceIdentity(component));
		}
	}



	/* (non-Javadoc)
	 * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#isApplicable(com.seldevia.web.form.Control)
	 */
	public boolean isApplicable(Control control)
	{
		return control instanceof ActionList;
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#generateEvent(com.seldevia.web.form.Control)
	 */
	public ClientEvent generateEvent(Control control)
	{
		return new ActionListClickEvent((ActionList)control);
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.test.clientevent.ClientEvent#getJavaScript()
	 */
	public String getJavaScript()
	{
		// Unlike the other action click events, the target is the element id derived with the
		// "_more" suffix, not the control's plain id.
		String id = m_actionList.getId("_more");
		ControlById controlById = new ControlById(id);
		return new ControlClickEvent(controlById).getJavaScript();
	}

	public String[] produce(String id, PrintWriter out, IEventStore eventStore,
		String options)
	{
		// The current user event is fetched for this producer. It is consumed only when its
		// control is an ActionList, so that no playback code is recorded for it.
		IEventStore.ClientUserEvent event = eventStore.getCurrentUserEvent(this);

		if (event != null && (event.getControl() instanceof ActionList))
		{
			// if the user triggered an event on ActionList we ignore it
			eventStore.handleCurrentEvent();
		}

		// Returns null both when the event was consumed and when it was left for other producers.
		return null;
	}
}
