package com.seldevia.webcomponent.library.imaging.versions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.webcomponent.library.contenttransfer.checkin.UcfCheckin;

/** 
 * TaskspaceCheckin handles the Checkin process for the selected file
 * within the WDK File Browse control.  It does so by extending the
 * UcfCheckin component.  It references an argument list for the "path"
 * from the invoking taskspace page to set the value of the FileBrowse control.
 *
 */
public class TaskspaceCheckin extends UcfCheckin
{
        public static final String FILE_BROWSE = "filebrowse";
        
        public void onInit(ArgumentList args)
        {
                super.onInit(args);
        }
        
        /**
         * Forces check-in from a local file and always keeps the local file; the keep-local
         * checkbox is locked so the user cannot change it.
         */
        protected void initAdditionalOptionsControls()
        {
                ArgumentList args = getInitArgs();

                getCheckinFromFileCheckboxControl(true).setValue(true);

                // setup the "keep local file" checkbox
                getKeepLocalFileControl(true).setValue(true);
                // disable the keep local file control
                getKeepLocalFileControl(false).setEnabled(false);

                // setup the file name control			
                FileBrowse fb = (FileBrowse)getControl(FILE_BROWSE, FileBrowse.class);
                // The "path" init argument is supplied by UploadFileContainer with the chosen
                // file. It may be null when no file browse control was found.
                fb.setValue(args.get("path"));

                // Runs after the controls are preset so the parent sees these values.
                super.initAdditionalOptionsControls();
        }

}
