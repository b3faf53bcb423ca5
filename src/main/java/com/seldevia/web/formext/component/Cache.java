package com.seldevia.web.formext.component;

import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.Trace;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Cache of the pages rendered for a session when the component dispatcher serves them as a
 * controller (e.g. in a portal, where every portlet of a page is rendered again on each request).
 * A page is kept under the cache id of the request that rendered it (its component URI and query
 * string) and served again for a plain re-render of the same request. The form of a cached page
 * posts its cache id back as "activeid"; a request that posts to a page drops that page, and
 * actions that change data invalidate the whole cache of the session.
 */
public class Cache implements Serializable
{
    /**
     * Session attribute holding the cache of the session.
     */
    private static final String SESSION_CACHE = "__dmfPageCache";

    /**
     * Request parameter holding the cache id of the page a form was posted from.
     */
    private static final String ACTIVE_ID = "activeid";

    /**
     * Request attribute holding the URI of the component being dispatched.
     */
    private static final String COMPONENT_URI = "com.seldevia.web.env.component_uri";

    private final Map m_pages = new HashMap();

    /**
     * Returns the cache of the current session, creating it on first use.
     */
    public static Cache getCache()
    {
        // Locking on the class keeps two requests of one session from each creating and storing a
        // cache; it is a single lock for all sessions.
        synchronized (Cache.class)
        {
            Cache cache = (Cache)SessionState.getAttribute(SESSION_CACHE);
            if (cache == null)
            {
                cache = new Cache();
                SessionState.setAttribute(SESSION_CACHE, cache);
            }
            return cache;
        }
    }

    /**
     * Drops every page cached for the session.
     */
    public static void invalidate(HttpSession session)
    {
        if (session == null)
            return;
        // A session without a cache is left without one; nothing is created here.
        Cache cache = (Cache)session.getAttribute(SESSION_CACHE);
        if (cache != null)
        {
            synchronized (cache.m_pages)
            {
                cache.m_pages.clear();
            }
            if (Trace.CACHE)
                Trace.println("Cache: page cache of session " + session.getId() + " invalidated");
        }
    }

    /**
     * Returns the cache id of the page the request renders: its component URI and query string;
     * null when the request is not dispatched as a component.
     */
    public static String getCacheId(HttpServletRequest request)
    {
        String uri = (String)request.getAttribute(COMPONENT_URI);
        if (uri == null)
            return null;
        String query = request.getQueryString();
        // For example, URI "/comp/x" with query "a=1" gives "/comp/x?a=1"; a missing or empty
        // query gives just "/comp/x".
        return (query != null && query.length() > 0) ? uri + "?" + query : uri;
    }

    /**
     * Returns the page cached for a plain re-render of the request, or null. A request posting
     * from a cached page drops that page.
     */
    public String getPage(HttpServletRequest request)
    {
        String activeId = request.getParameter(ACTIVE_ID);
        synchronized (m_pages)
        {
            // A request carrying activeid drops that page and is never served from the cache,
            // whatever its method.
            if (activeId != null)
            {
                m_pages.remove(activeId);
                return null;
            }
            // Only a GET counts as a plain re-render; other methods without activeid get no page
            // but drop nothing.
            if (!"GET".equalsIgnoreCase(request.getMethod()))
                return null;
            String cacheId = getCacheId(request);
            String page = cacheId != null ? (String)m_pages.get(cacheId) : null;
            if (page != null && Trace.CACHE)
                Trace.println("Cache: serving cached page " + cacheId);
            return page;
        }
    }

    /**
     * Keeps the page rendered for the request.
     */
    public void addPage(HttpServletRequest request, String page)
    {
        String cacheId = getCacheId(request);
        // Requests not dispatched as a component, and null pages, are never cached.
        if (cacheId == null || page == null)
            return;
        synchronized (m_pages)
        {
            // A page for the same cache id replaces the older one.
            m_pages.put(cacheId, page);
        }
    }
}
