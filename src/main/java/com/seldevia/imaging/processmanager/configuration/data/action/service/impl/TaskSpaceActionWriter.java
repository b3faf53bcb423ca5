/*
 * Holds a name and a class name, both null until set. clone returns a field-by-field copy, which
 * for these two strings is the whole state of the object.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

public class TaskSpaceActionWriter implements Cloneable {

	private String m_name = null;
	private String m_className = null;


	public TaskSpaceActionWriter(){


	}
	
	public String getName(){
		return m_name;
	}
	public void setName( String name ){
		m_name = name;
	}
	
	public String getClassName(){
		return m_className;
	}
	public void setClassName( String className ){
		m_className = className;
	}

	
	public TaskSpaceActionWriter clone() throws CloneNotSupportedException {
		TaskSpaceActionWriter actionWriter = (TaskSpaceActionWriter)super.clone();
		return actionWriter;
	}	



}
