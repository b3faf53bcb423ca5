/*
 * Renders a Checkbox control as HTML from JSP tag attributes. The setters store raw strings,
 * setControlProperties copies each non-null one onto the Checkbox, and renderEnd reads the control
 * back to write a hidden marker field, an optional wrapping label, and the checkbox input with its
 * title, value and click script. In the mixed state it also writes a hidden_mixed_state field set
 * to true and an overlay image, and the first click on the box or on the image hides the image and
 * sets that field to false. The ids built with getId("image") and getId("hidden_mixed_state") tie
 * the rendered markup to the generated scripts.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.IThemeResolver;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

/**
 * Represents a Checkbox. Unlike a RadioButton, it has no Group name
 * property. A Checkbox may have a Label, which can be placed to the
 * left or the right of the checkbox and styled using CSS. A Checkbox
 * may also be rendered in a mixed state, shown as an overlay image
 * that is hidden once the user clicks the checkbox.
 */

public class CheckboxTag
        extends BooleanInputControlTag {

    private String m_strLabel = null;
    private String m_strLabelAlign = null;
    private String m_strOnclick = null;
    /**
     * Kept as text and applied only when set, so leaving the attribute off leaves the control's
     * own mixed flag as it was.
     */
    private String m_strMixed = null;

    /**
     * Accessibility support
     *
     */
    private String m_strPrefixassociatedlabelnlsid = null;
    /**
     * Both the prefix and postfix nlsids are resolved through the form only at render time, and
     * only when all accessibility features are enabled and a title attribute is written.
     */
    private String m_strPostfixassociatedlabelnlsid = null;

    /**
     * Shared by all instances; supplies the localized default tooltip that getClickToSelectString
     * looks up.
     */
    private static com.seldevia.nls.NlsResourceBundle s_resourceBundle =
            new com.seldevia.nls.NlsResourceBundle("com.seldevia.web.form.control.CheckboxNlsProp");

    /**
     * Releases the base tag first, then clears the label, alignment and onclick values held by
     * this tag instance.
     */
    public void release() {
        super.release();
        m_strLabel = null;
        m_strLabelAlign = null;
        m_strOnclick = null;
        return;
    }

    public void setOnclick(String strOnclick) {
        m_strOnclick = strOnclick;
        return;
    }

    public void setLabel(String strLabel) {
        m_strLabel = strLabel;
        return;
    }

    public void setLabelalign(String strAlign) {
        m_strLabelAlign = strAlign;
    }

    public void setMixed(String strMixed) {
        m_strMixed = strMixed;
        return;
    }

    /**
     * Begin Accessibility methods
     * ---------------------------
     */

    /**
     * Define indirect NLSID entry for specifying a prefix label associated with checkbox
     * @param strID
     */
    public void setPrefixassociatedlabelnlsid(String strID) {
        m_strPrefixassociatedlabelnlsid = strID;
        return;
    }

    /**
     * Define indirect NLSID entry for specifying a postfix label associated with checkbox
     * @param strID
     */
    public void setPostfixassociatedlabelnlsid(String strID) {
        m_strPostfixassociatedlabelnlsid = strID;
        return;
    }

    /**
     * End Accessibility methods
     * =========================
     */


  /**
   * gets class associated to this control
   * @return
   */

    protected Class getControlClass() {
        // Names the control type this tag works with; every method here casts the control it
        // handles to Checkbox.
        return com.seldevia.web.form.control.Checkbox.class;
    }


  /**
   * overrides indirect NLSID handler
   * @param classTest
   * @return
   */

    protected boolean isNlsidHandlerClass(Class classTest) {
        // True only for CheckboxTag itself; setControlProperties asks about CheckboxTag.class, so
        // a subclass can override this to stop the nlsid from being used as the label.
        return classTest.equals(com.seldevia.web.form.control.CheckboxTag.class);
    }

    /**
     * sets label
     * @param control
     */

    protected void setControlProperties(Control control) {
        super.setControlProperties(control);

        Checkbox checkbox = (Checkbox) control;

        if (m_strLabelAlign != null) {
            checkbox.setLabelAlign(m_strLabelAlign);
        }
        if (m_strOnclick != null) {
            // Registers the handler under the name "onclick"; renderEnd and
            // renderMixedCheckboxImage check getEventHandlerMethod("onclick") to decide how to
            // write their click attributes.
            checkbox.setEventHandler("onclick", m_strOnclick, null);
        }
        if (m_strMixed != null) {
            // Boolean.valueOf is true only for "true" in any letter case: "TRUE" turns the mixed
            // state on, while "yes" or "1" turn it off.
            checkbox.setMixed(Boolean.valueOf(m_strMixed));
        }

        // A label from the nlsid wins over a literal label; with both set, the form's string for
        // the nlsid is used and the label attribute is ignored.
        if (getNlsid() != null && isNlsidHandlerClass(com.seldevia.web.form.control.CheckboxTag.class)) {
            checkbox.setLabel(getForm().getString(getNlsid()));
        } else if (m_strLabel != null) {
            checkbox.setLabel(m_strLabel);
        }

        return;
    }

    /**
     * return checkbox tool tip
     *
     */
    private String getClickToSelectString() {
        String strTip = (""); //default (empty) return value
        java.util.Locale currentLocale = LocaleService.getLocale();
        strTip = s_resourceBundle.getString("MSG_CHECKBOX_SELECT_TIP",currentLocale);
        return strTip;
    }

    protected void renderEnd(javax.servlet.jsp.JspWriter jspOut)
            throws java.io.IOException {
        Checkbox checkbox = (Checkbox) getControl();
        StringBuffer strbufOptions = null;
        String id = null;
        String key = null;
        String label = null;
        String style = null;
        String cssClass = null;
        // A hidden control writes nothing at all, not even the hidden fields below.
        if (!checkbox.isVisible()) {
            return;
        }
        // getId(null) gives the checkbox's own id for the label's for attribute, while the hidden
        // and image elements use getId with a key.
        id = checkbox.getId(null);
        label = checkbox.getLabel();
        style = checkbox.getCssStyle();
        cssClass = checkbox.getCssClass();

        // Browsers submit nothing for an unchecked checkbox, so this field, always valued true, is
        // posted whenever the checkbox was rendered.
        jspOut.print("<input type=hidden ");

        key = "hidden";
        jspOut.print(renderNameAndId(key));
        jspOut.print(" value='true'>");

        //only render a hidden_mixed_state field if mixed is true
        //in the tag library.
        if (checkbox.getMixed()) {
            // Starts as true and is set to "false" by the click scripts once the user clicks the
            // box or the overlay image, so the posted value shows whether the mixed state was
            // cleared.
            jspOut.print("<input type=hidden ");
            key = "hidden_mixed_state";
            jspOut.print(renderNameAndId(key));
            jspOut.print(" value='true'>");
        }


        // Cleared only when a label is present and all accessibility features are on; then no
        // title is written and the prefix and postfix nlsids go unused.
        boolean useTitleAttribute = true;

        if (label != null) {
            // The label wraps the input and, in the mixed state, the overlay image; the style and
            // class go on the label instead of the input.
            jspOut.print("<label");

            /**
             * Accessibility: the label describes the checkbox, so no title is rendered
             *
             */
            if (AccessibilityService.isAllAccessibilitiesEnabled()) {
                useTitleAttribute = false;
            }

            if (id != null) {
                jspOut.print(" for='");
                jspOut.print(id);
                jspOut.print("'");
            }
            if (style != null) {
                jspOut.print(" style='");
                jspOut.print(style);
                jspOut.print("'");
            }
            if (cssClass != null) {
                jspOut.print(" class='");
                jspOut.print(cssClass);
                jspOut.print("'");
            }
            jspOut.print(">");
            // Only an exact "left" prints the text here and only "right" prints it after the
            // input; any other align value leaves the label element without text.
            if ("left".equals(checkbox.getLabelAlign())) {
                jspOut.print(formatText(label));
            }
        }
        jspOut.print("<input type='checkbox' ");
        jspOut.print(renderNameAndId());

        /**
         * retrieve tooltip for Checkbox
         */
        String toolTipText = checkbox.getToolTip();
        // The fallback order is tooltip, then label, then the localized tip; a checkbox with no
        // tooltip and label "Active" gets the title "Active" when a title is written.
        if (toolTipText == null) {
            toolTipText = checkbox.getLabel();
            if (toolTipText == null) {
                toolTipText = getClickToSelectString();
            }
        }

        if (useTitleAttribute && toolTipText != null) {
            /**
             * prefix/postfix text if accessibility has been
             * enabled
             */
            if (AccessibilityService.isAllAccessibilitiesEnabled()) {
                // With prefix and postfix nlsids resolving to "Select" and "row", a tooltip
                // "Active" becomes "Select Active row".
                if (m_strPrefixassociatedlabelnlsid != null) {
                    toolTipText = getForm().getString(m_strPrefixassociatedlabelnlsid) + " " + toolTipText;
                }
                if (m_strPostfixassociatedlabelnlsid != null) {
                    toolTipText = toolTipText + " " + getForm().getString(m_strPostfixassociatedlabelnlsid);
                }
            }

            jspOut.print(" title=\"");
            jspOut.print(SafeHTMLString.escapeAttribute(toolTipText));
            jspOut.print("\"");
        }

        // A checked box carries the value "true"; an unchecked one has an empty value.
        if (checkbox.getValue()) {
            jspOut.print(" value='true' checked");
        } else {
            jspOut.print(" value=''");
        }
        // Without a label, style and class go on the input itself.
        if (label == null) {
            if (style != null) {
                jspOut.print(" style='");
                jspOut.print(style);
                jspOut.print("'");
            }
            if (cssClass != null) {
                jspOut.print(" class='");
                jspOut.print(cssClass);
                jspOut.print("'");
            }
        }
        renderTabIndex(jspOut);
        if (!checkbox.isEnabled()) {
            jspOut.print(" disabled");
        }

        // Holds the mixed-state script, or stays empty; when empty and no handler is configured,
        // no onclick attribute is written.
        strbufOptions = new StringBuffer(512);

        if (checkbox.getMixed()) {
            renderMixedCheckboxScript(strbufOptions);
        }

        StringBuffer strbufClickEvent = new StringBuffer(150);
        if (checkbox.getEventHandlerMethod("onclick") != null) {
            renderEventArg(strbufClickEvent, "onclick", "onclick");
            // Splices the mixed-state script in just after the first single quote of the text
            // renderEventArg wrote, so it comes ahead of the handler code that follows that quote.
            strbufClickEvent.insert(strbufClickEvent.indexOf("'") + 1, strbufOptions);
            jspOut.print(strbufClickEvent.toString());
        } else if (strbufOptions.length() > 0) {
            strbufClickEvent.append("onclick='");
            strbufClickEvent.append(strbufOptions);
            renderTestRecorderScript(strbufClickEvent, checkbox);
            strbufClickEvent.append("'");
            jspOut.print(strbufClickEvent.toString());
        }
        // The overlay image follows the closed input, and its relative offset moves it back over
        // the box.
        jspOut.print('>');
        if (checkbox.getMixed()) {
            StringBuffer strbufImage = new StringBuffer(512);
            renderMixedCheckboxImage(strbufImage);
            jspOut.print(strbufImage.toString());
        }

        if (label != null) {
            if ("right".equals(checkbox.getLabelAlign())) {
                jspOut.print(formatText(label));
            }
            jspOut.print("</label>");
        }
    }

    /**
     * Builds the mixed-state overlay: shifted 14px left, or 15px right in right-to-left locales,
     * from its place after the input, using the themed icon, with a click script that clears the
     * mixed state without touching the checked flag.
     */
    private void renderMixedCheckboxImage(StringBuffer strbufImage) {
        Checkbox checkbox = (Checkbox) getControl();
        String key = "image";
        String id = checkbox.getId(key);
        String style = null;
        IThemeResolver themeResolver = null;
        String filename = null;
        String url = null;

        if (!LocaleService.isRightToLeftLocale()) {
            style = "position:relative;left:-14px;top:-1px";
        } else {
            style = "position:relative;right:-15px;top:-1px";
        }
        filename = "icons/indicator/i_checkbox_state_mixed.gif";
        themeResolver = BrandingService.getThemeResolver();
        url = themeResolver.getResourcePath(filename, pageContext, false);

        StringBuffer strbufImageScript = new StringBuffer(512);
        renderImageScript(strbufImageScript);
        StringBuffer strbufEventHandler = new StringBuffer(512);
        // As in renderEnd, a configured onclick handler gets the image script spliced in after its
        // first quote; the recorder call is added only when no handler is configured.
        if (checkbox.getEventHandlerMethod("onclick") != null) {
            renderEventArg(strbufEventHandler, "onclick", "onclick");
            strbufEventHandler.insert(strbufEventHandler.indexOf("'") + 1, strbufImageScript);
        } else if (strbufImageScript.length() > 0) {
            strbufEventHandler.append("onclick='");
            strbufEventHandler.append(strbufImageScript);
            renderTestRecorderScript(strbufEventHandler, checkbox);
            strbufEventHandler.append("'");

        }

        strbufImage.append("<img id='").append(id).append("' ");
        strbufImage.append("style='").append(style).append("' ");
        strbufImage.append("src='").append(url).append("' ");
        strbufImage.append(strbufEventHandler);
        strbufImage.append(">");
    }

    /**
     * Script for a click on the overlay image: hides the image and sets the hidden_mixed_state
     * field to "false", leaving the box's checked state as it is.
     */
    private void renderImageScript(StringBuffer aBuf) {
        Checkbox checkbox = (Checkbox) getControl();
        String id = checkbox.getId("image");
        String hiddenId = checkbox.getId("hidden_mixed_state");


        aBuf.append("document.getElementById(\"")
                .append(id)
                .append("\").style.visibility=\"hidden\"; ");

        aBuf.append("document.getElementById(\"")
                .append(hiddenId)
                .append("\").value=\"false\"; ");

    }

    /**
     * Script for a click on the box that acts only while the overlay is still visible, so only on
     * the first click out of the mixed state: it hides the image, forces the box to unchecked
     * whatever the click did, and sets hidden_mixed_state to "false"; later clicks toggle
     * normally.
     */
    private void renderMixedCheckboxScript(StringBuffer aBuf) {
        Checkbox checkbox = (Checkbox) getControl();
        String imageId = checkbox.getId("image");
        String hiddenId = checkbox.getId("hidden_mixed_state");
        String checkboxId = getId();

        aBuf.append("if(document.getElementById(\"").append(imageId).append("\").style.visibility!=\"hidden\") ");
        aBuf.append("{");

        aBuf.append("document.getElementById(\"")
                .append(imageId)
                .append("\").style.visibility=\"hidden\"; ");
        aBuf.append("document.getElementById(\"")
                .append(checkboxId)
                .append("\").checked=false; ");

        aBuf.append("document.getElementById(\"")
                .append(hiddenId)
                .append("\").value=\"false\"; ");
        aBuf.append("}");
    }

    /**
     * Appends a recordClientEvent call with the checkbox's test id only while TestStepRecorder is
     * recording; otherwise the buffer is left unchanged.
     */
    private void renderTestRecorderScript(StringBuffer buf, Checkbox checkbox) {
        if (TestStepRecorder.isRecording()) {
            buf.append("recordClientEvent(\"").append(checkbox.getTestId()).append("\", \"onclick\", null);");
        }
    }
}
