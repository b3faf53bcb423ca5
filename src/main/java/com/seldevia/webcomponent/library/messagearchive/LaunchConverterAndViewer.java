/*
 * Viewer launch processor that runs a converter on the exported package after the inherited export
 * post-processing, then opens the converted file instead of the exported one. postProcess stores
 * the converter's result path in a field that launchApp later reads, so launchApp passes null
 * unless postProcess has already run on the same instance.
 */
package com.seldevia.webcomponent.library.messagearchive;

import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.operations.contentpackage.IDfExportPackage;
import com.seldevia.ucf.common.UCFException;
import com.seldevia.ucf.common.transport.TransportException;
import com.seldevia.ucf.server.transport.IRequestResponseIterator;
import com.seldevia.ucf.server.transport.IServerSession;
import com.seldevia.ucf.server.transport.requests.spi.ILaunchApplicationRequest;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.ucf.LaunchViewerAppProcessor;

public class LaunchConverterAndViewer extends LaunchViewerAppProcessor {
    private String m_msgFilePath = null;

    public LaunchConverterAndViewer() {
    }

    public void postProcess(IDfContentPackage dfPackage) throws ContentTransferException {
        super.postProcess(dfPackage);

        // The cast assumes the wrapped operation is an export operation; any other kind fails with
        // ClassCastException.
        IDfExportOperation dfOperation = (IDfExportOperation) getOperation().getDfOperation();
        try {
        	// Transport, repository and UCF failures are each wrapped in ContentTransferException,
        	// the only checked exception postProcess declares.
        	handleLaunchConverter(dfOperation);
        } catch (TransportException e) {
            throw new ContentTransferException(e);
        } catch (DfException e) {
            throw new ContentTransferException(e);
        } catch (UCFException e) {
            throw new ContentTransferException(e);
        }
    }
    
    
    protected void handleLaunchConverter(IDfExportOperation dfOperation) throws ContentTransferException,
            UCFException, DfException {
        // convert without path validation and remember the resulting file for launchApp
        m_msgFilePath = LaunchConverter.launchConverter(dfOperation, (IDfExportPackage) getDfPackage(), getUcfSession(), true);
    }
    
    
    protected IRequestResponseIterator launchApp(IDfContentPackage dfPackage)
        throws ContentTransferException, TransportException
    {
        IServerSession ucfSession = getUcfSession();
        ILaunchApplicationRequest launchAppRequest = ucfSession.getRequestFactory().newLaunchApplicationRequest(m_msgFilePath, 1);
        // If the factory returns no request, nothing is added here, but the session is still
        // executed and its iterator returned.
        if (launchAppRequest != null) {
            ucfSession.addRequest(launchAppRequest);
        }
        IRequestResponseIterator it = ucfSession.execute();     
        return it;
    }
}
