package com.seldevia.webcomponent.library.datatables;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.PrimaryFolderPathLinkUtil;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

/**
 * Delete data table
 *
 */
public class DeleteDataTable extends Component 
{
	private String m_strObjectId = null;
	private String m_strObjectName = null;
	private String m_strFolderId = "0000000000000000";
	private int	   m_nLinkCount = 0;
	
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		
		m_strObjectId = args.get("objectId");
		m_strFolderId = args.get("folderId");
		
		String strLinkMessage = null;
	
		Control LinkOptions = getControl("linkoptions", Panel.class);
		Control confirmPanel = getControl("confirmpanel", Panel.class);
		// Link options stay hidden unless the object is linked into more than one folder.
		LinkOptions.setVisible(false);
		try 
		{
			IDfSysObject theObject = (IDfSysObject)getDfSession().getObject(new DfId(m_strObjectId));
			// Refetches the object before its name and link count are read.
			theObject.fetch("");
			m_strObjectName = theObject.getObjectName();
			
			// If there is more than one link then allow them to specify whether they want to delete the 
			// link only or if they want to delete all the table links too
			m_nLinkCount = theObject.getFolderIdCount();
			if (m_nLinkCount > 1)
			{
				// Get the links to the source table (if there is more than one then ask the user if they
				// want to delete the link or want to delete the link and the table
				String strLink = "";
				// A folderId that is null, empty, the zero id or the repository id falls back to
				// the primary folder.
				if (m_strFolderId != null && 
					m_strFolderId.equalsIgnoreCase("0000000000000000") == false && 
					m_strFolderId.equalsIgnoreCase(getDfSession().getDocbaseId()) == false &&
					m_strFolderId.length() >= 1)
				{
					IDfFolder folder = getFolder();
					if (folder != null)
						strLink =  folder.getObjectName();
				}
				else
				{
					// Overwritten so that onCommitChanges unlinks from the same folder the message
					// names.
					m_strFolderId = PrimaryFolderPathLinkUtil.getPrimaryFolderId( m_strObjectId );
					strLink = FolderUtil.getPrimaryFolderPath(m_strFolderId);
				}
				
				// Create the delete link message
				strLinkMessage = getString("MSG_DELETE_ONLY_THIS_TABLE_LINK", new String []{strLink});
				((Radio)getControl("deleteonlytablelink", Radio.class)).setLabel(strLinkMessage);
				confirmPanel.setVisible(false);
				LinkOptions.setVisible(true);
				((Radio)getControl("deleteonlytablelink", Radio.class)).setValue(true);
				((Radio)getControl("deletealltablelinks", Radio.class)).setValue(false);
				
			}
		} 
		catch (DfException e) 
		{
			// If this fails before the link count is read, m_nLinkCount stays 0, and committing
			// takes the delete-table branch.
			setReturnError("MSG_DELETE_FOLDER_ERROR", null, e);	      
    		WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_FOLDER_ERROR", e);
		} 
	}

	public boolean onCommitChanges()
	{
		boolean	 bDeleteSucces = false;
		
		if (this.getIsValid())
        {  
			try 
			{
				IDfSysObject theObject = (IDfSysObject)getDfSession().getObject(new DfId(m_strObjectId));
				// Unlinks only when there is more than one link and the user chose "only this
				// link". Otherwise the table itself is deleted.
				if (m_nLinkCount > 1 && ((Radio)getControl("deleteonlytablelink", Radio.class)).getValue())
				{
					// Unlink the object
					theObject.unlink( FolderUtil.getPrimaryFolderPath(m_strFolderId, true) );
					theObject.save();
					bDeleteSucces = true;
				}
				else
				{
					deleteTable( m_strObjectId );
					bDeleteSucces = true;
				}
			} 
			catch (DfException e) 
			{
				setReturnError("MSG_DELETE_FOLDER_ERROR", null, e);	      
	    		WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_FOLDER_ERROR", e);
			}
			
			//Display the success message.
			if (bDeleteSucces)
	        {
	            MessageService.addMessage(this,"MSG_DELETE_SUCCESS",new Object[]{m_strObjectName});
	        }
        
			// Runs after every attempt, successful or not, so later folder listings are read
			// again.
			FolderUtil.clearFolderCache();
			bDeleteSucces = true;
        }
        return bDeleteSucces;
	}
	
	/**
	 * Throws a DfException when the delete operation reports failure, with the first error's
	 * message appended. The message part is empty if no errors are listed.
	 */
	public void deleteTable( String strObjectId ) throws DfException
	{
		IDfSysObject theObject = (IDfSysObject)getDfSession().getObject(new DfId(strObjectId));
		IDfDeleteOperation deleteOp = DfcUtils.getClientX().getDeleteOperation();
        deleteOp.add(theObject);
        boolean success = deleteOp.execute();
        if(!success) 
        {
			String message = "";
			IDfList errs = deleteOp.getErrors();
			if(errs.getCount() > 0) 
			{
				IDfOperationError opError = (IDfOperationError)errs.get(0);
				message = opError.getMessage();
			}
			throw new DfException(getString("MSG_DELETE_ERROR_WHILE_PERFORMING") + message);
        }
	}
	
	/**
	 * Returns the folder the table is linked from, using the primary folder
	 * when no folder id is set. Returns null if the folder cannot be read.
	 */
	private IDfFolder getFolder() 
	{
		IDfFolder folder = null;
	    try
	    {
	    	if (m_strFolderId == null || m_strFolderId.length() < 1)
	    		m_strFolderId = PrimaryFolderPathLinkUtil.getPrimaryFolderId( m_strObjectId );
	        folder = (IDfFolder)getDfSession().getObject(new DfId(m_strFolderId));
	    }
	    catch(DfException ex)
	    {
	        setReturnError("MSG_DELETE_ERROR", null, ex);
	    	WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_ERROR", ex);
	    }
	    return folder;
	}
}
