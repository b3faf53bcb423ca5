// Stand-in for the repository client library: an object type (its dm_type object and its definition).
package com.seldevia.fc.client.impl;

import java.util.List;

import com.seldevia.fc.client.IDfStorageAllocationPolicy;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.repository.AttrDef;
import com.seldevia.fc.repository.ObjectRecord;
import com.seldevia.fc.repository.TypeDef;

/**
 * Reads type metadata by looking up the TypeDef under this object's "name" value on every call,
 * throwing DfException when the type, an attribute index or an attribute name is missing.
 * findTypeAttrIndex matches names case-insensitively and gives -1 when none matches. isSubTypeOf
 * asks only the definition's super type, so it is false when there is none. registerEvent saves a
 * dmi_registry object, and unRegisterEvent destroys each registry record whose registered_id and
 * event match.
 */
public class DfType extends DfPersistentObject implements IDfType, IType
{
    public DfType(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    /** the definition of this type */
    private TypeDef def() throws DfException
    {
        TypeDef t = repo().getType(getString("name"));
        if (t == null)
            throw new DfException("DM_API_E_BADTYPE", "Type " + getString("name") + " does not exist");
        return t;
    }

    private AttrDef attr(int index) throws DfException
    {
        List attrs = def().getAttrs();
        if (index < 0 || index >= attrs.size())
            throw new DfException("DM_API_E_BADINDEX", "Type " + getName() + " has no attribute at " + index);
        return (AttrDef)attrs.get(index);
    }

    private AttrDef attr(String name) throws DfException
    {
        AttrDef a = def().getAttr(name);
        if (a == null)
            throw new DfException("DM_API_E_BADATTRNAME", "Type " + getName() + " has no attribute " + name);
        return a;
    }

    public String getName() throws DfException { return getString("name"); }

    public String getSuperName() throws DfException { return getString("super_name"); }

    public IDfType getSuperType() throws DfException
    {
        String superName = getSuperName();
        return superName.length() == 0 ? null : m_session.getType(superName);
    }

    public String getDescription() throws DfException { return def().getLabel(); }

    public boolean isTypeOf(String typeName) throws DfException
    {
        return getName().equalsIgnoreCase(typeName);
    }

    public boolean isSubTypeOf(String typeName) throws DfException
    {
        TypeDef t = def().getSuper();
        return t != null && t.isTypeOf(typeName);
    }

    public int getTypeAttrCount() throws DfException { return def().getAttrs().size(); }

    public IDfAttr getTypeAttr(int index) throws DfException { return attr(index); }

    public String getTypeAttrNameAt(int index) throws DfException { return attr(index).getName(); }

    public int findTypeAttrIndex(String attrName) throws DfException
    {
        List attrs = def().getAttrs();
        for (int i = 0; i < attrs.size(); i++)
            if (((AttrDef)attrs.get(i)).getName().equalsIgnoreCase(attrName))
                return i;
        return -1;
    }

    public int getTypeAttrDataType(String attrName) throws DfException { return attr(attrName).getDataType(); }

    public int getTypeAttrDataTypeAt(int index) throws DfException { return attr(index).getDataType(); }

    public int getTypeAttrLength(String attrName) throws DfException { return attr(attrName).getLength(); }

    public boolean isTypeAttrRepeating(String attrName) throws DfException { return attr(attrName).isRepeating(); }

    public boolean isTypeAttrRepeatingAt(int index) throws DfException { return attr(index).isRepeating(); }

    public IDfValidator getTypeValidator(IDfId policyId, String stateName) throws DfException
    {
        return new DfValidator(repo(), getName(), policyId, stateName);
    }

    /** the storage policy of the type (a dm_store_policy object named by the type's default_storage, if any) */
    public IDfStorageAllocationPolicy getStorageAllocationPolicy() throws DfException
    {
        if (repo().getType("dm_store_policy") == null || !hasAttr("default_storage"))
            return null;
        ObjectRecord p = repo().get(getString("default_storage"));
        return p == null ? null : (IDfStorageAllocationPolicy)m_session.getObject(p.getId());
    }

    public void registerEvent(String message, String event, int priority, boolean sendMail) throws DfException
    {
        DfPersistentObject reg = m_session.newObjectRaw("dmi_registry");
        reg.setId("registered_id", getObjectId());
        reg.setString("event", event);
        reg.setString("user_name", user());
        reg.setString("message", message == null ? "" : message);
        reg.setInt("priority", priority);
        reg.setBoolean("sendmail", sendMail);
        reg.save();
    }

    public void unRegisterEvent(String event) throws DfException
    {
        List regs = repo().allOf("dmi_registry");
        for (int i = 0; i < regs.size(); i++)
        {
            ObjectRecord r = (ObjectRecord)regs.get(i);
            if (r.getIdValue("registered_id").getId().equals(idString()) && r.getString("event").equals(event))
                repo().destroy(r.getIdString());
        }
    }
}
