package com.seldevia.web.test.controlevent.dmfx.xforms;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsDateTime;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlSetValueEvent;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.controlevent.dmf.ISetValueEventGenerator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Simulates a date/time XForms control receiving a string as value
 * 
 */
public class XFormsDateTimeSetValueEvent extends ClientEvent implements ISetValueEventGenerator
{	
	//
	// Declared Data Members
	//
	
	/**
	 * Control we are targeting with this event
	 */
	private XFormsDateTime m_dateTime = null;
	
	/**
	 * Value provided
	 */
	private String m_value = null;
	
	//
	// Public Methods
	//
	
	/**
	 * Default empty constructor.
	 */
	public XFormsDateTimeSetValueEvent()
	{
		super();
	} // End - XFormsDateTimeSetValueEvent
	
	/**
	 * Saves applicable state information.
	 * @param control	Control we are targeting with this event
	 * @param value		Value provided
	 */
	public XFormsDateTimeSetValueEvent(XFormsDateTime control, String value)
	{
		super();
		
		m_dateTime = control;
		m_value = value;
	} // End - XFormsDateTimeSetValueEvent		
		
	/**
	 * Checks if this method is applicable to the given control
	 * @param control	Control to check
	 * @return <b>true</b> if this event is applicable to the given control
	 */
	public boolean isApplicable(Control control)
	{
		// Only the exact class matches, so a subclass of XFormsDateTime is not handled by this
		// generator.
		Class controlClass = control.getClass();
		return XFormsDateTime.class.equals(controlClass);
	} // End - isApplicable		
			
	/**
	 * Generate an event that can be applied to the given control
	 * @param control	Control to target
	 * @param value		Value provided
	 * @return Event to use for the given control, value tuple
	 */
	public ClientEvent generateEvent(Control control, String value)
	{
		// The cast assumes isApplicable was checked first; any other control type throws
		// ClassCastException here.
		return new XFormsDateTimeSetValueEvent((XFormsDateTime)control, value);
	} // End - generateEvent		
	
	/**
	 * JavaScript for state modification
	 * @return JavaScript to perform state modification
	 */
	@Override
	public String getJavaScript()
	{
		//
		// Initialize and format according to client's locale
		//
		Locale locale = LocaleService.getLocale();
		// Always SHORT regardless of the control's own time format, so the typed time text follows
		// the locale's short pattern.
		DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
				
		//
		// Where do we get the date?
		//
		DateFormat format = DateFormat.getDateTimeInstance(m_dateTime.getDateFormat(), m_dateTime.getTimeFormat(), locale);
		
		//
		// Construct the date/time
		//
		StringBuffer assemblyBuffer = new StringBuffer();
		
		// First, get the time components in a format they can be assigned
		Calendar calendar = format.getCalendar();
		Date value = null;
		
		// If no full date can be parsed, fall back to parsing a time-only string
		value = parseDateString(m_value);
		// A null here means only a time could be parsed, so the date text field is left untouched
		// further down.
		boolean dateOnlyProvided = (value == null);
		
		if( dateOnlyProvided )
		{
			// Reached only when no full date/time matched, including when m_value is null or
			// empty.
			value = parseTimeString(m_value);
			
			if( value == null )
			{
				// Input that matches no format fails the whole script generation rather than
				// producing partial script.
				throw new WrapperRuntimeException("Unable to parse the date/time string provided [\"" + m_value + "\"] as input for an XFormsDateTime object");	
			} // End - if
		} // End - if
		
		// Make sure what was provided is a valid date
		XFormsDateTime dateToCheck = new XFormsDateTime();
		// A scratch control validates the parsed value so the targeted control's own state is
		// never altered.
		dateToCheck.setValue(value);
		
		boolean valid = dateToCheck.isValidDate() && dateToCheck.isValidTime(); 
		if( !valid )
		{
			throw new WrapperRuntimeException("The date string provided [\"" + m_value + "\"] is not a valid date for an XFormsDateTime object");
		} // End - if
		
		// The calendar of the date/time format is reused, so day, month and year below come from
		// the client's locale calendar.
		calendar.setTime( value );
		
		//
		// Two modes for generation of script
		//
		if( m_dateTime.getDateSelectorType() == 1 )
		{
			IControlVar control = null;
			ControlByName nameVar = null;
			ControlById idVar = null;
			ControlSetValueEvent event = null;
			
			if( !dateOnlyProvided )
			{
				String dateString = dateToCheck.toDateString(m_dateTime.getDateFormat());
				
				// Set text value of date
				nameVar = new ControlByName(m_dateTime.getElementName("date"));
				event = new ControlSetValueEvent(nameVar, dateString);
				assemblyBuffer.append(event.getJavaScript());				
			} // End - if
				
			// Time text is written only for time selector 2; for other selectors no time script is
			// produced.
			if( m_dateTime.getTimeSelector() == 2 )
			{
				// Set text value of time
				String timeString = timeFormat.format(value);
				idVar = new ControlById(m_dateTime.getElementName("time"));
				event = new ControlSetValueEvent(idVar, timeString);
				assemblyBuffer.append(event.getJavaScript());
			} // End - if
		} // End - if
		else
		{
			// Set selected values on the day, month and year dropdowns
			int dayValue = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, so March is written as "2"; the dropdown option values
			// must use the same numbering.
			int monthValue = calendar.get(Calendar.MONTH);
			int yearValue = calendar.get(Calendar.YEAR);
					
			IControlVar dayVar = new ControlByName(m_dateTime.getElementName("day"));
			IControlVar monthVar = new ControlByName(m_dateTime.getElementName("month"));
			IControlVar yearVar = new ControlByName(m_dateTime.getElementName("year"));
			
			assemblyBuffer.append(dayVar.getDeclareScript());
			assemblyBuffer.append(monthVar.getDeclareScript());					
			assemblyBuffer.append(yearVar.getDeclareScript());
			// Declared once here because generateSetOptionValue assigns optionsList without var on
			// each of its three calls.
			assemblyBuffer.append("var optionsList;\n");			
						
			generateSetOptionValue(assemblyBuffer, dayVar.getName(), Integer.toString(dayValue));
			generateSetOptionValue(assemblyBuffer, monthVar.getName(), Integer.toString(monthValue));
			generateSetOptionValue(assemblyBuffer, yearVar.getName(), Integer.toString(yearValue));
		} // End - else
				
		return assemblyBuffer.toString();
	} // End - getJavaScript		
	
	/**
	 * Generates script for selecting a option value on a select (dropdown)
	 * @param buffer		Buffer to use when writing the script
	 * @param controlName	Variable name of the control
	 * @param optionValue	Value of the option to set as selected
	 */
	private void generateSetOptionValue(StringBuffer buffer, String controlName, String optionValue)
	{
		// Expects optionsList to be declared already in the script and controlName to be a
		// declared script variable.
		buffer.append("optionsList =").append(controlName).append(".getElementsByTagName('OPTION');\n");
		buffer.append("for (i=0; i<optionsList.length;i++)\n");
		buffer.append("{\n");
		buffer.append("\tvar currentOption=optionsList[i];\n");
		buffer.append("\tvar currentOptionValue=currentOption.getAttribute('value');\n");		
		// optionValue is inserted unescaped, so a quote inside it would break the generated
		// script.
		buffer.append("\tif (currentOptionValue == '").append(optionValue).append("')\n");		
		buffer.append("\t{\n");
		// Only the matching option is touched; it is marked selected, while other options are
		// left as they are.
		buffer.append("\t\tcurrentOption.setAttribute('selected', 'selected');\n");
		buffer.append("\t}\n");
		buffer.append("}\n");

		// Older Internet Explorer needs fireEvent; other browsers get a DOM change event that does
		// not bubble and cannot be cancelled.
		if( ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE) )
		{						
			buffer.append(controlName).append(".fireEvent('onchange');\n");
		} // End - if
		else
		{
			buffer.append("var eventChange = document.createEvent(\"HTMLEvents\");\n");
			buffer.append("eventChange.initEvent(\"change\",false,false);\n");
			buffer.append(controlName).append(".dispatchEvent(eventChange);\n");
		} // End - else
	}

	/**
	 * Parses out the date/time from the value passed into the setValue() call.  Does so by
	 * seeing if we were passed a long (milliseconds from 1970).  If that fails, we try
	 * to parse off the date portion of the string using several different formats that we know
	 * about.  If that fails we will just return null, and our caller will know we can't parse
	 * what was provided
	 * @return <b>Date</b> object representing the time provided, null if it couldn't be parsed
	 */	
	private Date parseDateString(String dateString)
	{
		Date date = null;
		SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy hh:mm a" );
		
		// Null or empty input returns null at once, which makes the caller fall back to a
		// time-only parse.
		if( dateString != null && dateString.length() > 0 )		
		{
			date = tryParseDateAsLong(dateString);
			
			if( date == null )
			{
				try
				{
					// Reads m_value rather than dateString; both are the same string when called
					// from getJavaScript.
					date = XFormsDateTime.toDate(m_value);					
				}
				catch(Exception e)
				{
					date = null;
				} // End - catch
			
				if( date == null )
				{				
					try
					{
						// SimpleDateFormat parses leniently and stops at the first unmatched
						// character, so trailing text after the minutes and marker is ignored.
						date = format.parse( dateString );
					} // End - try
					catch(ParseException e)
					{
						date = null;
					} // End - catch	
				} // End - if
			} // End - if
		} // End - if
		
		return date;
	} // End - parseDateString		
	
	/**
	 * Tries to parse the date as a time only string by looking for the hour portion of
	 * the time, then the minute value, and then the am/pm marker
	 * @param dateString	String to test for being a valid time string
	 */
	private Date parseTimeString(String dateString)
	{
		Date date = null;
		// hh with an a marker: the hour is read as 1 to 12, so for example "1:30 PM" parses as
		// 13:30.
		SimpleDateFormat format = new SimpleDateFormat("hh:mm a");

		try
		{
			date = format.parse(dateString);
		} // End - try
		catch(ParseException e)
		{
			date = null;
		} // End - catch
		
		return date;
	} // End - parseTimeString
	
	/**
	 * Tries to parse the date as a long value, if that succeeds the long is converted to
	 * a java.util.Date object and returned.  If not the method returns null
	 * @param dateString	String to test for being a valid long
	 */
	private Date tryParseDateAsLong(String dateString)
	{
		// An empty string passes the loop, but Long.parseLong then throws and null is returned.
		int numCharsInStr = dateString.length();
		boolean numberOk = true;
					
		for( int i = 0; i < numCharsInStr; i++ )
		{					
			char currentChar = dateString.charAt(i);
			
			if( Character.isDigit(currentChar) )
			{
				// OK, no issue
			} // End - if
			else if(i == 0 && currentChar == '-')
			{
				// OK, no issue
			} // End - else if
			else
			{
				numberOk = false;
				break;
			} // End - else
		} // End - for i
					
		Date date = null;
		if( numberOk )
		{
			try
			{
				// Still fails for a lone "-" or for digits beyond the long range, such as a
				// 20-digit number.
				long number = Long.parseLong(dateString);
				date = new Date(number);
			} // End - try
			catch(NumberFormatException e)
			{
				// We'll consider this a false positive since it doesn't parse
				// as a number...
			} // End - catch
		} // End - if
		
		return date;
	} // End - tryParseDateAsLong					
} // End - XFormsDateTimeSetValueEvent
