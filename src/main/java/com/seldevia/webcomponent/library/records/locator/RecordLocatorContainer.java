package com.seldevia.webcomponent.library.records.locator;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.IRecordRelation;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.webcomponent.library.locator.LocatorContainer;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Iterator;

/**
 * This class is used for creating the record relation on selection of the record from the locator.
 */
public class RecordLocatorContainer extends LocatorContainer
{
	
	private IDfId parentObjId;
	
	public void onInit(ArgumentList arglist)
	{
		super.onInit(arglist);
		// The container and each contained RecordLocator both read the same "objectId" argument as
		// the parent of the relation.
		parentObjId = new DfId(arglist.get("objectId"));
	}
	
	public boolean onCommitChanges()
	{
		boolean sucessCreateRelation = false;

		// Relations are created only after the parent commit succeeds.
		if (super.onCommitChanges())
		{
		  //use the first component in the locator with a single selection
		  for(Iterator iter =  getContainedComponents().iterator(); iter.hasNext();)
		  {
        	  // The cast assumes every contained component is a RecordLocator.
        	  RecordLocator locator = (RecordLocator)iter.next();
        	  LocatorItemResultSet lirs = locator.getSelections();
        	  // next() is called first, so an empty selection is skipped; a locator whose
        	  // selection has more than one row is passed over.
        	  if(lirs != null && lirs.next() && (lirs.getResultsCount() <=1))
        	  {
        		IDfId childObjId = new DfId(lirs.getObject("r_object_id").toString());
        		//get the selected relation type from the dropdown
        		String relationshipType = locator.getRelationType();
        		//create the relation
        		createRecordRelation(this.parentObjId, childObjId, relationshipType);
        		sucessCreateRelation = true;
        		// At most one relation is created per commit, taken from the first locator that
        		// qualifies.
        		break;
        	  }
		  }
		}
		 // False when nothing suitable was selected; a failed save still returns true, because
		 // createRecordRelation reports errors itself.
		 return sucessCreateRelation;
	}
	
	
	/**
	 * Create record relation.
	 * 
	 * @param parent Parent object id
	 * @param child Child object id
	 * @param type Type of the relation
	 */
	private void createRecordRelation(IDfId parent, IDfId child, String type){
		String actualName = null;
		String parentName = null;
		
		try{
		IDfSession session = getDfSession();
		// Names are read before saving so both success and failure messages can name the parent
		// and child.
		parentName = ((IDfSysObject)session.getObject(parent)).getObjectName();
		actualName = ((IDfSysObject)session.getObject(child)).getObjectName();
		
		//create record relation
		IRecordRelation relation = (IRecordRelation)session.newObject("rm_record_rel");
		relation.setSessionManager(session.getSessionManager());
		relation.setParentId(parent);		
		relation.setChildId(child);
		relation.setRelationshipType(type);
		// The relation name is fixed; only the relationship type comes from the dropdown.
		relation.setRelationName("dmc_rm_record_record_rel_type");
		relation.save();
		
		String[] arg = new String[] { parentName, actualName };
		
		if (relation!= null){
			MessageService.addMessage(this, "MSG_CREATE_SUCCESS", arg);
		}
		else{
			MessageService.addMessage(this, "MSG_CREATE_FAILURE", arg);
		}
		}catch(DfException dfe){
			// parentName or actualName may still be null if loading an object failed.
			String[] arg = new String[] { parentName, actualName };
			ErrorMessageService.getService().setNonFatalError(this, "MSG_CREATE_FAILURE", arg, dfe);
		}
	} 
}
