// Stand-in for the repository server: an object type (name, supertype, type tag, attributes incl. inherited ones).
package com.seldevia.fc.repository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TypeDef implements java.io.Serializable
{
    private final String m_name;
    private final TypeDef m_super;
    private final int m_tag;
    private final LinkedHashMap m_attrs = new LinkedHashMap();   // incl. inherited
    private final List m_own = new ArrayList();
    private String m_label;
    private int m_category;

    public TypeDef(String name, TypeDef superType, int tag)
    {
        m_name = name.toLowerCase();
        m_super = superType;
        m_tag = tag > 0 ? tag : (superType != null ? superType.getTag() : 0);
        if (superType != null)
            m_attrs.putAll(superType.m_attrs);
    }

    public String getName()
    {
        return m_name;
    }

    public TypeDef getSuper()
    {
        return m_super;
    }

    public String getSuperName()
    {
        return m_super == null ? "" : m_super.getName();
    }

    public int getTag()
    {
        return m_tag;
    }

    public String getLabel()
    {
        return m_label == null ? m_name : m_label;
    }

    public void setLabel(String label)
    {
        m_label = label;
    }

    public int getCategory()
    {
        return m_category;
    }

    public void setCategory(int category)
    {
        m_category = category;
    }

    public void addAttr(AttrDef def)
    {
        if (!m_attrs.containsKey(def.getName()))
        {
            m_attrs.put(def.getName(), def);
            m_own.add(def);
        }
    }

    /** takes over an attribute its super type got after this type was made */
    void inheritAttr(AttrDef def)
    {
        if (!m_attrs.containsKey(def.getName()))
            m_attrs.put(def.getName(), def);
    }

    /** removes an attribute (an own one of this type, or one of a super type this type inherited) */
    void dropAttr(String name)
    {
        AttrDef def = (AttrDef)m_attrs.remove(name);
        if (def != null)
            m_own.remove(def);
    }

    public AttrDef getAttr(String name)
    {
        return name == null ? null : (AttrDef)m_attrs.get(name.toLowerCase());
    }

    /** all attributes, inherited first */
    public List getAttrs()
    {
        return new ArrayList(m_attrs.values());
    }

    /** the attributes this type adds */
    public List getOwnAttrs()
    {
        return new ArrayList(m_own);
    }

    /** true if this type is the given type or derives from it */
    public boolean isTypeOf(String typeName)
    {
        for (TypeDef t = this; t != null; t = t.m_super)
        {
            if (t.m_name.equalsIgnoreCase(typeName))
                return true;
        }
        return false;
    }

    /** the first of the given type names this type is or derives from (nearest first), or null */
    public String kindOf(String[] typeNames)
    {
        for (TypeDef t = this; t != null; t = t.m_super)
        {
            for (int i = 0; i < typeNames.length; i++)
                if (t.m_name.equals(typeNames[i]))
                    return typeNames[i];
        }
        return null;
    }

    public String toString()
    {
        return m_name;
    }
}
