// Stand-in for the repository client library: the module registry. A service is registered when the service
// stand-ins serve it (ServiceRegistry) or when the global registry repository named in the settings has a dmc_module
// object of its name; any other name throws DfServiceException.
package com.seldevia.fc.client.impl.bof.registry;

import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfGlobalModuleRegistry;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.impl.DfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfPreferences;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.fc.repository.AttrData;
import com.seldevia.fc.repository.AttrDef;
import com.seldevia.fc.repository.ObjectRecord;
import com.seldevia.fc.repository.Repository;
import com.seldevia.fc.repository.RepositoryStore;
import com.seldevia.services.ServiceRegistry;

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

    /** the descriptor of a registered service: its dmc_module object, or (served by a stand-in) its name */
    public IDfTypedObject getServiceDescriptor(String serviceName) throws DfException
    {
        if (serviceName == null)
            throw new DfServiceException("No service name given");
        String docbase = DfPreferences.getInstance().getGlobalRegistryRepository();
        if (docbase != null)
        {
            Repository repo = RepositoryStore.get(docbase);
            ObjectRecord rec = repo.getType("dmc_module") == null ? null : repo.findFirst("dmc_module", "object_name", serviceName);
            if (rec != null)
                return new DfTypedObject(rec.copy().getData(), null);
        }
        if (ServiceRegistry.isKnown(serviceName))
        {
            AttrData d = new AttrData();
            d.define(new AttrDef("object_name", IDfValue.DF_STRING, false, 255));
            d.set("object_name", serviceName);
            return new DfTypedObject(d, null);
        }
        throw new DfServiceException("Service " + serviceName + " is not registered in the global registry "
            + (docbase == null ? "(none is set)" : docbase));
    }
}
