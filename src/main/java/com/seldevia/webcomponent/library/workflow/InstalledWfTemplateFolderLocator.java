/*
 * Lists container contents with the unfiltered container locator's query, adding only the FOR
 * RELATE permit snippet.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.UnfilteredContainerSysObjectLocator;

public class InstalledWfTemplateFolderLocator extends UnfilteredContainerSysObjectLocator
{
    protected LocatorQuery createQuery()
    {
        LocatorQuery query = super.createQuery();
        query.setSelectForPermitSnippet(" FOR RELATE ");

        return query;
    }
}
