/*
 * Decides whether the transformation action is enabled by asking whether the transformation
 * service is available for the component's docbase. The answer is kept in session state under a
 * key built from the docbase name, so only the first check per docbase in a session calls the
 * service, and later checks return the stored Boolean. A DfException from the session or the
 * service is traced and makes the check return false.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.dam.df.transform.ICTSService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class TransformationActionPrecondition
    implements IActionPrecondition
{

    /**
     * Holds the same text as the suffix appended to the docbase name when the cache key is built.
     */
    private static final String TRANSFORM_SERVICE_AVAILABLE_CACHE = "TransformServiceAvailable";


    public String[] getRequiredParams()
    {
        return (new String[] {
            "objectId"
        });
    }

    public boolean queryExecute(String actionName, IConfigElement configElement, ArgumentList params, Context context, Component comp)
    {
        boolean isTransformServiceAvailable = false;
        IDfSession session = null;
        try
        {
            session = comp.getDfSession();
            // The key is per docbase, e.g. docbase "sales" gives "salesTransformServiceAvailable",
            // so answers for different docbases in one session do not overwrite each other.
            String serviceKey = (new StringBuilder()).append(session.getDocbaseName()).append("TransformServiceAvailable").toString();
            Boolean state = (Boolean)SessionState.getAttribute(serviceKey);
            if(state != null)
                return state.booleanValue();
            // Cache a negative result first so a failing lookup is not retried for this docbase
            SessionState.setAttribute(serviceKey, Boolean.FALSE);
            ICTSService ctsService = (ICTSService)DfClient.getLocalClient().newService(com.seldevia.services.dam.df.transform.ICTSService.class.getName(), SessionManagerHttpBinding.getSessionManager());
            isTransformServiceAvailable = ctsService.isCTSServiceAvailable(session);
            // Replaces the provisional false with the service's real answer once the call returns
            // without throwing.
            SessionState.setAttribute(serviceKey, Boolean.valueOf(isTransformServiceAvailable));
        }
        catch(DfException e)
        {
            Trace.println(this, e.getMessage());
            isTransformServiceAvailable = false;
        }
        return isTransformServiceAvailable;
    }
}
