// Stand-in for the repository client library: a folder or cabinet (paths in r_folder_path).
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.repository.ObjectRecord;

public class DfFolder extends DfSysObject implements IDfFolder
{
    public DfFolder(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    public int getFolderPathCount() throws DfException
    {
        return getValueCount("r_folder_path");
    }

    public String getFolderPath(int index) throws DfException
    {
        return getRepeatingString("r_folder_path", index);
    }

    public IDfCollection getContents(String attrNames) throws DfException
    {
        String attrs = attrNames == null || attrNames.trim().length() == 0 ? "r_object_id, object_name, r_object_type" : attrNames;
        return m_session.executeQuery("select " + attrs + " from dm_sysobject where any i_folder_id = "
            + DfUtil.toQuotedString(idString()) + " order by object_name", 0);
    }

    protected void beforeSave() throws DfException
    {
        if (typeDef().isTypeOf("dm_cabinet") && getValueCount("i_folder_id") > 0)
            throw new DfException("DM_CABINET_E_LINKED", "A cabinet cannot be linked into a folder");
        if (!typeDef().isTypeOf("dm_cabinet") && getValueCount("i_folder_id") == 0)
            throw new DfException("DM_FOLDER_E_MUST_HAVE_PARENT", "Folder " + getObjectName() + " must be linked to a folder or cabinet");
        super.beforeSave();
    }
}
