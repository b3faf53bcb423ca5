// Stand-in for the client-registry library: a client registry kept in memory for the life of the client.
package com.seldevia.registry;

import com.seldevia.fc.common.IDfId;

import java.util.HashMap;
import java.util.Map;

public class DfClientRegistry implements IDfClientRegistry
{
    private final Map<String, IDfClientRegistryObject> m_checkedOut = new HashMap<String, IDfClientRegistryObject>();
    private final Map<String, IDfClientRegistryObject> m_viewed = new HashMap<String, IDfClientRegistryObject>();

    private static IDfClientRegistryObject entry(final IDfId id, final String filePath)
    {
        return new IDfClientRegistryObject()
        {
            public IDfId getObjectId()
            {
                return id;
            }

            public String getFilePath()
            {
                return filePath;
            }
        };
    }

    public synchronized void registerCheckedOutObject(IDfId id, String filePath)
    {
        m_checkedOut.put(id.getId(), entry(id, filePath));
    }

    public synchronized void registerViewedObject(IDfId id, String filePath)
    {
        m_viewed.put(id.getId(), entry(id, filePath));
    }

    public synchronized void removeCheckedOutObject(IDfId id)
    {
        m_checkedOut.remove(id.getId());
    }

    public synchronized void removeViewedObject(IDfId id)
    {
        m_viewed.remove(id.getId());
    }

    public synchronized IDfClientRegistryObject getCheckedOutObjectById(IDfId id)
    {
        return m_checkedOut.get(id.getId());
    }

    public synchronized IDfClientRegistryObject getViewedObjectById(IDfId id)
    {
        return m_viewed.get(id.getId());
    }
}
