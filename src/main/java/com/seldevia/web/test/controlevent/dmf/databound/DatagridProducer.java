package com.seldevia.web.test.controlevent.dmf.databound;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.test.TestCaseAssert;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;

/**
 * Records the datagrid's column resize, select all and select none client events as Java
 * statements.
 */
public class DatagridProducer implements IClientUserEventProducer
{
	/*********************************************************************
	 * The handler does the following:
	 * 1> Checks if the current event is a datagrid column resize, select all
	 *    or select none event.
	 * 2> using the event Producer helper, delegate responsibility of generating an Java statement to the 
	 *    corresponding datagrid event to represent this event.
	 * 
	 * @param ctrlName Name of individual control responsible for handling these events
	 * @param writer The stream being used to generate Java code
	 * @param eventStore To handle current event and retrieve client event stored.
	 * @param prefix new indentation level required.
	 * 
	 * @return The generated Java statement, or null if the event is not handled.
	 */
	public String[] produce(String ctrlName, PrintWriter writer, IEventStore eventStore,
			String prefix) 
	{
		String[] values = null;
		// The current event is marked handled only when its name matches one below; other events
		// stay in the store for other producers.
		IEventStore.ClientUserEvent currentClientEvent = eventStore.getCurrentUserEvent(this); 
		String clientEventName = currentClientEvent.getEventName();	
		
		if ("onColumnResize".equals(clientEventName)) {
			eventStore.handleCurrentEvent();
			String eventArgs = currentClientEvent.getEventArgs();
	        // The recorded args are "columnId,columnWidth"; an id containing a comma would give
	        // more than two parts and fail the assertion.
	        String[] args = eventArgs.split(",");
	        // The assertion runs after handleCurrentEvent, so a bad event is already consumed when
	        // it fails.
	        TestCaseAssert.assertEquals("Two event args are expected.", new Integer(2), new Integer(args.length));
			ArgumentList clientEventArgs = new ArgumentList();
			// Adding columnId before columnWidth fixes their order in the replayed onColumnResize
			// call.
			clientEventArgs.add("columnId", args[0]);
			clientEventArgs.add("columnWidth", args[1]);
			String javaStatement = EventProducerHelper.produceEvent(
					"DatagridColumnResizeEvent", ctrlName, currentClientEvent, clientEventArgs, null, writer, prefix);
			values = new String[]{javaStatement};
		} else if ("onDatagridSelectAll".equals(clientEventName)) {
			eventStore.handleCurrentEvent();
			String javaStatement = EventProducerHelper.produceEvent(
					"DatagridSelectAllEvent", ctrlName, currentClientEvent, null, null, writer, prefix);
			values = new String[]{javaStatement};
		} else if ("onDatagridSelectNone".equals(clientEventName)) {
			eventStore.handleCurrentEvent();
			String javaStatement = EventProducerHelper.produceEvent(
					"DatagridSelectNoneEvent", ctrlName, currentClientEvent, null, null, writer, prefix);
			values = new String[]{javaStatement};
		}
					
		// Null tells the recorder this producer did not handle the event.
		return values;
	}
}
