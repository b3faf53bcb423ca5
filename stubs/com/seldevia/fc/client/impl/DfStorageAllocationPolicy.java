// Stand-in for the repository client library: a storage allocation policy.
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfStorageAllocationPolicy;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.repository.ObjectRecord;

public class DfStorageAllocationPolicy extends DfPersistentObject implements IDfStorageAllocationPolicy
{
    public DfStorageAllocationPolicy(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    public String getObjectName() throws DfException { return getString("object_name"); }
}
