/*
 * Builds an HTML span around a label and prints it in a single write.
 */
package com.seldevia.web.formext.control.docbase;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

class DocbaseAttributeLabelUtility
{

    DocbaseAttributeLabelUtility()
    {
    }

    /**
     * The class and style attributes are added only when non-null, and all values are appended as
     * given. For class x, no style and label Name, the output is <span class="x">Name</span>.
     */
    static void renderLabel(JspWriter out, String cssClass, String cssStyle, String label)
        throws IOException
    {
        StringBuffer strBuff = new StringBuffer(255);
        strBuff.append("<span");
        if(cssClass != null)
            strBuff.append(" class=\"").append(cssClass).append("\"");
        if(cssStyle != null)
            strBuff.append(" style=\"").append(cssStyle).append("\"");
        strBuff.append(">");
        strBuff.append(label);
        strBuff.append("</span>");
        out.print(strBuff.toString());
    }
}
