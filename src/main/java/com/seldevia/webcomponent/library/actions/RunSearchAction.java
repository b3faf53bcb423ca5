package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.search.DfQueryFormatException;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.action.LaunchComponentWithPermitCheck;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.io.IOException;
import java.util.Map;

/**
 * Implementation of Run Search.
 * Inherits from LaunchComponentWithPermitCheck.
 *
 */
public class RunSearchAction extends LaunchComponentWithPermitCheck
    implements IActionPrecondition
{

    public RunSearchAction()
    {
    }

    /**
     * @return - parameters that are required for action precondition execution.
     */
    public String[] getRequiredParams()
    {
        return new String[]{
            "objectId"
        };
    }

    /**
     * The following command parameters determine whether Run Search option will be enabled.
     * 
     * @param action - command name.
     * @param cfgElement - commad definition in actions file.
     * @param args - command parameters passed in URL.
     * @param context - object that was clicked by the mouse, unused here.
     * @param component - calling component, unused here.
     * @return boolean value for enabling the command, true if enabled, false if disabled.
     */
    public boolean queryExecute(String action, IConfigElement cfgElement, ArgumentList args, Context context, Component component)
    {
        boolean enabled = false;
        String objectId = args.get("objectId");
        String searchType = args.get("querydeftype");
        // querydeftype takes precedence over objectId. When it is set, no object lookup happens. A
        // blank or whitespace-only type falls through to the saved-search lookup.
        if(searchType != null && searchType.trim().length() > 0)
            enabled = "passthrough_query".equals(searchType) || "query_builder".equals(searchType) || "".equals(searchType);
        else
        if(objectId != null && objectId.trim().length() > 0)
            enabled = SearchUtil.getSmartListObject(objectId) != null;
        return enabled;
    }

    /**
     * Launches the search for the saved search, or reports an error if it cannot be loaded.
     */
    public boolean execute(String action, IConfigElement cfgElement, ArgumentList execParams, Context context, Component caller, Map completionArgs)
    {
        boolean done = false;
        String objectId = execParams.get("objectId");
        if(objectId == null || objectId.length() < 1)
            throw new IllegalArgumentException("object id must be specified");
        // These values overwrite any queryType and query passed in, so the launched component
        // always loads the saved search by this object id.
        execParams.replace("queryType", "objectId");
        execParams.replace("query", objectId);
        String navParam = execParams.get("navigation");
        // returnjump is used only when navigation is absent or empty. A caller-supplied value is
        // kept.
        if(null == navParam || 0 == navParam.length())
            execParams.add("navigation", "returnjump");
        Exception thrown = null;
        try
        {
            // The saved search is loaded here only to check that a query definition can be built
            // from it. A null definition counts as a failure, just like the caught exceptions.
            done = SearchUtil.getSearchStoreService().loadSearch(objectId).getSmartListDefinition(SearchUtil.getSearchService()).getQueryDefinition() != null;
        }
        catch(IOException ie)
        {
            done = false;
            thrown = ie;
        }
        catch(DfQueryFormatException dfe)
        {
            done = false;
            thrown = dfe;
        }
        catch(DfException dfe)
        {
            done = false;
            thrown = dfe;
        }
        // On failure the component is not launched. The error is reported as unsupported search
        // type, and thrown is null when the definition itself was null.
        if(done)
            done = super.execute(action, cfgElement, execParams, context, caller, completionArgs);
        else
            WebComponentErrorService.getService().setNonFatalError(caller, "MSG_UNSUPPORTED_SEARCH_TYPE", thrown);
        return done;
    }
}
