/*
 * A JSP tag that writes a table row for a Row control: renderStart opens the tr element with
 * whichever alignment, style, size and class values are set, and renderEnd closes it.
 */
package com.seldevia.web.form.control;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class RowTag extends TableElementTag {
    protected Class getControlClass() {
        return Row.class;
    }

    protected void renderStart(JspWriter out) throws IOException {
        Row row = (Row) getControl();
        // A hidden row skips both the opening and the closing tag, so the output stays balanced.
        if (!row.isVisible()) {
            return;
        }
        out.print("<tr");
        String align = row.getAlign();
        if (align != null) {
            out.print(" align='");
            out.print(align);
            out.print('\'');
        }
        String valign = row.getVAlign();
        if (valign != null) {
            out.print(" valign='");
            out.print(valign);
            out.print('\'');
        }
        String style = row.getCssStyle();
        if (style != null) {
            out.print(" style='");
            out.print(style);
            out.print('\'');
        }
        String className = row.getCssClass();
        // The class attribute is always written, falling back to defaultRowStyle when the row has
        // no class of its own.
        if (className != null) {
            out.print(" class='");
            out.print(className);
            out.print('\'');
        } else {
            out.print(" class='");
            out.print(DEFAULT_CLASS);
            out.print('\'');
        }
        String width = row.getWidth();
        if (width != null) {
            out.print(" width='");
            out.print(width);
            out.print('\'');
        }
        String height = row.getHeight();
        if (height != null) {
            out.print(" height='");
            out.print(height);
            out.print('\'');
        }
        out.print('>');
    }

    protected void renderEnd(JspWriter out) throws IOException {
        Row row = (Row) getControl();
        if (!row.isVisible()) {
            return;
        }
        // Writes the closing tag through the page context's current writer rather than the one
        // passed in.
        JspWriter outo = pageContext.getOut();
        outo.print("</tr>");
    }

    private static final String DEFAULT_CLASS = "defaultRowStyle";
}
