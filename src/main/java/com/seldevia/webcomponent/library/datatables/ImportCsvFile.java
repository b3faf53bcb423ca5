/*
 * Imports rows from an uploaded CSV file into the data table whose id arrives as "objectId".
 * onCommitChanges asks getImporter for a CSV importer opened on the file chosen in the file browse
 * control. It then hands that importer to a data table manager module, which imports the rows into
 * the table. When no file is chosen, nothing is imported and false is returned. DfException
 * message ids are mapped to specific non-fatal error messages.
 */
package com.seldevia.webcomponent.library.datatables;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.collaboration.IDataTableImport;
import com.seldevia.services.collaboration.IDataTableManager;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Import csv file component.
 *
 */
public class ImportCsvFile extends Component {

	private String m_objectId;
	public static final String FILE_CONTROL = "file_browse_control";
	public static final String CHECKBOX_CONTROL_HTML = "html_as_text";

	public void onInit(ArgumentList args) {
		m_objectId = args.get("objectId");

	}

	public boolean onCommitChanges() {
		boolean bSuccess = false;
		try {

			IDataTableImport importer = getImporter();
			// A null importer means no file was chosen; the method returns false without reporting
			// an error.
			if (importer != null) {
                IDataTableManager manager = (IDataTableManager)(DfClient.getLocalClient().newModule(getDfSession().getDocbaseName(), IDataTableManager.class.getName(), getDfSession().getSessionManager()));				
				
                manager.importRows(importer, new DfId(m_objectId));

				bSuccess = true;
			}

		} catch (DfException e) {
			// Column not found is shown as the no-rows message, import failed as the duplicates
			// message, and any other id as the generic import error.
			if (e.getMessageId().equals("DMC_DATATABLE_E_COLUMN_NOT_FOUND")) {
	            WebComponentErrorService.getService().setNonFatalError(this,"MSG_IMPORT_ERROR_NO_ROWS",e );
			} else if (e.getMessageId().equals("DMC_DATATABLE_E_IMPORT_FAILED")) {
	            WebComponentErrorService.getService().setNonFatalError(this,"MSG_IMPORT_ERROR_DUPLICATES",e);
			} else {
	            WebComponentErrorService.getService().setNonFatalError(this,"MSG_IMPORT_ERROR",e);
			}
		}
		return bSuccess;
	}

    protected IDataTableImport getImporter() throws DfException
    {
        FileBrowse control = (FileBrowse)getControl(FILE_CONTROL, FileBrowse.class);
        File tempFile = control.getFile();
        if (tempFile != null) {
	        // The CSV importer is created as a module by name for the current docbase and session
	        // manager.
	        IDataTableImport importer = (IDataTableImport) (DfClient.getLocalClient().newModule(getDfSession().getDocbaseName(), "com.seldevia.services.collaboration.IDataTableImport.csv", getDfSession().getSessionManager()));	            
            try {
                // A missing temporary file surfaces as an unchecked WrapperRuntimeException, not
                // through the DfException handling in onCommitChanges.
                importer.open(new FileInputStream(tempFile));
            } catch (FileNotFoundException e) {
                throw new WrapperRuntimeException(e);
            }
            return importer;
        }
        return null;
    }
}
