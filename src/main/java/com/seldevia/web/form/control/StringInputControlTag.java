/*
 * Base tag for string-valued controls; it sets the control's initial value from a data field, a
 * string id, or the value attribute.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;

public abstract class StringInputControlTag extends ControlTag
{
  private String m_strValue;

  public StringInputControlTag()
  {
    m_strValue = null;
  }

  public void release()
  {
    super.release();
    m_strValue = null;
  }

  public void setValue(String value)
  {
    m_strValue = value;
  }

  protected String getValue()
  {
    return m_strValue;
  }

  /**
   * Both checks return true only for StringInputControlTag.class, which is the class
   * setControlProperties passes in. A subclass that overrides them can take over that source
   * itself.
   */
  protected boolean isNlsidHandlerClass(Class handlerClass)
  {
    return handlerClass.equals(StringInputControlTag.class);
  }

  protected boolean isDatafieldHandlerClass(Class handlerClass)
  {
    return handlerClass.equals(StringInputControlTag.class);
  }

  protected void setControlProperties(Control control)
  {
    super.setControlProperties(control);
    StringInputControl stringinputcontrol = (StringInputControl)control;
    // A data field takes precedence over a string id, and a string id over the value attribute. A
    // field that resolves to null stores a warning text naming the field as the value.
    if(getDatafield() != null && isDatafieldHandlerClass(StringInputControlTag.class))
    {
      String boundValue = resolveDatafield(getDatafield());
      if(boundValue != null)
        stringinputcontrol.setValue(boundValue);
      else
        stringinputcontrol.setValue("WARNING: Unable to bind field: " + getDatafield());
    } else
    if(getNlsid() != null && isNlsidHandlerClass(StringInputControlTag.class))
      stringinputcontrol.setValue(getForm().getString(getNlsid()));
    else
    if(m_strValue != null)
      stringinputcontrol.setValue(m_strValue);
  }
}
