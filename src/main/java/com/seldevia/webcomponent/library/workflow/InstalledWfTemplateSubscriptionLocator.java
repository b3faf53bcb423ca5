/*
 * Subscription locator whose query differs from the base only in the FOR RELATE permit snippet.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.SubscriptionLocator;

public class InstalledWfTemplateSubscriptionLocator extends SubscriptionLocator
{
    protected LocatorQuery createQuery()
    {
        LocatorQuery query = super.createQuery();
        query.setSelectForPermitSnippet(" FOR RELATE ");

        return query;
    }
}
