/*
 * Holds a string value together with the value it had before the last request update, so that
 * hasChanged can report an edit.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

public abstract class StringInputControl extends Control
{
  private String m_strValue;
  private String m_strOldValue;

  public StringInputControl()
  {
    m_strValue = null;
    m_strOldValue = null;
  }

  /**
   * A null value counts as changed only when an old value existed, and an empty value with no old
   * value is not a change. With old null, new "" gives false; old null, new "a" gives true; old
   * "a", new null gives true.
   */
  public boolean hasChanged()
  {
    boolean changed = false;
    if(m_strValue == null)
    {
      if(m_strOldValue != null)
        changed = true;
    } else if((m_strOldValue != null || m_strValue != null && m_strValue.length() > 0) && m_strValue != null && !m_strValue.equals(m_strOldValue))
      changed = true;
    return changed;
  }

  /**
   * The current value is saved as old before the request is read. An absent parameter leaves the
   * value as it was, so hasChanged then returns false.
   */
  public void updateStateFromRequest()
  {
    updateOldValue();
    String requestValue = getRequestParameter(getNonRenderElementName());
    if(requestValue != null)
      setValue(requestValue);
  }

  public void setValue(String value)
  {
    m_strValue = value;
  }

  public String getValue()
  {
    return m_strValue;
  }

  protected void updateOldValue()
  {
    m_strOldValue = m_strValue;
  }

  public String getOldValue()
  {
    return m_strOldValue;
  }
}
