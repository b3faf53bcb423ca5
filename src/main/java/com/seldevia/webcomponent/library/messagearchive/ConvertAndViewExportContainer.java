/*
 * Export container that sends exported content to a client folder read from the UCF client
 * configuration. onInit fetches the "viewed.dir" option through a server session and stores it,
 * and invokeService later hands that stored value to any ExportService before the inherited
 * transfer runs. onInit must therefore run first for the folder to be set.
 */
package com.seldevia.webcomponent.library.messagearchive;

import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.ContentTransferService;
import com.seldevia.web.contentxfer.impl.ExportService;
import com.seldevia.web.contentxfer.ucf.UcfSessionManager;
import com.seldevia.web.contentxfer.ucf.UcfTransportManager;
import com.seldevia.webcomponent.library.contenttransfer.export.ExportContainer;

public class ConvertAndViewExportContainer extends ExportContainer {
    private String destFolderSelection;

    /**
     * When no UCF session is available the folder stays null, and an ExportService then receives
     * null as its destination.
     */
    public void onInit(ArgumentList args) {
        super.onInit(args);

        UcfTransportManager mgr = UcfTransportManager.getManager();
        // initialize session
        UcfSessionManager sessionMgr = mgr.getSessionManager();
        IServerSession session = sessionMgr.getSession();
        try {
            // look for service config
            if (session != null) {
                // get viewed dir path
                setDestFolderSelection(session.getClientProxyFactory().getClientConfigurationService()
                        .getConfiguration("com.seldevia.ucf").getOptionValue("viewed.dir"));
            }
        } catch (UCFException ue) {
            // Checked UCF failures are rethrown unchecked because onInit declares no exceptions;
            // the finally block still releases the session.
            throw new WrapperRuntimeException(ue);
        } finally {
            if (session != null)
                sessionMgr.release(session);
        }


        // set service ui
        setComponentPage("start");
        tryCommitChanges();
    }

    @Override
    protected void invokeService(ContentTransferService service) throws ContentTransferException {
        // Services of any other type pass through unchanged.
        if (service instanceof ExportService) {
            ((ExportService) service).setClientDestinationFolder(getDestFolderSelection());
        }
        super.invokeService(service);
    }

    protected String getDestFolderSelection() {
        return destFolderSelection;
    }

    protected void setDestFolderSelection(String destFolderSelection) {
        this.destFolderSelection = destFolderSelection;
    }

}
