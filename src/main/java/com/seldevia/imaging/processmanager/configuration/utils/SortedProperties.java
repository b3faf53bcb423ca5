/*
 * Properties whose key view and entry view come out in key order, so any code that walks either
 * one sees sorted entries. Both views are sorted copies made on each call, and the stored table
 * itself stays unordered.
 */
package com.seldevia.imaging.processmanager.configuration.utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Properties that list their keys in sorted order, so that a stored resource file keeps its
 * entries sorted by key.
 */
public class SortedProperties extends Properties
{
    private static final long serialVersionUID = 1L;

    private static final Comparator<Object> KEY_ORDER = new Comparator<Object>()
    {
        public int compare(Object o1, Object o2)
        {
            // Keys are compared as strings, so non-string keys sort too. The order is plain
            // character order: "b", "a2" and "a10" sort as "a10", "a2", "b".
            return String.valueOf(o1).compareTo(String.valueOf(o2));
        }
    };

    public synchronized Enumeration<Object> keys()
    {
        return Collections.enumeration(keySet());
    }

    public Set<Object> keySet()
    {
        // The view is a snapshot copy made for each call and cannot be changed through it, so
        // edits must go through put or remove.
        Set<Object> keys = new TreeSet<Object>(KEY_ORDER);
        keys.addAll(super.keySet());
        return Collections.unmodifiableSet(keys);
    }

    public Set<Map.Entry<Object, Object>> entrySet()
    {
        TreeMap<Object, Object> sorted = new TreeMap<Object, Object>(KEY_ORDER);
        for (Map.Entry<Object, Object> entry : super.entrySet())
        {
            sorted.put(entry.getKey(), entry.getValue());
        }
        // The LinkedHashSet keeps the TreeMap's sorted order when the entries are copied into the
        // returned set.
        return Collections.unmodifiableSet(new LinkedHashSet<Map.Entry<Object, Object>>(sorted.entrySet()));
    }
}
