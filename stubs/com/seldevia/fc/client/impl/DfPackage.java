// Stand-in for the repository client library: a workflow package (its documents in r_component_id).
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfPackage;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.repository.ObjectRecord;

public class DfPackage extends DfPersistentObject implements IDfPackage
{
    public DfPackage(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }

    public String getPackageName() throws DfException { return getString("r_package_name"); }

    public int getComponentIdCount() throws DfException { return getValueCount("r_component_id"); }

    public IDfId getComponentId(int index) throws DfException { return getRepeatingId("r_component_id", index); }
}
