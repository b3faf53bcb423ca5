package com.seldevia.webcomponent.library.contenttransfer.checkin;

import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackageFactory;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.contentxfer.IServiceProcessor;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;

/**
 * UCF Checkin component: the content comes from the checked-out file on the client, or from a
 * file chosen on the client when "checkin from file" is selected.
 */
public class UcfCheckin extends Checkin
{
    /** the client's file that the caller names (the desktop integration's save as), or null */
    private String m_filenameWithPath = null;

    public void onInit(ArgumentList args)
    {
        m_filenameWithPath = args.get("filenamewithpath");
        super.onInit(args);
    }

    /**
     * Passes the chosen client file, else the client file the caller names, to the checkin processor.
     */
    public IServiceProcessor getServiceProcessor()
    {
        IServiceProcessor serviceProcessor = super.getServiceProcessor();
        if (serviceProcessor instanceof com.seldevia.web.contentxfer.impl.CheckinProcessor)
        {
            // A file chosen on the page wins over the caller's file. When neither exists, no file
            // is set and the processor keeps its default source.
            String clientPath = getCheckinFromFileSelection() ? getClientFilePath() : m_filenameWithPath;
            if (clientPath != null)
            {
                IDfContentPackageFactory factory = DfcUtils.getClientX().getContentPackageFactory();
                IDfClientServerFile csFile = factory.newClientServerFile();
                csFile.setClientFile(factory.newClientFile(clientPath));
                ((com.seldevia.web.contentxfer.impl.CheckinProcessor)serviceProcessor).setFile(csFile);
            }
        }
        return serviceProcessor;
    }

    /**
     * When checking in from a file, a valid client path must have been chosen.
     */
    public boolean onCommitChanges()
    {
        // The error is non-fatal and the false result stops the container from invoking the
        // service, so the user can correct the path.
        if (getCheckinFromFileSelection() && !isClientPathValid(getClientFilePath()))
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_CHECKIN_FROM_FILE_NOT_EXIST", null);
            return false;
        }
        return super.onCommitChanges();
    }

    /**
     * The client path chosen in the file browse control, or null.
     */
    protected String getClientFilePath()
    {
        // Looked up without creating, so the control may be null.
        FileBrowse fileBrowse = getFilebrowseControl(false);
        String path = (fileBrowse != null) ? fileBrowse.getValue() : null;
        // A blank or whitespace-only value counts as no path; otherwise it is trimmed, e.g. "
        // C:\a.doc " becomes "C:\a.doc".
        return (path != null && path.trim().length() > 0) ? path.trim() : null;
    }
}
