/*
 * Uses the recent-objects locator's query unchanged, except that it adds a FOR RELATE permit
 * snippet to the select.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.RecentSysObjectLocator;

/**
 * Selects the recent objects with the RELATE permit snippet.
 */
public class InstalledRecentWfTemplateLocator extends RecentSysObjectLocator
{
    protected LocatorQuery createQuery()
    {
        // Starting from the base query keeps all of its other settings.
        LocatorQuery query = super.createQuery();
        query.setSelectForPermitSnippet(" FOR RELATE ");
        return query;
    }
}
