/*
 * Holder control for a list of locator configuration entries and an onClick string, both null
 * until set. The list reference is stored as given, and there is no other logic.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.imaging.processmanager.configuration.data.selector.ITaskSpaceLocatorConfigData;
import com.seldevia.web.form.Control;

import java.util.List;

public class SelectionLinksControl extends Control {

	
	private List<ITaskSpaceLocatorConfigData> m_locators = null;
	private String m_onClick = null;
	
	
	public void setLinksData(List<ITaskSpaceLocatorConfigData> locators) {
		m_locators = locators;
	}
	
	public List<ITaskSpaceLocatorConfigData> getLinksData() {
		return m_locators;
	}

	/**
	 * @return the onClick
	 */
	public String getOnClick() {
		return m_onClick;
	}

	/**
	 * @param onClick the onClick to set
	 */
	public void setOnClick(String onClick) {
		m_onClick = onClick;
	}
}
