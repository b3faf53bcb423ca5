/*
 * Keeps two per-thread values, the bound request and a HashMap of cached objects, in
 * ThreadLocalVariable holders. bindHttpRequest and releaseHttpRequest bracket the life of the
 * cache, and get and put read and write the map in between. The map is owned by the thread:
 * nothing here is shared across threads, so no locking is used.
 */
package com.seldevia.web.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Cache of objects that live for one request on the thread serving it. WDKController binds the
 * request at its start and releases it at its end; on release every cached object that is an
 * IResource is cleaned up and the cache is emptied.
 */
public class ThreadLocalCache
{
    /**
     * A cached object that holds resources to be released at the end of the request.
     */
    public static interface IResource
    {
        /**
         * Releases the resources held by the object.
         */
        public void cleanup();
    }

    /**
     * Set by bindHttpRequest and cleared by releaseHttpRequest; null while no request is bound.
     */
    private static ThreadLocalVariable s_request = new ThreadLocalVariable("ThreadLocalCacheRequest");

    /**
     * Null before the first bind or put on the thread and after every release.
     */
    private static ThreadLocalVariable s_cache = new ThreadLocalVariable("ThreadLocalCache");

    /**
     * Binds the request to the current thread and starts an empty cache. Objects already cached
     * on the thread are cleaned up first.
     */
    public static void bindHttpRequest(HttpServletRequest request)
    {
        // Anything a previous bind or put on this thread left behind is cleaned up first, so its
        // resources are not carried into this request.
        releaseHttpRequest(null);
        s_request.setThreadValue(request);
        s_cache.setThreadValue(new HashMap());
    }

    /**
     * Cleans up the cached resources and releases the request from the current thread.
     */
    public static void releaseHttpRequest(HttpServletRequest request)
    {
        try
        {
            Map cache = (Map)s_cache.getThreadValue();
            if (cache != null)
            {
                // copied first, as a cleanup may put or remove entries
                List values = new ArrayList(cache.values());
                for (Iterator it = values.iterator(); it.hasNext();)
                {
                    Object value = it.next();
                    // Values are walked once per entry, so an object cached under two keys has
                    // cleanup called twice.
                    if (value instanceof IResource)
                    {
                        ((IResource)value).cleanup();
                    }
                }
            }
        }
        finally
        {
            // Runs even if a cleanup throws; the thread then keeps no map or request, but the
            // resources after the failing one in the copy are not cleaned up.
            s_cache.setThreadValue(null);
            s_request.setThreadValue(null);
        }
    }

    /**
     * @return the request bound to the current thread, or null
     */
    public static HttpServletRequest getHttpRequest()
    {
        return (HttpServletRequest)s_request.getThreadValue();
    }

    /**
     * @return the object cached under the key for the current request, or null
     */
    public static Object get(String key)
    {
        Map cache = (Map)s_cache.getThreadValue();
        return cache == null ? null : cache.get(key);
    }

    /**
     * Caches an object for the current request; null removes the key. Without a bound request
     * the object is kept until the thread's next bind or release.
     */
    public static void put(String key, Object value)
    {
        Map cache = (Map)s_cache.getThreadValue();
        // Creating the map on demand lets callers cache without checking for a bound request.
        if (cache == null)
        {
            cache = new HashMap();
            s_cache.setThreadValue(cache);
        }
        if (value == null)
        {
            // The map is kept even when this leaves it empty.
            cache.remove(key);
        }
        else
        {
            cache.put(key, value);
        }
    }
}
