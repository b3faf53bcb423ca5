/*
 * Container control that gathers query values from its named child search-template controls.
 * getValues returns a map keyed by child id, holding only the non-null template values of children
 * whose names are in the configured list. resetControlValues drops the stored old values and
 * resets every child that implements ISearchTemplateControl.
 */
package com.seldevia.web.formext.control.searchtemplate;

import com.seldevia.web.common.Trace;
import com.seldevia.web.form.Control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SearchTemplateFreeList extends com.seldevia.web.form.Control {
	
	private String m_strObjectId = null;
	private String m_cssclassInputText = null;
    private String m_cssclassLabel = null;
    private String m_width = null;
    /**
     * Names of the children to read; null or empty makes getValues return null.
     */
    private ArrayList<String> m_controlNames = null;
    /**
     * Only set, read or nulled here; resetControlValues discards it.
     */
    private Map<String,Object> m_defaultValues = null;


    /////////////////////////////////////////////////////////////////////////////
    // Getter & Setter
    /////////////////////////////////////////////////////////////////////////////
    
    public void setObjectId(String strID) {
		m_strObjectId = strID;
	}
    
    public String getObjectId() {
    	return m_strObjectId;
    }
    
    public void setCssclassinputtext(String cssClass) {
        m_cssclassInputText = cssClass;
    }

    public String getCssclassinputtext() {
        return m_cssclassInputText;
    }

    public void setCssclasslabel(String cssClass) {
        m_cssclassLabel = cssClass;
    }

    public String getCssclasslabel() {
        return m_cssclassLabel;
    }

    public void setWidth(String width) {
        m_width = width;
    }

    public String getWidth() {
        return m_width;
    }

    public void setControlNames(ArrayList<String> controlNames) {
        m_controlNames = controlNames;
    }

    public ArrayList<String> getControlNames() {
        return m_controlNames;
    }
    
    public void setOldValues(Map<String,Object> values) {
        m_defaultValues = values;
    }

    public Map<String,Object> getOldValues() {
        return m_defaultValues;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Public Methods
    /////////////////////////////////////////////////////////////////////////////
    public void resetControlValues() {
        m_defaultValues=null;
        Iterator<Control> it = this.getContainedControlsList().iterator();
        while(it.hasNext()) {
            Control childControl = it.next(); 
            // Children that are not search-template controls are left untouched.
            if(childControl instanceof ISearchTemplateControl){
                ((ISearchTemplateControl) childControl).resetValue();
            }
        }
    }

    public Map<String,Object> getValues() {

        Map<String,Object> values = null;

        if(m_controlNames != null && !m_controlNames.isEmpty()){
            // Sized to the name count, since at most that many entries are expected.
            values = new HashMap<String, Object>(m_controlNames.size());

            Iterator it = getContainedControls();
            while(it.hasNext()){
                Control childControl = (Control) it.next();

                // Matches on name but stores by id. A matched child must implement
                // ISearchTemplateControl, or the cast fails.
                if(m_controlNames.contains(childControl.getName())){
                    String strValue = ((ISearchTemplateControl)childControl).getTemplateValue();
                    // Null values, such as blank or invalid dates, are left out, so the map may be
                    // empty.
                    if(strValue != null) {
                        values.put(childControl.getId(), strValue);
						if(Trace.SEARCH) {
							Trace.println("control id found = '" +
									childControl.getId() + "' and value(s) = '" + strValue + "'");
						}
                    }
                }
            }
        }

        // Null when no names are configured, otherwise a possibly empty map.
        return values;
    }
}
