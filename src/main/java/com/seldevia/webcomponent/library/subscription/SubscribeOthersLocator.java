package com.seldevia.webcomponent.library.subscription;

import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.UserOrGroupLocator;


/**
 *  Wrapper for Locator component that sets properties that are specific to the 
 *  subscribe others functionality.
 */
public class SubscribeOthersLocator extends UserOrGroupLocator
{	
    /**
     * Creates a SubscribeOthersLocatorQuery for this component to use.
     */ 
    protected LocatorQuery createQuery()
    {
        SubscribeOthersLocatorQuery SubscribeOthersQuery = new SubscribeOthersLocatorQuery();        
        // Only the visibility of private and work-queue groups is passed from the component; all
        // other query settings are the query class's defaults.
        SubscribeOthersQuery.setPrivateGroupVisible(getIsPrivateGroupVisible());
        SubscribeOthersQuery.setWorkQueueGroupVisible(getIsWorkQueueGroupVisible());

        return SubscribeOthersQuery;        
    } 	
}
