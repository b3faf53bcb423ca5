// Stand-in for the forms engine: data adaptor configurations kept in the repository (dmc_xfm_adaptor_config objects:
// object_name = id, adaptor_class, repeating property_name / property_value), read through the repository client.
package com.seldevia.xforms.docbase;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.tools.adaptor.configuration.IAdaptorConfiguration;
import com.seldevia.tools.adaptor.configuration.IAdaptorConfigurationService;

import java.util.Properties;

public class DocbaseAdaptorConfigurationService implements IAdaptorConfigurationService
{
    private final IDfSessionManager m_sessionManager;
    private final String m_docbaseName;

    public DocbaseAdaptorConfigurationService(IDfSessionManager sessionManager, String docbaseName)
    {
        m_sessionManager = sessionManager;
        m_docbaseName = docbaseName;
    }

    public IAdaptorConfiguration getAdaptorConfiguration(String id)
    {
        try
        {
            IDfSession session = m_sessionManager.getSession(m_docbaseName);
            try
            {
                IDfQuery query = new DfQuery();
                query.setDQL("select r_object_id, object_name from dmc_xfm_adaptor_config");
                IDfCollection coll = query.execute(session, IDfQuery.DF_READ_QUERY);
                IDfPersistentObject config = null;
                try
                {
                    while (coll.next() && config == null)
                    {
                        if (id.equals(coll.getString("object_name")))
                            config = session.getObject(coll.getId("r_object_id"));
                    }
                }
                finally
                {
                    coll.close();
                }
                if (config == null)
                    return null;
                final String className = config.getString("adaptor_class");
                final Properties properties = new Properties();
                int count = config.getValueCount("property_name");
                for (int i = 0; i < count; i++)
                {
                    properties.setProperty(config.getRepeatingString("property_name", i),
                        i < config.getValueCount("property_value") ? config.getRepeatingString("property_value", i) : "");
                }
                final String configId = id;
                return new IAdaptorConfiguration()
                {
                    public String getId()
                    {
                        return configId;
                    }

                    public String getAdaptorClassName()
                    {
                        return className;
                    }

                    public Properties getProperties()
                    {
                        return properties;
                    }
                };
            }
            finally
            {
                m_sessionManager.release(session);
            }
        }
        catch (DfException e)
        {
            throw new IllegalStateException("Cannot read data adaptor configuration " + id + ": " + e.getMessage(), e);
        }
    }
}
