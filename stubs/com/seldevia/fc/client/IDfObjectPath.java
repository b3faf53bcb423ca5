// Stand-in for the repository client library: a folder path by which an object can be reached.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IDfObjectPath
{
    public String getFullPath();

    public String getAccessiblePath();

    public boolean isPartial();

    /** the ids of the folders on the path, top first */
    public IDfList getAccessibleFolderIds();
}
