// Stand-in for the content-transfer framework: makes the standard requests of a session.
package com.seldevia.ucf.server.transport.spi;

import com.seldevia.ucf.server.transport.IServerRequest;
import com.seldevia.ucf.server.transport.requests.spi.ILaunchApplicationRequest;

public interface IRequestFactory
{
    /** Lists the client applications that open files of the extension. */
    IServerRequest newApplicationListRequest(String fileExtension);

    /** Opens a client file with its default application (modes: 1 view, 2 edit, 3 edit in place). */
    ILaunchApplicationRequest newLaunchApplicationRequest(String filePath, int launchMode);

    /** Runs a client command with arguments. */
    ILaunchApplicationRequest newLaunchApplicationRequest(String[] command, String[] arguments);

    /** Asks the client for a file (sent back with the response). */
    com.seldevia.ucf.server.transport.requests.spi.IGetFileRequest newGetFileRequest(String clientFilePath);

    /** Copies a server file to a client path. */
    IServerRequest newPutFileRequest(String serverFilePath, String clientFilePath);
}
