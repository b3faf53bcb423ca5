/*
 * Emits JavaScript that deselects all rows of a Datagrid by calling selection.clearAll() on the
 * grid element found by id. The base constructor throws TestCaseError if the named grid is absent,
 * and no arguments are stored.
 */
package com.seldevia.web.test.controlevent.dmf.databound;

import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.IControlVar;

/**
 * Event represents a user manually selects none in a Datagrid.
 *
 */
public class DatagridSelectNoneEvent extends DatagridClientEvent
{
	/***************************************************************************
	 * Construct the DatagridSelectNoneEvent
	 */
	public DatagridSelectNoneEvent(Component comp, String datagridName)
	{
		super(comp, datagridName, null);
	}

	/***************************************************************************
	 * @see com.seldevia.web.test.clientevent.ClientEvent#getJavaScript()
	 */
	public String getJavaScript() {
		StringBuilder buffer = new StringBuilder();
		// This uses the same lookup as the select-all event. The variable must be declared before
		// clearAll(), because the call refers to it by name.
		IControlVar ctrlVar = new ControlById(getDatagrid().getElementName());
		buffer.append(ctrlVar.getDeclareScript());
		buffer.append(ctrlVar.getName()).append(".datagrid.selection.clearAll();");
		return buffer.toString();
	}	
}
