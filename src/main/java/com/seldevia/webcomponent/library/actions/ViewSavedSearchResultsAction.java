/*
 * Opens the stored results of a saved search through the permit-checking component launcher it
 * extends. queryExecute enables the action when the "hasresults" argument is a true value. Lacking
 * that argument, it checks whether the saved search object, loaded in its own docbase's session,
 * reports has_results. execute rewrites the arguments into a saved-results query for the object id
 * and passes them to the superclass.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.search.IDfSmartList;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.action.LaunchComponentWithPermitCheck;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.Trace;

import java.util.Map;

public class ViewSavedSearchResultsAction extends LaunchComponentWithPermitCheck
    implements IActionPrecondition
{

    public ViewSavedSearchResultsAction()
    {
    }

    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean queryExecute(String actionName, IConfigElement config, ArgumentList params, Context context, Component component)
    {
        boolean result = false;
        String objectId = params.get("objectId");
        String hasResults = params.get("hasresults");
        if(hasResults != null && hasResults.trim().length() > 0)
            result = Boolean.parseBoolean(hasResults) || hasResults.equalsIgnoreCase("T") || hasResults.equals("1") || hasResults.equals("1.0");
        else
        if(objectId != null && objectId.trim().length() > 0)
        {
            IDfSessionManager sMgr = null;
            IDfSession session = null;
            try
            {
                DfId id = new DfId(objectId);
                // The docbase comes from the id itself, so the saved search is read from the
                // repository that holds it rather than the current one.
                String docbaseName = DocbaseUtils.getDocbaseNameFromId(id);
                sMgr = SessionManagerHttpBinding.getSessionManager();
                session = sMgr.getSession(docbaseName);
                IDfSmartList list = (IDfSmartList)session.getObject(id);
                if(list.getBoolean("has_results"))
                    return true;
            }
            catch(DfException exception)
            {
                if(Trace.SEARCH)
                    Trace.println(this, (new StringBuilder()).append("Impossible to check if the saved search contains saved results: ").append(exception.getStackTraceAsString()).toString());
                result = false;
            }
            finally
            {
                // Release runs in finally, so the session obtained here is given back even on the
                // early return when has_results is true.
                if(sMgr != null && session != null)
                    sMgr.release(session);
            }
        }
        return result;
    }

    public boolean execute(String actionName, IConfigElement config, ArgumentList params, Context context, Component component, Map args)
    {
        String objectId = params.get("objectId");
        if(objectId == null || objectId.length() < 1)
            throw new IllegalArgumentException("object id must be specified");
        // Existing values are replaced, so the launched component always gets a saved-results
        // query keyed by this object id.
        params.replace("queryType", "savedResults");
        params.replace("query", objectId);
        String navigation = params.get("navigation");
        // A navigation value from the caller is kept; only an absent or empty one defaults to
        // "returnjump".
        if(null == navigation || navigation.length() == 0)
            params.add("navigation", "returnjump");
        return super.execute(actionName, config, params, context, component, args);
    }
}
