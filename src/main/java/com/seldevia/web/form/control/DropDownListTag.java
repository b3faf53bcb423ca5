/*
 * Renders a DropDownList control as HTML inside a JSP page, either as a plain select element or,
 * when editable, as a table holding a text input next to an image button wired to client-side auto
 * completion. Tag attributes are stored in fields, copied onto the control in
 * setControlProperties, and then read back from the control during rendering. renderStart writes
 * the opening element but leaves the select or input tag unclosed, and renderEnd writes the
 * options or value, closes the markup and then freezes the control's option list. Both render
 * methods must therefore run as a pair, in that order, on the same control.
 */
package com.seldevia.web.form.control;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class DropDownListTag extends StringInputControlTag
{
    private static final String DEFAULT_CLASS     = "defaultDropdownListStyle";
    /**
     * This image is used both to size the text box and as the source of the image button that
     * renderEnd creates; the disabled variant replaces it in both places when the control is
     * disabled.
     */
    private static final String DROPDOWN_IMAGE    = "images/button/arrow_down.gif";
    private static final String DROPDOWN_DISABLED_IMAGE = "images/button/arrow_down_disabled.gif";
    /**
     * Used only for editable lists without a width; the text box then gets this value plus the
     * arrow image width, e.g. 150 + 16 = 166px.
     */
    private static final int MIN_DROPDOWNLIST_WIDTH = 150;

    private String m_strHeight     = null;
    private String m_strWidth      = null;
    private String m_strOnselect   = null;
    /**
     * Both flags are copied onto the control on every setControlProperties call, unlike height and
     * width, which are copied only when set.
     */
    private boolean b_forceSelection = false;
    private boolean b_editable = false;
    // NLS ids of labels placed before and after the tooltip when accessibility is enabled
    private String m_strPrefixassociatedlabelnlsid = null;
    private String m_strPostfixassociatedlabelnlsid = null;

    /**
     * Clears the string attributes after the superclass has done its own reset, so a pooled tag
     * instance does not carry them into its next use.
     */
    public void release()
    {
        super.release();
        m_strHeight = null;
        m_strWidth = null;
        m_strOnselect = null;
        m_strPrefixassociatedlabelnlsid = null;
        m_strPostfixassociatedlabelnlsid = null;
    }

    public void setWidth(String strWidth)
    {
        m_strWidth = strWidth;
    }

    public void setHeight(String strHeight)
    {
        m_strHeight = strHeight;
    }

    /**
     * Only a value parsing as true turns editing on; false or null turns it off.
     */
    public void setEditable(String value)
    {
        // Boolean.valueOf accepts "true" in any letter case, so "TRUE" enables editing, while
        // "yes" or "1" disables it.
        b_editable = value != null && Boolean.valueOf(value);
    }
    public void setOnselect(String strOnselect)
    {
        m_strOnselect = strOnselect;
    }

    public void setPrefixassociatedlabelnlsid(String nlsid){
        m_strPrefixassociatedlabelnlsid = nlsid;
    }

    public void setPostfixassociatedlabelnlsid(String nlsid){
        m_strPostfixassociatedlabelnlsid = nlsid;
    }

    protected Class getControlClass()
    {
        return DropDownList.class;
    }

    /**
     * Width and height are applied only when the tag gave them, so values already on the control
     * survive; the onselect script is registered under the same event name the control adds in
     * getEventNames.
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);

        DropDownList list = (DropDownList) control;
        if (m_strHeight != null)
        {
        	list.setHeight(m_strHeight);
        }
        if (m_strWidth != null)
        {
        	list.setWidth(m_strWidth);
        }
        if (m_strOnselect != null)
        {
            list.setEventHandler("onselect", m_strOnselect, null);
        }
        list.setForceSelection(b_forceSelection);
        list.setEditable(b_editable);
    }

    protected void renderStart(JspWriter out) throws IOException
    {
        // Rendering works on the control built from getControlClass, so getControl must return a
        // DropDownList here.
        DropDownList control = (DropDownList) getControl();

        // clean up contained control. This part removes all declared elements that
        // are present in the tag.
        Iterator iter = control.getContainedControls();

        while (iter.hasNext())
        {
            ((Control) iter.next()).removeContainedControls();
            // Nested controls declared in the tag body are emptied and dropped, because options
            // are rendered from the control's option list rather than from child controls.
            iter.remove();
        }

        if (control.isVisible())
        {
            StringBuffer sb = new StringBuffer(200);

            String strCssClass = control.getCssClass();
            if (strCssClass == null) strCssClass = DEFAULT_CLASS;

            strCssClass = convertCssClass(strCssClass);

            String strCssStyle = control.getCssStyle();
            String strToolTip  = getToolTip(control);
            String strWidth    = control.getWidth();
            if (!control.isEditable())
            {
                // The select tag is left open here; its closing '>' is appended near the end of
                // this method, after the event attributes.
                sb.append("<select ").append(renderNameAndId());

                if (strToolTip != null)
                {
                    if (AccessibilityService.isAllAccessibilitiesEnabled())
                    {
                        String strAccessToolTip = "";
                        if (this.m_strPrefixassociatedlabelnlsid != null){
                            strAccessToolTip = getForm().getString(m_strPrefixassociatedlabelnlsid);
                            strAccessToolTip += " ";
                        }
                        // With prefix label "Country", tooltip "Select" and postfix label
                        // "required", this builds "Country Select - required"; without a postfix
                        // the text ends in " - ".
                        strAccessToolTip += strToolTip + " - ";
                        if (this.m_strPostfixassociatedlabelnlsid != null){
                            strAccessToolTip += getForm().getString(m_strPostfixassociatedlabelnlsid);
                        }
                        sb.append(" title=\"").append(SafeHTMLString.escapeAttribute(strAccessToolTip)).append("\"");
                    }
                    else
                        sb.append(" title=\"").append(SafeHTMLString.escapeAttribute(strToolTip)).append("\"");
                }

                // DropDownList always reports size "0" and no multi-select, so a single-line
                // select is rendered unless a subclass overrides these.
                sb.append(" size='").append(control.getSize()).append('\'');

                if (control.getMultiSelect())
                {
                    sb.append(" multiple='").append("true").append('\'');
                }
                if (!control.isEnabled())
                {
                    sb.append(" disabled=true");
                }

                String strStyle = "";
                // The width is used as given inside CSS here, so "200px" works for a select,
                // unlike the editable branch below.
                if (strWidth != null && strWidth.length() > 0)
                {
                    // Width, height and the CSS style are combined into one style attribute.
                    strStyle += "width:" + strWidth + ";";
                }

                if(control.getHeight() != null && control.getHeight().length() > 0)
                {
                    strStyle += "height:" + control.getHeight() + ";";
                }

                // The class value is written without quotes, so the class name must not contain
                // spaces.
                sb.append(" class=").append(strCssClass);

                if (strCssStyle != null)
                {
                    strStyle += strCssStyle;
                }
                if (strStyle.length() > 0)
                {
                    sb.append(" style='").append(strStyle).append('\'');
                }
            }
            else
            {
                // Render a container table around input text box and image button for displaying the
                // editable dropdownlist
                sb.append("<table cellspacing='0' cellpadding='0' bordersize='0' border='0' style='float: left'>");
                sb.append("<tr><td>");

                // The input tag is left open; renderEnd appends the value attribute and the
                // closing '>'.
                sb.append("<input type='text' ").append(renderNameAndId());
                if (strCssClass != null)
                {
                    sb.append(" class='").append(strCssClass).append("'");
                }
                if (strToolTip != null)
                {
                    sb.append(" title=\"").append(SafeHTMLString.escapeAttribute(strToolTip))
                            .append("\"");
                }

                // The image size is measured from the theme-resolved path of the enabled or
                // disabled arrow, matching the image the button will show.
                Dimension size = ImageService.getDimensions(
                                                BrandingService.getThemeResolver().
                                                    getResourcePath(control.isEnabled() ? DROPDOWN_IMAGE : DROPDOWN_DISABLED_IMAGE,
                                                                    getForm().getPageContext(),
                                                                    false),
                                                getForm().getPageContext());

                if (strWidth != null && strWidth.length() > 0)
                {
                    // The width must be a plain integer: "200" with a 16 pixel arrow gives 184px,
                    // while "200px" makes Integer.valueOf throw NumberFormatException.
                    sb.append(" style='width:")
                            .append(Integer.valueOf(strWidth).intValue() - (int) size.getWidth())
                            .append("px");
                }
                else
                {
                    sb.append(" style='width:").append(
                            MIN_DROPDOWNLIST_WIDTH + (int) size.getWidth()).append("px");
                }
                if (strCssStyle != null)
                {
                    sb.append(";").append(strCssStyle);
                }
                sb.append("'");

                if (!control.isEnabled())
                {
                    sb.append(" disabled='true'");
                }
            }
            renderTabIndex(sb);

            // Without full accessibility, a select submits its onselect event on change and an
            // editable list runs auto completion on each key press.
            if(!AccessibilityService.isAllAccessibilitiesEnabled())
            {
                if (!control.isEditable())
                {
                    renderEventArg(sb, "onchange", "onselect");
                }
                if (control.isEditable())
                {
                    sb.append(" onkeypress='");

                    // Call JavaScript function to operate auto completion if appropriate HTML
                    // element supports
                    sb.append("onAutoCompleteKeyPress(event); '");
                }
            }
            else
            {
                // With full accessibility, key handling is added only when an onselect handler is
                // registered; it then sends the client value to the server on key press.
                if ((control.getEventHandlerMethod(DropDownList.EVENT_ONSELECT)) != null)
                {
                    sb.append(" onkeypress='");
                    // send the client value back to the server with the keypress
                    renderKeyPressSubmitCode(sb, "onselect");
                    sb.append("'");
                }
            }

            // Only the select tag is closed here; the editable input stays open for renderEnd.
            if (control.isVisible() && !control.isEditable())
                sb.append('>');
            out.print(sb.toString());
        }
    }

    protected void renderEnd(JspWriter out) throws IOException, JspTagException
    {
        DropDownList control = (DropDownList) getControl();

        if (control.isVisible())
        {
            if (!control.isEditable())
            {
                List options = control.getOptions();
                // The buffer is presized at about 100 characters per option to limit regrowth for
                // long lists.
                StringBuffer sb = new StringBuffer(100 * options.size());
                for(int i=0; i < options.size(); i++)
                    renderOption(sb, control, (Option)options.get(i));
                out.print(sb.toString());

                out.print("</select>");

                // When selection is forced and no value is set, a script sets selectedIndex to -1
                // after the select exists, so the browser does not show the first option as
                // chosen.
                if (control.isForceSelection() && (control.getValue() == null || control.getValue().length() <= 0))
                {
                    out.println("<script type=\"text/javascript\">document.forms.");
                    out.print(control.getForm().getTopForm().getElementName(null));

                    out.print(".");
                    out.print(control.getElementName(null));
                    out.print(".selectedIndex=-1;");
                    out.println("</SCRIPT>");
                }
            }
            else
            {
                // The text box shows the label of the option matching the value, not the raw
                // value; an empty or null value writes no value attribute.
                if (control.getValue() != null && control.getValue().length() > 0)
                {
                    out.print(" value='");
                    out.print(SafeHTMLString.escapeAttribute(getLabelStringForSelectedOption(control)));
                    out.print("'");
                }

                // close the text input box
                out.print('>');
                out.print("</td><td>");

                // add an image button for drop down list option display
                ButtonTag btnTag = new ButtonTag();
                btnTag.setName(getName() + "_btnDown");
                btnTag.setPageContext(pageContext);
                btnTag.setParent(this);
                btnTag.setHeight(control.getHeight());
                btnTag.setSrc(DROPDOWN_IMAGE);
                btnTag.setSrcdisabled(DROPDOWN_DISABLED_IMAGE);

                Button btnDown = (Button)btnTag.getControl();
                // The id is set on the button control before doStartTag renders it, so the
                // rendered element carries this id.
                btnDown.setId(control.getElementName() + "_btnDownId");
                btnDown.setEnabled(control.isEnabled());
                btnTag.doStartTag();                            // render the image button iself
                btnTag.doEndTag();

                out.print("</td></tr></table>");


                // Render binding scripts that associate the text box control with its image button
                if (control.isEnabled())
                {
                    StringBuffer sb = new StringBuffer(200);

                    //add auto complete function
                    List optionStringList = new ArrayList();
                    Iterator iter = control.getOptions().iterator();
                    while (iter.hasNext())
                    {
                        Option option = (Option)iter.next();
                        optionStringList.add(option.getLabel());
                    }
                    // Auto completion works on option labels only; values are not passed to the
                    // client here.
                    renderAutoCompleteTextBinding(sb, "onselect", optionStringList);

                    // Render binding between text input control & image button control
                    renderAutoCompleteButtonBinding(sb, btnDown, optionStringList);

                    out.print(sb.toString());
                }
            }
        }

        // After rendering, addOption and clearOptions on this control throw IllegalStateException;
        // this happens even when the control was invisible and nothing was written.
        control.setMutable(false);
    }

    /**
     * Only while test steps are being recorded, emits script that finds the first selected option
     * and records its label and value as "itemLabel~label|itemValue~value" under the control's
     * test id.
     */
    protected void renderClientEventTestRecordingCall(StringBuffer sb, String strEvent)
    {
        if (TestStepRecorder.isRecording())
        {
            Control control = getControl();
            sb.append("var newChosenItemLabel;\n");
            sb.append("var newChosenItemValue;\n");
            sb.append("for (var j=0;j<obj.options.length;j++)\n");
            sb.append("{\n");
            sb.append("   if (obj.options[j].selected)\n");
            sb.append("   {\n");
            sb.append("      newChosenItemLabel = obj.options[j].text;\n");
            sb.append("      newChosenItemValue = obj.options[j].value;\n");
            sb.append("      break;\n");
            sb.append("   }\n");
            sb.append("}\n");
            sb.append("var value = \"\";");

            sb.append("value += \"itemLabel~\" + newChosenItemLabel ;");
            sb.append("value += \"|itemValue~\" + newChosenItemValue ;");

            sb.append("recordClientEvent(\"").append(control.getTestId()).append("\", \"").append(
                    strEvent).append("\", value);");
        }
    }

    private void renderOption(StringBuffer sb, DropDownList control, Option option)
    {
        sb.append("<option ");
        if (option.getToolTip() != null)
        {
            sb.append(" title='").append(SafeHTMLString.escapeAttribute(option.getToolTip()))
                    .append('\'');
        }

        // The value and tooltip are escaped as attributes; the style and class strings are written
        // as given.
        sb.append(" value='").append(SafeHTMLString.escapeAttribute(option.getValue())).append('\'');
        if (option.getCssStyle() != null)
        {
            sb.append(" style='").append(option.getCssStyle()).append('\'');
        }
        if (option.getCssClass() != null)
        {
            sb.append(" class='").append(option.getCssClass()).append('\'');
        }

        // check to see if it's selected
        boolean bSelected = false;
        // An option is marked selected only on an exact, case-sensitive match with the control's
        // value; a null value selects none.
        String strValue = control.getValue();
        if (strValue != null)
        {
        	bSelected = strValue.equals(option.getValue());
        }

        if (bSelected)
        {
            sb.append(" selected");
        }

        sb.append('>');
        // The label goes through formatText rather than attribute escaping, since it is element
        // text.
        sb.append(formatText(option.getLabel()));
        sb.append("</option>");
    }

    /**
     * Given an <code> DropDownList </code> object, this method will return a string that is the user-displayed
     * label for the currently selected option in the <code>DropDownList</code>. The method will
     * search the options for the control for the option with the label corresponding to the value
     * that this control is set to; if the label cannot be found, then this method returns the
     * <code> DropDownList </code> object's set value.
     * @param list
     *            <code> DropDownList </code> object containing options and a set value.
     */
    private String getLabelStringForSelectedOption(DropDownList list)
    {
        String strValue = list.getValue();
        String strDisplayedLabel = strValue;

        if (strValue != null)
        {
            List optionsList = list.getOptions();
            for (int i = 0; i < optionsList.size(); i++)
            {
                Option  option = (Option) optionsList.get(i);
                String strVal = option.getValue();
                // For value "DE" and an option with value "DE" and label "Germany", the result is
                // "Germany"; if no option matches, "DE" itself is returned, and a null value
                // yields an empty string.
                if (strValue.equals(strVal))
                {
                    strDisplayedLabel = option.getLabel();
                    break;
                }
            }
        }
        else
        {
            strDisplayedLabel = "";
        }

        return strDisplayedLabel;
    }

    /**
     * Gets the dropdown list tooltip, handling Accessibility cases.
     * @return tooltip
     */
    private String getToolTip(DropDownList control)
    {
        String strToolTip = control.getToolTip();

        // A new bundle object is created on each call; both the default name and the accessibility
        // message are read from it in the current locale.
        NlsResourceBundle bundleDropdown =
            new NlsResourceBundle("com.seldevia.web.form.control.DropDownListNlsProp");

        if(strToolTip == null)
        {
            strToolTip = bundleDropdown.getString("MSG_DEFAULT_DROPDOWN_NAME",
                    LocaleService.getLocale());
        }

        // With full accessibility and an onselect handler registered, the tooltip becomes a
        // parameter of the MSG_SELECTION message instead of being used as is.
        if( AccessibilityService.isAllAccessibilitiesEnabled() &&
            control.getEventHandlerMethod(DropDownList.EVENT_ONSELECT) != null)
        {
            strToolTip = bundleDropdown.getString("MSG_SELECTION",
                                                  new Object[]{strToolTip},
                                                  LocaleService.getLocale());
        }

        return strToolTip;
    }

    /**
     * For setting the force selection switch.
     * @param value forcing selection is only when <code>true</code>.
     */
    public void setForceselection(String value)
    {
        // Parsed like setEditable: "true" in any letter case enables forced selection; any other
        // text or null disables it.
        b_forceSelection = value != null && Boolean.valueOf(value);
    }
}
