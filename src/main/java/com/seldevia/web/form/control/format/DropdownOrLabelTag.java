/*
 * Renders a DropdownOrLabel by building a nested tag when the element ends. With exactly one item
 * it writes a label plus a hidden field carrying the value, with more than one it writes a
 * dropdown of all items, and with zero it writes nothing. The control it rendered is stored back
 * on the DropdownOrLabel. Inside a datagrid with selectable rows, the dropdown is wrapped in
 * markup that keeps clicks on it from reaching the row.
 */
package com.seldevia.web.form.control.format;

import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.DropDownListTag;
import com.seldevia.web.form.control.HiddenTag;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridDesktopUIService;
import com.seldevia.web.form.control.databound.DatagridRowTag;
import com.seldevia.web.form.control.databound.DatagridTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

public class DropdownOrLabelTag extends ControlTag
{
    @Override
    protected Class getControlClass()
    {
        return DropdownOrLabel.class;
    }

    @Override
    protected void renderEnd(JspWriter out) throws IOException, JspTagException
    {
        DropdownOrLabel mycontrol = (DropdownOrLabel) getControl();
        // The single item's label is read from index 0, so the label array must be set when the
        // count is one.
        if (mycontrol.getNo_items() == 1)
        {
            LabelTag newTag = new LabelTag();
            newTag.setParent(this);
            newTag.setName(mycontrol.getName()+DropdownOrLabel.DROPDOWNORLABEL_LABEL_CONTROL);
            newTag.setPageContext(pageContext);

            // set control properties
            Label label = (Label)newTag.getControl();
            label.setLabel(mycontrol.getLabels()[0]);
            label.setEnabled(mycontrol.isEnabled());
            newTag.doStartTag();
            newTag.doEndTag();
            mycontrol.setActualControl(label);

            // The hidden field, named with the _hidden suffix, carries the first value only when
            // the label text is non-empty, so an empty label posts no hidden value.
            if (mycontrol.getLabels()[0] != null && !mycontrol.getLabels()[0].equals(""))
            {
                HiddenTag newHTag = new HiddenTag();
                // setPageContext is called before the other set methods; the parent is set
                // so the hidden field can be nested inside a datagrid
                newHTag.setPageContext(pageContext);
                newHTag.setParent(this);
                newHTag.setName(mycontrol.getName()+DropdownOrLabel.HIDDEN);
                newHTag.setValue(mycontrol.getValues()[0]);

                newHTag.doStartTag();
                newHTag.doEndTag();
            }
        }
        else if (mycontrol.getNo_items() > 1)
        {
            DropDownListTag newTag = new DropDownListTag();
            newTag.setParent(this);
            newTag.setName(mycontrol.getName()+DropdownOrLabel.DROPDOWNORLABEL_DROPDOWN_CONTROL);
            newTag.setPageContext(pageContext);
            // The dropdown's onselect uses the handler registered for "onselect" on the wrapping
            // control, else the one for "onchange" (the tag's onchange attribute).
            String onselectMethod = mycontrol.getEventHandlerMethod("onselect");
            newTag.setOnselect(onselectMethod != null ? onselectMethod : mycontrol.getEventHandlerMethod("onchange"));

            // set control properties
            DropDownList dropDownList2 = (DropDownList)newTag.getControl();
            dropDownList2.setRunAtClient(mycontrol.isRunAtClient());
            dropDownList2.setEnabled(mycontrol.isEnabled());

            // Create option controls based on tokenized values
            for (int x=0; x < mycontrol.getValues().length; ++x)
            {
                // Each option pairs the value and the label at the same index; a label array
                // shorter than the value array throws an index error here.
                Option dropDownListOption2 = new Option();
                dropDownListOption2.setLabel(mycontrol.getLabels()[x]);
                dropDownListOption2.setValue(mycontrol.getValues()[x]);
                dropDownList2.addOption(dropDownListOption2);
            }
            dropDownList2.setMutable(false);
            String thisDropDownElementName = dropDownList2.getElementName();
            // The element id is set to the element name so the generated script can find the
            // dropdown with getElementById.
            dropDownList2.setId( thisDropDownElementName ) ;

            boolean disableDataGridRowClick = false;
            // The row-click guard applies only when the tag sits in a datagrid row, an enclosing
            // datagrid tag is found, and that grid has selectable rows enabled.
            if(findAncestorWithClass(this, DatagridRowTag.class) != null)
            {
                DatagridTag dgTag = (DatagridTag)findAncestorWithClass(this, DatagridTag.class);
                if(dgTag != null)
                {
                    Datagrid dg = (Datagrid) dgTag.getControl();
                    disableDataGridRowClick = DatagridDesktopUIService.getInstance().isSelectableRowsEnabled(dg);
                    if ( disableDataGridRowClick )
                    {
                        // The script returns false when the dropdown is disabled, otherwise stops
                        // the mousedown from bubbling to the row, using cancelBubble for the
                        // window.event model and stopPropagation where present. The function name
                        // is suffixed with the element name so each dropdown on a page gets its
                        // own.
                        out.print("<script>function onDropdownOrLabelMouseDown_"+
                                          thisDropDownElementName+
                                          "(evt) {");
                        out.print("if (document.getElementById('"+
                                          thisDropDownElementName+
                                          "').disabled) return false;");
                        out.print("if (typeof(window.event) != 'undefined') {" +
                                  "if (window.event != null) " +
                                  "window.event.cancelBubble = true; }");
                        out.print("if (typeof(evt.stopPropagation) != 'undefined') "+
                                          "{evt.stopPropagation(); }");
                        out.print("return true; } </script>");
                        out.print("<table cellspacing=0 cellpadding=0 border=0><tr><td align='leftAlignment' onmousedown='" +
                                  "onDropdownOrLabelMouseDown_"+thisDropDownElementName+"(event);'>");
                    }
                }
            }

            newTag.doStartTag();
            newTag.doEndTag();
            mycontrol.setActualControl(dropDownList2);

            // Closes the table opened before the dropdown; the extra cell with width 100% fills
            // the rest of the row.
            if ( disableDataGridRowClick )
            {
                out.print("</td><td width='100%'>&nbsp;</td></tr></table>");
            }

        }
    }
}
