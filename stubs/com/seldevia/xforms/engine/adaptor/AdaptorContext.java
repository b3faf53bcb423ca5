// Stand-in for the forms engine: the data adaptors of the forms of a user session: made on first use from their
// configuration (class and properties), given the repository to read, kept until destroy().
package com.seldevia.xforms.engine.adaptor;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.tools.adaptor.AdaptorException;
import com.seldevia.tools.adaptor.IAdaptorParameter;
import com.seldevia.tools.adaptor.configuration.IAdaptorConfiguration;
import com.seldevia.tools.adaptor.configuration.IAdaptorConfigurationService;
import com.seldevia.xforms.engine.adaptor.datasource.IDataSourceAdaptor;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

public class AdaptorContext
{
    private final IAdaptorConfigurationService m_configurationService;
    private IDfSessionManager m_sessionManager;
    private String m_docbaseName;
    private String m_formTemplateId;
    private final Map<String, IDataSourceAdaptor> m_adaptors = new HashMap<String, IDataSourceAdaptor>();

    public AdaptorContext(IAdaptorConfigurationService configurationService, IDfSessionManager sessionManager, String docbaseName)
    {
        m_configurationService = configurationService;
        m_sessionManager = sessionManager;
        m_docbaseName = docbaseName;
    }

    public IDfSessionManager getSessionManager()
    {
        return m_sessionManager;
    }

    public void setSessionManager(IDfSessionManager sessionManager)
    {
        m_sessionManager = sessionManager;
    }

    public String getDocbaseName()
    {
        return m_docbaseName;
    }

    public void setDocbaseName(String docbaseName)
    {
        m_docbaseName = docbaseName;
    }

    public String getFormTemplateId()
    {
        return m_formTemplateId;
    }

    public void setFormTemplateId(String formTemplateId)
    {
        m_formTemplateId = formTemplateId;
    }

    /** The adaptor of the configuration id, made on first use. */
    public synchronized IDataSourceAdaptor getAdaptor(String id) throws AdaptorException
    {
        IDataSourceAdaptor adaptor = m_adaptors.get(id);
        if (adaptor == null)
        {
            IAdaptorConfiguration configuration = m_configurationService.getAdaptorConfiguration(id);
            if (configuration == null)
                throw new AdaptorException("No data adaptor is configured with id " + id);
            try
            {
                adaptor = (IDataSourceAdaptor) Class.forName(configuration.getAdaptorClassName()).newInstance();
            }
            catch (Exception e)
            {
                throw new AdaptorException("Cannot make data adaptor " + configuration.getAdaptorClassName(), e);
            }
            adaptor.init(configuration);
            m_adaptors.put(id, adaptor);
        }
        if (adaptor instanceof IDocbaseAdaptor)
        {
            ((IDocbaseAdaptor) adaptor).setSessionManager(m_sessionManager);
            ((IDocbaseAdaptor) adaptor).setDocbaseName(m_docbaseName);
        }
        return adaptor;
    }

    public Document execute(String id, IAdaptorParameter[] parameters) throws AdaptorException
    {
        return getAdaptor(id).execute(parameters);
    }

    public synchronized void destroy()
    {
        for (IDataSourceAdaptor adaptor : m_adaptors.values())
        {
            try
            {
                adaptor.destroy();
            }
            catch (AdaptorException e)
            {
                // the other adaptors are destroyed all the same
            }
        }
        m_adaptors.clear();
    }
}
