/*
 * Replays and records a row selection in an XForms read-only table. getJavaScript reads the
 * table's multiple-select setting and emits one of two loops. Single-select tables get a loop that
 * checks the item whose value equals the stored value and unchecks the rest. Multi-select tables
 * get a loop that toggles only the item whose index equals the stored value. produce records the
 * current user event on such a table as a `new XFormsReadOnlyTableEvent(...)` statement that reads
 * the value from a fresh recorder variable.
 */
package com.seldevia.web.test.controlevent.dmfx.xforms;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsReadOnlyTable;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.controlevent.ClickEvent;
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
 * Extends ClickEvent and acts as the recorder's producer for read-only table events.
 */
public class XFormsReadOnlyTableEvent extends ClickEvent implements
        IControlEventProducer, IClientUserEventProducer {
    /**
     * Resolved by the three-argument constructor and dereferenced by getJavaScript.
     */
    private XFormsReadOnlyTable m_table = null;

    /**
     * For single-select tables, a row value to match; for multi-select tables, an item index.
     */
    private String m_value;

    private static final String BASE_VARIABLE_NAME = "xformsReadonlyTable";

    public XFormsReadOnlyTableEvent() {
    }

    /**
     * Throws TestCaseError when no control of that name exists, and ClassCastException when the
     * control has another type.
     */
    public XFormsReadOnlyTableEvent(Component component, String controlName,
            String value) {
        this.m_table = (XFormsReadOnlyTable) ControlHelper.getControl(
                component, controlName);
        if (m_table == null) {
            throw new TestCaseError(
                    new StringBuffer()
                            .append("fail to retrieve data read only table ")
                            .append(controlName).append(" from ").append(
                                    ComponentHelper.getTraceIdentity(component))
                            .toString());
        }
        this.m_value = value;
    }

    public String getJavaScript() {
        IControlVar controlVar = new ControlByName(m_table.getElementName());
        StringBuffer jsBuf = new StringBuffer();
        jsBuf.append(controlVar.getDeclareScript());
        // The table's current setting, not the one at recording time, decides which loop is
        // emitted.
        boolean isMultiSelect = m_table.getMultipleSelect();
        if (isMultiSelect) {
            getCheckboxGroupJavaScript(jsBuf);
        } else {
            getRadioGroupJavaScript(jsBuf);
        }
        return jsBuf.toString();
    }

    /**
     * Sets checked only on the item whose value matches, so at most one radio-like item stays
     * checked unless values repeat.
     */
    private void getRadioGroupJavaScript(StringBuffer jsBuf) {
        jsBuf.append("for (var i=0; i < attrControls.length; i++)\n");
        jsBuf.append("{\n");
        jsBuf.append("   var currentItem=attrControls[i];\n");
        jsBuf.append("   if (currentItem.value == '").append(SafeHTMLString.escapeScriptLiteral(m_value)).append("')\n");
        jsBuf.append("   {\n");
        jsBuf.append("      currentItem.checked = true;\n");
        jsBuf.append("   }\n");
        jsBuf.append("   else\n");
        jsBuf.append("   {\n");
        jsBuf.append("      currentItem.checked = false;\n");
        jsBuf.append("   }\n");
        jsBuf.append("}\n");
    }

    /**
     * The stored value is embedded as a string literal and compared against the numeric loop
     * index.
     */
    private void getCheckboxGroupJavaScript(StringBuffer jsBuf) {
        jsBuf.append("var value='").append(m_value).append("';\n");
        jsBuf.append("for (var i=0; i < attrControls.length; i++)\n");
        jsBuf.append("{\n");
        jsBuf.append("   var currentItem=attrControls[i];\n");
        // The JavaScript loose equality converts the string. Example: value '2' equals i when i is
        // 2, so only attrControls[2] is toggled.
        jsBuf.append("   if(value == i)\n");
        jsBuf.append("   {\n");
        jsBuf.append("      currentItem.checked = !currentItem.checked;\n");
        // Stops after the first match, so at most one item changes per event.
        jsBuf.append("      break;\n");
        jsBuf.append("   }\n");
        jsBuf.append("}\n");
    }

    /**
     * Returns null when no user event is current, when the store has none for this producer, or
     * when its source is not an XFormsReadOnlyTable; otherwise returns a one-element array.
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
                    && (eventSource instanceof XFormsReadOnlyTable)) {
                String value = uiEvent.getEventArgs();
                String controlName = eventSource.getName();
                boolean isMultiSelect = ((XFormsReadOnlyTable) eventSource)
                        .getMultipleSelect();
                // Single-select tables record the table's current value in place of the event
                // arguments. Multi-select tables keep the arguments, which the replay script
                // treats as an index.
                if (!isMultiSelect) {
                    value = ((XFormsReadOnlyTable) eventSource).getValue();
                }
                eventStore.handleCurrentEvent();

                String component = null;
                // An event from a component other than componentId is written against
                // remoteComponent and wrapped by EventProducerHelper for frame replay.
                boolean isFrameEvent = !uiEvent.getComponent().getId().equals(
                        componentId);
                if (isFrameEvent) {
                    component = "remoteComponent";
                    javascript = produceEventStatement(controlName, value,
                            component);
                    javascript = EventProducerHelper.wrapRemoteNewEvent(out,
                            javascript, component, uiEvent, frameSeq);
                    javascript = EventProducerHelper.wrapFrameClientEvent(
                            uiEvent, javascript);
                } else {
                    component = "component";
                    javascript = produceEventStatement(controlName, value,
                            component);
                }

                results = new String[] { javascript, };
            }
        }
        return results;
    }
    
    /**
     * Produces `new XFormsReadOnlyTableEvent(component, "control", getVariable("name"))`, in the
     * order of the three-argument constructor.
     */
    private String produceEventStatement(String controlName, String value,
            String component) {
        StringBuffer javascript = new StringBuffer(200);

        javascript.append("new XFormsReadOnlyTableEvent(").append(component)
                .append(", ");
        javascript.append(EventProducerHelper.quote(controlName));
        // No event name is written, because the constructor takes only the component, the control
        // name and the value.
        javascript.append(", ");

        VariableManager varMan = TestStepRecorder.getInstance()
                .getVariableManager();
        // A fresh name is reserved per call and the value saved under it, so the statement reads
        // it back with getVariable.
        final String variable = varMan
                .getUniqueVariableName(BASE_VARIABLE_NAME);
        final String variableReference = EventProducerHelper.quote(variable);
        javascript.append("getVariable(").append(variableReference).append(")");
        varMan.saveVariableValue(variable, value);
        javascript.append(")");
        return javascript.toString();
    }

}
