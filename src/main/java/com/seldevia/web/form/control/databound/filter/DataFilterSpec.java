/*
 * Keeps an ordered list of filter items plus a map from each item's id to the item, and tests rows
 * against all of them together. Adding and removing go through methods that update the list and
 * the map together, and items with a null id live only in the list. matches walks the list in
 * order and stops at the first failing item, so an empty spec matches every row. clone copies
 * every item and rebuilds the map around the copies.
 */
package com.seldevia.web.form.control.databound.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * DataFilterSpec represents a collection of IDataFilterItem
 * objects used to filter data.
 * The conditions expressed by each filter must all be true
 * for a row to match, as in AND logic.
 */
public class DataFilterSpec implements Serializable, Cloneable
{
    /** Constructs a new DataFilterSpec instance. */
    public DataFilterSpec()
    {
        super();

        m_filters = new ArrayList<IDataFilterItem>(3);
        m_namedFilters = new HashMap<String, IDataFilterItem>(3);
    }

    /**
     * Allows to create a "begins with" data column filter.
     * @see com.seldevia.web.form.control.databound.filter.DataFilterOperation
     */
    public static UnaryValueDataColumnFilter createBeginsWithFilter(final String columnName, final String value, final String id)
    {
        return new UnaryValueDataColumnFilter(columnName, DataFilterOperation.BEGINS_WITH, value, id);
    }

    /**
     * Allows to create a "contains" data column filter.
     * @see com.seldevia.web.form.control.databound.filter.DataFilterOperation
     */
    public static UnaryValueDataColumnFilter createContainsFilter(final String columnName, final String value, final String id)
    {
        return new UnaryValueDataColumnFilter(columnName, DataFilterOperation.CONTAINS, value, id);
    }

    public List<String> getReqiredColumnNames()
    {
        // The set keeps each column name once even when several items need it; the returned order
        // follows the set, not the order of the items.
        HashSet<String> hs = new HashSet<String>(m_filters.size());
        Iterator<IDataFilterItem> it = m_filters.iterator();
        while(it.hasNext())
        {
            IDataFilterItem filter = it.next();
            List<String> columns = filter.getReqiredColumnNames();
            hs.addAll(columns);
        }
        ArrayList<String> arrayList = new ArrayList<String>(hs.size());
        arrayList.addAll(hs);
        return arrayList;
    }

    public int getDataFilterItemCount()
    {
        return m_filters.size();
    }

    public int getEnabledDataFilterItemCount()
    {
        int enabledCount = 0;
        for(Iterator<IDataFilterItem> it = m_filters.iterator(); it.hasNext();)
            if(it.next().isEnabled())
                enabledCount++;

        return enabledCount;
    }

    /**
     * The index follows insertion order; an out-of-range index throws from the list.
     */
    public IDataFilterItem getDataFilterItem(int index)
    {
        return m_filters.get(index);
    }

    /**
     * Returns null when no item was added under this id.
     */
    public IDataFilterItem getDataFilterItem(String name)
    {
        return m_namedFilters.get(name);
    }

    public void clearDataFilterItems()
    {
        m_filters.clear();
        m_namedFilters.clear();
    }

    public void addDataFilterItem(IDataFilterItem filter)
    {
        if(filter == null)
            throw new IllegalArgumentException("a null filter is being added");
        m_filters.add(filter);
        // A second item with the same id stays in the list but replaces the first in the map, so
        // lookup by id finds the newer one.
        if(filter.getId() != null)
            m_namedFilters.put(filter.getId(), filter);
    }

    public void removeDataFilterItem(IDataFilterItem filter)
    {
        // Removal from the list uses the items' equals, and the map entry for the id is dropped
        // only when something was removed.
        if(m_filters.remove(filter))
            m_namedFilters.remove(filter.getId());
    }

    /**
     * Every item is asked, enabled or not; what a disabled item answers is up to the item.
     */
    public boolean matches(HashMap<String, String> mapRow)
    {
        boolean matches = true;
        Iterator<IDataFilterItem> it = m_filters.iterator();
        while(it.hasNext())
        {
            IDataFilterItem filter = it.next();
            if(!filter.matches(mapRow))
            {
                matches = false;
                break;
            }
        }

        return matches;
    }

    public Object clone()
    {
        DataFilterSpec fs;
        try
        {
            fs = (DataFilterSpec)super.clone();
        }
        catch(CloneNotSupportedException cnse)
        {
            throw new InternalError(cnse.toString());
        }
        fs.m_filters = new ArrayList<IDataFilterItem>(m_filters.size());
        fs.m_namedFilters = new HashMap<String, IDataFilterItem>(m_namedFilters.size());
        for(int nIndex = 0; nIndex < m_filters.size(); nIndex++)
        {
            // Each item is cloned, so changing the copy's items leaves this spec's items as they
            // were.
            IDataFilterItem filterItem = (IDataFilterItem)((IDataFilterItem)m_filters.get(nIndex)).clone();
            fs.m_filters.add(filterItem);
            String id = filterItem.getId();
            // Only ids that are keys in this spec's map are registered, so the copy's map is keyed
            // the same way, with a later item overwriting an earlier one that shares its id.
            if(id != null && m_namedFilters.containsKey(id))
                fs.m_namedFilters.put(id, filterItem);
        }
        return fs;
    }

    public boolean equals(Object obj)
    {
        // Two specs with no enabled filters are equal regardless of their disabled items
        boolean fEquals = this == obj;
        if(!fEquals && (obj instanceof DataFilterSpec))
        {
            fEquals = true;
            DataFilterSpec spec = (DataFilterSpec)obj;
            // Enabled counts are compared first, and if both are zero the specs are equal; for
            // example, a spec with two disabled items equals an empty spec.
            int nANDs = getEnabledDataFilterItemCount();
            int nORs = spec.getEnabledDataFilterItemCount();
            // Different counts make the specs unequal at once. With equal non-zero counts, the
            // full lists, disabled items included, must be equal element by element in the same
            // order.
            if(nANDs != nORs)
                fEquals = false;
            else
            if((nANDs != 0 || nORs != 0) && (nANDs != 0 || nORs != 0) && !m_filters.equals(spec.m_filters))
                fEquals = false;
        }
        return fEquals;
    }

    public int hashCode()
    {
        // Built from the whole list, disabled items included.
        return m_filters.hashCode();
    }

    private ArrayList<IDataFilterItem> m_filters;
    private HashMap<String, IDataFilterItem> m_namedFilters;
}
