// Stand-in for the content-transfer framework: the client runtime's response to one request.
package com.seldevia.ucf.server.transport;

import com.seldevia.ucf.common.transport.IParameter;
import com.seldevia.ucf.common.transport.IResponseError;
import com.seldevia.ucf.common.transport.TransportException;

public interface IServerResponse
{
    int getErrorCount();

    IResponseError[] getErrors();

    int getParameterCount();

    IParameter[] getParameters();

    /** Saves the file the client sent with the response. */
    void getAttachmentAsFile(String filePath) throws TransportException;
}
