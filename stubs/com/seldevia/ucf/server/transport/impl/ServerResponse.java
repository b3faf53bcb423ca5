// Stand-in for the content-transfer framework: the client runtime's answer to one request (its errors, its values
// and the file it sent with it), as ClientConnector received it.
package com.seldevia.ucf.server.transport.impl;

import com.seldevia.ucf.common.transport.IParameter;
import com.seldevia.ucf.common.transport.IResponseError;
import com.seldevia.ucf.common.transport.TransportException;
import com.seldevia.ucf.server.transport.IServerResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

class ServerResponse implements IServerResponse
{
    private final List<IResponseError> m_errors = new ArrayList<IResponseError>();
    private final List<IParameter> m_parameters = new ArrayList<IParameter>();
    private File m_attachment;

    static ServerResponse error(String code, String message)
    {
        ServerResponse response = new ServerResponse();
        response.addError(code, message);
        return response;
    }

    void addError(final String code, final String message)
    {
        m_errors.add(new IResponseError()
        {
            public String getCode()
            {
                return code;
            }

            public String getMessage()
            {
                return message;
            }
        });
    }

    void addParameter(final String value)
    {
        m_parameters.add(new IParameter()
        {
            public Object getValue()
            {
                return value;
            }
        });
    }

    void setAttachment(File file)
    {
        m_attachment = file;
    }

    public int getErrorCount()
    {
        return m_errors.size();
    }

    public IResponseError[] getErrors()
    {
        return m_errors.toArray(new IResponseError[m_errors.size()]);
    }

    public int getParameterCount()
    {
        return m_parameters.size();
    }

    public IParameter[] getParameters()
    {
        return m_parameters.toArray(new IParameter[m_parameters.size()]);
    }

    public void getAttachmentAsFile(String filePath) throws TransportException
    {
        if (m_attachment == null)
            throw new TransportException("ucf.response.no.attachment", "The client runtime sent no file with its answer");
        try
        {
            File target = new File(filePath);
            if (target.getParentFile() != null)
                target.getParentFile().mkdirs();
            Files.copy(m_attachment.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException e)
        {
            throw new TransportException(e);
        }
    }
}
