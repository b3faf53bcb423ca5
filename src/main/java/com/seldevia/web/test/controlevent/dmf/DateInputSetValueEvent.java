/*
 * Builds the browser script that sets a date input control to a given date during replay, and
 * serves as the set-value generator for exactly that control class. With a text-field selector,
 * the value string is written as-is into the date field. Otherwise the value is parsed to a date,
 * and the day, month and year dropdowns each get a script that marks the matching option selected
 * and fires a change event. Parsing happens only inside getJavaScript, not at construction.
 */
package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DateInput;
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
import java.util.Locale;

public class DateInputSetValueEvent extends ClientEvent implements ISetValueEventGenerator
{
    private DateInput m_dateInput = null;
    private String m_value = null;

    public DateInputSetValueEvent()
    {
        super();
    }

    public DateInputSetValueEvent(DateInput dateInput, String value)
    {
        super();
        m_dateInput = dateInput;
        m_value = value;
    }

    public DateInputSetValueEvent(Component component, String controlName, String value)
    {
        m_dateInput = (DateInput) ControlHelper.getControl(component, controlName);
        if (m_dateInput == null)
        {
            throw new TestCaseError("Failed to retrieve the date input control " + controlName + " from " + ComponentHelper.getTraceIdentity(component));
        }
        m_value = value;
    }

    public boolean isApplicable(Control control)
    {
        // Exact class comparison, so subclasses of DateInput are not matched by this generator.
        return DateInput.class.equals(control.getClass());
    }

    public ClientEvent generateEvent(Control control, String value)
    {
        return new DateInputSetValueEvent((DateInput) control, value);
    }

    public String getJavaScript()
    {
        String javaScript;
        // selector type 1: plain text field for the date
        if (m_dateInput.getDateSelectorType() == 1)
        {
            // The value is written unparsed, in whatever format the caller supplied.
            ControlByName dateTextControl = new ControlByName(m_dateInput.getElementName("date"));
            ControlSetValueEvent dateTextSetValueEvent = new ControlSetValueEvent(dateTextControl, m_value);
            javaScript = dateTextSetValueEvent.getJavaScript();
        }
        else
        {
            Locale locale = LocaleService.getLocale();
            // The calendar comes from the locale's date formatter for the control's date format
            // style, so the extracted fields follow that locale's calendar.
            Calendar calendar = DateFormat.getDateInstance(m_dateInput.getDateFormat(), locale).getCalendar();
            calendar.setTime(DateTime.toDate(m_value));

            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, so a date in March produces "2", and that text is what
            // gets matched against the month options' value attributes.
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            IControlVar dayOption = new ControlByName(m_dateInput.getElementName("day"));
            IControlVar monthOption = new ControlByName(m_dateInput.getElementName("month"));
            IControlVar yearOption = new ControlByName(m_dateInput.getElementName("year"));

            StringBuffer dateSelector = new StringBuffer();
            // All three declarations and the shared optionsList variable are emitted before any
            // option loop, because each generateSetOptionValue call reassigns optionsList.
            dateSelector.append(dayOption.getDeclareScript());
            dateSelector.append(monthOption.getDeclareScript());
            dateSelector.append(yearOption.getDeclareScript());
            dateSelector.append("var optionsList;\n");
            generateSetOptionValue(dateSelector, dayOption.getName(), Integer.toString(day));
            generateSetOptionValue(dateSelector, monthOption.getName(), Integer.toString(month));
            generateSetOptionValue(dateSelector, yearOption.getName(), Integer.toString(year));

            javaScript = dateSelector.toString();
        }
        return javaScript;
    }
    
    /**
     * Appends a loop that sets selected on every option whose value attribute equals the given
     * text, then fires change so page handlers react. If no option matches, nothing is selected
     * but change still fires.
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
        
        // Internet Explorer uses fireEvent('onchange'); other browsers get an HTMLEvents change
        // event created non-bubbling and non-cancelable.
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
