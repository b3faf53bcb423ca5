package com.seldevia.web.test.controlevent.dmfx;

import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.MoreActionMenuItem;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlMouseOverEvent;
import com.seldevia.web.test.controlevent.dmf.IMouseOverEventGenerator;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * Mouse-over counterpart of the menu item click event, addressing the same element id.
 */
public class MoreActionMenuItemMouseOverEvent extends ClientEvent implements IMouseOverEventGenerator
{
  public MoreActionMenuItemMouseOverEvent()
  {
  }

  /**
   * Generate test event for the specified more action menu item control.
   *
   * @param actionMenuItem
   */
  public MoreActionMenuItemMouseOverEvent( MoreActionMenuItem actionMenuItem )
  {
    m_moreActionMenuItem = actionMenuItem;
  }

  /**
   * Generate test event for a more action menu item in a component. 
   * 
   * @param component The component that contains the menu item.
   * @param actionMenuItemName The menu item control name.
   */
  public MoreActionMenuItemMouseOverEvent( Component component, String actionMenuItemName )
  {
    m_moreActionMenuItem = (MoreActionMenuItem)(ControlHelper.getControl( component, actionMenuItemName ) );
    if( m_moreActionMenuItem == null )
    {
      throw new TestCaseError( "Failed to retrieve MoreActionMenuItem control " + actionMenuItemName + " from " + ComponentHelper.getTraceIdentity( component ) );
    }
  }


  public boolean isApplicable( com.seldevia.web.form.Control control )
  {
    return (control instanceof MoreActionMenuItem);
  }


  public com.seldevia.web.test.clientevent.ClientEvent generateEvent( com.seldevia.web.form.Control control )
  {
    return new MoreActionMenuItemMouseOverEvent( (MoreActionMenuItem)control );
  }


  /**
   * Get test JavaScript for this event.
   *
   * @return Test JavaScript.
   */
  public String getJavaScript()
  {
    // The element id is the action name, plus "_submenu" when the item opens a submenu.
    String action = m_moreActionMenuItem.getAction();
    if( m_moreActionMenuItem.isSubmenu() )
    {
      action += "_submenu";
    }
    ControlById actionControl = new ControlById( action );
    return new ControlMouseOverEvent( actionControl ).getJavaScript();
  }


  private MoreActionMenuItem m_moreActionMenuItem = null;
}
