package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

/**
 * The template of the cells of a cell list: its body is rendered for the column the enclosing
 * CellListTag is at, and the controls in it bind to that column with the data field "CURRENT".
 */
public class CellTemplateTag extends BodyControlTag
{
    /**
     * The tag keeps no state of its own; the template control comes from getControlClass.
     */
    public CellTemplateTag()
    {
    }

    protected Class getControlClass()
    {
        return CellTemplate.class;
    }

    public int doStartTag() throws JspTagException
    {
        Control control = getControl();
        // An invisible template skips its body, so its controls are not evaluated for this column.
        if (!control.isVisible())
            return Tag.SKIP_BODY;
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspTagException
    {
        // doEndTag runs even when the body was skipped, so an invisible template is still added.
        addControlByElement(getControl());
        return EVAL_PAGE;
    }

    /**
     * Returns the data field of the current column of the enclosing cell list, or null outside a
     * cell list.
     */
    public String getCurrentField()
    {
        // findAncestorWithClass returns the nearest enclosing CellListTag, so in nested cell lists
        // the innermost column is used.
        CellListTag cellListTag = (CellListTag)findAncestorWithClass(this, CellListTag.class);
        return cellListTag != null ? cellListTag.getCurrentField() : null;
    }

    /**
     * Returns the label of the current column of the enclosing cell list, or null outside a cell
     * list.
     */
    public String getCurrentLabel()
    {
        CellListTag cellListTag = (CellListTag)findAncestorWithClass(this, CellListTag.class);
        return cellListTag != null ? cellListTag.getCurrentLabel() : null;
    }
}
