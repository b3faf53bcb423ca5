package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.control.Link;
import com.seldevia.web.formext.docbase.FolderUtil;

/**
 * Link that displays the primary folder path of an object and carries the
 * primary folder id, so that following the link browses that folder.
 */
public class PrimaryFolderPathLink extends Link {	

	/** 
	 * return true if primary folder is allowed to browse.  Otherwise, return
	 * false, which happens in the following cases:
	 * <BR>1.The in-scope object is a cabinet
	 * <BR>2.The primary folder does not exist or has invalid folder id.
	 * @return boolean
	 */
	public boolean isBrowseAllowed() { 
		return m_fIsBrowseAllowed;
	}

	/**
	 * @return primary folder id of the object with given source object id.
	 * @see #setPrimaryFolderProperties(String)
	 */
	public String getPrimaryFolderId() { 
		return m_strPrimaryFolderId;
	}

	/**
	 * @return primary folder path of the object with given source object id.
	 * @see #setPrimaryFolderProperties(String)
	 */
	public String getPrimaryFolderPath() { 
		return m_strPrimaryFolderPath;
	}
	
	private void setBrowseAllowed(boolean fBrowseAllowed) {
		m_fIsBrowseAllowed = fBrowseAllowed;
	}
	private void setPrimaryFolderId (String strPrimaryFolderId) {
		m_strPrimaryFolderId = strPrimaryFolderId;
	}
	private void setPrimaryFolderPath(String strPrimaryFolderPath) { 
		m_strPrimaryFolderPath = strPrimaryFolderPath;
	}

	/**
	 * Call this method to reset all properties of this Primary Folder Link.
	 * Clear all properties so that they are default to values when there is 
	 * no valid primary folder path available. 
	 *
	 */ 
	private void initPrimaryFolderProperties() {
		// Empty rather than null, so renderStart's objectId event argument is "" when no folder
		// was found.
		m_strPrimaryFolderId = "";
		m_strPrimaryFolderPath = null;
		m_fIsBrowseAllowed = false;
	}

	/**
	 * This method is used to set collections of primary folder properties.  
	 * For this class, primary folder id, primary folderpath and whether browsing 
	 * primary folder is allowed. 
	 * If the object is a cabinet or its primary folder cannot be resolved, the
	 * properties keep their default values: empty folder id, null folder path
	 * and browsing disabled.
	 * 
	 * @param strObjectId The object id whose primary folder path will be found.
	 * @throws IllegalArgumentException if strObjectId is null
	 */ 	
	public void setPrimaryFolderProperties(String strObjectId) {
		
		// Reset first so that a previous object's folder is never kept when this lookup fails or
		// the object is a cabinet.
		initPrimaryFolderProperties();

		if ( strObjectId != null )
		{
			if (!FolderUtil.isCabinetType(strObjectId)) {
				String strPrimaryFolderPath = FolderUtil.getPrimaryFolderPath(strObjectId);
				String strFolderId = FolderUtil.getFolderId(strPrimaryFolderPath);

				// Browsing is enabled only when both the path and its folder id resolve. Otherwise
				// the defaults stay.
				if ( strPrimaryFolderPath != null && strFolderId !=null) {
					setPrimaryFolderPath(strPrimaryFolderPath);
					setPrimaryFolderId(strFolderId);
					setBrowseAllowed(true);
				}
			} 
		} else
		{
			// By this point the properties have already been reset to their defaults.
			throw new IllegalArgumentException("Source Object Id cannot be null to get the primary folder path. ");
		}
	}

	private String m_strPrimaryFolderId = "";
	private String m_strPrimaryFolderPath = null;	
	private boolean m_fIsBrowseAllowed = false;
}
