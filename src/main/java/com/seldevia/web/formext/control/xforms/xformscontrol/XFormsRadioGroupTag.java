/*
 * Renders a radio group as an HTML table, appended after the base tag's end output. A constraints
 * attribute of the form "rows,cols,orientation" is parsed into tag fields and copied onto the
 * control, which then works out the grid size. renderControl walks that grid and maps each cell to
 * an item index by orientation. The position right after the last item holds the open-selection
 * radio and its text field, which span the rest of the grid.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.xforms.web.layout.WidgetElement;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class XFormsRadioGroupTag extends XFormsSelectControlTag
{

    /**
     * Defaults match the control's: row count computed, one column, top-to-bottom.
     */
    public XFormsRadioGroupTag()
    {
        row = 0;
        col = 1;
        orientation = "ttb";
    }

    protected Class getControlClass()
    {
        return XFormsRadioGroup.class;
    }

    
    protected void renderEnd(JspWriter writer)
        throws IOException, JspTagException
    {
        super.renderEnd(writer);
        renderControl(writer);
    }

    private void renderControl(JspWriter writer)
        throws IOException
    {
        XFormsRadioGroup control = (XFormsRadioGroup)getControl();
        String orientation = control.getOrientation();
        String radioGroupValue = null;
        if(control != null && control.isVisible())
        {
            String style = control.getCssStyle();
            String css = control.getCssClass();
            String tooltip = control.getToolTip();
            if(tooltip == null)
                tooltip = "";
            // Holds the same value as isOpenSelection and controls the extra trailing column.
            boolean isOpenSelectionSkipped = control.isOpenSelection();
            StringBuffer htmlString = new StringBuffer(128);
            List items = control.getItems();
            htmlString.append("<table cellspacing='0' cellpadding='0' border='0'>");
            htmlString.append("<tr>");
            // With no items, a single radio is emitted with no value or title.
            if(items.size() == 0)
            {
                htmlString.append("<td valign='top' >");
                htmlString.append("<input type='radio' ");
                htmlString.append(renderNameAndId());
                renderTabIndex(htmlString);
                if(style != null)
                {
                    htmlString.append(" style='");
                    htmlString.append(style);
                    htmlString.append("'");
                }
                if(css != null)
                {
                    htmlString.append(" class='");
                    htmlString.append(css);
                    htmlString.append("'");
                }
                if(!control.isEnabled())
                    htmlString.append(" disabled='true'");
                htmlString.append("></td>");
            } else
            {
                int max_col = control.getColumnCount();
                int max_row = control.getRowCount();
                for(int r = 0; r < max_row; r++)
                {
                    if(r > 0)
                        htmlString.append("</tr><tr>");
                    // c runs one past max_col, giving each row an extra trailing column. That
                    // column holds a 100%-wide filler when open selection is on, and is skipped in
                    // the last row, where the open-selection cell spans instead.
                    for(int c = 0; c <= max_col; c++)
                    {
                        if(c == max_col && r == max_row - 1 && isOpenSelectionSkipped)
                            continue;
                        int index = getIndex(orientation, r, c, max_row, max_col);
                        if(c == max_col)
                        {
                            if(isOpenSelectionSkipped)
                                htmlString.append("<td valign='top' width='100%'>&nbsp;</td>");
                        } else
                        if(index == items.size() && c != max_col && items.size() > 0)
                        {
                            if(control.isOpenSelection())
                                renderOpenSelection(htmlString, control, radioGroupValue, style, css, tooltip, max_row - r, max_col * 3 - (c * 3 + 1));
                        } else
                        if(index > items.size())
                        {
                            if(!control.isOpenSelection())
                                htmlString.append("<td></td><td></td><td></td>");
                        } else
                        {
                            // Each item renders a radio cell, a label cell when the label is
                            // non-null, and a spacer cell.
                            XFormsSelectControl.XFormsItem data = (XFormsSelectControl.XFormsItem)items.get(index);
                            String label = data.getLabel();
                            String value = data.getValue();
                            htmlString.append("<td valign='top' >");
                            htmlString.append("<input type='radio' ");
                            htmlString.append(renderNameAndId());
                            renderTabIndex(htmlString);
                            htmlString.append(" title='");
                            htmlString.append(SafeHTMLString.escapeAttribute(tooltip));
                            htmlString.append("'");
                            htmlString.append(" value='");
                            htmlString.append(formatAttribute(value));
                            htmlString.append("'");
                            if(control.isValueSelected(value))
                                htmlString.append(" checked");
                            if(style != null)
                            {
                                htmlString.append(" style='");
                                htmlString.append(style);
                                htmlString.append("'");
                            }
                            if(css != null)
                            {
                                htmlString.append(" class='");
                                htmlString.append(css);
                                htmlString.append("'");
                            }
                            if(!control.isEnabled())
                                htmlString.append(" disabled='true'");
                            // Builds the onclick through this class's overload with the flag set,
                            // so the open-selection toggle script is appended.
                            renderEventArg(htmlString, "onclick", "onvaluechange", true);
                            htmlString.append(">");
                            renderClientEventTestRecordingCall(htmlString, "click", null, "this.value");
                            htmlString.append("</td>");
                            if(label != null)
                            {
                                htmlString.append("<td valign='top' align='left'>");
                                htmlString.append(formatText(label));
                                htmlString.append("</td>");
                            }
                            htmlString.append("<td valign='top'>");
                            htmlString.append("&nbsp;");
                            htmlString.append("</td>");
                        }
                    }

                }

            }
            htmlString.append("</tr></table>");
            writer.print(htmlString.toString());
        }
    }

    /**
     * With the flag set, emits an attribute starting with setKeys(event), adds submit code only
     * when a handler method is registered for eventArgName, then appends the open-selection toggle
     * script and closes the quote. Without the flag it uses the base three-argument form.
     */
    protected void renderEventArg(StringBuffer buffer, String eventName, String eventArgName, boolean infivacd)
    {
        if(infivacd)
        {
            buffer.append(" ");
            buffer.append(eventName);
            buffer.append("='setKeys(event);");
            if(getControl().getEventHandlerMethod(eventArgName) != null)
                renderSubmitCode(buffer, eventArgName);
            if(!infivacd)
                buffer.append("' ");
            else
                buffer.append(renderOpenSelectionOnClickJavaScript()).append("'");
        } else
        {
            super.renderEventArg(buffer, eventName, eventArgName);
        }
    }

    /**
     * Emits the open-selection radio with the fixed value "__OPEN_SELECTION_DEFAULT_VALUE". Beside
     * it goes a spanning cell holding a text field named with the open-selection suffix, above a
     * hint text from key MSG_ADD_OTHER_OPTION.
     */
    private void renderOpenSelection(StringBuffer htmlString, XFormsSelectControl control, String radioGroupValue, String style, String css, String tooltip, 
            int max_row, int end_col_span)
    {
        htmlString.append("<td valign='top'>");
        htmlString.append("<input type='radio' ");
        htmlString.append(renderNameAndId());
        renderTabIndex(htmlString);
        htmlString.append(" title='");
        htmlString.append(SafeHTMLString.escapeAttribute(tooltip));
        htmlString.append("'");
        htmlString.append(" value='");
        htmlString.append("__OPEN_SELECTION_DEFAULT_VALUE");
        htmlString.append("'");
        if(control.getOpenSelectionValue().size() > 0)
            radioGroupValue = (String)control.getOpenSelectionValue().get(0);
        String openSelectionValue = radioGroupValue;
        String openSelectionText = openSelectionValue == null ? "" : openSelectionValue;
        boolean hasOpenSelectionText = openSelectionText != null && openSelectionText.length() != 0;
        // The radio is checked exactly when the current value is not one of the item values.
        if(openSelectionText != null && openSelectionText.length() != 0)
            htmlString.append(" checked");
        if(style != null)
        {
            htmlString.append(" style='");
            htmlString.append(style);
            htmlString.append("'");
        }
        if(css != null)
        {
            htmlString.append(" class='");
            htmlString.append(css);
            htmlString.append("'");
        }
        if(!control.isEnabled())
            htmlString.append(" disabled='true'");
        String name = getControl().getElementName("__OPEN_SELECTION_DEFAULT_SUFFIX");
        String id = getControl().getId("__OPEN_SELECTION_DEFAULT_SUFFIX");
        // The text field's id falls back to its element name when the control supplies none.
        if(id == null || id.length() == 0)
            id = name;
        htmlString.append(" onclick='").append(renderOpenSelectionOnClickJavaScript()).append("'");
        htmlString.append('>');
        renderClientEventTestRecordingCall(htmlString, "click", null, "this.value");
        htmlString.append("</td>");
        htmlString.append("<td valign='top' rowspan='").append(max_row).append("' colspan='").append(end_col_span + 1).append("'><table><tr  valign='top'><td>");
        htmlString.append("<table cellspacing='0' cellpadding='0' border='0'><tr><td>");
        htmlString.append("<input type='text' ");
        htmlString.append("name='").append(name).append("'");
        if(id != null && id.length() > 0)
            htmlString.append(" id='").append(id).append("'");
        renderTabIndex(htmlString);
        htmlString.append(" title='");
        htmlString.append(SafeHTMLString.escapeAttribute(tooltip));
        htmlString.append("'");
        htmlString.append(" value='");
        htmlString.append(formatAttribute(openSelectionText));
        htmlString.append("'");
        // The text field starts disabled whenever there is no open-selection text, even if the
        // control itself is enabled.
        if(!control.isEnabled() || !hasOpenSelectionText)
            htmlString.append(" disabled='true'");
        renderOnChangeJavaScript(htmlString, "onchange");
        htmlString.append('>');
        renderClientEventTestRecordingCall(htmlString, "change", "__OPEN_SELECTION_DEFAULT_SUFFIX", "this.value");
        htmlString.append("</td>");
        htmlString.append("<td>");
        htmlString.append("&#160;");
        htmlString.append("</td>");
        htmlString.append("</tr>");
        htmlString.append("<tr>");
        htmlString.append("<td valign='top' >");
        htmlString.append("<small>");
        htmlString.append(control.getNlsResourceBundle().getString("MSG_ADD_OTHER_OPTION", LocaleService.getLocale()));
        htmlString.append("</small>");
        htmlString.append("</td>");
        htmlString.append("</tr>");
        htmlString.append("</table>");
        htmlString.append("</td>");
        htmlString.append("</tr></table></td>");
    }

    /**
     * Produces a call such as XFormsOpenSelection.toggleOpenSelectionTextFieldState(this, "<text
     * field id>", "<XForms element id>");, using the same id fallback as the text field.
     */
    private String renderOpenSelectionOnClickJavaScript()
    {
        String name = getControl().getElementName("__OPEN_SELECTION_DEFAULT_SUFFIX");
        String id = getControl().getId("__OPEN_SELECTION_DEFAULT_SUFFIX");
        if(id == null || id.length() == 0)
            id = name;

        StringBuilder javaScript = new StringBuilder();
        javaScript.append("XFormsOpenSelection.toggleOpenSelectionTextFieldState(");
        javaScript.append("this").append(", ");
        javaScript.append("\"").append(id).append("\", ");
        javaScript.append("\"" + getXFormsElementId() + "\");");

        return javaScript.toString();
    }
    
    /**
     * Parses constraints as "rows,cols,orientation", where "auto" becomes 0 so the control
     * computes that size. For example, "auto,3,ltr" with 7 items gives 3 columns and ceil(7/3) = 3
     * rows. The value needs all three parts. setXFormsControlProperties runs afterwards so the
     * parsed values reach the control.
     */
    @Override
    protected void setControlTagProperties(ControlTag ct){
    	super.setControlTagProperties(ct);
    	WidgetElement wElement = getWidgetElement();
    	if(wElement != null && wElement.hasAttribute("constraints")){
    		String[] cstr = wElement.getAttribute("constraints").split(",");
    		//cstr[0] is the row count
    		row = "auto".equals(cstr[0]) ? 0 : Integer.parseInt(cstr[0]);
    		//cstr[1] is the column count
    		col = "auto".equals(cstr[1]) ? 0 : Integer.parseInt(cstr[1]);
    		//cstr[2] is the orientation
    		orientation = cstr[2];
    	}
    	setXFormsControlProperties();
    }
    
    /**
     * Copies the tag's row, column and orientation onto the control that computes the grid size.
     */
    @Override
    protected void setXFormsControlProperties(){
    	super.setXFormsControlProperties();
    	XFormsRadioGroup xfrg = (XFormsRadioGroup)getControl();
    	xfrg.setRow(row);
    	xfrg.setColumn(col);
    	xfrg.setOrientation(orientation);
    }

    /**
     * Uses the orientation field, not the parameter. "ltr" fills row by row: with max_col 3, cell
     * (1,2) is 5. "ttb" fills column by column: with max_row 3, cell (1,2) is 7. Any other value
     * maps every cell to 0.
     */
    private int getIndex(String orientation, int r, int c, int max_row, int max_col)
    {
        int index = 0;
        if("ltr".equals(this.orientation))
            index = c + r * max_col;
        else
        if("ttb".equals(this.orientation))
            index = r + max_row * c;
        return index;
    }

    private static final long serialVersionUID = -9182510438263494308L;
    /**
     * Tag-side layout values, filled from constraints and copied onto the control.
     */
    private int row;
    private int col;
    private String orientation;
}
