/*
 * Decides whether a revise-search-template command is enabled for the search named by queryId, and
 * when it runs, launches the configured component with the template's object id added. Both
 * methods look up the SearchInfo for queryId and read its dmc_search_template_id property.
 * queryExecute also requires a query builder, the template service on the current docbase and an
 * existing template object. execute adds objectId only when the service is on and the template
 * resolves.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.action.LaunchComponent;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.library.search.SearchInfo;

import java.util.Map;

public class ReviseSearchTemplateAction
        extends LaunchComponent
        implements IActionPrecondition
{

    public ReviseSearchTemplateAction()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "queryId"
        });
    }

    /**
     * Enabled only when every check passes: a non-empty queryId, a SearchInfo with a query
     * builder, the template service on the current docbase, and a non-null template object for the
     * stored id. Any failing step leaves the result false.
     */
    public boolean queryExecute(String action, IConfigElement cfgElement, ArgumentList args, Context context, Component component)
    {
        boolean enabled = false;
        String queryId = args.get("queryId");
        if(queryId != null && queryId.length() > 0)
        {
            SearchInfo srcInfo = SearchInfo.getInstance(queryId);
            if(srcInfo != null && srcInfo.getQueryBuilder() != null && SearchUtil.isSearchTemplateServiceEnabled(SessionManagerHttpBinding.getCurrentDocbase()))
            {
                String objectId = (String)srcInfo.getProperties().get("dmc_search_template_id");
                if(objectId != null && SearchUtil.getSearchTemplateObject(objectId) != null)
                    enabled = true;
            }
        }
        return enabled;
    }

    public boolean execute(String action, IConfigElement cfgElement, ArgumentList execParams, Context context, Component caller, Map completionArgs)
    {
        // A missing or empty queryId throws IllegalArgumentException before any lookup is made.
        String queryId = execParams.get("queryId");
        if(queryId == null || queryId.length() < 1)
            throw new IllegalArgumentException("queryId must be specified.");
        // If the service is off, no SearchInfo exists or the template cannot be found, control
        // still falls through to the superclass launch, just without objectId.
        if(SearchUtil.isSearchTemplateServiceEnabled(SessionManagerHttpBinding.getCurrentDocbase()))
        {
            SearchInfo srcInfo = SearchInfo.getInstance(queryId);
            if(srcInfo != null)
            {
                String objectId = (String)srcInfo.getProperties().get("dmc_search_template_id");
                if(objectId != null && SearchUtil.getSearchTemplateObject(objectId) != null)
                {
                    // objectId is added only after the template object has been confirmed to
                    // exist.
                    execParams.add("objectId", objectId);
                    execParams.replace("queryId", queryId);
                }
            }
        }
        return super.execute(action, cfgElement, execParams, context, caller, completionArgs);
    }
}
