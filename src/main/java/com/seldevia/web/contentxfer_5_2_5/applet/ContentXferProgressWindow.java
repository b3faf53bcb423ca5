/*
 * Shows transfer progress in a small fixed-size AWT frame. initiate stores the event's
 * description, resets the bar to empty and shows the window. Each updateProgress call scales
 * current against target to a pixel width and requests a repaint. terminate, or the user closing
 * the window, disposes the frame. paint draws the filled part, blanks the remainder and outlines
 * the bar, with the message drawn just above it.
 */
package com.seldevia.web.contentxfer_5_2_5.applet;

import com.seldevia.web.contentxfer_5_2_5.common.ContentXferProgressEvent;
import com.seldevia.web.contentxfer_5_2_5.common.IContentXferProgressMonitor;
import com.seldevia.web.contentxfer_5_2_5.common.NLSContentXfer;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class ContentXferProgressWindow
  extends    Frame
  implements IContentXferProgressMonitor, WindowListener
{
	private static NLSContentXfer s_lookup = new NLSContentXfer();

  private static final int START = 0;
  /**
   * Bar width in pixels; updateProgress maps 100 percent of the target onto this width.
   */
  private static final int PROGRESS_BAR_WIDTH = 200;
  private static final int PROGRESS_BAR_HEIGHT = 25;
  private static final int PROGRESS_BAR_START_X = 20;
  private static final int PROGRESS_BAR_START_Y = 60;
  private static Color PROGRESS_BAR_COLOR = Color.blue;
  private static Color BACKGROUND_COLOR = Color.white;
  private static Color FOREGROUND_COLOR = Color.black;

  private static final int MESSAGE_START_X = 20;
  private static final int MESSAGE_START_Y = 50;

  private int m_nCurrentPos = 0;
  private String m_strMessage = null;

  public ContentXferProgressWindow()
  {
  }
 
  public void initiate(ContentXferProgressEvent event)
  {
    m_strMessage = event.getDescription();
    m_nCurrentPos = START;

    setTitle(s_lookup.getString( "MSG_TRANSFER_PROGRESS" ));
    setBackground(BACKGROUND_COLOR);

    addWindowListener(this);

    setSize(250, 140);
    setResizable(false);
    show();
  }

  /**
   * Skips the default clear-before-paint, since paint itself blanks the unfilled part and a
   * shrinking bar leaves no stale pixels.
   */
  public void update(Graphics graphics)
  {
    paint(graphics);
  }

  public void paint(Graphics graphics)
  {
    // Progress bar
    graphics.setColor(PROGRESS_BAR_COLOR);
    graphics.fillRect(PROGRESS_BAR_START_X,
                      PROGRESS_BAR_START_Y,
                      m_nCurrentPos,
                      PROGRESS_BAR_HEIGHT);

    graphics.setColor(BACKGROUND_COLOR);
    // Covers the span from the end of the filled part to the end of the bar in the background
    // color.
    graphics.fillRect(PROGRESS_BAR_START_X + m_nCurrentPos,
                      PROGRESS_BAR_START_Y,
                      PROGRESS_BAR_WIDTH - m_nCurrentPos,
                      PROGRESS_BAR_HEIGHT);

    graphics.setColor(FOREGROUND_COLOR);
    // Drawn one pixel outside the bar on the top and left, so the outline does not cover the
    // fill's first row or column.
    graphics.drawRect(PROGRESS_BAR_START_X - 1,
                      PROGRESS_BAR_START_Y - 1,
                      PROGRESS_BAR_WIDTH + 1,
                      PROGRESS_BAR_HEIGHT + 1);

    if(m_strMessage != null) 
    {
      graphics.drawString(m_strMessage, MESSAGE_START_X, MESSAGE_START_Y);
    }
  }

  public void updateProgress(ContentXferProgressEvent event)
  {
    long lTarget = event.getTarget();

    // A zero target leaves the bar unchanged, which also avoids dividing by zero.
    if(lTarget != 0)
    {
      Long target = new Long(lTarget);
      float flTarget = target.floatValue();

      Long current = new Long(event.getCurrent());
      float flCurrent = current.floatValue();

      // Example: a target of 400 and a current of 100 give 25 percent, then 0.25 * 200 = 50 pixels
      // filled.
      float flPercentComplete = (100 / flTarget) * flCurrent;

      float flCurrentPos = (flPercentComplete / 100) * PROGRESS_BAR_WIDTH;

      // Rounded to the nearest whole pixel, so 49.6 becomes 50.
      m_nCurrentPos = (int) Math.round(flCurrentPos);

      repaint();
    }
  }  

  public void terminate(ContentXferProgressEvent event)
  {
    dispose();
  }  

  public void windowClosing(WindowEvent event)
  {
    dispose();
  }

  public void windowOpened(WindowEvent event)
  {
  }

  public void windowClosed(WindowEvent event)
  {
  }

  public void windowDeiconified(WindowEvent event)
  {
  }

  public void windowActivated(WindowEvent event)
  {
  }

  public void windowIconified(WindowEvent event)
  {
  }

  public void windowDeactivated(WindowEvent event)
  {
  }

}
