/*
 * Produces the script for clicking a tab control, finding the tab by its id through ControlById
 * and taking the script text from ControlClickEvent. Both configured constructors reject a tab
 * that has no id, so a constructed event holds an id that getJavaScript can use. The no-argument
 * instance only serves as a generator, where isApplicable selects Tab controls and generateEvent
 * wraps one.
 */
package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

public class TabClickEvent extends ClientEvent implements IClickEventGenerator
{
  private Tab m_tab = null;

  public TabClickEvent()
  {
  }

  /**
   * @param tab
   *          the tab
   */
  public TabClickEvent(Tab tab)
  {
    this.m_tab = tab;
    assertTabId();
  }

  /**
   * @param component
   *          the component from which the tab is retrieved
   * @param tabName
   *          the name used to identify the tab
   */
  public TabClickEvent(Component component, String tabName)
  {
    m_tab = (Tab)ControlHelper.getControl(component, tabName);
    // A null result means the name did not resolve to a control in the component, and the error
    // names the component through its trace identity.
    if (m_tab == null)
      throw new TestCaseError("fail to retrieve tab " + tabName + " from "
              + ComponentHelper.getTraceIdentity(component));

    assertTabId();
  }

  /**
   * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#isApplicable(com.seldevia.web.form.Control)
   */
  public boolean isApplicable(Control control)
  {
    return control instanceof Tab;
  }

  /**
   * @see com.seldevia.web.test.controlevent.dmf.IClickEventGenerator#generateEvent(com.seldevia.web.form.Control)
   */
  public ClientEvent generateEvent(Control control)
  {
    // The cast expects isApplicable to have accepted the control first.
    return new TabClickEvent((Tab)control);
  }

  /**
   * Check if the tab control has no id specified
   */
  private void assertTabId()
  {
    // Both a null and an empty id are rejected, because the click script finds the tab only by id.
    if (m_tab.getId() == null || m_tab.getId().length() == 0)
    {
      String msg = "'id' of tab " + m_tab.getName() + " in "
              + ComponentHelper.getTraceIdentity(m_tab.getForm())
              + " is not defined";
      throw new TestCaseError(msg);
    }
  }

  /**
   * @see com.seldevia.web.test.controlevent.IJavaScriptGenerator#getJavaScript()
   */
  public String getJavaScript()
  {
    ControlById controlById = new ControlById(m_tab.getId());
    return new ControlClickEvent(controlById).getJavaScript();
  }
}
