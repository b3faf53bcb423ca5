// Stand-in for the data-list library: compares list values (numbers, dates, booleans, text) and reads attribute
// values of repository objects by their data type (a repeating attribute gives the list of its values as text).
package com.seldevia.datalist.impl;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.Date;

public final class Values
{
    private Values()
    {
    }

    /** A text given in DQL literal form ('abc') without its quotes. */
    public static Object unquote(Object value)
    {
        if (value instanceof String)
        {
            String text = (String) value;
            if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'"))
                return text.substring(1, text.length() - 1).replace("''", "'");
        }
        return value;
    }

    public static Object normalize(Object value)
    {
        value = unquote(value);
        if (value instanceof IDfTime)
            return ((IDfTime) value).isNullDate() ? null : ((IDfTime) value).getDate();
        if (value instanceof IDfId)
            return ((IDfId) value).getId();
        if (value instanceof Enum)
            return ((Enum) value).name();
        return value;
    }

    /** Compares two values; null sorts first. */
    public static int compare(Object a, Object b, boolean caseSensitive)
    {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Number || b instanceof Number)
        {
            try
            {
                return Double.compare(Double.parseDouble(a.toString().trim()), Double.parseDouble(b.toString().trim()));
            }
            catch (NumberFormatException e)
            {
                // compared as text below
            }
        }
        if (a instanceof Date && b instanceof Date)
            return ((Date) a).compareTo((Date) b);
        if (a instanceof Boolean || b instanceof Boolean)
            return Boolean.valueOf(a.toString()).compareTo(Boolean.valueOf(b.toString()));
        String sa = a.toString();
        String sb = b.toString();
        return caseSensitive ? sa.compareTo(sb) : sa.compareToIgnoreCase(sb);
    }

    /** The value of an attribute of a repository object, typed by the attribute's data type (null when absent). */
    public static Object read(IDfTypedObject object, String attr) throws DfException
    {
        if (object == null || attr == null || !object.hasAttr(attr))
            return null;
        if (object.isAttrRepeating(attr))
        {
            java.util.List<String> values = new java.util.ArrayList<String>();
            int count = object.getValueCount(attr);
            for (int i = 0; i < count; i++)
                values.add(object.getRepeatingString(attr, i));
            return values;
        }
        switch (object.getAttrDataType(attr))
        {
            case 0 /* boolean */:
                return Boolean.valueOf(object.getBoolean(attr));
            case 1 /* integer */:
                return Integer.valueOf(object.getInt(attr));
            case 3 /* id */:
                return object.getId(attr).getId();
            case 4 /* time */:
                IDfTime time = object.getTime(attr);
                return time == null || time.isNullDate() ? null : time.getDate();
            case 5 /* double */:
                return Double.valueOf(object.getDouble(attr));
            default:
                return object.getString(attr);
        }
    }
}
