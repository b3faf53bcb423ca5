package com.seldevia.web.formext.config;

import com.seldevia.web.common.SessionState;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.HttpPreferences;
import com.seldevia.web.env.PreferenceRepository;
import com.seldevia.web.env.RepositoryPreferencesStore;
import com.seldevia.web.env.jsr168.Jsr168Preferences;
import com.seldevia.web.env.standalone.StandaloneJsr168Environment;

import javax.servlet.http.HttpServletRequest;

/**
 * Gives access to the preference store of the current user. The store is chosen when a request
 * is bound: in a portal environment the portal's preferences (through the environment's
 * preference contract), otherwise the repository preference store of the session when the
 * preference repository is enabled, and the cookie store when it is not.
 */
public class PreferenceService
{
    /**
     * Store of the current request, set by bindHttpRequest and cleared by releaseHttpRequest.
     * Clearing matters because request threads are reused, and the next request must not see this
     * request's store.
     */
    private static final ThreadLocal s_store = new ThreadLocal();
    /**
     * Re-entrancy flag, set while lookupPreference reads from the store. A configuration lookup
     * made by the store during that read gets null instead of recursing into the store again.
     */
    private static final ThreadLocal s_reading = new ThreadLocal();

    private PreferenceService()
    {
    }

    /**
     * @return the preference store of the current request; the cookie store when no request is
     *         bound
     */
    public static IPreferenceStore getPreferenceStore()
    {
        IPreferenceStore store = (IPreferenceStore)s_store.get();
        if (store == null)
        {
            // With no request bound, a new cookie store is returned on each call. It is not bound
            // to the thread.
            store = new HttpPreferences();
        }
        return store;
    }

    /**
     * Selects the preference store for the request and binds it to the thread. Called by the
     * controller after the environment is bound.
     */
    public static void bindHttpRequest(HttpServletRequest request)
    {
        s_store.set(createStore());
    }

    /**
     * Releases the store bound to the thread.
     */
    public static void releaseHttpRequest(HttpServletRequest request)
    {
        s_store.set(null);
        // The flag is also cleared, so the next request on this thread starts without it.
        s_reading.set(null);
    }

    /**
     * Reads a preference for a configuration lookup. Returns null when no request is bound, and
     * for lookups the preference store itself makes while reading.
     */
    static String lookupPreference(String strKey)
    {
        IPreferenceStore store = (IPreferenceStore)s_store.get();
        if (store == null || s_reading.get() != null)
        {
            return null;
        }
        // The flag is set before reading, so any lookup that readString itself triggers sees it.
        s_reading.set(Boolean.TRUE);
        try
        {
            return store.readString(strKey);
        }
        finally
        {
            s_reading.set(null);
        }
    }

    private static IPreferenceStore createStore()
    {
        AbstractEnvironment environment = EnvironmentService.getEnvironment();
        // the standalone portlet container has no portal store: its preference contract reads this service's store
        if (environment != null && environment.isPortalEnvironment() && environment.getPreferenceContract() != null
            && !(environment instanceof StandaloneJsr168Environment))
        {
            return new Jsr168Preferences();
        }
        if (PreferenceRepository.getInstance().getEnabled())
        {
            // The repository store already kept in the session is reused, so its state lasts
            // across requests.
            IPreferenceStore store = (IPreferenceStore)SessionState.getAttribute(RepositoryPreferencesStore.class.getName());
            return (store != null) ? store : new RepositoryPreferencesStore();
        }
        return new HttpPreferences();
    }
}
