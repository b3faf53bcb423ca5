// Stand-in for the application-manager library: an application reference kept as a repository object
// (type dmc_app_ref) through the repository client.
package com.seldevia.ApplicationManager;

import com.seldevia.fc.client.IDfPersistentObject;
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

    public int getElementKind() throws DfException
    {
        return m_object.getInt(ATTR_KIND);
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
