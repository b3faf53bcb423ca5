package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Description:  This class is used to identify from which component an action was launched.  The components
 * from which the action may not be launched are configured as &lt;disallow&gt; child elements of the
 * precondition element, each holding a component id as its value.
 */
public class LaunchFromComponentPrecondition  implements IActionPrecondition
{
    // these are the known Configuration file identifiers (elements, attributes, that identify component definitions parts
    protected final static String ELEM_NAME_DISALLOW = "disallow";
	
    
    /*-----------------------------------------------------------------------*/
    
    /** 
     * 
     * @see com.seldevia.web.formext.action.IActionPrecondition#getRequiredParams()
     */
    public String[] getRequiredParams()
    {
        String[] requiredParams = {"objectId"};
        return requiredParams;
    }
    
    /*-----------------------------------------------------------------------*/
    
    /**
     * Determine if the control that fired the action is targeted by the control of 
     * the action definition.  
     * 
     * @see com.seldevia.web.formext.action.IActionPrecondition#queryExecute(java.lang.String, com.seldevia.web.formext.config.IConfigElement, com.seldevia.web.common.ArgumentList, com.seldevia.web.formext.config.Context, com.seldevia.web.formext.component.Component)
     */
    public boolean queryExecute(String          actionName,
                                IConfigElement  element, 
                                ArgumentList    arguments, 
                                Context context, 
                                Component component)
    {
        // An empty list, meaning no disallow children, allows launch from any component.
        List disallowedIds = getDisallowedComponentIds(element);
        if ( disallowedIds.size() == 0)
            return true;
        
        // if the id of the firing component matches a disallowed id, then we go no further.
        String firingCompId = component.getComponentId();
        // Exact, case-sensitive match against the firing component's id.
        if ( disallowedIds.contains(firingCompId))
            return false;
        else
            return true;

    }
    
    /*------------------------------------------------------------*/

    /**
     * Return a list of component ids from which the action
     * that uses this precondition may not be launched
     * @param element configuration element whose &lt;disallow&gt; children are read
     * @return list of disallowed component ids
     */
    protected List<String> getDisallowedComponentIds(IConfigElement element)
    {
        List<String> disallowedIds = new ArrayList<String>();

        // iterate over all occurrences of <disallow .../> and extract the id value
        IConfigElement child = null;
        // Only direct children named disallow count; other child elements are ignored.
        for (Iterator<IConfigElement> allChildren = element.getChildElements(); allChildren.hasNext(); )
        {
            child = allChildren.next();
            if ( ELEM_NAME_DISALLOW.equals(child.getName()) )
            {
               disallowedIds.add(child.getValue());

            }
        }
        
        return disallowedIds;
    }

}
