/*
 * Renders a datagrid header cell that, when the enclosing datagrid has fixed headers enabled,
 * wraps the cell content in a div tagged with a per-column class and, for resizable columns, a
 * stored width and a hidden grabber image. setParent finds the enclosing DatagridTag and decides
 * fixed-header mode once. setCssclass, doStartTag and doEndTag all read that flag, and JSP
 * containers set the parent before attributes, so the class merge sees it. doStartTag opens the
 * div using the next header index from the datagrid tag. doEndTag closes it, writes the resizer
 * markup and clears the datagrid's fixed-width rendering flag.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.layout.ThTag;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class DatagridThTag extends ThTag {
    /**
     * In fixed-header mode the th always carries this class, either alone or appended after a
     * caller-supplied class.
     */
    private static final String HEADER_CELL_CLASS = "dmfDatagridTh";
    /**
     * Marks a header div whose width came from the stored column width; it is written next to the
     * indexed head class.
     */
    private static final String COLUMN_RESIZED_ON_SERVER_CLASS =
            "dmfColumnResized";
    /**
     * The header index is appended to this prefix, so index 3 gives dmfHead_3 on both the div and
     * its hidden span.
     */
    private static final String COLUMN_HEAD_CLASS_PREFIX = "dmfHead_";
    /**
     * Class of the hidden div holding the column grabber image written after a resizable header.
     */
    private static final String COLUMN_RESIZER_CLASS =
            "colResizer";

    /**
     * Null when the th is not nested in a datagrid tag; fixed-header mode is only switched on when
     * this is non-null.
     */
    private DatagridTag m_datagridTag;
    private boolean m_fixedHeadersEnabled = false;
    /**
     * Set from the resizable attribute, but it only has an effect in fixed-header mode when the
     * datagrid tag also reports resizable columns.
     */
    private boolean m_resizable = false;

    @Override
    public void setParent(final Tag parent) {
        super.setParent(parent);

        m_datagridTag = (DatagridTag) findAncestorWithClass(this, DatagridTag.class);
        // Without a datagrid ancestor, fixed-header mode stays off and the th renders exactly as a
        // plain ThTag.
        m_fixedHeadersEnabled = (m_datagridTag != null ?
                                 getDatagrid().isFixedHeadersEnabled() :
                                 false);

        // Seeds the class so a th with no cssclass attribute still carries the fixed-header class.
        if (m_fixedHeadersEnabled)
            super.setCssclass(HEADER_CELL_CLASS);
    }

    @Override
    public void setCssclass(final String cssclass) {
        // For example, 'sortable' becomes 'sortable dmfDatagridTh', and null or '' gives
        // 'dmfDatagridTh'. Outside fixed-header mode the value passes through unchanged.
        if (m_fixedHeadersEnabled) {
            // when fixed header enabled,
            // anything specified in cssClass property of the th tag
            // should be treated as additional styles (not replace) 
            if (cssclass != null && cssclass.length() > 0)
                super.setCssclass(cssclass + " " + HEADER_CELL_CLASS);
            else
                super.setCssclass(HEADER_CELL_CLASS);
        }
        else
            super.setCssclass(cssclass);
    }

    @Override
    public int doStartTag() throws JspTagException {
        final int result = super.doStartTag();

        // The wrapper div is only opened when the base tag will evaluate the body.
        if (m_fixedHeadersEnabled && result != Tag.SKIP_BODY) {
            if (m_datagridTag == null)
                throw new IllegalStateException("datagridTd must have a parent datagrid tag");

            try {
                // The index is used both as the class suffix and as the fallback key for the
                // stored width.
                final int columnIndex =
                        m_datagridTag.getNextHeaderIndex();

                final String columnIndexStr =
                        String.valueOf(columnIndex);

                final JspWriter out = pageContext.getOut();

                if (m_resizable && m_datagridTag.setResizableColumnsEnabled()) {
                    final String columnName =
                            m_datagridTag.findColumnName(this);

                    // The lookup keys on the column name when one is found, else on the index
                    // string; index 2 with no name looks up '2'. A result of -1 means no stored
                    // width.
                    final int width =
                            m_datagridTag.getHeaderColumnWidth((columnName != null ?
                                                                columnName :
                                                                columnIndexStr),
                                                               columnIndex);

                    // A stored width of 150 gives class 'dmfColumnResized dmfHead_2' and style
                    // 'overflow:hidden;width:150px'. It also flags the datagrid as rendering a
                    // fixed-width column until doEndTag clears the flag.
                    if (width != -1) {
                        getDatagrid().setRenderingFixedWidthColumn(true);

                        out.append("<div class='")
                                .append(COLUMN_RESIZED_ON_SERVER_CLASS)
                                .append(" ")
                                .append(COLUMN_HEAD_CLASS_PREFIX)
                                .append(columnIndexStr)
                                .append("'");
                        out.append(" style='overflow:hidden;")
                                .append("width:")
                                .append(String.valueOf(width))
                                .append("px'");
                    }
                    else
                        out.append("<div class='")
                                .append(COLUMN_HEAD_CLASS_PREFIX)
                                .append(columnIndexStr)
                                .append("'");

                    // Closes the opening div tag for both the fixed-width branch and the plain
                    // indexed branch.
                    out.append(">");

                    // 1) when no label provided, the content of the th tag is the label;
                    //    we cannot pick out the label from the content and set as
                    //    column class name.
                    //    hence, we write a span element before the html content and add
                    //    the column class name to the span.
                    // 2) style="display:none;"
                    //    so that the span will not affect content of the div.
                    //    NOTE that the element has to contain child text node
                    //         or contain a non-blank title for it to be rendered
                    if (columnName != null && columnName.length() > 0)
                        out.append("<span style='display:none' class='")
                                .append(COLUMN_HEAD_CLASS_PREFIX)
                                .append(columnIndexStr)
                                .append("' title='")
                                .append(columnName)
                                .append("'></span>");

                }
                else
                    out.write("<div>");
            }
            catch (IOException e) {
                // Write failures on the page writer surface as a JspTagException.
                throw new JspTagException(e);
            }
        }

        return result;
    }

    @Override
    public int doEndTag() throws JspTagException {
        if (m_fixedHeadersEnabled) {
            try {
                final JspWriter out = pageContext.getOut();

                // Closes the div opened in doStartTag whenever fixed-header mode is on.
                out.write("</div>");

                if (m_resizable && m_datagridTag != null && m_datagridTag.setResizableColumnsEnabled()) {
                    // The hidden resizer container follows the header div inside the same cell.
                    out.write("<div style='display:none' class='" + COLUMN_RESIZER_CLASS + "'>");

                    // Right-to-left locales get the mirrored grabber image.
                    String imagePath =
                            LocaleService.isRightToLeftLocale() ? "images/column_grabber_rtl.gif" :
                            "images/column_grabber.gif";

                    // The path is resolved through the current theme, then attribute-escaped
                    // before it is written into src.
                    imagePath =
                            BrandingService.getThemeResolver().getResourcePath(imagePath,
                                                                               pageContext,
                                                                               true);

                    out.write("<img src='");
                    out.write(SafeHTMLString.escapeAttribute(imagePath));
                    out.write("'/>");

                    out.write("</div>");

                    // Resets the fixed-width flag so the next header starts without it, even when
                    // no width was stored.
                    getDatagrid().setRenderingFixedWidthColumn(false);
                }
            }
            catch (IOException e) {
                throw new JspTagException(e);
            }
        }

        return super.doEndTag();
    }

    /**
     * Boolean.valueOf enables resizing only for 'true' in any case; null or any other text
     * disables it.
     */
    public void setResizable(final String value) {
        m_resizable =
                Boolean.valueOf(value);
    }

    /**
     * Resets per-use state so a reused tag instance starts with fixed headers and resizing off and
     * no ancestor.
     */
    public void release() {
        super.release();
        m_fixedHeadersEnabled = false;
        m_resizable = false;
        m_datagridTag = null;
    }

    /**
     * Needs m_datagridTag to be non-null; it casts the control owned by the datagrid tag to
     * Datagrid.
     */
    private Datagrid getDatagrid() {
        return (Datagrid) m_datagridTag.getControl();
    }
}
