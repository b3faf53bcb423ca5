/*
 * JSP tag that builds a Text control and renders it as a single HTML text input. Tag attributes
 * arrive as strings, and the enter-key flags are parsed to Boolean and kept null when unset, so
 * setControlProperties changes only what the tag gave. renderEnd reads everything back from the
 * control, may hook test recording, and builds the input and its key handlers in one buffer. In
 * default-on-enter mode it also tells the form that it has a default enter handler.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class TextTag extends StringInputControlTag {
    private static final String DEFAULT_CLASS = "defaultTextStyle";

    private String m_strSize = null;
    /**
     * Boxed so that null means the attribute was not given and the control keeps its own setting.
     */
    private Boolean m_bDefaultOnEnter = null;
    private Boolean m_bDisableEnter = null;

    public TextTag() {
    }

    /**
     * Releases any system resources and resets instance values to their initial state.
     */
    public void release() {
        super.release();
        m_strSize = null;
        m_bDefaultOnEnter = null;
        m_bDisableEnter = null;
    }

    /**
     * Specifies size of this control as visible number of chars
     *
     * @param strSize Size as a numeric string
     */
    public void setSize(String strSize) {
        m_strSize = strSize;
    }

    /**
     * Specifies whether this control should perform the default on enter action when the enter key is pressed
     *
     * @param value Whether the enter key will cause the default action to be performed
     */
    public void setDefaultonenter(String value) {
        // Only a case-insensitive "true" parses to true; any other string, including null, gives
        // false.
        m_bDefaultOnEnter = Boolean.valueOf(value);
    }

    /**
     * Specifies whether this control should do nothing when enter key is pressed
     * Without this, hitting enter in a text field will usually cause form submission
     *
     * @param value Whether the enter key will be disabled
     */
    public void setDisableenter(String value) {
        m_bDisableEnter = Boolean.valueOf(value);
    }

    protected Class getControlClass() {
        return Text.class;
    }

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);

        Text textfield = (Text) control;
        if (m_bDefaultOnEnter != null) {
            textfield.setDefaultOnEnter(m_bDefaultOnEnter.booleanValue());
        }

        if (m_bDisableEnter != null) {
            textfield.setDisableEnter(m_bDisableEnter.booleanValue());
        }

        if (m_strSize != null) {
            textfield.setSize(m_strSize);
        }
    }

    protected void renderEnd(JspWriter out)

            throws IOException {
        Text textfield = (Text) getControl();
        if (textfield.isVisible()) {
            // Checks every event name the control supports; if any one has a handler method, the
            // page already handles events itself.
            boolean eventHandled = false;
            String[] strEvents = textfield.getEventNames();
            if (strEvents != null) {
                for (int n = 0; n < strEvents.length; n++) {
                    if (textfield.getEventHandlerMethod(strEvents[n]) != null) {
                        eventHandled = true;
                    }
                }
            }

            // While recording with no handler set, the control is switched to run at the client,
            // and its value changes are routed to clientSideTestHook.
            if (TestStepRecorder.isRecording() && !eventHandled) {
                textfield.setRunAtClient(true);
                textfield.setEventHandler("onvaluechange", "clientSideTestHook", textfield);
            }

            String strSize = textfield.getSize();
            String strClass = textfield.getCssClass();
            String strDefaultClass = DEFAULT_CLASS;
            String strStyle = textfield.getCssStyle();

            StringBuffer sb = new StringBuffer(128);
            sb.append("<input type=").append("'text' ").append(renderNameAndId());

            String strToolTip = textfield.getToolTip();
            if (strToolTip != null)
                sb.append(" title=\"").append(SafeHTMLString.escapeAttribute(strToolTip)).append("\"");

            if (strStyle != null) {
                sb.append(" style=\"").append(strStyle).append("\"");
            }

            // The value is single-quoted and passed through formatAttribute, while the tooltip
            // uses escapeAttribute instead.
            if (textfield.getValue() != null) {
                sb.append(" value='").append(formatAttribute(textfield.getValue())).append("'");
            }

            // An explicit size drops the default class, so the width comes from size rather than
            // the default stylesheet; an explicit class is still written.
            if (strSize != null) {
                sb.append(" size='").append(strSize).append('\'');
                strDefaultClass = null;
            }

            if (textfield.getMaxLength() != null) {
                sb.append(" maxlength='").append(textfield.getMaxLength()).append('\'');
            }

            if (strClass != null) {
                sb.append(" class=\"").append(strClass).append("\"");
            } else if (strDefaultClass != null) {
                sb.append(" class=\"").append(strDefaultClass).append("\"");
            }

            renderTabIndex(sb);

            if (!textfield.isEnabled()) {
                sb.append(" disabled");
            }

            // While recording at the client, the emitted script is "if (event.keyCode == 13)"
            // followed by the nested recording if-statement, so the enter check guards only the
            // recording call and handleKeyPress runs for every key.
            if (textfield.isDefaultOnEnter()) {
                if (TestStepRecorder.isRecording() && textfield.isRunAtClient()) {
                    sb.append(" onkeypress='");
                    sb.append("if (event.keyCode == 13)");
                    renderClientEventTestRecordingCall(sb, "onchange");
                    renderHandleKeyPressCall(sb);
                    sb.append("'");
                } else {
                    sb.append(" onkeypress='");
                    // Default enter handling runs only when autocomplete returns false (it took no key).
                    if (textfield.isAutoCompleteEnabled()) {
                        sb.append("if (onAutoCompleteKeyPress(event) == false)");
                    }

                    renderHandleKeyPressCall(sb);
                    sb.append("'");
                }

                // Marks the form as having a default enter handler; this runs on every render of a
                // visible default-on-enter field.
                getForm().setDefaultOnEnter();
            } else {
                // Without default-on-enter, autocomplete still needs the key events, so onkeypress
                // only forwards them.
                if (textfield.isAutoCompleteEnabled()) {
                    sb.append(" onkeypress='");
                    sb.append("onAutoCompleteKeyPress(event); '");
                }
            }

            // onkeydown returning false for enter (key code 13) suppresses the browser's implicit
            // form submission from this field.
            if (textfield.isDisableEnter()) {
                sb.append(" onkeydown='");
                sb.append("if (event.keyCode == 13) return false; '");
            }

            // With autocomplete, the tag is closed first and renderAutoCompleteTextBinding
            // receives the buffer after the closing bracket; otherwise onchange is mapped to
            // onvaluechange inside the tag.
            if (textfield.isAutoCompleteEnabled()) {
                sb.append('>');
                renderAutoCompleteTextBinding(sb, "onvaluechange", null);
            } else {
                renderEventArg(sb, "onchange", "onvaluechange");
                sb.append('>');
            }

            out.print(sb.toString());
        }
    }

    protected void renderClientEventTestRecordingCall(StringBuffer jsBuffer, String eventName) {
        if (TestStepRecorder.isRecording()) {
            Control control = getControl();
            jsBuffer.append("if (this.value != null) recordClientEvent(\"").append(control.getTestId())
                    .append("\", \"").append(eventName).append("\", this.value);");
            return;
        } else {
            return;
        }
    }

    /**
     * Both onkeypress branches emit their key handling through this method, so an override changes
     * both.
     */
    protected void renderHandleKeyPressCall(StringBuffer jsBuffer) {
        jsBuffer.append("handleKeyPress(event);");
    }
}
