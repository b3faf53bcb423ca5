package com.seldevia.imaging.processmanager.configuration.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contains navigation bar items
 * 
 *
 */

public class NavigationBar {

	
	//Navigation bar types
	public static final String NAVBAR_TYPE_CONFIG = "config";
	public static final String NAVBAR_TYPE_UI = "ui";
	
	/**
	 * This stays null until setNavList or the first addNavigationItem. Every reader here treats
	 * null as an empty bar.
	 */
	protected List<NavigationItem> m_navList;
	protected String m_navType;
	
	/**
	 * Ctor
	 */
	public NavigationBar () 
	{
		
	}

	
	/**
	 * Get the list of navigation items
	 * @return
	 */
	public List<NavigationItem> getNavList() 
	{
		return m_navList;
	}

	
	/**
	 * Set the navigation item list
	 * @param navList
	 */
	public void setNavList(List<NavigationItem> navList) 
	{
		m_navList = navList;
	}
	
	/**
	 * Adds an item to the navigation bar
	 * @param newNavItem
	 */
	public void addNavigationItem(NavigationItem newNavItem)
	{
		if(m_navList == null)
			m_navList = new ArrayList<NavigationItem>();
		
		m_navList.add(newNavItem);
	}
	
	/**
	 * Removes an item from the navigation bar
	 * @param removeNavItem
	 */
	public void removeNavigationItem(NavigationItem removeNavItem)
	{	
		// Removal relies on NavigationItem.equals, which compares names only. The first item with
		// the same name is removed even if it is a different instance.
		if(m_navList != null)
			m_navList.remove(removeNavItem);
	}
	
	/**
	 * Move an item up positionwise
	 * @param navItem
	 */
	public void moveUpNavItem(NavigationItem navItem)
	{	
		//TODO
	}

	/**
	 * Move an item down positionwise
	 * @param navItem
	 */
	public void moveDownNavItem(NavigationItem navItem)
	{
		//TODO
	}

	/**
	 * Renames the navigation item passed
	 * @param navItem
	 */
	public void renameNavigationItem(NavigationItem navItem, String newTooltip)
	{
		//TODO
	}
	
	/**
	 * Get's the navigation item that should be set as the default
	 */
	public NavigationItem getDefaultNavLocation()
	{
		NavigationItem defaultNavItem = null;
		if(m_navList != null)
		{
			// The first item flagged as default wins. With none flagged, the first item is used.
			// The result is null only when the list is null or empty.
			for(int i = 0; i < m_navList.size(); i++)
			{
				NavigationItem currNavItem = m_navList.get(i);
				if(currNavItem.isDefault())
				{
					defaultNavItem = currNavItem;
					break;
				}
			}
		}
		// If the default is not found set it to the first item
		if(defaultNavItem == null && m_navList != null && !m_navList.isEmpty())
		{
			defaultNavItem = m_navList.get(0);
		}
		
		return defaultNavItem;
	}

	/**
	 * Sets the specified navigation item to be the default
	 * @param navItem
	 */
	public void setDefaultNavItem(NavigationItem navItem)
	{
		//TODO
	}
	
	/**
	 * The nav bar type (ex. config)
	 * @return
	 */
	public String getNavType() {
		return m_navType;
	}


	/**
	 * Set the navigation bar type
	 * @param navType
	 */
	public void setNavType(String navType) {
		m_navType = navType;
	}


	/**
	 * Determines if the passed nav item exists on this
	 * list already or not
	 * @param navItem
	 * @return
	 */
	public boolean contains(NavigationItem navItem)
	{
		if(m_navList == null)
			return false;
		
		// Matching is by name only and is case-sensitive, through NavigationItem.equals.
		return m_navList.contains(navItem);
	}
	
	/**
	 * Determines if the tabid exists on this navigation bar
	 * @param tabId
	 * @return
	 */
	public boolean containsTabId(String tabId)
	{
		if(m_navList == null)
			return false;
		
		// Unlike contains, this comparison ignores case. Every item must have a non-null name.
		Iterator<NavigationItem> i =  m_navList.iterator();
		while (i.hasNext())
		{
			NavigationItem item = (NavigationItem)i.next();
			if (item.getName().equalsIgnoreCase(tabId))
			{
				return true;
			}
		}
		return false;
	}
	
}
