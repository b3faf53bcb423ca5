/*
 * Generates the playback click for an ActionMenuItem and records menu clicks as code that
 * recreates this event. The constructors locate the item directly, by name, by name plus action,
 * or by name, action and index for items that share a name and action. getJavaScript works out the
 * element id and the target of the nearest enclosing MenuGroup. It may wrap the click in a delay
 * set by the bootstrap service. produce writes the quoted action and, only when it is needed to
 * tell items apart, the index, so the recorded call matches the three- or four-argument
 * constructor.
 */
package com.seldevia.web.test.controlevent.dmfx;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.MenuGroup;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionMenuItem;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.TestFrameworkBootstrapService;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.clientevent.DelayClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.controlevent.dmf.IClickEventGenerator;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;
import java.util.ArrayList;

public class ActionMenuItemClickEvent extends ClientEvent 
	implements IClientUserEventProducer, IClickEventGenerator
{
	private ActionMenuItem m_actionMenuItem = null;
	/**
	 * Class name handed to EventProducerHelper.produceEvent, so the recorded code constructs this
	 * class.
	 */
	private static String EVENT_CLASS_NAME = "ActionMenuItemClickEvent";
	
	/**
	 * Default constructor
	 */
	public ActionMenuItemClickEvent()
	{
		super();
	}
	
	public ActionMenuItemClickEvent(ActionMenuItem actionMenuItem)
	{
		m_actionMenuItem = actionMenuItem;
	}

	public ActionMenuItemClickEvent(
		Component component,
		String actionMenuItemName)
	{
		m_actionMenuItem = (ActionMenuItem) ControlHelper.getControl(
			component,
			actionMenuItemName);

		if (m_actionMenuItem == null)
		{
			throw new TestCaseError(
				"Failed to retrieve action menu item control "
					+ actionMenuItemName
					+ " from "
					+ ComponentHelper.getTraceIdentity(component));
		}
	}
	
	
	
	public ActionMenuItemClickEvent(Component component, String actionMenuItemName, String action)
	{
		Control[] multiCs = ControlHelper.getControls(component, actionMenuItemName);
	
		// All items with the given name are scanned without a break, so when several share the
		// action the last one wins.
		for(int i=0; i<multiCs.length; i++) {
		   ActionMenuItem cc = (ActionMenuItem) multiCs[i];
		   if(cc.getAction().equals(action)) {
			   m_actionMenuItem  = cc;
		   }
		}
	
		if (m_actionMenuItem == null)
		{
			throw new TestCaseError(
				"Failed to retrieve action menu item control "
					+ actionMenuItemName
					+ " from "
					+ ComponentHelper.getTraceIdentity(component));
		}
		
	}
	
	public ActionMenuItemClickEvent(Component component, String actionMenuItemName, String action, int index)
	{
		Control[] multiCs = ControlHelper.getControls(component, actionMenuItemName);
	
		// The index separates items that share both name and action; the first item matching both
		// is taken.
		for(int i=0; i<multiCs.length; i++) {
		   ActionMenuItem cc = (ActionMenuItem) multiCs[i];
		   if(cc.getAction().equals(action) && cc.getIndex()==index) {
			   m_actionMenuItem  = cc;
			   break;
		   }
		}
	
		if (m_actionMenuItem == null)
		{
			throw new TestCaseError(
				"Failed to retrieve action menu item control "
					+ actionMenuItemName
					+ " from "
					+ ComponentHelper.getTraceIdentity(component));
		}
		
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#isApplicable(com.seldevia.web.form.Control)
	 */
	public boolean isApplicable(Control control)
	{
		return control instanceof ActionMenuItem;
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#generateEvent(com.seldevia.web.form.Control)
	 */
	public ClientEvent generateEvent(Control control)
	{
		return new ActionMenuItemClickEvent((ActionMenuItem)control);
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.test.clientevent.ClientEvent#getJavaScript()
	 */
	public String getJavaScript()
	{
		String id = "";
		String name = m_actionMenuItem.getElementName();
		// Dynamic items are addressed as client id, underscore, element name; for example client
		// id "c1" and element name "m" give "c1_m". Static items use the element name alone.
		if (m_actionMenuItem.isDynamic())
			id = m_actionMenuItem.getForm().getFormRequest().getRequestId().getClientId() + "_" + name;
		else
			id = name;
		
		// Climbs the container chain to the nearest MenuGroup and takes its target. With no
		// MenuGroup above the item, the target stays null when it is passed to ControlById.
		String target = null;
		Control parent = m_actionMenuItem.getContainer();
		while (parent != null)
		{
			if (parent instanceof MenuGroup)
			{
				target = ((MenuGroup)parent).getTarget();
				break;
			}

			parent = parent.getContainer();
		}

		ControlById controlById = new ControlById(target, id);
		ClientEvent clickEvent = new ControlClickEvent(controlById);
		// A positive menu event delay wraps the click in a DelayClientEvent; zero or a negative
		// value leaves it unwrapped.
		int delay = TestFrameworkBootstrapService.getService().getMenuEventDelay();
		if (delay > 0)
			clickEvent = new DelayClientEvent(clickEvent, delay);

		return clickEvent.getJavaScript();
	}

	public String[] produce(String id, PrintWriter out, IEventStore eventStore,
		String options)
	{
		IEventStore.Event event = null;
		ArrayList args = new ArrayList();

		// Only user events are considered. With no current user event, or none returned for this
		// producer, an empty array is produced.
		if (eventStore.isUserEventCurrent())
			event = eventStore.getCurrentUserEvent(this);

		if (event == null)
			return new String[0];

		Control control = (Control)event.getControl();
		if (control != null && (control instanceof ActionMenuItem))
		{
			String action = EventProducerHelper.quote(((ActionMenuItem)control).getAction());

			// The event is marked handled before the argument list is built, so it counts as
			// consumed by this producer.
			eventStore.handleCurrentEvent();

			args.add(action);
			
			// The index is added only if another item with the same name and action has a
			// different index. A lone item therefore records just the action, matching the
			// three-argument constructor.
			Control[] multiCs = ControlHelper.getControls(event.getComponent(), control.getName());
			boolean hasMultiC =false;
			for(int i=0; i<multiCs.length; i++) {
			   ActionMenuItem cc = (ActionMenuItem) multiCs[i];
			   if(cc.getAction().equals(((ActionMenuItem)control).getAction()) && cc.getIndex()!=control.getIndex()) {
				   hasMultiC = true;
				   break;
			   }
			}
		
			if(hasMultiC) {
				args.add(String.valueOf(control.getIndex()));
			}
		
			// The arguments are joined with ", ". One argument yields the quoted action alone; two
			// yield the quoted action, a comma and the index, for example index 2.
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < args.size(); i++)
			{
				if (sb.length() > 0)
					sb.append(", ");

				sb.append((String)args.get(i));
			}

			// The joined text goes in as one argument element, and the single produced string is
			// the only element of the result.
			return new String[]{EventProducerHelper.produceEvent(
				EVENT_CLASS_NAME, id, event, null, new String[]{
				sb.toString()},	out, options)};
		}
		else
			return new String[]{};
	}
}
