package com.seldevia.web.test.controlevent.dmf.databound;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridRowEvent;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.recorder.DatagridRowDoubleClickUserEvent;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.DatagridHelper;
import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;

/**
 * Class producer for generating java statement for a wdk datagrid row double click event.
 * 
 *
 */
public class DatagridRowDoubleClickEvent extends ClientEvent implements IClientUserEventProducer
{
	/**
	 * The fields stay unset in the no-argument instance, which only serves as a producer;
	 * getJavaScript needs the full constructor.
	 */
	private Datagrid m_datagrid	= null;
		
	private int m_rowIndex	= -1;
	
	private ArgumentList m_uniqueArgs = null;

	/*********************************************************************
	 * Creates event for new Datagrid
	 */
	public DatagridRowDoubleClickEvent()
	{
	}
	
	/*********************************************************************
	 * Create a DatagridRowDoubleClickEvent that is associated with the 
	 * child control in one of the rows of datagrid who matches the given 
	 * unique argument list.  Once found, it calculates the target row index.
	 * 
	 * @param ctlComp The component where the Datagrid exists.
	 * @param datagridName The name of the Datagrid.
	 * @param uniqueArgs The ArgumentList of unique name-value pairs that identifies a child 
	 *        control in one of the rows of the datagrid.
	 */
	public DatagridRowDoubleClickEvent(Component ctlComp, String datagridName, ArgumentList uniqueArgs)
	{
		m_datagrid = (Datagrid)ControlHelper.getControl(ctlComp, datagridName);
    	
		// datagrid not found
		if (m_datagrid == null)
		{
			throw new TestCaseError("Failed to retrieve datagrid " + datagridName + " from " + ComponentHelper.getTraceIdentity(ctlComp));
		}
			
		m_uniqueArgs = uniqueArgs;
		
		// The row is found through its double-click row event control that matches the unique
		// args.
		DatagridRowEvent rowEvent = DatagridHelper.getDatagridRowEvent(m_datagrid, m_uniqueArgs, "dblclick");
		
		// The index becomes part of the row element id, as name_index, in getJavaScript.
		m_rowIndex = DatagridHelper.getRowIndex(m_datagrid, rowEvent);
	}

	/*********************************************************************
	 * @see com.seldevia.web.test.recorder.IClientUserEventProducer#produce(java.lang.String, java.io.PrintWriter, com.seldevia.web.test.recorder.IEventStore, java.lang.String)
	 */
	public String[] produce(String ctrlName, PrintWriter writer, IEventStore eventStore,
							String prefix) 
	{
		String javaStatement = null;
		
		IEventStore.ClientUserEvent currentClientEvent = eventStore.getCurrentUserEvent(this);
		
		// Only double-click user events are taken; anything else returns null and stays unhandled.
		if (canProduceEvent(currentClientEvent))
		{
			// The event is handled before its args are checked, so an event with empty args is
			// consumed before the error is thrown.
			eventStore.handleCurrentEvent();
			String args = currentClientEvent.getEventArgs();
			
			// The raw args only need to be present; the row is identified by the unique row
			// arguments the event carries.
			if (args != null && args.length() > 0)
			{
				// extract the args [arg0] parsed from the element id that is firing the event
				ArgumentList uniqueArgs = ((DatagridRowDoubleClickUserEvent)currentClientEvent).getUniqueRowArguments();

				if (uniqueArgs != null)
				{
					// If the event gives no unique row arguments, no statement is produced and
					// null is returned, even though the event was handled.
					javaStatement = EventProducerHelper.produceEvent("DatagridRowDoubleClickEvent", ctrlName, currentClientEvent,
	   						 				   					   uniqueArgs, null, writer, prefix);
				}
			}
			else
			{
				throw new TestCaseError("recordClientEvent for DatagridRowMouseDownEvent called with incorrect arguments. It expects a rowIndex aruguments");
			}
		}
		
		return (javaStatement != null) ? new String[] {javaStatement} : null;
	}

	/*********************************************************************
	 * @see com.seldevia.web.test.clientevent.ClientEvent#getJavaScript()
	 */
	public String getJavaScript()
	{
        StringBuilder buffer = new StringBuilder();
        
		// The row element id is the grid element name plus "_" and the row index, e.g. "grid1_3"
		// for row 3.
		IControlVar ctrlVar = new ControlById(m_datagrid.getElementName() + "_" + m_rowIndex);		
		buffer.append(ctrlVar.getDeclareScript());
		
		// row dispatches 'dblclick' event of that row;
		if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE)) 
		{
			// Internet Explorer builds a plain event object, so only its type is set.
			buffer.append("var evt = document.createEventObject();");
			buffer.append("evt.type = 'dblclick';");
		} 
		else 
		{
			buffer.append("var evt = document.createEvent('MouseEvents');");
			// The double click bubbles, can be cancelled, and has a click count (detail) of 2,
			// with no modifier keys and the left button.
			buffer.append("evt.initMouseEvent('dblclick',true,true,window,2,0,0,0,0, false, false, false, false, 0, null);");
		}
		
		// dispatch event
		buffer.append("var evtTarget = wdk.events.getEventTarget(").append(ctrlVar.getName()).append(");");
		// The event is dispatched on the target found by wdk.events.getEventTarget, not on the row
		// element itself.
		buffer.append("evtTarget.dispatchEvent(evt);");
		
		return buffer.toString();
	}
	
	/*********************************************************************
	 * Checks whether the given event is a datagrid row double click event.
	 */
	private boolean canProduceEvent(IEventStore.Event clientEvent)
	{
		// A null event, or one of any other type, cannot be produced.
		boolean canProduce = false;
		if (clientEvent != null && (clientEvent instanceof DatagridRowDoubleClickUserEvent)){
			canProduce = true;
		}
		return canProduce;
	}
}
