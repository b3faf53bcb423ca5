/*
 * Emulates a click on one checkbox row of an action multiselect, located by the checkbox's id. A
 * checkbox is bound in one of three ways: directly, by position within a given multiselect
 * computed from item arguments, or by a data-bound lookup from the multiselect name and arguments.
 * Each binding constructor then requires a non-empty id. getJavaScript delegates to
 * ControlClickEvent, and the class also acts as the click-event generator for such checkboxes.
 */
package com.seldevia.web.test.controlevent.dmfx;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.control.action.ActionMultiselectCheckbox;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.controlevent.dmf.IClickEventGenerator;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * Client event that emulates a click inside an action multi-select control
 * 
 * 
 */
public class ActionMultiselectCheckboxClickEvent extends ClientEvent implements
    IClickEventGenerator
{
  private ActionMultiselectCheckbox m_checkbox = null;

  public ActionMultiselectCheckboxClickEvent()
  {
    /** empty */
  }

  public ActionMultiselectCheckboxClickEvent(ActionMultiselectCheckbox checkbox)
  {
    m_checkbox = checkbox;
    assertCheckboxId();
  }

  public ActionMultiselectCheckboxClickEvent(Component component,
      ActionMultiselect multiselect, ArgumentList arguments)

  {
    // Checkboxes are collected in the order ControlHelper returns them, and the item index
    // computed from the arguments selects among them.
    Control[] checkboxes = ControlHelper.getControlsWithType(multiselect,
        ActionMultiselectCheckbox.class);
    if (checkboxes.length > 0)
    {
      int index = ControlHelper.getActionMultiselectItemIndex(multiselect,
          arguments);
      // An index of -1 means no matching item. An index at or past the end, such as 3 with three
      // checkboxes, is also rejected and falls through to the error below.
      if (index != -1 && index < checkboxes.length
          && checkboxes[index] instanceof ActionMultiselectCheckbox)
      {
        m_checkbox = (ActionMultiselectCheckbox) checkboxes[index];
      }
    }

    // Reached with no checkbox when the multiselect has none or the index was rejected.
    if (m_checkbox == null)
    {
      throw new TestCaseError(
          "fail to retrieve ActionMultiselectCheckbox  with item arguments "
              + arguments.toString() + " from "
              + ComponentHelper.getTraceIdentity(component));
    }

    assertCheckboxId();
  }

  public ActionMultiselectCheckboxClickEvent(Component component,
      String multiSelectName, ArgumentList arguments)
  {
    // The data-bound lookup resolves the checkbox from the multiselect name and the item arguments
    // in one call, without computing an index here.
    m_checkbox = (ActionMultiselectCheckbox) ControlHelper
        .getDataBoundControl(component, multiSelectName, arguments);

    if (m_checkbox == null)
    {
      throw new TestCaseError(
          "fail to retrieve ActionMultiselectCheckbox with item arguments "
              + arguments.toString() + " from "
              + ComponentHelper.getTraceIdentity(component));
    }
    assertCheckboxId();
  }

  private void assertCheckboxId()
  {
    // The click is addressed by id, so a null or empty id is rejected before any script is built.
    if (m_checkbox.getId() == null || m_checkbox.getId().length() == 0)
    {
      throw new TestCaseError("'id' of ActionMultiselectCheckbox "
              + m_checkbox.getName()
              + " in "
              + ComponentHelper.getTraceIdentity(m_checkbox.getForm()) + " is not defined");
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#isApplicable(com.seldevia.web.form.Control)
   */
  public boolean isApplicable(Control control)
  {
    return control instanceof ActionMultiselectCheckbox;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#generateEvent(com.seldevia.web.form.Control)
   */
  public ClientEvent generateEvent(Control control)
  {
    return new ActionMultiselectCheckboxClickEvent(
        (ActionMultiselectCheckbox) control);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.seldevia.web.test.clientevent.ClientEvent#getJavaScript()
   */
  public String getJavaScript()
  {
    ControlById controlById = new ControlById(m_checkbox.getId());
    return new ControlClickEvent(controlById).getJavaScript();
  }
}
