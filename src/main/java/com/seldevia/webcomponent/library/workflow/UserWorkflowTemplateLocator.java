/*
 * Lists workflow templates: the locator fixes its type to dm_process before the base
 * initialization runs, and builds a query that carries a FOR RELATE permit clause and honours
 * private cabinet visibility. The preset selector supplies object names that the query class turns
 * into a filter.
 */
package com.seldevia.webcomponent.library.workflow;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.preset.ObjectSelector;
import com.seldevia.web.preset.Selector;
import com.seldevia.webcomponent.library.locator.LocatorQuery;
import com.seldevia.webcomponent.library.locator.SysObjectLocator;

public class UserWorkflowTemplateLocator extends SysObjectLocator
{
    protected LocatorQuery createQuery()
    {
        UserWorkflowTemplateLocatorQuery query = new UserWorkflowTemplateLocatorQuery();
        query.setSelectForPermitSnippet(" FOR RELATE ");
        query.setPrivateCabinetVisible(m_fIsPrivateCabinetVisible);
        return query;
    }

    public void onInit(ArgumentList arguments)
    {
        // Set before super.onInit so the type is already in place when the base initialization
        // runs.
        setInitialDocbaseType("dm_process");
        super.onInit(arguments);
    }
    
    protected String getPresetItemId()
    {
        return "workflow_template_filter";
    }

    protected Selector getPresetSelector()
    {
        // Preset entries come from the object_name of dm_process objects under the
        // workflow_template_filter item.
        ObjectSelector selector = new ObjectSelector(getConfigBasePath(), getPresetItemId(), getContext());
        selector.setDocbaseType("dm_process");
        selector.setSelectAttr("object_name");
        return selector;
    }
}
