// Stand-in for the process-reporting client library: the client's bean context. The services are beans of the
// given Spring context (remote proxies to the reporting server); this keeps the server address and the login.
package com.emc.documentum.bpm.common.clientapp;

import com.emc.documentum.bpm.common.clientapp.impl.ExpiredTicketLoginPerformer;
import com.emc.documentum.bpm.common.domain.bam.ServerContextDO;
import com.emc.documentum.bpm.common.exceptions.BamRuntimeException;

import org.springframework.context.ApplicationContext;

public class BamClientApplicationContext
{
    private final ApplicationContext m_context;
    private ServerContextDO m_serverContext;
    private ExpiredTicketLoginPerformer m_loginPerformer;

    public BamClientApplicationContext(ApplicationContext context)
    {
        m_context = context;
    }

    public void changeServiceUrl(ServerContextDO serverContext)
    {
        m_serverContext = serverContext;
    }

    public ServerContextDO getServerContext()
    {
        return m_serverContext;
    }

    public void login(ExpiredTicketLoginPerformer loginPerformer)
    {
        if (loginPerformer.getUsername() == null || loginPerformer.getTicket() == null)
            throw new BamRuntimeException("login.failed", "No user or login ticket to log in to the reporting server with");
        m_loginPerformer = loginPerformer;
    }

    public ExpiredTicketLoginPerformer getLoginPerformer()
    {
        return m_loginPerformer;
    }

    public Object getBean(String name)
    {
        if (m_context == null || !m_context.containsBean(name))
            throw new BamRuntimeException("service.not.configured", "The reporting-server service '" + name + "' is not configured"
                + (m_serverContext == null ? "" : " for " + m_serverContext));
        return m_context.getBean(name);
    }
}
