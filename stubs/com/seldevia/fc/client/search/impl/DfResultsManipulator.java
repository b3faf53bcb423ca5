// Stand-in for the repository client library (search): sorts results by an attribute or with a comparator.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.search.IDfResultEntry;
import com.seldevia.fc.client.search.IDfResultsManipulator;
import com.seldevia.fc.client.search.IDfResultsSet;
import com.seldevia.fc.common.IDfValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DfResultsManipulator implements IDfResultsManipulator
{
    public DfResultsManipulator()
    {
    }

    private static List entries(IDfResultsSet results)
    {
        List list = new ArrayList();
        for (int i = 0; i < results.size(); i++)
            list.add(results.getResultAt(i));
        return list;
    }

    public IDfResultsSet sortBy(IDfResultsSet results, final String attrName, final boolean ascending)
    {
        return sortBy(results, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                int c = compareValues(((IDfResultEntry) a).getValue(attrName), ((IDfResultEntry) b).getValue(attrName));
                return ascending ? c : -c;
            }
        });
    }

    public IDfResultsSet sortBy(IDfResultsSet results, Comparator comparator)
    {
        List list = entries(results);
        Collections.sort(list, comparator);
        return new DfResultsSet(list);
    }

    /** Compares by data type; missing values first. */
    static int compareValues(IDfValue a, IDfValue b)
    {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        switch (a.getDataType())
        {
        case IDfValue.DF_BOOLEAN:
            return (a.asBoolean() ? 1 : 0) - (b.asBoolean() ? 1 : 0);
        case IDfValue.DF_INTEGER:
        case IDfValue.DF_DOUBLE:
            return Double.compare(a.asDouble(), b.asDouble());
        case IDfValue.DF_TIME:
            java.util.Date da = a.asTime().getDate();
            java.util.Date db = b.asTime().getDate();
            if (da == null || db == null)
                return da == null ? (db == null ? 0 : -1) : 1;
            return da.compareTo(db);
        default:
            return a.asString().compareToIgnoreCase(b.asString());
        }
    }
}
