/*
 * Builds the client-side script for clicking an ActionButton during test playback, and also works
 * as a click-event generator that turns a matched ActionButton control into such an event. An
 * instance from the no-argument constructor holds no button and is meant only for isApplicable and
 * generateEvent. The other constructors bind a button, either directly or by looking up a named
 * control in a component. getJavaScript then hands the button's id to ControlClickEvent.
 */
package com.seldevia.web.test.controlevent.dmfx;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionButton;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.controlevent.dmf.IClickEventGenerator;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

public class ActionButtonClickEvent extends ClientEvent 
	implements IClickEventGenerator
{
	/**
	 * Stays null for generator-only instances; getJavaScript needs it to be set.
	 */
	private ActionButton m_actionButton = null;
	
	public ActionButtonClickEvent()
	{
		super();
	}

	public ActionButtonClickEvent(ActionButton actionButton)
	{
		m_actionButton = actionButton;
	}

	public ActionButtonClickEvent(Component component, String actionButtonName)
	{
		m_actionButton = (ActionButton) ControlHelper.getControl(
			component,
			actionButtonName);

		// A failed lookup is reported when the event is built, naming both the control and the
		// component, rather than later when the script is generated.
		if (m_actionButton == null)
		{
			throw new TestCaseError(
				"Failed to retrieve ActionButton control "
					+ actionButtonName
					+ " from "
					+ ComponentHelper.getTraceIdentity(component));
		}
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#isApplicable(com.seldevia.web.form.Control)
	 */
	public boolean isApplicable(Control control)
	{
		return control instanceof ActionButton;
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#generateEvent(com.seldevia.web.form.Control)
	 */
	public ClientEvent generateEvent(Control control)
	{
		return new ActionButtonClickEvent((ActionButton) control);
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.test.clientevent.ClientEvent#getJavaScript()
	 */
	public String getJavaScript()
	{
		String id = m_actionButton.getId();
		ControlById controlById = new ControlById(id);
		return new ControlClickEvent(controlById).getJavaScript();
	}
}
