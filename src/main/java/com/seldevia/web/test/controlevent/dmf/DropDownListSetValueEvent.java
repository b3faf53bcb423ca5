package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.TestFrameworkBootstrapService;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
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
import java.util.List;

/**
 * The event to select an option of a DropdownList or a Combo control.
 */
public class DropDownListSetValueEvent extends ClientEvent
    implements ISetValueEventGenerator, IControlEventProducer, IClientUserEventProducer
{
    /**
     * The Combo/DropDownList control.
     */
    private DropDownList m_list = null;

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

    /**
     * Name to be given to this event class in the automation script.
     */
    private static final String EVENT_CLASS_NAME = "DropDownListSetValueEvent";

    /**
     * Event argument key of the selected option label.
     */
    public static final String SELECTED_ITEM_LABEL = "itemLabel";

    /**
     * Event argument key of the selected option value.
     */
    public static final String SELECTED_ITEM_VALUE = "itemValue";

    public DropDownListSetValueEvent()
    {
    }

    /**
     * Select an option given its value from a dropdown list.
     *
     * @param list  The DropDown/Combo control.
     * @param value The option to be selected.
     */
    public DropDownListSetValueEvent(DropDownList list, String value)
    {
        // Values given this way are matched against the option value attribute, never the visible
        // label.
        this(list, value, false);
    }

    /**
     * Select an option from a dropdown list.
     *
     * @param list    The DropDown/Combo control.
     * @param value   The option to be selected.
     * @param isLabel true if value is a value label.
     */
    public DropDownListSetValueEvent(DropDownList list, String value, boolean isLabel)
    {
        m_list = list;
        m_isLabel = isLabel;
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
    public DropDownListSetValueEvent(Component component, String controlName, String value,
                                     boolean isLabel)
    {
        // The cast assumes the named control is a DropDownList; a control of another type fails
        // here with a ClassCastException before the null check runs.
        m_list = (DropDownList) ControlHelper.getControl(component, controlName);
        m_isLabel = isLabel;
        m_value = value;
        // Throws at construction time so a test with a wrong control name fails at once rather
        // than when the script is run.
        if (m_list == null)
        {
            throw new TestCaseError("failed to retrieve data dropdown list " + controlName +
                    " from " + ComponentHelper.getTraceIdentity(component));
        }
    }

    /**
     * Retrieves the data-bound dropdownlist/combo control
     * to be set, therefore the context and argument list is needed.
     *
     * @param component    The component which defined the control. The control should exists in it.
     * @param controlName  The name of the control (dropdownlist/combo) defined in the component.
     * @param argList      The context and argument list of the control defined in the component.
     * @param label        The value (or label) of the option to be selected.
     * @param allowIndices true if the label parameter is an option label.
     */
    public DropDownListSetValueEvent(Component component, String controlName,
                                     ArgumentList argList, String label, boolean allowIndices)
    {
        m_list = (DropDownList) ControlHelper.getDataBoundControl(
                component, controlName, argList);
        // Despite its name, allowIndices is stored as the label flag: true makes the script match
        // option text instead of the value attribute.
        m_isLabel = allowIndices;
        m_value = label;
        if (m_list == null)
        {
            // argList is dereferenced here, so a null argument list turns the intended
            // TestCaseError into a NullPointerException.
            throw new TestCaseError("failed to retrieve data dropdown list " + controlName + "with arguments " + argList.toString() + " from " + ComponentHelper.getTraceIdentity(component));
        }
    }

    /**
     * Returns true if the control is a dropdownlist or a combo control.
     */
    public boolean isApplicable(Control control)
    {
        return control instanceof DropDownList;
    }

    /**
     * Generates the event. (ISetValueEventGenerator)
     */
    public ClientEvent generateEvent(Control control, String text)
    {
        // Recorded text is always treated as an option value, not a label.
        return new DropDownListSetValueEvent((DropDownList) control, text);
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
        // The value is escaped because it is placed inside a single-quoted script literal below.
        String localvalue = SafeHTMLString.escapeScriptLiteral(m_value);
        // Editable lists (combos) accept free text, so option matching only applies to
        // non-editable lists.
        if (!m_list.isEditable())
        {
            sb.append("var optionsList = ").append(listVar.getName()).append(".getElementsByTagName('OPTION');\n");
            sb.append("var found = false;");
            sb.append("for (i=0; i<optionsList.length;i++)\n");
            sb.append("{\n");
            sb.append("\tvar currentOption=optionsList[i];\n");
            // Label mode compares the displayed option text; value mode compares the raw value
            // attribute.
            if (m_isLabel)
            {
                sb.append("\tvar currentOptionValue=currentOption.text;\n");
            }
            else
            {
                sb.append("\tvar currentOptionValue=currentOption.getAttribute('value');\n");
            }
            // Every matching option is selected, not only the first, because the loop does not
            // break.
            sb.append("\tif (currentOptionValue == '").append(localvalue).append("')\n");
            sb.append("\t{\n");
            sb.append("\t\tfound = true;\n");
            sb.append("\t\tif (!currentOption.selected)\n");
            sb.append("\t\t{\n");
            sb.append("\t\t\tcurrentOption.selected = true;\n");
            sb.append("\t\t}\n");
            sb.append("\t}\n");
            sb.append("}\n");
            // A missing option is reported through the client-side failure handler instead of
            // silently leaving the selection unchanged.
            sb.append("if (found == false)\n");
            sb.append("{\n");
            if (m_isLabel)
            {
                sb.append("\twdkTestAutomationClientSideFailureHandler(").append("'Option label ").append(localvalue).append(" is not found in DropDownList ").append(m_list.getName()).append(" ', window.location, '???');\n");
            }
            else
            {
                sb.append("\twdkTestAutomationClientSideFailureHandler(").append("'Option value ").append(localvalue).append(" is not found in DropDownList ").append(m_list.getName()).append(" ', window.location, '???');\n");
            }
            sb.append("}\n");

            // Setting selected from script does not fire onchange, so the change event is raised
            // explicitly; MSIE needs fireEvent, other browsers a dispatched HTMLEvents change.
            ClientInfo clientInfo = ClientInfoService.getInfo();
            if (clientInfo.isBrowser(ClientInfo.MSIE))
            {
                sb.append(listVar.getName()).append(".fireEvent('onchange');\n");
            }
            else
            {
                sb.append("var eventChange = document.createEvent(\"HTMLEvents\");");
                // The change event is created with bubbling and cancelling both disabled.
                sb.append("eventChange.initEvent(\"change\",false,false);");
                sb.append(listVar.getName()).append(".dispatchEvent(eventChange);");
            }
        }
        else
        {
            // for a combobox control use a generic ControlSetValue event to fire onchange
            sb.append(new ControlSetValueEvent(listVar, localvalue).getJavaScript());
        }
        return sb.toString();
    }

    public String[] produce(String componentId, PrintWriter out, IEventStore store,
                            String methodName)
    {
        String[] eventMethodNames = null;
        IEventStore.Event event = null;
        // A pending control event takes precedence; only otherwise is the current user event
        // consulted.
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
                    // The event is marked handled before code is produced so no other producer
                    // emits it again.
                    store.handleCurrentEvent();
                    // The event is remote when its component id differs from the component being
                    // recorded; comp is assumed non-null here.
                    boolean isRemoteComp = !comp.getId().equals(componentId);
                    String eventMethodName = null;
                    // Data-bound controls need their argument list in the generated call, so they
                    // take a separate path regardless of remoteness.
                    if (event.isDataBound())
                    {
                        eventMethodName = produceDataBoundDropDownListSetValueEvent(componentId, out, ctrl, event, methodName);
                    }
                    else
                    {
                        if (isRemoteComp)
                        {
                            //The event occurs in another component
                            eventMethodName = EventProducerHelper.wrapFrameClientEvent(event,
                                    produceRemoteDropDownListSetValueEvent(out, ctrl, event, methodName));
                        }
                        else
                        {
                            eventMethodName = produceNewDropDownListSetValueEvent(
                                    "component", ctrl, event, null);
                        }
                    }
                    eventMethodNames = new String[1];
                    eventMethodNames[0] = eventMethodName;
                }
            }
        }
        // Returns null when no applicable event was current, which tells the caller this producer
        // emitted nothing.
        return eventMethodNames;
    }


    /**
     * Resolve the option value to its corresponding label.
     */
    private String resolveLabelFromValue(DropDownList list, String targetValue)
    {
        // Returns null when the value is null or no option matches; the first matching option
        // wins.
        if (targetValue != null)
        {
            List options = list.getOptions();
            for (int i = 0; i < options.size(); i++)
            {
                Option option = (Option) options.get(i);
                // Assumes every option has a non-null value, otherwise this throws a
                // NullPointerException.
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
    private String produceNewDropDownListSetValueEvent(String compGetter, Control ctrl, IEventStore.Event event, String methodName)
    {
        TestFrameworkBootstrapService tfs = TestFrameworkBootstrapService.getService();
        StringBuffer buf = new StringBuffer();
        buf.append("new ").append(EVENT_CLASS_NAME).append("(").append(compGetter).append(", ");
        // A nameless control gets a placeholder the test author must replace by hand.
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
        boolean startRecorderInLabelSupport = true;
        String showLabel = "false";
       	// An empty value on a client user event means the selection came through the event
       	// arguments, which carry both the value and the label.
       	if ( ( value == null || value.length() == 0)
       	   && ( event instanceof IEventStore.ClientUserEvent)
       	   )
        {
            startRecorderInLabelSupport = false;
            ArgumentList argList = ArgumentList.decode(((IEventStore.ClientUserEvent) event).getEventArgs());
            String val = argList.get(SELECTED_ITEM_VALUE);
            String label = argList.get(SELECTED_ITEM_LABEL);
            // Locale-agnostic recording keeps the option value, because labels may be translated;
            // otherwise the label is recorded and flagged as such.
            if (tfs != null  && tfs.isLocaleAgnosticRecording())
	      {
                showLabel = "false";
                value = val;
            }
            else 
            {
                value = label;
                showLabel = "true";
            }
        }
       	else
       	{
       		// In locale-agnostic mode the value is never converted to its label.
       		if ((tfs!= null ) && tfs.isLocaleAgnosticRecording() ){
       			startRecorderInLabelSupport = false;
       		}
       	}
       	
        // For example, a recorded value "42" whose option label is "Draft" is emitted as "Draft"
        // with showLabel true.
        if(startRecorderInLabelSupport){
	        String label = resolveLabelFromValue((DropDownList) ctrl, value);
	        if (label != null)
	        {
	            value = label;
	            showLabel = "true";
	        }
        }
       
        // With no value, the placeholder is emitted without the label flag, so the generated call
        // has one argument fewer.
        if (value == null)
        {
            buf.append("'<fill in value here>'");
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
            buf.append(", ").append(showLabel);
        }
        // The method name, when given, is appended as the last constructor argument.
        if (methodName == null || methodName.length() == 0)
        {
            buf.append(")");
        }
        else
        {
            buf.append(", ").append(methodName).append(")");
        }
        return buf.toString();
    }

    /**
     * Given a DropDownList in a remote component generate the SetValue Event for the servlet framework.
     */
    private String produceRemoteDropDownListSetValueEvent(PrintWriter out, Control ctrl, IEventStore.Event event, String methodName)
    {
        String compGetter = "remoteComponent";
        return EventProducerHelper.wrapRemoteNewEvent(out,
                produceNewDropDownListSetValueEvent(compGetter, ctrl, event, null),
                compGetter, event, methodName);
    }

    /**
     * Given the component variable name, the control and the event, produce the DropDownList event for the servlet test framework.
     */
    private String produceDataBoundDropDownListSetValueEvent(String compGetter, PrintWriter out, Control ctrl, IEventStore.Event event, String methodName)
    {
        String valueArg = null;
        String labelArg = null;
        TestFrameworkBootstrapService tfs = TestFrameworkBootstrapService.getService();
        // value can be actual value or label
        String value = event.getNewValue();
        boolean startRecorderInLabelSupport= true;
        String showLabel = "false";
        // Same value and label resolution as for non-data-bound lists; the two must stay in step.
        if ((value == null || value.length() == 0)
      	    && ( event instanceof IEventStore.ClientUserEvent)
      	 )
        {
            startRecorderInLabelSupport = false;
            ArgumentList argList = ArgumentList.decode(((IEventStore.ClientUserEvent) event).getEventArgs());
            String val = argList.get(SELECTED_ITEM_VALUE);
            String label = argList.get(SELECTED_ITEM_LABEL);
            if (tfs != null && tfs.isLocaleAgnosticRecording())
         	{
               value = val;
              showLabel = "false";
            }
            else
          	{
        	   value = label;
               showLabel = "true";
            }
        }
        else
       	{
       		if ((tfs!= null ) && tfs.isLocaleAgnosticRecording() ){
       			startRecorderInLabelSupport = false;
       		}
       	}
        if(startRecorderInLabelSupport){
	        String label = resolveLabelFromValue((DropDownList) ctrl, value);
	        if (label != null)
	        {
	            value = label;
	            showLabel = "true";
	        }
        }
        // Unlike the non-data-bound path, the label flag is always passed, even with the
        // placeholder value.
        if (value == null)
        {
            valueArg = "'<fill in value here>'";
        }
        else
        {
            // Save it as a variable.
            if (TestStepRecorder.isRecordingConfig())
            {
                TestStepRecorder recorder = TestStepRecorder.getInstance();
                VariableManager varManager = recorder.getVariableManager();
                String varName = varManager.getUniqueVariableName(BASE_VARIABLE_NAME);
                String quotedVarName1 = EventProducerHelper.quote(varName);
                valueArg = "getVariable(" + quotedVarName1 + ")";
                varManager.saveVariableValue(varName, value);
            }
            else
            {
                valueArg = EventProducerHelper.quote(value);
            }
        }
        labelArg = showLabel;
        String[] args =
                {
                        valueArg,
                        labelArg
                };
        // The event's argument list is passed on so the replayed event can find the same
        // data-bound control.
        return EventProducerHelper.produceEvent(EVENT_CLASS_NAME, compGetter, event,
                event.getArgumentList(), args, out, methodName);
    }

}
