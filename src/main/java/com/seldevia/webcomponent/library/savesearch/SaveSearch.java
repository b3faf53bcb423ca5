package com.seldevia.webcomponent.library.savesearch;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class SaveSearch extends com.seldevia.web.formext.component.Component
{
	
	/** The retrieved query string which will be the document's content */
	private String m_strQuery = null;

	/** Hard coded folder where saved searches are stored */
	private final static String SAVED_SEARCHES_FOLDER_NAME = "Saved Searches";

	public SaveSearch()
	{
	}

	/**
	* Called when the component is initializing.
	*/
	public void onInit(ArgumentList arg)
	{
	    super.onInit(arg);
	
	    // get the saved query string, which is stored as an attribute in the session
	    m_strQuery = (String) getPageContext().getSession().getAttribute("com.seldevia.webcomponent.library.search.Search.Query");
		// The component cannot work without a query from the search session, so it fails during
		// init instead of saving an empty document.
		if (m_strQuery == null || m_strQuery.length() == 0)
		{
			throw new IllegalStateException("Search criteria is missing");
		}
	}
	
	/**
	 * This handles the click of the OK button.  The saved search document will be
	 * created at this point.
	 */
	public boolean onCommitChanges()
	{
		if (getIsValid())
		{
			try
			{
		        // get object name from ui
		        Text objectName;
		        objectName = ( Text )getControl( "object_name", Text.class );      
		    	String strObjectName = objectName.getValue();

		    	// get the saved search folder id
		    	String strSavedSearchFolderId = locateSavedSearchFolder();
		    	
				// convert the query string into a buffer of bytes
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// The query is stored as UTF-8 bytes; ViewQueryResults decodes it with the same
				// charset.
				bytes.write(m_strQuery.getBytes("UTF-8"));

				// create the dm_query document with its query conditions stored as its content
				IDfSysObject queryObject = (IDfSysObject) getDfSession().newObject("dm_query");
				queryObject.setObjectName(strObjectName);
				queryObject.setContentType("crtext");
				queryObject.setContent(bytes);
				// The link must be added before save so the new document is created in the Saved
				// Searches folder.
				queryObject.link(strSavedSearchFolderId);
				queryObject.save();

				// show a success message
				Object[] params = new Object[1];
				params[0] = strObjectName;
				MessageService.addMessage(this, "MSG_SUCCESS", params);
				
			}
			catch (DfException ex)
			{
				// All three failures are reported the same way: a return error for the caller plus
				// a non-fatal message, so the dialog stays open.
				setReturnError("MSG_ERROR", null, ex);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", ex );
			}
			catch (UnsupportedEncodingException ex)
			{
				setReturnError("MSG_ERROR", null, ex);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", ex );
			}
			catch (IOException ex)
			{
				setReturnError("MSG_ERROR", null, ex);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", ex );
			}
		}

		// When validation fails, nothing is saved and false is returned.
		return getIsValid();
	}

	/**
	 * This locates the saved search folder and creates the folder if it does not exist.
	 */
	private String locateSavedSearchFolder() throws DfException
	{
		String strSavedSearchFolderId = null;

		// get the default folder of the current user
		   IDfUser user = getDfSession().getUser(getDfSession().getLoginUserName());
		   String strDefaultFolder = user.getDefaultFolder();
		   // The default folder is looked up by path, so a user whose default folder no longer
		   // exists gets an unchecked exception, not a DfException.
		   IDfFolder defaultFolder = (IDfFolder) getDfSession().getObjectByPath(strDefaultFolder);
		   if (defaultFolder == null)
		   {
				throw new IllegalStateException("Unable to locate default folder for current user: " + strDefaultFolder);
		   }

		   // try to find the saved search folder
		   String strSavedSearchesFolderPath = strDefaultFolder + "/" + SAVED_SEARCHES_FOLDER_NAME;
		   // Saved searches go into a "Saved Searches" subfolder of the user's default folder, for
		   // example /Home/jdoe/Saved Searches.
		   IDfFolder savedSearchesFolder = (IDfFolder) getDfSession().getObjectByPath(strSavedSearchesFolderPath);
		   if (savedSearchesFolder == null)
		   {
				// no saved search folder was found so create it
			   savedSearchesFolder = (IDfFolder) getDfSession().newObject( "dm_folder" );
			   savedSearchesFolder.setObjectName(SAVED_SEARCHES_FOLDER_NAME);
			   // The folder is linked under the default folder before save, so it is created in
			   // that location on first use.
			   savedSearchesFolder.link(strDefaultFolder);
			   savedSearchesFolder.save();

			   strSavedSearchFolderId = savedSearchesFolder.getObjectId().getId();
		   }
		   else
		   {
			   // a saved search folder was found
			   strSavedSearchFolderId = savedSearchesFolder.getObjectId().getId();
		   }

		   return strSavedSearchFolderId;
	}
	
}
