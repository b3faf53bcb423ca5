package com.seldevia.web.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache whose entries are made by a factory on first use and made again once they are older
 * than the timeout.
 */
public class TimeBasedCache
{
    /**
     * Makes the value of a cache entry.
     */
    public static interface IFactory
    {
        /**
         * @param key the key of the entry
         * @return the value for the key
         */
        public Object create(Object key);
    }

    private final long m_lTimeout;

    private final IFactory m_factory;

    /** key -> Entry */
    private final Map m_entries = new HashMap();

    /**
     * @param lTimeout the lifetime of an entry, in milliseconds
     * @param factory makes the values
     */
    public TimeBasedCache(long lTimeout, IFactory factory)
    {
        m_lTimeout = lTimeout;
        m_factory = factory;
    }

    /**
     * @param key the key
     * @return the cached value for the key; made by the factory if there is none or it has
     *         expired
     */
    public Object get(Object key)
    {
        long now = System.currentTimeMillis();
        synchronized (m_entries)
        {
            Entry entry = (Entry)m_entries.get(key);
            // An entry stays valid up to and including m_lTimeout ms after creation. With timeout
            // 60000 and creation at 1000, it is served through 61000 and made again from 61001.
            if (entry != null && now - entry.m_lCreated <= m_lTimeout)
            {
                return entry.m_value;
            }
        }
        // made outside the lock, as the factory may take long (e.g. a repository query)
        Object value = m_factory.create(key);
        synchronized (m_entries)
        {
            // The age counts from before the factory ran, as now was taken at the start of get.
            m_entries.put(key, new Entry(value, now));
        }
        return value;
    }

    private static final class Entry
    {
        private final Object m_value;

        private final long m_lCreated;

        private Entry(Object value, long lCreated)
        {
            m_value = value;
            m_lCreated = lCreated;
        }
    }
}
