// Stand-in for the repository server: a set of attributes and their values (single attributes hold one value,
// repeating ones a list). Values are kept as Boolean, Integer, Double, String, DfId or DfTime.
package com.seldevia.fc.repository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.seldevia.fc.common.DfValue;

public class AttrData implements java.io.Serializable
{
    private final LinkedHashMap m_defs = new LinkedHashMap();      // name -> AttrDef
    private final LinkedHashMap m_values = new LinkedHashMap();    // name -> ArrayList

    public AttrData()
    {
    }

    /** a deep copy */
    public AttrData(AttrData other)
    {
        m_defs.putAll(other.m_defs);
        for (Iterator it = other.m_values.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry)it.next();
            m_values.put(e.getKey(), new ArrayList((List)e.getValue()));
        }
    }

    /** adds an attribute with its default value (a single attribute) or no values (repeating) */
    public void define(AttrDef def)
    {
        String key = def.getName();
        if (m_defs.containsKey(key))
            return;
        m_defs.put(key, def);
        ArrayList values = new ArrayList();
        if (!def.isRepeating())
            values.add(DfValue.defaultOf(def.getDataType()));
        m_values.put(key, values);
    }

    public void undefine(String name)
    {
        m_defs.remove(name.toLowerCase());
        m_values.remove(name.toLowerCase());
    }

    public AttrDef getDef(String name)
    {
        return name == null ? null : (AttrDef)m_defs.get(name.toLowerCase());
    }

    public List getDefs()
    {
        return new ArrayList(m_defs.values());
    }

    public int getCount()
    {
        return m_defs.size();
    }

    public boolean has(String name)
    {
        return getDef(name) != null;
    }

    /** the live list of values of an attribute (null if there is no such attribute) */
    public List values(String name)
    {
        return name == null ? null : (List)m_values.get(name.toLowerCase());
    }

    /** the first value, or the type's default if there is none */
    public Object first(String name)
    {
        List v = values(name);
        if (v == null)
            return null;
        if (v.isEmpty())
            return DfValue.defaultOf(getDef(name).getDataType());
        return v.get(0);
    }

    /** sets the single value (or the only value of a repeating attribute), converted to the attribute's type */
    public void set(String name, Object value)
    {
        AttrDef def = getDef(name);
        List v = values(name);
        Object c = DfValue.convert(value, def.getDataType());
        if (def.isRepeating())
        {
            v.clear();
            v.add(c);
        }
        else
        {
            v.clear();
            v.add(c);
        }
    }

    /** sets the values of a (repeating) attribute */
    public void setAll(String name, List list)
    {
        AttrDef def = getDef(name);
        List v = values(name);
        v.clear();
        for (int i = 0; i < list.size(); i++)
            v.add(DfValue.convert(list.get(i), def.getDataType()));
        if (!def.isRepeating() && v.isEmpty())
            v.add(DfValue.defaultOf(def.getDataType()));
    }

    public void append(String name, Object value)
    {
        AttrDef def = getDef(name);
        values(name).add(DfValue.convert(value, def.getDataType()));
    }

    /** the value as text (a repeating attribute gives its values joined with commas) */
    public String text(String name)
    {
        List v = values(name);
        if (v == null)
            return null;
        if (!getDef(name).isRepeating())
            return DfValue.asText(first(name));
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < v.size(); i++)
        {
            if (i > 0)
                b.append(',');
            b.append(DfValue.asText(v.get(i)));
        }
        return b.toString();
    }

    public boolean bool(String name)
    {
        Object o = first(name);
        return o != null && ((Boolean)DfValue.convert(o, com.seldevia.fc.common.IDfValue.DF_BOOLEAN)).booleanValue();
    }

    public int integer(String name)
    {
        Object o = first(name);
        return o == null ? 0 : ((Integer)DfValue.convert(o, com.seldevia.fc.common.IDfValue.DF_INTEGER)).intValue();
    }

    public String toString()
    {
        StringBuffer b = new StringBuffer();
        for (Iterator it = m_defs.keySet().iterator(); it.hasNext();)
        {
            String k = (String)it.next();
            AttrDef d = getDef(k);
            List v = values(k);
            if (d.isRepeating())
            {
                for (int i = 0; i < v.size(); i++)
                    b.append(k).append('[').append(i).append("]: ").append(DfValue.asText(v.get(i))).append('\n');
            }
            else
            {
                b.append(k).append(": ").append(DfValue.asText(first(k))).append('\n');
            }
        }
        return b.toString();
    }
}
