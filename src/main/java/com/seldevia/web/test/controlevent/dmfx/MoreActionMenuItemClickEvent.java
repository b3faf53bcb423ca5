/*
 * Builds a test click on a "more actions" menu item and takes part in event recording. The script
 * it produces clicks the page element whose id is the item's action name, with "_submenu" appended
 * when the item opens a submenu. As a click-event generator, it accepts only MoreActionMenuItem
 * controls and wraps each one in a new event. As a recorder producer, it marks a matching current
 * control event as handled but returns no script.
 */
package com.seldevia.web.test.controlevent.dmfx;

import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.action.MoreActionMenuItem;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.controlevent.dmf.IClickEventGenerator;
import com.seldevia.web.test.recorder.IControlEventProducer;
import com.seldevia.web.test.recorder.IEventStore;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

import java.io.PrintWriter;

public class MoreActionMenuItemClickEvent extends ClientEvent implements IClickEventGenerator, IControlEventProducer
{
  /**
   * Leaves m_actionMenuItem null. Such an instance suits isApplicable, generateEvent and produce,
   * which never read the field.
   */
  public MoreActionMenuItemClickEvent()
  {
  }

  /**
   * Generate test event for the specified more action menu item control.
   *
   * @param actionMenuItem
   */
  public MoreActionMenuItemClickEvent( MoreActionMenuItem actionMenuItem )
  {
    m_actionMenuItem = actionMenuItem;
  }

  /**
   * Generate test event for a more action menu item in a component. 
   * 
   * @param component The component that contains the menu item.
   * @param actionMenuItemName The menu item control name.
   */
  public MoreActionMenuItemClickEvent( Component component, String actionMenuItemName )
  {
    // The cast runs before the null check, so a control of another type ends in a
    // ClassCastException, not a TestCaseError.
    m_actionMenuItem = (MoreActionMenuItem)(ControlHelper.getControl( component, actionMenuItemName ) );
    if( m_actionMenuItem == null )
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
    return new MoreActionMenuItemClickEvent( (MoreActionMenuItem)control );
  }


  /**
   * Get test JavaScript for this event.
   *
   * @return Test JavaScript.
   */
  public String getJavaScript()
  {
    String action = m_actionMenuItem.getAction();
    // A submenu item uses a different element id; for example, action "checkin" becomes id
    // "checkin_submenu".
    if( m_actionMenuItem.isSubmenu() )
    {
      action += "_submenu";
    }
    ControlById actionControl = new ControlById( action );
    return new ControlClickEvent( actionControl ).getJavaScript();
  }


  public String[] produce( String componentId, PrintWriter out,
                           IEventStore repository, String defaultFrameName )
  {
    // The store is passed this producer and returns the control event it is currently offering, or
    // null.
    IEventStore.ControlEvent event = repository.getCurrentControlEvent( this );
    if( event != null )
    {
      Control eventControl = event.getControl();
      if( eventControl instanceof MoreActionMenuItem )
      {
        // Marks the event as handled so the store can move on; the null return means no script
        // line is recorded for it.
        repository.handleCurrentEvent();
        return null;
      }
    }

    return null;
  }


  private MoreActionMenuItem m_actionMenuItem = null;
}
