// Stand-in for the content-transfer framework: a request to open a file or run an application on the client.
package com.seldevia.ucf.server.transport.requests.spi;

import com.seldevia.ucf.server.transport.IServerRequest;

public interface ILaunchApplicationRequest extends IServerRequest
{
    int getLaunchMode();
}
