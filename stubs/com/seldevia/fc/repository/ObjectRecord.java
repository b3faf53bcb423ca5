// Stand-in for the repository server: a stored object (its type, attribute values and content files).
package com.seldevia.fc.repository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

public class ObjectRecord implements java.io.Serializable
{
    private final TypeDef m_type;
    private final AttrData m_data;

    public ObjectRecord(TypeDef type, IDfId id)
    {
        m_type = type;
        m_data = new AttrData();
        for (Iterator it = type.getAttrs().iterator(); it.hasNext();)
            m_data.define((AttrDef)it.next());
        m_data.set("r_object_id", id);
        m_data.set("r_object_type", type.getName());
    }

    public ObjectRecord(TypeDef type, AttrData data)
    {
        m_type = type;
        m_data = data;
    }

    public TypeDef getType()
    {
        return m_type;
    }

    public AttrData getData()
    {
        return m_data;
    }

    public IDfId getId()
    {
        return (IDfId)m_data.first("r_object_id");
    }

    public String getIdString()
    {
        return getId().getId();
    }

    public String getString(String attr)
    {
        return m_data.has(attr) ? m_data.text(attr) : "";
    }

    public boolean getBoolean(String attr)
    {
        return m_data.has(attr) && m_data.bool(attr);
    }

    public int getInt(String attr)
    {
        return m_data.has(attr) ? m_data.integer(attr) : 0;
    }

    /** the values of a repeating attribute as text */
    public List getStrings(String attr)
    {
        List out = new ArrayList();
        List v = m_data.values(attr);
        if (v != null)
            for (int i = 0; i < v.size(); i++)
                out.add(com.seldevia.fc.common.DfValue.asText(v.get(i)));
        return out;
    }

    public IDfId getIdValue(String attr)
    {
        Object o = m_data.has(attr) ? m_data.first(attr) : null;
        return o instanceof IDfId ? (IDfId)o : DfId.DF_NULLID;
    }

    /** a copy with its own values */
    public ObjectRecord copy()
    {
        return new ObjectRecord(m_type, new AttrData(m_data));
    }

    public String toString()
    {
        return m_type.getName() + " " + getIdString();
    }
}
