/*
 * Builds the playback script for clicking an ActionImageLink and acts as the generator that
 * produces such events from recorded controls. The image link is bound either directly or by name
 * through ControlHelper. A generator instance made with the no-argument constructor keeps no link.
 * getJavaScript addresses the bound link by its id and reuses ControlClickEvent to write the
 * actual click script.
 */
package com.seldevia.web.test.controlevent.dmfx;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionImageLink;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.controlevent.dmf.IClickEventGenerator;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

public class ActionImageLinkClickEvent extends ClientEvent 
	implements IClickEventGenerator
{
	/**
	 * Null only for the generator-only instance made by the no-argument constructor.
	 */
	private ActionImageLink m_actionImageLink = null;
	
	public ActionImageLinkClickEvent()
	{
		super();
	}
	
	public ActionImageLinkClickEvent(ActionImageLink actionImageLink)
	{
		m_actionImageLink = actionImageLink;
	}

	public ActionImageLinkClickEvent(
		Component component,
		String actionImageLinkName)
	{
		m_actionImageLink = (ActionImageLink) ControlHelper.getControl(
			component,
			actionImageLinkName);

		// An unknown name fails immediately with a TestCaseError that identifies the component.
		if (m_actionImageLink == null)
		{
			throw new TestCaseError(
				"Failed to retrieve ActionImageLink control "
					+ actionImageLinkName
					+ " from "
					+ ComponentHelper.getTraceIdentity(component));
		}
	}



	/* (non-Javadoc)
	 * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#isApplicable(com.seldevia.web.form.Control)
	 */
	public boolean isApplicable(Control control)
	{
		return control instanceof ActionImageLink;
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#generateEvent(com.seldevia.web.form.Control)
	 */
	public ClientEvent generateEvent(Control control)
	{
		return new ActionImageLinkClickEvent((ActionImageLink) control);
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.test.clientevent.ClientEvent#getJavaScript()
	 */
	public String getJavaScript()
	{
		// The click is located by the control's plain id, the same way as for ActionButton.
		String id = m_actionImageLink.getId();
		ControlById controlById = new ControlById(id);
		return new ControlClickEvent(controlById).getJavaScript();
	}
}
