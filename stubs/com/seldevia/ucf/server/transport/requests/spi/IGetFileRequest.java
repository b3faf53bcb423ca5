// Stand-in for the content-transfer framework: a request for a client file (sent back with the response).
package com.seldevia.ucf.server.transport.requests.spi;

import com.seldevia.ucf.server.transport.IServerRequest;

public interface IGetFileRequest extends IServerRequest
{
    String getSourceFilePath();
}
