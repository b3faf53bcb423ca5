package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Password;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlSetValueEvent;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * Test client event that sets a password control's value by generating JavaScript; the no-argument
 * instance serves only as a generator through isApplicable and generateEvent.
 */
public class PasswordSetValueEvent extends ClientEvent implements ISetValueEventGenerator
{
  private Password m_password = null;
  private String m_value = null;

  public PasswordSetValueEvent()
  {
  }

  /**
   * @param password
   *          the password control
   * @param value
   *          the value that is set to the password
   */
  public PasswordSetValueEvent(Password password, String value)
  {
    this.m_password = password;
    this.m_value = value;
  }

  /**
   * create setvalue event for a password control
   * 
   * @param component
   *          the component to search the control
   * @param name
   *          the password name
   * @param value
   *          the value that is set to the password
   */
  public PasswordSetValueEvent(Component component, String name, String value)
  {
    // A lookup that finds nothing fails the test at construction, so getJavaScript never sees a
    // missing control from this path.
    m_password = (Password)ControlHelper.getControl(component, name);
    if (m_password == null)
      throw new TestCaseError("fail to retrieve password control " + name
              + " from "
              + ComponentHelper.getTraceIdentity(component));
    this.m_value = value;
  }

  /*
   * @see com.seldevia.web.test.controlevent.dmf.ISetValueEventGenerator#isApplicable(com.seldevia.web.form.Control)
   */
  public boolean isApplicable(Control control)
  {
    // Generators are chosen by control type, so a subclass of Password also matches here.
    return control instanceof Password;
  }

  /*
   * @see com.seldevia.web.test.controlevent.dmf.ISetValueEventGenerator#generateEvent(com.seldevia.web.form.Control,
   *      java.lang.String)
   */
  public ClientEvent generateEvent(Control control, String initialValue)
  {
    return new PasswordSetValueEvent((Password)control, initialValue);
  }

  /*
   * @see com.seldevia.web.test.controlevent.IJavaScriptGenerator#getJavaScript()
   */
  public String getJavaScript()
  {
    // The script addresses the control by its element name, not by id, so no id is required on the
    // password control.
    ControlByName control = new ControlByName(m_password.getElementName());
    return new ControlSetValueEvent(control, m_value).getJavaScript();
  }
}
