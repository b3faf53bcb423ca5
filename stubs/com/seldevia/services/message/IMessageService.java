// Stand-in for the message archive service library: imports mail messages into the repository as message archives and exports them again.
package com.seldevia.services.message;

import com.seldevia.fc.client.IDfModule;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

import java.net.URL;

public interface IMessageService extends IDfModule
{
    IMessagingFactory getMessagingFactory();

    IDfSysObject importMessageURL(URL message, IMessageImportConfig config) throws DfException;

    URL exportMessageURL(IMessageIdentities identities, IMessageExportConfig config) throws DfException;
}
