/*
 * Common pre-execution step for outbound services. After the base setup, it sets the outbound
 * package's Mac resource fork option by client platform. It then points the package's destination
 * directory at the service's content location on the server.
 */
package com.seldevia.web.contentxfer.impl;

import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackageFactory;
import com.seldevia.operations.contentpackage.IDfOutboundPackage;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.ContentTransferService;
import com.seldevia.web.util.DfcUtils;

abstract class OutboundService extends ContentTransferService
{
    protected void preExecute()
        throws ContentTransferException
    {
        super.preExecute();
        if(getPackage() != null)
        {
            IDfOutboundPackage pkg = (IDfOutboundPackage)getPackage();
            // Mac OS clients get option 8 and all others get 1.
            if(getClientInfo().isPlatform(ClientInfo.MACOS))
                pkg.setMacResourceForkOption(8);
            else
                pkg.setMacResourceForkOption(1);
            IDfContentPackageFactory factory = DfcUtils.getClientX().getContentPackageFactory();
            IDfClientServerFile destDir = pkg.getDestinationDirectory();
            // An existing destination object is reused, and a new one is created only when none is
            // set.
            if(destDir == null)
                destDir = factory.newClientServerFile();
            // The server side is replaced on every call with the absolute path of
            // getContentLocation.
            destDir.setServerFile(factory.newServerFile(getContentLocation().getAbsolutePath()));
            pkg.setDestinationDirectory(destDir);
        }
    }
}
