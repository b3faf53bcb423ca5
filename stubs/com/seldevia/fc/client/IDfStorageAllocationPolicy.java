// Stand-in for the repository client library: a storage allocation policy.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfStorageAllocationPolicy extends IDfPersistentObject
{
    public String getObjectName() throws DfException;
}
