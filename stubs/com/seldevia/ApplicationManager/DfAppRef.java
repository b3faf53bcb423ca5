// Stand-in for the application-manager library: an application reference kept as a repository object
// (type dmc_app_ref) through the repository client.
package com.seldevia.ApplicationManager;

import com.seldevia.fc.client.DfIdNotFoundException;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

class DfAppRef implements IDfAppRef
{
    static final String TYPE = "dmc_app_ref";
    static final String ATTR_APPLICATION = "application_id";
    static final String ATTR_OBJECT = "application_obj_id";
    static final String ATTR_KIND = "element_kind";
    static final String ATTR_SPECIAL_APP = "special_app";
    static final String ATTR_UPGRADE_OPTION = "upgrade_option";
    static final String ATTR_OWNER_ALIAS = "owner_alias";
    /** element kind of a reference whose object was not in the repository when it was added */
    static final int KIND_UNKNOWN = -1;

    private final IDfPersistentObject m_object;

    DfAppRef(IDfPersistentObject object)
    {
        m_object = object;
    }

    IDfPersistentObject getObject()
    {
        return m_object;
    }

    public IDfId getApplicationObjectId() throws DfException
    {
        return m_object.getId(ATTR_OBJECT);
    }

    /** The element kind; for an object that was not saved when it was added, read from the object now. */
    public int getElementKind() throws DfException
    {
        int kind = m_object.getInt(ATTR_KIND);
        return (kind == KIND_UNKNOWN) ? kindOf(m_object.getSession(), getApplicationObjectId()) : kind;
    }

    /** Element kind of an object, by its type; KIND_UNKNOWN while the object is not in the repository. */
    static int kindOf(IDfSession session, IDfId objectId) throws DfException
    {
        try
        {
            return DfApplicationX.kindOf(session.getObject(objectId).getType().getName());
        }
        catch (DfIdNotFoundException e)
        {
            return KIND_UNKNOWN;
        }
    }

    public String getSpecialApp() throws DfException
    {
        return m_object.getString(ATTR_SPECIAL_APP);
    }

    public void setSpecialApp(String specialApp) throws DfException
    {
        m_object.setString(ATTR_SPECIAL_APP, specialApp);
    }

    public void save() throws DfException
    {
        m_object.save();
    }
}
