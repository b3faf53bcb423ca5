package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

/**
 * A progress bar is used to show the progress of a lengthy operation. It is composed of two
 * separate <code>div</code> elements. One of these is used to display the current progress. The
 * other is displayed on top of the progress div and contains a message describing the
 * progress of the operation. Optionally, this message may be set to a div which shows the
 * percentage complete of an operation.
 *
 * @see ProgressBarTag
 * @see ProgressBarUpdater
 */
public class ProgressBar extends Control
{
  private int m_height = 25;
  private int m_width = 400;
  private int m_maximum = 100;
  private int m_minimum = 0;
  private int m_value;
  private String m_message;
  private boolean m_indeterminate;
  /** @see #getIndeterminateStyle() */
  private String m_indeterminateStyle = INDETERMINATE_SWIPE;

  /** This style shows the percentage complete over the progress bar. */
  public static final String INDETERMINATE_SWIPE = "swipe";

  /** This style displays a blank progress bar without the percentage complete. */
  public static final String INDETERMINATE_BLANK = "blank";

  /** Returns the height of this progress bar, in pixels. */
  public int getHeight()
  {
    return m_height;
  }
  
  /** Sets the height of this progress bar, in pixels. */
  public void setHeight(int height)
  {
    m_height = height;
  }
  
  /** Returns the width of this progress bar, in pixels. */
  public int getWidth()
  {
    return m_width;
  }
  
  /** Sets the width of this progress bar, in pixels. */
  public void setWidth(int width)
  {
    m_width = width;
  }
  
  /** Returns the maximum value of this progress bar. */
  public int getMaximum()
  {
    return m_maximum;
  }
  
  /** Sets the maximum value of this progress bar. */
  public void setMaximum(int maximum)
  {
    m_maximum = maximum;
  }
  
  /** Returns the minimum value of this progress bar. */
  public int getMinimum()
  {
    return m_minimum;
  }
  
  /** Sets the minimum value of this progress bar. */
  public void setMinimum(int minimum)
  {
    m_minimum = minimum;
  }
  
  /** Returns the current value of this progress bar. */
  public int getValue()
  {
    return m_value;
  }
  
  /** Sets the current value of this progress bar. */
  public void setValue(int value)
  {
  	m_value = value;
  }

  /** Returns the <code>double</code> value between <code>[0,1]</code> indicating the progress. */
  public double getPercentComplete()
  {
    return getPercentComplete(getMinimum(), getMaximum(), getValue());
  }

  /**
   * Fraction of the range covered by value. With min 0, max 200 and value 50 this gives 0.25.
   * Values outside the range give results below 0 or above 1. When max equals min the division is
   * by zero in floating point, giving NaN or infinity.
   */
  static double getPercentComplete(int min, int max, int value)
  {
    // The long cast leaves the subtraction itself in int arithmetic.
    double percentComplete = ((double) value - min) / (long) (max - min);
    return percentComplete;
  }

  /** See {@link #setMessage(java.lang.String)} */
  public String getMessage()
  {
    return m_message;
  }

  /**
   * Sets the message that is to be displayed on top of this progress bar.
   * This can be set to null to display percent complete instead of your own
   * custom message. This message can also be an HTML div.
   */
  public void setMessage(String message)
  {
    m_message = message;
  }

  /** See {@link #setIndeterminate(boolean)}. */
  public boolean isIndeterminate()
  {
    return m_indeterminate;
  }

  /**
   * If <b>true</b>, this ProgressBar will be displayed as an <i>indeterminate</i> progress bar,
   * meaning that the operation being performed is not quantifiable (in other words, it cannot be
   * said how long the operation will take to complete).
   * By default this is <b>false</b>--that is, the ProgressBar will be a normal (rather than
   * indeterminate) progress bar.
   */
  public void setIndeterminate(boolean indeterminate)
  {
    m_indeterminate = indeterminate;
  }

  /** See {@link #setIndeterminateStyle(String)}. */
  public String getIndeterminateStyle() {
    return m_indeterminateStyle;
  }

  /**
   * If this progress bar is {@linkplain #setIndeterminate(boolean) indeterminate},
   * this property determines the style that will be used while the operation
   * being performed is incomplete. Possible values are {@link #INDETERMINATE_SWIPE} and
   * {@link #INDETERMINATE_BLANK}. By default, {@link #INDETERMINATE_SWIPE} is used.
   */
  public void setIndeterminateStyle(String string) {
    // null or empty resets to swipe; any other unknown value is ignored and the previous style
    // kept.
    if(string == null || string.length() == 0)
      m_indeterminateStyle = INDETERMINATE_SWIPE;
    else if(INDETERMINATE_BLANK.equals(string) || INDETERMINATE_SWIPE.equals(string))
      m_indeterminateStyle = string;
  }
}
