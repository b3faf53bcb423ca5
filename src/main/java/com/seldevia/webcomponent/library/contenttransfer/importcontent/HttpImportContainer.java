package com.seldevia.webcomponent.library.contenttransfer.importcontent;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.FileBrowse;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * This class modifies some things from the super class because it refers to the older web-upload method for uploading files.
 */
public class HttpImportContainer extends ImportContentContainer {


    public HttpImportContainer() {
    }


    public void onInit(ArgumentList args) {
        super.onInit(args);
        setComponentPage(PAGE_FILE_SELECTION);
    }


    @Override
    protected Collection getUploadedFilesFromRequest() {
        Set importFiles = new HashSet();
        int i = 0;
        // Controls are numbered from 0; the first missing index ends the scan, so a gap hides
        // later controls.
        while (getFilebrowseControl(false, i) != null) {
            FileBrowse uploadFile = getFilebrowseControl(false, i);
            String value = uploadFile.getValue();
            if (value != null && value.length() > 0) {
                // A value with no file means that upload failed; such entries are skipped, not
                // reported.
                if (uploadFile.getFile() != null) //need this check as it is possible for the value to be set but not the file when the upload fails
                    importFiles.add(new ImportContentContainer.ImportFile(value, uploadFile.getFile().getAbsolutePath()));
            }
            i++;
        }
        return importFiles;
    }


    @Override
    protected boolean getOLEScanEnableFromRequest() {
        // OLE scanning is always off for this upload method.
        return false;
    }


    /**
     * With create true, the control is made if missing; the upload scan passes false so it never
     * adds controls.
     */
    protected FileBrowse getFilebrowseControl(boolean create, int index) {
        if (create)
            return (FileBrowse) getControl("filebrowse", index, FileBrowse.class);

        return (FileBrowse) getControl("filebrowse", index);
    }
}
