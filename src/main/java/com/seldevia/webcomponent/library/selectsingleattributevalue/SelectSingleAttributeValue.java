package com.seldevia.webcomponent.library.selectsingleattributevalue;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.docbase.DocbaseSingleAttribute;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Map;

/**
 * Use a locator component to select a single attribute value. 
 *
 */
public class SelectSingleAttributeValue extends DocbaseSingleAttribute implements IReturnListener
{

     /**
     * The config element naming the locator component.
     */
    public static final String LOCATOR = "locator";

    /**
     * A constant used to locate the component name defined in the component argument list.
     */
    public static final String LOCATOR_ARG = LOCATOR;
    
     /**
     * The config element naming the selected attribute.
     */
    public static final String SELECTEDATTRIBUTE = "selectedattribute";

    /**
     * A constant used to locate the selected attribute defined in the component argument list.
     */
    public static final String SELECTEDATTRIBUTE_ARG = "selectedAttribute";
    
    /**
     * attribute name read from the locator's result row.
     */
    private String m_strSelectedAttribute = null;

     /**
      * Selection needs both a locator and an attribute name; if either is missing, the component
      * returns immediately with no value.
      */
     public void onInit(ArgumentList args)
    {
        super.onInit(args);
        
        // The locator is looked up first, since subclasses may add arguments such as a room id
        // during that lookup.
        String locator = getLocator(args);
        // A non-empty argument overrides the "selectedattribute" config element.
        m_strSelectedAttribute = args.get(SELECTEDATTRIBUTE_ARG);
        if (m_strSelectedAttribute == null || m_strSelectedAttribute.length() < 1)
        {
            IConfigElement element = lookupElement(SELECTEDATTRIBUTE);
            if (element != null)
              m_strSelectedAttribute = element.getValue();
        }
        if (locator == null || locator.length() <= 0 || m_strSelectedAttribute == null || m_strSelectedAttribute.length() <= 0)
        {
        	// cannot show the locator, cleanup the parameters, remove the locator id from the page context                                 
        	cleanupPageContext();
            // set the return to filter component. Return with no value.                                                                   
            setComponentReturn();
        }
        else
        	launchLocatorComponent(locator, args);
    }
    
    protected void launchLocatorComponent(String locator, ArgumentList args)
    {
        // The locator starts with no arguments and no multiselect flag, so it allows only one
        // selection.
        ArgumentList newArgs = new ArgumentList();                                                                                         
        setComponentNested(locator, newArgs, getContext(), this);                                                                  
    }

    /**
     * get the locator for the control from the init arguments and component definition.
     * Initial arg overrides component definition.
     * 
     * the parameters
     * @param args. 
     */
    protected String getLocator(ArgumentList args)
    {
        // A non-empty "locator" argument overrides the config element; null is returned if neither
        // is set.
        String locator = args.get(LOCATOR_ARG);
        if (locator == null || locator.length() < 1)
        {
            IConfigElement element = lookupElement(LOCATOR);
            if (element != null)
              locator = element.getValue();
        }
        return locator;
    }

    public void onReturn(Form form, Map info)
    {
        if (info != null)
        {
            LocatorItemResultSet rs = (LocatorItemResultSet)info.get("_locator_sel");
            // Only the first row is used, even if the locator returned more.
            if(rs != null && rs.first())
            {
                // The selected attribute must be present in the row; a null column value is
                // treated as empty.
                Object attrObject = rs.getObject(m_strSelectedAttribute);
                String attrValue = attrObject != null ? attrObject.toString() : null;
                if(attrValue != null && attrValue.length() > 0)
                {
                    // An empty value sets no return value, so the caller's value stays unchanged.
                    setReturnValue("updateAttributeValue", attrValue);
                }
            }
        }
        
        // cleanup the parameters, remove the locator id from the page context
        cleanupPageContext();
        // set the return to filter component.
        setComponentReturn();
    }


}
