/*
 * Holds the label, link target and desktop name of a bookmark link control as simple properties,
 * each null until set, and adds no rendering or validation of its own.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

public class BookmarkLink extends Control
{
  private String m_strLabel;
  private String m_strHREF;
  private String m_strDesktopName;

  public String getLabel()
  {
    return m_strLabel;
  }

  public void setLabel(String label)
  {
    m_strLabel= label;
  }

  public void setDesktopName(String name)
  {
    m_strDesktopName = name;
  }

  public String getDesktopName()
  {
    return m_strDesktopName;
  }

  public String getHREF()
  {
    return m_strHREF;
  }

  public void setHREF(String hREF)
  {
    m_strHREF = hREF;
  }

  public BookmarkLink()
  {
    m_strLabel = null;
    m_strHREF = null;
    m_strDesktopName = null;
  }

}
