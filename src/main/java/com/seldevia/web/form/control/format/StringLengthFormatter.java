/*
 * Shortens a string to a maximum length for HTML output, adds a postfix, and can put the full text
 * in a title tooltip. format reads the properties set through the setters, normally by
 * StringLengthFormatterTag. It either cuts the plain string at maxlen characters or, when wrapped,
 * keeps whole line-break segments and cuts only inside the first segment longer than maxlen.
 * Inside a Datagrid with resizable columns it writes both the truncated and the full text and
 * hides one of them, based on the grid's fixed-width rendering mode. Whether text is HTML-escaped
 * depends on hasChildFormatter from ValueFormatter.
 */
package com.seldevia.web.form.control.format;

import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.ControlHierarchyHelper;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridDesktopUIService;
import com.seldevia.web.util.SafeHTMLString;

import java.text.BreakIterator;

public class StringLengthFormatter extends ValueFormatter {

    /**
     * Appended after truncated text; format treats a null value as empty.
     */
    private String m_postfix = "...";
    private boolean m_showastooltip = true;
    private boolean m_wrapped = false;
    /**
     * -1 means no limit, and format then returns the escaped input unchanged.
     */
    private int m_maxlen = -1;

    // Datagrid resizable column mode-specific constants/properties
    private static final String MARKER_ID_CLASS = "dmfStrLenFrmtr";

    public String getPostfix() {
        return m_postfix;
    }

    public void setPostfix(final String postfix) {
        m_postfix = postfix;
    }

    public boolean isShowastooltip() {
        return m_showastooltip;
    }

    public void setShowastooltip(final boolean showastooltip) {
        m_showastooltip = showastooltip;
    }

    public boolean isWrapped() {
        return m_wrapped;
    }

    public void setWrapped(final boolean wrapped) {
        m_wrapped = wrapped;
    }

    public int getMaxlen() {
        return m_maxlen;
    }

    public void setMaxlen(final int maxLen) {
        m_maxlen = maxLen;
    }

    /**
     * Lengths are measured on the raw input before escaping, so entities added by escaping never
     * count toward maxlen. A null input yields an empty string.
     */
    public String format(final String str) {
        int maxLen = getMaxlen();
        String formatted = escapeStringIfRequired((str != null ? str : ""));
        if ((maxLen != -1) && (str != null) && (str.length() > 0)) {
            if (isWrapped()) {
                // Line-break segments let wrapped text keep every leading segment that fits within
                // maxlen; only the first segment longer than maxlen is cut.
                BreakIterator it = BreakIterator.getLineInstance(LocaleService.getLocale());
                it.setText(str);

                // Checks for truncation once for each boundary checked
                int nStart = it.first();
                int nEnd = it.next();
                while (true) {
                    if (nEnd == BreakIterator.DONE) {
                        break;
                    } else {
                        String strCheck = str.substring(nStart, nEnd);
                        if (truncationRequired(strCheck, maxLen)) {
                            StringBuffer buffer = null;
                            String postfix = getPostfix();
                            if (postfix == null) {
                                postfix = "";
                            }
                            // The segment is longer than maxLen, so nStart + maxLen stays below
                            // nEnd and therefore inside str. Example: with maxlen 5 and "ab
                            // verylongword", the segments are "ab " (0-3) and "verylongword"
                            // (3-15). The second is too long, so the kept text is "ab veryl"
                            // followed by the postfix.
                            String truncated = getTruncatedString(str, nStart + maxLen);
                            String tooltip = getTooltip(str);
                            formatted = escapeStringIfRequired(str);
                            if (isShowastooltip()) {
                                buffer = new StringBuffer(formatted.length() + postfix.length() + nStart + maxLen + 32);
                                buffer.append("<span title=\"").append(tooltip).append("\">").append(truncated).append(postfix).append("</span>");
                            } else {
                                buffer = new StringBuffer(postfix.length() + nStart + maxLen);
                                buffer.append(truncated).append(postfix);
                            }
                            formatted = buffer.toString();
                            // Stop after the first cut. If no segment exceeds maxLen, the loop
                            // ends at DONE and formatted keeps the full escaped text, however long
                            // the whole string is.
                            break;
                        } else {
                            nStart = nEnd;
                            nEnd = it.next();
                        }
                    }
                }
            } else {
                // Example: maxlen 5 and "Hello world" give "Hello" plus the postfix, such as
                // "Hello...".
                if (truncationRequired(str, maxLen)) {
                    StringBuffer buffer = null;
                    String postfix = getPostfix();
                    if (postfix == null) {
                        postfix = "";
                    }
                    String truncated = getTruncatedString(str, maxLen);
                    final String stringToDisplay = getTooltip(str);
                    formatted = escapeStringIfRequired(str);

                    // Null when the formatter is not inside a Datagrid; both grid checks below
                    // then return false and the plain layouts are used.
                    Datagrid grid = (Datagrid) ControlHierarchyHelper.findContainerWithClass(this, Datagrid.class);
                    if (isShowastooltip()) {
                        // The cell carries both the truncated and the full text inside a wrapper
                        // marked with MARKER_ID_CLASS, with exactly one of them visible.
                        if (isResizableColumnsEnabled(grid)) {
                            buffer = new StringBuffer(stringToDisplay.length() * 2 + postfix.length() * 2 + maxLen + 128);
                            buffer.append("<span class='").append(MARKER_ID_CLASS).append("'>");

                            // In fixed-width column rendering, the full text is shown and the
                            // truncated copy is hidden; otherwise it is the reverse.
                            if (isRenderingFixedWidthColumn(grid)) {
                                buffer.append("<span style='display:none' title=\"").append(stringToDisplay).append("\">").append(truncated).append(postfix).append("</span>");
                                buffer.append("<span title=\"").append(stringToDisplay).append("\">").append(formatted).append("</span>");
                            } else {
                                buffer.append("<span title=\"").append(stringToDisplay).append("\">").append(truncated).append(postfix).append("</span>");
                                buffer.append("<span style='display:none'").append(" title=\"").append(stringToDisplay).append("\">").append(formatted).append("</span>");
                            }

                            buffer.append("</span>");
                        } else {
                            buffer = new StringBuffer(stringToDisplay.length() + postfix.length() + maxLen + 40);
                            buffer.append("<span title=\"").append(stringToDisplay).append("\">").append(truncated).append(postfix).append("</span>");
                        }
                    } else {
                        if (isResizableColumnsEnabled(grid)) {
                            buffer = new StringBuffer(postfix.length() + maxLen + 128);
                            buffer.append("<span class='").append(MARKER_ID_CLASS).append("'>");

                            if (isRenderingFixedWidthColumn(grid)) {
                                buffer.append("<span style='display:none'>").append(truncated).append(postfix).append("</span>");
                                buffer.append("<span>").append(formatted).append("</span>");
                            } else {
                                buffer.append("<span>").append(truncated).append(postfix).append("</span>");
                                buffer.append("<span style='display:none'>").append(formatted).append("</span>");
                            }

                            buffer.append("</span>");
                        } else {
                            // Without a tooltip or a resizable grid, only the cut text and postfix
                            // are returned, so the full value does not appear in the output.
                            buffer = new StringBuffer(postfix.length() + maxLen);
                            buffer.append(truncated).append(postfix);
                        }
                    }

                    formatted = buffer.toString();
                }
            }
        }
        return formatted;
    }

    /**
     * Both branches of format call this, so a subclass can change when text counts as too long by
     * overriding it.
     */
    protected boolean truncationRequired(String str, int maxLen) {
        return (str.length() > maxLen);
    }

    /**
     * The tooltip goes into a double-quoted title attribute, so it is attribute-escaped unless a
     * child formatter is present, in which case the text is passed through unchanged.
     */
    protected String getTooltip(String str) {
        if (!hasChildFormatter()) {
            return SafeHTMLString.escapeAttribute(str);
        }
        return str;
    }

    /**
     * nLen must not exceed str.length(), or substring throws.
     */
    protected String getTruncatedString(String str, int nLen) {

        String truncated = str.substring(0, nLen);
        if (!hasChildFormatter()) {
            return SafeHTMLString.escapeText(truncated);
        }
        return truncated;
    }

    /**
     * Uses the same child-formatter rule as getTooltip, but applies element-text escaping instead
     * of attribute escaping.
     */
    protected String escapeStringIfRequired(String str) {
        if (!hasChildFormatter()) {
            return SafeHTMLString.escapeText(str);
        }
        return str;
    }

    /**
     * Both checks return false for a missing grid, so callers need no null test.
     */
    private boolean isResizableColumnsEnabled(Datagrid grid) {
        return (grid != null) ? DatagridDesktopUIService.getInstance().isResizableColumnsEnabled(grid) : false;
    }

    private boolean isRenderingFixedWidthColumn(Datagrid grid) {
        return (grid != null) ? DatagridDesktopUIService.getInstance().isRenderingFixedWidthColumn(grid) : false;
    }
}
