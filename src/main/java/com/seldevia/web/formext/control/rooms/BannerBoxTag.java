/*
 * Renders the bannerbox control as nested divs: renderStart opens an outer bannerbox div (id
 * topleft) and an inner topright div, and renderEnd closes both around the bottom corner divs.
 */
package com.seldevia.web.formext.control.rooms;

import com.seldevia.web.form.ControlTag;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

//
// This class provides rendering support for the bannerbox control
//
public class BannerBoxTag extends ControlTag
{
  protected Class getControlClass()
  {
    return BannerBox.class;
  }

  protected void renderStart(JspWriter out)
    throws IOException
  {
    // <div class="bannerbox">
    StringBuffer sb = new StringBuffer(100);
    sb.append("<div class=\"bannerbox\" id=\"topleft\">\n");
    sb.append("\t<div id=\"topright\">\n");

    out.print(sb.toString());
  }

  protected void renderEnd(JspWriter out)
    throws IOException
  {
    StringBuffer sb = new StringBuffer(100);
    // The first closing tag ends the topright div from renderStart, so the tag body sits inside
    // it, above the bottom corners.
    sb.append("</div>\n\t<div id=\"bottomleft\"><div id=\"bottomright\"></div>\n\t</div>");
    // </div>
    sb.append("</div>\n");
    out.print(sb.toString());
  }
}
