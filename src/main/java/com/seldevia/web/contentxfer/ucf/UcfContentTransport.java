package com.seldevia.web.contentxfer.ucf;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.operations.contentpackage.IDfCheckinPackageItem;
import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfContentPackageFactory;
import com.seldevia.operations.contentpackage.IDfImportPackageItem;
import com.seldevia.operations.contentpackage.IDfInboundPackage;
import com.seldevia.operations.contentpackage.IDfOutboundPackage;
import com.seldevia.operations.contentpackage.IDfOutboundPackageItem;
import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.common.contentregistry.IRegistryItem;
import com.seldevia.ucf.common.contentregistry.IRegistryService;
import com.seldevia.ucf.common.transport.TransportException;
import com.seldevia.ucf.server.transport.IRequestResponseIterator;
import com.seldevia.ucf.server.transport.IServerResponse;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.ContentTransportSupport;
import com.seldevia.web.util.DfcUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Transport of content through the UCF client runtime, over the session obtained from the session
 * manager of the HTTP session before processing and handed back in cleanup(). Before the operation
 * runs, the client files of an inbound package (import, check in: the chosen file, else the one the
 * checkout wrote, from the client's registry) are brought to the server; after
 * it, the files an outbound package (export, view, checkout) wrote on the server are sent to the
 * client: to the client path of the item, else to the client's user location.
 */
public class UcfContentTransport extends ContentTransportSupport
{
    public UcfContentTransport()
    {
    }

    public void preProcess() throws ContentTransferException
    {
        // Taken first for every package, so an HTTP session without a connected client fails with
        // IllegalStateException before any transfer, outbound packages included.
        getUcfSession();
        IDfContentPackage pkg = getPackage();
        if (pkg instanceof IDfInboundPackage)
        {
            uploadClientFiles(pkg);
        }
    }

    public void postProcess() throws ContentTransferException
    {
        IDfContentPackage pkg = getPackage();
        // Only outbound packages send files; other packages pass through untouched.
        if (pkg instanceof IDfOutboundPackage)
        {
            downloadServerFiles(pkg);
        }
    }

    /**
     * Returns the UCF session of this transport, obtaining it on first use.
     *
     * @exception IllegalStateException if no UCF client is connected
     */
    public IServerSession getUcfSession()
    {
        if (m_session == null)
        {
            // The manager is kept so cleanup hands the session back to the one it came from.
            m_sessionManager = UcfTransportManager.getManager().getSessionManager();
            m_session = m_sessionManager.getSession();
            if (m_session == null)
                throw new IllegalStateException("No UCF client is connected to this session");
        }
        return m_session;
    }

    public void cleanup()
    {
        if (m_session != null)
        {
            try
            {
                m_sessionManager.release(m_session);
            }
            finally
            {
                // Cleared in finally, so a failed release does not leave the session to be
                // released again by a later cleanup, and the next getUcfSession obtains a new one.
                m_session = null;
                m_sessionManager = null;
            }
        }
    }

    /**
     * Asks the client for the files of the items that have a client file and no server file yet;
     * each comes to a folder of its own in the session's working folder, under its client name.
     */
    private void uploadClientFiles(IDfContentPackage pkg) throws ContentTransferException
    {
        List files = new ArrayList();
        for (IDfEnumeration e = pkg.getItems(); e.hasMoreElements();)
        {
            Object item = e.nextElement();
            IDfClientServerFile file = null;
            if (item instanceof IDfImportPackageItem)
                file = ((IDfImportPackageItem)item).getFile();
            else if (item instanceof IDfCheckinPackageItem)
            {
                IDfCheckinPackageItem checkin = (IDfCheckinPackageItem)item;
                // A checkin item without a file gets the one the checkout wrote, from the client's
                // registry. It stays null when the registry has none.
                if (checkin.getFile() == null)
                    checkin.setFile(checkedOutFile(checkin.getObjectId().toString()));
                file = checkin.getFile();
            }
            // Only plain files that have a client file and are still missing on the server are
            // asked for. An item already uploaded has a server file and is not fetched again.
            if (file != null && !file.isDirectory() && file.getServerFile() == null && file.getClientFile() != null)
                files.add(file);
        }
        if (files.isEmpty())
            return;

        IServerSession session = getUcfSession();
        for (int i = 0; i < files.size(); i++)
        {
            String clientPath = ((IDfClientServerFile)files.get(i)).getClientFile().getFullPath();
            // The requests are added in the order of files, and the responses are matched to files
            // by that same position.
            session.addRequest(session.getRequestFactory().newGetFileRequest(clientPath));
        }
        IDfContentPackageFactory factory = DfcUtils.getClientX().getContentPackageFactory();
        try
        {
            IRequestResponseIterator it = session.execute();
            // Stops at the shorter of the responses and the files; a file with no response gets no
            // server file.
            for (int i = 0; it.hasNext() && i < files.size(); i++)
            {
                IServerResponse response = it.next().getResponse();
                // The first error in any response aborts the upload with a
                // ContentTransferException; files already fetched keep their server file.
                checkErrors(response);
                IDfClientServerFile file = (IDfClientServerFile)files.get(i);
                // createTempFile only reserves a unique name. The file is deleted and a folder
                // made in its place, so client files with the same name do not overwrite each
                // other.
                File folder = File.createTempFile("upload", "", session.getTempWorkingDir());
                folder.delete();
                folder.mkdirs();
                // Saved under the client's file name, e.g. "C:\docs\report.doc" is stored as
                // report.doc in that folder.
                File serverFile = new File(folder, getFileName(file.getClientFile().getFullPath()));
                response.getAttachmentAsFile(serverFile.getAbsolutePath());
                file.setServerFile(factory.newServerFile(serverFile.getAbsolutePath()));
            }
        }
        catch (TransportException e)
        {
            throw new ContentTransferException(e);
        }
        catch (java.io.IOException e)
        {
            throw new ContentTransferException(e);
        }
    }

    /** The file the checkout of the object wrote on the client, as the client's registry keeps it; else null. */
    private IDfClientServerFile checkedOutFile(String objectId) throws ContentTransferException
    {
        try
        {
            // Looked up by the object id through the UCF session's client proxies.
            IRegistryItem entry = getUcfSession().getClientProxyFactory().getRegistryService()
                .getRegistryItem(IRegistryService.CATEGORY_CHECKED_OUT_FILES, objectId);
            // With no registry entry or no path the result is null, and the item is then not
            // uploaded.
            if (entry == null || entry.getFilePath() == null)
                return null;
            IDfContentPackageFactory factory = DfcUtils.getClientX().getContentPackageFactory();
            IDfClientServerFile file = factory.newClientServerFile();
            file.setClientFile(factory.newClientFile(entry.getFilePath()));
            return file;
        }
        catch (UCFException e)
        {
            throw new ContentTransferException(e);
        }
    }

    /**
     * Sends the files the operation wrote on the server to the client; an item without a client
     * file gets the path the client wrote it to.
     */
    private void downloadServerFiles(IDfContentPackage pkg) throws ContentTransferException
    {
        List items = new ArrayList();
        for (IDfEnumeration e = pkg.getItems(); e.hasMoreElements();)
        {
            Object item = e.nextElement();
            if (item instanceof IDfOutboundPackageItem)
            {
                IDfClientServerFile file = ((IDfOutboundPackageItem)item).getFile();
                // Only items whose server file exists as a regular file are sent; a directory item
                // or a missing file is skipped.
                if (file != null && !file.isDirectory() && file.getServerFile() != null
                    && new File(file.getServerFile().getFullPath()).isFile())
                    items.add(item);
            }
        }
        if (items.isEmpty())
            return;

        IServerSession session = getUcfSession();
        for (int i = 0; i < items.size(); i++)
        {
            IDfClientServerFile file = ((IDfOutboundPackageItem)items.get(i)).getFile();
            String serverPath = file.getServerFile().getFullPath();
            // Without a client path only the file name is sent, and the client places it in its
            // user location.
            String clientPath = file.getClientFile() != null ? file.getClientFile().getFullPath() : getFileName(serverPath);
            session.addRequest(session.getRequestFactory().newPutFileRequest(serverPath, clientPath));
        }
        IDfContentPackageFactory factory = DfcUtils.getClientX().getContentPackageFactory();
        try
        {
            IRequestResponseIterator it = session.execute();
            for (int i = 0; it.hasNext() && i < items.size(); i++)
            {
                IServerResponse response = it.next().getResponse();
                checkErrors(response);
                IDfClientServerFile file = ((IDfOutboundPackageItem)items.get(i)).getFile();
                // Parameter 0 of the response is taken as the path the client wrote to. It is
                // recorded only for items that had no client file.
                if (file.getClientFile() == null && response.getParameterCount() > 0)
                    file.setClientFile(factory.newClientFile((String)response.getParameters()[0].getValue()));
            }
        }
        catch (TransportException e)
        {
            throw new ContentTransferException(e);
        }
    }

    private static void checkErrors(IServerResponse response) throws ContentTransferException
    {
        if (response.getErrorCount() > 0)
        {
            // Only the first error's message is kept.
            throw new ContentTransferException(response.getErrors()[0].getMessage());
        }
    }

    /** The last part of a client or server path (either separator). */
    private static String getFileName(String path)
    {
        // Either separator counts. With none, lastIndexOf gives -1 and the whole path is returned;
        // "/tmp/a/b.txt" and "C:\x\b.txt" both give "b.txt".
        int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(i + 1);
    }

    private UcfSessionManager m_sessionManager;
    private IServerSession m_session;
}
