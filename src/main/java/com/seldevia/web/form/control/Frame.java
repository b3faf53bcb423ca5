/*
 * Holds the settings of a frame control: source URL, title, margins, scrolling mode, border and
 * resize flags, each read and written through a plain getter and setter.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

public class Frame extends Control {
  /**
   * The accepted scrolling modes.
   */
  public static final int SCROLLING_YES = 1;
  public static final int SCROLLING_NO = 2;
  public static final int SCROLLING_AUTO = 3;

  private String m_strSrc;
  private String m_strTitle;
  /**
   * Both margins start at -1 until a setter changes them.
   */
  private int m_iMarginwidth = -1;
  private int m_iMarginheight = -1;
  /**
   * Until setScrolling is called this holds 0, which matches none of the three scrolling
   * constants; the frameborder and noresize flags start false.
   */
  private int m_iScrolling;
  private boolean m_bFrameborder;
  private boolean m_bNoresize;


  /**
   * Returns URL of the document to be displayed in frame.
   */
  public String getSrc() { return m_strSrc; }


  public void setSrc(String strSrc) { m_strSrc = strSrc; }


  public int getMarginWidth() { return m_iMarginwidth; }


  public void setMarginWidth(int iWidth) { m_iMarginwidth = iWidth; }


  public int getMarginHeight() { return m_iMarginheight; }


  public void setMarginHeight(int iHeight) { m_iMarginheight = iHeight; }


  public int getScrolling() { return m_iScrolling; }


  public void setScrolling(int iSetting) { m_iScrolling = iSetting; }


  public boolean isFrameborder() { return m_bFrameborder; }


  public void setFrameborder(boolean fEnabled) { m_bFrameborder = fEnabled; }


  public boolean isNoresize() { return m_bNoresize; }


  public void setNoresize(boolean fEnabled) { m_bNoresize = fEnabled; }


  /**
   * Returns title of the frame.
   */
  public String getTitle() { return m_strTitle; }


  public void setTitle(String strTitle) { m_strTitle = strTitle; }
}
