/*
 * A tab that also holds whether it can be closed (false by default) and an associated component
 * id, both plain values set and read by callers.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.form.control.Tab;

public class ClosableTab extends Tab 
{

	protected boolean m_bClosable = false;
	private String m_componentId = null;

	public ClosableTab() 
	{
		super();
	}

	
	public boolean isClosable() 
	{ 
		return m_bClosable; 
	}

	public void setClosable(boolean closable) 
	{
		this.m_bClosable = closable;
	}

	
	public String getComponentId() {
		return m_componentId;
	}

	
	public void setComponentId(String componentId) {
		m_componentId = componentId;
	}

}
