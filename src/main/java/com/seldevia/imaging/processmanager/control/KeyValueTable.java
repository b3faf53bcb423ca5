package com.seldevia.imaging.processmanager.control;

import com.seldevia.imaging.processmanager.configuration.data.action.service.impl.ListValue;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.ControlHierarchyHelper;
import com.seldevia.web.form.control.Radio;

import java.util.List;

/**
 * Control that holds a list of records, each rendered as a radio button with
 * a label (the key) followed by the description of that record (the text).
 * Both the elements (key and text) can have their own 'id' set in the JSP code.
 *
 */

public class KeyValueTable extends Control
{
    // style specified in the JSP along with the tag declaration
    private String m_style = null;
    // css specified in the JSP along with the tag declaration
    private String m_cssClass = null;
    // column id to be used to identify the radio button/key value
    private String m_keyColumnId = null;
    // column id to be used to identify the text/description value
    private String m_valueColumnId = null;
    // values displayed under this control
    private List<ListValue> m_values;
    // the value returned by this control
    private String m_value;
    
    // constant
    public static final String LIST_GROUP = "valueListGroup";

    /**
     * The value starts as an empty string, so getValue returns "" before any submit.
     */
    public KeyValueTable()
    {    	
    	m_value = "";
    }

    public String getStyle()
    {
    	return m_style;
    }

    public void setStyle(String style)
    {
    	m_style = style;
    }

    public String getCssClass()
    {
    	return m_cssClass;
    }

    public void setCssClass(String cssClass)
    {
        m_cssClass = cssClass;
    }
    
    public String getKeyColumnId()
    {
    	return m_keyColumnId;
    }

    public void setKeyColumnId(String keyColumnId)
    {
        m_keyColumnId = keyColumnId;
    }
    
    public String getValueColumnId()
    {
    	return m_valueColumnId;
    }

    public void setValueColumnId(String valueColumnId)
    {
        m_valueColumnId = valueColumnId;
    }
    
    public List<ListValue> getValues()
    {
        return m_values;
    }
    
    public void setValues(List<ListValue> values)
    {
    	m_values = values; 
    }

    /**
     * This reads the selected entry of the radio group from the request. If the parameter is
     * missing, the current value is kept.
     */
    public void updateStateFromRequest()
    {
    	String updatedValue = Util.getRequestParameter(getPageContext().getRequest(), LIST_GROUP);
    	
    	// map a submitted element name back to the name of its radio control
        for (Control control : ControlHierarchyHelper.findContainedControlsWithClass(getForm(), Radio.class))
        if (control.getNonRenderElementName().equals(updatedValue))
    	   updatedValue = control.getName();
    		
    	// The null check comes after the mapping because an absent parameter stays null through
    	// it.
    	if (updatedValue != null) 
        {            
    		setValue(updatedValue);            
        }

    }
	
    /**
     * This holds the selected entry's value, which is matched against ListValue.getValue when
     * rendering.
     */
    public String getValue()
    {
        return m_value;
    }
    
    public void setValue(String value)
    {
    	m_value = value; 
    }

}
