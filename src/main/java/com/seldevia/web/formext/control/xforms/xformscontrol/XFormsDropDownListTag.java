/*
 * Renders a drop-down list, optionally with an "open selection" that lets the user type a value
 * not found among the items. After the parent tag's end rendering, renderControl writes an HTML
 * table. Without open selection, the table holds just the select. With open selection, it adds two
 * radio buttons and a text field in a grid. One radio picks a listed item; the other enables the
 * text field and is checked when the current value matches no item. The select, text field and
 * radios use different element-name suffixes, so each submits under its own name.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * The DropDownList tag handles the open selection functionality.
 */
public class XFormsDropDownListTag extends XFormsSelectControlTag
{
    /**
     * Names XFormsDropDownList as the control type; renderControl casts getControl() to it.
     */
    protected Class getControlClass()
    {
        return XFormsDropDownList.class;
    }

    @Override
    protected void renderEnd(JspWriter out) throws IOException, JspTagException
    {
        // The parent's end rendering comes first, and the drop-down table is written after it.
        super.renderEnd(out);
        renderControl(out);
    }

    private void renderControl(JspWriter out) throws IOException
    {
        XFormsDropDownList control = (XFormsDropDownList) getControl();
        String sAllOpenedSelectedItems = null;
        // Hidden controls produce no markup.
        if (control.isVisible())
        {
            String style = control.getCssStyle();
            String cssClass = control.getCssClass();
            String toolTip = control.getToolTip();
            if (toolTip == null)
                toolTip = "";

            // Create the buffer with an initial size
            StringBuffer buffer = new StringBuffer(128);
            List items = control.getItems();

            // element name and id of the open selection text field
            String defVlIdSfx = getControl().getElementName("__OPEN_SELECTION_DEFAULT_SUFFIX");
            String defaultId = getControl().getId("__OPEN_SELECTION_DEFAULT_SUFFIX");
            // When the control reports no id for the text field, the field's element name serves
            // as its id. That id is also handed to the radio buttons' onclick script.
            if (defaultId == null || defaultId.length() == 0)
                defaultId = defVlIdSfx;

            // Start the composition of the drop down list

            // get the last selected opened element
            if (control.getOpenSelectionValue().size() > 0)
                sAllOpenedSelectedItems = (String) control.getOpenSelectionValue().get(0);

            // the control has a null value
            if (sAllOpenedSelectedItems == null)
                sAllOpenedSelectedItems = "";
            buffer.append("<table cellspacing='0' cellpadding='0' border='0'>");
            buffer.append("<tr>");
            // With open selection, row one is the "listed item" radio, the select and a spacer
            // cell.
            if (control.isOpenSelection())
            {
                buffer.append("<td valign='top'>");
                renderRadioButton(buffer, control, style, cssClass, toolTip, false, sAllOpenedSelectedItems, defaultId);
                buffer.append("</td>");
            }
            buffer.append("<td valign='top'>");
            renderSelect(buffer, control, style, cssClass, items, toolTip);
            buffer.append("</td>");
            buffer.append("<td valign='top'>");
            buffer.append("&nbsp;");
            buffer.append("</td>");
            buffer.append("</tr>");
            // Row two holds the "typed value" radio and the text field. Row three shows the
            // localized MSG_ADD_OTHER_OPTION hint under the select and text columns.
            if (control.isOpenSelection())
            {
                buffer.append("<tr>");
                buffer.append("<td valign='top'>");
                renderRadioButton(buffer, control, style, cssClass, toolTip, true, sAllOpenedSelectedItems, defaultId);
                buffer.append("</td>");
                buffer.append("<td valign='top'>");
                renderTextInput(buffer, control, defaultId, sAllOpenedSelectedItems, toolTip);
                buffer.append("</td>");
                buffer.append("<td valign='top'>");
                buffer.append("&nbsp;");
                buffer.append("</td>");
                buffer.append("</tr>");
                buffer.append("<tr>");
                buffer.append("<td valign='top'>");
                buffer.append("&nbsp;");
                buffer.append("</td>");
                buffer.append("<td valign='top' colspan='2'>");
                buffer.append("<small>");
                buffer.append(control.getNlsResourceBundle().getString("MSG_ADD_OTHER_OPTION", LocaleService.getLocale()));
                buffer.append("</small>");
                buffer.append("</td>");
                buffer.append("</tr>");
            }
            buffer.append("</table>");

            out.print(buffer.toString());
        }
    }

    /*
     * RENDER METHODS
     */
    private void renderTextInput(StringBuffer buffer, XFormsSelectControl control, String elementId, String openSelection, String toolTip)
    {
        buffer.append("<input type='text' ");
        buffer.append("name='").append(getControl().getElementName("__OPEN_SELECTION_DEFAULT_SUFFIX")).append("'");
        if (elementId != null && elementId.length() > 0)
            buffer.append(" id='").append(elementId).append("'");
        renderTabIndex(buffer);
        buffer.append(" title='").append(SafeHTMLString.escapeAttribute(toolTip)).append("'");
        // The text field is prefilled with the typed value, or left empty when the current value
        // is a listed item.
        buffer.append(" value='").append(formatAttribute(openSelection)).append("'");

        // disable the field if the control is disabled or the selection is empty
        if (!control.isEnabled() || openSelection == null || openSelection.length() == 0)
            buffer.append(" disabled='true'");
        renderOnChangeJavaScript(buffer, "onchange");
        buffer.append(" size='0'");
        buffer.append('>');

        renderClientEventTestRecordingCall(buffer, "change", null, "this.value");
    }

    private void renderSelect(StringBuffer buffer, XFormsSelectControl control, String style, String cssClass, List items, String toolTip)
    {
        /* render select box */
        buffer.append("<select ");
        // With open selection, the select uses the non-open suffix, so its value submits apart
        // from the text field's open suffix and the radios' plain name.
        if (control.isOpenSelection())
            buffer.append(renderNameAndId(getControl(), "__NON_OPEN_SELECTION_DEFAULT_SUFFIX"));
        else
            buffer.append(renderNameAndId());
        renderTabIndex(buffer);
        buffer.append(" title='").append(SafeHTMLString.escapeAttribute(toolTip)).append("'");
        // When no style is set, size='0' is written in its place.
        if (style != null)
            buffer.append(" style='").append(style).append("'");
        else
            buffer.append(" size='0'");
        if (cssClass != null)
            buffer.append(" class='").append(cssClass).append("'");
        if (!control.isEnabled())
            buffer.append(" disabled='true'");

        // suffix passed to the test recording call for open selection
        String sRowSeparator = null;
        if (control.isOpenSelection())
            sRowSeparator = "__NON_OPEN_SELECTION_DEFAULT_SUFFIX";
        renderEventArg(buffer, "onchange", "onvaluechange");
        buffer.append('>');

        // A leading blank option lets the list show no item, for example when the value was typed
        // into the text field.
        buffer.append("<option>");
        buffer.append("<span></span>");
        buffer.append("</option>");

        /* render items */
        for (int i = 0; i < items.size(); ++i)
        {
            XFormsSelectControl.XFormsItem xi = (XFormsSelectControl.XFormsItem) items.get(i);
            String label = xi.getLabel();
            String value = xi.getValue();

            buffer.append("<option ");
            if (style != null)
                buffer.append(" style='").append(style).append("'");
            if (cssClass != null)
                buffer.append(" class='").append(cssClass).append("'");
            buffer.append(" value='").append(formatAttribute(value)).append("'");

            // An option is marked selected when the control reports its value as selected.
            if (control.isValueSelected(value))
                buffer.append(" selected");
            buffer.append('>');

            buffer.append("<span ");
            if (style != null)
                buffer.append(" style='").append(style).append("'");
            if (cssClass != null)
                buffer.append(" class='").append(cssClass).append("'");
            buffer.append('>');

            if (label != null)
                buffer.append(formatText(label));

            buffer.append("</span>");
            buffer.append("</option>");
        }

        buffer.append("</select>");
        // The recording call gets the non-open suffix only in open-selection mode, matching the
        // select's name.
        renderClientEventTestRecordingCall(buffer, "change", sRowSeparator, "this.value");
    }

    /**
     * Both radios come from renderNameAndId(), so they share a name and act as one group. Only
     * their values differ.
     */
    private void renderRadioButton(StringBuffer buffer, XFormsSelectControl control, String style, String cssClass, String toolTip, boolean openSelection,
            String openSelectionValue, String defaultId)
    {
        buffer.append("<input type='radio' ");
        buffer.append(renderNameAndId());
        renderTabIndex(buffer);
        buffer.append(" title='").append(SafeHTMLString.escapeAttribute(toolTip)).append("'");
        if (openSelection)
            buffer.append(" value='").append("__OPEN_SELECTION_DEFAULT_VALUE").append("'");
        else
            buffer.append(" value='").append("__NON_OPEN_SELECTION_DEFAULT_VALUE").append("'");
        // Exactly one radio is checked. For example, a typed value "Other text" checks the open
        // radio, while an empty typed value checks the non-open radio.
        if (!openSelection && (openSelectionValue == null || openSelectionValue.length() == 0))
            buffer.append(" checked");
        else if (openSelection && openSelectionValue != null && openSelectionValue.length() != 0)
            buffer.append(" checked");
        if (style != null)
            buffer.append(" style='").append(style).append("'");
        if (cssClass != null)
            buffer.append(" class='").append(cssClass).append("'");
        if (!control.isEnabled())
            buffer.append(" disabled='true'");
        // On click, event keys are set first, then the submit code runs if an onvaluechange
        // handler exists. Then the text field is enabled or disabled through its id and the XForms
        // element id.
        buffer.append(" onclick='");
        buffer.append("setKeys(event);");
        if (getControl().getEventHandlerMethod("onvaluechange") != null)
            renderSubmitCode(buffer, "onvaluechange");
        buffer.append("XFormsOpenSelection.toggleOpenSelectionTextFieldState(this, \"").append(defaultId).append("\", \"" + getXFormsElementId() + "\");");
        buffer.append("'");
        buffer.append('>');
        renderClientEventTestRecordingCall(buffer, "click", null, "this.value");
    }

    /*
     * RENDER ONCLICK/ONCHANGE
     */
    protected void renderEventArg(StringBuffer buffer, String htmlEventName, String eventName, boolean isTopFrameSignificant, String marker)
    {
        if (htmlEventName != null && "onclick".equals(htmlEventName))
        {
        }
    }

    private String renderOpenSelectionOnClickJavaScript(String eventName)
    {
        StringBuilder onClickJavaScript = new StringBuilder();
        return onClickJavaScript.toString();
    }
}
