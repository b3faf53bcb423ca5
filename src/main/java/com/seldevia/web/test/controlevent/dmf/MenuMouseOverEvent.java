package com.seldevia.web.test.controlevent.dmf;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Menu;
import com.seldevia.web.form.control.MenuGroup;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.test.TestCaseError;
import com.seldevia.web.test.clientevent.ClientEvent;
import com.seldevia.web.test.controlevent.ControlById;
import com.seldevia.web.test.controlevent.ControlByName;
import com.seldevia.web.test.controlevent.ControlMouseOverEvent;
import com.seldevia.web.test.controlevent.IControlVar;
import com.seldevia.web.test.util.ComponentHelper;
import com.seldevia.web.test.util.ControlHelper;

/**
 * The class provides a represesntation of the JavaScript to perform a mouse over an expandable menu.
 *
 * @see ClientEvent
 * @see com.seldevia.web.test.require.AutomationAttribute
 */
public class MenuMouseOverEvent extends ClientEvent implements IMouseOverEventGenerator{

    /**
     * Null on the reflection constructor; getJavaScript on such an instance throws
     * NullPointerException.
     */
    private Menu m_menu = null;
    /**
     * Nearest enclosing Menu below the MenuGroup; null means a top-level menu.
     */
    private Menu m_parentMenu = null;
    /**
     * Null for top-level menus, which are searched in the current frame.
     */
    String m_frameName = null;

    /**
     * Default constructor, provided for reflection mechanism reflection.
     */
    public MenuMouseOverEvent(){
    }

    /**
     * Constructs a MenuMouseOverEvent based on the given Menu object.
     * @param menu  The Menu object.
     */
    public MenuMouseOverEvent(Menu menu){
        m_menu = menu;
        // Checked before processMenu, which would otherwise dereference null.
        if (m_menu == null)
            throw new TestCaseError("The menu parameter can not be null!");

        // Resolve menu context and settings
        processMenu();
    }

    /**
     * Constructs a MenuMouseOverEvent based on the given control name from the top
     * level control hierarchy.
     * @param component             The Component object.
     * @param controlName   The name of the menu.
     *
     *
     */
    public MenuMouseOverEvent(Component component, String controlName){
        m_menu = (Menu)ControlHelper.getControl(component,controlName);
        if(m_menu == null){
            throw new TestCaseError("Failed to retrieve the menu " + controlName +
                                    " from " + ComponentHelper.getTraceIdentity(component));
        }

        // Resolve menu context and settings
        processMenu();
    }

    /**
     * @see IMouseOverEventGenerator#isApplicable(Control)
     */
    public boolean isApplicable(Control c){
        return (c instanceof Menu);
    }

    /**
    * @see IMouseOverEventGenerator#generateEvent(Control)
    */
    public ClientEvent generateEvent(Control control){
        return new MenuMouseOverEvent((Menu)control);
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

        // A non-empty id always wins regardless of nesting.
        if (m_menu.getId()!= null && m_menu.getId().length() > 0){
            String id = m_menu.getId();
            controlVar = new ControlById(m_frameName, id);
        }
        else if (m_parentMenu == null){
            String elementName = m_menu.getElementName();
            controlVar = new ControlByName(m_frameName, elementName);
        }
        else{
            // For example, element name "edit" is located by id "edit_submenu".
            String submenuName = m_menu.getElementName() + "_submenu";
            controlVar = new ControlById(m_frameName, submenuName);
        }

        // Use the common wrapper for mousing over an element from here
        return new ControlMouseOverEvent(controlVar).getJavaScript();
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
        // The earliest existing Menu is the parent of MenuMouseOverEvent's menu;
        // if none, the top-level menu model is executed
        Control container = m_menu.getContainer();
        MenuGroup parentMenuGroup = null;

        // Stops at the first MenuGroup; later Menus past it are never considered.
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
                // Unlike MenuClickEvent, this raises TestCaseError rather than
                // IllegalStateException.
                throw new TestCaseError("Menu group for the menu could not be found!");
            }

            m_frameName = parentMenuGroup.getTarget();
        }
    }
}
