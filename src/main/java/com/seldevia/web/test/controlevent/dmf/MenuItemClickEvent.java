package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.MenuGroup;
import com.seldevia.web.form.control.MenuItem;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * The class provides a represesntation of the JavaScript to perform a click
 * on a menu item. The menu item element is located by id in the target
 * frame of its MenuGroup.
 *
 * @see ClientEvent
 * @see com.seldevia.web.test.require.AutomationAttribute
 */
public class MenuItemClickEvent extends ClientEvent implements IClickEventGenerator{

  /**
   * Null on the reflection constructor; getJavaScript on such an instance throws
   * NullPointerException.
   */
  private MenuItem m_menuItem = null;

  /**
   * Default constructor, provided for reflection mechanism reflection.
   */
  public MenuItemClickEvent(){
  }

  /**
   * Constructs a MenuItemClickEvent based on the given MenuItem object.
   * @param item  The MenuItem object.
   */
  public MenuItemClickEvent(MenuItem item){
    // No null check here, unlike the Menu events; a null item fails only when the script is
    // rendered.
    m_menuItem = item;
  }


 /**
   * Constructs a MenuItemClickEvent based on the given control name from the top  
   * level control hierarchy.
   * @param component             The Component object.
   * @param controlName   The name of the menu item.
   *
   */
  public MenuItemClickEvent(Component component, String controlName){
    m_menuItem = (MenuItem)ControlHelper.getControl(component,controlName); 
    if(m_menuItem == null){
        throw new TestCaseError("Failed to retrieve menu item control " + controlName +
                                " from " + ComponentHelper.getTraceIdentity(component));
    }
  }

  /**
   * @see IClickEventGenerator#isApplicable(Control)
   */
  public boolean isApplicable(Control c){
    return (c instanceof MenuItem);
  }

  /**
  * @see IClickEventGenerator#generateEvent(Control)
  */
  public ClientEvent generateEvent(Control control){
    return new MenuItemClickEvent((MenuItem)control);
  }

  /**
    * @see ClientEvent#getJavaScript
    */
  public String getJavaScript() {
    String elementName = m_menuItem.getElementName();
      
    // Stays null when no MenuGroup encloses the item, so the element is searched in the current
    // frame.
    String targetFrameName = null;
    MenuGroup parentMenuGroup = 
            (MenuGroup)ControlHelper.getContainerWithType(m_menuItem, MenuGroup.class);
    if (parentMenuGroup != null){
      targetFrameName = parentMenuGroup.getTarget();
    }

    // The element name is used as the id; items are always located by id.
    ControlById controlVar = new ControlById(targetFrameName,elementName);
    ControlClickEvent controlClickEvent = new ControlClickEvent(controlVar);
    return controlClickEvent.getJavaScript();
  }
}
