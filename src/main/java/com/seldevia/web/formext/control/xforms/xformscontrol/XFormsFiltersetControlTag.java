/*
 * Renders a filterset XForms control as either a dropdown select or a checkbox, followed by a
 * table cell holding a required marker. setControlTagProperties copies the required flag from the
 * matching XForms element onto the control. When that element's action is xforms-value-changed, it
 * also wires the companion tag's input to call back into this control's onInputChange. renderEnd
 * builds the HTML in a buffer after the superclass output and prints it only when an XForms
 * element is bound and the control is visible. Both widget renderers share renderEventArgs, which
 * writes the change handler and, while a test recording is active, client code that records the
 * chosen item.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.xforms.ui.ContextAwareFilterset;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.ui.AbstractFormControl;

public class XFormsFiltersetControlTag extends XFormsControlTag {

        @Override
        protected Class getControlClass() {
                // The control is created as an XFormsFiltersetControl, and the casts in
                // setControlTagProperties and renderEnd depend on that.
                return XFormsFiltersetControl.class;
        }

        @Override
        protected void setControlTagProperties(ControlTag tag) {
                // A null tag skips everything, including the superclass properties.
                if (tag != null) {
                        super.setControlTagProperties(tag);

                        AbstractFormControl xformsChild = null;
                        // The enclosing XForms control is found by its id. The child element is
                        // looked up only when an element id is configured; without one, required
                        // is left unset and no handler is wired.
                        XForms xformsControl = (XForms) this.getForm().getControl(getXFormsId());
                        if (this.getXFormsElementId() != null) {
                                xformsChild = (AbstractFormControl) xformsControl.getXFormsElementById(this.getXFormsElementId());
                        }

                        XFormsFiltersetControl xformsFiltersetControl = (XFormsFiltersetControl) this.getControl();
                        if (xformsChild != null) {
                                String required = xformsChild.getRequired();
                                // The required attribute may come in function-call form such as
                                // "true()". Cutting at "()" leaves "true", which Boolean.valueOf
                                // reads as true. Because the test is > 0, a value that starts with
                                // "()" is left whole. Boolean.valueOf gives false for null or any
                                // text other than "true" in any case.
                                if (required != null && required.indexOf("()") > 0) {
                                        required = required.substring(0, required.indexOf("()"));
                                }
                                xformsFiltersetControl.setRequired(Boolean.valueOf(required));

                                String action = xformsChild.getAction();
                                // Only the xforms-value-changed action wires a handler; a null or
                                // different action leaves the input untouched.
                                if (action != null && action.equals("xforms-value-changed")) {
                                        Control input = tag.getControl();
                                        if (input != null) {
                                                // The input is marked to run at client and its
                                                // onvaluechange is bound to the client function
                                                // xformsPostInlineServerEvent, with this control as
                                                // handler. The four event args name the top-level
                                                // form, the input as source, this control as handler
                                                // and onInputChange as the method to call.
                                                input.setRunAtClient(true);
                                                input.setEventHandler("onvaluechange", "xformsPostInlineServerEvent", this.getControl());

                                                tag.addEventArg("strFormId", this.getControl().getForm().getTopForm().getElementName());
                                                tag.addEventArg("strSrcCtrl", input.getElementName());
                                                tag.addEventArg("strHandlerCtrl", this.getControl().getElementName());
                                                tag.addEventArg("strHandlerMethod", "onInputChange");
                                        }
                                }
                        }
                }
        }

        /**
         * Overridden with an empty body so the superclass's two-argument form writes nothing;
         * recording code comes only from the three-argument overload below, called by
         * renderEventArgs.
         */
        @Override
        protected void renderClientEventTestRecordingCall(StringBuffer codeBuffer, String eventName) {
            // Do not use this method
        }

        /**
         * Emits JavaScript that works out the newly chosen item and passes it to recordClientEvent
         * with the control's test id and the event name. For a select (this.options exists) the
         * item is the text of the first selected option. For a checkbox it is the checked state as
         * the string "true" or "false".
         */
        protected void renderClientEventTestRecordingCall(StringBuffer codeBuffer, String eventName, String data) {
            // Nothing is appended unless a test recording is active.
            if (TestStepRecorder.isRecording()) {
                Control control = getControl();
                codeBuffer
                        .append("var newChosenItem = this.options ? undefined : String(this.checked);\n")
                        .append("for (var j=0;this.options && j<this.options.length;j++)\n")
                        .append("{\n")
                        .append("   if (this.options[j].selected)\n")
                        .append("   {\n")
                        .append("      newChosenItem = this.options[j].text;\n")
                        .append("      break;\n")
                        .append("   }\n")
                        .append("};\n");
                codeBuffer.append("recordClientEvent(\"").append(control.getTestId());
                codeBuffer.append("\", \"").append(eventName).append("\", ");
                codeBuffer.append(" newChosenItem").append(");");
            }
        }

        @Override
        protected void renderEnd(JspWriter w) throws IOException, JspTagException {
                // The superclass output is written first, so the widget table follows it.
                super.renderEnd(w);

                XFormsFiltersetControl tagControl = (XFormsFiltersetControl) this.getControl();
                // Nothing is drawn when no XForms element is bound or the control is hidden. The
                // cast assumes the bound element is a ContextAwareFilterset.
                if (m_xformsElement != null && tagControl.isVisible()) {
                        ContextAwareFilterset filtersetControl = (ContextAwareFilterset) m_xformsElement;

                        if (filtersetControl != null) {
                                String style = tagControl.getCssStyle();
                                String classStyle = tagControl.getCssClass();
                                String toolTip = tagControl.getToolTip();
                                // A missing tooltip becomes an empty string, so the title
                                // attribute is written empty rather than from a null value.
                                if (toolTip == null) {
                                        toolTip = "";
                                }

                                StringBuffer sb = new StringBuffer(128);

                                // A one-row, two-cell table puts the widget on the left and the
                                // required marker on the right, both top-aligned.
                                sb.append("<table cellspacing='0' cellpadding='0' border='0'>");
                                sb.append("<tr>");
                                {
                                        sb.append("<td valign='top'>");
                                        {
                                                // Dropdown is tested first, so if both appearance
                                                // flags are set the select wins. With neither flag
                                                // set, the first cell is left empty.
                                                if (tagControl.isAppearanceDropdown()) {
                                                        this.renderSelect(sb, tagControl, style, classStyle, filtersetControl, toolTip);
                                                } else if (tagControl.isAppearanceCheckbox()) {
                                                        this.renderCheckbox(sb, tagControl, style, classStyle, filtersetControl, toolTip);
                                                }
                                        }
                                        sb.append("</td>");

                                        sb.append("<td valign='top'>");
                                        {
                                                if (tagControl.isRequired()) {
                                                        sb.append("<span class='required-symbol'>");
                                                        {
                                                                sb.append("&nbsp;*");
                                                        }
                                                        sb.append("</span>");
                                                } else {
                                                        // A non-breaking space keeps the second cell from
                                                        // being empty when the field is not required.
                                                        sb.append("&nbsp;");
                                                }
                                        }
                                        sb.append("</td>");
                                }
                                sb.append("</tr>");
                                sb.append("</table>");

                                // The whole table is printed in one write once it has been built.
                                w.print(sb.toString());
                        }
                }
        }

        /**
         * Writes a single checkbox input. Its checked state comes from the include_descend
         * expression of the filterset's selected value, and its click event is hooked to the
         * onvaluechange handler through renderEventArgs.
         */
        private void renderCheckbox(StringBuffer sb, XFormsFiltersetControl tagControl, String style, String classStyle, ContextAwareFilterset filtersetControl, String toolTip) {
                sb.append("<input type=\"checkbox\" ");
                {
                        sb.append(renderNameAndId());
                        sb.append(" tabindex='" + getTabIndex() + "'");
                        sb.append(" title='").append(SafeHTMLString.escapeAttribute(toolTip)).append("'");
                        {
                                sb.append(" style='").append(style).append("'");
                        }
                        {
                                sb.append(" class='").append(classStyle).append("'");
                        }
                        if (!tagControl.isEnabled()) {
                                sb.append(" disabled=true");
                        }
                        if (isCheckboxSelected(filtersetControl)) {
                                sb.append(" checked");
                        }
                        // Checkboxes use onclick rather than onchange. A handler is written when a
                        // server method is bound to onvaluechange or while a recording is active.
                        renderEventArgs(tagControl.getEventHandlerMethod("onvaluechange") != null, sb, null, "onclick", "onvaluechange");
                }
                sb.append("/>");
        }

        /**
         * Writes a select with one option per filter, in list order. Each option's value is the
         * filter's position in the list, so a posted value identifies a filter by index.
         */
        private void renderSelect(StringBuffer sb, XFormsFiltersetControl tagControl, String style, String classStyle, ContextAwareFilterset filtersetControl, String toolTip) {
                sb.append("<select ");
                {
                        sb.append(renderNameAndId());
                        sb.append(" tabindex='" + getTabIndex() + "'");
                        sb.append(" title='").append(SafeHTMLString.escapeAttribute(toolTip)).append("'");
                        {

                                // With no style, the select gets size='0'; with a style, no size
                                // attribute is written.
                                if (style != null) {
                                        sb.append(" style='").append(style).append("'");
                                } else {
                                        sb.append(" size='0'");
                                }
                        }
                        if (classStyle != null) {
                                sb.append(" class='").append(classStyle).append("'");
                        }
                        if (!tagControl.isEnabled()) {
                                sb.append(" disabled='true'");
                        }
                        renderEventArgs(tagControl.getEventHandlerMethod("onvaluechange") != null, sb, null, "onchange", "onvaluechange");
                }
                sb.append('>');
                {
                        List<ContextAwareFilterset.Filter> filters = filtersetControl.getFilters();
                        for (int i = 0; i < filters.size(); i++) {
                                ContextAwareFilterset.Filter filter = filters.get(i);
                                String label = filter.getLabel();
                                // For example, filters [A, B, C] produce option values "0", "1"
                                // and "2", while their labels are shown as text.
                                String value = Integer.toString(i);

                                sb.append("<option ");
                                {
                                        // The same style and class go on each option and on the
                                        // span wrapping its label.
                                        if (style != null) {
                                                sb.append(" style='").append(style).append("'");
                                        }
                                        if (classStyle != null) {
                                                sb.append(" class='").append(classStyle).append("'");
                                        }
                                        sb.append(" value='").append(formatAttribute(value)).append("'");
                                        if (filter.isSelected()) {
                                                sb.append(" selected");
                                        }
                                }
                                sb.append('>');
                                {
                                        sb.append("<span ");
                                        {
                                                if (style != null) {
                                                        sb.append(" style='").append(style).append("'");
                                                }
                                                if (classStyle != null) {
                                                        sb.append(" class='").append(classStyle).append("'");
                                                }
                                        }
                                        sb.append('>');
                                        {
                                                // A null label gives an option with an empty span.
                                                // Labels pass through formatText, while values pass
                                                // through formatAttribute.
                                                if (label != null) {
                                                        sb.append(formatText(label));
                                                }
                                        }
                                        sb.append("</span>");
                                }
                                sb.append("</option>");
                        }
                }
                sb.append("</select>");
        }

        /**
         * Writes the event attribute for eventName. With a bound method, the attribute holds
         * setKeys(event), then optional recording code, then the submit code for methodName. When
         * all accessibility options are on, an onkeypress attribute with the key-press submit code
         * is added. With no method but recording active, only setKeys and the recording code are
         * written; otherwise nothing is written.
         */
        private void renderEventArgs(boolean hasMethodHandler, StringBuffer sb, String data, String eventName, String methodName) {
                if (hasMethodHandler) {
                        sb.append(" ");
                        sb.append(eventName);
                        // The attribute value is single-quoted, so the code placed inside it must
                        // not contain bare single quotes; the recording code uses double-quoted
                        // strings.
                        sb.append("='setKeys(event);");
                        if (TestStepRecorder.isRecording()) {
                                sb.append(" ");
                                this.renderClientEventTestRecordingCall(sb, eventName, data);
                        }
                        this.renderSubmitCode(sb, methodName);
                        sb.append("' ");
                        if (AccessibilityService.isAllAccessibilitiesEnabled()) {
                                sb.append(" onkeypress='");
                                this.renderKeyPressSubmitCode(sb, methodName);
                                sb.append("' ");
                        }
                } else if (TestStepRecorder.isRecording()) {
                        sb.append(" ");
                        sb.append(eventName);
                        sb.append("='setKeys(event);");
                        this.renderClientEventTestRecordingCall(sb, eventName, data);
                        sb.append("' ");
                }
        }

        /**
         * Reads the include_descend expression of the selected value and parses it.
         * Boolean.parseBoolean returns true only for "true" ignoring case, so null or any other
         * text leaves the box unchecked. The chain expects a selected value and that named
         * expression to exist.
         */
        private boolean isCheckboxSelected(ContextAwareFilterset filterset) {
                String boolValue = filterset.getSelectedValue().getExpressionSet().getSingleExpressionByName("include_descend").getValue();
                return Boolean.parseBoolean(boolValue);
        }

}
