/*
 * Holds the display label and submitted value of one option inside a select list; the accessors
 * store and return them unchanged, with no validation.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.form.Control;

/**
 * Option class.
 * 
 * This is a class used to represent options control inside select list drop
 * downs. 
 *
 * This class manages state for option tag which is defined inline as a
 * &lt;dmf:option&gt; component inside HTML template.
 *
 * The following &lt;dmf:option&gt; component properties can be specified
 * inline in HTML template:
 * <dl>
 * <dt>label
 * <dd>A text displayed in HTML form. 
 * <dt>value
 * <dd>Form parameter name used to pass value to form.
 * </dl>
 */
public class Option extends Control  
{
	// label
	private String m_strLabel		        = null;
	// parameter value
	private String m_strValue		        = null;   
	
	/**
	 * Gets label for option.
	 * @return String The label for option.
	 */	
    public String getLabel()
    {
        return m_strLabel;
    }
    
    /**
     * Sets the label for option
     * @param label The label for option
     */
    public void setLabel(String label)
    {
        m_strLabel = label;
    }
    
	/**
	 * Gets a parameter value for option .
	 * @return String The parameter value for option.
	 */
    public String getValue()
    {
        // Null until setValue is called, so callers get null rather than an empty string.
        return m_strValue;
    }
    
    /**
     * Sets the parameter value for option.
     * @param v The parameter value for option.
     */
    public void setValue(String v)
    {
        m_strValue = v;
    }
}
