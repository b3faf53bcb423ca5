package com.seldevia.web.test.controlevent.dmfx.xforms;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsFiltersetControl;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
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
 * An event representing the selection of a new filter
 * on an XFormsFiltersetControl.
 * 
 *
 */
public class XFormsFiltersetEvent extends ClientEvent implements IControlEventProducer, IClientUserEventProducer
{
	//
	// Declared Data Members
	//
	
	/**
	 * Filter set we are targeting with this event
	 */
	private XFormsFiltersetControl m_filterSetControl = null;
	
	/**
	 * Value provided
	 */
	private String m_value = null;
	
	/**
	 * Variable base name.
	 */
	private static final String BASE_VARIABLE_NAME = "xformsFiltersetControl";		
	
	//
	// Public Methods
	//
	
	/**
	 * Default empty constructor.
	 */
	public XFormsFiltersetEvent()
	{
		super();
	} // End - XFormsFiltersetEvent
	
	/**
	 * Saves applicable state information.
	 * 
	 * @param treeControl		Component containing the filterset
	 * @param filtersetControlName		Filterset we are targeting with this event
	 * @param value				Value provided	 
	 */
	public XFormsFiltersetEvent(Component treeControl, String filtersetControlName, String value)
	{
		super();
	
		// Cast fails with ClassCastException if the named control is not an
		// XFormsFiltersetControl.
		m_filterSetControl = (XFormsFiltersetControl)ControlHelper.getControl(treeControl, filtersetControlName);
        if ( m_filterSetControl == null )
            throw new TestCaseError("Failed to retrieve filterset control " + filtersetControlName +
                        " from " + ComponentHelper.getTraceIdentity(treeControl));
        
		m_value = value;		          
	} // End - XFormsFiltersetEvent	

	/**
	 * JavaScript for state modification
	 * 
	 * @return JavaScript to perform state modification
	 */
	@Override
	public String getJavaScript()
	{
		ControlByName controlByName = new ControlByName(m_filterSetControl.getElementName());		
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(controlByName.getDeclareScript());
		buffer.append("var optionsList = ").append(controlByName.getName()).append(".getElementsByTagName('OPTION');\n");
		buffer.append("var found = false;");
		buffer.append("for (i=0; i<optionsList.length;i++)\n");
		buffer.append("{\n");
		buffer.append("\tvar currentOption=optionsList[i];\n");
		// Matches on the option's visible label, not its value attribute, so tests record the
		// label text.
		buffer.append("\tvar currentOptionValue=currentOption.text;\n");
		// m_value is escaped both here and in the error message so it stays inside the quoted
		// script string.
		buffer.append("\tif (currentOptionValue == '").append(SafeHTMLString.escapeScriptLiteral(m_value)).append("')\n");		
		buffer.append("\t{\n");
		buffer.append("\t\tfound = true;\n");
		// Every option whose label matches is selected; when several labels are the same, the last
		// match is the one left selected in a single-select list.
		buffer.append("\t\tif (!currentOption.selected)\n");
		buffer.append("\t\t{\n");		
		buffer.append("\t\t\tcurrentOption.selected = true;\n");
		buffer.append("\t\t}\n");
		buffer.append("\t}\n");
		buffer.append("}\n");
		// A missing label is reported through the test error handler, but the change event below
		// is still fired.
		buffer.append("if (found == false)\n");
		buffer.append("{\n");
		buffer.append("\twdkTestAutomationJavascriptErrorHandler('Option label ").append(SafeHTMLString.escapeScriptLiteral(m_value)).append(" is not found in XFormsFilterset ").append(m_filterSetControl.getName()).append(" ', window.location, '???');\n");
		buffer.append("}\n");

		// Older Internet Explorer needs fireEvent; other browsers get a DOM change event that does
		// not bubble and cannot be cancelled.
		if( ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE) )
		{			
			buffer.append(controlByName.getName()).append(".fireEvent('onchange');\n");
		} // End - if
		else
		{
			buffer.append("var eventChange = document.createEvent(\"HTMLEvents\");");
			buffer.append("eventChange.initEvent(\"change\",false,false);");
			buffer.append(controlByName.getName()).append(".dispatchEvent(eventChange);");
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
	
		if (eventStore.isUserEventCurrent())
		{
			IEventStore.ClientUserEvent clientUserEvent = eventStore.getCurrentUserEvent(this);

			if (clientUserEvent == null)
			{
				return stmts;
			}

			Control control = clientUserEvent.getControl();

			// Anything other than a filterset control leaves the event unhandled and returns null.
			if (control != null && control instanceof XFormsFiltersetControl)
			{
				String controlName = control.getName();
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
							produceEventStatement(controlName, value,
								"remoteComponent"), "remoteComponent", clientUserEvent, remoteCompFId));
				}
				else
				{
					stmt = produceEventStatement(controlName, value, "component");
				}

				stmts = new String[] { stmt };
			}
		}
		
		return stmts;
	}	

	/**
	 * Produces an event statement.
	 * @param controlName	The name of the control.
	 * @param value	The value associated with the event.
	 * @param componentExpression	The statement that resolves to a component object.
	 * @return	A statement expression that can be inserted into a method call.
	 */
	private String produceEventStatement(String controlName, String value, String componentExpression)
	{
		StringBuffer sb = new StringBuffer();

		sb.append("new XFormsFiltersetEvent(").append(componentExpression)
			.append(", ");
		
		sb.append(EventProducerHelper.quote(controlName));		
		sb.append(", ");
		
		VariableManager varManager = TestStepRecorder.getInstance().getVariableManager();
		String var = varManager.getUniqueVariableName(BASE_VARIABLE_NAME);
		String quotedVar = EventProducerHelper.quote(var);

		sb.append("getVariable(").append(quotedVar).append(")");
		// The label is saved under a unique name and read back through getVariable at replay,
		// matching the three-argument constructor.
		varManager.saveVariableValue(var, value);

		sb.append(")");

		return sb.toString();
	}		
} // End - XFormsFiltersetEvent
