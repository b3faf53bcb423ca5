/*
 * Renders the start of a link. An enabled link becomes an anchor with its name and id, tab index,
 * escaped title, onclick handler and CSS class. A disabled link becomes a span. Both the label and
 * the closing tag are written in the same call, and a hidden link writes nothing.
 */
package com.seldevia.web.formext.control.xforms.ext;

import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.LinkTag;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class XFormsLinkTag extends LinkTag
{
  private static final String DEFAULT_CLASS = "defaultLinkStyle";

  protected void renderLinkStart(JspWriter out)
      throws IOException
  {
    Link link = (Link)getControl();
    if (!link.isVisible()) {
      return;
    }

    String cssClass = link.getCssClass();
    String cssStyle = link.getCssStyle();

    StringBuffer buf = new StringBuffer(512);

    // The tooltip start goes straight to the writer, so it comes before the buffered anchor
    // markup.
    super.renderStartToolTip(out);

    if (link.isEnabled()) {
      buf.append("<a ").append(renderNameAndId()).append(' ');
      renderTabIndex(buf);

      // The tooltip is preferred for the title, with the label as fallback; if both are null, no
      // title is written.
      String title = link.getToolTip() != null ? link.getToolTip() : link
          .getLabel();

      if (title != null) {
        buf.append(" title=\"").append(SafeHTMLString.escapeAttribute(title))
            .append("\"");
      }

      String clickFunction = "onclick";
      renderEventHREF(buf, clickFunction);

      if (cssClass != null)
        buf.append(" class='").append(cssClass).append('\'');
      else {
        buf.append(" class='").append("defaultLinkStyle").append('\'');
      }

      if (cssStyle != null) {
        buf.append(" style='").append(cssStyle).append('\'');
      }

      buf.append('>');
    }

    // The label text, and the closing anchor or the span wrapper, are written only when the label
    // is non-empty.
    if ((link.getLabel() != null) && (link.getLabel().length() != 0))
    {
      if (!link.isEnabled()) {
        buf.append("<span ");

        // Unlike the anchor, the span gets no default class when none is set.
        if (cssClass != null) {
          buf.append(" class='").append(cssClass).append('\'');
        }

        if (cssStyle != null) {
          buf.append(" style='").append(cssStyle).append('\'');
        }

        buf.append('>');
      }

      buf.append(formatText(link.getLabel()));

      if (link.isEnabled())
        buf.append("</a>");
      else {
        buf.append("</span>");
      }

    }

    out.print(buf.toString());
  }
}
