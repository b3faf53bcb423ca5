// Stand-in for the repository client library: the registry of modules and services (kept in a repository).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

public interface IDfGlobalModuleRegistry
{
    public String getRegistryHostName();

    /** the descriptor of a registered service, or null */
    public IDfTypedObject getServiceDescriptor(String serviceName) throws DfException;
}
