/*
 * Base for datagrid events. The constructor looks up the named Datagrid in the component once and
 * keeps it together with the caller's argument list. Subclasses then read both through the
 * protected getters when they build their JavaScript.
 */
package com.seldevia.web.test.controlevent.dmf.databound;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * Base class for datagrid related client events
 *
 */
public abstract class DatagridClientEvent extends ClientEvent {

	/*********************************************************************
	 * The grid.
	 */
	private Datagrid m_datagrid;

	/*********************************************************************
	 * The event args.
	 */
	private ArgumentList m_uniqueArgs;
	
	/*********************************************************************
	 * Constructor.
	 */
	public DatagridClientEvent(Component comp, String datagridName, ArgumentList uniqueArgs){
		// If a control of another type has this name, this cast throws ClassCastException instead
		// of the TestCaseError below.
		m_datagrid = (Datagrid)ControlHelper.getControl(comp, datagridName);
    	
		// datagrid not found
		if (getDatagrid() == null) {
			throw new TestCaseError("Failed to retrieve datagrid " + datagridName + " from " + ComponentHelper.getTraceIdentity(comp));
		}
		// No null check is made here, and the select-all and select-none subclasses pass null.
		m_uniqueArgs = uniqueArgs;
	}
	
	/*********************************************************************
	 * Returns the datagrid for this event.
	 */
	protected Datagrid getDatagrid(){
		return m_datagrid;
	}
	
	/*********************************************************************
	 * Returns the unique ArgumentList for this event.
	 */
	protected ArgumentList getUniqueArgs(){
		return m_uniqueArgs;
	}
	
}
