/*
 * Gives transports and processors one place to fetch session, operation, owning service and client
 * info.
 */
package com.seldevia.web.contentxfer;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.common.ClientInfo;

public interface IServiceContext
{
    IDfSession getDfSession() throws ContentTransferException;

    /**
     * Can fail with ContentTransferException, unlike getService and getClientInfo.
     */
    IServiceOperation getOperation() throws ContentTransferException;

    ContentTransferService getService();

    ClientInfo getClientInfo();
}
