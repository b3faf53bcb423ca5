// Stand-in for the content-transfer framework: makes the standard requests of a session.
package com.seldevia.ucf.server.transport.impl;

import com.seldevia.ucf.server.transport.IServerRequest;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.requests.spi.ILaunchApplicationRequest;
import com.seldevia.ucf.server.transport.spi.IRequestFactory;
import com.seldevia.ucf.server.transport.spi.ServerBaseRequest;

class RequestFactory implements IRequestFactory
{
    private final IServerSession m_session;

    RequestFactory(IServerSession session)
    {
        m_session = session;
    }

    public IServerRequest newApplicationListRequest(String fileExtension)
    {
        ServerBaseRequest request = new ServerBaseRequest(m_session, "GetApplicationList");
        request.addParameter(fileExtension);
        return request;
    }

    public ILaunchApplicationRequest newLaunchApplicationRequest(String filePath, int launchMode)
    {
        return new LaunchApplicationRequest(m_session, null, new String[] {filePath}, launchMode);
    }

    public ILaunchApplicationRequest newLaunchApplicationRequest(String[] command, String[] arguments)
    {
        return new LaunchApplicationRequest(m_session, command, arguments, 0);
    }

    public com.seldevia.ucf.server.transport.requests.spi.IGetFileRequest newGetFileRequest(final String clientFilePath)
    {
        class GetFileRequest extends ServerBaseRequest implements com.seldevia.ucf.server.transport.requests.spi.IGetFileRequest
        {
            GetFileRequest()
            {
                super(m_session, "GetFile");
                addParameter(clientFilePath);
            }

            public String getSourceFilePath()
            {
                return clientFilePath;
            }
        }
        return new GetFileRequest();
    }

    public IServerRequest newPutFileRequest(String serverFilePath, String clientFilePath)
    {
        ServerBaseRequest request = new ServerBaseRequest(m_session, "PutFile");
        request.addParameter(clientFilePath);
        request.addAttachmentAsFile(serverFilePath);
        return request;
    }

    private static class LaunchApplicationRequest extends ServerBaseRequest implements ILaunchApplicationRequest
    {
        private final int m_launchMode;

        LaunchApplicationRequest(IServerSession session, String[] command, String[] arguments, int launchMode)
        {
            super(session, "LaunchApplication");
            m_launchMode = launchMode;
            addParameter(String.valueOf(launchMode));
            for (int i = 0; command != null && i < command.length; i++)
                addParameter(command[i]);
            for (int i = 0; arguments != null && i < arguments.length; i++)
                addParameter(arguments[i]);
        }

        public int getLaunchMode()
        {
            return m_launchMode;
        }
    }
}
