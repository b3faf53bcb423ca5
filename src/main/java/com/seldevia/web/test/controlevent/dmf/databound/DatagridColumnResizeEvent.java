/*
 * Builds the JavaScript that replays a column resize by calling datagrid.onColumnResize on the
 * grid element, passing the stored argument values in order. The base constructor finds the grid
 * and throws TestCaseError if it is missing.
 */
package com.seldevia.web.test.controlevent.dmf.databound;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.IControlVar;

import java.util.Iterator;

/**
 * Event represents a user manually resizing a Datagrid's column.
 *
 */
public class DatagridColumnResizeEvent extends DatagridClientEvent
{
	/***************************************************************************
	 * Construct the DatagridColumnResizeEvent
	 */
	public DatagridColumnResizeEvent(Component comp, String datagridName, ArgumentList uniqueArgs)
	{
		super(comp, datagridName, uniqueArgs);
	}

	/***************************************************************************
	 * @see com.seldevia.web.test.clientevent.ClientEvent#getJavaScript()
	 */
	public String getJavaScript() {
		StringBuilder buffer = new StringBuilder();
		IControlVar ctrlVar = new ControlById(getDatagrid().getElementName());
		buffer.append(ctrlVar.getDeclareScript());
		buffer.append(ctrlVar.getName()).append(".datagrid.onColumnResize(");

		ArgumentList list = getUniqueArgs();
		// Only the values are emitted, one per call argument, in the order nameIterator yields the
		// names. For example, the values c1 and 120 produce onColumnResize('c1','120');
		Iterator iter = list.nameIterator();
    	while(iter.hasNext())
    	{
    		String value = list.get(iter.next().toString());
    		// The text null is written bare so the script receives a JavaScript null rather than
    		// the string 'null'. All other values are wrapped in single quotes.
    		if ("null".equals(value))
    		{
    			buffer.append(value);
    		}
    		else
    		{
    			buffer.append("'").append(value).append("'");
    		}
    		// A comma goes only between arguments, so an empty list produces onColumnResize();
    		if(iter.hasNext())
    		{
    			buffer.append(",");
    		}
    	}
		buffer.append(");");
		return buffer.toString();
	}	
}
