/*
 * Builds a UCF server request for the "EefToMailMsg" command: first the file, then its extension,
 * then one name parameter for each listed file.
 */
package com.seldevia.webcomponent.library.messagearchive;

import com.seldevia.ucf.common.transport.TransportException;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.spi.ServerBaseRequest;

import java.io.File;
import java.util.Iterator;

public class EmcmfToMailMsgRequest extends ServerBaseRequest
{

    private static final String COMMAND = "EefToMailMsg";

    public EmcmfToMailMsgRequest(IServerSession session, Iterator fileList, String fileExtension, String file) throws TransportException
    {
        super(session, "EefToMailMsg");
        addParameter(file);
        addParameter(fileExtension);
        File f;
        // The body adds each name and the update clause then attaches the same File by absolute
        // path, so names and attachments stay in matching order; every element must be a File.
        for (; fileList.hasNext(); addAttachmentAsFile(f.getAbsolutePath()))
        {
            f = (File)fileList.next();
            addParameter(f.getName());
        }   
    }
}
