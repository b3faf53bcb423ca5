package com.seldevia.web.test.controlevent.dmfx.xforms;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsDropDownList;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.controlevent.ControlSetValueEvent;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IControlEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.test.recorder.VariableManager;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.EventProducerHelper;
import com.seldevia.web.util.SafeHTMLString;

import java.io.PrintWriter;

/**
 * An event representing the selection of a value
 * on an XFormsDropDownList
 *
 */
public class XFormsDropDownListEvent extends ClientEvent implements IControlEventProducer, IClientUserEventProducer
{
	//
	// Declared Data Members
	//
	
	/**
	 * Drop-down list we are targeting with this event
	 */
	private XFormsDropDownList m_list = null;

	/**
	 * The element to locate
	 */
	private String m_controlElementName = null;
	
	/**
	 * Value provided
	 */	
	private String m_value = null;
	
	/**
	 * Variable base name.
	 */
	private static final String BASE_VARIABLE_NAME = "xformsDropDownList";
	
	//
	// Public Methods
	//
	
	/**
	 * Default empty constructor.
	 */
	public XFormsDropDownListEvent()
	{
		super();
	} // End - XFormsDropDownListEvent
	
	/**
	 * Saves applicable state information.
	 * 
	 * @param treeControl		Component containing the drop-down list
	 * @param controlName		Name of the drop-down list we are targeting with this event
	 * @param controlElementName The element to locate
	 * @param value				Value provided	 
	 */
	public XFormsDropDownListEvent(Component treeControl, String controlName,
		String controlElementName, String value)
	{
		super();
			
		// Cast fails with ClassCastException if the named control is not an XFormsDropDownList.
		m_list = (XFormsDropDownList)ControlHelper.getControl(treeControl, controlName);
        if ( m_list == null )
            throw new TestCaseError("Failed to retrieve data paging control " + controlName +
                        " from " + ComponentHelper.getTraceIdentity(treeControl));
        
		m_controlElementName = controlElementName;		
		m_value = value;		          
	} // End - XFormsDropDownListEvent	

	/**
	 * JavaScript for state modification
	 * 
	 * @return JavaScript to perform state modification
	 */
	@Override
	public String getJavaScript()
	{
		StringBuffer buffer = new StringBuffer();
		String elementName;
		
		// The literal text "null", not a null reference, picks the control's default element; a
		// null m_controlElementName throws here.
		if( m_controlElementName.equals("null") )
		{
			elementName = m_list.getElementName();
		} // End - if
		else
		{
			elementName = m_list.getElementName(m_controlElementName);
		} // End - else

		// Open selection with the default element is handled as a radio group, since the list is
		// matched on each radio's value.
		if( m_controlElementName.equals("null") && m_list.isOpenSelection() )
		{		
			ControlByName ctrlName = new ControlByName(elementName);
			
			buffer.append(ctrlName.getDeclareScript());
			// The loop relies on a script variable attrControls that this script never declares,
			// and on the declaration from ctrlName.
			buffer.append("for (i=0; i<attrControls.length;i++)\n");
			buffer.append("{\n");
			buffer.append("\tvar currentRadio=attrControls[i];\n");
			// m_value is escaped because it is inserted inside a single-quoted script literal.
			buffer.append("\tif (currentRadio.value == '").append(SafeHTMLString.escapeScriptLiteral(m_value)).append("')\n");
			buffer.append("\t{\n");
			buffer.append("\t\t\tcurrentRadio.checked = true;\n");

			// Fire a click on the matching radio through its script variable
			ControlByDeclaredVariable ctrlNameByDeclaredVar = new ControlByDeclaredVariable("currentRadio");
			buffer.append(new ControlClickEvent(ctrlNameByDeclaredVar).getJavaScript());
					
			buffer.append("\t\t}\n");
			buffer.append("\t\telse\n");			
			buffer.append("\t\t{\n");			
			buffer.append("\t\t\tcurrentRadio.checked = false;\n");			
			buffer.append("\t\t}\n");			
			buffer.append("}\n");						
		} // End - if
		else
		{
			ControlByName var = new ControlByName(elementName);		
			buffer.append((new ControlSetValueEvent(var, m_value)).getJavaScript());
		} // End - else

		return buffer.toString();
	} // End - getJavaScript
	
	/**
	 * Produces event statements for the specified control(s).
	 * 
	 * @param componentId	The id of the component the statements are produced for
	 * @param writer	The print writer to write client events to
	 * @param eventStore the event store to consult for client events
	 * @param remoteCompFId	Frame id used when the event comes from a remote component
	 */
	public String[] produce(String componentId, PrintWriter writer, IEventStore eventStore, String remoteCompFId)
	{
		String[] stmts = null;
	
		// Returns null when no user event is current, when none matches this producer, or when the
		// control is not a drop-down list.
		if (eventStore.isUserEventCurrent())
		{
			IEventStore.ClientUserEvent clientUserEvent = eventStore.getCurrentUserEvent(this);

			if (clientUserEvent == null)
			{
				return stmts;
			}

			Control control = clientUserEvent.getControl();

			if (control != null && control instanceof XFormsDropDownList)
			{
				String controlName = control.getName();
				String eventName = clientUserEvent.getEventName();
				String value = clientUserEvent.getEventArgs();

				// Mark the current event handled. Once we are sure nothing else throws an
				// exception, another statement can be generated for this event.
				eventStore.handleCurrentEvent();
				
				String stmt;
				
				// A component id other than the recording component means the event came from
				// another frame, so the statement is wrapped to find that component first.
				boolean remote = !clientUserEvent.getComponent().getId().equals(componentId);
				if (remote)
				{
					stmt = EventProducerHelper.wrapFrameClientEvent(clientUserEvent,
						EventProducerHelper.wrapRemoteNewEvent(writer,
							produceEventStatement(controlName, eventName, value,
								"remoteComponent"), "remoteComponent", clientUserEvent, remoteCompFId));
				}
				else
				{
					stmt = produceEventStatement(controlName, eventName, value, "component");
				}

				stmts = new String[] { stmt };
			}
		}
		
		return stmts;
	}	

	/**
	 * Produces an event statement.
	 * @param controlName	The name of the control.
	 * @param eventName	The event (e.g. Click, Expand, etc.).
	 * @param value	The value associated with the event.
	 * @param componentExpression	The statement that resolves to a component object.
	 * @return	A statement expression that can be inserted into a method call.
	 */
	private String produceEventStatement(String controlName, String eventName, String value, String componentExpression)
	{
		StringBuffer sb = new StringBuffer();

		// The arguments follow the four-argument constructor; the event name becomes
		// controlElementName when the test is replayed.
		sb.append("new XFormsDropDownListEvent(").append(componentExpression)
			.append(", ");
		
		sb.append(EventProducerHelper.quote(controlName));		
		sb.append(", ");

		sb.append(EventProducerHelper.quote(eventName));
		sb.append(", ");

		VariableManager varManager = TestStepRecorder.getInstance().getVariableManager();
		String var = varManager.getUniqueVariableName(BASE_VARIABLE_NAME);
		String quotedVar = EventProducerHelper.quote(var);

		sb.append("getVariable(").append(quotedVar).append(")");
		// The value is stored under a fresh name and read back through getVariable at replay, so
		// it never sits in the generated source as a literal.
		varManager.saveVariableValue(var, value);

		sb.append(")");

		return sb.toString();
	}
		
	//
	// Inner Classes
	//
	
	/**
	 * An accessor class for returning the name of a HTML item based on
	 * a JavaScript variable name maintain by the content.   Used primarily
	 * for DHTML controls that get clicked and register some kind of event,
	 * but whose ID's are dynamic.
	 * 
	 *
	 */
	private static class ControlByDeclaredVariable implements IControlVar
	{
		//
		// Declared Data Members
		//
		
		/**
		 * Name of variable that contains the ID of the html item we want
		 */
		private String m_name = "";
		
		//
		// Public Methods
		//
		
		/**
		 * Builds an object using the string provided as the name
		 */
		public ControlByDeclaredVariable(String name)
		{
			m_name = name;
		} // End - ControlByDeclaredVariable
		
		/**
		 * @return Returns the Variable name.
		 */
		public String getName()
		{
			// Used as the script name of the element, so it must name a variable that is in scope
			// where the click script runs.
			return m_name;
		} // End - getName		
				
		/**
		 * Declaration script is always an empty string
		 * @return ""
		 */
		public String getDeclareScript()
		{
			// Empty because the variable is already declared by the surrounding script loop.
			return "";
		} // End - getDeclareScript
	} // End - ControlByDeclaredVariable;			
} // End - XFormsDropDownListEvent
