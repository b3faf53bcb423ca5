// Stand-in for the repository client library: a router task.
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfRouter;
import com.seldevia.fc.repository.ObjectRecord;

public class DfRouter extends DfPersistentObject implements IDfRouter
{
    public DfRouter(ObjectRecord record, DfSession session, boolean isNew)
    {
        super(record, session, isNew);
    }
}
