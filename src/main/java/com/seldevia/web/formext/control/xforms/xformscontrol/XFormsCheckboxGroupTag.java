/*
 * Renders an XForms checkbox group as an HTML table when the end tag is processed.
 * setControlTagProperties parses the widget's constraints attribute into row, column and
 * orientation values and hands them to the XFormsCheckboxGroup control, which derives the grid
 * size from them and the item count. renderCheckBoxGroup then walks that grid, mapping each cell
 * to an item index through getIndex. It writes a checkbox and label for each item, an
 * open-selection checkbox and text field in the slot after the last item, and a hidden marker
 * input.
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

public class XFormsCheckboxGroupTag extends XFormsSelectControlTag {
	private static final long serialVersionUID = -7785766450920762022L;
	
	 /**
	  * These defaults give one row, with the column count computed from the items, laid out left
	  * to right; they are replaced only when the widget has a constraints attribute.
	  */
	 private int row = 1;
     private int col = 0;
     private String orientation = "ltr";
	
    protected Class getControlClass() {
        return XFormsCheckboxGroup.class;
    }
    
    protected void renderEnd(JspWriter out) throws IOException, JspTagException {
    	// The group markup is written after the superclass end-tag output, so all checkbox HTML
    	// comes from the end tag.
    	super.renderEnd(out);
    	renderCheckBoxGroup(out);
    }
    
    /**
     * Renders the checkbox group control.
     * @param out The JSP writer
     * @throws IOException
     */
    private void renderCheckBoxGroup(JspWriter out) 
    throws IOException {
        
        XFormsCheckboxGroup checkBoxGroup = (XFormsCheckboxGroup) getControl();
        String orientation = checkBoxGroup.getOrientation();
        String openSelectionToolTip = null;
        // When the control is not visible nothing is printed, not even the hidden marker input.
        if (checkBoxGroup.isVisible()){
            String cssStyle = checkBoxGroup.getCssStyle();
            String cssClass = checkBoxGroup.getCssClass();
            StringBuffer result = new StringBuffer(128);
            List items = checkBoxGroup.getItems();
            String toolTip = checkBoxGroup.getToolTip();
            if (toolTip == null) {
                toolTip = "";
            }
            result.append("<table cellspacing='0' cellpadding='0' border='0'>");
            result.append("<tr>");
            // With no items, a single checkbox with no value attribute is rendered in one cell,
            // keeping the tooltip, style, class and disabled state.
            if (items.size() == 0) {
 
                result.append("<td valign='top'>");
                result.append("<input type='checkbox' ");
                result.append(renderNameAndId());
                renderTabIndex(result); 
                result.append(" title='").append(SafeHTMLString.escapeAttribute(toolTip)).append("'");
                if (cssStyle != null) {
                    result.append(" style='").append(cssStyle).append("'");
                }
                if (cssClass != null) {
                    result.append(" class='").append(cssClass).append("'");
                }
                if (! checkBoxGroup.isEnabled()) {
                    result.append(" disabled='true'");
                }
                result.append(">");
                result.append("</td>");
            }
            else {
                // Both counts come from the control: with row 1 and col 0 (the defaults) and five
                // items, columns are ceil(5 / 1) = 5 and rows stay 1; with constraints "2,auto"
                // and an open selection, the six slots give 3 columns and 2 rows.
                int columnCount = checkBoxGroup.getColumnCount();
                int rowCount = checkBoxGroup.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    if (i > 0) {
                        result.append("</tr><tr>");
                    }
                    for (int j = 0; j < columnCount; j++) {
                        if (!(j == columnCount && i == rowCount - 1 && checkBoxGroup.isOpenSelection())) {
                            int index = getIndex(orientation, i, j, rowCount, columnCount);
                            
                            if (j == columnCount) {
                                if(checkBoxGroup.isOpenSelection()){
                                    result.append("<td valign='top' width='100%'>&nbsp;</td>");
                                }
                            }
                            else if (index == items.size() && items.size() > 0) {
                                // An index equal to the item count is the slot just past the last
                                // item, and only an open selection fills it, with the text field
                                // spanning the rest of the grid: at i = 1, j = 0 in a 2 by 3 grid
                                // it gets rowspan 2 - 1 = 1 and colspan 6 - 1 = 5, since each item
                                // uses two cells and the open checkbox one.
                                if(checkBoxGroup.isOpenSelection()){
                                    renderOpenSelection(result, checkBoxGroup, openSelectionToolTip, 
                                    		cssStyle, cssClass, toolTip, rowCount - i, columnCount * 2 - (j * 2 + 1));
                                }
                            }
                            else {
                                // Slots past the item count are padded with two empty cells,
                                // matching an item's checkbox and label cells, unless an open
                                // selection is shown.
                                if ( index > items.size()) {
                                    if (!checkBoxGroup.isOpenSelection()) {
                                        result.append("<td></td><td></td>");
                                    }
                                }else {
                                	// Each item gives a checkbox cell carrying the item value,
                                	// checked when the control reports that value selected, and a
                                	// label cell only when the label is non-null.
                                	XFormsSelectControl.XFormsItem item = (XFormsSelectControl.XFormsItem)items.get(index);
                                	String itemLabel = item.getLabel();
                                	String itemValue = item.getValue();
                                	result.append("<td valign='top'>");
                                	result.append("<input type='checkbox' ");
                                	result.append(renderNameAndId());
                                	renderTabIndex(result);
                                	result.append(" title='").append(SafeHTMLString.escapeAttribute(toolTip)).append("'");
                                	result.append(" value='").append(formatAttribute(itemValue)).append("'");
                                	if (checkBoxGroup.isValueSelected(itemValue)) {
                                		result.append(" checked");
                                	}
                                	if (cssStyle != null) {
                                		result.append(" style='").append(cssStyle).append("'");
                                	}
                                	if (cssClass != null) {
                                		result.append(" class='").append(cssClass).append("'");
                                	}
                                	if (! checkBoxGroup.isEnabled()) {
                                		result.append(" disabled='true'");
                                	}
                                	renderEventArg(result, "onclick", "onvaluechange");
                                	result.append(">");
                                	// The recorded click identifies the item by its index in the
                                	// items list, passed as a string.
                                	renderClientEventTestRecordingCall(result, "click", null, String.valueOf(index));
                                	result.append("</td>");
                                	if (itemLabel != null) {
                                		result.append("<td valign='top' align='left'>");
                                		result.append(formatText(itemLabel));
                                		result.append("</td>");
                                	}
                                }
                            }
                        }
                    }
                }        
            }
            result.append("</tr></table>");
            // The hidden marker lets XFormsCheckboxGroup.updateXFormsElement tell a submitted
            // group with every box unchecked, where no checkbox values arrive, from one not
            // submitted, and clear the value in that case.
            result.append("<input type='hidden' name='").append(getControl().getElementName(XFormsCheckboxGroup.HIDDEN_SUFFIX)).append("'></input>");
            out.print(result.toString());
        }
    }

    /**
     * Renders the open selection text field.
     * @param result The stringbuffer
     * @param selectControl The select control
     * @param openSelectionValue The open selection value
     * @param cssStyle CSS style
     * @param cssClass CSS class
     * @param toolTip ToolTip
     * @param rows TextField rows to span
     * @param colSpan TextField columns to span
     */
    private void renderOpenSelection(StringBuffer result, XFormsSelectControl selectControl,
            String openSelectionValue, String cssStyle, String cssClass, String toolTip,
            int rows, int colSpan){
        result.append("<td valign='top'>");        
        result.append("<input type='checkbox' ");
        result.append(renderNameAndId());
        renderTabIndex(result);
        result.append(" title='").append(SafeHTMLString.escapeAttribute(toolTip)).append("'");
        result.append(" value='").append("__OPEN_SELECTION_DEFAULT_VALUE").append("'");
        // The caller passes null here, so the value is the first stored open-selection value when
        // there is one and otherwise empty, which leaves the box unchecked.
        if (selectControl.getOpenSelectionValue().size() > 0) {
            openSelectionValue = (String)selectControl.getOpenSelectionValue().get(0);
        }
        String value =  openSelectionValue == null ? "" : openSelectionValue;
        boolean isOpenSelectionValueSelected = (value != null && value.length() != 0);
        if (value != null && value.length() != 0) {
            result.append(" checked");
        }
        if (cssStyle != null) {
            result.append(" style='").append(cssStyle).append("'");
        }
        if (cssClass != null) {
            result.append(" class='").append(cssClass).append("'");
        }
        if (! selectControl.isEnabled()) {
            result.append(" disabled='true'");
        }
        
        String openSelectionDefaultElementName = getControl().getElementName("__OPEN_SELECTION_DEFAULT_SUFFIX");
        String openSelectionDefaultId = getControl().getId("__OPEN_SELECTION_DEFAULT_SUFFIX");
        // The text field's id falls back to its element name when the control gives no id, so the
        // onClick toggle call has an id to pass along with the XForms element id.
        if (openSelectionDefaultId == null || openSelectionDefaultId.length() == 0) {
        	openSelectionDefaultId = openSelectionDefaultElementName;
        } 
        result.append(" onClick=\"XFormsOpenSelection.toggleOpenSelectionTextFieldState(this, '")
        	.append(openSelectionDefaultId)
        	.append("', '" + getXFormsElementId() + "')\"");

        result.append('>');
        
        // The recorded click uses the item count as its index, the same index getIndex gives this
        // slot in the grid.
        renderClientEventTestRecordingCall(result, "click", null, String.valueOf(selectControl.getItems().size()));

        result.append("</td>");
        // This cell spans the rows and columns computed by the caller and holds a nested table
        // with the text field and a localized hint.
        result.append("<td valign='top' rowspan='").append(rows).append("' colspan='").append(colSpan).append("'>");
        
        result.append("<table cellspacing='0' cellpadding='0' border='0'>");
        result.append("<tr><td valign='top'>");
        result.append("<input type='text' ");
        result.append("name='").append(openSelectionDefaultElementName).append("'");
        if (openSelectionDefaultId != null && openSelectionDefaultId.length() > 0) {
        	result.append(" id='").append(openSelectionDefaultId).append("'");
        } 
        renderTabIndex(result);
        result.append(" title='").append(SafeHTMLString.escapeAttribute(toolTip)).append("'");
        result.append(" value='").append(formatAttribute(value)).append("'");
        // The text field starts disabled unless the open-selection box is checked and the control
        // is enabled.
        if (! selectControl.isEnabled() || !isOpenSelectionValueSelected) {
            result.append(" disabled='true'");
        }
        renderOnChangeJavaScript(result, "onchange");
        result.append('>');
        renderClientEventTestRecordingCall(result, "change", "__OPEN_SELECTION_DEFAULT_SUFFIX", "this.value");
        result.append("</td></tr>");
        result.append("<tr><td valign='top'>");
        result.append("<small>").append(selectControl.getNlsResourceBundle().getString("MSG_ADD_OTHER_OPTION", LocaleService.getLocale())).append("</small>");
        result.append("</td></tr>");
        result.append("</table>");

        result.append("</td>");

    }    
    
    /* (non-Javadoc)
     * @see com.seldevia.web.form.ControlTag#setControlTagProperties(com.seldevia.web.form.ControlTag)
     */
    protected void setControlTagProperties(ControlTag defaultControl)
    {
    	super.setControlTagProperties(defaultControl);
        WidgetElement widgetElem = getWidgetElement();
        if (widgetElem != null && widgetElem.hasAttribute("constraints")) {
            
            // The attribute reads as rows, columns, orientation: "auto,3,ttb" gives row 0, col 3
            // and top-to-bottom order, where 0 tells the control to compute that count from the
            // item count and the other value.
            String[] constraints = widgetElem.getAttribute("constraints").split(",");
            row = "auto".equals(constraints[0]) ? 0 : Integer.parseInt(constraints[0]);
            col = "auto".equals(constraints[1]) ? 0 : Integer.parseInt(constraints[1]); 
            orientation = constraints[2];      
            
        }
        // This copies either the parsed constraints or the field defaults to the control.
        setXFormsControlProperties();	
    }
    
    /**
     * Passes the row, column and orientation constraints to the control.
     */
    protected void setXFormsControlProperties() {
    	super.setXFormsControlProperties();
    	XFormsCheckboxGroup checkBoxGroup = (XFormsCheckboxGroup) getControl();
        // If both counts are 0, the control's getColumnCount sets the row count to 1, so all items
        // end up in a single row.
        checkBoxGroup.setRow(row);
        checkBoxGroup.setColumn(col);
        checkBoxGroup.setOrientation(orientation);
    }
    
    /**
     * Maps a grid cell to an item index: ltr fills rows first, so with 3 columns cell (1, 2) is 2
     * + 1 * 3 = 5; ttb fills columns first, so with 2 rows the same cell is 1 + 2 * 2 = 5.
     */
    private int getIndex(String orientation, int i, int j, int rowCount, int columnCount){
        
        int index = 0;
        
        if ("ltr".equals(orientation)){
            index = j + i * columnCount;
        }
        else if ("ttb".equals(orientation)){
            index = i + rowCount * j;
        }
        
        return index;
    }
}
