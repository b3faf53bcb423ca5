// Stand-in for the message archive service library: one attachment of an archived message.
package com.seldevia.services.message;

import com.seldevia.fc.common.IDfId;

public interface IAttachmentData
{
    String getName();

    String getFormatName();

    IDfId getObjectId();
}
