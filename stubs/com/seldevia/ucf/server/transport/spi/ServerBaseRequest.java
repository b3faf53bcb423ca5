// Stand-in for the content-transfer framework: base of requests: a command with text parameters and files to send.
package com.seldevia.ucf.server.transport.spi;

import com.seldevia.ucf.server.transport.IServerRequest;
import com.seldevia.ucf.server.transport.IServerSession;

import java.util.ArrayList;
import java.util.List;

public class ServerBaseRequest implements IServerRequest
{
    private final IServerSession m_session;
    private final String m_command;
    private final List<String> m_parameters = new ArrayList<String>();
    private final List<String> m_attachments = new ArrayList<String>();

    public ServerBaseRequest(IServerSession session, String command)
    {
        m_session = session;
        m_command = command;
    }

    public IServerSession getSession()
    {
        return m_session;
    }

    public String getCommand()
    {
        return m_command;
    }

    public void addParameter(String value)
    {
        m_parameters.add(value);
    }

    public void addAttachmentAsFile(String filePath)
    {
        m_attachments.add(filePath);
    }

    public List<String> getParameters()
    {
        return new ArrayList<String>(m_parameters);
    }

    public List<String> getAttachmentFiles()
    {
        return new ArrayList<String>(m_attachments);
    }
}
