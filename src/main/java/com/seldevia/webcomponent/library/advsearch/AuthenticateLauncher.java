package com.seldevia.webcomponent.library.advsearch;

import com.seldevia.com.DfClientX;
import com.seldevia.fc.client.search.IDfSearchSourceMap;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Map;

/**
 * Logs in to reference repositories one at a time. Unless an exact match is required, a repository
 * that fails is handed to setAuthFailed and the next one is tried.
 */
abstract class AuthenticateLauncher implements IActionCompleteListener {
    AuthenticateLauncher(Component component, boolean findExactMatch) {
        m_component = component;
        m_findExactMatch = findExactMatch;
        m_strDocbase = null;
    }

    /**
     * performs authentication for the reference docbase; if there is no
     * reference docbase or it is already connected, does not
     * authenticate and reports the authentication as complete
     */
    public void authenticate() {
        m_strDocbase = getReferenceDocbase();
        if (m_strDocbase != null && !SessionManagerHttpBinding.isConnectedToDocbase(m_strDocbase)) {
            ArgumentList parms = new ArgumentList();
            parms.add("docbase", m_strDocbase);
            // Passed to the launchauthenticate action with the value "1", so this login runs
            // without a login event.
            parms.add("suppressLoginEvent", "1");
            Context context = new Context(Context.getSessionContext());
            ActionService.execute("launchauthenticate", parms, context, m_component, this);
        }
        else {
            onAuthenticationComplete(true);
        }
    }

    public void onComplete(String actionName, boolean success, Map mapData) {
        // onComplete should be called for exactly one database:
        // the one just authenticated
        if (!SessionManagerHttpBinding.isConnectedToDocbase(m_strDocbase)) {
            if (m_findExactMatch) {
                onAuthenticationComplete(false);
            }
            else {
                // not an exact match; but remove the one that failed
                setAuthFailed(m_strDocbase);
                // try the next one
                authenticate();
            }
        }
        else {
            onAuthenticationComplete(true);
        }
    }

    /**
     * called for defining the reference database for the given list
     * of database IDs
     * @return the name of the reference database; null if no such string
     */
    abstract String getReferenceDocbase();

    /**
     * called for removing the given docbase from the list;
     * called if reference database cannot be authenticated
     */
    abstract void setAuthFailed(String docbase);

    /**
     * called after trying to authenticate all possible databases
     */
    abstract void onAuthenticationComplete(boolean success);

    protected static IDfSearchSourceMap getSourcesMap() throws DfException {
        return new DfClientX().getLocalClient()
                .newSearchService(SessionManagerHttpBinding.getSessionManager(),
                        SessionManagerHttpBinding.getCurrentDocbase()).getSourceMap();
    }

    public boolean isAuthenticationRequired () {
        // Also refreshes m_strDocbase, which onComplete later uses.
        m_strDocbase = getReferenceDocbase();
        return !SessionManagerHttpBinding.isConnectedToDocbase(m_strDocbase);
    }

    private String m_strDocbase;
    private Component m_component;
    private boolean m_findExactMatch;
}
