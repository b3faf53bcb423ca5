// Stand-in for the administration library: an editable object type. It reads the dm_type (and dmi_type_info)
// object through the repository client and writes changes back as DQL type statements on save().
package com.seldevia.admin.object;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class DfTypeEx implements IDfTypeEx
{
    private IDfSession m_session;
    private boolean m_new;
    private String m_name;
    private String m_superType = "NULL";
    private String m_typeCategory = "0";
    private String m_sharedParentName = "";
    private String m_materialize;
    private String m_fulltext;
    private String m_defaultGroup = "";
    private String m_defaultStorage = "";
    private String m_aclName = "";
    private String m_aclDomain = "";
    private boolean m_typeInfoChanged;
    private final List<DfAttribute> m_attributes = new ArrayList<DfAttribute>();
    private final List<String> m_dropped = new ArrayList<String>();

    public DfTypeEx()
    {
    }

    /** Prepares a type that does not exist yet; save() creates it. */
    public void initializeNew(IDfSession session)
    {
        m_session = session;
        m_new = true;
        m_name = "";
    }

    public void initialize(IDfSession session, IDfId typeId) throws DfException
    {
        m_session = session;
        m_new = false;
        IDfPersistentObject type = session.getObject(typeId);
        m_name = type.getString("name");
        String superName = type.getString("super_name");
        m_superType = superName == null || superName.length() == 0 ? "NULL" : superName;
        if (type.hasAttr("type_category"))
            m_typeCategory = String.valueOf(type.getInt("type_category"));
        if (type.hasAttr("shared_parent_name"))
            m_sharedParentName = type.getString("shared_parent_name");
        int inheritedCount = type.getInt("start_pos");
        int count = type.getValueCount("attr_name");
        for (int i = 0; i < count; i++)
        {
            DfAttribute attr = new DfAttribute();
            attr.m_name = type.getRepeatingString("attr_name", i);
            attr.m_type = type.getRepeatingInt("attr_type", i);
            attr.m_length = type.getRepeatingInt("attr_length", i);
            attr.m_repeating = type.getRepeatingBoolean("attr_repeating", i);
            attr.m_inherited = i < inheritedCount;
            attr.m_stored = true;
            m_attributes.add(attr);
        }
        IDfPersistentObject info = findTypeInfo(typeId, m_name);
        if (info != null)
        {
            m_defaultGroup = stringOf(info, "default_group");
            m_defaultStorage = stringOf(info, "default_storage");
            m_aclName = stringOf(info, "acl_name");
            m_aclDomain = stringOf(info, "acl_domain");
        }
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name) throws DfException
    {
        if (!m_new)
            throw new DfException("The name of the existing type " + m_name + " cannot be changed");
        m_name = name;
    }

    public String getSuperType()
    {
        return m_superType;
    }

    public void setSuperType(String superType) throws DfException
    {
        if (!m_new)
            throw new DfException("The super type of the existing type " + m_name + " cannot be changed");
        m_superType = superType;
    }

    public String getTypeCategory()
    {
        return m_typeCategory;
    }

    public void setTypeCategory(String category)
    {
        m_typeCategory = category;
    }

    public String getSharedParentName()
    {
        return m_sharedParentName;
    }

    public void setSharedParentName(String name)
    {
        m_sharedParentName = name;
    }

    public void setMaterialize(String materialize)
    {
        m_materialize = materialize;
    }

    public void setFulltext(String fulltext)
    {
        m_fulltext = fulltext;
    }

    public String getDefaultGroup()
    {
        return m_defaultGroup;
    }

    public void setDefaultGroup(String group)
    {
        m_defaultGroup = group;
        m_typeInfoChanged = true;
    }

    public String getDefaultStorage()
    {
        return m_defaultStorage;
    }

    public void setDefaultStorage(String storage)
    {
        m_defaultStorage = storage;
        m_typeInfoChanged = true;
    }

    public String getACLName()
    {
        return m_aclName;
    }

    public void setDefaultACL(String aclName, String aclDomain)
    {
        m_aclName = aclName;
        m_aclDomain = aclDomain;
        m_typeInfoChanged = true;
    }

    public Enumeration getAllAttributes()
    {
        return Collections.enumeration(new ArrayList<IDfAttribute>(m_attributes));
    }

    public int getAttributesCount()
    {
        return m_attributes.size();
    }

    /** The attribute of the name (any case); a null name finds a new attribute not named yet. */
    public IDfAttribute getAttribute(String name)
    {
        for (DfAttribute attr : m_attributes)
        {
            if (attr.m_name == null ? name == null : attr.m_name.equalsIgnoreCase(name))
                return attr;
        }
        return null;
    }

    public boolean isAttributeInType(String name)
    {
        return getAttribute(name) != null;
    }

    /** A new attribute, part of the type from now on; it is created in the repository by save(). */
    public IDfAttribute newAttribute()
    {
        DfAttribute attr = new DfAttribute();
        m_attributes.add(attr);
        return attr;
    }

    public void dropAttribute(String name) throws DfException
    {
        DfAttribute attr = (DfAttribute) getAttribute(name);
        if (attr == null)
            throw new DfException("Attribute " + name + " is not in type " + m_name);
        if (attr.m_inherited)
            throw new DfException("Attribute " + name + " is inherited and cannot be dropped from type " + m_name);
        m_attributes.remove(attr);
        if (attr.m_stored)
            m_dropped.add(attr.m_name);
    }

    public void save() throws DfException
    {
        if (m_new)
        {
            StringBuffer dql = new StringBuffer("CREATE ");
            if ("2".equals(m_typeCategory))
                dql.append("SHAREABLE ");
            else if ("4".equals(m_typeCategory))
                dql.append("LIGHTWEIGHT ");
            dql.append("TYPE ").append(m_name).append(" (");
            boolean first = true;
            for (DfAttribute attr : m_attributes)
            {
                if (attr.m_inherited || attr.m_name == null)
                    continue;
                if (!first)
                    dql.append(", ");
                dql.append(attr.m_name).append(' ').append(attr.ddlType());
                if (attr.m_repeating)
                    dql.append(" REPEATING");
                first = false;
            }
            dql.append(")");
            if ("4".equals(m_typeCategory))
            {
                dql.append(" SHARES ").append(m_sharedParentName);
                if (m_materialize != null && m_materialize.length() > 0)
                    dql.append(" MATERIALIZATION_OPTION ").append(m_materialize);
                if (m_fulltext != null && m_fulltext.length() > 0)
                    dql.append(" FULLTEXT SUPPORT ").append(m_fulltext);
            }
            else
            {
                dql.append(" WITH SUPERTYPE ").append(m_superType);
            }
            execute(dql.toString());
            m_new = false;
        }
        else
        {
            for (String dropped : m_dropped)
                execute("ALTER TYPE " + m_name + " DROP " + dropped);
            for (DfAttribute attr : m_attributes)
            {
                if (attr.m_stored || attr.m_inherited || attr.m_name == null)
                    continue;
                execute("ALTER TYPE " + m_name + " ADD " + attr.m_name + " " + attr.ddlType() + (attr.m_repeating ? " REPEATING" : ""));
            }
        }
        m_dropped.clear();
        for (DfAttribute attr : m_attributes)
            attr.m_stored = true;
        if (m_typeInfoChanged)
            saveTypeInfo();
    }

    /** Writes default group, storage and ACL on the dmi_type_info object of the type. */
    private void saveTypeInfo() throws DfException
    {
        IDfId typeId = null;
        for (IDfId id : ids("dm_type"))
        {
            if (m_name.equals(m_session.getObject(id).getString("name")))
                typeId = id;
        }
        if (typeId == null)
            throw new DfException("Type " + m_name + " was not found");
        IDfPersistentObject info = findTypeInfo(typeId, m_name);
        if (info == null)
            throw new DfException("The type information of type " + m_name + " was not found");
        info.setString("default_group", m_defaultGroup);
        info.setString("default_storage", m_defaultStorage);
        info.setString("acl_name", m_aclName);
        info.setString("acl_domain", m_aclDomain);
        info.save();
        m_typeInfoChanged = false;
    }

    private static String stringOf(IDfPersistentObject object, String attr) throws DfException
    {
        return object.hasAttr(attr) ? object.getString(attr) : "";
    }

    /** The dmi_type_info object of a type (by r_type_id or r_type_name), or null (the match is made here). */
    private IDfPersistentObject findTypeInfo(IDfId typeId, String typeName) throws DfException
    {
        for (IDfId id : ids("dmi_type_info"))
        {
            IDfPersistentObject info = m_session.getObject(id);
            if ((info.hasAttr("r_type_id") && typeId.getId().equals(info.getId("r_type_id").getId()))
                || (info.hasAttr("r_type_name") && typeName.equals(info.getString("r_type_name"))))
                return info;
        }
        return null;
    }

    private List<IDfId> ids(String typeName) throws DfException
    {
        List<IDfId> ids = new ArrayList<IDfId>();
        IDfQuery query = new DfQuery();
        query.setDQL("select r_object_id from " + typeName);
        IDfCollection coll = query.execute(m_session, IDfQuery.DF_READ_QUERY);
        try
        {
            while (coll.next())
                ids.add(coll.getId("r_object_id"));
        }
        finally
        {
            coll.close();
        }
        return ids;
    }

    private void execute(String dql) throws DfException
    {
        IDfQuery query = new DfQuery();
        query.setDQL(dql);
        IDfCollection coll = query.execute(m_session, IDfQuery.DF_EXEC_QUERY);
        if (coll != null)
            coll.close();
    }
}
