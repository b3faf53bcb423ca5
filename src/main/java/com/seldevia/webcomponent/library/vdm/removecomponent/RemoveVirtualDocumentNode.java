/*
 * Removes one node from a virtual document held in VdmStore, but only when the login user is the
 * lock owner of the node's parent object. The root id and node id come from the init arguments.
 * Around the removal, the parent is marked in the shared ModifiedVDMNodes registry and unmarked in
 * finally. The change is recorded under the parent's object id, the root id and the parent node
 * id, and a ChangeMade client event is raised.
 */
package com.seldevia.webcomponent.library.vdm.removecomponent;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.navigation.vdm.ModifiedVDMNodes;

public class RemoveVirtualDocumentNode extends Component
{
	private final static String VDM_ROOT_OBJECT_ID_ARG = "vdmRootObjectId";
	private final static String NODE_ID_ARG = "nodeId";

	public RemoveVirtualDocumentNode()
	{
		super();
	}

	public boolean onCommitChanges()
	{
		boolean retVal = true;
		ModifiedVDMNodes modifiedVDMNodes = null;
		String lockedParentId = null;
			
		try
		{
			IDfSession session = getDfSession();
			ArgumentList args = getInitArgs();
			String vdmRootObjectId = args.get(VDM_ROOT_OBJECT_ID_ARG);

			IDfVirtualDocument vdm = VdmStore.getInstance().get(session, vdmRootObjectId, true);

			String nodeId = args.get(NODE_ID_ARG);
			IDfVirtualDocumentNode node = vdm.getNodeFromNodeId(new DfId(nodeId));
			IDfVirtualDocumentNode parentNode = node.getParent();
			IDfId parentId = parentNode.getBasicAttributes().getObjectId();
			IDfSysObject parent = (IDfSysObject)session.getObject(parentId);
			String checkedOutUser = parent.getLockOwner();
			String user = session.getLoginUserName();

			// A parent with no lock owner, or one locked by someone else, fails this test, and the
			// commit returns false with a check-out error.
			if(user.equals(checkedOutUser))
			{
				modifiedVDMNodes = ModifiedVDMNodes.getInstance(); 
				lockedParentId = parentId.getId();
				
				/* 
				 * Mark the parent that is about to be modified before
				 * removing the node from it.
				 */
				modifiedVDMNodes.prepareObjectForModification(lockedParentId);

				vdm.removeNode(node);

				// The parent's object id, the root id and the parent's node id are all recorded
				// for the change.
				modifiedVDMNodes.addModifiedNode(lockedParentId, vdmRootObjectId, parentNode.getId().getId());

				setClientEvent("ChangeMade", null);
			}
			else
			{
				setReturnError("MSG_CHECK_OUT_ERROR", null, null);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_CHECK_OUT_ERROR", null);
				retVal = false;
			}
		}
		catch (DfException e)
		{
			setReturnError("MSG_ERROR", null, e);
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
			retVal = false;
		}
		finally
		{
			//
			// A few clean up work is needed, regardless of the outcome:
			//
			if ( lockedParentId != null ) 
				modifiedVDMNodes.unprepareObjectForModification(lockedParentId);
		}

		return retVal;
	}
}
