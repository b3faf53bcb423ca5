/*
 * Renders a table cell in a datagrid row and, when the enclosing datagrid has fixed headers, tags
 * it with a body-cell class and wraps its content in a div. With resizable columns the div also
 * carries a per-column class from the datagrid's running column index and, where the datagrid
 * knows one, a fixed pixel width. setParent must run first, because it finds the datagrid tag and
 * sets the fixed-header flag that setCssclass and doStartTag read.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.web.layout.TdTag;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

/**
 * Datagrid row column.
 *
 */
public class DatagridRowTdTag extends TdTag {
    //------------------------------------------------------------------------

    private static final String BODY_CELL_CLASS = "dmfDatagridTd";   //$NON-NLS-1$
    /**
     * Joined with the column index, giving for example "dmfBody_2" for the third cell.
     */
    private static final String COLUMN_BODY_CLASS_PREFIX = "dmfBody_";   //$NON-NLS-1$

    //------------------------------------------------------------------------
    private boolean m_fixedHeadersEnabled;
    /**
     * Ancestor datagrid tag, found once in setParent.
     */
    private DatagridTag m_datagridTag;
    /**
     * Set when doStartTag writes a div, so doEndTag closes exactly the divs it opened.
     */
    private boolean m_divOpened;

    //------------------------------------------------------------------------

    public DatagridRowTdTag() {
    }

    /**
     * Override to keep cached datagridTag reference and ...
     */
    public void setParent(Tag tag) {
        // The JSP container calls setParent before attribute setters, so the fixed-header flag is
        // known when setCssclass runs.
        super.setParent(tag);
        m_datagridTag = (DatagridTag) findAncestorWithClass(this, DatagridTag.class);
        m_fixedHeadersEnabled = m_datagridTag != null && getDatagrid().isFixedHeadersEnabled();
        if (m_fixedHeadersEnabled) {
            super.setCssclass(BODY_CELL_CLASS);
        }
    }

    /**
     * Sets css class...
     */
    public void setCssclass(String cssClass) {
        if (m_fixedHeadersEnabled) {
            if (cssClass != null && cssClass.length() > 0) {
                // Keeps the author's class and adds the body-cell class: "right" becomes "right
                // dmfDatagridTd".
                cssClass += ' ' + BODY_CELL_CLASS;
                super.setCssclass(cssClass);
            } else {
                super.setCssclass(BODY_CELL_CLASS);
            }
        } else {
            super.setCssclass(cssClass);
        }
    }

    /**
     * Start TD tag
     *
     * @return result of super start tag
     * @throws javax.servlet.jsp.JspTagException
     */
    public int doStartTag() throws JspTagException {
        int r = super.doStartTag();
        // No div is written when the body is skipped.
        m_divOpened = m_fixedHeadersEnabled && r != Tag.SKIP_BODY;
        if (m_divOpened) {
            if (m_datagridTag == null) {
                throw new IllegalStateException("datagridTd must have a parent datagridRow tag");
            }
            try {
                final JspWriter writer = pageContext.getOut();
                if (isResizableColumnsEnabled()) {
                    // Consumes the next index from the datagrid's counter, which the row tag
                    // resets at each new row.
                    final int columnIndex = m_datagridTag.getNextColumnIndex();
                    String columnKey = String.valueOf(columnIndex);
                    writer.append("<div class='").append(COLUMN_BODY_CLASS_PREFIX).append(columnKey).append("'");
                    // find out column width, don't use columnName as part of key here please
                    columnKey = m_datagridTag.findColumnName(this);
                    // Width is looked up by column name, falling back to the index when the cell
                    // has no name.
                    if (columnKey == null) columnKey = String.valueOf(columnIndex);

                    final int width = m_datagridTag.getBodyColumnWidth(columnKey, columnIndex);
                    // -1 means no stored width; otherwise the content is clipped to the given
                    // pixel width.
                    if (width != -1) {
                        // Configure context...
                        getDatagrid().setRenderingFixedWidthColumn(true);
                        writer.append(" style='overflow:hidden;width:").append(String.valueOf(width)).append("px'");
                    }
                    writer.append(">");
                } else {
                    writer.append("<div>");
                }
            } catch (IOException x) {
                throw new JspTagException(x);
            }
        }
        return r;
    }

    /**
     * End of this tag
     *
     * @return result of super end tag method
     * @throws javax.servlet.jsp.JspTagException
     */
    public synchronized int doEndTag() throws JspTagException {
        if (m_divOpened) {
            m_divOpened = false;
            try {
                // Closes the div opened in doStartTag; nothing is written when the start returned
                // SKIP_BODY and no div was opened.
                pageContext.getOut().write("</div>");
                // Clears the fixed-width flag set in doStartTag.
                getDatagrid().setRenderingFixedWidthColumn(false);
            } catch (IOException x) {
                throw new JspTagException(x);
            }
        }
        return super.doEndTag();
    }

    /* (non-Javadoc)
      * @see com.seldevia.web.layout.TdTag#release()
      */
    public void release() {
        super.release();
        m_fixedHeadersEnabled = false;
        m_datagridTag = null;
    }

    /**
     * False when the datagrid tag has no control.
     */
    private boolean isResizableColumnsEnabled() {
        final Datagrid table = getDatagrid();
        return table != null ?
                DatagridDesktopUIService.getInstance().isResizableColumnsEnabled(table) :
                false;
    }

    private Datagrid getDatagrid() {
        return (Datagrid) m_datagridTag.getControl();
    }

}
