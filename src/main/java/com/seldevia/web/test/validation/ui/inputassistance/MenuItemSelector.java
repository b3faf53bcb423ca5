package com.seldevia.web.test.validation.ui.inputassistance;

import com.seldevia.web.form.control.Menu;
import com.seldevia.web.form.control.MenuGroup;
import com.seldevia.web.form.control.MenuItem;
import com.seldevia.web.formext.control.action.ActionMenuItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * MenuItemSelector<br>
 * <br>
 * InputAssistance for getting menu item labels from a menu group.
 */
public abstract class MenuItemSelector extends InputAssistance
{
    /**
     * Menu group
     */
    private MenuGroup m_menuGroup = null;

    /**
     * Constructor: MenuItemSelector
     *
     * @param menuGroup Menu Group
     */
    public MenuItemSelector(MenuGroup menuGroup)
    {
        // Not null-checked. A null group only fails later, when getMenuGroupItems runs.
        m_menuGroup = menuGroup;
    }

    /**
     * Return the menu group for this selector
     * <p>
     *
     * @return menu group
     */
    public MenuGroup getMenuGroup()
    {
        return m_menuGroup;
    }

    /**
     * Get the items of all menus in the menu group
     * <p>
     *
     * @return Items
     */
    public List<Item> getMenuGroupItems()
    {
        ArrayList<Item> list = new ArrayList<Item>();
        // Only top-level Menus are walked. Other controls sitting directly in the group are
        // skipped.
        Iterator<?> it = m_menuGroup.getContainedControls();
        while (it.hasNext())
        {
            Object atomicControl = it.next();
            if (atomicControl instanceof Menu)
            {
                Menu control = (Menu) atomicControl;
                // A top-level menu with value File gets the prefix "[File] > " for every item
                // below it.
                list.addAll(getMenuItems(control, "[" + control.getValue() + "] > "));
            }
        }
        return list;
    }

    /**
     * Get the items of a menu, including those of its sub menus
     * <p>
     *
     * @param menu menu to read
     * @param pathPrefix label prefix describing the path to the menu
     * @return items
     */
    private List<Item> getMenuItems(
                                    Menu menu,
                                    String pathPrefix)
    {
        ArrayList<Item> list = new ArrayList<Item>();
        Iterator<?> it = menu.getContainedControls();
        while (it.hasNext())
        {
            Object atomicControl = it.next();
            if (atomicControl instanceof Menu)
            {
                Menu control = (Menu) atomicControl;
                // A sub-menu is listed as an item itself, and then its children are added with the
                // longer prefix, giving labels such as "[File] > [New] > Doc".
                list.add(new Item(pathPrefix + "[" + control.getValue() + "]", control.getName()));
                // Nesting depth is limited only by how deep the menus themselves are nested.
                list.addAll(getMenuItems(control, pathPrefix + "[" + control.getValue() + "] > "));
            }
            else if (atomicControl instanceof MenuItem)
            {
                MenuItem control = (MenuItem) atomicControl;
                // The label is the display path and the value is the control name.
                list.add(new Item(pathPrefix + control.getValue(), control.getName()));
            }
            else if (atomicControl instanceof ActionMenuItem)
            {
                ActionMenuItem control = (ActionMenuItem) atomicControl;
                // Action items add the action name, as in "[File] > Open(action:open)".
                list.add(new Item(pathPrefix + control.getValue() + "(action:" + control.getAction() + ")", control.getName()));
            }
        }
        return list;
    }

    /**
     * Menu Item<br>
     * <br>
     * A MenuItem object that is part of a Menu.
     */
    public static class Item
    {
        /** MENU Item Label */
        private String m_label = null;
        /** MENU Item Value */
        private String m_value = null;

        /** Constructor: Item
         *
         * @param label Item Label
         * @param value Value
         */
        public Item(
                    String label,
                    String value)
        {
            m_label = label;
            m_value = value;
        }

        /**
         * Item label
         * <p>
         *
         * @return item label
         */
        public String getLabel()
        {
            return m_label;
        }

        /**
         * Item value
         * <p>
         *
         * @return item value
         */
        public String getValue()
        {
            return m_value;
        }
    }
}
