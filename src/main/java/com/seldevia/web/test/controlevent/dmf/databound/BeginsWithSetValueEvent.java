package com.seldevia.web.test.controlevent.dmf.databound;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.filter.DataColumnBeginsWith;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.controlevent.dmf.ISetValueEventGenerator;
import com.seldevia.web.test.util.EventProducerHelper;
import com.seldevia.web.util.SafeHTMLString;

/**
 * Event represents the string filter control being set via the JavaScript
 * setProperty() method.
 * 
 * setProperty() calls made the following methods on the control that are
 * different from regular property set events:
 * 1. Enables clear button.
 * 2. Enables enter button. 
 * 3. Fires change event.
 *
 */
public class BeginsWithSetValueEvent extends ClientEvent
                                     implements ISetValueEventGenerator
{

	/*********************************************************************
	 * The text box having its value set.
	 */
	private DataColumnBeginsWith m_beginsWith;

    /*********************************************************************
	 * The text box value.
	 */
	private String m_value;

    /*********************************************************************
	 * Creates an empty BeginsWithSetValueEvent.
	 */
	public BeginsWithSetValueEvent()
	{
	}
	
	/*********************************************************************
	 * Creates a BeginsWithSetValueEvent of specified values.
	 * 
	 * @param txt Text box having its value replaced.
	 * @param value Value being set for the text box.
	 */
	public BeginsWithSetValueEvent(DataColumnBeginsWith txt, String value)
	{
		// The value may be null here; getJavaScript writes it as an empty string, so no null check
		// is needed at construction.
		m_value = value;

		// The control is not checked for null; getJavaScript dereferences it, so only use this
		// constructor with a real control.
		m_beginsWith = txt;
	}

	/*********************************************************************
	 * Checks if this event is applicable to the given 
	 * UI element.
	 * 
	 * @param ctrl The UI element.
	 * @return true if this event is applicable.
	 *         false if event is not applicable given the UI element.
	 */
	public boolean isApplicable(Control ctrl)
	{
		// Only begins-with filter controls qualify, so generateEvent's cast on a control accepted
		// here cannot fail.
		return ctrl instanceof DataColumnBeginsWith;
	}
	
	/*********************************************************************
	 * Generates and returns the corresponding DataColumnBeginsWith
	 * event
	 * @param ctrl The control on which event is fired.
	 * @param value The value to be set for the text box.
	 * @return the event
	 */
	public ClientEvent generateEvent(Control ctrl, String value)
	{
		// Returns a new event rather than changing this one, so a shared generator instance stays
		// empty and reusable.
		return new BeginsWithSetValueEvent((DataColumnBeginsWith)ctrl, value);
	}
	
	/*********************************************************************
	 * Returns the resulting JavaScript for this event.
	 *  
	 * @return JavaScript for this event.
	 */
	public String getJavaScript()
	{
		// The control is found by its element name, not its id, in the generated script.
		IControlVar ctrlVar
			= new ControlByName(m_beginsWith.getElementName());
		
		// the value to be set to element
		String value = EventProducerHelper.escapeReturnCharacters(
				           SafeHTMLString.escapeScriptLiteral(
				            (null == m_value) ? "" : m_value));
		
		// The statements below run in order: set the value, enable both buttons, then fire change,
		// so change handlers see the new value and the enabled buttons.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(ctrlVar.getDeclareScript());
		
		// The value is escaped for a single-quoted script literal and has return characters
		// escaped, so quotes or line breaks in it cannot end the literal early.
		buffer.append(ctrlVar.getName()).append(".value").append(" = '").append(value).append("';\n");
		
		buffer.append(ctrlVar.getName()).append(".ctrlEnter.setDisabled(false)").
			append(";\n");
		
		buffer.append(ctrlVar.getName()).append(".ctrlClear.setDisabled(false)").
			append(";\n");
			
		// fired change event
		// The event has to be fired explicitly in JavaScript by using dispatch mechanism
		if(ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
		{
			// Internet Explorer is given its own fireEvent call; other browsers need a created and
			// dispatched event instead.
			buffer.append(ctrlVar.getName()).append(".fireEvent(")
				.append("'onchange');\n");
		}
		else
		{
			buffer.append("var eventChange = document.createEvent(\"HTMLEvents\");");
			// The change event is created with bubbling and cancelling both off, so only the
			// control itself receives it.
			buffer.append("eventChange.initEvent(\"change\",false,false);");
			buffer.append(ctrlVar.getName()).append(".dispatchEvent(eventChange);");
		}
			
		return buffer.toString();
	}
}
