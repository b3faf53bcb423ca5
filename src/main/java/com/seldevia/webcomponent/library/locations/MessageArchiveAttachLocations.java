/*
 * Lists the locations of an attachment. When the object is filed in a folder of one of the two
 * attachment folder types, the grid query returns the objects recorded in dm_relation as parents
 * of that folder. Otherwise it falls back to the inherited locations query. The grid is read-only,
 * since commit and cancel both report false.
 */
package com.seldevia.webcomponent.library.locations;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.Trace;

/**
 *
 * This class is to display the real locations for attachment files. 
 * 
 *
 *
 */
public class MessageArchiveAttachLocations extends Locations{
	  
	private static final String ATTACHMENT_FOLDER_TYPE ="dm_attachments_folder";
	private static final String DCO_ATTACHMENT_FOLDER_TYPE ="dco_attachments_folder";
	private static final String QUERY_SELECT_CLAUSE  = "SELECT r_object_id as sortby,";
	/**
	 * Opens the relation subquery. The folder id is appended right after it, and
	 * QUERY_ORDER_BY_CLAUSE then closes the quoted literal and the parenthesis.
	 */
	private static final String QUERY_FORM_AND_WHERE_CLAUSE=" FROM dm_sysobject WHERE r_object_id in (select parent_id from dm_relation where child_id ='";
	private static final String QUERY_ORDER_BY_CLAUSE 	   ="') ORDER BY 1";
	
	/**
	 * This is to override the getQuery() to get the attachment file parent locations.
	 * 
	 */
	  protected String getQuery(String columns, ArgumentList arglist)  {
		  StringBuilder query = new StringBuilder(512);
		    
	    String objectId = arglist.get("objectId");
	    
	    if(objectId == null)
	      throw new IllegalArgumentException(getString("MSG_MISSING_MANDATORY_PARAMS"));
	    
	    // Repository lookups can throw DfException. It is logged when action tracing is on and
	    // rethrown unchecked, so callers of getQuery get no checked exception.
	    try {
		    IDfSession session = getDfSession();
		    IDfSysObject object =(IDfSysObject)session.getObject(new DfId(objectId));
		    int folderCount =object.getFolderIdCount();
		    String attachFolderId = null;
		    
		    // Scans the object's folder links in order and stops at the first one whose type name
		    // is an attachment folder type, so any later matches are ignored.
		    for(int i = 0; i< folderCount; i++){
		    	IDfId folderId = object.getFolderId(i);
		    	IDfFolder folder =(IDfFolder)session.getObject(folderId);
		    	IDfType folderType =folder.getType();
		    	String folderTypeName = folderType.getName();
		    	if(folderTypeName.equals(ATTACHMENT_FOLDER_TYPE) || folderTypeName.equals(DCO_ATTACHMENT_FOLDER_TYPE)){
		    		attachFolderId = folderId.getId();
		    		break;
		    	}
		    }
		    
		    if(attachFolderId !=null){
		    	query.append(QUERY_SELECT_CLAUSE).append(columns)
	          .append("r_object_id,object_name,r_link_cnt,r_is_virtual_doc,owner_name,")
	          .append("r_object_type,a_content_type,r_lock_owner,r_content_size,i_is_reference,")
	          .append("r_assembled_from_id,r_has_frzn_assembly,a_compound_architecture,i_is_replica")
	          .append(QUERY_FORM_AND_WHERE_CLAUSE)
	          .append(attachFolderId)
	          .append(QUERY_ORDER_BY_CLAUSE);

		    	return query.toString();
		    }else {  
		    	// With no attachment folder link, the inherited query is used; it lists the
		    	// containing objects and the folders the object is linked to.
		    	return super.getQuery(columns, arglist);  
		    }
	    } catch (DfException e){
	    	 if(Trace.ACTIONSERVICE)
	    	      Trace.println("MessageArchiveAttachLocations.getQuery() receives an exception: "+e.getMessage());
	    	 throw new WrapperRuntimeException(e);
	    }
	    
	  }
	  
	  
	  public boolean canCommitChanges()
	  {
	    return false;
	  }

	  public boolean canCancelChanges()
	  {
	    return false;
	  }
	  
}
