// Stand-in for the repository client library: the module registry. It is the global registry repository named in
// the settings; service descriptors are the dmc_module objects of that name there (none in the starting data).
package com.seldevia.fc.client.impl.bof.registry;

import java.util.List;

import com.seldevia.fc.client.IDfGlobalModuleRegistry;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfPreferences;

public class GlobalModuleRegistry implements IDfGlobalModuleRegistry
{
    private final IDfSession m_session;

    public GlobalModuleRegistry(IDfSession session)
    {
        m_session = session;
    }

    public String getRegistryHostName()
    {
        String r = DfPreferences.getInstance().getGlobalRegistryRepository();
        return r == null ? "" : r;
    }

    public IDfTypedObject getServiceDescriptor(String serviceName) throws DfException
    {
        if (m_session == null || m_session.getType("dmc_module") == null)
            return null;
        return m_session.getObjectByQualification("dmc_module where object_name = "
            + com.seldevia.fc.common.DfUtil.toQuotedString(serviceName));
    }
}
