/*
 * JSP tag that builds a TextArea control and renders it as an HTML textarea element. Attribute
 * setters store raw strings, and setControlProperties copies only those that were set onto the
 * control after the superclass copies its own. renderEnd then reads the values back from the
 * control and builds the markup in one buffer. release() clears the stored attributes so a reused
 * handler does not carry them into the next tag.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class TextAreaTag extends StringInputControlTag {
    private static final String DEFAULT_CLASS = "defaultTextAreaStyle";

    private String m_strRows = null;
    private String m_strCols = null;
    private String m_strWrap = null;
    private String m_strEditable = null;

    public TextAreaTag() {
    }

    /**
     * Releases any system resources and resets instance values to their initial state.
     */
    public void release() {
        super.release();
        m_strRows = null;
        m_strCols = null;
        m_strWrap = null;
        m_strEditable = null;
    }

    /**
     * Sets the number of rows displayed by this component.
     *
     * @param strRows A numeric string, specifying the number of rows.
     */
    public void setRows(String strRows) {
        m_strRows = strRows;
    }

    /**
     * Sets the number of columns displayed by this component.
     *
     * @param strCols A numeric string, specifying the number of columns.
     */
    public void setCols(String strCols) {
        m_strCols = strCols;
    }

    /**
     * Sets the automatic text wrapping behavior of this component.
     *
     * @param strWrap A string, specifying the wrap attribute.
     */
    public void setWrap(String strWrap) {
        m_strWrap = strWrap;
    }

    /**
     * Sets the editability of this text component.
     *
     * @param strEditable A string, specifying the editable state.
     */
    public void setEditable(String strEditable) {
        m_strEditable = strEditable;
    }

    /**
     * Control type this tag works with; setControlProperties and renderEnd cast the control to
     * TextArea on that basis.
     */
    protected Class getControlClass() {
        return TextArea.class;
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);
        TextArea textArea = (TextArea) control;

        if (m_strRows != null) {
            textArea.setRows(m_strRows);
        }

        if (m_strCols != null) {
            textArea.setCols(m_strCols);
        }

        if (m_strWrap != null) {
            textArea.setWrap(m_strWrap);
        }

        // Boolean.valueOf treats only a case-insensitive "true" as true, so editable="yes" makes
        // the area read-only; an absent attribute resets the control to editable.
        if (m_strEditable != null) {
            textArea.setEditable(Boolean.valueOf(m_strEditable).booleanValue());
        } else {
            textArea.setEditable(true);
        }
    }

    protected void renderEnd(JspWriter out)

            throws IOException {
        TextArea textarea = (TextArea) getControl();
        // An invisible control writes nothing at all, not even a hidden placeholder.
        if (textarea.isVisible()) {
            String strRows = textarea.getRows();
            String strCols = textarea.getCols();
            String strWrap = textarea.getWrap();
            String strClass = textarea.getCssClass();
            String strStyle = textarea.getCssStyle();

            StringBuffer sb = new StringBuffer(128);
            sb.append("<textarea ").append(renderNameAndId());

            String strToolTip = textarea.getToolTip();
            if (strToolTip != null)
                sb.append(" title=\"").append(SafeHTMLString.escapeAttribute(strToolTip)).append("\"");

            // rows, cols and wrap are written unquoted and unescaped, so each must be a single
            // token such as a number.
            if (strRows != null) {
                sb.append(" rows=").append(strRows);
            }

            if (strCols != null) {
                sb.append(" cols=").append(strCols);
            }

            if (strWrap != null) {
                sb.append(" wrap=").append(strWrap);
            }

            // With no CSS class set the default class is used, so the element always carries a
            // class attribute.
            if (strClass != null) {
                sb.append(" class=\"").append(strClass).append("\"");
            } else {
                sb.append(" class=\"").append(DEFAULT_CLASS).append("\"");
            }

            if (strStyle != null) {
                sb.append(" style=\"").append(strStyle).append("\"");

            }

            renderTabIndex(sb);

            // Disabled and read-only are independent; browsers do not submit a disabled area,
            // while a readonly one still submits its value.
            if (!textarea.isEnabled()) {
                sb.append(" disabled='true'");
            }

            if (!textarea.isEditable()) {
                sb.append(" readonly ");
            }

            // The element's onchange is mapped to the control's onvaluechange event, which
            // TextArea adds to its event names.
            renderEventArg(sb, "onchange", "onvaluechange");
            sb.append(">");

            // The value goes between the tags through formatAttribute; a null value leaves the
            // area empty.
            if (textarea.getValue() != null) {
                sb.append(formatAttribute(textarea.getValue()));
            }

            sb.append("</textarea>");

            out.print(sb.toString());
        }
    }

    protected void renderClientEventTestRecordingCall(StringBuffer jsBuffer, String eventName) {
        // While test recording is on, the generated JavaScript reports the area's current value
        // under the control's test id; otherwise nothing is appended.
        if (TestStepRecorder.isRecording()) {
            Control control = getControl();
            jsBuffer.append("if (this.value != null) recordClientEvent(\"").append(control.getTestId())
                    .append("\", \"").append(eventName).append("\", this.value);");
            return;
        } else {
            return;
        }
    }
}
