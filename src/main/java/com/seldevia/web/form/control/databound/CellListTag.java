package com.seldevia.web.form.control.databound;

import com.seldevia.web.form.BodyControlTag;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.TagException;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

/**
 * Renders its body once for each column of its CellList control; the cell template tags in the
 * body read the current column through getCurrentField and getCurrentLabel.
 */
public class CellListTag extends BodyControlTag
{
    private int m_nCurrent = -1;

    public CellListTag()
    {
    }

    public void release()
    {
        super.release();
        m_nCurrent = -1;
    }

    protected Class getControlClass()
    {
        return CellList.class;
    }

    public int doStartTag() throws JspTagException
    {
        CellList cellList = (CellList)getControl();
        m_nCurrent = 0;
        // An invisible or empty list renders no body and leaves the index at -1.
        if (!cellList.isVisible() || cellList.getCount() == 0)
        {
            m_nCurrent = -1;
            return Tag.SKIP_BODY;
        }
        // Buffered, so that each pass's output can be written out and cleared in doAfterBody.
        return EVAL_BODY_BUFFERED;
    }

    public int doAfterBody() throws JspTagException
    {
        try
        {
            bodyContent.getEnclosingWriter().print(bodyContent.getString());
            // Without clearing, each pass would write the output of all earlier passes again.
            bodyContent.clearBody();
        }
        catch (IOException ioe)
        {
            // Wrapped because doAfterBody only declares JspTagException.
            throw new TagException(ioe);
        }
        CellList cellList = (CellList)getControl();
        m_nCurrent++;
        if (m_nCurrent < cellList.getCount())
            return EVAL_BODY_AGAIN;
        // After the last column the index goes back to -1, so the current field and label become
        // null.
        m_nCurrent = -1;
        return Tag.SKIP_BODY;
    }

    public int doEndTag() throws JspTagException
    {
        // The control is registered once, after all passes.
        addControlByElement(getControl());
        return EVAL_PAGE;
    }

    /**
     * Returns the index of the column being rendered, or -1 outside the iteration.
     */
    public int getCurrentIndex()
    {
        return m_nCurrent;
    }

    /**
     * Returns the data field of the column being rendered.
     */
    public String getCurrentField()
    {
        return ((CellList)getControl()).getField(m_nCurrent);
    }

    /**
     * Returns the label of the column being rendered.
     */
    public String getCurrentLabel()
    {
        return ((CellList)getControl()).getLabel(m_nCurrent);
    }
}
