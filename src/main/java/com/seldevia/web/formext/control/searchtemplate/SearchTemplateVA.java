package com.seldevia.web.formext.control.searchtemplate;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;

/**
 * This control manages a search template value chosen from a drop-down list.
 * 
 */
public class SearchTemplateVA extends Control implements ISearchTemplateControl
{
	/**
	 * The control which manages the list of a few attributes.
	 */
	private DropDownList m_actualControl = null;

	/**
	 * @return the current value of the search template control.
	 */
    public String getTemplateValue()
    {
    	// Assumes setDropDownListControl was called first; otherwise this throws
    	// NullPointerException.
    	String value = m_actualControl.getValue();
    	if(value != null)
    	{
    		value = value.trim();
    		if(value.length() == 0)
    		{
    			// Blank or whitespace-only selections count as no value.
    			value = null;
    		}
   		}
    	return value;
    }

	/**
	 * Resets the current value of the search template control.
	 */
    public void resetValue()
    {
    	// Resets to the first option; an empty option list throws IndexOutOfBoundsException.
    	setValue(((Option)m_actualControl.getOptions().get(0)).getValue());
    }

	/**
	 * Sets the current value of the search template control.
	 * 
	 * @param value new value to be set
	 */
    protected void setValue(String value)
    {
    	m_actualControl.setValue(value);
    }

	/**
	 * @return the encapsulated DropDownList control
	 */
    protected DropDownList getDropDownListControl()
    {
    	return m_actualControl;
    }

	/**
	 * Sets the encapsulated DropDownList control
	 * 
	 * @param ctlList the DropDownList control
	 */
    protected void setDropDownListControl(DropDownList ctlList)
    {
    	m_actualControl = ctlList;
    }

}
