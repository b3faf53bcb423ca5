/*
 * Gives UCF-based content transfer processors the current UCF server session and picks the
 * root-level items of a content package that are ready for transfer. getUcfSession asks the
 * context's service for its transport and throws unless that transport is a UcfContentTransport.
 * Both static filters walk only root-level items and keep outbound items whose file is not a
 * directory. They differ in what else they require: a non-empty client path, or a non-null server
 * file. A null package yields the shared empty list instead of an exception.
 */
package com.seldevia.web.contentxfer.ucf;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.operations.IDfFile;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfOutboundPackageItem;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IContentTransport;
import com.seldevia.web.contentxfer.ServiceProcessorSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base for UCF-based content transfer processors.
 * 
 */
public class UcfProcessorSupport extends ServiceProcessorSupport
{

    /**
     * Constructs instance
     */
    public UcfProcessorSupport()
    {
    }

    /**
     * Returns the current UCF session
     * 
     * @return com.seldevia.ucf.server.transport.IServerSession
     * @throws IllegalStateException
     *             if the UCF session is not obtainable
     */
    protected IServerSession getUcfSession()
    {
        // The transport is looked up through the processor's context on each call, so the context
        // and its service must already be set.
        IContentTransport transport = getContext().getService().getTransport();
        if (transport instanceof UcfContentTransport)
        {
            return ((UcfContentTransport) transport).getUcfSession();
        }
        // Reached for any other transport type, and also for a null transport, because instanceof
        // is false for null.
        throw new IllegalStateException("Failed to obtain UCF session");
    }

    /**
     * Returns all relevant "outbound" items that have client files for a given
     * package
     * 
     * @param pkg
     *            package
     * @return list of items
     * @exception ContentTransferException
     */
    protected static List getClientItemsWithFiles(IDfContentPackage pkg) throws ContentTransferException
    {
        if (pkg != null)
        {
            // A new mutable list is built on each call; only the null-package branch returns the
            // shared list.
            ArrayList returnValue = new ArrayList();
            // Nested items below the root level are not visited.
            IDfEnumeration e = pkg.getRootLevelItems();
            while (e.hasMoreElements())
            {
                Object rootItem = e.nextElement();
                if (rootItem instanceof IDfOutboundPackageItem)
                {
                    IDfOutboundPackageItem item = (IDfOutboundPackageItem) rootItem;
                    IDfClientServerFile serverFile = item.getFile();
                    // Directories are skipped even when they have a client file.
                    if (serverFile != null && !serverFile.isDirectory())
                    {
                        IDfFile f = serverFile.getClientFile();
                        // The item is kept only when its client path is non-null and non-empty, so
                        // a path of "" is rejected.
                        if (f != null && f.getFullPath() != null && f.getFullPath().length() > 0)
                        {
                            returnValue.add(item);
                        }
                    }
                }
            }
            return returnValue;
        }
        else
        {
            // Collections.EMPTY_LIST is immutable, so callers that add to this result get
            // UnsupportedOperationException.
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Returns all relevant "outbound" items that have server files for a given
     * package
     * 
     * @param pkg
     *            package
     * @return list of items
     * @exception ContentTransferException
     */
    static List getClientItemsWithServerFiles(IDfContentPackage pkg) throws ContentTransferException
    {
        if (pkg != null)
        {
            ArrayList returnValue = new ArrayList();
            IDfEnumeration e = pkg.getRootLevelItems();
            while (e.hasMoreElements())
            {
                Object rootItem = e.nextElement();
                if (rootItem instanceof IDfOutboundPackageItem)
                {
                    IDfOutboundPackageItem item = (IDfOutboundPackageItem) rootItem;
                    IDfClientServerFile serverFile = item.getFile();
                    // The client file is not checked here; a non-null server file on a
                    // non-directory item is enough.
                    if (serverFile != null && !serverFile.isDirectory() && serverFile.getServerFile() != null)
                    {
                        returnValue.add(item);
                    }
                }
            }
            return returnValue;
        }
        else
        {
            return Collections.EMPTY_LIST;
        }
    }
}
