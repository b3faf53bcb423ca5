// Stand-in for the records-management library: list and text helpers.
package com.seldevia.records.util;

import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtil
{
    public static String convertArrayToString(String[] values, String delimiter)
    {
        StringBuffer result = new StringBuffer();
        for (int i = 0; values != null && i < values.length; i++)
        {
            if (i > 0)
                result.append(delimiter);
            result.append(values[i]);
        }
        return result.toString();
    }

    public static String convertToString(List values, String delimiter)
    {
        StringBuffer result = new StringBuffer();
        for (Iterator it = values.iterator(); it.hasNext();)
        {
            result.append(it.next());
            if (it.hasNext())
                result.append(delimiter);
        }
        return result.toString();
    }

    public static String convertToString(ArrayList values, String delimiter)
    {
        return convertToString((List) values, delimiter);
    }

    /** The tokens of a delimited text, trimmed, empty ones left out. */
    public static List convertToList(String value, String delimiter)
    {
        List<String> list = new ArrayList<String>();
        if (value == null)
            return list;
        StringTokenizer st = new StringTokenizer(value, delimiter);
        while (st.hasMoreTokens())
        {
            String token = st.nextToken().trim();
            if (token.length() > 0)
                list.add(token);
        }
        return list;
    }

    public static String[] convertListToStringArray(List values)
    {
        if (values == null)
            return new String[0];
        String[] array = new String[values.size()];
        for (int i = 0; i < array.length; i++)
            array[i] = values.get(i) == null ? null : values.get(i).toString();
        return array;
    }

    /** The values of the first list, then those of the second that are not in it yet. */
    public static List mergeListsUniquely(List first, List second)
    {
        List merged = new ArrayList();
        if (first != null)
        {
            for (Object o : first)
            {
                if (!merged.contains(o))
                    merged.add(o);
            }
        }
        if (second != null)
        {
            for (Object o : second)
            {
                if (!merged.contains(o))
                    merged.add(o);
            }
        }
        return merged;
    }

    /** Ids as a comma separated list of quoted ids ('0900..','0900..'). */
    public static String convertIdListToQuotedList(List<IDfId> ids)
    {
        StringBuffer result = new StringBuffer();
        for (Iterator<IDfId> it = ids.iterator(); it.hasNext();)
        {
            result.append('\'').append(it.next().getId().replace("'", "''")).append('\'');
            if (it.hasNext())
                result.append(',');
        }
        return result.toString();
    }
}
