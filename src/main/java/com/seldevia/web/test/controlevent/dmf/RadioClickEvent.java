package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * Test client event that clicks a radio button, addressed by its id rather than by name.
 */
public class RadioClickEvent extends ClientEvent implements IClickEventGenerator
{
  private Radio m_radio = null;

  /**
   * empty constructor
   */
  public RadioClickEvent()
  {
  }

  /**
   * constructor
   * 
   * @param radio
   *          the radio
   */
  public RadioClickEvent(Radio radio)
  {
    m_radio = radio;
    // The id check runs at construction, so a radio without an id fails when the event is created,
    // not when the script runs.
    assertRadioId();
  }

  /**
   * constructor
   * 
   * @param component
   *          the component from which the radio is retrieved
   * @param name
   *          this name used to identify the radio
   */
  public RadioClickEvent(Component component, String name)
  {
    m_radio = (Radio)ControlHelper.getControl(component, name);
    if (m_radio == null)
      throw new TestCaseError("fail to retrieve radio " + name + " from "
              + ComponentHelper.getTraceIdentity(component));

    assertRadioId();
  }

  /*
   * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#isApplicable(com.seldevia.web.form.Control)
   */
  public boolean isApplicable(Control control)
  {
    // Generators are chosen by control type, so a subclass of Radio also matches here.
    return control instanceof Radio;
  }

  /*
   * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#generateEvent(com.seldevia.web.form.Control)
   */
  public ClientEvent generateEvent(Control control)
  {
    return new RadioClickEvent((Radio)control);
  }

  /**
   * verify the radio object used to generate radio click event has useful id
   */
  private void assertRadioId()
  {
    // A null id and an empty id are treated alike, because either leaves ControlById with nothing
    // to find.
    if (m_radio.getId() == null || m_radio.getId().length() == 0)
    {
      String msg = "'id' of radio button " + m_radio.getName() + " in "
              + ComponentHelper.getTraceIdentity(m_radio.getForm())
              + " is not defined";
      throw new TestCaseError(msg);
    }
  }

  /*
   * @see com.seldevia.web.test.controlevent.IJavaScriptGenerator#getJavaScript()
   */
  public String getJavaScript()
  {
    // The id is used because radio buttons in a group can share a name, while the id selects a
    // single button.
    ControlById controlById = new ControlById(m_radio.getId());
    return new ControlClickEvent(controlById).getJavaScript();
  }
}
