package com.seldevia.imaging.processmanager.configuration.data.action.service.impl;

/**
 * A simple data construct for list values.
 */
public class ListValue implements Cloneable{
	private String m_value = null;
	private String m_desc = null;
	private String m_label = null;
	private boolean m_hasLabel = false;
	
	/**
	 * Constructor 
	 * 
	 * @param value
	 * 			The value of the list item.
	 * @param desc
	 * 			The description of the list item.
	 */
	public ListValue(String value,String desc){
		// The two-argument form never sets a label, so getLabel returns null and hasLabel returns
		// false.
		m_value = value;
		m_desc = desc;
		m_hasLabel = false;
	}
	
	/**
	 * Constructor : Used for parameter list type dependance calls.
	 * 
	 * @param value
	 * 		The label id of the list item value for localisation.
	 * @param desc
	 * 		The label id of the list item description for localisation.
	 * @param label
	 * 		The value of the list item.
	 */
	public ListValue(String value,String desc,String label){
		// The three-argument form always marks the item as labelled, even when the label passed in
		// is null.
		m_value = value;
		m_desc = desc;
		m_label = label;
		m_hasLabel = true;
	}
	
	/**
	 * Get the list items value.
	 * 
	 * @return The list item value.
	 */
	public String getValue(){
		return m_value;
	}
	
	/**
	 * Get the list item description.
	 * 
	 * @return The list item description.
	 */
	public String getDesc(){
		return m_desc;
	}
	
	/**
	 * Get the list item label. For List type : Parameter values only.
	 * 
	 * @return The list item label.
	 */
	public String getLabel(){
		return m_label;
	}
	
	/**
	 * Does the list item have both a value and a label.
	 * For List type : Parameter values only.
	 * 
	 * @return True if list item has a label attribute. Otherwise False.
	 */
	public boolean hasLabel(){
		return m_hasLabel;
	}

	/*
	 * (non-Javadoc)
	 * @see com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ListValue#clone()
	 */
	public ListValue clone() throws CloneNotSupportedException
	{
		return (ListValue)super.clone();
	}
	
}
