// Stand-in for the content-transfer framework: asks the client whether a file path can be written (returns the
// path to use, or a fallback name).
package com.seldevia.ucf.server.transport.requests.impl;

import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.spi.ServerBaseRequest;

public class ValidateFilePathRequest extends ServerBaseRequest
{
    public ValidateFilePathRequest(IServerSession session, String filePath, String fallbackName, boolean skipValidation)
    {
        super(session, "ValidateFilePath");
        addParameter(filePath);
        addParameter(fallbackName);
        addParameter(String.valueOf(skipValidation));
    }
}
