/*
 * Builds the browser script that sets a date-time control to a given value during replay, covering
 * both its date and time parts, and acts as the set-value generator for DateTime controls. The
 * value is parsed once and checked through a scratch DateTime. A valid value fills a locale
 * calendar, while an invalid one leaves every field at -1 or an empty string. The date part is
 * then written as text or as day, month and year dropdown selections. The time part is written as
 * hour, minute and second dropdowns, a text field, or a single dropdown, depending on the
 * control's selector settings.
 */
package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlSetValueEvent;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeSetValueEvent extends ClientEvent implements ISetValueEventGenerator
{
    private DateTime m_dateTime = null;
    private String m_value = null;

    public DateTimeSetValueEvent()
    {
        super();
    }

    public DateTimeSetValueEvent(DateTime dateTime, String value)
    {
        super();
        m_dateTime = dateTime;
        m_value = value;
    }

    public DateTimeSetValueEvent(Component component, String controlName, String value)
    {
        m_dateTime = (DateTime) ControlHelper.getControl(component, controlName);
        if (m_dateTime == null)
        {
            throw new TestCaseError("Failed to retrieve the date time control " + controlName + " from " + ComponentHelper.getTraceIdentity(component));
        }
        m_value = value;
    }

    public boolean isApplicable(Control control)
    {
        // Uses instanceof, so subclasses of DateTime match as well.
        return control instanceof DateTime;
    }

    public ClientEvent generateEvent(Control control, String value)
    {
        return new DateTimeSetValueEvent((DateTime) control, value);
    }

    public String getJavaScript()
    {
        StringBuffer javaScript = new StringBuffer();

        Locale locale = LocaleService.getLocale();
        // The time format style comes from the control, and this formatter is reused later for the
        // single-element time value.
        DateFormat timeFormat = DateFormat.getTimeInstance(m_dateTime.getTimeFormat(), locale);
        Calendar calendar = DateFormat.getDateTimeInstance(m_dateTime.getDateFormat(), m_dateTime.getTimeFormat(), locale).getCalendar();
        Date date = DateTime.toDate(m_value);

        // A scratch DateTime holds the parsed date only to ask whether both its date and time
        // parts are valid; the target control is only read.
        DateTime dateTime = new DateTime();                        
        dateTime.setValue(date);
        boolean validDateTime = (dateTime.isValidDate() && dateTime.isValidTime());

        // Only a valid value moves the calendar. Otherwise it keeps the formatter's own time, but
        // none of its fields are read in that case.
        if (validDateTime)
        {        	
            date = DateTime.toDate(m_value);
            calendar.setTime(date);
        }

        // The shared optionsList variable is declared once, ahead of the option loops, when the
        // date selector type is 0 or the time selector is 1.
        if (m_dateTime.getDateSelectorType() == 0 || 
            m_dateTime.getTimeSelector() == 1)
            javaScript.append("var optionsList;\n");
        
        // date selector type 1: plain text field for the date
        if (m_dateTime.getDateSelectorType() == 1)
        {
            ControlByName dateTextControl = new ControlByName(m_dateTime.getElementName("date"));
            DateFormat dateFormat = DateFormat.getDateInstance(m_dateTime.getDateFormat(), locale);
           
            // An invalid value clears the date field by writing an empty string.
            String value = "";
            if (validDateTime)
               value = dateFormat.format(date);           
            ControlSetValueEvent dateTextSetValueEvent = new ControlSetValueEvent(dateTextControl, value);
            javaScript.append(dateTextSetValueEvent.getJavaScript());
        }
        else
        {
            // -1 stands for no valid date and is compared as the text "-1" against option values.
            int day = -1;
            int month = -1;
            int year = -1;

            if (validDateTime)
            {
                day = calendar.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is zero-based, so a date in December gives month "11".
                month = calendar.get(Calendar.MONTH);
                year = calendar.get(Calendar.YEAR);
            }


            IControlVar dayOption = new ControlByName(m_dateTime.getElementName("day"));
            IControlVar monthOption = new ControlByName(m_dateTime.getElementName("month"));
            IControlVar yearOption = new ControlByName(m_dateTime.getElementName("year"));

            javaScript.append(dayOption.getDeclareScript());
            javaScript.append(monthOption.getDeclareScript());
            javaScript.append(yearOption.getDeclareScript());
            
            generateSetOptionValue(javaScript, dayOption.getName(), Integer.toString(day));
            generateSetOptionValue(javaScript, monthOption.getName(), Integer.toString(month));
            generateSetOptionValue(javaScript, yearOption.getName(), Integer.toString(year));
        }

      
        // time selector 1: separate hour, minute and second dropdowns
        if (m_dateTime.getTimeSelector() == 1)
        {
            int hour = -1;
            int minute = -1;
            int second = - 1;
            if (validDateTime)
            {
               // HOUR_OF_DAY runs from 0 to 23, so 2 PM selects hour option "14".
               hour = calendar.get(Calendar.HOUR_OF_DAY);
               minute = calendar.get(Calendar.MINUTE);
               second = calendar.get(Calendar.SECOND);
            }
            IControlVar hourOption = new ControlByName(m_dateTime.getElementName("hour"));
            IControlVar minuteOption = new ControlByName(m_dateTime.getElementName("minute"));
            IControlVar secondOption = new ControlByName(m_dateTime.getElementName("second"));
            
            
            javaScript.append(hourOption.getDeclareScript());
            javaScript.append(minuteOption.getDeclareScript());
            javaScript.append(secondOption.getDeclareScript());
            
            generateSetOptionValue(javaScript, hourOption.getName(), Integer.toString(hour));
            generateSetOptionValue(javaScript, minuteOption.getName(), Integer.toString(minute));
            generateSetOptionValue(javaScript, secondOption.getName(), Integer.toString(second));
        }
        else
        {
            // Time selectors other than 1 use a single time element, and selector values other
            // than 2 and 0 emit no time script at all.
            IControlVar timeControl = new ControlByName(m_dateTime.getElementName("time"));
            String time = "";
            if (validDateTime)
               time = timeFormat.format(date);

            // Type 2 writes the locale-formatted time string as text; type 0 selects the dropdown
            // option whose value equals that same string.
            if (m_dateTime.getTimeSelector() == 2)
            {
                ControlSetValueEvent timeSetValueEvent = new ControlSetValueEvent(timeControl, time);
                javaScript.append(timeSetValueEvent.getJavaScript());
            }
            else if (m_dateTime.getTimeSelector() == 0)
            {          
              generateSetOptionValue(javaScript, timeControl.getName(), time);          	
            }           
        }
        return javaScript.toString();
    }
    
    /**
     * Marks each option whose value attribute equals the given text as selected, then fires
     * change, through fireEvent on Internet Explorer or a DOM HTMLEvents change event elsewhere.
     */
    private void generateSetOptionValue(StringBuffer dateSelector, String controlName, String value)
    {

        dateSelector.append("optionsList =").append(controlName).append(".getElementsByTagName('OPTION');\n");
        dateSelector.append("for (i=0; i<optionsList.length;i++)\n");
        dateSelector.append("{\n");
        dateSelector.append("\tvar currentOption=optionsList[i];\n");
        dateSelector.append("\tvar currentOptionValue=currentOption.getAttribute('value');\n");
        dateSelector.append("\tif (currentOptionValue == '").append(value).append("')\n");
        dateSelector.append("\t{\n");
        dateSelector.append("\t\tcurrentOption.setAttribute('selected', 'selected');\n");
        dateSelector.append("\t}\n");
        dateSelector.append("}\n");
        
        if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
        {
            dateSelector.append(controlName).append(".fireEvent('onchange');\n");
        }
        else
        {
            dateSelector.append("var eventChange = document.createEvent(\"HTMLEvents\");\n");
            dateSelector.append("eventChange.initEvent(\"change\",false,false);\n");
            dateSelector.append(controlName).append(".dispatchEvent(eventChange);\n");
        }
    }
}
