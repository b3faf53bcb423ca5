package com.seldevia.web.formext.control.action;

/**
 * The class abstracts a basic client side menu item.
 *
 */
public class ActionMenuItem extends ActionControl
{
    /**
     * Holds the item's value, which is null until setValue is called.
     */
    private String m_strValue = null;
    private String m_strImageIcon = null;

    /**
     * Sets the value of this menu item.
     */
    public void setValue(String strValue)
    {    m_strValue = strValue;
    }

    public String getValue()
    {    return m_strValue;
    }

	public void setImageIcon(String strImageIcon)
    {
        m_strImageIcon = strImageIcon;
    }

    public String getImageIcon()
    {
        return m_strImageIcon;
    }
}
