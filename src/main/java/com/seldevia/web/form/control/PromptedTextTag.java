/*
 * JSP tag that configures a PromptedText from its attributes and renders it. The output is a table
 * holding the text input and the Enter and Clear buttons, plus generated script functions for
 * submit, the Enter key and clear. It also writes a client script include and a bindPromptedText
 * call that links the input, buttons and prompt. Properties are applied in setControlProperties,
 * where a width attribute is shared between the input and the buttons. renderStart removes the
 * prompt from the autocomplete entries before the input renders.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.AutoCompleteService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/** * The XP tag for the <code>PromptedText</code> control.  
 *
 */
public class PromptedTextTag extends TextTag {

    /**
     * Attribute values, cleared in release so a reused tag starts empty.
     */
    private String m_strOnclick = null;
    private String m_strWidth = null;
    private String m_strPrompt = null;

    public void release() {
        super.release();
        m_strOnclick = null;
        m_strWidth = null;
        m_strPrompt = null;
    }

    public void setOnclick(String val) {
        m_strOnclick = val;
    }

    public void setWidth(String val) {
        m_strWidth = val;
    }

    public void setPrompt(String val) {
        m_strPrompt = val;
    }

    protected Class getControlClass() {
        return PromptedText.class;
    }

    /**
     * Checks if the given class is a PromptedTextTag or derived from it
     * 
     * @param element class for the test check
     * @return true if <code>PromptedTextTag</code>
     *         is assignable from the element class
     */
    protected boolean isDatafieldHandlerClass(Class element) {
        return PromptedTextTag.class.isAssignableFrom(element);
    }

    protected void setControlProperties(Control control) {
        // need to set the id before the call to super...
        if (getId() == null) {
            setId(control.getElementName());
        }

        super.setControlProperties(control);

        PromptedText textCtl = (PromptedText) control;

        // An nlsid takes precedence over a literal prompt and is looked up among the form's
        // strings.
        if (getNlsid() != null) {
            textCtl.setPrompt( getForm().getString(getNlsid()) );
        } else if (m_strPrompt != null) {
            textCtl.setPrompt( m_strPrompt );
        }

        // use the prompt as the tooltip if no tooltip is specified
        if( textCtl.getToolTip() == null ) textCtl.setToolTip(textCtl.getPrompt());

        if (m_strOnclick != null) {
            // Names the onclick handler method; getEnterButton later copies it onto the Enter
            // button.
            textCtl.setEventHandler(PromptedText.EVENT_ONCLICK, m_strOnclick, null);
        }

        // The width attribute is the total width in pixels for the input plus both buttons;
        // non-numeric text makes parseInt throw NumberFormatException.
        if ( m_strWidth != null && 
             m_strWidth.length() > 0 ) {
            int nWidth = Integer.parseInt(m_strWidth);
            String strStyle = textCtl.getCssStyle();
            if( strStyle == null ) strStyle = "";

            // Minus the two button width
            Button btn = textCtl.getEnterButton();
            String strWidth = btn.getWidth();
            if( strWidth != null && strWidth.length() > 0 ) {
                // For width 200 and a 16-pixel button, 200 − 32 − 8 leaves 160px for the input.
                nWidth -= Integer.parseInt(strWidth) * 2;
                //spare 8 pixel spacing for the textbox & buttons
                nWidth -= 8;
            }

            // A zero or negative result leaves the style unchanged.
            if( nWidth > 0 ) {
                // The width is appended after any existing style, separated by a semicolon.
                if( strStyle.length() > 0 ) strStyle += ";";
                strStyle += "width:" + nWidth + "px";
                textCtl.setCssStyle(strStyle);
            }
        }
    }

    protected void renderStart(JspWriter out) throws IOException,
            JspTagException {
        PromptedText control = (PromptedText) getControl();

        String prompt = control.getPrompt();
        if (prompt != null) {
            if (prompt.length() > 0) {
                String dataSource = control.getAutoCompleteId();
                if (dataSource != null && dataSource.length() > 0) {
                    // Removes the prompt from the list returned for the control's data source, so
                    // the prompt text is not offered as a suggestion.
                    List matches =
                            AutoCompleteService.getInstance().
                                    getAutoCompleteEntries(
                                            dataSource);
                    if (matches != null) {
                        matches.remove(prompt);
                    }
                }
            }
        }

        super.renderStart(out);
    }

    protected void renderEnd(JspWriter out) throws IOException {

        PromptedText control = (PromptedText) getControl();
        // An invisible control writes nothing here, not even the buttons or scripts.
        if (!control.isVisible()) {
            return;
        }

        // The submit and Enter-key functions are written before the markup whose key handler calls
        // them.
        renderSubmitJSFunc(out);

        renderEnterKeyHanderScript(out);

        // Render the textbox and buttons
        out.print(
                "<div align='middle'><table cellspacing='0' cellpadding='0' border='0'><tr><td nowrap class='leftAlignment'>");

        super.renderEnd(out);

        out.print("</td>");

        ButtonTag enterTag = null;
        ButtonTag clearTag = null;
        Button enterBtn = null;
        Button clearBtn = null;

        // Buttons are rendered through child tags that find them by name, with this tag as their
        // parent.
        enterTag = new ButtonTag();
        enterBtn = control.getEnterButton();
        String name = enterBtn.getName();
        enterTag.setName(name);
        enterTag.setPageContext(pageContext);
        enterTag.setParent(this);

        clearTag = new ButtonTag();
        clearBtn = control.getClearButton();
        name = clearBtn.getName();
        clearTag.setName(name);
        clearTag.setPageContext(pageContext);
        clearTag.setParent(this);

        // The Clear button is reset on every render to run at the client and call the generated
        // clear function.
        clearBtn.setEventHandler(PromptedText.EVENT_ONCLICK,
            getOnClearJSFuncName(), null);
        clearBtn.setRunAtClient(true);

        try {
            // render the "Apply" button
            out.print("<td nowrap valign='middle' class='leftAlignment'>");
            enterTag.doStartTag();
            enterTag.doEndTag();
            out.print("</td>");

            // render the "Clear" button
            out.print(
                    "<td nowrap valign='middle' class='leftAlignment'>");
            clearTag.doStartTag();
            clearTag.doEndTag();
            out.print("</td>");
        } catch (JspTagException je) {
            // renderEnd declares only IOException, so the tag exception is wrapped in an unchecked
            // one.
            throw new WrapperRuntimeException(je);
        }

        // close the row, the table and the div
        out.println("</tr></table></div>");

        // Render the "Clear" button's onclick event handler method
        renderOnClearJSFunc(out);

        renderTextEventHandlerScript(out);

        // Arguments are the top form name, the input id, the Enter and Clear button ids and the
        // attribute-escaped prompt, left empty when the prompt is null.
        out.print("<script type='text/javascript'>bindPromptedText(");
        out.print("'");
        out.print(getForm().getTopForm().getElementName());
        out.print("','");
        out.print(control.getId());
        out.print("','");
        out.print(enterBtn.getId());
        out.print("','");
        out.print(clearBtn.getId());
        out.print("','");
        if (control.getPrompt() != null)
            out.print(
                    formatAttribute(control.getPrompt()));
        out.println("'); </script>");
    }

    /**
     * Writes the include of the prompted text client script.
     *
     * @param out
     */
    protected void renderTextEventHandlerScript(JspWriter out)
            throws IOException {
        out.print("\n<script type='text/javascript' src='");
        out.print(
                Form.makeUrl(pageContext.getRequest(),
                        "/wdk/include/promptedtext.js"));
        out.println("'></script>");
    }

    protected String formatAttribute(String value) {
        // Prompt text placed in generated script strings goes through attribute escaping.
        return SafeHTMLString.escapeAttribute(value);
    }

    protected void renderHandleKeyPressCall(StringBuffer call) {
        // in this function, process the Enter-Key individually
        PromptedText ctrlUI = (PromptedText) getControl();
        // With default-on-enter, the key handler returns the generated function's result, which is
        // false for Enter so the key's default action is dropped.
        if (ctrlUI.isDefaultOnEnter()) {
            call.append("return " + geOnEnterKeyPressedJSFuncName() +
                    "(event);");
        } else {
            super.renderHandleKeyPressCall(call);
        }
    }

    private String getSubmitJSFuncName() {
        // Function names are derived from the element name so several controls on one page do not
        // clash.
        return getControl().getElementName() + "_doSubmit";
    }

    private String geOnEnterKeyPressedJSFuncName() {
        return getControl().getElementName() + "_onEnterKeyPressed";
    }

    private String getOnClearJSFuncName() {
        return getControl().getElementName() + "_onClearBtnClicked";
    }

    private void renderOnClearJSFunc(JspWriter out) throws IOException {
        PromptedText control = (PromptedText) getControl();

        out.println("\n<script>");

        out.print("function ");
        out.print(getOnClearJSFuncName());
        out.println("() {");
        out.print("var ctrlText = document.getElementById('");
        out.print(control.getId());
        out.println("');");

        // Clear resets the input to the prompt and submits only when that differs from the input's
        // iniValue property.
        out.print("ctrlText.value = '");
        if (control.getPrompt() != null)
            out.print(
                    formatAttribute(control.getPrompt()));
        out.println("';");

        out.println(" if (ctrlText.value != ctrlText.iniValue) ");
        out.print(getSubmitJSFuncName());
        out.println("();");

        // close the JS function
        out.println("}");

        out.println("\n</script>");
    }

    private void renderSubmitJSFunc(JspWriter out) throws IOException {
        PromptedText control = (PromptedText) getControl();
        out.println("\n<script>");

        out.print("function ");
        out.print(getSubmitJSFuncName());
        out.print("() {");

        StringBuffer cmd = new StringBuffer(256);
        // At the client the onclick handler is called directly; otherwise a server event is posted
        // for the Enter button.
        if (control.isRunAtClient()) {
            // call the client side implementation if any specified
            this.renderClientEventCall(cmd, PromptedText.EVENT_ONCLICK, true);
        } else {
            renderServerEventCall(cmd, PromptedText.EVENT_ONCLICK,
                    control.getEnterButton());
        }

        out.print(cmd);
        out.println("}");

        out.println("\n</script>");
    }

    /**
     * Writes the script for handling pressing enter key (for NS 6+ using the same logic).
     *
     * @param out
     */
    private void renderEnterKeyHanderScript(JspWriter out)
            throws IOException {
        out.println("\n<script>");

        out.println("function _swallowevt(){return false;}");
        // The form's own submit is suppressed, so submission happens only through the generated
        // functions.
        out.print("document.forms['");
        out.print(
                getForm().getTopForm().getElementName());
        out.println("'].onsubmit=_swallowevt;");
        out.println(
            "/* @deprecated g_event. No Longer require separate handler for NS 6+ */\nvar g_event;");
        out.println("function " + geOnEnterKeyPressedJSFuncName() +
                "(evt){");
        out.print("var evt = ( !evt ) ? window.event : evt;");
        out.print("if (typeof evt != 'undefined') {\n");
        out.print(
                "g_event = evt; /* Assigned for backward compatibility */\n");
        // Key code 13 is Enter: it submits and returns false; any other key returns true and
        // proceeds normally.
        out.print("if (evt.keyCode == 13) {\n");
        out.print(
                "var s = (evt.target) ? evt.target : evt.srcElement;\n");
        out.print(getSubmitJSFuncName());
        out.print("();");
        out.print("return false;");
        out.print("}");
        out.print("}");
        out.print("return true;");
        out.println("}");

        out.println("\n</script>");
    }
}
