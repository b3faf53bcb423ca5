// Stand-in for the repository client library: a router task (dm_router).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfRouter extends IDfPersistentObject
{
}
