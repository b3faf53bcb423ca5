/*
 * Upload step for rendition import: before the operation runs, it gathers the client/server file
 * of each ImportRenditionProcessor in the current service and uploads them together in one
 * doUploadFiles call. Transport and I/O failures are wrapped in ContentTransferException.
 */
package com.seldevia.webcomponent.library.contenttransfer.importrendition;

import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.ucf.common.transport.TransportException;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.IServiceOperation;
import com.seldevia.web.contentxfer.impl.ImportRenditionProcessor;
import com.seldevia.web.contentxfer.ucf.UploadFilesProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RenditionFilesUploadProcessor extends UploadFilesProcessor
{
    /**
     * Import rendition: additionally takes client files from all <code>ImportRenditionProcessor</code>s
     * and uploads them to server.
     * @param op operation to run
     * @throws ContentTransferException
     */
    public void preProcess(IServiceOperation op) throws ContentTransferException
    {
        try 
        {
            List processors = getContext().getService().getServiceProcessors();
    
            ArrayList al = new ArrayList();
            Iterator iter = processors.iterator();
            while (iter.hasNext())
            {
                Object processor = iter.next();
                // Files are gathered in processor order, and processors of other types are
                // ignored.
                if (processor instanceof ImportRenditionProcessor)
                {
                    ImportRenditionProcessor irp = (ImportRenditionProcessor)processor;
                    al.add(irp.getFile());
                }
            }
            // Typed array sized to the collected files for doUploadFiles; with no rendition
            // processors it is empty.
            IDfClientServerFile[] files = new IDfClientServerFile[al.size()];
            al.toArray(files);
            this.doUploadFiles(files);            
        }
        catch ( TransportException e )
        {
            throw new ContentTransferException( e );
        }
        catch ( IOException e )
        {
            throw new ContentTransferException( e );
        }
    }
}
