package com.seldevia.web.test.controlevent.dmf.databound;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.recorder.DatagridRowMouseDownUserEvent;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.DatagridHelper;
import com.seldevia.web.test.util.EventProducerHelper;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Class employs the datagrid to fire a select item event for a row that corresponds to a specific
 * set of unique argument.
 * 
 *
 */
public class DatagridRowMouseDownEvent extends ClientEvent implements IClientUserEventProducer
{
	/**
	 * The fields stay unset in the no-argument instance, which only serves as a producer.
	 */
	private Datagrid m_datagrid	= null;
		
	private int m_rowIndex	= -1;
	
	private ArgumentList m_uniqueArgs = null;

	/*********************************************************************
	 * Indicates the datagrid action that the event is trying to
	 * perform.  Under special condition, user can pass in a JavaScript statement constant
	 * that is defined by LCF wdk libraries.
	 */
	private String m_strEventType = SELECTITEM;
    /**
     * These subtype strings must match the second recorded argument; produce maps them to the
     * constant names below.
     */
    public static final String SELECTITEM		= "selectitem";
    public static final String SELECTRANGE		= "selectrange";
    public static final String SELECTEXTEND		= "selectextend";
    public static final String SELECTCONTEXT	= "selectcontext";
    
	/**
	 * Maps a recorded subtype to the Java constant text written into the generated statement, e.g.
	 * "selectrange" becomes "DatagridRowMouseDownEvent.SELECTRANGE".
	 */
	private static Map<String,String> JavaStatementConstantLookup = new HashMap<String,String>(4);
	

	/**
	 * Filled once at class load and only read afterwards.
	 */
	static
	{
    	JavaStatementConstantLookup.put(SELECTITEM, "DatagridRowMouseDownEvent.SELECTITEM");
    	JavaStatementConstantLookup.put(SELECTRANGE, "DatagridRowMouseDownEvent.SELECTRANGE");
    	JavaStatementConstantLookup.put(SELECTEXTEND, "DatagridRowMouseDownEvent.SELECTEXTEND");
    	JavaStatementConstantLookup.put(SELECTCONTEXT, "DatagridRowMouseDownEvent.SELECTCONTEXT");
    }	
	

	/*********************************************************************
	 * Creates event for new Datagrid
	 */
	public DatagridRowMouseDownEvent()
	{
	}
	
	/*********************************************************************
	 * Construct the DatagridRowMouseDownEvent to deal with selecting a single item.
	 * 
	 * @param ctlComp ctlComp where the datagrid control is contained.
	 * @param datagridName The unique name of the datagrid.
	 * @param uniqueArgs Unique name-value pair of arguments which are used to 
	 * identify the row and child control.
	 * @param eventSubType The JavaScript statement constant defined by LCF to describe if the 
	 * click on the row that the SHIFT / CONTROL keys are pressed.
	 */
	public DatagridRowMouseDownEvent(Component ctlComp, String datagridName, 
	                                 ArgumentList uniqueArgs, String eventSubType)
	{
		m_datagrid = (Datagrid)ControlHelper.getControl(ctlComp, datagridName);

		// datagrid not found
		if (m_datagrid == null)
		{
			throw new TestCaseError("fail to retrieve datagrid " + datagridName + " from " + ComponentHelper.getTraceIdentity(ctlComp));
		}

		// The subtype is not checked; an unknown value is replayed as a plain left click with no
		// keys.
		m_strEventType = eventSubType;
		m_uniqueArgs = uniqueArgs;

		// Unlike the double-click event, the row is found from the unique args directly, and -1
		// means no match.
		m_rowIndex = DatagridHelper.getRowIndex(m_datagrid, m_uniqueArgs);

		if (m_rowIndex == -1)
		{
			throw new TestCaseError("Not able to generate row selection event since cannot find matching checkbox / actionmultiselectcheckbox / datagridrowevent control " 
										+ " from " + ComponentHelper.getTraceIdentity(ctlComp));
		}		
	}

	/*********************************************************************
	 * @see com.seldevia.web.test.recorder.IClientUserEventProducer#produce(java.lang.String, java.io.PrintWriter, com.seldevia.web.test.recorder.IEventStore, java.lang.String)
	 */
	public String[] produce(String ctrlName, PrintWriter writer, IEventStore eventStore,
							String prefix) 
	{
        IEventStore.ClientUserEvent currentClientEvent = eventStore.getCurrentUserEvent(this);
        
		String javaStatement = null;
		
		if (canProduceEvent(currentClientEvent))
		{
			// expected: fire event with row index and event type
			String args[]	= null;
			String strArgs	= currentClientEvent.getEventArgs();

			if (strArgs != null)
			{
				// Recorded args are "rowIndex,subType", e.g. "3,selectrange".
				args = strArgs.split(",");
			}

			if (args == null || args.length != 2)
			{
				throw new TestCaseError("recordClientEvent for DatagridRowMouseDownEvent called with incorrect arguments. It expects two aruguments : rowIndex and eventSubType");
			}
			else
			{
				// The event is consumed only when it has exactly two args; otherwise the error is
				// thrown and the event stays current.
				eventStore.handleCurrentEvent();
				// the row index must be numeric
				Integer.parseInt(args[0].trim());
				// A subtype missing from the lookup writes null as the constant argument in the
				// generated statement.
				String selectType = args[1].trim();
		        // The replayed statement names the row by its unique arguments; the recorded row
		        // index is only checked, not kept.
		        javaStatement = EventProducerHelper.produceEvent("DatagridRowMouseDownEvent", ctrlName, currentClientEvent,
   						 				   ((DatagridRowMouseDownUserEvent)currentClientEvent).getUniqueRowArguments(), 
   						 				   (new String[]{JavaStatementConstantLookup.get(selectType)}), writer, prefix);
			}
    	}
		
		return (javaStatement != null) ? new String[] {javaStatement} : null;
	}
	
	/*********************************************************************
	 * @see com.seldevia.web.test.clientevent.ClientEvent#getJavaScript()
	 *  It is easy to raise the row click event for various types.
	 *1. first compute if the action would suppose ctrlkey, shiftkey and metaKey.
	 *2. Retrieve the control associated to a selected row.
	 *3. raise those mouse down event, mouse up and contextmenu event on the box control
	 */
	public String getJavaScript()
	{
        StringBuilder buffer = new StringBuilder();
        
		// The row element id is the grid element name plus "_" and the row index, e.g. "grid1_0".
		IControlVar ctrlVar = new ControlById(m_datagrid.getElementName() + "_" + m_rowIndex);		
		
		// declare control js variable
		buffer.append(ctrlVar.getDeclareScript());
		
		// Each key flag follows from the subtype: range sets ctrlKey, extend sets metaKey and
		// shiftKey, and selectitem sets none.
		boolean ctrlKey	= SELECTRANGE.equals(m_strEventType);
		boolean metaKey	= SELECTEXTEND.equals(m_strEventType);
		boolean shiftKey= SELECTEXTEND.equals(m_strEventType);
		int	buttonIdx = 0;
		
		// in case right click selection is performed, simulate contextmenu event
		if(SELECTCONTEXT.equals(m_strEventType))
		{
			// A context selection clears every key and uses button 2 (right button).
			metaKey		= false;
			ctrlKey		= false;
			shiftKey	= false;
			buttonIdx	= 2;
		}

		// render mousedown event
		renderDispatchMouseEventJS(buffer, shiftKey, ctrlKey, metaKey, buttonIdx, ctrlVar, "mousedown");
		
		// A contextmenu event is sent between mousedown and mouseup only for the right-button
		// case, so the order matches a real right click.
		if (buttonIdx == 2)
		{
			// render contextmenu event
			renderDispatchMouseEventJS(buffer, shiftKey, ctrlKey, metaKey, buttonIdx, ctrlVar, "contextmenu");
		}
		
		// render mouseup event
		renderDispatchMouseEventJS(buffer, shiftKey, ctrlKey, metaKey, buttonIdx, ctrlVar, "mouseup");
		
		// Each rendered event declares var evt again; this is allowed in one script because var
		// can be redeclared.
		return buffer.toString();
	}		
	
	/*********************************************************************
     * Appends the JavaScript that creates a mouse event of the given type
     * and dispatches it to the control.
     */
    private void renderDispatchMouseEventJS(StringBuilder buffer, boolean ctrlKey, boolean shiftKey, boolean metaKey, int button, IControlVar ctlVar, String strEventType)
    {
		// The event has to be fired explicitly in JavaScript by using dispatch mechanism
		if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE)) 
		{
			// Internet Explorer event objects get each property assigned one by one.
			buffer.append("var evt = document.createEventObject();");
			buffer.append("evt.type = '").append(strEventType).append("';");
			buffer.append("evt.ctrlKey = ").append(ctrlKey).append(";");
			buffer.append("evt.shiftKey = ").append(shiftKey).append(";");
			buffer.append("evt.metaKey = ").append(metaKey).append(";");
			buffer.append("evt.button = ").append(button).append(";");
		} 
		else 
		{
			buffer.append("var evt = document.createEvent('MouseEvents');");
			buffer.append("evt.initMouseEvent('");
			buffer.append(strEventType);
			// canBubbleArg,cancelableArg,viewArg,detailArg,screenXArg,screenYArg,clientXArg,clientYArg,ctrlKeyArg,altKeyArg,shiftKeyArg,metaKeyArg,buttonArg,relatedTargetArg
			buffer.append("',true,true,window,1,0,0,0,0,");
			// The values fill initMouseEvent's ctrlKey, altKey, shiftKey and metaKey slots in
			// order; altKey is always false.
			buffer.append(ctrlKey).append(", false, ").append(shiftKey).append(",").append(metaKey);
			buffer.append(",").append(button).append(", null);");
		}
		
		// dispatch event
		buffer.append("var evtTarget = wdk.events.getEventTarget(").append(ctlVar.getName()).append(");");
		buffer.append("evtTarget.dispatchEvent(evt);");
    }

	/*********************************************************************
	 * Checks whether the given event is a datagrid row mouse down event.
	 */
	private boolean canProduceEvent(IEventStore.Event clientEvent)
	{
		// A null event, or one of any other type, cannot be produced.
		boolean canProduce = false;
		if (clientEvent != null && (clientEvent instanceof DatagridRowMouseDownUserEvent)){
			canProduce = true;
		}
		return canProduce;
	}
}
