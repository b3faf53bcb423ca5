// Stand-in for the repository client library: a workflow package (dmi_package).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfPackage extends IDfPersistentObject
{
    public String getPackageName() throws DfException;

    public int getComponentIdCount() throws DfException;

    public IDfId getComponentId(int index) throws DfException;
}
