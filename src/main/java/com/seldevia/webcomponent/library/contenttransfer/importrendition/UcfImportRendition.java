/*
 * Rendition import for UCF transfer: the file stays on the client, so the processor gets a client
 * file built from the browse control's path for UCF to transfer.
 */
package com.seldevia.webcomponent.library.contenttransfer.importrendition;

import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackageFactory;
import com.seldevia.web.contentxfer.IServiceProcessor;
import com.seldevia.web.contentxfer.impl.ImportRenditionProcessor;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;

public class UcfImportRendition extends ImportRendition
{

    public IServiceProcessor getServiceProcessor ()
    {
        IServiceProcessor sp = super.getServiceProcessor();
        if (sp instanceof ImportRenditionProcessor)
        {
            ImportRenditionProcessor irp = (ImportRenditionProcessor)sp;

            String localFilePath = getClientFilePath();
            if ((localFilePath != null) && (localFilePath.length() > 0))
            {
                IDfContentPackageFactory factory = DfcUtils.getClientX().getContentPackageFactory();
                IDfClientServerFile cf = factory.newClientServerFile();
                // Only the client side is set, and the path is the browse control's text value
                // rather than an uploaded file.
                cf.setClientFile(factory.newClientFile(localFilePath));
                irp.setFile(cf);
            }
        }
        return sp;

    }

    /**
     * Null when the browse control has not been created; it is not created here.
     */
    protected String getClientFilePath ()
    {
        String filePath = null;
        FileBrowse control = this.getFilebrowseControl(false);
        if (control != null)
        {
            filePath = control.getValue();
        }
        return filePath;
    }

    public boolean onCommitChanges ()
    {
        boolean bSpecifyClientFile = true;
        // The path must pass isClientPathValid, or the commit stops with a non-fatal
        // MSG_FILENAME_INVALID error before the superclass format check.
        if (!isClientPathValid(getClientFilePath()))
            bSpecifyClientFile = false;
        if (!bSpecifyClientFile)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_FILENAME_INVALID",
                    null);
            return false;
        }
        return super.onCommitChanges();
    }

}
