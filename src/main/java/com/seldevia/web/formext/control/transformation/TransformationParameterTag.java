/*
 * Renders one transformation-profile parameter as a row of HTML table cells wrapped in a panel,
 * picking the input widget from the parameter's type string. renderEnd finds the
 * TransformationParameter control on the form through the "parameterIndex" event argument and
 * hands it to one of seven panel builders. Each builder creates child tag objects by hand (page
 * context, parent, doStartTag, doEndTag) and writes the cell markup straight to the JspWriter
 * between those calls, so the order of the calls is the order of the output. Initial widget values
 * come from the parameter's current value and fall back to its default. Localized messages go
 * through a static per-locale cache that every instance shares.
 */
package com.seldevia.web.formext.control.transformation;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.dam.df.transform.IParameterContentAttribute;
import com.seldevia.services.dam.df.transform.IParameterListValue;
import com.seldevia.services.dam.df.transform.IProfileParameter;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.ColorPickerTag;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.DropDownListTag;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.form.control.LinkTag;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.ListBoxTag;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.PanelTag;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.TextAreaTag;
import com.seldevia.web.form.control.TextTag;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.ArgumentTag;
import com.seldevia.web.formext.control.docbase.DocbaseIconTag;
import com.seldevia.web.formext.control.docbase.format.DocFormatValueFormatter;
import com.seldevia.web.formext.control.media.Thumbnail;
import com.seldevia.web.formext.control.media.ThumbnailTag;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * Tag for one transformation parameter row. Its instances hold no fields of their own; the only
 * shared state is the static bundle and string cache at the bottom of the class.
 */
public class TransformationParameterTag extends ControlTag
{

    public TransformationParameterTag()
    {
    }

    /**
     * Reports TransformationParameter as this tag's control type. renderEnd still looks up its
     * control by name rather than through this value.
     */
    protected Class getControlClass()
    {
        return com.seldevia.web.formext.control.transformation.TransformationParameter.class;
    }

    /**
     * Dispatches on the parameter type with case-sensitive string comparisons. A hidden control
     * writes nothing at all, and so does a type that matches none of the seven strings. Because
     * the nested ifs have no braces, every else belongs to the type chain, so the visibility check
     * guards all of them.
     */
    protected void renderEnd(JspWriter out)
        throws IOException, JspTagException
    {
        // The index arrives as a string event argument and is appended to "transformparam". For
        // example, "3" gives the name "transformparam3". A missing argument is appended by
        // StringBuilder as "null", which gives "transformparamnull".
        String index = (String)getEventArgs().get("parameterIndex");
        TransformationParameter control = (TransformationParameter)getForm().getControl((new StringBuilder()).append("transformparam").append(index).toString(), com.seldevia.web.formext.control.transformation.TransformationParameter.class);
        if(control.isVisible())
            if(control.getProfileParameter().getParameterType().equals("list"))
                createDropdownPanel(out, control);
            else
            if(control.getProfileParameter().getParameterType().equals("listbox"))
                createListBoxPanel(out, control);
            else
            if(control.getProfileParameter().getParameterType().equals("color-picker"))
                createColorPickerPanel(out, control);
            else
            if(control.getProfileParameter().getParameterType().equals("object"))
                createContentObjectPanel(out, control);
            else
            if(control.getProfileParameter().getParameterType().equals("text-block"))
                createTextBlockInputPanel(out, control);
            else
            if(control.getProfileParameter().getParameterType().equals("range"))
                createRangeInputPanel(out, control);
            else
            if(control.getProfileParameter().getParameterType().equals("text"))
                createTextInputPanel(out, control);
    }

    /**
     * Writes four cells inside a panel: a right-aligned label, the dropdown, and two empty spacer
     * cells. Every child name ends in getParameterTypeIndex, which keeps the controls of several
     * parameter rows on one page apart.
     */
    protected void createDropdownPanel(JspWriter out, TransformationParameter control)
        throws IOException, JspTagException
    {
        PanelTag panel = new PanelTag();
        panel.setName((new StringBuilder()).append("panelProfileDropdown").append(control.getParameterTypeIndex()).toString());
        panel.setPageContext(pageContext);
        panel.setParent(this);
        panel.doStartTag();
        // The label cell has a fixed width of 150. Its text is the parameter label followed by a
        // colon, so "Quality" becomes "Quality:".
        out.println("<td width='150' nowrap class='rightAlignment'>");
        LabelTag labelTag = new LabelTag();
        labelTag.setPageContext(pageContext);
        labelTag.setParent(this);
        labelTag.setName((new StringBuilder()).append("profileDropdownLabel").append(control.getParameterTypeIndex()).toString());
        labelTag.setLabel((new StringBuilder()).append(control.getProfileParameter().getParameterLabel()).append(":").toString());
        labelTag.setCssclass("transformConfigSmallLabel");
        labelTag.doStartTag();
        labelTag.doEndTag();
        out.println("</td>");
        out.println("<td>");
        DropDownListTag dropdown = new DropDownListTag();
        dropdown.setName((new StringBuilder()).append("profileDropdown").append(control.getParameterTypeIndex()).toString());
        dropdown.setPageContext(pageContext);
        // Only when the control asks for change events does the dropdown get this tag as parent
        // and an onRelatedControlChange select handler. The argument tag is parented to the
        // dropdown, so it belongs to that handler. It carries getParameterIndex, not the type
        // index that the names use.
        if(control.isOnChangeFireEvent())
        {
            dropdown.setParent(this);
            dropdown.setOnselect("onRelatedControlChange");
            ArgumentTag argumentTag = new ArgumentTag();
            argumentTag.setPageContext(pageContext);
            argumentTag.setParent(dropdown);
            argumentTag.setName("profileParameterIndex");
            argumentTag.setValue(control.getParameterIndex());
            argumentTag.doStartTag();
            argumentTag.doEndTag();
        }
        // The DropDownList control is taken from the tag and configured before dropdown.doStartTag
        // renders it. Clearing the options first rebuilds the list from the profile on every
        // render, so options left from an earlier render are not appended to.
        DropDownList details = (DropDownList)dropdown.getControl();
        details.setMutable(true);
        details.clearOptions();
        IParameterListValue list[] = control.getProfileParameter().getList();
        String parameterValue = control.getProfileParameter().getParameterValue();
        String parameterDefaultValue = control.getProfileParameter().getParameterDefaultValue();
        // Example with options a, b, c, current value "c" and default "a": at a the default is
        // set, and at c the current value replaces it, so c ends up selected. With current value
        // "z" and default "b", b is selected. If neither matches, setValue is never called here.
        boolean valueMatched = false;
        for(int i = 0; i < list.length; i++)
        {
            Option option = new Option();
            option.setLabel(list[i].getOptionName());
            option.setValue(list[i].getOptionValue());
            details.addOption(option);
            // Because this check runs for every option, a match on the current value in any option
            // wins over a match on the default. A default match can only take effect when the
            // current value matches no option seen so far, and a later current-value match
            // replaces it.
            if(parameterValue != null && parameterValue.equals(list[i].getOptionValue()))
            {
                details.setValue(parameterValue);
                valueMatched = true;
            } else
            if(!valueMatched && parameterDefaultValue != null && parameterDefaultValue.equals(list[i].getOptionValue()))
                details.setValue(parameterDefaultValue);
        }

        // A tooltip is set only when the profile supplies a description. Otherwise the control
        // keeps whatever tooltip it already has.
        if(control.getProfileParameter().getParameterDescription() != null)
            details.setToolTip(control.getProfileParameter().getParameterDescription());
        dropdown.doStartTag();
        dropdown.doEndTag();
        out.println("</td>");
        out.println("<td>&nbsp;</td>");
        out.println("<td>&nbsp;</td>");
        // The panel is closed only after all four cells are written, so the cells sit inside the
        // panel's output.
        panel.doEndTag();
    }

    /**
     * Renders a multi-select list box. The option matching the parameter's current value is
     * pre-selected, otherwise the one matching the default.
     */
    protected void createListBoxPanel(JspWriter out, TransformationParameter control)
        throws IOException, JspTagException
    {
        // Same four-cell layout as the dropdown. The panel, the list box and the type-index suffix
        // are named the same way, but the label keeps the name prefix "profileDropdownLabel".
        PanelTag panel = new PanelTag();
        panel.setName((new StringBuilder()).append("panelProfileListBox").append(control.getParameterTypeIndex()).toString());
        panel.setPageContext(pageContext);
        panel.setParent(this);
        panel.doStartTag();
        out.println("<td width='150' nowrap class='rightAlignment'>");
        LabelTag labelTag = new LabelTag();
        labelTag.setPageContext(pageContext);
        labelTag.setParent(this);
        labelTag.setName((new StringBuilder()).append("profileDropdownLabel").append(control.getParameterTypeIndex()).toString());
        labelTag.setLabel((new StringBuilder()).append(control.getProfileParameter().getParameterLabel()).append(":").toString());
        labelTag.setCssclass("transformConfigSmallLabel");
        labelTag.doStartTag();
        labelTag.doEndTag();
        out.println("</td>");
        out.println("<td>");
        ListBoxTag listbox = new ListBoxTag();
        listbox.setName((new StringBuilder()).append("profileListbox").append(control.getParameterTypeIndex()).toString());
        listbox.setPageContext(pageContext);
        // The ListBox control is configured before listbox.doStartTag. Its options are cleared and
        // rebuilt from the profile on each render, and its visible row count comes from
        // getListBoxSize.
        ListBox details = (ListBox)listbox.getControl();
        details.setMutable(true);
        details.clearOptions();
        // Multi-select is switched on, but setValue below is called with a single option value
        // each time it matches. At most the current value or the default is preselected.
        details.setMultiSelect(true);
        details.setSize(control.getListBoxSize());
        IParameterListValue list[] = control.getProfileParameter().getList();
        String parameterValue = control.getProfileParameter().getParameterValue();
        String parameterDefaultValue = control.getProfileParameter().getParameterDefaultValue();
        boolean valueMatched = false;
        for(int i = 0; i < list.length; i++)
        {
            Option option = new Option();
            option.setLabel(list[i].getOptionName());
            option.setValue(list[i].getOptionValue());
            details.addOption(option);
            // As in the dropdown, an option matching the current value wins over the default.
            if(parameterValue != null && parameterValue.equals(list[i].getOptionValue()))
            {
                details.setValue(parameterValue);
                valueMatched = true;
            } else
            if(!valueMatched && parameterDefaultValue != null && parameterDefaultValue.equals(list[i].getOptionValue()))
                details.setValue(parameterDefaultValue);
        }

        // The tooltip goes through listbox.getControl() here, not through the details variable,
        // and is set only when a description exists.
        if(control.getProfileParameter().getParameterDescription() != null)
            listbox.getControl().setToolTip(control.getProfileParameter().getParameterDescription());
        listbox.doStartTag();
        listbox.doEndTag();
        out.println("</td>");
        out.println("<td>&nbsp;</td>");
        out.println("<td>&nbsp;</td>");
        panel.doEndTag();
    }

    /**
     * Writes a label cell, a text area cell, and a 20%-wide cell for the validation message. There
     * are no spacer cells.
     */
    protected void createTextBlockInputPanel(JspWriter out, TransformationParameter control)
        throws IOException, JspTagException
    {
        PanelTag panel = new PanelTag();
        panel.setName((new StringBuilder()).append("panelProfileTextInput").append(control.getParameterTypeIndex()).toString());
        panel.setPageContext(pageContext);
        panel.setParent(this);
        panel.doStartTag();
        out.println("<td width='150' nowrap class='rightAlignment'>");
        LabelTag labelTag = new LabelTag();
        labelTag.setPageContext(pageContext);
        labelTag.setParent(this);
        labelTag.setName((new StringBuilder()).append("profileTextBlockInputLabel").append(control.getParameterTypeIndex()).toString());
        labelTag.setLabel((new StringBuilder()).append(control.getProfileParameter().getParameterLabel()).append(":").toString());
        labelTag.setCssclass("transformConfigSmallLabel");
        labelTag.doStartTag();
        labelTag.doEndTag();
        out.println("</td>");
        out.println("<td>");
        TextAreaTag textareaTag = new TextAreaTag();
        textareaTag.setName((new StringBuilder()).append("profileTextBlockInput").append(control.getParameterTypeIndex()).toString());
        textareaTag.setPageContext(pageContext);
        textareaTag.setCssclass("defaultTextStyle");
        // A non-null current value wins even when it is empty. The default is used only when the
        // current value is null, unlike renderColorPicker, which also treats an empty value as
        // unset. When both are null, no value is set on the tag.
        String parameterDefaultValue = control.getProfileParameter().getParameterDefaultValue();
        String parameterValue = control.getProfileParameter().getParameterValue();
        if(parameterValue != null)
            textareaTag.setValue(parameterValue);
        else
        if(parameterDefaultValue != null)
            textareaTag.setValue(parameterDefaultValue);
        // The text area's column and row counts come from the control, so the size can be set per
        // parameter.
        textareaTag.setCols(control.getTextAreaNumCols());
        textareaTag.setRows(control.getTextAreaNumRows());
        if(control.getProfileParameter().getParameterDescription() != null)
            textareaTag.getControl().setToolTip(control.getProfileParameter().getParameterDescription());
        textareaTag.doStartTag();
        textareaTag.doEndTag();
        out.println("</td>");
        out.println("<td width='20%'>");
        // The error label's name uses the same "profileTextInputErrorMessageLabel" prefix as the
        // text, range and color panels. Its message text is MSG_ENTER_VALID_VALUE from this
        // class's bundle.
        LabelTag errLabel = new LabelTag();
        errLabel.setPageContext(pageContext);
        errLabel.setParent(this);
        errLabel.setName((new StringBuilder()).append("profileTextInputErrorMessageLabel").append(control.getParameterTypeIndex()).toString());
        errLabel.setLabel(getString("MSG_ENTER_VALID_VALUE"));
        errLabel.setCssclass("transformConfigErrorMessage");
        // Visibility is passed as the strings "true" or "false". When the control is validated,
        // the label is hidden and a non-breaking space is written so the cell still has content.
        if(!control.getValidated())
        {
            errLabel.setVisible("true");
        } else
        {
            errLabel.setVisible("false");
            out.println("&nbsp;");
        }
        errLabel.doStartTag();
        errLabel.doEndTag();
        out.println("</td>");
        panel.doEndTag();
    }

    /**
     * Single-line version of the text-block panel, using the same three-cell layout and error
     * handling. The value is set on the underlying Text control instead of through the tag.
     */
    protected void createTextInputPanel(JspWriter out, TransformationParameter control)
        throws IOException, JspTagException
    {
        PanelTag panel = new PanelTag();
        panel.setName((new StringBuilder()).append("panelProfileTextInput").append(control.getParameterTypeIndex()).toString());
        panel.setPageContext(pageContext);
        panel.setParent(this);
        panel.doStartTag();
        out.println("<td width='150' nowrap class='rightAlignment'>");
        LabelTag labelTag = new LabelTag();
        labelTag.setPageContext(pageContext);
        labelTag.setParent(this);
        labelTag.setName((new StringBuilder()).append("profileTextInputLabel").append(control.getParameterTypeIndex()).toString());
        labelTag.setLabel((new StringBuilder()).append(control.getProfileParameter().getParameterLabel()).append(":").toString());
        labelTag.setCssclass("transformConfigSmallLabel");
        labelTag.doStartTag();
        labelTag.doEndTag();
        out.println("</td>");
        out.println("<td>");
        TextTag textTag = new TextTag();
        textTag.setName((new StringBuilder()).append("profileTextInput").append(control.getParameterTypeIndex()).toString());
        textTag.setPageContext(pageContext);
        String parameterDefaultValue = control.getProfileParameter().getParameterDefaultValue();
        String parameterValue = control.getProfileParameter().getParameterValue();
        // Same precedence as the text block: a non-null current value, otherwise a non-null
        // default, otherwise nothing is set on the Text control.
        if(parameterValue != null)
            ((Text)textTag.getControl()).setValue(parameterValue);
        else
        if(parameterDefaultValue != null)
            ((Text)textTag.getControl()).setValue(parameterDefaultValue);
        if(control.getProfileParameter().getParameterDescription() != null)
            textTag.getControl().setToolTip(control.getProfileParameter().getParameterDescription());
        textTag.doStartTag();
        textTag.doEndTag();
        out.println("</td>");
        out.println("<td width='20%'>");
        LabelTag errLabel = new LabelTag();
        errLabel.setPageContext(pageContext);
        errLabel.setParent(this);
        errLabel.setName((new StringBuilder()).append("profileTextInputErrorMessageLabel").append(control.getParameterTypeIndex()).toString());
        errLabel.setLabel(getString("MSG_ENTER_VALID_VALUE"));
        errLabel.setCssclass("transformConfigErrorMessage");
        if(!control.getValidated())
        {
            errLabel.setVisible("true");
        } else
        {
            errLabel.setVisible("false");
            out.println("&nbsp;");
        }
        errLabel.doStartTag();
        errLabel.doEndTag();
        out.println("</td>");
        panel.doEndTag();
    }

    /**
     * Writes four cells: a label, a text field, the allowed range, and the validation message.
     * When maintain-proportion is on, the field is bound to a client-side handler that updates the
     * related parameter's field.
     */
    private void createRangeInputPanel(JspWriter out, TransformationParameter control)
        throws IOException, JspTagException
    {
        PanelTag panel = new PanelTag();
        panel.setName((new StringBuilder()).append("panelProfileRangeInput").append(control.getParameterTypeIndex()).toString());
        panel.setPageContext(pageContext);
        panel.setParent(this);
        panel.doStartTag();
        out.println("<td width='150' nowrap class='rightAlignment'>");
        LabelTag labelTag = new LabelTag();
        labelTag.setPageContext(pageContext);
        labelTag.setParent(this);
        labelTag.setName((new StringBuilder()).append("profileRangeInputLabel").append(control.getParameterTypeIndex()).toString());
        labelTag.setLabel((new StringBuilder()).append(control.getProfileParameter().getParameterLabel()).append(":").toString());
        labelTag.setCssclass("transformConfigSmallLabel");
        labelTag.doStartTag();
        labelTag.doEndTag();
        out.println("</td>");
        out.println("<td>");
        TextTag textTag = new TextTag();
        // In proportion mode, Text controls are looked up, or created, for both this parameter's
        // type index and the related one. The related control must exist so that its element name
        // can be read for the handler below.
        if(control.isMaintainProportionControl())
        {
            Control text = getForm().getControl((new StringBuilder()).append("profileRangeInput").append(control.getParameterTypeIndex()).toString());
            Control relatedText = getForm().getControl((new StringBuilder()).append("profileRangeInput").append(control.getRelatedParameterTypeIndex()).toString());
            if(text == null)
                text = getForm().createControl((new StringBuilder()).append("profileRangeInput").append(control.getParameterTypeIndex()).toString(), com.seldevia.web.form.control.Text.class);
            if(relatedText == null)
                relatedText = getForm().createControl((new StringBuilder()).append("profileRangeInput").append(control.getRelatedParameterTypeIndex()).toString(), com.seldevia.web.form.control.Text.class);
            // The tag is bound to the looked-up control before it is named, so it renders that
            // existing control instead of a fresh one.
            textTag.setControl(text);
            textTag.setName((new StringBuilder()).append("profileRangeInput").append(control.getParameterTypeIndex()).toString());
            textTag.setPageContext(pageContext);
            String parameterDefaultValue = control.getProfileParameter().getParameterDefaultValue();
            String parameterValue = control.getProfileParameter().getParameterValue();
            // Unlike the plain text panel, this sets the value to null when there is neither a
            // current value nor a default. That replaces any value the Text control already held.
            if(parameterValue != null)
                ((Text)textTag.getControl()).setValue(parameterValue);
            else
            if(parameterDefaultValue != null)
                ((Text)textTag.getControl()).setValue(parameterDefaultValue);
            else
                ((Text)textTag.getControl()).setValue(null);
            // Runs at the client, and the handler text is built by appending raw values. With
            // related element name E and defaults 100 and 75, it reads
            // updateRelatedControl(this,E,100,75). A null default is appended as the word null.
            textTag.getControl().setRunAtClient(true);
            IProfileParameter profileParameter = control.getProfileParameter();
            StringBuffer functionCall = new StringBuffer(128);
            functionCall.append("updateRelatedControl(this,");
            functionCall.append(relatedText.getElementName()).append(",");
            functionCall.append(profileParameter.getParameterDefaultValue()).append(",");
            // Reads the related profile parameter's default. This requires
            // getRelatedProfileParameter to return an object whenever maintain-proportion is on.
            functionCall.append(profileParameter.getRelatedProfileParameter().getParameterDefaultValue());
            functionCall.append(")");
            textTag.getControl().setEventHandler("onvaluechange", functionCall.toString(), null);
        } else
        {
            // The non-proportion branch lets the tag supply its own control by name, with the same
            // value precedence, including the explicit null.
            textTag.setName((new StringBuilder()).append("profileRangeInput").append(control.getParameterTypeIndex()).toString());
            textTag.setPageContext(pageContext);
            String parameterDefaultValue = control.getProfileParameter().getParameterDefaultValue();
            String parameterValue = control.getProfileParameter().getParameterValue();
            if(parameterValue != null)
                ((Text)textTag.getControl()).setValue(parameterValue);
            else
            if(parameterDefaultValue != null)
                ((Text)textTag.getControl()).setValue(parameterDefaultValue);
            else
                ((Text)textTag.getControl()).setValue(null);
        }
        // The description tooltip is applied after either branch, so both modes get it when a
        // description is present.
        if(control.getProfileParameter().getParameterDescription() != null)
            textTag.getControl().setToolTip(control.getProfileParameter().getParameterDescription());
        textTag.doStartTag();
        textTag.doEndTag();
        out.println("</td>");
        out.println("<td>");
        out.println("&nbsp;");
        LabelTag rangeLabel = new LabelTag();
        rangeLabel.setPageContext(pageContext);
        rangeLabel.setParent(this);
        rangeLabel.setName((new StringBuilder()).append("profileTextInputRange").append(control.getParameterTypeIndex()).toString());
        // The range text is built as left-border symbol, minimum, a space, the localized MSG_TO, a
        // space, maximum, and right-border symbol. With min 1 and max 100 it reads <left>1 <to>
        // 100<right>, where the placeholders are the bundle strings.
        StringBuffer label = new StringBuffer();
        label.append(getString("SYMBOL_RANGE_LEFT_BORDER"));
        label.append(control.getProfileParameter().getRange().getMinValue());
        label.append(" ");
        label.append(getString("MSG_TO"));
        label.append(" ");
        label.append(control.getProfileParameter().getRange().getMaxValue());
        label.append(getString("SYMBOL_RANGE_RIGHT_BORDER"));
        rangeLabel.setLabel(label.toString());
        rangeLabel.doStartTag();
        rangeLabel.doEndTag();
        out.println("</td>");
        out.println("<td width='20%'>");
        LabelTag errLabel = new LabelTag();
        errLabel.setPageContext(pageContext);
        errLabel.setParent(this);
        errLabel.setName((new StringBuilder()).append("profileTextInputErrorMessageLabel").append(control.getParameterTypeIndex()).toString());
        errLabel.setLabel(getString("MSG_ENTER_VALID_VALUE"));
        errLabel.setCssclass("transformConfigErrorMessage");
        // Same error-cell rule as the text panels: the label shows when the control is not
        // validated, otherwise it is hidden and a non-breaking space is written.
        if(!control.getValidated())
        {
            errLabel.setVisible("true");
        } else
        {
            errLabel.setVisible("false");
            out.println("&nbsp;");
        }
        errLabel.doStartTag();
        errLabel.doEndTag();
        out.println("</td>");
        panel.doEndTag();
    }

    /**
     * Writes a label cell, the color picker, and a 20%-wide validation cell. renderColorPicker
     * opens no cell of its own, so the picker's output falls directly between the label cell's
     * close and the error cell.
     */
    protected void createColorPickerPanel(JspWriter out, TransformationParameter control)
        throws IOException, JspTagException
    {
        PanelTag panel = new PanelTag();
        panel.setName((new StringBuilder()).append("panelColorInput").append(control.getParameterTypeIndex()).toString());
        panel.setPageContext(pageContext);
        panel.setParent(this);
        panel.doStartTag();
        out.println("<td width='150' nowrap class='rightAlignment'>");
        LabelTag labelTag = new LabelTag();
        labelTag.setPageContext(pageContext);
        labelTag.setParent(this);
        labelTag.setName((new StringBuilder()).append("profileColorInputLabel").append(control.getParameterTypeIndex()).toString());
        labelTag.setLabel((new StringBuilder()).append(control.getProfileParameter().getParameterLabel()).append(":").toString());
        labelTag.setCssclass("transformConfigSmallLabel");
        labelTag.doStartTag();
        labelTag.doEndTag();
        out.println("</td>");
        renderColorPicker(out, control, (new StringBuilder()).append("profileColorInput").append(control.getParameterTypeIndex()).toString());
        out.println("<td width='20%'>");
        LabelTag errLabel = new LabelTag();
        errLabel.setPageContext(pageContext);
        errLabel.setParent(this);
        errLabel.setName((new StringBuilder()).append("profileTextInputErrorMessageLabel").append(control.getParameterTypeIndex()).toString());
        errLabel.setLabel(getString("MSG_CHOOSE_COLOR"));
        errLabel.setCssclass("transformConfigErrorMessage");
        // A validated control hides the message without writing a non-breaking space. Otherwise
        // the profile parameter validates itself for the current locale, and the message appears
        // only if that check fails.
        if(control.getValidated())
            errLabel.setVisible("false");
        else
            try
            {
                if(!control.getProfileParameter().validate(com.seldevia.web.common.LocaleService.getLocale()))
                {
                    errLabel.setVisible("true");
                } else
                {
                    errLabel.setVisible("false");
                    out.println("&nbsp;");
                }
            }
            catch(DfException e)
            {
                throw new WrapperRuntimeException(e);
            }
        errLabel.doStartTag();
        errLabel.doEndTag();
        out.println("</td>");
        panel.doEndTag();
    }

    /**
     * Writes a label cell, the cells written by renderContentObject, and a 15%-wide spacer. The
     * label text comes from the form's own getString, not from this class's cached bundle.
     */
    protected void createContentObjectPanel(JspWriter out, TransformationParameter control)
        throws IOException, JspTagException
    {
        PanelTag panel = new PanelTag();
        panel.setName((new StringBuilder()).append("panelContentObjectInput").append(control.getParameterTypeIndex()).toString());
        panel.setPageContext(pageContext);
        panel.setParent(this);
        panel.doStartTag();
        out.println("<td width='150' nowrap class='rightAlignment'>");
        LabelTag labelTag = new LabelTag();
        labelTag.setPageContext(pageContext);
        labelTag.setParent(this);
        labelTag.setName((new StringBuilder()).append("profileTextInputLabel").append(control.getParameterTypeIndex()).toString());
        labelTag.setLabel(getForm().getString("MSG_INPUT_FILE"));
        labelTag.setCssclass("transformConfigSmallLabel");
        labelTag.doStartTag();
        labelTag.doEndTag();
        out.println("</td>");
        renderContentObject(out, control);
        out.println("<td width='15%'>&nbsp;</td>");
        panel.doEndTag();
    }

    /**
     * Writes either a "none selected" cell or a cell showing the chosen object, followed in both
     * cases by a cell with the Select link.
     */
    protected void renderContentObject(JspWriter out, TransformationParameter control)
        throws IOException, JspTagException
    {
        // A null content-object array counts as nothing selected. A non-null array is expected to
        // hold at least one object whose attributes have at least two entries.
        if(control.getProfileParameter().getContentObjects() == null)
        {
            out.println("&nbsp;");
            out.println("<td>");
            LabelTag labelTag = new LabelTag();
            labelTag.setPageContext(pageContext);
            labelTag.setParent(this);
            labelTag.setName((new StringBuilder()).append("profileTextInputLabel").append(control.getParameterTypeIndex()).toString());
            labelTag.setLabel(getString("MSG_NONE_SELECTED"));
            labelTag.setCssclass("transformConfigSmallLabel");
            labelTag.doStartTag();
            labelTag.doEndTag();
            out.println("</td>");
        } else
        {
            out.println("<td>");
            Component parentForm = null;
            boolean isformat = false;
            String id = null;
            String format = null;
            // Only the first content object is shown. Its attribute at position 0 is used as an
            // object id, and the one at position 1 as a format name.
            IParameterContentAttribute contentAttributes[] = control.getProfileParameter().getContentObjects()[0].getParameterContentAttributes();
            id = contentAttributes[0].getValue();
            format = contentAttributes[1].getValue();
            try
            {
                IDfSession serverContext = null;
                // The form must be a Component, because its session is needed to fetch the object.
                // The cast fails otherwise.
                parentForm = (Component)getForm();
                serverContext = parentForm.getDfSession();
                // A non-empty format selects the format-icon display. Otherwise the object is
                // loaded by id and its object name is stored in format, which the label below then
                // shows.
                if(format != null && format.length() > 0)
                {
                    isformat = true;
                } else
                {
                    IDfSysObject sysObject = (IDfSysObject)serverContext.getObject(new DfId(id));
                    format = sysObject.getObjectName();
                }
            }
            catch(DfException dfe)
            {
                throw new WrapperRuntimeException(dfe);
            }
            // A format shows a docbase icon of size 16. An object without a format shows a
            // thumbnail for its id, sized by the control's thumbnail height and width.
            if(isformat)
            {
                DocbaseIconTag imageTag = new DocbaseIconTag();
                imageTag.setPageContext(pageContext);
                imageTag.setParent(this);
                imageTag.setFormat(format);
                imageTag.setSize("16");
                imageTag.doStartTag();
                imageTag.doEndTag();
            } else
            {
                ThumbnailTag thumbTag = new ThumbnailTag();
                thumbTag.setPageContext(pageContext);
                thumbTag.setParent(this);
                thumbTag.setName("thumbnail");
                thumbTag.setHspace("0");
                thumbTag.setHeight(control.getThumbHeight());
                thumbTag.setVspace("0");
                thumbTag.setWidth(control.getThumbWidth());
                Thumbnail thumbControl = (Thumbnail)thumbTag.getControl();
                thumbControl.setObjectId(id);
                thumbControl.setVisible(true);
                thumbTag.doStartTag();
                thumbTag.doEndTag();
            }
            out.println("&nbsp;");
            LabelTag iconLabel = new LabelTag();
            iconLabel.setPageContext(pageContext);
            iconLabel.setParent(this);
            // The label runs format through DocFormatValueFormatter. In the thumbnail case, that
            // value is the object name read above.
            iconLabel.setLabel((new DocFormatValueFormatter()).format(format));
            iconLabel.setCssclass("transformConfigSmallLabel");
            iconLabel.doStartTag();
            iconLabel.doEndTag();
            out.println("</td>");
        }
        // The Select link fires onContentObject. Its argument is the type index, the same number
        // used in the element names, not getParameterIndex.
        out.println("<td nowrap >");
        LinkTag linkTag = new LinkTag();
        linkTag.setPageContext(pageContext);
        linkTag.setParent(this);
        linkTag.setName("Select");
        linkTag.setLabel(getString("MSG_SELECT"));
        linkTag.setCssclass("defaultDocbaseAttributeStyle");
        linkTag.setOnclick("onContentObject");
        linkTag.doStartTag();
        ArgumentTag argumentTag = new ArgumentTag();
        argumentTag.setPageContext(pageContext);
        argumentTag.setParent(linkTag);
        argumentTag.setName("contentObjectIndex");
        argumentTag.setValue(control.getParameterTypeIndex());
        argumentTag.doStartTag();
        argumentTag.doEndTag();
        linkTag.doEndTag();
        out.println("</td>");
    }

    /**
     * Sets the picker color from a non-empty current value, otherwise from a non-null default. If
     * neither applies, no color is set. Row count, width and height come from the control, and the
     * tooltip is localized.
     */
    protected void renderColorPicker(JspWriter out, TransformationParameter control, String elementName)
        throws IOException, JspTagException
    {
        ColorPickerTag cp = new ColorPickerTag();
        cp.setName(elementName);
        String parameterValue = control.getProfileParameter().getParameterValue();
        String parameterDefaultValue = control.getProfileParameter().getParameterDefaultValue();
        if(parameterValue != null && parameterValue.length() != 0)
            cp.setColorvalue(control.getProfileParameter().getParameterValue());
        else
        if(parameterDefaultValue != null)
            cp.setColorvalue(parameterDefaultValue);
        cp.setNumberofrows(control.getColorPickerNumRows());
        cp.setWidth(control.getColorPickerWidth());
        cp.setHeight(control.getColorPickerHeight());
        cp.setPageContext(pageContext);
        cp.setParent(this);
        cp.setTooltip(getString("MSG_COLOR_PICKER"));
        cp.doStartTag();
        cp.doEndTag();
    }

    /**
     * Looks up a message in two levels: Locale to map, then symbol to string. The first lookup for
     * a locale adds an empty map. A miss loads the string from the bundle and stores it, so later
     * calls for the same locale and symbol skip the bundle.
     */
    protected static String getString(String symbol)
    {
        Locale locale = LocaleService.getLocale();
        Map strings = (Map)m_stringCache.get(locale);
        if(strings == null)
        {
            strings = new HashMap(17);
            m_stringCache.put(locale, strings);
        }
        String str = (String)strings.get(symbol);
        // A null from the bundle is stored but looks the same as a missing entry on the next get,
        // so that symbol is loaded again on every call.
        if(str == null)
        {
            str = m_resourceBundle.getString(symbol, locale);
            strings.put(symbol, str);
        }
        return str;
    }

    /**
     * Static bundle shared by all instances. getString is the only code here that reads it.
     */
    private static NlsResourceBundle m_resourceBundle = new NlsResourceBundle("com.seldevia.web.formext.control.transformation.TransformationParameterNlsProp");
    /**
     * Static cache keyed by Locale. Each value is a HashMap from message symbol to string, shared
     * by all tag instances.
     */
    private static Map m_stringCache = new HashMap(7);
    private static final String DEFAULT_CLASS = "defaultTextStyle";
    private static final String ICON_SIZE = "16";

}
