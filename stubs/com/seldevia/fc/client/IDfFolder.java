// Stand-in for the repository client library: a folder or cabinet (dm_folder, dm_cabinet).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfFolder extends IDfSysObject
{
    public int getFolderPathCount() throws DfException;

    public String getFolderPath(int index) throws DfException;

    /** the objects linked to this folder; attrNames null or "" for r_object_id, object_name, r_object_type */
    public IDfCollection getContents(String attrNames) throws DfException;
}
