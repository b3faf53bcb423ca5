// Stand-in for the content-transfer framework: a request the server queues for the client runtime.
package com.seldevia.ucf.server.transport;

import java.util.List;

public interface IServerRequest
{
    String getCommand();

    List<String> getParameters();

    List<String> getAttachmentFiles();
}
