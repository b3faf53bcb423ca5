/*
 * Playback click for the check-all control of an action multiselect. Both binding constructors
 * require the control to have a non-empty id and fail with a TestCaseError otherwise. The
 * generated script is a fixed call to a client function and does not depend on the bound control.
 * The no-argument instance serves only as the generator used by isApplicable and generateEvent.
 */
package com.seldevia.web.test.controlevent.dmfx;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionMultiselectCheckAll;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.dmf.IClickEventGenerator;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

public class ActionMultiselectCheckboxAllClickEvent extends ClientEvent
    implements IClickEventGenerator
{
  private ActionMultiselectCheckAll m_checkboxall = null;

  public ActionMultiselectCheckboxAllClickEvent()
  {
    /** empty */
  }

  public ActionMultiselectCheckboxAllClickEvent(ActionMultiselectCheckAll checkboxAll)
  {
    m_checkboxall = checkboxAll;
    assertCheckboxId();
  }

  public ActionMultiselectCheckboxAllClickEvent(Component component,
      String checkboxAllName)
  {
    m_checkboxall = (ActionMultiselectCheckAll) ControlHelper.getControl(
        component, checkboxAllName);
    assertCheckboxId();
  }

  public String getJavaScript()
  {
    // Every instance returns the same call; neither the bound control nor its id appears in the
    // script.
    return "onActionMultiselectCheckAllClick();";
  }

  private void assertCheckboxId()
  {
    // A null id and an empty id both count as undefined. The message names the control and the
    // trace identity of its form.
    if (m_checkboxall.getId() == null || m_checkboxall.getId().length() == 0)
    {
      throw new TestCaseError("'id' of ActionMultiselectCheckboxAll "
              + m_checkboxall.getName()
              + " in "
              + ComponentHelper.getTraceIdentity(m_checkboxall.getForm()) + " is not defined");
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#isApplicable(com.seldevia.web.form.Control)
   */
  public boolean isApplicable(Control control)
  {
    return control instanceof ActionMultiselectCheckAll;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#generateEvent(com.seldevia.web.form.Control)
   */
  public ClientEvent generateEvent(Control control)
  {
    return new ActionMultiselectCheckboxAllClickEvent(
        (ActionMultiselectCheckAll) control);
  }
}
