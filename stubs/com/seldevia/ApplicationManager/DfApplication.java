// Stand-in for the application-manager library: an application kept as a dm_application sysobject through the
// repository client; its object references are dmc_app_ref objects pointing back at it.
package com.seldevia.ApplicationManager;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class DfApplication implements IDfApplication
{
    static final String TYPE = "dm_application";
    static final String APPLICATIONS_FOLDER = "/System/Applications";
    static final String ATTR_TYPE = "app_type";
    static final String ATTR_SPECIAL_APP = "special_app";

    private final IDfSysObject m_object;

    DfApplication(IDfSysObject object)
    {
        m_object = object;
    }

    public IDfId getObjectId() throws DfException
    {
        return m_object.getObjectId();
    }

    public String getObjectName() throws DfException
    {
        return m_object.getObjectName();
    }

    public String getApplicationName() throws DfException
    {
        return m_object.getObjectName();
    }

    public String getApplicationType() throws DfException
    {
        return m_object.getString(ATTR_TYPE);
    }

    public void setApplicationType(String type) throws DfException
    {
        m_object.setString(ATTR_TYPE, type);
    }

    public String getApplicationPath() throws DfException
    {
        return APPLICATIONS_FOLDER + "/" + getApplicationName();
    }

    public String getSpecialApp() throws DfException
    {
        return m_object.getString(ATTR_SPECIAL_APP);
    }

    public void setSpecialApp(String specialApp) throws DfException
    {
        m_object.setString(ATTR_SPECIAL_APP, specialApp);
    }

    public String getTitle() throws DfException
    {
        return m_object.getTitle();
    }

    public void setTitle(String title) throws DfException
    {
        m_object.setTitle(title);
    }

    public void setOwnerName(String ownerName) throws DfException
    {
        m_object.setOwnerName(ownerName);
    }

    public void setId(String attrName, IDfId id) throws DfException
    {
        m_object.setId(attrName, id);
    }

    public void checkout() throws DfException
    {
        m_object.checkout();
    }

    public void cancelCheckout() throws DfException
    {
        m_object.cancelCheckout();
    }

    public boolean isCheckedOut() throws DfException
    {
        return m_object.isCheckedOut();
    }

    public boolean isCheckedOutBy(String userName) throws DfException
    {
        return m_object.isCheckedOutBy(userName);
    }

    public String getLockOwner() throws DfException
    {
        return m_object.getLockOwner();
    }

    public void save() throws DfException
    {
        m_object.save();
    }

    private IDfSession getSession()
    {
        return m_object.getSession();
    }

    /** All references of this application, read through the repository client. */
    private List<DfAppRef> loadRefs() throws DfException
    {
        List<DfAppRef> refs = new ArrayList<DfAppRef>();
        String myId = getObjectId().getId();
        IDfQuery query = new DfQuery();
        query.setDQL("select r_object_id, " + DfAppRef.ATTR_APPLICATION + " from " + DfAppRef.TYPE);
        IDfCollection coll = query.execute(getSession(), IDfQuery.DF_READ_QUERY);
        List<IDfId> ids = new ArrayList<IDfId>();
        try
        {
            while (coll.next())
            {
                if (myId.equals(coll.getId(DfAppRef.ATTR_APPLICATION).getId()))
                    ids.add(coll.getId("r_object_id"));
            }
        }
        finally
        {
            coll.close();
        }
        for (IDfId id : ids)
            refs.add(new DfAppRef(getSession().getObject(id)));
        return refs;
    }

    private DfAppRef findRef(IDfId objectId) throws DfException
    {
        for (DfAppRef ref : loadRefs())
        {
            if (ref.getApplicationObjectId().getId().equals(objectId.getId()))
                return ref;
        }
        return null;
    }

    public IDfAppRefEnumeration elements(int elementKind) throws DfException
    {
        final List<DfAppRef> selected = new ArrayList<DfAppRef>();
        for (DfAppRef ref : loadRefs())
        {
            if (elementKind == DfApplicationX.KIND_ALL || ref.getElementKind() == elementKind)
                selected.add(ref);
        }
        final Iterator<DfAppRef> it = selected.iterator();
        return new IDfAppRefEnumeration()
        {
            public boolean hasMoreElements()
            {
                return it.hasNext();
            }

            public IDfAppRef nextElement()
            {
                return it.next();
            }
        };
    }

    /**
     * Adds a reference to an object. The object need not be saved yet (a new folder is added before its first
     * save): its element kind is then worked out when the reference is read (see DfAppRef.getElementKind).
     */
    public IDfAppRef addObjectById(IDfId objectId) throws DfException
    {
        if (findRef(objectId) != null)
            return null;
        IDfPersistentObject refObject = getSession().newObject(DfAppRef.TYPE);
        refObject.setId(DfAppRef.ATTR_APPLICATION, getObjectId());
        refObject.setId(DfAppRef.ATTR_OBJECT, objectId);
        refObject.setInt(DfAppRef.ATTR_KIND, DfAppRef.kindOf(getSession(), objectId));
        refObject.save();
        return new DfAppRef(refObject);
    }

    public IDfAppRef removeObject(IDfPersistentObject object) throws DfException
    {
        DfAppRef ref = findRef(object.getObjectId());
        if (ref == null)
            return null;
        ref.getObject().destroy();
        return ref;
    }

    public boolean isObjectInApplication(IDfId objectId) throws DfException
    {
        return findRef(objectId) != null;
    }

    public void setUpgradeOptionById(IDfId objectId, int upgradeOption) throws DfException
    {
        DfAppRef ref = findRef(objectId);
        if (ref == null)
            throw new DfException("Object " + objectId + " is not in application " + getApplicationName());
        ref.getObject().setInt(DfAppRef.ATTR_UPGRADE_OPTION, upgradeOption);
        ref.getObject().save();
    }

    public void setOwnerAliasById(IDfId objectId, String ownerAlias) throws DfException
    {
        DfAppRef ref = findRef(objectId);
        if (ref == null)
            throw new DfException("Object " + objectId + " is not in application " + getApplicationName());
        ref.getObject().setString(DfAppRef.ATTR_OWNER_ALIAS, ownerAlias);
        ref.getObject().save();
    }
}
