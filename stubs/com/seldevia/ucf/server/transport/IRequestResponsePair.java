// Stand-in for the content-transfer framework: a request with the client's response to it.
package com.seldevia.ucf.server.transport;

public interface IRequestResponsePair
{
    IServerRequest getRequest();

    IServerResponse getResponse();
}
