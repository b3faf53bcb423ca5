/*
 * Renders an XForms list box as an HTML table, in one of two modes chosen by whether the bound
 * XForms Selector allows multiple selection. In single mode it writes one select list, and with
 * open selection it adds a radio pair and a free-text input. In multiple mode it writes a left
 * list of unselected items, add and remove buttons, and a right list of chosen values, followed by
 * hidden inputs and the openSelections.js bootstrap. setXFormsControlProperties and
 * setControlTagProperties must run before renderEnd, because they fill the mode, size, scrolling
 * flags and subtitles that the render methods read. When test recording is active, each list and
 * input also gets client script that records the chosen item label and value.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.tools.util.StringUtility;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.ButtonTag;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.SafeHTMLString;

import java.awt.Font;
import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.chiba.xml.xforms.ui.Selector;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *         Renderer of the XFormsListBox. Provide below features:
 *         1. Multiple Selection ListBox
 *         2. Open Selection with double ListBox
 */
public class XFormsListBoxTag extends XFormsSelectControlTag
{
    public XFormsListBoxTag()
    { super(); }

    /**
     * Tells the base tag which control class to create, so getControl() can always be cast to
     * XFormsListBox in this class.
     */
    protected Class getControlClass()
    { return XFormsListBox.class; }

    /**
     * The base markup is written first, and the list box table is appended after it in the same
     * writer.
     */
    protected void renderEnd(JspWriter jspwriter) throws IOException, JspTagException
    {
        super.renderEnd(jspwriter);
        renderControl(jspwriter);
    }

    /**
     * Builds the outer table row by row: an optional top subtitle row, the main row, two extra
     * open-selection rows, and an optional bottom subtitle row. The main row holds an optional
     * radio cell, the left list, and in multiple mode the button cell and the right list. An
     * invisible control produces no output at all, not even the hidden inputs.
     */
    private void renderControl(JspWriter jspwriter) throws IOException
    {
        XFormsListBox listbox = (XFormsListBox) getControl();
        if (!listbox.isVisible())
            return;
        // Four element names are derived from the control's name, one per suffix: the left list,
        // the right (selected) list, the open-selection text input and the multiple-mode radio
        // group. These names are shared with the buttons' event args and the client scripts, so
        // they must stay consistent.
        String selectionRadio = getControl().getElementName(
            "__NON_OPEN_SELECTION_DEFAULT_SUFFIX");
        String elementName = getControl().getElementName(
            LIST_BOX_OPEN_SELECTION_SELECTED_LIST);
        String selectionTextInput = getControl().getElementName(
            "__OPEN_SELECTION_DEFAULT_SUFFIX");
        String multiSelectionRadio = getControl().getElementName(
            LIST_BOX_OPEN_SELECTION_RADIO);
        String style = listbox.getCssStyle();
        String style_class = listbox.getCssClass();
        String tooltip = listbox.getToolTip();
        // Replaced with an empty string so every title attribute below receives a string to
        // escape.
        if (tooltip == null)
            tooltip = "";
        List items = listbox.getItems();
        // The open-selection values. Their count decides which radio of the pair is checked and
        // whether the text input is prefilled.
        List listValues = listbox.getOpenSelectionValue();
        jspwriter
            .print("<table cellspacing='0' cellpadding='0' border='0'>");
        // A subtitle row is written only in multiple mode and only after setControlTagProperties
        // found a top subtitle with text. The position defaults to 0, which matches neither
        // SUBTITLE_ON_TOP nor SUBTITLE_AT_BOTTOM.
        if (m_bMultable != null && m_bMultable.booleanValue()
            && m_subtitlePosition == SUBTITLE_ON_TOP)
            // render Top subtitle
            // at the top of Multiple SelectionListBox
            // or double HorizontalListBox
        {
            jspwriter.print("<tr>");
            // An empty cell over the radio column keeps the subtitles aligned with the lists below
            // them.
            if (listbox.isOpenSelection())
            {
                jspwriter.print("<td valign='top'>&nbsp;");
                jspwriter.print("</td>");
            }
            jspwriter.print("<td valign='top' ");
            if (style != null)
            {
                jspwriter.print(" style='");
                jspwriter.print(style);
                jspwriter.print("'");
            } else
            {
                // if didn't specify any size,default
                // the left side size
                // set small to show scrollbar
                jspwriter.print(" style='width:200'");
            }
            jspwriter.print(" >");
            jspwriter.print(m_subtitleTopLeft == null ? "&nbsp;"
                : m_subtitleTopLeft);
            jspwriter.print("</td>");
            // This narrow cell sits above the add/remove button column, so the right subtitle
            // lines up with the right list.
            jspwriter.print("<td style='width:2'>&nbsp;");
            jspwriter.print("</td>");
            jspwriter.print("<td valign='top' ");
            if (style != null)
            {
                jspwriter.print(" style='");
                jspwriter.print(style);
                jspwriter.print("'");
            } else
            {
                // if didn't specify any size,default
                // the right side size
                // set small to show scrollbar
                jspwriter.print(" style='width:200'");
            }
            jspwriter.print(" >");
            jspwriter.print(m_subtitleTopRight == null ? "&nbsp;"
                : m_subtitleTopRight);
            jspwriter.print("</td>");
            jspwriter.print("</tr>");
        }
        // row beginning
        jspwriter.print("<tr>");
        // The first radio of the pair (checked=false, the non-open choice) sits beside the left
        // list.
        if (listbox.isOpenSelection())
        // render Multiple OpenSelection ListBox
        {
            jspwriter.print("<td valign='top'>");
            renderRadioButton(jspwriter, listbox, style, style_class,
                listValues, tooltip, false, selectionTextInput);
            jspwriter.print("</td>");
        }
        jspwriter.print("<td valign='top'>");
        renderLeftSideListBox(jspwriter, listbox, selectionRadio, style,
            style_class, items, tooltip);
        jspwriter.print("</td>");
        // Only multiple mode has the button column and the right list. Single mode ends the main
        // row after the left list.
        if (m_bMultable != null && m_bMultable.booleanValue())
        // render Add/Remove Button for Multiple Selection
        // or Double HorizontalListBox
        {
            jspwriter.print("<td valign='middle' ");
            // With open selection there is a second row for the text input. rowspan='2' lets the
            // buttons and the right list span both rows, which is also why the right list gets two
            // extra size units in that case.
            if (listbox.isOpenSelection())
                jspwriter.print(" rowspan='2' ");
            jspwriter.print(">");
            renderButtonBroups(jspwriter, listbox, selectionRadio, elementName,
                selectionTextInput, multiSelectionRadio);
            jspwriter.print("</td>");
            // render right side list box
            jspwriter.print("<td valign='top' ");
            if (listbox.isOpenSelection())
                jspwriter.print(" rowspan='2' ");
            jspwriter.print(">");
            renderRightSideListBox(jspwriter, listbox, elementName, style,
                style_class, items, tooltip);
            jspwriter.print("</td>");
        }
        // row ending
        jspwriter.print("</tr>");
        // Open selection adds a row with the open radio and the text input, and then a hint row.
        // The hint text is read from the control's resource bundle in the current locale.
        if (listbox.isOpenSelection())
        // render Text Input for Open Selection
        {
            jspwriter.print("<tr>");
            jspwriter.print("<td valign='top'>");
            renderRadioButton(jspwriter, listbox, style, style_class,
                listValues, tooltip, true, selectionTextInput);
            jspwriter.print("</td>");
            jspwriter.print("<td valign='top'>");
            renderTextInput(jspwriter, selectionTextInput, listValues, listbox,
                tooltip);
            jspwriter.print("</td>");
            // and additional instruction
            jspwriter.print("</tr>");
            jspwriter.print("<tr>");
            jspwriter.print("<td valign='top' >");
            jspwriter.print("&nbsp;");
            jspwriter.print("</td>");
            // The hint spans the columns to the right of the radio column.
            jspwriter.print("<td valign='top' colspan='3'>");
            jspwriter.print("<small>");
            jspwriter
                .print(listbox.getNlsResourceBundle().getString(
                    "MSG_ADD_OTHER_OPTION", LocaleService.getLocale()));
            jspwriter.print("</small>");
            jspwriter.print("</td>");
            jspwriter.print("</tr>");
        }
        if (m_bMultable != null && m_bMultable.booleanValue()
            && m_subtitlePosition == SUBTITLE_AT_BOTTOM)
            // render Bottom subtitle
            // at the bottom of Multiple SelectionListBox
            // or double HorizontalListBox
        {
            jspwriter.print("<tr>");
            if (listbox.isOpenSelection())
            {
                jspwriter.print("<td valign='top'>&nbsp;");
                jspwriter.print("</td>");
            }
            jspwriter.print("<td valign='top' ");
            if (style != null)
            {
                jspwriter.print(" style='");
                jspwriter.print(style);
                jspwriter.print("'");
            } else
            {
                // if didn't specify any size,default
                // the left side size
                // set small to show scrollbar
                jspwriter.print(" style='width:200'");
            }
            jspwriter.print(" >");
            jspwriter.print(m_subtitleBottomLeft == null ? "&nbsp;"
                : m_subtitleBottomLeft);
            jspwriter.print("</td>");
            jspwriter.print("<td style='width:2'>&nbsp;");
            jspwriter.print("</td>");
            jspwriter.print("<td valign='top' ");
            if (style != null)
            {
                jspwriter.print(" style='");
                jspwriter.print(style);
                jspwriter.print("'");
            } else
            {
                // if didn't specify any size,default
                // the right side size
                // set small to show scrollbar
                jspwriter.print(" style='width:200'");
            }
            jspwriter.print(" >");
            jspwriter.print(m_subtitleBottomRight == null ? "&nbsp;"
                : m_subtitleBottomRight);
            jspwriter.print("</td>");
            jspwriter.print("</tr>");
        }
        jspwriter.print("</table>");
        // render hiddenElement and scripts for multiple fuctions
        if (m_bMultable != null && m_bMultable.booleanValue())
        // render hiddenElement for multiselect box
        {
            renderHiddenElement(jspwriter);
            // render scripts
            renderScripts(jspwriter, elementName);
        }
    }

    /**
     * Writes the right-hand list of currently chosen values. It splits listbox.getValue() on the
     * delimiter, and each token becomes one option. A token that matches an item value shows that
     * item's label, while any other token (for example a value typed into the open-selection
     * input) shows the raw value as its label. StringTokenizer skips empty tokens, so "a,,b" with
     * delimiter "," yields only two options.
     */
    private void renderRightSideListBox(JspWriter jspwriter,
            XFormsListBox listbox, String selectionRadio, String style,
            String style_class, List items, String tooltip) throws IOException
    {
        String values = listbox.getValue();
        String delimiter = listbox.getDelimiter();
        StringTokenizer tokenizer = new StringTokenizer(values, delimiter);
        // First pass only counts tokens, for the size used when right-side scrolling is on, with a
        // floor of 5. For example, 3 values give size 5 and 8 values give size 8.
        int i = 0;
        while (tokenizer.hasMoreTokens())
        {
            tokenizer.nextToken();
            ++i;
        }
        if (i < 5)
        {
            i = 5;
        }
        // When right-side scrolling is on, the list sits in a fixed 200x100 px scrolling div and
        // is sized to show every value, so long labels scroll horizontally instead of being cut
        // off.
        if (isRightHorizontalScrollingEnabled)
            jspwriter
                .print("<div style=\"OVERFLOW: auto; WIDTH: 200px; HEIGHT: 100px;padding: 0px;\">");
        jspwriter.print("<select ");
        jspwriter.print("name='");
        jspwriter.print(selectionRadio);
        jspwriter.print("'");
        jspwriter.print(" id='");
        jspwriter.print(selectionRadio);
        jspwriter.print("'");
        renderTabIndex(jspwriter);
        jspwriter.print(" size='");
        if (isRightHorizontalScrollingEnabled)
            jspwriter.print(i);
        else if (isLeftHorizontalScrollingEnabled)
        {
            // if left side has horizontal scrolling, right side uses a fixed size
            if (listbox.isOpenSelection())
                jspwriter.print(7);
            else
                jspwriter.print(5);
        } else
        {
            // Uses the size stored on the control by setXFormsControlProperties, plus two when
            // open selection adds the extra row the list spans.
            if (listbox.isOpenSelection())
                jspwriter.print(listbox.getSize() + 2);
            else
                jspwriter.print(listbox.getSize());
        }
        jspwriter.print("'");
        if (style != null)
        {
            jspwriter.print(" style='");
            jspwriter.print(style);
            jspwriter.print("'");
        } else
        {
            // Without an explicit style, a fixed 200 px width is applied unless the scrolling div
            // already limits the width.
            if (!isRightHorizontalScrollingEnabled)
            {
                jspwriter.print(" style='width:");
                jspwriter.print("200'");
            }
        }
        if (style_class != null)
        {
            jspwriter.print(" class='");
            jspwriter.print(style_class);
            jspwriter.print("'");
        }
        jspwriter.print(" title='");
        jspwriter.print(SafeHTMLString.escapeAttribute(tooltip));
        jspwriter.print("'");
        jspwriter.print('>');
        StringTokenizer tokens = new StringTokenizer(values, delimiter);
        List listValues = listbox.getValueListFromItems();
        while (tokens.hasMoreTokens())
        {
            String value = tokens.nextToken();
            String label = value;
            // The label lookup depends on getValueListFromItems returning values in the same order
            // as getItems, because the index found in one list is used in the other.
            if (listValues.contains(value))
            {
                label = ((XFormsSelectControl.XFormsItem) items.get(listValues
                    .indexOf(value))).getLabel();
            }
            jspwriter.print("<option");
            if (style != null)
            {
                jspwriter.print(" style='");
                jspwriter.print(style);
                jspwriter.print("'");
            }
            if (style_class != null)
            {
                jspwriter.print(" class='");
                jspwriter.print(style_class);
                jspwriter.print("'");
            }
            jspwriter.print(" value='");
            jspwriter.print(formatAttribute(value));
            jspwriter.print("'");
            jspwriter.print('>');
            jspwriter.print("<span");
            if (style != null)
            {
                jspwriter.print(" style='");
                jspwriter.print(style);
                jspwriter.print("'");
            }
            if (style_class != null)
            {
                jspwriter.print(" class='");
                jspwriter.print(style_class);
                jspwriter.print("'");
            }
            jspwriter.print('>');
            if (label != null)
                jspwriter.print(formatText(label));
            jspwriter.print("</span>");
            jspwriter.print("</option>");
        }
        jspwriter.print("</select>");
        // The recording script must be written directly after </select>, because it attaches its
        // listener to the element just before its span marker.
        StringBuffer buf = new StringBuffer();
        renderClientEventTestRecordingCall(buf, "click",
            LIST_BOX_OPEN_SELECTION_SELECTED_LIST, "this.value");
        jspwriter.print(buf);
        if (isRightHorizontalScrollingEnabled)
            jspwriter.print("</div>");
        // render scripts to initialize the lists after the lists are rendered
        if (TestStepRecorder.isRecording())
        {
            StringBuffer scripts = new StringBuffer();
            scripts.append("<script>");
            renderInitializeLastSelectedItemsFunction(scripts, selectionRadio);
            renderInvokeInitializeLastSelectedItemsFunction(scripts, selectionRadio);
            scripts.append("</script>");
            jspwriter.print(scripts);
        }
    }

    /**
     * Writes a two-row inner table with an add button and a remove button, each rendered by a
     * nested ButtonTag that runs on the client. Add moves entries from the left list (key) to the
     * right list (keySelectedList), and remove uses the same ids in reverse. Both buttons pass the
     * open text input id, the radio group name and the hidden input name, so the client handler
     * can read and update all of them.
     */
    private void renderButtonBroups(JspWriter jspwriter,
            XFormsListBox listbox, String key, String keySelectedList,
            String keyTextInput, String multiSelectionRadio) throws IOException
    {
        jspwriter
            .print("<table border='0' cellspacing='2' cellpadding='5'>");
        jspwriter.print("<tr>");
        jspwriter.print("<td valign='middle' align='center'>");
        // render add button
        XFormsListBox xlb = (XFormsListBox) getControl();
        ButtonTag addbtn = new ButtonTag();
        addbtn.setName("addbutton_" + xlb.getXFormsElementId());
        // The nested tag shares this tag's page context, so doStartTag and doEndTag write the
        // button straight into the current cell.
        addbtn.setPageContext(super.pageContext);
        addbtn.setSrc(getButtonImageSrc(BTN_ADD_ENABLED_IMAGE));
        addbtn.setSrcdisabled(getButtonImageSrc(BTN_ADD_DISABLED_IMAGE));
        addbtn.setOnclick("onClickAdd");
        addbtn.addEventArg("fromElementId", key);
        addbtn.addEventArg("toElementId", keySelectedList);
        addbtn.addEventArg("openElementId", keyTextInput);
        addbtn.addEventArg("radioGroupName", multiSelectionRadio);
        addbtn.addEventArg("hiddenElementId", getControl().getElementName());
        addbtn.addEventArg("strFormId", xlb.getForm().getTopForm()
            .getElementName());
        addbtn.addEventArg("strSrcCtrl", xlb.getElementName());
        addbtn.addEventArg("strHandlerCtrl", xlb.getElementName());
        addbtn.addEventArg("strHandlerMethod", "onInputChange");
        // The button posts an inline server event when either list scrolls horizontally or an
        // onvaluechange handler is registered. In the scrolling case the server must re-render, so
        // the new contents can resize the lists.
        addbtn.addEventArg(
            "postInlineEvent",
            Boolean.toString(isRightHorizontalScrollingEnabled
                || isLeftHorizontalScrollingEnabled
                || listbox.getEventHandlerMethod("onvaluechange") != null));
        addbtn.setTooltip(listbox.getNlsResourceBundle().getString(
            "MSG_ADD_BUTTON_MOUSEOVER_INFO", LocaleService.getLocale()));
        addbtn.setCssclass("buttonLink");
        addbtn.setRunatclient("true");
        // Both buttons get the same tab index as the list box.
        addbtn.setTabindex(Integer.toString(getTabIndex()));
        // The enabled state is set on the tag attribute and on its control as well, so the button
        // picks the matching enabled or disabled image.
        if (listbox.isEnabled() == false)
        {
            addbtn.setEnabled("false");
            addbtn.getControl().setEnabled(false);
        } else
        {
            addbtn.setEnabled("true");
            addbtn.getControl().setEnabled(true);
        }
        // renderButtonBroups declares only IOException, so a JspTagException from the nested tag
        // is rethrown wrapped in a runtime exception.
        try
        {
            addbtn.doStartTag();
            addbtn.doEndTag();
        } catch (JspTagException e)
        {
            throw new WrapperRuntimeException(e);
        }
        jspwriter.print("</td></tr>");
        jspwriter.print("<tr>");
        jspwriter.print("<td valign='middle' align='center'>");
        // render remove button
        ButtonTag removebtn = new ButtonTag();
        removebtn.setName("removebutton_" + xlb.getXFormsElementId());
        removebtn.setPageContext(super.pageContext);
        removebtn.setSrc(getButtonImageSrc(BTN_REMOVE_ENABLED_IMAGE));
        removebtn
            .setSrcdisabled(getButtonImageSrc(BTN_REMOVE_DISABLED_IMAGE));
        removebtn.setOnclick("onClickRemove");
        removebtn.addEventArg("fromElementId", keySelectedList);
        removebtn.addEventArg("toElementId", key);
        removebtn.addEventArg("openElementId", keyTextInput);
        removebtn.addEventArg("radioGroupName", multiSelectionRadio);
        removebtn.addEventArg("hiddenElementId", getControl().getElementName());
        removebtn.addEventArg("strFormId", xlb.getForm().getTopForm()
            .getElementName());
        removebtn.addEventArg("strSrcCtrl", xlb.getElementName());
        removebtn.addEventArg("strHandlerCtrl", xlb.getElementName());
        removebtn.addEventArg("strHandlerMethod", "onInputChange");
        removebtn.addEventArg(
            "postInlineEvent",
            Boolean.toString(isRightHorizontalScrollingEnabled
                || isLeftHorizontalScrollingEnabled
                || listbox.getEventHandlerMethod("onvaluechange") != null));
        removebtn.setTooltip(listbox.getNlsResourceBundle().getString(
            "MSG_REMOVE_BUTTON_MOUSEOVER_INFO", LocaleService.getLocale()));
        removebtn.setCssclass("buttonLink");
        removebtn.setRunatclient("true");
        removebtn.setTabindex(Integer.toString(getTabIndex()));
        if (listbox.isEnabled() == false)
        {
            removebtn.setEnabled("false");
            removebtn.getControl().setEnabled(false);
        } else
        {
            removebtn.setEnabled("true");
            removebtn.getControl().setEnabled(true);
        }
        try
        {
            removebtn.doStartTag();
            removebtn.doEndTag();
        } catch (JspTagException e)
        {
            throw new WrapperRuntimeException(e);
        }
        jspwriter.print("</td></tr>");
        jspwriter.print("</table>");
    }

    /**
     * Writes the open-selection free-text input. It is prefilled only in single mode, and only
     * when exactly one open value exists. In multiple mode typed text is moved into the right list
     * by the add button rather than kept in this field.
     */
    private void renderTextInput(JspWriter jspwriter,
            String key, List listValues, XFormsListBox listbox,
            String tooltip) throws IOException
    {
        String text = null;
        if (listValues.size() == 1
            && (m_bMultable == null || !m_bMultable.booleanValue()))
        {
            text = (String) listValues.get(0);
        }
        if (text == null)
        {
            text = "";
        }
        jspwriter.print("<input type='text' ");
        jspwriter.print("name='");
        jspwriter.print(key);
        jspwriter.print("'");
        jspwriter.print(" id='");
        jspwriter.print(key);
        jspwriter.print("'");
        renderTabIndex(jspwriter);
        jspwriter.print(" title='");
        jspwriter.print(SafeHTMLString.escapeAttribute(tooltip));
        jspwriter.print("'");
        jspwriter.print(" value='");
        jspwriter.print(formatAttribute(text));
        jspwriter.print("'");
        // An empty input starts disabled. The radio buttons' onclick calls
        // XFormsOpenSelection.toggleOpenSelectionTextFieldState with this input's id to switch it
        // on and off on the client.
        if (listbox.isEnabled() == false || text == null || text.length() == 0)
        {
            jspwriter.print(" disabled='true'");
        }
        jspwriter.print(" style='width:200'");
        StringBuffer buf = new StringBuffer();
        renderOnChangeJavaScript(buf, "onchange");
        jspwriter.print(buf);
        jspwriter.print('>');
        // Change events on the text input are recorded with the open-selection suffix as the verb,
        // which renderClientEventTestRecordingCall hands to the default recording.
        StringBuffer buf2 = new StringBuffer();
        renderClientEventTestRecordingCall(buf2, "change",
            "__OPEN_SELECTION_DEFAULT_SUFFIX", "this.value");
        jspwriter.print(buf2);
    }

    /**
     * Writes the left-hand list. In single mode it is the only list, and it carries the control's
     * own name so the browser submits the choice directly. In multiple or open-selection mode it
     * carries the suffixed name instead, and in multiple mode it lists only the items not yet
     * selected. In multiple mode the value is carried by the hidden input and the right list.
     */
    private void renderLeftSideListBox(JspWriter jspwriter,
            XFormsListBox listbox, String selectionRadio, String style,
            String style_class, List items, String tooltip) throws IOException
    {
        if (isLeftHorizontalScrollingEnabled)
            jspwriter
                .print("<div style=\"OVERFLOW: auto; WIDTH: 200px; HEIGHT: 100px;padding: 0px;\">");
        jspwriter.print("<select ");
        // Only a single-mode list is disabled. In multiple mode the disabled state is enforced
        // through the add and remove buttons.
        if ((m_bMultable == null || !m_bMultable.booleanValue())
            && listbox.isEnabled() == false)
        {
            jspwriter.print(" disabled='true'");
        }
        // print name and id for multiple selectList or double HorizontalList
        if ((m_bMultable != null && m_bMultable.booleanValue())
            || listbox.isOpenSelection())
        {
            jspwriter.print("name='");
            jspwriter.print(selectionRadio);
            jspwriter.print("'");
            jspwriter.print(" id='");
            jspwriter.print(selectionRadio);
            jspwriter.print("'");
        } else
        {

            jspwriter.print(renderNameAndId());
        }
        renderTabIndex(jspwriter);
        // Size is written only when set. setXFormsControlProperties sets it for every
        // Selector-bound control, so an empty value means no size attribute and the browser
        // default applies.
        if (m_strSize != null && m_strSize.length() != 0)
        {
            jspwriter.print(" size='");
            jspwriter.print(m_strSize);
            jspwriter.print("'");
        }
        if (style != null)
        {
            jspwriter.print(" style='");
            jspwriter.print(style);
            jspwriter.print("'");
        } else
        {
            // Without an explicit style, the list gets a 200 px width unless the scrolling div
            // already limits it.
            if (!isLeftHorizontalScrollingEnabled)
                jspwriter.print(" style='width:200px'");
        }
        if (style_class != null)
        {
            jspwriter.print(" class='");
            jspwriter.print(style_class);
            jspwriter.print("'");
        }
        if (m_bMultable != null && m_bMultable.booleanValue())
        {
            jspwriter.print(" multiple ");
        }
        // The verb picks the recording format. null, used in plain single mode, and the non-open
        // suffix both make renderClientEventTestRecordingCall emit the label and value recorder.
        // getElementName(verb) must give the same element name that was written above.
        String verb = null;
        if ((m_bMultable != null && m_bMultable.booleanValue())
            || listbox.isOpenSelection())
        {
            verb = "__NON_OPEN_SELECTION_DEFAULT_SUFFIX";
        }
        // only a single selection list box raises the value change on change
        StringBuffer buf = new StringBuffer(128);
        if (m_bMultable == null || !m_bMultable.booleanValue())
            renderEventArg(buf, "onchange", "onvaluechange");
        jspwriter.print(buf);
        jspwriter.print(" title='");
        jspwriter.print(SafeHTMLString.escapeAttribute(tooltip));
        jspwriter.print("'");
        jspwriter.print('>');
        for (int i = 0; i < items.size(); i++)
        {
            XFormsSelectControl.XFormsItem item = (XFormsSelectControl.XFormsItem) items.get(i);
            String label = item.getLabel();
            String value = item.getValue();
            // selected values of a multiple list box are shown on the right side
            if (listbox.isValueSelected(value)
                && m_bMultable != null && m_bMultable.booleanValue())
            {
                continue;
            }
            jspwriter.print("<option");
            if (style != null)
            {
                jspwriter.print(" style='");
                jspwriter.print(style);
                jspwriter.print("'");
            }
            if (style_class != null)
            {
                jspwriter.print(" class='");
                jspwriter.print(style_class);
                jspwriter.print("'");
            }
            jspwriter.print(" value='");
            jspwriter.print(formatAttribute(value));
            jspwriter.print("'");
            // Only single mode marks options as selected. A multiple-mode left list always starts
            // with nothing selected.
            if ((m_bMultable == null || !m_bMultable.booleanValue())
                && listbox.isValueSelected(value))
                jspwriter.print(" selected");
            jspwriter.print('>');
            jspwriter.print("<span");
            if (style != null)
            {
                jspwriter.print(" style='");
                jspwriter.print(style);
                jspwriter.print("'");
            }
            if (style_class != null)
            {
                jspwriter.print(" class='");
                jspwriter.print(style_class);
                jspwriter.print("'");
            }
            jspwriter.print('>');
            if (label != null)
                jspwriter.print(formatText(label));
            jspwriter.print("</span>");
            jspwriter.print("</option>");
        }
        jspwriter.print("</select>");
        // Written right after </select> so the recording listener attaches to the select element
        // through previousSibling.
        StringBuffer buf2 = new StringBuffer();
        renderClientEventTestRecordingCall(buf2, "click", verb, "this.value");
        jspwriter.print(buf2);
        if (isLeftHorizontalScrollingEnabled)
            jspwriter.print("</div>");

        // render scripts to initialize the lists after the lists are rendered
        if (TestStepRecorder.isRecording())
        {
            StringBuffer scripts = new StringBuffer();
            String elementName = listbox.getElementName(verb);
            scripts.append("<script>");
            renderInitializeLastSelectedItemsFunction(scripts, elementName);
            renderInvokeInitializeLastSelectedItemsFunction(scripts, elementName);
            scripts.append("</script>");
            jspwriter.print(scripts);
        }
    }

    /**
     * Writes one radio of the open-selection pair. The checked argument says which radio this is,
     * the open one (true) or the non-open one (false), not whether it starts checked. The open
     * radio is checked when open values exist and the non-open radio when none exist, so exactly
     * one of the pair is checked. In multiple mode the pair shares the radio-group name with
     * values 'true' and 'false'. In single mode it uses the control's own name with the open and
     * non-open marker values.
     */
    private void renderRadioButton(JspWriter jspwriter,
            XFormsListBox listbox, String style, String style_class,
            List listValues, String tooltip, boolean checked, String txtField)
            throws IOException
    {
        jspwriter.print("<input type='radio' ");
        jspwriter.print(" title='");
        jspwriter.print(SafeHTMLString.escapeAttribute(tooltip));
        jspwriter.print("'");
        if (m_bMultable != null && m_bMultable.booleanValue())
            // render radio name and id for multiselect listbox
        {
            StringBuffer radioNameAndId = new StringBuffer(80);
            radioNameAndId
                .append(" name='")
                .append(
                    listbox
                        .getElementName(LIST_BOX_OPEN_SELECTION_RADIO))
                .append("'");
            String id = listbox
                .getId(LIST_BOX_OPEN_SELECTION_RADIO);
            // When the control supplies no id, the pair gets distinct ids from the group name,
            // ending in _open for the open radio and _close for the other. For a group named "g"
            // this gives "g_open" and "g_close".
            if (id != null)
            {
                radioNameAndId.append(" id='").append(id).append("'");
            } else
            {
                if (checked)
                    radioNameAndId
                        .append(" id='")
                        .append(
                            listbox
                                .getElementName(LIST_BOX_OPEN_SELECTION_RADIO))
                        .append("_open'");
                else
                    radioNameAndId
                        .append(" id='")
                        .append(
                            listbox
                                .getElementName(LIST_BOX_OPEN_SELECTION_RADIO))
                        .append("_close'");
            }
            jspwriter.print(radioNameAndId.toString());
            // open selection textfield is bounded with radio button
            if (checked)
                jspwriter.print(" value='true'");
            else
                jspwriter.print(" value='false'");
        }
        // single selection
        else
        {

            jspwriter.print(renderNameAndId());
            jspwriter.print(" value='");
            if (checked)
                jspwriter.print("__OPEN_SELECTION_DEFAULT_VALUE");
            else
                jspwriter
                    .print("__NON_OPEN_SELECTION_DEFAULT_VALUE");
            jspwriter.print("'");
        }
        renderTabIndex(jspwriter);
        // For example, with one open value the open radio (checked=true) gets " checked" and the
        // non-open one does not. With no open values it is the other way round.
        if (checked && listValues.size() > 0)
        {
            jspwriter.print(" checked");
        } else if (!checked && listValues.size() == 0)
        {
            jspwriter.print(" checked");
        }
        if (style != null)
        {
            jspwriter.print(" style='");
            jspwriter.print(style);
            jspwriter.print("'");
        }
        if (style_class != null)
        {
            jspwriter.print(" class='");
            jspwriter.print(style_class);
            jspwriter.print("'");
        }
        if (listbox.isEnabled() == false)
        {
            jspwriter.print(" disabled='true'");
        }
        // The onclick first calls setKeys(event), then submits onvaluechange only if a handler is
        // registered, and finally toggles the text field so it is enabled only while the open
        // radio is chosen.
        StringBuffer buf = new StringBuffer(128);
        buf.append(" onclick='setKeys(event);");
        // raise value change event only when a handler is registered
        if (this.getControl().getEventHandlerMethod("onvaluechange") != null)
            renderSubmitCode(buf, "onvaluechange");
        buf
            .append("XFormsOpenSelection.toggleOpenSelectionTextFieldState(this, \"").append(
                txtField).append("\", \"" + getXFormsElementId() + "\");");
        buf.append("'");
        jspwriter.print(buf);
        jspwriter.print(">");
        // render event grabber for open selection
        String verb = null;
        // In multiple mode radio clicks are recorded under the radio-group verb. In single mode
        // the verb stays null, which with open selection falls through to the default recording.
        if (m_bMultable != null && m_bMultable.booleanValue())
            verb = LIST_BOX_OPEN_SELECTION_RADIO;
        StringBuffer buf4 = new StringBuffer();
        renderClientEventTestRecordingCall(buf4, "click", verb, "this.value");
        jspwriter.print(buf4);
    }

    /**
     * Tag attribute setter. The value is parsed with Integer.parseInt in
     * setXFormsControlProperties, so it must be a whole number.
     */
    public void setSize(String size)
    { m_strSize = size; }

    /**
     * Boolean.valueOf yields true only for "true" in any case, and false for anything else
     * including null. setXFormsControlProperties overwrites this from the bound Selector.
     */
    public void setMultable(String multable)
    { m_bMultable = Boolean.valueOf(multable); }

    /**
     * Works out the mode and sizes from the bound XForms element before rendering. Multiple mode
     * is on only when the element is a Selector that allows several values. The two scrolling
     * flags are computed after the mode because enableHorizontalScrolling reads it. The size and
     * mode are then copied onto the control, which the rendering and the right-list sizing read
     * back.
     */
    protected void setXFormsControlProperties()
    {
        super.setXFormsControlProperties();
        XFormsListBox listbox = (XFormsListBox) getControl();
        XForms _xform = (XForms) getForm().getControl(getXFormsId());
        AbstractFormControl xformsControl = null;
        if (getXFormsElementId() != null)
        {
            xformsControl = _xform.getXFormsElementById(getXFormsElementId());
        }
        if (xformsControl instanceof Selector
            && ((Selector) xformsControl).isMultiple())
        {
            setMultable(String.valueOf(true));
        } else
        {
            setMultable(String.valueOf(false));
        }
        // enable horizontal scrolling
        isLeftHorizontalScrollingEnabled = enableHorizontalScrolling(listbox,
            200, false);
        isRightHorizontalScrollingEnabled = enableHorizontalScrolling(listbox,
            200, true);
        if (xformsControl instanceof Selector)
        {
            if (((Selector) xformsControl).isMultiple())
            {
                // With left scrolling, the list is tall enough to show every item, with a floor of
                // 5. For example, 12 items give size 12 and 3 items give size 5. Without scrolling
                // it is fixed at 5. Single and multiple mode apply the same rule.
                if (isLeftHorizontalScrollingEnabled)
                {
                    int sz = listbox.getItems().size();
                    if (sz < 5)
                        sz = 5;
                    setSize(String.valueOf(sz));
                } else
                {
                    setSize("5");
                }
            } else if (isLeftHorizontalScrollingEnabled)
            {
                int sz = listbox.getItems().size();
                if (sz < 5)
                    sz = 5;
                setSize(String.valueOf(sz));
            } else
            {
                setSize("5");
            }
        }
        // Only a set size is copied to the control. If the element is not a Selector and no size
        // attribute was given, the control keeps its own size.
        if (m_strSize != null)
        {
            listbox.setSize(Integer.parseInt(m_strSize));
        }
        if (m_bMultable != null)
            listbox.setMultable(m_bMultable);
    }

    /**
     * Loads openSelections.js, stores this form's element name in the global openSelectionFormId,
     * and schedules initListbox for the right list and the hidden input.
     */
    private void renderScripts(JspWriter jspwriter, String elementName)
            throws IOException
    {
        jspwriter.print("<script src='");
        jspwriter.print(Form.makeUrl(pageContext.getRequest(),
            "/webcomponent/xforms/scripts/openSelections.js"));
        jspwriter.print("' language='JavaScript1.2'></script>\n");
        jspwriter
            .print("<script>\nopenSelectionFormId = \"");
        jspwriter.print(getForm().getElementName());
        jspwriter.print("\" ;\n");
        jspwriter.print("</script>");
        // setTimeout defers initListbox by 10 ms, so it runs after the current script block and
        // the markup written before it have been processed.
        jspwriter.print("\n<script>setTimeout('initListbox(\"");
        jspwriter.print(elementName + "\", \"" + getControl().getElementName());
        jspwriter.print("\")', 10);</script>");
        jspwriter.print("\n\n");
        jspwriter.print("");
    }

    /**
     * Writes two hidden inputs for multiple mode. The first carries the control's own name and
     * starts empty. The second, suffixed _HIDDEN_CONTROL, holds every item value joined by
     * newlines. For example, items with values a, b and c give the value "a\nb\nc".
     */
    private void renderHiddenElement(JspWriter jspwriter) throws IOException
    {
        String elementName = getControl().getElementName();
        StringBuffer buf = new StringBuffer(256);
        buf.append("<input type='hidden' ").append(" name='").append(
            elementName).append("'").append(" id='").append(elementName)
            .append("'");
        buf.append(" value='").append("'>");
        buf.append("<input type='hidden' ").append(" name='").append(
            elementName + "_HIDDEN_CONTROL").append("'").append(" id='").append(
            elementName + "_HIDDEN_CONTROL").append("'");
        List listValues = ((XFormsListBox) getControl())
            .getValueListFromItems();
        StringBuffer sb = new StringBuffer(32);
        for (int i = 0; i < listValues.size(); ++i)
        {
            if (i != 0)
            {
                sb.append("\n");
            }
            sb.append(listValues.get(i));
        }
        buf.append(" value='").append(formatAttribute(sb.toString())).append(
            "'>");
        jspwriter.println(buf.toString());
    }

    /**
     * Overrides the default folder "images/button" for the add and remove button images.
     */
    public void setButtonimagefolder(String m_strButtonImageFolder)
    { this.m_strButtonImageFolder = m_strButtonImageFolder; }

    /**
     * Joins the folder and file name with exactly one slash. For example, "images/button" or
     * "images/button/" with "btn_add.gif" both give "images/button/btn_add.gif". A null or empty
     * folder returns the bare file name.
     */
    private String getButtonImageSrc(String buttonImageFileName)
    {
        StringBuffer sb = new StringBuffer(128);
        if (m_strButtonImageFolder != null
            && m_strButtonImageFolder.length() > 0)
        {
            sb.append(m_strButtonImageFolder);
            if (!m_strButtonImageFolder.endsWith("/"))
            {
                sb.append("/");
            }
        }
        sb.append(buttonImageFileName);
        return sb.toString();
    }

    /**
     * Reads the subtitles and the value change action of the XForms element
     * and sets them on the control tag
     */
    protected void setControlTagProperties(ControlTag ct)
    {
        if (ct != null)
        {
            super.setControlTagProperties(ct);
            AbstractFormControl xformsControl = null;
            XForms _xform = (XForms) getForm().getControl(getXFormsId());
            if (getXFormsElementId() != null)
            {
                xformsControl = _xform.getXFormsElementById(getXFormsElementId());
            }
            if (xformsControl != null)
            {
                // Each dmxfm:subtitle child is matched by its xforms:appearance value, ignoring
                // case. Its first child's node value becomes that corner's subtitle. A subtitle
                // with no child node is ignored and does not change the position.
                NodeList subtitleNodeList = xformsControl.getElement().getElementsByTagName(
                    "dmxfm:subtitle");
                Element subtitleElement = null;
                Attr attr = null;
                if (subtitleNodeList != null
                    && subtitleNodeList.getLength() != 0)
                {
                    for (int i = 0; i < subtitleNodeList.getLength(); i++)
                    {
                        subtitleElement = (Element) subtitleNodeList.item(i);
                        attr = subtitleElement.getAttributeNode("xforms:appearance");
                        if (attr != null
                            && SUBTITLE_APPEARANCE_TOP_LEFT
                                .equalsIgnoreCase(attr.getNodeValue()))
                        {
                            if (subtitleElement.getFirstChild() != null)
                            {
                                m_subtitleTopLeft = subtitleElement
                                    .getFirstChild().getNodeValue();
                                // The position is set by the last matching subtitle that has text.
                                // If both top and bottom subtitles are present, only the row of
                                // the later one is rendered.
                                m_subtitlePosition = SUBTITLE_ON_TOP;
                            }
                        } else if (attr != null
                            && SUBTITLE_APPEARANCE_TOP_RIGHT
                                .equalsIgnoreCase(attr.getNodeValue()))
                        {
                            if (subtitleElement.getFirstChild() != null)
                            {
                                m_subtitleTopRight = subtitleElement
                                    .getFirstChild().getNodeValue();
                                m_subtitlePosition = SUBTITLE_ON_TOP;
                            }
                        } else if (attr != null
                            && SUBTITLE_APPEARANCE_BOTTOM_LEFT
                                .equalsIgnoreCase(attr.getNodeValue()))
                        {
                            if (subtitleElement.getFirstChild() != null)
                            {
                                m_subtitleBottomLeft = subtitleElement
                                    .getFirstChild().getNodeValue();
                                m_subtitlePosition = SUBTITLE_AT_BOTTOM;
                            }
                        } else if (attr != null
                            && SUBTITLE_APPEARANCE_BOTTOM_RIGHT
                                .equalsIgnoreCase(attr.getNodeValue()))
                        {
                            if (subtitleElement.getFirstChild() != null)
                            {
                                m_subtitleBottomRight = subtitleElement
                                    .getFirstChild().getNodeValue();
                                m_subtitlePosition = SUBTITLE_AT_BOTTOM;
                            }
                        }
                    }
                }
                // An xforms-value-changed action makes the control run at the client and route
                // onvaluechange to xformsPostInlineServerEvent on this tag's control. The event
                // args tell the handler which form, source control, handler control and method
                // (onInputChange) to use.
                String action = xformsControl.getAction();
                if (action != null && action.equals("xforms-value-changed"))
                {
                    Control xctrl = ct.getControl();
                    if (xctrl != null)
                    {
                        xctrl.setRunAtClient(true);
                        xctrl.setEventHandler("onvaluechange",
                            "xformsPostInlineServerEvent", getControl());
                        ct.addEventArg("strFormId", getControl().getForm()
                            .getTopForm().getElementName());
                        ct.addEventArg("strSrcCtrl", xctrl.getElementName());
                        ct.addEventArg("strHandlerCtrl", getControl()
                            .getElementName());
                        ct.addEventArg("strHandlerMethod", "onInputChange");
                    }
                }
            }
        }
    }

    /**
     * Decides whether a side needs horizontal scrolling, which happens when any label it would
     * show is longer than lmt characters. The left side checks item labels, and in multiple mode
     * only unselected items, since selected ones move to the right list. The right side checks
     * each chosen value's label, or the raw value when it matches no item, and returns false when
     * nothing is chosen.
     */
    private boolean enableHorizontalScrolling(XFormsListBox listbox, int limit,
            boolean isRight)
    {
        String delimiter = listbox.getDelimiter();
        List items = listbox.getItems();
        // Font.decode parses the delimiter string as a font description and takes its point size.
        // A string with no size part gives size 12.
        int pxTerLetter = Font.decode(delimiter).getSize();
        // maximum label length in characters
        int lmt = ((limit / pxTerLetter) * 2);
        if (!isRight)
        {
            for (int i = 0; i < items.size(); i++)
            {
                XFormsSelectControl.XFormsItem item = (XFormsSelectControl.XFormsItem) items.get(i);
                String value = item.getValue();
                String label = item.getLabel();
                if (m_bMultable != null && m_bMultable.booleanValue())
                {
                    if (!listbox.isValueSelected(value) && label != null
                        && label.length() > lmt)
                        return true;
                } else if (label != null && label.length() > lmt)
                    return true;
            }
        } else
        // is right side
        {
            String values = listbox.getValue();
            if (StringUtility.isEmptyOrNull(values))
                return false;
            List listValues = listbox.getValueListFromItems();
            StringTokenizer tokenizer = new StringTokenizer(values, delimiter);
            while (tokenizer.hasMoreTokens())
            {
                String value = tokenizer.nextToken();
                String label = value;
                if (listValues.contains(value))
                {
                    label = ((XFormsSelectControl.XFormsItem) items
                        .get(listValues.indexOf(value))).getLabel();
                    if (label != null && label.length() > lmt)
                        return true;
                } else
                {
                    if (value != null && value.length() > lmt)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Records list box selections with the chosen item label and value;
     * other elements use the default recording
     */
    protected void renderClientEventTestRecordingCall(StringBuffer buf,
            String clientEvent, String verb, String value)
    {
        XFormsListBox listbox = (XFormsListBox) getControl();
        if ("__NON_OPEN_SELECTION_DEFAULT_SUFFIX".equals(verb)
            || ((verb == null) && !m_bMultable && !listbox.isOpenSelection())
            || LIST_BOX_OPEN_SELECTION_SELECTED_LIST.equals(verb))
        {
            // Without active recording, list-box verbs add nothing to the buffer.
            if (!TestStepRecorder.isRecording())
            {
                // If we are not recording, no need to add in wrapper
                return;
            }


            // The marker number makes the span id and the wrapper function name unique, so several
            // lists on one page do not overwrite each other's handlers.
            String markerId = "spanMarker_" + generateSpanMarkerNumber();
            String uniqueWrapperName = "recordWrapper_" + markerId;

            buf.append("<span id='").append(markerId).append("'/>");
            buf.append("<script>");

            // Add in wrapper function that contains the value to record
            buf.append("function ").append(uniqueWrapperName).append("(event)");
            buf.append("{");
            String scriptName = null;
            // client-side variable for the list box
            IControlVar controlClientVar =  new ControlByName(listbox.getElementName(verb));
            scriptName = controlClientVar .getName ( );


            // need to declare the variable first
            buf.append (controlClientVar.getDeclareScript());
            buf.append("var value = \"\";");
            buf.append("var newChosenItemLabel;\n");
            buf.append("var newChosenItemValue;\n");

            // If this is a ctrl-click, need to figure out the user's choice
            // in here and append it to value as well
            buf.append("if (event.ctrlKey)\n");
            buf.append("{");
            buf.append("   value += \"ctrlDown~true|\";");
            buf.append("   // find the new chosen item, which is the one that changed state\n");
            buf.append("   for (var j=0;j<").append(scriptName).append(".options.length;j++)\n");
            buf.append("   {\n");
            buf.append("      if ((").append(scriptName).append(".options[j].selected && !").append(scriptName).append(".lastSelectedItems[").append(scriptName).append(".options[j].text]) || (!").append(scriptName).append(".options[j].selected && ").append(scriptName).append(".lastSelectedItems[").append(scriptName).append(".options[j].text]))\n");
            buf.append("      {\n");
            buf.append("         newChosenItemLabel = ").append(scriptName).append(".options[j].text;\n");
            buf.append("         newChosenItemValue = ").append(scriptName).append(".options[j].value;\n");
            buf.append("         break;\n");
            buf.append("      }\n");
            buf.append("   }\n");
            buf.append("   // at this point value is in newChosenItemValue, label is in newChosenItemLabel\n");
            buf.append("}");
            // Without ctrl the first selected option is recorded. If none is selected, both the
            // label and the value are recorded as undefined.
            buf.append("else");
            buf.append("{");
            buf.append("   value += \"ctrlDown~false|\";");
            buf.append("   for (var j=0;j<").append(scriptName).append(".options.length;j++)\n");
            buf.append("   {\n");
            buf.append("      if (").append(scriptName).append(".options[j].selected)\n");
            buf.append("      {\n");
            buf.append("         newChosenItemLabel = ").append(scriptName).append(".options[j].text;\n");
            buf.append("         newChosenItemValue = ").append(scriptName).append(".options[j].value;\n");
            buf.append("         break;\n");
            buf.append("      }\n");
            buf.append("   }\n");
            buf.append("}");
            buf.append("value += \"itemLabel~\" + newChosenItemLabel ;\n");
            buf.append("value += \"|itemValue~\" + newChosenItemValue ;\n");

            // reinitialize the last selected items after each change
            renderInvokeInitializeLastSelectedItemsFunction(buf, listbox.getElementName(verb));

            buf.append("recordClientEvent(\"").append(listbox.getTestId()).append("\", \"").append(verb)
                    .append("\",").append("value").append("); ");
            buf.append("}");

            // Hook it up in buf with the passed in event named
            buf.append("var elem = document.getElementById('").append(markerId).append("').previousSibling;");
            buf.append("var eventTarget = wdk.events.getEventTarget(elem);");
            buf.append("eventTarget.addEventListener('").append(clientEvent).append("',")
                    .append(uniqueWrapperName).append(",false);");
            buf.append("</script>");
        }
        else
        {
            super.renderClientEventTestRecordingCall(buf, clientEvent, verb,
                "\"nonListBoxValue~\" + this.value");
        }
    }


    // some helpers for rendering test recording scripts
    private void renderInitializeLastSelectedItemsFunction(StringBuffer buf, String elementName)
            {
                // client-side variable for the list box
                IControlVar controlClientVar =  new ControlByName(elementName);
                String scriptName = controlClientVar .getName ( );
                buf.append (controlClientVar.getDeclareScript());
                buf.append("function initialzeLastSelectedItems_").append(elementName).append("()\n");
                buf.append("{\n");
                buf.append("   ").append(scriptName).append(".lastSelectedItems = new Array();\n");
                buf.append("   // loop through once to initialize starting states\n");
                buf.append("   for (var i=0;i<").append(scriptName).append(".options.length;i++)\n");
                buf.append("   {\n");
                buf.append("      var thisOption = ").append(scriptName).append(".options[i].text;\n");
                buf.append("      if (").append(scriptName).append(".options[i].selected)\n");
                buf.append("      {\n");
                buf.append("         ").append(scriptName).append(".lastSelectedItems[thisOption] = true;\n");
                buf.append("      }\n");
                buf.append("      else\n");
                buf.append("      {\n");
                buf.append("         ").append(scriptName).append(".lastSelectedItems[thisOption] = false;\n");
                buf.append("      }\n");
                buf.append("   }\n");
                buf.append("}\n");
            }

            /**
             * Writes the call to that initialize function. It must come after both the function
             * and the list element.
             */
            private void renderInvokeInitializeLastSelectedItemsFunction(StringBuffer buf, String elementName)
            {
                buf.append("initialzeLastSelectedItems_").append(elementName).append("();\n");
            }

    /**
     * Set in setXFormsControlProperties. When true, the left list is wrapped in a 200x100 px
     * scrolling div and sized to its item count.
     */
    private boolean isLeftHorizontalScrollingEnabled = false;

    /**
     * Set in setXFormsControlProperties. When true, the right list is wrapped in a scrolling div
     * and sized to its value count, and the left list keeps its stored size.
     */
    private boolean isRightHorizontalScrollingEnabled = false;

    /**
     * Corner subtitles default to empty, and the "&nbsp;" fallback in renderControl applies only
     * when a subtitle's node value is null.
     */
    private String m_subtitleTopLeft = "";

    private String m_subtitleTopRight = "";

    private String m_subtitleBottomLeft = "";

    private String m_subtitleBottomRight = "";

    /**
     * 0 means no subtitle row. setControlTagProperties sets it to SUBTITLE_ON_TOP or
     * SUBTITLE_AT_BOTTOM.
     */
    private int m_subtitlePosition = 0;

    /**
     * Visible row count as a string. It comes from the size attribute or from
     * setXFormsControlProperties, and it is also copied to the control.
     */
    private String m_strSize = null;

    /**
     * null until set. Most checks treat null as single mode, but
     * renderClientEventTestRecordingCall unboxes it directly.
     */
    private Boolean m_bMultable = null;

    private String m_strButtonImageFolder = "images/button";

    private static final String BTN_ADD_ENABLED_IMAGE = "btn_add.gif";

    private static final String BTN_ADD_DISABLED_IMAGE = "btn_add_off.gif";

    private static final String BTN_REMOVE_ENABLED_IMAGE = "btn_remove.gif";

    private static final String BTN_REMOVE_DISABLED_IMAGE = "btn_remove_off.gif";

    /**
     * Suffix of the multiple-mode radio-group name. It is also the recording verb for radio
     * clicks.
     */
    private static final String LIST_BOX_OPEN_SELECTION_RADIO = "__LIST_BOX_RADIO_SELECTION";

    /**
     * Suffix of the right-hand list's name. It is also the recording verb for clicks on that list.
     */
    private static final String LIST_BOX_OPEN_SELECTION_SELECTED_LIST = "__LIST_BOX_OPEN_SELECTION_SELECTED_LIST";

    private static final String SUBTITLE_APPEARANCE_TOP_LEFT = "top-left";

    private static final String SUBTITLE_APPEARANCE_TOP_RIGHT = "top-right";

    private static final String SUBTITLE_APPEARANCE_BOTTOM_LEFT = "bottom-left";

    private static final String SUBTITLE_APPEARANCE_BOTTOM_RIGHT = "bottom-right";

    private static final int SUBTITLE_ON_TOP = 1; // top-left top-right

    private static final int SUBTITLE_AT_BOTTOM = -1; // bottom-left
                                                                        // bottom-right

}
