package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.format.DropdownOrLabel;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.recorder.IClientUserEventProducer;
import com.seldevia.web.test.recorder.IControlEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.recorder.IndentedPrintWriter;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.test.recorder.VariableManager;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;
import com.seldevia.web.test.util.EventProducerHelper;
import com.seldevia.web.util.SafeHTMLString;

import java.io.PrintWriter;
import java.util.List;

/**
 * The event to select an option of a DropdownOrLabel.<br>
 */
public class DropdownOrLabelSetValueEvent extends ClientEvent
    implements ISetValueEventGenerator, IControlEventProducer, IClientUserEventProducer
{
    /**
     * The DropdownOrLabel control.
     */
    private DropdownOrLabel m_list = null;

    /**
     * The option to be selected from the Combo/DropDownList control.
     */
    private String m_value = null;

    /**
     * true if m_value is the option label and not the value.
     */
    private boolean m_isLabel = false;

    /**
     * Used to generate the automation script code. The script variable name will begin with this.
     */
    private static final String BASE_VARIABLE_NAME = "value";

    public DropdownOrLabelSetValueEvent()
    {
    }

    /**
     * Select an option given its value from a dropdown list.
     *
     * @param list  The DropDown/Combo control.
     * @param value The option to be selected.
     */
    public DropdownOrLabelSetValueEvent(DropdownOrLabel list, String value)
    {
        // m_isLabel stays false here, so the value is matched against option values.
        m_list = list;
        m_value = value;
    }

    /**
     * Select an option from a dropdown list.
     *
     * @param component   The component which defined the control. The control should exists in it.
     * @param controlName The name of the control (dropdownlist/combo) defined in the component
     * @param value       The value (or label) of the option to be selected.
     * @param isLabel     true if the value parameter is an option label.
     */
    public DropdownOrLabelSetValueEvent(Component component, String controlName, String value,
                                        boolean isLabel)
    {
        // The cast assumes the named control is a DropdownOrLabel; the null check only covers a
        // missing control.
        m_list = (DropdownOrLabel) ControlHelper.getControl(component, controlName);
        m_isLabel = isLabel;
        m_value = value;
        if (m_list == null)
        {
            throw new TestCaseError("failed to retrieve data dropdown list " + controlName +
                    " from " + ComponentHelper.getTraceIdentity(component));
        }
    }

    /**
     * Returns true if the control is a DropdownOrLabel control.
     */
    public boolean isApplicable(Control control)
    {
        return control instanceof DropdownOrLabel;
    }

    /**
     * Generates the event. (ISetValueEventGenerator)
     */
    public ClientEvent generateEvent(Control control, String text)
    {
        return new DropdownOrLabelSetValueEvent((DropdownOrLabel) control, text);
    }

    /**
     *
     * @return the java script code for this event.
     */
    public String getJavaScript()
    {
        IControlVar listVar = new ControlByName(m_list.getElementName());
        StringBuffer sb = new StringBuffer();
        sb.append(listVar.getDeclareScript());
        // A null value is kept as null and then written literally as the text null into the script
        // comparison.
        String localvalue = m_value != null ? SafeHTMLString.escapeScriptLiteral(m_value) : null;
        sb.append("var optionsList = ").append(listVar.getName()).
                append(".getElementsByTagName('OPTION');\n");
        sb.append("var found = false;");
        sb.append("for (i=0; i<optionsList.length;i++)\n");
        sb.append("{\n");
        sb.append("\tvar currentOption=optionsList[i];\n");
        // Label mode compares option text; value mode compares the value attribute.
        if (m_isLabel)
        {
            sb.append("\tvar currentOptionValue=currentOption.text;\n");
        }
        else
        {
            sb.append("\tvar currentOptionValue=currentOption.getAttribute('value');\n");
        }
        sb.append("\tif (currentOptionValue == '").append(localvalue).append("')\n");
        sb.append("\t{\n");
        sb.append("\t\tfound = true;\n");
        sb.append("\t\tif (!currentOption.selected)\n");
        sb.append("\t\t{\n");
        sb.append("\t\t\tcurrentOption.selected = true;\n");
        sb.append("\t\t}\n");
        sb.append("\t}\n");
        sb.append("}\n");
        sb.append("if (found == false)\n");
        sb.append("{\n");
        if (m_isLabel)
        {
            sb.append("\twdkTestAutomationClientSideFailureHandler(").append("'Option label ").
                    append(localvalue).append(" is not found in DropDownList ").append(
                            m_list.getName()).append(" ', window.location, '???');\n");
        }
        else
        {
            sb.append("\twdkTestAutomationClientSideFailureHandler(").append("'Option value ").
                    append(localvalue).append(" is not found in DropDownList ").append(
                            m_list.getName()).append(" ', window.location, '???');\n");
        }
        sb.append("}\n");

        ClientInfo clientInfo = ClientInfoService.getInfo();
        // Selecting through script does not fire onchange, so it is raised explicitly per browser.
        if (clientInfo.isBrowser(ClientInfo.MSIE))
        {
            sb.append(listVar.getName()).append(".fireEvent('onchange');\n");
        }
        else
        {
            sb.append("var eventChange = document.createEvent(\"HTMLEvents\");");
            sb.append("eventChange.initEvent(\"change\",false,false);");
            sb.append(listVar.getName()).append(".dispatchEvent(eventChange);");
        }


        return sb.toString();
    }

    public String[] produce(String componentId, PrintWriter out, IEventStore store,
                            String methodName)
    {
        String[] eventMethodNames = null;
        IEventStore.Event event = null;
        if (store.isControlEventCurrent())
        {
            event = store.getCurrentControlEvent(this);
        }
        else
        {
            event = store.getCurrentUserEvent(this);
        }
        if (event != null)
        {
            Control ctrl = event.getControl();
            if (ctrl != null)
            {
                Component comp = event.getComponent();
                if (isApplicable(ctrl))
                {
                    // Marks the event handled so no other producer emits it again.
                    store.handleCurrentEvent();
                    String eventMethodName = null;
                    // comp is assumed non-null; a remote component gets a generated helper method
                    // instead of an inline event.
                    boolean isRemoteComp = !comp.getId().equals(componentId);
                    // The event occurs in another component
                    if (isRemoteComp)
                    {
                        eventMethodName = EventProducerHelper.wrapFrameClientEvent(event,
                                produceRemoteDropDownListSetValueEvent(out, ctrl, event, methodName));
                    }
                    else
                    {
                        eventMethodName = produceNewDropDownListSetValueEvent("component", ctrl, event);
                    }
                    eventMethodNames = new String[1];
                    eventMethodNames[0] = eventMethodName;
                }
            }
        }
        return eventMethodNames;
    }


    /**
     * Resolve the option value to its corresponding label.
     */
    private String resolveLabelFromValue(DropdownOrLabel dropdownOrLabel, String targetValue)
    {
        if (targetValue != null)
        {
            // Assumes the actual wrapped control is a DropDownList; otherwise the cast throws.
            List options = ((DropDownList) dropdownOrLabel.getActualControl()).getOptions();
            for (int i = 0; i < options.size(); i++)
            {
                Option option = (Option) options.get(i);
                if (option.getValue().equals(targetValue))
                {
                    return option.getLabel();
                }
            }
        }
        return null;
    }

    /**
     * Given the component variable name, the control and the event, produce the DropDownList
     * event for the servlet test framework.
     */
    private String produceNewDropDownListSetValueEvent(String compGetter, Control ctrl, IEventStore.Event event)
    {
        StringBuffer buf = new StringBuffer();
        // The generated script builds a DropdownOrLabelSetValueEvent through its constructor
        // taking the component, control name, value and label flag.
        buf.append("new ").append("DropdownOrLabelSetValueEvent").append("(").append(compGetter).
                append(", ");
        if (ctrl.getName() == null || ctrl.getName().length() == 0)
        {
            buf.append("<fill in name here>").append(", ");
        }
        else
        {
            buf.append(EventProducerHelper.quote(ctrl.getName())).append(", ");
        }
        // value can be actual value or label
        String value = event.getNewValue();
        boolean showLabel = false;
        // Here the raw event argument string is taken as the label as a whole, without decoding it
        // into value and label parts.
        if ((value == null || value.length() == 0) && (event instanceof IEventStore.ClientUserEvent))
        {
            value = ((IEventStore.ClientUserEvent) event).getEventArgs();
            showLabel = true;
        }
        else
        {
            String label = resolveLabelFromValue((DropdownOrLabel) ctrl, value);
            if (label != null)
            {
                value = label;
                showLabel = true;
            }
        }
        if (value == null)
        {
            // The placeholder closes the call with no label flag, leaving the call one argument
            // short.
            buf.append("'<fill in value here>'").append(")");
        }
        else
        {
            // Save it as a variable.
            if (TestStepRecorder.isRecordingConfig())
            {
                TestStepRecorder recorder = TestStepRecorder.getInstance();
                VariableManager varManager = recorder.getVariableManager();
                String varName = varManager.getUniqueVariableName(BASE_VARIABLE_NAME);
                String value1 = EventProducerHelper.quote(varName);
                buf.append("getVariable(").append(value1).append(")");
                varManager.saveVariableValue(varName, value);
            }
            else
            {
                buf.append(EventProducerHelper.quote(value));
            }
            buf.append(",").append(showLabel).append(")");
        }
        return buf.toString();
    }

    /**
     * Given a DropDownList in a remote component generate the SetValue Event for the servlet framework.
     */
    private String produceRemoteDropDownListSetValueEvent(PrintWriter out, Control ctrl, IEventStore.Event event, String methodName)
    {
        IndentedPrintWriter ipw = new IndentedPrintWriter(out);
        // The helper method name is the given method name with "generate" appended, for example
        // "step3generate".
        String method = methodName + "generate";
        ipw.println(" ");
        ipw.print("private ClientEvent ");
        ipw.print(method);
        ipw.println("()");
        ipw.println("{");
        ipw.incrementTab();
        // The remote component getter is written into the helper method body before the return
        // statement that uses it.
        String compGetter = EventProducerHelper.produceRemoteComponentGetter(ipw, event.getComponent().getId());
        String newEvent = produceNewDropDownListSetValueEvent(compGetter, ctrl, event);
        ipw.println();
        ipw.println("return " + newEvent + ";");
        ipw.decrementTab();
        ipw.println("}");
        return method + "()";
    }
}
