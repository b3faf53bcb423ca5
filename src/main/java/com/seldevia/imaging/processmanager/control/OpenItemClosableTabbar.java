/*
 * Tabbar whose tabs each stand for one open item. Tabs are keyed by object id in a map, so
 * itemExists is a map lookup, and a separate counter replaces the base tab count. Removing a tab
 * rebuilds the whole bar from the tabs that remain.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.form.Control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OpenItemClosableTabbar extends ClosableTabbar {
	protected String m_typeImageClass = null;

	/**
	 * Drops every tab with the same object id as tab, not only that instance, by clearing the bar
	 * and re-adding the rest in order. The count ends equal to the tabs kept: 3 tabs with one
	 * match end at 2. Each tab must have a non-null object id.
	 */
	public void removeTab(OpenItemClosableTab tab) {
		String objectId = tab.getAssociatedObjectId();
		List<Control> tabList = new ArrayList<Control>();
		OpenItemClosableTab checkTab = null;
		for (Iterator tabIter = this.getTabs(); tabIter.hasNext();) {
			checkTab = (OpenItemClosableTab) tabIter.next();
			if (!checkTab.getAssociatedObjectId().equals(objectId)) {
				tabList.add(checkTab);
			} else {
				m_tabCount = this.getTabCount()-1;
			}
		}
		this.remove(tab);
		clearTabs();
		for (int i = 0; i < tabList.size(); i++)
			addTab(tabList.get(i));
		m_tabMap.remove(objectId);
	}

	/**
	 * Each added control must be an OpenItemClosableTab, or the cast throws after the base class
	 * has already added it. A second tab with the same object id replaces the first in the map.
	 */
	public void addTab(Control tab) {
		super.addTab(tab);
		OpenItemClosableTab oiTab = (OpenItemClosableTab) tab;
		m_tabMap.put(oiTab.getAssociatedObjectId(), oiTab);
		m_tabCount = this.getTabCount() + 1;
	}

	public int getTabCount() {
		return m_tabCount;
	}

	public void clearTabs() {
		super.clearTabs();
		m_tabMap.clear();
		m_tabCount = 0;
	}

	/**
	 * Scans every tab and returns the last one with a matching id, or null if none matches.
	 */
	public OpenItemClosableTab getTabFromObjectId(String objectId) {
		OpenItemClosableTab retVal = null;
		OpenItemClosableTab checkTab = null;
		for (Iterator tabIter = getTabs(); tabIter.hasNext();) {
			checkTab = (OpenItemClosableTab) tabIter.next();
			if (checkTab.getAssociatedObjectId().equals(objectId)) {
				retVal = checkTab;
			}
		}
		return retVal;
	}
	
	public boolean itemExists(String objectId) {
		return m_tabMap.containsKey(objectId);
	}

	/**
	 * @return the typeImageClass
	 */
	public String getTypeImageClass() {
		return m_typeImageClass;
	}

	/**
	 * @param typeImageClass the typeImageClass to set
	 */
	public void setTypeImageClass(String typeImageClass) {
		m_typeImageClass = typeImageClass;
	}
	
	
	private int m_tabCount = 0;
	private Map<String, OpenItemClosableTab> m_tabMap = new HashMap<String, OpenItemClosableTab>();
}
