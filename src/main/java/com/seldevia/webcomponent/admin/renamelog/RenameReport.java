/*
 * Shows the stored content of one job request as HTML text in a label. onInit resolves the
 * objectId argument to an object and getReport fills the label with that content, or with a
 * not-found message when no id was given. getFileContent copies the content into a temporary file
 * under the server content location, joins its lines with "<BR>", and deletes the file afterwards.
 * getString supplies MSG_OBJECT from the containing component's "oldname" argument, and
 * stringExists reports MSG_OBJECT as present so that lookup goes through.
 */
package com.seldevia.webcomponent.admin.renamelog;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 *  RenameReport
 *
 */
public class RenameReport extends Component 
{
	public static final String RENAME_REPORT_LABEL = "renamereportlabel";
	
	/** the temporary folder for downloaded rename reports */
	public static final String REPORT_FOLDER = "RenameReports";
	
public RenameReport()
{

}

/**
 * Loads the report of the given job request into the label
 * 
 * @param list container of component jump parameters
 */	
public void onInit(ArgumentList list) 
{ 
		
	super.onInit(list);

	String objectId = list.get("objectId");
	
	IDfSysObject jobRequest = null;
	try
	{
		// A missing or empty objectId leaves jobRequest null, which getReport turns into
		// MSG_REPORT_NOT_FOUND.
		if (objectId != null && objectId.length () > 0)
		{
			IDfId idId = new DfId(objectId);
			jobRequest = 
				(IDfSysObject) getDfSession().getObject(idId);
		}
		
		getReport (jobRequest);
			
	}		
	catch (DfException ex)
	{
		throw new WrapperRuntimeException (ex);
	}
} 

	protected void getReport (IDfSysObject jobRequest)
		throws DfException
	{
		Label label = (Label)getControl (RENAME_REPORT_LABEL, Label.class);
		
		// getFileContent returns null for empty content, so the label can be set to null here.
		if (jobRequest != null)
			label.setLabel (getFileContent (jobRequest));
		else
			label.setLabel (getString ("MSG_REPORT_NOT_FOUND"));
	}


	protected String getFileContent(IDfSysObject jobRequest) throws DfException
	{
		String strFilePath = "";
		String strFileContent = "";
		
		try{
			File contentLocation = ContentTransferConfig.getConfig().getServerContentLocation ();
			File tempFolder = new File(contentLocation, REPORT_FOLDER);
			// The report folder is created on first use.
			if (!tempFolder.exists()) {
				tempFolder.mkdirs();
			}
			String strTempFolderName = tempFolder.getAbsolutePath();
		
			// The name is the object name, an underscore and the object id, so each request gets
			// its own temporary file.
			strFilePath = strTempFolderName + File.separator + jobRequest.getObjectName() + "_" + jobRequest.getObjectId().getId();
			// getFile returns the path it actually wrote; that value replaces the requested one
			// and is the path deleted below.
			strFilePath = jobRequest.getFile(strFilePath);
			
			if (strFilePath != null && !strFilePath.equals("")) {
				File requestReport = new File(strFilePath);
		
				try {
						// The reader is closed once reading ends, whether or not it fails.
						BufferedReader br = new BufferedReader(new FileReader(requestReport));
						
						String line = "";
						
						try {
							// Each line is followed by "<BR>", so lines "a" and "b" become
							// "a<BR>b<BR>".
							while (line != null){
								line = br.readLine();
								if (line != null){
									strFileContent += line;
									strFileContent += "<BR>";
								}
							}
						}
						catch (IOException ie){
								throw new WrapperRuntimeException(ie.getMessage());
						}
						finally {
							IOUtils.closeQuietly(br);
						}
				}
				catch (FileNotFoundException e) {
						throw new WrapperRuntimeException(e.getMessage());
				} 
			
			}
			
			
		}finally{
			// Runs even when reading fails, so the temporary file is removed on error paths as
			// well.
			deleteFile(strFilePath);	
		}
		// Content with no lines yields null rather than an empty string.
		if (!strFileContent.equals(""))
			return strFileContent;
		else 
			return null;
			
	}
	
	private void deleteFile (String strFilePath){
		if (strFilePath != null){
			File textFile = new File(strFilePath);
				
			if (textFile.exists()) {
					textFile.delete();
			}
		}
	}

	public String getString(String name) 
	{
		String alternateString = null;
 		// Uses the containing component's "oldname" argument only when the top form is a Container
 		// and the value is non-empty; otherwise the normal string lookup is used.
 		if (name.equals ("MSG_OBJECT"))
		{
			String oldName = null;
			Form form = getTopForm ();
			if (form instanceof Container)
			{
				Container container = (Container)form;
				oldName = container.getContainedComponentArgs ().get ("oldname");
			}
			
			if (oldName != null && oldName.length () > 0)
				alternateString = oldName;
		}	
		
		if (alternateString == null || alternateString.length () == 0)
			alternateString = super.getString (name);
		return alternateString; 
	}   
	
	public boolean stringExists(String name) 
	{
		// MSG_OBJECT is reported as present even without a resource entry, since getString
		// supplies it.
		if (name.equals ("MSG_OBJECT"))
			return true;
		else
			return super.stringExists (name);
	}
   
 
}
