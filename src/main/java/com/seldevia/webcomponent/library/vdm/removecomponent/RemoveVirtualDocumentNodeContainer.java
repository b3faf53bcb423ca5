/*
 * Drives node removal from a virtual document by making sure the node's parent is locked before
 * committing the contained components. onInit initialises every contained component and reads the
 * node's parent from the VdmStore document. If the parent is already locked and is not a compound
 * document, it commits at once. Otherwise it runs the checkout action in lock-only mode with this
 * container as listener. onComplete handles that checkout, committing only when the login user
 * then holds the lock. Each failure path here sets a non-fatal error and calls setComponentReturn.
 */
package com.seldevia.webcomponent.library.vdm.removecomponent;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfBasicAttributes;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.Map;

public class RemoveVirtualDocumentNodeContainer extends ComboContainer
implements IActionCompleteListener
{
	/**
	 * Object id of the parent to check out, set in onInit and read back in onComplete to see who
	 * holds the lock.
	 */
	private String m_parentObjectId = null;

	private final static String VDM_ROOT_OBJECT_ID_ARG = "vdmRootObjectId";
	private final static String NODE_ID_ARG = "nodeId";
	/**
	 * Also compared in onComplete, so only completions of this action are handled.
	 */
	private static String CHECKOUT_ACTION = "checkout";

	public RemoveVirtualDocumentNodeContainer()
	{
		super();
	}

	public void onInit(final ArgumentList argList)
	{
		super.onInit(argList);

		// initialize every contained component, not only the current one
		int c = getCurrentComponent();
		int count = getComponentCount();
		for(int i=0; i<count; i++)
		{
			setCurrentComponent(i);
			initCurrentComponent();
		}

		setCurrentComponent(c);

		try
		{
			IDfSession session = getDfSession();
			ArgumentList args = getInitArgs();
			String vdmRootObjectId = args.get(VDM_ROOT_OBJECT_ID_ARG);

			IDfVirtualDocument vdm = VdmStore.getInstance().get(session, vdmRootObjectId, true);
			String nodeId = args.get(NODE_ID_ARG);
			IDfVirtualDocumentNode node = vdm.getNodeFromNodeId(new DfId(nodeId));
			IDfVirtualDocumentNode parentNode = node.getParent();
			IDfBasicAttributes basics = parentNode.getBasicAttributes();

			// Skip checkout if the parent is already locked and is not a compound document
			if (basics.getIsLocked() && !VdmUtil.isCompoundDoc(basics.getCompoundArchitecture()))
			{				
				// Commits straight away with no checkout. The remove component's own check that
				// the login user is the lock owner still applies, so a lock held by another user
				// ends in a check-out error there.
				onOk(null, null);
			}
			else
			{			
				//
				// Launch Check Out dialog that will lock current
				// assembly. User cancels at dialog to cancel operation
				//
				ArgumentList checkOut = new ArgumentList();
				// Kept in the field so onComplete can load the same parent.
				m_parentObjectId = basics.getObjectId().getId();
				checkOut.add("objectId", m_parentObjectId);
				checkOut.add("isLockOnly", "true");
				checkOut.add("isIgnoreDescendents","true"); // forces check out dialog options to not show
				checkOut.add("compoundArchitecture", basics.getCompoundArchitecture());
	
				// queryExecute only asks whether the action may run. execute is tried only when
				// that is allowed, and a refusal or a false from execute ends in the same
				// check-out error.
				boolean allowed = ActionService.queryExecute(CHECKOUT_ACTION, checkOut, getContext(), this);
	
				boolean status = false;
				if (allowed)
				{
					status = ActionService.execute(CHECKOUT_ACTION, checkOut, getContext(), this, this);
				}
				
				if (!allowed || !status)
				{
					setReturnError("MSG_CHECK_OUT_ERROR", null, null);
					WebComponentErrorService.getService().setNonFatalError(this, "MSG_CHECK_OUT_ERROR", null);
					setComponentReturn();
				}
			}
		}
		catch (DfException e)
		{
			setReturnError("MSG_ERROR", null, e);
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
			setComponentReturn();
		}
	}

	/**
	 * @see com.seldevia.web.formext.component.ComboContainer#showConfirmPrompt()
	 */
	protected boolean showConfirmPrompt()
	{
		// No confirmation prompt is shown before committing.
		return false;
	}

	/**
	 * Handles the completion state of the checkout action
	 *
	 * @see com.seldevia.web.formext.action.IActionCompleteListener#onComplete(java.lang.String, boolean, java.util.Map)
	 */
	public void onComplete(final String actionName, 
			               final boolean success, 
			               final Map params)
	{
		if (actionName.equals(CHECKOUT_ACTION))
		{
			if(success)
			{
				try
				{
					//
					// Did the user actually get the lock?
					//
					IDfSession session = getDfSession();
					IDfSysObject parentObject = (IDfSysObject)session.getObject(new DfId(m_parentObjectId));
					String checkedOutUser = parentObject.getLockOwner();

					// A successful checkout is not taken on trust: the lock owner is read back and
					// must equal the login user before onOk removes the node.
					if ( ! session.getLoginUserName().equals(checkedOutUser) )
					{
						setReturnError("MSG_CHECK_OUT_ERROR", null, null);
						WebComponentErrorService.getService().setNonFatalError(this, "MSG_CHECK_OUT_ERROR", null);
						setComponentReturn();
					}
					else
					{		
						onOk(null, null);
					}	

				}
				catch (DfException e)
				{
					setReturnError("MSG_ERROR", null, e);
					WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", e);
					setComponentReturn();
				}
			}
			else
			{
				// A failed checkout reports the generic MSG_ERROR rather than the check-out
				// message.
				setReturnError("MSG_ERROR", null, null);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", null);
				setComponentReturn();
			}	
		}
	}
}
