package com.seldevia.imaging.processmanager.configuration.data;

/**
 * Represents a navigation item that is currently
 * in a navigation bar
 */
public class NavigationItem implements Cloneable
{
	
	protected String m_name;
	protected String m_label;
	protected String m_type;
	protected String m_wdkComponentId;
	protected int m_index;
	protected boolean m_bDefault;
	protected String m_tooltip;
	
	/**
	 * Ctor
	 */
	public NavigationItem() 
	{
	}

	/**
	 * Name of the navigation item
	 * @return
	 */
	public String getName() 
	{
		return m_name;
	}

	/**
	 * Set name
	 * @param name
	 */
	public void setName(String name) 
	{
		m_name = name;
	}

	
	/**
	 * Navigation item type ("config" or "ui")
	 * @return
	 */
	public String getType() {
		return m_type;
	}

	/**
	 * Navigation item type ("config" or "ui")
	 * @param type
	 */
	public void setType(String type) {
		m_type = type;
	}

	/**
	 * The WDK component id
	 * @return
	 */
	public String getWdkComponentId() {
		return m_wdkComponentId;
	}

	/**
	 * The WDK component id
	 * @param wdkComponentId
	 */
	public void setWdkComponentId(String wdkComponentId) {
		m_wdkComponentId = wdkComponentId;
	}

	/**
	 * Ordinal index on the navigation bar
	 * @return
	 */
	public int getIndex() {
		return m_index;
	}

	/**
	 * Ordinal index on the navigation bar
	 * @param index
	 */
	public void setIndex(int index) {
		m_index = index;
	}

	/**
	 * Returns true if it's the default nav item, or false if not
	 * @return
	 */
	public boolean isDefault() {
		return m_bDefault;
	}

	/**
	 * Sets whether this is the default navigation item
	 * @param isDefault
	 */
	public void setDefault(boolean isDefault) {
		m_bDefault = isDefault;
	}

	public String getTooltip() {
		return m_tooltip;
	}

	public void setTooltip(String tooltip) {
		this.m_tooltip = tooltip;
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException
	{
		// This is a shallow copy. All fields are strings or primitives, so the copy does not share
		// mutable state.
		return super.clone();
	}
	
	/** 
	 * @see java.lang.Object#equals(Object)
	 */
	public boolean equals(Object o)
	{
		// Identity is the name alone. Items with different labels, types or indexes are equal when
		// their names match. m_name must be non-null before this, hashCode, or any list lookup is
		// used.
		boolean isEqual = false;
		if(this == o)
		{
			isEqual = true;
		}
		else if (o instanceof NavigationItem)
		{			
			NavigationItem navItem = (NavigationItem)o;
			isEqual = m_name.equals(navItem.m_name);
		}
		else if(o instanceof String)
		{
			String navItemName = (String)o;
			isEqual = m_name.equals(navItemName);			
		}
		
		return isEqual;						
	}
	
	public int hashCode()
    {
        return m_name.hashCode();
    }

	public String getLabel() {
		return m_label;
	}

	public void setLabel(String label) {
		m_label = label;
	}
	
}
