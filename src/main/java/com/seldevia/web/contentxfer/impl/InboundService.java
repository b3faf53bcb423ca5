/*
 * Common pre-execution step for inbound services. After the base setup, it sets the inbound
 * package's Mac resource fork option according to the client's platform.
 */
package com.seldevia.web.contentxfer.impl;

import com.seldevia.operations.contentpackage.IDfInboundPackage;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.ContentTransferService;

abstract class InboundService extends ContentTransferService
{
    protected void preExecute()
        throws ContentTransferException
    {
        super.preExecute();
        if(getPackage() != null)
        {
            IDfInboundPackage idp = (IDfInboundPackage)getPackage();
            // Mac OS clients get option 2 and all others get 1. A null package skips this step.
            if(getClientInfo().isPlatform(ClientInfo.MACOS))
                idp.setMacResourceForkOption(2);
            else
                idp.setMacResourceForkOption(1);
        }
    }
}
