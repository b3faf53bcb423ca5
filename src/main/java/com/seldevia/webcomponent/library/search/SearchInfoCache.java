package com.seldevia.webcomponent.library.search;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A SearchInfoCache caches SearchInfo objects, caps their number at
 * MAX_ENTRIES and keeps them in access order.  A new SearchInfo pushes
 * out the least recently used existing SearchInfo.
 */
final class SearchInfoCache extends LinkedHashMap<String, SearchInfo>
{
	private static final int MAX_ENTRIES = 10;
    
	SearchInfoCache()
    {
        // Passing true as the third argument makes the map use access order rather than insertion
        // order, so get() refreshes an entry.
        super(MAX_ENTRIES, 0.75f, true);
    }

    /**
     * This runs after each put. With a limit of 10, adding an 11th entry evicts the least recently
     * accessed one, whether or not it is locked.
     */
    protected boolean removeEldestEntry(Map.Entry eldest)
    {
        return size() > MAX_ENTRIES;
    }
}
