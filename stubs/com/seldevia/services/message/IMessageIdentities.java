// Stand-in for the message archive service library: the messages (archive objects) an export is about.
package com.seldevia.services.message;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IMessageIdentities
{
    void resolve(IDfSession session) throws DfException;

    IDfId getObjectId();

    String getMessageId();
}
