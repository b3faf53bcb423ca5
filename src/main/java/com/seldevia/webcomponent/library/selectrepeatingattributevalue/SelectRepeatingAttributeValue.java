package com.seldevia.webcomponent.library.selectrepeatingattributevalue;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.docbase.DocbaseRepeatingAttribute;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Use a locator component to select each repeating attribute value. 
 * It assumes that the type of attribute is repeatable string.
  *
 */
public class SelectRepeatingAttributeValue extends DocbaseRepeatingAttribute implements IReturnListener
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
     * attribute name read from the locator's result rows.
     */
    private String m_strSelectedAttribute = null;

    /**
     * This method is called only once when a component is initialized.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        
	    // Resolved before the selected attribute so subclasses can add arguments during lookup.
	    String locator = getLocator(args);
	    m_strSelectedAttribute = args.get(SELECTEDATTRIBUTE_ARG);
	    if (m_strSelectedAttribute == null || m_strSelectedAttribute.length() < 1)
	    {
	        IConfigElement element = lookupElement(SELECTEDATTRIBUTE);
	        if (element != null)
	          m_strSelectedAttribute = element.getValue();
	    }
	    // Both a locator and an attribute name are needed; without either, the component returns
	    // at once with no value.
	    if (locator == null || locator.length() <= 0 || m_strSelectedAttribute == null || m_strSelectedAttribute.length() <= 0)
	    {
	    	// cannot show the locator
        	// cleanup the parameters, remove the locator id from the page context
        	cleanupPageContext();
			// set the return to filter component. Return with no value.
			setComponentReturn();
	    }
	    else
	    	launchLocatorComponent(locator, args);
    }
    
    protected void launchLocatorComponent(String locator, ArgumentList args)
    {
    	ArgumentList newArgs = new ArgumentList();
		// The incoming arguments are not forwarded; the locator gets only the multiselect flag.
		newArgs.add("multiselect", "true");        // provide multi-select capable.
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
    	// A non-empty argument wins over the "locator" config element; null is returned if neither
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

    /**
     * Call back method after the locator component return its result.
     * @param form. The return Form object.
     * @param info. The values defined by the called component using setReturnValue operation.
     *        The key for the user selections is "_locator_sel":
     *        LocatorItemResultSet rs = (LocatorItemResultSet) info.get("_locator_sel");
     */
    public void onReturn(Form form, Map info)
    {
        if (info != null) 
        {
            List list = new ArrayList();
            LocatorItemResultSet rs = (LocatorItemResultSet) info.get("_locator_sel");
            // A missing or empty result set sets no return value, so the caller keeps its current
            // values.
            if ((rs != null) && rs.first())
            {
                do
                {
                    // Each row must contain the selected attribute; a null column value is
                    // treated as empty.
                    Object attrObject = rs.getObject(m_strSelectedAttribute);
                    String attrValue = attrObject != null ? attrObject.toString() : null;
                    if(attrValue != null && attrValue.length() > 0)
                    	list.add(attrValue);
                }
                while (rs.next());
                // The list may be empty when every row yields an empty string.
                setReturnValue("updateAttributeValues", list);
            }
        }
		// cleanup the parameters, remove the locator id from the page context
		cleanupPageContext();
        // set the return to filter component.
        setComponentReturn();
    }

}
