/*
 * Replays and records a selection in an XForms list box for browser test scripts. On replay, the
 * constructor resolves the list box on a component. getJavaScript then builds browser script that
 * picks an option by value or label, or sets a typed value, or checks a radio button, depending on
 * the targeted element. On recording, produce reads the current user event from the event store
 * and decodes its arguments. It hands them to one of two nested producers, which write a `new
 * XFormsListBoxEvent(...)` statement whose value is stored under a fresh recorder variable. Events
 * raised in another frame are wrapped through EventProducerHelper.
 */
package com.seldevia.web.test.controlevent.dmfx.xforms;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsListBox;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.TestFrameworkBootstrapService;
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
 * Serves both as a replayable client event and as the producer the recorder asks to turn list box
 * user events into test statements.
 */
public class XFormsListBoxEvent
    extends ClientEvent
    implements IControlEventProducer, IClientUserEventProducer
{
    /**
     * Set by the full constructors and dereferenced by getJavaScript; an instance made with the
     * no-argument constructor leaves it null.
     */
    private XFormsListBox m_list = null;
    /**
     * When true, the replay script compares each option's displayed text rather than its value
     * attribute.
     */
    private boolean m_isLabel = false;
    /**
     * When true, the matching option's selection is toggled and other options keep their state.
     * When false, the match becomes the only selected option.
     */
    private boolean m_isCtrlKeyDown = false;
    /**
     * The literal string "null" targets the list box element itself. The radio and default-suffix
     * names route to the special branches of getJavaScript, and any other name is resolved through
     * getElementName.
     */
    private String m_controlElementName = null;
    /**
     * Option value or label to match, or the text to set, depending on the branch taken in
     * getJavaScript.
     */
    private String m_value = null;

    /**
     * Prefix given to VariableManager.getUniqueVariableName when a recorded statement needs a
     * variable for its value.
     */
    private static final String BASE_VARIABLE_NAME = "xformsListBox";
    
    /**
     * Element name that makes getJavaScript emit the radio-button loop instead of the option loop.
     */
    private static final String LIST_BOX_OPEN_SELECTION_RADIO = "__LIST_BOX_RADIO_SELECTION";

    /**
     * Keys read from the ArgumentList decoded from a user event's argument string in produce.
     */
    public static final String SELECTED_ITEM_LABEL = "itemLabel";

    public static final String SELECTED_ITEM_VALUE = "itemValue";

    /**
     * key declaration for additional event information. This key is used in
     * ClientUserEvent of IEventStore
     */
    public static final String NON_LISTBOX_VALUE = "nonListBoxValue";

    /**
     * Its value is parsed with Boolean.parseBoolean, so only "true" in any letter case counts as
     * the Ctrl key being down.
     */
    public static final String CONTROL_KEY_DOWN = "ctrlDown";

    public XFormsListBoxEvent()
    {
    }

    /**
     * The cast fails with ClassCastException if the named control is of another type. A missing
     * control raises TestCaseError naming the control and the component's trace identity.
     */
    public XFormsListBoxEvent(Component component, String controlName, String controlElementName, String value)
    {
        this.m_list = (XFormsListBox)ControlHelper.getControl(component, controlName);
        if (m_list == null)
        {
            throw new TestCaseError(new StringBuffer().append("Failed to retrieve data paging control ").append(controlName).append(" from ").append(ComponentHelper.getTraceIdentity(component)).toString());
        }

        m_controlElementName = controlElementName;
        m_value = value;
    }

    /**
     * Argument order matches the statement ListBoxEventProducer writes: component, control name,
     * element name, value variable, label flag, Ctrl flag.
     */
    public XFormsListBoxEvent(Component component, String controlName, String controlElementName, String value, boolean isLabel, boolean isCtrlKeyDown)
    {
        this(component, controlName, controlElementName, value);
        m_isLabel = isLabel;
        m_isCtrlKeyDown = isCtrlKeyDown;
    }

    /**
     * Builds the replay script as one string; nothing is sent to the browser here.
     */
    public String getJavaScript()
    {
        StringBuffer jsBuf = new StringBuffer();
        String elementName = null;
        // Compares against the text "null", not a null reference; a null m_controlElementName
        // throws NullPointerException here.
        if(m_controlElementName.equals("null"))
        {
            elementName = m_list.getElementName();
        }
        else
        {
            elementName = m_list.getElementName(m_controlElementName);
        }
        // The option loop runs unless the radio element is named, or the main element is targeted
        // on a single-select open-selection list. Example: element "null", isOpenSelection true,
        // isMultable false makes the condition false, so the radio loop is emitted.
        if(!m_controlElementName.equals(LIST_BOX_OPEN_SELECTION_RADIO) && (!m_controlElementName.equals("null")
                || !m_list.isOpenSelection() || m_list.isMultable()))
        {
            // The default-suffix element gets its value written directly instead of through an
            // option search.
            if(!m_controlElementName
                    .equals("__OPEN_SELECTION_DEFAULT_SUFFIX"))
            {
                IControlVar controlVar = new ControlByName(elementName);
                jsBuf.append(controlVar.getDeclareScript());
                // The found flag lets the script report a failure after the loop when no option
                // matched.
                jsBuf.append("var found = false;\n");
                jsBuf.append("var optionsList = ").append(controlVar.getName())
                        .append(".getElementsByTagName('OPTION');\n");
                jsBuf.append("for (i=0; i<optionsList.length;i++)\n");
                jsBuf.append("{\n");
                jsBuf.append("\tvar currentOption=optionsList[i];\n");
                // The label choice only changes what each option is compared against; the
                // selection logic is the same either way.
                if(m_isLabel)
                {
                    jsBuf.append("\tvar currentOptionValue=currentOption.text;\n");
                } else
                {
                    jsBuf.append("\tvar currentOptionValue=currentOption.getAttribute('value');\n");
                }
                // m_value is escaped because it goes into a single-quoted script literal.
                jsBuf.append("\tif (currentOptionValue == '").append(SafeHTMLString.escapeScriptLiteral(m_value))
                        .append("')\n");
                jsBuf.append("\t{\n");
                jsBuf.append("\t\tfound = true;\n");
                // With Ctrl down, the generated if/else toggles the match: a selected option is
                // cleared and an unselected one becomes selected.
                if(m_isCtrlKeyDown)
                {
                    jsBuf.append("\t\tif (currentOption.selected)\n");
                    jsBuf.append("\t\t{\n");
                    jsBuf.append("\t\t\tcurrentOption.selected = false;\n");
                    jsBuf.append("\t\t}\n");
                    jsBuf.append("\t\telse\n");
                }
                jsBuf.append("\t\t{\n");
                jsBuf.append("\t\t\tcurrentOption.selected = true;\n");
                jsBuf.append("\t\t}\n");
                jsBuf.append("\t}\n");

                // Without Ctrl, every non-matching option is cleared, so the match ends up as the
                // single selection.
                if(!m_isCtrlKeyDown)
                {
                    jsBuf.append("\telse\n");
                    jsBuf.append("\t{\n");
                    jsBuf.append("\t\tcurrentOption.selected = false");
                    jsBuf.append("\t}\n");
                }

                jsBuf.append("}\n");

                // A miss calls the page's client-side failure handler with a message naming the
                // value and the list box.
                jsBuf.append("if (found == false)\n");
                jsBuf.append("{\n");
                if(m_isLabel)
                {
                    jsBuf.append("\twdkTestAutomationClientSideFailureHandler('Option label ")
                            .append(SafeHTMLString.escapeScriptLiteral(m_value)).append(" is not found in ListBox ")
                            .append(m_list.getName())
                            .append(" ', window.location, '???');\n");
                } else
                {
                    jsBuf.append("\twdkTestAutomationClientSideFailureHandler('Option value ")
                            .append(SafeHTMLString.escapeScriptLiteral(m_value)).append(" is not found in ListBox ")
                            .append(m_list.getName())
                            .append(" ', window.location, '???');\n");
                }
                jsBuf.append("}\n");
                // Internet Explorer raises onchange through fireEvent. Other browsers build an
                // HTMLEvents "change" event that neither bubbles nor can be cancelled and dispatch
                // it on the list box.
                if(ClientInfoService.getInfo().isBrowser(ClientInfo.MSIE))
                {
                    jsBuf.append(controlVar.getName()).append(
                            ".fireEvent('onchange');\n");
                } else
                {
                    jsBuf.append("var eventChange = document.createEvent(\"HTMLEvents\");");
                    jsBuf.append("eventChange.initEvent(\"change\",false,false);");
                    jsBuf.append(controlVar.getName()).append(
                            ".dispatchEvent(eventChange);");
                }
            } else
            {
                // Delegates to ControlSetValueEvent so the value is written into the element like
                // typed input.
                ControlByName controlVar = new ControlByName(elementName);
                jsBuf.append((new ControlSetValueEvent(controlVar, m_value))
                        .getJavaScript());
            }
        }
        else
        {
            // Checks the radio whose value equals m_value, runs a click on it, and unchecks all
            // others.
            IControlVar controlVar = new ControlByName(elementName);
            jsBuf.append(controlVar.getDeclareScript());
            jsBuf.append("for (i=0; i<attrControls.length;i++)\n");
            jsBuf.append("{\n");
            jsBuf.append("\tvar currentRadio=attrControls[i];\n");
            jsBuf.append("\tif (currentRadio.value == '").append(SafeHTMLString.escapeScriptLiteral(m_value)).append("')\n");
            jsBuf.append("\t{\n");
            jsBuf.append("\t\t\tcurrentRadio.checked = true;\n");
            // The click script refers to the loop variable currentRadio. Its empty declare script
            // means no second lookup is emitted inside the loop.
            IControlVar controlVarCurr = new ControlByDeclaredVariable("currentRadio");
            ControlClickEvent controlClickEvent = new ControlClickEvent(
                    controlVarCurr);
            jsBuf.append(controlClickEvent.getJavaScript());

            jsBuf.append("\t\t}\n");
            jsBuf.append("\t\telse\n");
            jsBuf.append("\t\t{\n");
            jsBuf.append("\t\t\tcurrentRadio.checked = false;\n");
            jsBuf.append("\t\t}\n");
            jsBuf.append("}\n");
        }
        return jsBuf.toString();
    }

    /**
     * Returns null when no user event is current, when the store has none for this producer, or
     * when its source is not an XFormsListBox; otherwise returns a one-element array.
     */
    public String[] produce(String componentId, PrintWriter out, IEventStore eventStore, String frameSeq)
    {
        String javascript = null;
        String results[] = null;

        // This holds the negation of the service's setting. ListBoxEventProducer uses it to decide
        // whether the label or the value is recorded and what label flag is written.
        boolean isLocaleAgnosticRecording = !TestFrameworkBootstrapService.getService().isLocaleAgnosticRecording();

        if(eventStore.isUserEventCurrent())
        {
            IEventStore.ClientUserEvent uiEvent = eventStore.getCurrentUserEvent(this);
            if(uiEvent == null)
            {
                return results;
            }
            Control eventSource = uiEvent.getControl();
            if((eventSource != null) && (eventSource instanceof XFormsListBox))
            {
                Object controlDataProvider = null;
                String eventName = uiEvent.getEventName();
                String controlName = eventSource.getName();
                String eventArgs = uiEvent.getEventArgs();
                ArgumentList list = ArgumentList.decode(eventArgs);
                // The presence of the non-list-box value decides the producer. Without it, the
                // selected item's label, value and Ctrl state are used instead.
                String nonListboxValue = list.get(NON_LISTBOX_VALUE);
                IEventProducer producer = null;
                if(nonListboxValue == null)
                {
                    String itemLabel = list.get(SELECTED_ITEM_LABEL);
                    String itemValue = list.get(SELECTED_ITEM_VALUE);
                    String ctrlDown = list.get(CONTROL_KEY_DOWN);
                    boolean isCtrlDown = Boolean.parseBoolean(ctrlDown);
                    producer = new ListBoxEventProducer(itemLabel, itemValue,
                            isLocaleAgnosticRecording, isCtrlDown);
                }
                else
                {
                    producer = new NonListBoxEventProducer(nonListboxValue);
                }

                // Marks the current event as handled after all of its data has been read.
                eventStore.handleCurrentEvent();

                String component = null;
                // The event counts as a frame event when its component id differs from
                // componentId. The statement then refers to remoteComponent and is wrapped twice
                // by EventProducerHelper.
                boolean isFrameEvent = !uiEvent.getComponent().getId().equals(componentId);
                if(isFrameEvent)
                {
                    component = "remoteComponent";
                    javascript = producer.ProduceEventStatement(controlName, eventName, component);
                    javascript = EventProducerHelper.wrapRemoteNewEvent(out, javascript, component, uiEvent, frameSeq);
                    javascript = EventProducerHelper.wrapFrameClientEvent(uiEvent, javascript);
                }
                else
                {
                    component = "component";
                    javascript = producer.ProduceEventStatement(controlName, eventName, component);
                }

                results = new String[] { javascript, };
            }
        }
        return results;
    }
    /**
     * Common shape of the two statement builders chosen in produce.
     */
    private interface IEventProducer
    {

        public abstract String ProduceEventStatement(String controlName, String eventName, String componentStatement);

    }

    /**
     * Writes the six-argument constructor call, so replay sees the recorded label flag and Ctrl
     * state.
     */
    private static class ListBoxEventProducer
    implements IEventProducer
    {
        private boolean m_isLabel = false;
        private boolean m_isCtrlKeyDown = false;
        private String m_label;
        private String m_value;
        public ListBoxEventProducer(String label, String value, boolean isLocaleAgnosticRecording, boolean isCtrlKeyDown)
        {
            // Receives the already-negated flag from produce. When true, the label is saved as the
            // value and the statement passes true for isLabel.
            m_isLabel = isLocaleAgnosticRecording;
            m_isCtrlKeyDown = isCtrlKeyDown;
            m_label = label;
            m_value = value;
        }

        @Override
        public String ProduceEventStatement(String controlName, String eventName, String componentStatement)
        {
            StringBuffer javascript = new StringBuffer(200);
            javascript.append("new XFormsListBoxEvent(").
            append(componentStatement).append(", ");
            javascript.append(EventProducerHelper.quote(controlName));
            javascript.append(", ");
            javascript.append(EventProducerHelper.quote(eventName));
            // The recorded event name is passed where the constructor expects controlElementName.
            javascript.append(", "); // controlElementName

            VariableManager varMan = TestStepRecorder.getInstance().getVariableManager();
            // Each call reserves a new name and saves the value under it. The statement reads the
            // value back with getVariable instead of inlining it into the script.
            final String variable = varMan.getUniqueVariableName(BASE_VARIABLE_NAME);
            final String variableReference = EventProducerHelper.quote(variable);
            javascript.append("getVariable(").append(variableReference).append(")");
            varMan.saveVariableValue(variable, (m_isLabel) ? m_label : m_value);
            javascript.append(", ").append(m_isLabel).append(", ").
            append(m_isCtrlKeyDown).
                    append(")");
            return javascript.toString();

        }

    }

    /**
     * Writes the four-argument constructor call, so on replay the label and Ctrl flags keep their
     * false defaults.
     */
    private static class NonListBoxEventProducer
    implements IEventProducer
    {
        private String m_value;
        public NonListBoxEventProducer(String value)
        {
            m_value = value;
        }

        @Override
        public String ProduceEventStatement(String controlName, String eventName, String componentStatement)
        {
            StringBuffer javaScript = new StringBuffer(200);
            javaScript.append("new XFormsListBoxEvent(").
            append(componentStatement).append(", ");
            javaScript.append(EventProducerHelper.quote(controlName));
            javaScript.append(", ");
            javaScript.append(EventProducerHelper.quote(eventName));
            javaScript.append(", "); // controlElementName

            VariableManager varMan = TestStepRecorder.getInstance().getVariableManager();
            final String variable = varMan.getUniqueVariableName(BASE_VARIABLE_NAME);
            final String variableReference = EventProducerHelper.quote(variable);
            javaScript.append("getVariable(").append(variableReference).append(")");
            varMan.saveVariableValue(variable, m_value);
            javaScript.append(")");
            return javaScript.toString();
        }
    }

    /**
     * An IControlVar that names a variable already declared in the generated script, so its
     * declare script is empty.
     */
    private static class ControlByDeclaredVariable implements IControlVar
    {
        private String m_name = "";

        public ControlByDeclaredVariable(String controlVariable)
        {
            m_name = controlVariable;
        }

        public String getName()
        {
            return m_name;
        }

        public String getDeclareScript()
        {
            return "";
        }
    };
}
