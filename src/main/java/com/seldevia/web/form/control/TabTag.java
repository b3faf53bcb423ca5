/*
 * Configures a Tab control from tag attributes and, at the end of the tag, hands the tab to the
 * enclosing tab bar instead of writing markup.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;

public class TabTag extends StringInputControlTag
{
  private String m_strOnclick;
  private String m_strWidth;
  private String m_strHeight;

  public TabTag()
  {
    m_strOnclick = null;
    m_strWidth = null;
    m_strHeight = null;
  }

  public void release()
  {
    super.release();
    m_strOnclick = null;
    m_strWidth = null;
    m_strHeight = null;
  }

  public void setOnclick(String onclick)
  {
    m_strOnclick = onclick;
  }

  public void setWidth(String width)
  {
    m_strWidth = width;
  }

  public void setHeight(String height)
  {
    m_strHeight = height;
  }

  protected Class getControlClass()
  {
    return (Tab.class);
  }

  protected void setControlProperties(Control control)
  {
    super.setControlProperties(control);
    Tab tab = (Tab)control;
    // Only the attributes that were given are copied, so an unset width or height leaves the Tab's
    // own values in place.
    if(m_strOnclick != null)
      tab.setEventHandler("onclick", m_strOnclick, null);
    if(m_strWidth != null)
      tab.setWidth(m_strWidth);
    if(m_strHeight != null)
      tab.setHeight(m_strHeight);
  }

  /**
   * Writes nothing itself. The tab is added to the Tabbar of the nearest enclosing TabbarTag only
   * when that bar is visible and mutable; outside a tab bar it is not registered anywhere.
   */
  protected void renderEnd(JspWriter jspwriter)
      throws IOException
  {
    Tag tag = findAncestorWithClass(this, TabbarTag.class);
    if(tag != null)
    {
      Tabbar tabbar = (Tabbar)((TabbarTag)tag).getControl();
      if(tabbar.isVisible() && tabbar.isMutable())
        tabbar.addTab(getControl());
    }
  }
}
