package com.seldevia.web.formext.config;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * A per-thread cache of the scope values the qualifiers compute for lookup contexts, for a
 * bounded stretch of work (e.g. rendering one datagrid row, or evaluating many actions) during
 * which the qualifiers' inputs do not change. While it is started, lookups made with the same
 * context reuse the scope values instead of asking the qualifiers again.
 * <p>
 * Contexts are matched by identity; when context tracking is switched on they are matched by
 * their values, so distinct context objects with equal values share their scope values.
 */
public class BoundedContextCache
{
    private static final ThreadLocal s_instance = new ThreadLocal();

    private final Map m_byIdentity = new IdentityHashMap();
    private final Map m_byValue = new HashMap();
    private IQualifier[] m_qualifiers;
    private boolean m_bTrackContext = false;

    private BoundedContextCache()
    {
    }

    /**
     * Starts a cache on this thread unless one is started already.
     *
     * @return true if this call started it; only then should the caller end it
     */
    public static boolean conditionalStart()
    {
        // Only the outermost start creates a cache; a nested start returns false, so an inner
        // caller does not end the cache an outer caller is still using.
        if (s_instance.get() != null)
        {
            return false;
        }
        s_instance.set(new BoundedContextCache());
        return true;
    }

    /**
     * @return true if a cache is started on this thread
     */
    public static boolean isStarted()
    {
        return s_instance.get() != null;
    }

    /**
     * Ends the cache of this thread and drops what it holds.
     */
    public static void end()
    {
        // Ends the cache whoever started it, so call this only after conditionalStart returned
        // true.
        s_instance.set(null);
    }

    /**
     * @return the cache started on this thread
     * @throws IllegalStateException when none is started
     */
    public static BoundedContextCache getInstance()
    {
        BoundedContextCache cache = (BoundedContextCache)s_instance.get();
        if (cache == null)
        {
            throw new IllegalStateException("BoundedContextCache is not started on this thread");
        }
        return cache;
    }

    /**
     * @return the cache started on this thread, or null
     */
    static BoundedContextCache getStartedInstance()
    {
        return (BoundedContextCache)s_instance.get();
    }

    /**
     * @return true if contexts are matched by their values
     */
    public boolean isContextTracked()
    {
        return m_bTrackContext;
    }

    /**
     * Switches matching of contexts by value on or off.
     */
    public void trackContext(boolean bTrack)
    {
        m_bTrackContext = bTrack;
    }

    /**
     * @return the cached scope values of the context, computed on first use
     */
    ScopeValues getScopeValues(IQualifier[] qualifiers, Context context)
    {
        // The arrays are compared by reference, so any reload that builds a new qualifier array
        // drops both maps, whichever mode filled them.
        if (m_qualifiers != qualifiers)
        {
            // the configuration was reloaded with other qualifiers
            m_byIdentity.clear();
            m_byValue.clear();
            m_qualifiers = qualifiers;
        }
        // A null context is keyed as the session context, but the scope values below are still
        // built from the context as passed.
        Context key = (context == null) ? Context.getSessionContext() : context;
        // Switching tracking does not clear the other map; its entries are kept and used again
        // when the mode is switched back.
        Map map = m_bTrackContext ? m_byValue : m_byIdentity;
        // In tracking mode the key is a new Context, matched in the HashMap through equals and
        // hashCode rather than through the caller's object.
        Object mapKey = m_bTrackContext ? (Object)new Context(key) : key;
        ScopeValues values = (ScopeValues)map.get(mapKey);
        if (values == null)
        {
            values = new ScopeValues(qualifiers, context);
            map.put(mapKey, values);
        }
        return values;
    }
}
