package com.seldevia.webcomponent.library.contenttransfer.checkin;

import com.seldevia.operations.contentpackage.IDfClientServerFile;
import com.seldevia.operations.contentpackage.IDfContentPackageFactory;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.contentxfer.IServiceProcessor;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;

/**
 * This class overrides com.seldevia.webcomponent.library.contenttransfer.checkin.Checkin
 * To disable some controls on the HttpCheckin Screen.
 *
 */
public class HttpCheckin extends Checkin
{
    public HttpCheckin()
    {
    }

    @Override
    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        // Must follow super.onInit so the panel control exists before it is hidden.
        initOLEScanPanel();
    }

    protected void initOLEScanPanel()
    {
        // hide the OLE scan panel
        Panel panel = (Panel) getControl("oleScanPanel", com.seldevia.web.form.control.Panel.class);
        panel.setVisible(false);
    }

    @Override
    protected void initAdditionalOptionsControls()
    {
        // Runs the parent setup first, so the overrides below replace its control states.
        super.initAdditionalOptionsControls();

        // hide the keep local file panel
        getKeepLocalFilePanelControl(true).setVisible(false);

        // enable file upload on the file browse control
        FileBrowse filebrowseControl = getFilebrowseControl(true);
        filebrowseControl.setFileUpload(true);

        // hide the file browse label
        getFilebrowseLabelControl(true).setVisible(false);

        //checkbox make current checked
        getMakeCurrentCheckboxControl(true).setValue(true);

        //checkbox show/hide additional parameters
        showHideOptions(true);

        // if object has content
        if (!isObjectContentless())
        {
            // checkbox "checkin_from_file" will be checked and disabled.
            getCheckinFromFileCheckboxControl(true).setValue(true);
            getCheckinFromFileCheckboxControl(true).setEnabled(false);
        }
    }

    @Override
    public IServiceProcessor getServiceProcessor()
    {
        IServiceProcessor serviceProcessor = super.getServiceProcessor();
        // process upload file path in the filebrowseControl2
        if (serviceProcessor instanceof CheckinProcessor)
        {
            IDfContentPackageFactory contentPackageFactory = DfcUtils.getClientX().getContentPackageFactory();
            CheckinProcessor checkinProcessor = (CheckinProcessor) serviceProcessor;
            IDfClientServerFile csFile = contentPackageFactory.newClientServerFile();
            String localFilePath = getLocalFilePath();
            // An uploaded file is attached as a server-side file, since the upload already sits on
            // the server.
            if (localFilePath != null)
            {
                csFile.setServerFile(contentPackageFactory.newServerFile(localFilePath));
                checkinProcessor.setFile(csFile);
            } else if (isObjectContentless())
            {
                // A contentless object checked in without a file gets no format, so no content is
                // expected.
                checkinProcessor.setFormat(null);
            }
        }
        return serviceProcessor;
    }

    @Override
    public boolean canCommitChanges()
    {
        // we don't support complex xml docbase type document checkin in HTTP mode
        if (isObjectComplexXmlDoc())
        {
            // Sets the return error and also shows a non-fatal message to the user.
            setReturnError("MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null, null);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE",
                    null);
            return false;
        } else
            return super.canCommitChanges();
    }

    @Override
    public boolean onCommitChanges()
    {
        // when checking in from file, a file must have been selected,
        // otherwise we should NOT do the checkin operation
        if (getCheckinFromFileSelection() && getLocalFilePath() == null)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_CHECKIN_FROM_FILE_NOT_EXIST", null);
            return false;
        }

        // we don't support complex xml docbase type document checkin in HTTP mode
        if (isObjectComplexXmlDoc())
        {
            setReturnError("MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE", null, null);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERR_NO_COMPLEX_XML_SUPPORT_HTTP_MODE",
                    null);
            return false;
        }

        return super.onCommitChanges();
    }


    /**
     * Return Local File Path from filebrowseControl2
     *
     * @return return the file full path. It may be null.
     */
    protected String getLocalFilePath()
    {
        // The false argument appears to return null rather than create the control; the null check
        // below covers that case.
        FileBrowse filebrowseControl2 = getFilebrowseControl(false);
        String localFilePath = null;
        if (filebrowseControl2 != null
                && filebrowseControl2.getFile() != null)
        {
            String fullPath = filebrowseControl2.getFile().getAbsolutePath();
            localFilePath = fullPath;
        }
        return localFilePath;
    }
}
