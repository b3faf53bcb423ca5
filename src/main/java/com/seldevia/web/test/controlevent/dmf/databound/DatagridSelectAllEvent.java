/*
 * Emits JavaScript that selects every row of a Datagrid by calling selection.selectAll() on the
 * grid element found by id. The event needs no arguments, so null is passed to the base class.
 */
package com.seldevia.web.test.controlevent.dmf.databound;

import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.IControlVar;

/**
 * Event represents a user manually selects all in a Datagrid.
 *
 */
public class DatagridSelectAllEvent extends DatagridClientEvent
{
	/***************************************************************************
	 * Construct the DatagridSelectAllEvent
	 */
	public DatagridSelectAllEvent(Component comp, String datagridName)
	{
		super(comp, datagridName, null);
	}

	/***************************************************************************
	 * @see com.seldevia.web.test.clientevent.ClientEvent#getJavaScript()
	 */
	public String getJavaScript() {
		StringBuilder buffer = new StringBuilder();
		// The grid's element name serves as the DOM id. The declare script must come first so the
		// variable exists before selectAll() is called on it.
		IControlVar ctrlVar = new ControlById(getDatagrid().getElementName());
		buffer.append(ctrlVar.getDeclareScript());
		buffer.append(ctrlVar.getName()).append(".datagrid.selection.selectAll();");
		return buffer.toString();
	}	
}
