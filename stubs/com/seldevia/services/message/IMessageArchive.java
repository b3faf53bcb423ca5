// Stand-in for the message archive service library: a mail message kept in the repository (the message as content, its header in attributes).
package com.seldevia.services.message;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

import java.io.InputStream;

public interface IMessageArchive extends IDfSysObject
{
    IMessageArchiveData getMessageData() throws DfException;

    IAttachmentData getAttachmentData(int number) throws DfException;

    InputStream getAttachmentStream(int number) throws DfException;
}
