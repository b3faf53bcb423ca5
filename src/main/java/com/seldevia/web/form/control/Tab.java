/*
 * A string-valued control for a single tab that adds the onclick event and holds a width and a
 * height.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Util;

public class Tab extends StringInputControl
{
  public static final String EVENT_ONCLICK = "onclick";
  private static final String s_strEventNames[] = {
    "onclick"
  };
  private String m_strWidth;
  private String m_strHeight;

  public Tab()
  {
    m_strWidth = null;
    m_strHeight = null;
  }

  public String[] getEventNames()
  {
    return Util.concatarray(super.getEventNames(), s_strEventNames);
  }

  public String getWidth()
  {
    return m_strWidth;
  }

  public void setWidth(String width)
  {
    m_strWidth = width;
  }

  public String getHeight()
  {
    return m_strHeight;
  }

  public void setHeight(String height)
  {
    m_strHeight = height;
  }

  /**
   * Falls back to the tab's value when no tooltip is set or the tooltip is empty, so a tab whose
   * value is "Home" gets "Home" as its tooltip.
   */
  public String getToolTip()
  {
    String toolTip = super.getToolTip();
    if(toolTip == null || toolTip.length() <= 0)
      toolTip = getValue();
    return toolTip;
  }

  /**
   * initializeId runs before each id lookup, with or without a sub id, so the id is set up before
   * the inherited getter reads it.
   */
  public String getId()
  {
    initializeId();
    return super.getId();
  }

  public String getId(String strSubId)
  {
    initializeId();
    return super.getId(strSubId);
  }
}
