// Stand-in for the client-registry library: the local registry of checked-out and viewed files of this client.
package com.seldevia.registry;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfClientRegistry
{
    IDfClientRegistryObject getCheckedOutObjectById(IDfId id) throws DfException;

    IDfClientRegistryObject getViewedObjectById(IDfId id) throws DfException;
}
