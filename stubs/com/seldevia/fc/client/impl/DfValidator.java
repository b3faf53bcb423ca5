// Stand-in for the repository client library: validation and value assistance from the data dictionary. The
// dictionary entries are dmi_dd_attr_info objects (type_name, attr_name, is_required, map_data_string,
// map_display_string, list_complete); the attribute length comes from the type.
package com.seldevia.fc.client.impl;

import java.util.List;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.DfProperties;
import com.seldevia.fc.common.DfValidationException;
import com.seldevia.fc.common.DfValue;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.fc.repository.AttrDef;
import com.seldevia.fc.repository.ObjectRecord;
import com.seldevia.fc.repository.Repository;
import com.seldevia.fc.repository.TypeDef;

public class DfValidator implements IDfValidator
{
    private final DfPersistentObject m_object;
    private final String m_type;
    private final IDfId m_policyId;
    private final String m_state;
    private final Repository m_repo;

    public DfValidator(DfPersistentObject object, String typeName, IDfId policyId, String stateName)
    {
        this(object, object == null ? null : object.repo(), typeName, policyId, stateName);
    }

    /** the validator of a type (no object) in a repository */
    public DfValidator(Repository repo, String typeName, IDfId policyId, String stateName)
    {
        this(null, repo, typeName, policyId, stateName);
    }

    private DfValidator(DfPersistentObject object, Repository repo, String typeName, IDfId policyId, String stateName)
    {
        m_object = object;
        m_type = typeName;
        m_policyId = policyId == null ? DfId.DF_NULLID : policyId;
        m_state = stateName;
        m_repo = repo;
    }

    private Repository repo() throws DfException
    {
        if (m_repo != null)
            return m_repo;
        throw new DfException("DM_API_E_NO_SESSION", "No repository for the validator of " + m_type);
    }

    /** the dictionary entry of an attribute on the type or its nearest supertype, or null */
    private ObjectRecord info(String attrName) throws DfException
    {
        return entry(repo(), m_type, attrName, m_policyId, m_state);
    }

    /**
     * The data dictionary entry (dmi_dd_attr_info) of an attribute on the type or its nearest supertype, or null.
     * An entry of the given lifecycle and state comes before one of no lifecycle.
     */
    static ObjectRecord entry(Repository r, String typeName, String attrName, IDfId policyId, String stateName)
    {
        if (r.getType("dmi_dd_attr_info") == null || attrName == null)
            return null;
        String policy = policyId == null || policyId.isNull() ? null : policyId.getId();
        List infos = r.allOf("dmi_dd_attr_info");
        for (TypeDef t = r.getType(typeName); t != null; t = t.getSuper())
        {
            ObjectRecord plain = null;
            for (int i = 0; i < infos.size(); i++)
            {
                ObjectRecord o = (ObjectRecord)infos.get(i);
                if (!o.getString("type_name").equals(t.getName()) || !o.getString("attr_name").equalsIgnoreCase(attrName))
                    continue;
                String p = o.getString("business_policy_id");
                boolean noPolicy = p.length() == 0 || p.equals(DfId.DF_NULLID_STR);
                if (policy != null && p.equals(policy) && o.getString("state_name").equals(stateName == null ? "" : stateName))
                    return o;
                if (noPolicy && plain == null)
                    plain = o;
            }
            if (plain != null)
                return plain;
        }
        return null;
    }

    public IDfPersistentObject getAssociatedObject()
    {
        return m_object;
    }

    public String getObjectType() throws DfException
    {
        return m_type;
    }

    public IDfId getPolicyID() throws DfException
    {
        return m_policyId;
    }

    public String getStateName() throws DfException
    {
        return m_state;
    }

    public boolean hasValueAssistance(String attrName) throws DfException
    {
        ObjectRecord o = info(attrName);
        return o != null && !o.getStrings("map_data_string").isEmpty();
    }

    public IDfValueAssistance getValueAssistance(String attrName, IDfProperties dependencies) throws DfException
    {
        ObjectRecord o = info(attrName);
        if (o == null || o.getStrings("map_data_string").isEmpty())
            return null;
        return new DfValueAssistance(o.getStrings("map_data_string"), o.getStrings("map_display_string"), o.getBoolean("list_complete"));
    }

    /** the stand-in's value lists depend on no other attribute */
    public IDfProperties getValueAssistanceDependencies(String attrName) throws DfException
    {
        return new DfProperties();
    }

    /** checks every attribute of the object (values from the properties where given) */
    public void validateAll(IDfProperties values, boolean stopOnFirst) throws DfException
    {
        TypeDef t = repo().getType(m_type);
        if (t == null)
            return;
        DfValidationException first = null;
        List attrs = t.getAttrs();
        for (int i = 0; i < attrs.size(); i++)
        {
            AttrDef a = (AttrDef)attrs.get(i);
            IDfList vals = null;
            if (values != null && values.containsProperty(a.getName()))
            {
                Object v = values.get(a.getName());
                vals = v instanceof IDfList ? (IDfList)v : single(v);
            }
            else if (m_object != null)
            {
                vals = new DfList(m_object.getData().values(a.getName()));
            }
            if (vals == null)
                continue;
            try
            {
                validateAttrRules(a.getName(), vals, m_state);
            }
            catch (DfValidationException e)
            {
                if (stopOnFirst)
                    throw e;
                if (first == null)
                    first = e;
                else
                    first.getAttrsNames().appendString(a.getName());
            }
        }
        if (first != null)
            throw first;
    }

    private static IDfList single(Object v)
    {
        DfList l = new DfList();
        l.append(v);
        return l;
    }

    public void validateAttrRules(String attrName, IDfList values, String stateName) throws DfException
    {
        TypeDef t = repo().getType(m_type);
        AttrDef a = t == null ? null : t.getAttr(attrName);
        ObjectRecord info = info(attrName);
        int count = values == null ? 0 : values.getCount();
        if (info != null && info.getBoolean("is_required"))
        {
            boolean empty = true;
            for (int i = 0; i < count; i++)
                if (DfValue.asText(values.get(i)).length() > 0)
                    empty = false;
            if (empty)
                throw new DfValidationException("DM_VAL_E_REQUIRED", "A value is required for " + attrName, attrName);
        }
        for (int i = 0; i < count; i++)
        {
            String text = DfValue.asText(values.get(i));
            if (a != null && a.getDataType() == com.seldevia.fc.common.IDfValue.DF_STRING && a.getLength() > 0 && text.length() > a.getLength())
            {
                DfValidationException e = new DfValidationException("DM_VAL_E_MAX_LENGTH",
                    "The value of " + attrName + " is longer than " + a.getLength(), attrName);
                e.getProperties().putInt("maxLength", a.getLength());
                throw e;
            }
            if (info != null && info.getBoolean("list_complete") && !info.getStrings("map_data_string").isEmpty()
                && text.length() > 0 && !info.getStrings("map_data_string").contains(text))
                throw new DfValidationException("DM_VAL_E_NOT_IN_LIST", "The value " + text + " of " + attrName + " is not in its value list", attrName);
        }
    }
}
