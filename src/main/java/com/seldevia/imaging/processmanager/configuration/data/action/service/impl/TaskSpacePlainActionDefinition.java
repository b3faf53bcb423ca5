/*
 * Holds the name, description and callback method name of a plain action, all fixed by the
 * constructor. hasCallbackMethod reports false for a null or empty callback, so callers can test
 * it before relying on getCallbackMethod.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpacePlainActionDefinition;

import java.util.Map;

public class TaskSpacePlainActionDefinition implements ITaskSpacePlainActionDefinition {

	private String m_callback;
	private String m_desc;
	private String m_name;
	private Map<String, String> m_callbacks;

	public TaskSpacePlainActionDefinition( String name, String desc, String callback) {
		m_name = name;
		m_desc = desc;
		m_callback = callback;		
	}
	
	public String getName() {	
		return m_name;
	}

	public String getDescription() {
		return m_desc;
	}
	
	public boolean hasCallbackMethod() {

		if ( m_callback == null || m_callback.length() == 0)
			return false;
		else
			return true;
	}
	
	public String getCallbackMethod() {
		return m_callback;
	}
}
