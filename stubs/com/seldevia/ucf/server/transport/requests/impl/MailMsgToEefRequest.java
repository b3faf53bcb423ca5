// Stand-in for the content-transfer framework: asks the client to convert a mail message file to the archive
// format and send it back.
package com.seldevia.ucf.server.transport.requests.impl;

import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.spi.ServerBaseRequest;

public class MailMsgToEefRequest extends ServerBaseRequest
{
    public MailMsgToEefRequest(IServerSession session, String clientFilePath)
    {
        super(session, "MailMsgToEef");
        addParameter(clientFilePath);
    }
}
