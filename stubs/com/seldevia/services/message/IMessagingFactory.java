// Stand-in for the message archive service library: makes the configurations and identities the message service works with.
package com.seldevia.services.message;

import com.seldevia.fc.common.IDfId;

public interface IMessagingFactory
{
    IMessageImportConfig createMessageImportConfig();

    IMessageExportConfig createMessageExportConfig();

    IMessageIdentities createMessageIdentities(IDfId objectId, String messageId);
}
