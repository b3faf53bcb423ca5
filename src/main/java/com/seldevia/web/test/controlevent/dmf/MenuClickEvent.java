package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Menu;
import com.seldevia.web.form.control.MenuGroup;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlClickEvent;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * The class provides a represesntation of the JavaScript to perform a click
 * on a menu. Two forms of menu controls are supported:
 * <li>static top-level menu (i.e. one located in the main menu bar directly)
 * <li>cascaded menu (i.e. one that is a parent of a sub-men in a top-level menu)
 *
 * A top-level menu is located by its id, or by its element name if it has no id.
 *
 * A cascaded menu is located by its id, or by the id of its "_submenu" element
 * if it has no id, in the target frame of its MenuGroup.
 *
 * TODO: menus can be created/populated dynamically  too, in which case
 * the elements backing up cascading menu items will have to be retrived by name
 * exclusively rather than by id and name.
 *
 * @see ClientEvent
 * @see com.seldevia.web.test.require.AutomationAttribute
 */
public class MenuClickEvent extends ClientEvent implements IClickEventGenerator{

  /**
   * Null on the reflection constructor; getJavaScript on such an instance throws
   * NullPointerException.
   */
  private Menu m_menu = null;
  /**
   * Set by processMenu to the nearest enclosing Menu below the MenuGroup; null means a top-level
   * menu.
   */
  private Menu m_parentMenu = null;
  /**
   * Null for top-level menus, meaning the current frame; otherwise the MenuGroup target.
   */
  String m_frameName = null;

  /**
   * Default constructor, provided for reflection mechanism reflection.
   */
  public MenuClickEvent(){
  }

  /**
    * Constructs a MenuClickEvent based on the given Menu object.
    * @param menu  The Menu object.
    */
  public MenuClickEvent(Menu menu){
    m_menu = menu;

    // Checked before processMenu, which would otherwise dereference null.
    if (m_menu == null)
      throw new TestCaseError("The menu parameter can not be null!");

    // Resolve menu context and settings
    processMenu();
  }

  /**
   * Constructs a MenuClickEvent based on the given control name from the top  
   * level control hierarchy.
   * @param component             The Component object.
   * @param controlName   The name of the menu.
   *
   *
   */
  public MenuClickEvent(Component component, String controlName){
    m_menu = (Menu)ControlHelper.getControl(component,controlName); 
    if(m_menu == null){
      throw new TestCaseError("Failed to retrieve the menu " + controlName +
                              " from " + ComponentHelper.getTraceIdentity(component));
    }

    // Resolve menu context and settings
    processMenu();
  }

  /**
   * @see IClickEventGenerator#isApplicable(Control)
   */
  public boolean isApplicable(Control c){
    return (c instanceof Menu);
  }

  /**
  * @see IClickEventGenerator#generateEvent(Control)
  */
  public ClientEvent generateEvent(Control control){
    return new MenuClickEvent((Menu)control);
  }

  /**
   * The event render the Java Script based on the Menu object.
   * Java Script expressions for cascading and top-level menus differ
   * so the menu context must be figured out and resolved in the constructor.
   * 
   * @see ClientEvent#getJavaScript
   */
  public String getJavaScript() {
    IControlVar controlVar = null;

    // A non-empty id always wins, for both top-level and cascaded menus.
    if (m_menu.getId()!= null && m_menu.getId().length() > 0){
      String id = m_menu.getId();
      controlVar = new ControlById(m_frameName, id);
    }
    else if (m_parentMenu == null){
      String elementName = m_menu.getElementName();
      controlVar = new ControlByName(m_frameName, elementName);
    }
    else{
      // For example, a menu with element name "file" is located by the id "file_submenu".
      String submenuName = m_menu.getElementName() + "_submenu";
      controlVar = new ControlById(m_frameName, submenuName);
    }

    // Use the common wrapper for clicking on an element from here
    return new ControlClickEvent(controlVar).getJavaScript();
  }

  /**
    * Figure out context for a menu to be controlled from the
    * Automation Framework: retrieve Menu Group and Parent Menu,
    * if any.
    * For a menu with a parent menu, the frame name is set to the
    * target of the MenuGroup the menu belongs to.
    *
    */
  private void processMenu() {
      // The earliest existing Menu is the parent of MenuClickEvent's menu;
      // if none, the top-level menu model is executed 
      Control container = m_menu.getContainer();
      MenuGroup parentMenuGroup = null;

      // Walks up until the first MenuGroup; only the first Menu met on the way is kept as parent.
      while (container != null){
        if (container instanceof MenuGroup){
          parentMenuGroup = (MenuGroup)container;
          break;
        } 
        else if (m_parentMenu == null  && container instanceof Menu){
          m_parentMenu = (Menu)container;
        }
        container = container.getContainer();
      }
 
      if (m_parentMenu == null){
        m_frameName = null;
      }
      else{
      if (parentMenuGroup == null){
            // A cascaded menu needs the group target to know its frame, so its absence is fatal
            // here.
            throw new IllegalStateException("Menu group for the menu could not be found!");
          }

          m_frameName = parentMenuGroup.getTarget();
      }
  }
}
