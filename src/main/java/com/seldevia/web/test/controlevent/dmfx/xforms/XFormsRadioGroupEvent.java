/*
 * Replays and records a choice in an XForms radio group for browser test scripts. The constructor
 * resolves the group by control name on a component. getJavaScript emits script that either checks
 * and clicks the radio whose value matches, or sets the value of a named sub-element through
 * ControlSetValueEvent. produce turns the current recorded user event on a radio group into a `new
 * XFormsRadioGroupEvent(...)` statement. It saves the raw event arguments as the value of a fresh
 * recorder variable and wraps the statement when the event came from another frame.
 */
package com.seldevia.web.test.controlevent.dmfx.xforms;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsRadioGroup;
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

public class XFormsRadioGroupEvent extends ClientEvent implements
        IControlEventProducer, IClientUserEventProducer {
    /**
     * Set by the four-argument constructor; getJavaScript dereferences it, so the no-argument
     * constructor leaves an instance that cannot build a replay script.
     */
    private XFormsRadioGroup m_radioGroup = null;

    private String m_value = null;
    
    /**
     * The string "null" targets the group's main element; any other name is resolved with
     * getElementName(name).
     */
    private String m_controlElementName = null;
    
    /**
     * Prefix passed to getUniqueVariableName when a recorded statement needs a variable for its
     * value.
     */
    private static final String BASE_VARIABLE_NAME = "xformsRadioGroup";

    public XFormsRadioGroupEvent() {
    }

    /**
     * Throws TestCaseError when the control is not found. A control of another type makes the cast
     * throw ClassCastException.
     */
    public XFormsRadioGroupEvent(Component component, String controlName,
            String controlElementName, String value) {
        m_radioGroup = (XFormsRadioGroup) ControlHelper.getControl(component,
                controlName);
        if (m_radioGroup == null) {
            throw new TestCaseError(
                    new StringBuffer()
                            .append("Failed to retrieve data paging control ")
                            .append(controlName).append(" from ").append(
                                    ComponentHelper.getTraceIdentity(component))
                            .toString());
        }
        m_controlElementName = controlElementName;
        m_value = value;
    }

    public String getJavaScript() {
        ControlClickEvent controlClickEvent = null;
        StringBuffer jsBuf = new StringBuffer();
        // A null m_controlElementName throws NullPointerException here, because only the text
        // "null" is tested.
        if(m_controlElementName.equals("null")) {
            IControlVar controlVar = new ControlByName(m_radioGroup.getElementName());
            jsBuf.append(controlVar.getDeclareScript());
            jsBuf.append("for (i=0; i<attrControls.length;i++)\n");
            jsBuf.append("{\n");
            jsBuf.append("\tvar currentRadio=attrControls[i];\n");
            // m_value is escaped because it is placed inside a single-quoted script literal.
            jsBuf.append("\tif (currentRadio.value == '").append(SafeHTMLString.escapeScriptLiteral(m_value)).append("')\n");
            jsBuf.append("\t{\n");
            jsBuf.append("\t\t\tcurrentRadio.checked = true;\n");
            // The click script refers to the loop variable currentRadio. The empty declare script
            // keeps the click from emitting a new lookup.
            IControlVar controlVarCurr = new ControlByDeclaredVariable("currentRadio");
            controlClickEvent = new ControlClickEvent(controlVarCurr);
            jsBuf.append(controlClickEvent.getJavaScript());
            jsBuf.append("\t\t}\n");
            jsBuf.append("\t\telse\n");
            jsBuf.append("\t\t{\n");
            jsBuf.append("\t\t\tcurrentRadio.checked = false;\n");
            jsBuf.append("\t\t}\n");
            jsBuf.append("}\n");
        }
        else {
            // For a sub-element, the value is written directly rather than matched against radio
            // values.
            String elementName = m_radioGroup.getElementName(m_controlElementName);
            ControlByName radioGroupVar = new ControlByName(elementName);
            jsBuf.append((new ControlSetValueEvent(radioGroupVar, m_value)).getJavaScript());
        }        
        return jsBuf.toString();
    }

    /**
     * Returns null when no user event is current, when the store has none for this producer, or
     * when its source is not an XFormsRadioGroup; otherwise returns a one-element array.
     */
    public String[] produce(String componentId, PrintWriter out,
            IEventStore eventStore, String frameSeq) {
        String javascript = null;
        String results[] = null;
        IEventStore.ClientUserEvent uiEvent = null;

        if (eventStore.isUserEventCurrent()) {
            uiEvent = eventStore.getCurrentUserEvent(this);
            if (uiEvent == null) {
                return results;
            }
            Control eventSource = uiEvent.getControl();

            if ((eventSource != null)
                    && (eventSource instanceof XFormsRadioGroup)) {
                String eventName = uiEvent.getEventName();
                String controlName = eventSource.getName();
                // The event arguments are recorded as the value without being decoded.
                String value = uiEvent.getEventArgs();
                // Marks the current event as handled after its name, control and value have been
                // read.
                eventStore.handleCurrentEvent();

                String component = null;
                // An event from a component other than componentId is written against
                // remoteComponent and wrapped by EventProducerHelper for frame replay.
                boolean isFrameEvent = !uiEvent.getComponent().getId().equals(
                        componentId);
                if (isFrameEvent) {
                    component = "remoteComponent";
                    javascript = produceEventStatement(controlName, eventName,
                            value, component);
                    javascript = EventProducerHelper.wrapRemoteNewEvent(out,
                            javascript, component, uiEvent, frameSeq);
                    javascript = EventProducerHelper.wrapFrameClientEvent(
                            uiEvent, javascript);
                } else {
                    component = "component";
                    javascript = produceEventStatement(controlName, eventName,
                            value, component);
                }
                results = new String[] { javascript, };
            }
        }
        return results;
    }

    /**
     * Produces `new XFormsRadioGroupEvent(component, "control", "event", getVariable("name"))`, in
     * the order the four-argument constructor expects.
     */
    private String produceEventStatement(String controlName, String eventName,
            String eventValue, String component) {
        StringBuffer javascript = new StringBuffer(200);

        javascript.append("new XFormsRadioGroupEvent(").append(component).append(", ");
        javascript.append(EventProducerHelper.quote(controlName));
        javascript.append(", ");
        javascript.append(EventProducerHelper.quote(eventName));
        // The event name occupies the controlElementName argument of the constructor.
        javascript.append(", "); // controlElementName
        TestStepRecorder recorder = TestStepRecorder.getInstance();
        VariableManager varMan = recorder.getVariableManager();
        // A new unique name is reserved on each call and the value saved under it, so repeated
        // events never share a variable.
        final String variable = varMan
                .getUniqueVariableName(BASE_VARIABLE_NAME);
        final String variableReference = EventProducerHelper
                .quote(variable);
        javascript.append("getVariable(").append(variableReference).append(")");
        varMan
                .saveVariableValue(variable,
                        eventValue);
       
        javascript.append(")");
        return javascript.toString();
    }

    /**
     * An IControlVar for a variable already declared in the generated script; it emits no
     * declaration of its own.
     */
    private static class ControlByDeclaredVariable implements IControlVar {
        private String m_name = "";

        public ControlByDeclaredVariable(String controlVariable) {
            m_name = controlVariable;
        }

        public String getName() {
            return m_name;
        }

        public String getDeclareScript() {
            return "";
        }
    };

}
