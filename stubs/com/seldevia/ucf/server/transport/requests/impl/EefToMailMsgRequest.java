// Stand-in for the content-transfer framework: sends archived mail files to the client to be converted back to a
// mail message file.
package com.seldevia.ucf.server.transport.requests.impl;

import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.spi.ServerBaseRequest;

import java.io.File;
import java.util.Iterator;

public class EefToMailMsgRequest extends ServerBaseRequest
{
    public EefToMailMsgRequest(IServerSession session, Iterator files, String fileExtension, String clientFile)
    {
        super(session, "EefToMailMsg");
        addParameter(clientFile);
        addParameter(fileExtension);
        while (files.hasNext())
        {
            File f = (File) files.next();
            addParameter(f.getName());
            addAttachmentAsFile(f.getAbsolutePath());
        }
    }
}
