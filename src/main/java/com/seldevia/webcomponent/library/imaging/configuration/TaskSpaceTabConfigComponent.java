/*
 * Base component for tab configuration forms: it records whether a new item is being edited, wraps
 * configuration fragments in a data element and makes commit depend on validation.
 * getConfigDataXML returns an empty string at this level.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;

public class TaskSpaceTabConfigComponent extends Component 
{
    //configuring base component
    private boolean m_isNew = true;
    protected static final String TAG_DATA_START = "<data>";
    protected static final String TAG_DATA_END = "</data>";
    
    public TaskSpaceTabConfigComponent()
    {
        
    }
       
    /**
     * m_isNew stays true only when the isNew argument parses as true, which Boolean.valueOf
     * accepts in any letter case; a missing or any other value means edit.
     */
    public void onInit(ArgumentList args)
    {
        if (args.get("isNew")==null ||
            !Boolean.valueOf(args.get("isNew")).booleanValue())
            m_isNew = false;
        super.onInit(args);
    }
    
    public String getConfigDataXML() throws ConfigServiceException
    {
        return "";
    }
    
    /**
     * For example, "<a/>" becomes "<data><a/></data>"; the content is joined as given, without
     * escaping.
     */
    protected String addDataTag(String configs)
    {
        return TAG_DATA_START + configs + TAG_DATA_END;
    }
    
    protected boolean isNew()
    {
        return m_isNew;
    }
    
    public boolean canCommitChanges()
    {
        // validate runs before getIsValid is read, so the result reflects the current field
        // values.
        validate();
        return getIsValid();
    }
}
