/*
 * Gives file viewers a debug flag, off by default, and a helper that shows a message dialog.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import java.awt.Frame;

public abstract class AbstractFileViewer implements IFileViewer
{
  public boolean isDebugEnabled()
  {
    return m_bIsDebugEnabled;
  }

  public void setDebugEnabled(boolean bIsDebugEnabled)
  {
    m_bIsDebugEnabled = bIsDebugEnabled;
  }

  /**
   * Each call makes a new owner Frame, shows a 400 by 200 dialog with an OK label, and returns
   * what the dialog reports as the user's response.
   */
  protected boolean showMessageBox(String title, String message)
  {
    Frame frame = new Frame();
    String ok = "OK";
    DwMessageBox dialog = new DwMessageBox(frame, title, message, ok);
    dialog.setSize(400, 200);
    dialog.setVisible(true);
    boolean next_operation = dialog.getUserResponse();
    return next_operation;
  }

  private boolean m_bIsDebugEnabled = false;
}
