package com.seldevia.web.formext.control.action;

/**
 * Action menu item that can be flagged as a submenu.
 */
public class MoreActionMenuItem extends ActionControl
{

    /**
     * Flags this item as a submenu; nothing shown clears the flag again.
     */
    public void submenu()
    {
        m_bIsSubmenu = true;
    }

    public boolean isSubmenu()
    {
        return m_bIsSubmenu;
    }

    boolean m_bIsSubmenu = false;
}
