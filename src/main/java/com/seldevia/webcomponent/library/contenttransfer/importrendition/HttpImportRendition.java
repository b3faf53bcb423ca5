/*
 * Rendition import for plain HTTP upload: the browse control uploads the chosen file to the
 * server, and that server-side file becomes the ImportRenditionProcessor's content.
 */
package com.seldevia.webcomponent.library.contenttransfer.importrendition;

import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackageFactory;
import com.seldevia.web.contentxfer.IServiceProcessor;
import com.seldevia.web.contentxfer.impl.ImportRenditionProcessor;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.io.File;

public class HttpImportRendition extends ImportRendition
{

    protected void initControls ()
    {
        super.initControls();
        // Upload mode makes the selected file travel with the form so getFile can return it.
        getFilebrowseControl(true).setFileUpload(true);
    }

    public IServiceProcessor getServiceProcessor ()
    {
        IServiceProcessor sp = super.getServiceProcessor();
        if (sp instanceof ImportRenditionProcessor)
        {
            ImportRenditionProcessor irp = (ImportRenditionProcessor)sp;

            String localFile = getLocalFilePath();
            if ((localFile != null) && (localFile.length() > 0))
            {
                IDfContentPackageFactory factory = DfcUtils.getClientX().getContentPackageFactory();
                IDfClientServerFile cf = factory.newClientServerFile();
                // Only the server side of the client/server file is set because the content is
                // already on the server; with no uploaded file the processor's file is not set
                // here.
                cf.setServerFile(factory.newServerFile(localFile));
                irp.setFile(cf);
            }
        }
        return sp;

    }

    /**
     * Absolute path of the uploaded file, or null when the control is absent or holds no file; the
     * control is not created here.
     */
    protected String getLocalFilePath ()
    {
        String localFile = null;
        FileBrowse control = this.getFilebrowseControl(false);
        if (control != null)
        {
            File file = control.getFile();
            if (file != null)
            {
                localFile = file.getAbsolutePath();
            }
        }
        return localFile;
    }

    public boolean onCommitChanges ()
    {
            String path = getLocalFilePath();
            // A missing or empty upload stops the commit with a non-fatal MSG_FILENAME_INVALID
            // error before the superclass checks run.
            if ((path != null) && (path.length() != 0))
            {
                return super.onCommitChanges();
            }

            WebComponentErrorService.getService().setNonFatalError(this, "MSG_FILENAME_INVALID", null);
            return false;
    }

}
