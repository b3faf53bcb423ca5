package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.TestFrameworkBootstrapService;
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
 * The class provides a represesntation of the JavaScript to select an option in a ListBox.
 * When invoked, event sets the selected option to the option that its
 * label or value matched thec pass in value.
 * @see ClientEvent
 * @see com.seldevia.web.test.require.AutomationAttribute
 * @see com.seldevia.web.test.recorder.TestStepRecorder
 * @see VariableManager
 */
public class ListBoxSetValueEvent extends ClientEvent implements ISetValueEventGenerator,
                         IControlEventProducer, IClientUserEventProducer{

    /**
     * Null on the reflection constructor; that instance only serves as generator or producer.
     */
    private ListBox m_list = null;
    private String  m_value = null;
    /**
     * Only the five-argument constructor sets this; the two-argument form and generateEvent always
     * match on the option's value attribute.
     */
    private boolean m_isLabel = false;      //whether the value specified is the label or value.
    private static final  String BASE_VARIABLE_NAME = "value";
    /**
     * When true, a matching option is toggled and other options keep their state; when false, the
     * match is selected and every other option is cleared.
     */
    private boolean m_isCtrlKeyDown = false;    //whether CTRL key is down, for multi-select ListBox

    //keys of the client user event arguments
    public static final String SELECTED_ITEM_LABEL = "itemLabel";
    /**
     * Read from the decoded client event arguments in produceNewListBoxSetValueEvent.
     */
    public static final String SELECTED_ITEM_VALUE = "itemValue";
    public static final String CONTROL_KEY_DOWN = "ctrlDown";

    /**
     * Default constructor, provided for reflection mechanism.
     */
    public ListBoxSetValueEvent(){

    }

    /**
     * Constructs a ListBoxSetValueEvent based on the given
     * Control and value.  The passed in value denotes the desired selected
     * option's value.
     *
     * @param list     The list control.
     * @param value    The value to be selected.       
     */
    public ListBoxSetValueEvent(ListBox list, String value){
       m_list = list;
       m_value = value;
    }


    /**
     * Constructs a ListBoxSetValueEvent based
     * on the given component and the control name specified.  It locates
     * the Control by the Component and control name
     * and then constructs the Javascript based on the control info.
     *
     * @param component   The Component object.
     * @param controlName   The name of the ListBox control.
     * @param value         The value to be set for the given ListBox.
     * @param isLabel       Whether the value specified is the label. If this flag
     *                      is set to false, the method treated the value as the option's
     *                      value.
     * @param controlDown    Whether the CONTORL key is down during the selection.
     *                       This is used for multi-select ListBox;
     */
    public ListBoxSetValueEvent(Component component, String controlName, String value,
                                           boolean isLabel, boolean controlDown){
      m_list = (ListBox)ControlHelper.getControl(component,controlName);
      if(m_list == null){
          throw new TestCaseError("failed to retrieve data dropdown list " + controlName +
                                  " from " + ComponentHelper.getTraceIdentity(component) );
      }

      m_isCtrlKeyDown = controlDown;
      m_isLabel = isLabel;
      m_value = value;

    }

    /**
     * @see ISetValueEventGenerator#isApplicable(Control)
     */
    public boolean isApplicable(Control c){
       return (c instanceof ListBox);
     }

     /**
     * @see ISetValueEventGenerator#generateEvent(Control, String)
     */
     public ClientEvent generateEvent( Control control, String value){
         // Always builds a value match with CTRL up; label matching and multi-select need the
         // five-argument constructor.
         return new ListBoxSetValueEvent((ListBox)control, value);
     }

    /**
     * The event render the Java Script based on the Control object.
     * The scipt will set the selected option to the value of the option that matches the given value.
     * @see ClientEvent#getJavaScript
     */
     public String getJavaScript() {
         IControlVar controlVar = new ControlByName(m_list.getElementName());
         StringBuffer javaScript   =  new StringBuffer();

         //declare the variable first
         javaScript.append(controlVar.getDeclareScript());

         // Stays false when no option matches, which triggers the client-side failure handler
         // below.
         javaScript.append("var found = false;\n");

         javaScript.append("var optionsList = ").append(controlVar.getName()).append(".getElementsByTagName('OPTION');\n");
         javaScript.append("for (i=0; i<optionsList.length;i++)\n");
         javaScript.append("{\n");
         javaScript.append("\tvar currentOption=optionsList[i];\n");
         if (m_isLabel){
             javaScript.append("\tvar currentOptionValue=currentOption.text;\n");  
         }
         else{
             // Reads the attribute rather than the property, so an option with no value attribute
             // gives null and never matches.
             javaScript.append("\tvar currentOptionValue=currentOption.getAttribute('value');\n");
         }

         // The value is escaped because it is placed inside a single-quoted script literal.
         javaScript.append("\tif (currentOptionValue == '").append(SafeHTMLString.escapeScriptLiteral(m_value)).append("')\n");
         javaScript.append("\t{\n");
         javaScript.append("\t\tfound = true;\n");

         // With CTRL down the branch toggles: the dangling else ends up attached to the brace
         // block appended next.
         if (m_isCtrlKeyDown){
             javaScript.append("\t\tif (currentOption.selected)\n");
             javaScript.append("\t\t{\n");
             javaScript.append("\t\t\tcurrentOption.selected = false;\n");
             javaScript.append("\t\t}\n");
             javaScript.append("\t\telse\n");
         }

         // Without CTRL this block is entered unconditionally after a match; with CTRL it becomes
         // the else of the toggle.
         javaScript.append("\t\t{\n");
         javaScript.append("\t\t\tcurrentOption.selected = true;\n");
         javaScript.append("\t\t}\n");
         javaScript.append("\t}\n");

        // Single-select mode clears every option that does not match, so at most the matching ones
        // stay selected.
        if (!m_isCtrlKeyDown){
            javaScript.append("\telse\n");
            javaScript.append("\t{\n");
            javaScript.append("\t\tcurrentOption.selected = false");
            javaScript.append("\t}\n");
        }
         javaScript.append("}\n");

        // Runs after the whole loop, so the failure is reported once, not per option.
        javaScript.append("if (found == false)\n");
        javaScript.append("{\n");

         //set error message to output the pass in value is not
         //found in given pull down list.
        if (m_isLabel){
            javaScript.append("\twdkTestAutomationClientSideFailureHandler('Option label ");
            javaScript.append(SafeHTMLString.escapeScriptLiteral(m_value)).append(" is not found in ListBox ").append(m_list.getName()).append(" ', window.location, '???');\n");
        }
        else{
            javaScript.append("\twdkTestAutomationClientSideFailureHandler('Option value ");
            javaScript.append(SafeHTMLString.escapeScriptLiteral(m_value)).append(" is not found in ListBox ").append(m_list.getName()).append(" ', window.location, '???');\n");
        }

        javaScript.append("}\n");

         //fire the 'onchange' event on the list

         if (ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE)){
            // Older Internet Explorer has no dispatchEvent; other browsers build a DOM change
            // event instead.
            javaScript.append(controlVar.getName()).append(".fireEvent('onchange');\n");
         }
         else{
             javaScript.append("var eventChange = document.createEvent(\"HTMLEvents\");");
             // Non-bubbling and not cancelable; it only reaches handlers on the list itself.
             javaScript.append("eventChange.initEvent(\"change\",false,false);");
             javaScript.append(controlVar.getName()).append(".dispatchEvent(eventChange);");
         }

        return javaScript.toString();
     }

    /**
     * @see com.seldevia.web.test.recorder.IControlEventProducer#produce(String, java.io.PrintWriter, com.seldevia.web.test.recorder.IEventStore, String)    
     */
    public String[] produce( String id, PrintWriter writer,  IEventStore store, String actionName){
        String [] clientScripts = null;
        IEventStore.Event currentControlEvent;

        // The store may hold either a control event or a client user event; both are handled the
        // same below.
        if (store.isControlEventCurrent()){
            currentControlEvent = store.getCurrentControlEvent(this);
        }
        else{
            currentControlEvent = store.getCurrentUserEvent(this);
        }

        //continue only if currentControlEvent exist
        if ( currentControlEvent != null ){
            Control control = currentControlEvent.getControl();

            if ( control != null ){
                Component component = currentControlEvent.getComponent();

                if (isApplicable(control)){
                    // Marks the event consumed before producing code, so it is taken only when
                    // this producer is applicable.
                    store.handleCurrentEvent();
                    // A component whose id differs from the page id is remote and must be fetched
                    // by a generated getter method.
                    boolean isRemote = !component.getId().equals(id);

                    String script;

                    //for remote component, just store the infos, don't
                    //build the expression now. We need WDK to reinstantiate
                    //the component and wait for it to be available first
                    //before we can access it
                    if (isRemote){
                        script = produceRemoteListBoxSetValueEvent(writer, control, currentControlEvent, actionName);
                        // The remote call is wrapped so it runs within the frame of the recorded
                        // event.
                        script = EventProducerHelper.wrapFrameClientEvent(currentControlEvent, script);
                    }
                    else{
                        // The literal "component" becomes the constructor argument in the
                        // generated Java code.
                        script = produceNewListBoxSetValueEvent("component", control, currentControlEvent);
                    }
                    clientScripts = new String[]{script};
                }
            }
        }

        // Null when no event is current, the control is missing, or the control is not a ListBox.
        return clientScripts;
    }

    /**
     * This method is used to find the Option intance from the list box object that matches
     * the pass in value
     * 
     * @param box     The list box to search
     * @param value   The value to serach for
     * @return Label of the Option whose value matches the pass in value. If no
     *         match is found, returns null.
     */
    private String resolveLabelFromValue(ListBox box, String value){
        String outLabel = null;
        if (value != null){
            // Unchecked cast; the first option whose value equals the given value wins, so
            // duplicate values resolve to the earliest label.
            for (Option oneOption : (List<Option>)box.getOptions()){
                // A null option value here throws NullPointerException.
                if (oneOption.getValue().equals(value)){
                    outLabel = oneOption.getLabel();
                    break;
                }
            }
        }

        return outLabel;
    }
    /**
     * Produce the "new ListBoxSetValueEvent" through static method call, and the
     * specified component as expression
     * @param componentLiteral        Expression that wll be used as a component parameter
     * @param control                 The contorl associated with this event 
     * @param currentControlEvent     The current control event
     * @return The java code for instantiating the listorc event
     */
    private String produceNewListBoxSetValueEvent(String componentLiteral, Control control,
                                                    IEventStore.Event currentControlEvent){

        TestFrameworkBootstrapService service = TestFrameworkBootstrapService.getService();

        StringBuffer javaExpBuffer = new StringBuffer();
        javaExpBuffer.append("new ListBoxSetValueEvent(")
                     .append(componentLiteral)
                     .append(", ");

        // A nameless control produces an unquoted placeholder that the test author must replace
        // before the code compiles.
        if ( control.getName() == null || control.getName().length() == 0){
            javaExpBuffer.append("<fill in name here>, ");
        }
        else{
            javaExpBuffer.append(EventProducerHelper.quote(control.getName()))
                         .append(", ");
        }

        //The method parameters
        String isLabelExp, isControlKeyDown;

        String listOptionValue = currentControlEvent.getNewValue();

        // Any non-empty recorded value, or any plain control event, takes this branch; only a
        // client user event with an empty value decodes its arguments.
        if ((listOptionValue != null && listOptionValue.length() != 0)
                || !(currentControlEvent instanceof IEventStore.ClientUserEvent)){
            // CTRL state is only known from client user events, so this path always records a
            // single selection.
            isControlKeyDown = "false";
            if (service != null && service.isLocaleAgnosticRecording()){
                //at locale agnostic mode, use the option's value
                isLabelExp = "false";
            }
            else{
                //use the label of the option that has the recorded value, if any
                String optionLabel = resolveLabelFromValue((ListBox)control, listOptionValue);
                // Recording by label is preferred; if no option carries the value, the raw value
                // is kept and matched as a value.
                if (optionLabel != null){
                    listOptionValue = optionLabel;
                    isLabelExp = "true";
                }
                else{
                    isLabelExp = "false";
                }
            }
        }
        else{
            //user event from the client side provides the selected option's
            //label, the option's value and the state of the CTRL key
            ArgumentList args =
                ArgumentList.decode(((IEventStore.ClientUserEvent)currentControlEvent).getEventArgs());

            String selectedLabel = args.get(SELECTED_ITEM_LABEL);
            String selectedValue = args.get(SELECTED_ITEM_VALUE);
            // Emitted verbatim as a Java boolean literal; null here would produce the text "null"
            // in the generated call.
            isControlKeyDown = args.get(CONTROL_KEY_DOWN);

            if (service != null && service.isLocaleAgnosticRecording()){
                //at locale agnoctic mode, use the option's value
                isLabelExp = "false";
                // Locale-agnostic mode records the value because labels may change with the UI
                // language.
                listOptionValue = selectedValue;
            }
            else{
                isLabelExp = "true";
                listOptionValue = selectedLabel;
            }
        }

        // A missing value produces a placeholder call with no isLabel or CTRL arguments, which
        // must be completed by hand.
        if (listOptionValue == null){
            javaExpBuffer.append("'<fill in value here>')");
        }
        else{
            String valueVarExp;

            //now if in config test mode, services will provide access
            //to the TestStepRecorder object
            if ( TestStepRecorder.isRecordingConfig() ){
                VariableManager varMan  = TestStepRecorder.getInstance().getVariableManager();

                // Names are made unique per recording from the base "value".
                String uniqueVarName = varMan.getUniqueVariableName(BASE_VARIABLE_NAME);
                String quotedVarName = EventProducerHelper.quote(uniqueVarName);

                valueVarExp = "getVariable(" +  quotedVarName + ")";

                //save the value of the list box into the specified variable name
                //into the var manager.
                varMan.saveVariableValue(uniqueVarName, listOptionValue);
            }
            else{
                valueVarExp = EventProducerHelper.quote(listOptionValue);
            }

            //assign the variable value

            javaExpBuffer.append(valueVarExp).append(",")
                         .append(isLabelExp).append(",")
                         .append(isControlKeyDown).append(")");
        }

        return javaExpBuffer.toString();
    }

    /**
     * Recording listbox event method.
     * @param writer                 Writer for the generated java code
     * @param control                Listbox control
     * @param currentControlEvent    The current control event
     * @param methodNamePrefix       Prefix to use for methods
     * @return The call expression of the generated method
     */
    private String produceRemoteListBoxSetValueEvent(PrintWriter writer, Control control,
                                                     IEventStore.Event currentControlEvent,
                                                     String methodNamePrefix){

        IndentedPrintWriter w = new  IndentedPrintWriter(writer);
        // For example, a prefix "step3_" yields the method name "step3_generate".
        String methodName = methodNamePrefix + "generate";

        //The generate method
        w.println(" ");
        w.print("private ClientEvent ");
        w.print(methodName);
        w.println("()");
        w.println("{");
        w.incrementTab();

        // Writes the getter code to w and returns the expression that refers to the remote
        // component.
        String componentRef = EventProducerHelper.produceRemoteComponentGetter(w, currentControlEvent.getComponent().getId());

        String modifiedScript = produceNewListBoxSetValueEvent(componentRef, control, currentControlEvent);

        //return statement
        w.println();
        // The generated method body returns the constructor call built with that component
        // expression.
        w.println("return " + modifiedScript + ";");

        w.decrementTab();
        w.println("}");   

        // Returned as a call expression so the caller can embed it in its own generated code.
        return methodName + "()";
    }
}
