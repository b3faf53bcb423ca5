package com.seldevia.webcomponent.library.vdm.repositionnode;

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
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.navigation.vdm.ModifiedVDMNodes;

import java.util.Map;

/**
 * This is the RepositionVirtualDocumentNode component class. Allows you to
 * position one or more virtual document child nodes under a parent node.
 */
public class RepositionVirtualDocumentNode extends Component implements IActionCompleteListener
{
    /** Return value containing the node ids of the repositioned nodes */
    public static final String NEW_COMPONENT_NODE_ID_COMPLETION_ARG = "newComponentNodeId";
    
    /** Return value containing the object id of the virtual document root object */
    public static final String VDM_ROOT_OBJECT_ID_COMPLETION_ARG = "vdmRootObjectId";
    
    /**
     * Argument names read in onInit. The nodeId argument may list several comma-separated node
     * ids.
     */
    private static final String VDM_ROOT_OBJECT_ID_ARG = "vdmRootObjectId";
    
    /** The node that is being repositioned */
    private static final String NODE_ID_ARG = "nodeId";
    
    /** The new parent of the node being positioned */
    private static final String TARGET_PARENT_NODE_ID_ARG = "targetParentNodeId";
    
    /** Optional name of an existing sibling node of the node that is being repositioned */
    private static final String INSERT_AFTER_NODE_ID_ARG = "insertAfterNodeId";
    
    private static final String CHECKOUT_ACTION = "checkout";
    /**
     * Marks that the checkout step in onRender has already run.
     */
    private boolean m_checkoutProcessed = false;
    
    /** Number of checkouts started in onRender whose completion has not been reported yet */
    private int m_pendingCheckouts = 0;
    
    /**
     * Data members that store our component argument values
     */
    private String m_vdmRootObjectIdArg = null;
    private String m_nodeIdArg = null;
    private String m_targetParentNodeIdArg = null;
    private String m_insertAfterNodeIdArg = null;
    
    /**
     * Data members that store component state
     */
    private String m_targetParentId = null;
    /**
     * Comma-joined ids of the new nodes created by repositionNode, returned as newComponentNodeId.
     */
    private String updatedNodeId = null;
    /**
     * Object ids of the first listed node's parent and of the target parent. These are the objects
     * that are locked and resynced.
     */
    private String m_originalParentId = null;

    
    public RepositionVirtualDocumentNode()
    {
    }

    /**
     * Initialize the component arguments
     * 
     * @param argumentlist
     *            Arguments that should be passed to the component
     */
    @Override
    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);
        
        m_vdmRootObjectIdArg = argumentlist.get(VDM_ROOT_OBJECT_ID_ARG);
        m_nodeIdArg = argumentlist.get(NODE_ID_ARG);
        m_targetParentNodeIdArg = argumentlist.get(TARGET_PARENT_NODE_ID_ARG);
        m_insertAfterNodeIdArg = argumentlist.get(INSERT_AFTER_NODE_ID_ARG);

        try 
        {
            IDfSession session = getDfSession();
            IDfVirtualDocument rootVdm = VdmStore.getInstance().get(session, m_vdmRootObjectIdArg, true);
            // All listed nodes are treated as siblings. Only the first one's parent is looked up
            // as the original parent.
            String[] nodes = m_nodeIdArg.split(",");
            IDfVirtualDocumentNode parentNode = rootVdm.getNodeFromNodeId(new DfId(nodes[0])).getParent();
            m_originalParentId = parentNode.getBasicAttributes().getObjectId().getId();
            
            IDfVirtualDocumentNode targetNode = rootVdm.getNodeFromNodeId(new DfId(m_targetParentNodeIdArg));
            m_targetParentId = targetNode.getBasicAttributes().getObjectId().getId();
        } 
        catch(DfException dfexception)
        {
            onError(dfexception);
        }
    }
    
    /**
     * On the first render, repositions the nodes right away if both parents are
     * already locked, otherwise starts the needed check outs.
     */
    @Override
    public void onRender()
    {
        super.onRender();

        // onRender runs on every render. The flag limits the lock check and the checkouts to the
        // first render.
        if (!m_checkoutProcessed)
        {
            // if not checked out or is compound object; perform check out prior to reposition.
            m_checkoutProcessed = true;
            try
            {
                String[] nodes = m_nodeIdArg.split(",");
                DfId parentNodeId = new DfId(nodes[0]);
                IDfSession session = getDfSession();

                IDfVirtualDocument rootVdm = VdmStore.getInstance().get(session, m_vdmRootObjectIdArg, true);
                IDfVirtualDocumentNode parentNode = rootVdm.getNodeFromNodeId(parentNodeId).getParent();
                IDfBasicAttributes parentAtts = parentNode.getBasicAttributes();
                IDfVirtualDocumentNode targetNode = rootVdm.getNodeFromNodeId(new DfId(m_targetParentNodeIdArg));
                IDfBasicAttributes targetAtts = targetNode.getBasicAttributes();
                
                // Compound parents are always checked out, even when this user already holds their
                // lock.
                if(isCurrentParentCheckedOutByCurrentUser() && isTargetParentCheckedOutByCurrentUser() && 
                		!VdmUtil.isCompoundDoc(parentAtts.getCompoundArchitecture()) && 
                		!VdmUtil.isCompoundDoc(targetAtts.getCompoundArchitecture())) 
                {
                    /* We already have the necessary locks to process the reposition operation */ 
                    repositionNode();
                    setReturnValue(NEW_COMPONENT_NODE_ID_COMPLETION_ARG, updatedNodeId);
                    setReturnValue(VDM_ROOT_OBJECT_ID_COMPLETION_ARG, m_vdmRootObjectIdArg);

                    setComponentReturn();
                } 
                else 
                {
                	// A parent needs a checkout when the user lacks its lock or when it is
                	// compound.
                	boolean currentParentNotCheckedOut = !isCurrentParentCheckedOutByCurrentUser() ||
                			VdmUtil.isCompoundDoc(parentAtts.getCompoundArchitecture());
                	// This compares node ids. It is false when nodes move within their own parent;
                	// the target is then the current parent and is not checked out a second time.
                	boolean lockingCompoundChildNode = !parentNode.getId().getId().equals(m_targetParentNodeIdArg);
                	boolean targetNodeNotCheckedOut = (lockingCompoundChildNode || !currentParentNotCheckedOut) &&
                			(!isTargetParentCheckedOutByCurrentUser() ||
        				(VdmUtil.isCompoundDoc(targetAtts.getCompoundArchitecture()) && lockingCompoundChildNode));
                	m_pendingCheckouts = (currentParentNotCheckedOut ? 1 : 0) + (targetNodeNotCheckedOut ? 1 : 0);
                	
                    // Many objects; execute one at a time...
                	if(currentParentNotCheckedOut)
                	{
                		// Each checkout reports back through onComplete, which attempts the
                		// reposition once the last of them has reported.
                		String parentId = parentAtts.getObjectId().getId();
 	                    // BOF getting checkout parameters
 	                    ArgumentList args = new ArgumentList();
 	                    args.add("objectId", parentId);
 	                    args.add("isLockOnly", "true");
 	                    args.add("isIgnoreDescendents", "true");
 	                    args.add("compoundArchitecture", parentAtts.getCompoundArchitecture());
 	                    ActionService.execute(CHECKOUT_ACTION, args, getContext(), this, this);
                	}

                	if(targetNodeNotCheckedOut)
                	{
                		String targetId = targetAtts.getObjectId().getId();
 	                    // BOF getting checkout parameters
 	                    ArgumentList args = new ArgumentList();
 	                    args.add("objectId", targetId);
 	                    args.add("isLockOnly", "true");
 	                    args.add("isIgnoreDescendents", "true");
 	                    args.add("compoundArchitecture", targetAtts.getCompoundArchitecture());
 	                    ActionService.execute(CHECKOUT_ACTION, args, getContext(), this, this);
                	}
                }
            }
            catch(DfException dfe)
            {
                setReturnError("MSG_ERROR", null, dfe);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", dfe);

                setComponentReturn();
            }
            finally
            {
                /* Unflag the parent objects. */
                ModifiedVDMNodes modifiedNodes = ModifiedVDMNodes.getInstance();
                // This runs after the direct reposition, after checkouts are started, and after an
                // error alike.
                modifiedNodes.unprepareObjectForModification(m_originalParentId);
                modifiedNodes.unprepareObjectForModification(m_targetParentId);
            }
        }
    }
    
    /**
     * Handles completion of the asynchronous checkout request previously
     * initiated by onRender().
     */
    public void onComplete(String action, boolean results, Map map) 
    {
        try 
        {
            /* Reset the VDM which inserted the new node so that we get back a fresh VDM to
             * work on. */
            IDfSession session = getDfSession();
            IDfVirtualDocument currentVdm = VdmStore.getInstance().get(session, m_vdmRootObjectIdArg, true);
            // Both parents are resynced so the lock state set by the checkout is read again before
            // repositionNode checks it.
            currentVdm.resync(session, new DfId(m_originalParentId), 3);
            currentVdm.resync(session, new DfId(m_targetParentId), 3);
        }
        catch(DfException dfe)
        {
            setReturnError("MSG_ERROR", null, dfe);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", dfe);
            setComponentReturn();
        }
        // A failed checkout leaves the nodes in place and only records a non-fatal error.
        m_pendingCheckouts--;
        if (results && m_pendingCheckouts > 0)
        {
            return;
        }
        if (results)
        {
            repositionNode();
            setReturnValue(NEW_COMPONENT_NODE_ID_COMPLETION_ARG, updatedNodeId);
            setReturnValue(VDM_ROOT_OBJECT_ID_COMPLETION_ARG, m_vdmRootObjectIdArg);
        } 
        else
        {
            /* if we are unable to check out, we send back an error message */
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", null, null);
        }

        setComponentReturn();
    }

    /**
     * Returns true if the current parent is checked out by the current user.
     */
	protected boolean isCurrentParentCheckedOutByCurrentUser() throws DfException
	{
        IDfSession session = getDfSession();
        IDfVirtualDocument rootVdm = VdmStore.getInstance().get(session, m_vdmRootObjectIdArg, true);
        String[] nodes = m_nodeIdArg.split(",");
        IDfVirtualDocumentNode parentNode = rootVdm.getNodeFromNodeId(new DfId(nodes[0])).getParent();
        IDfBasicAttributes atts = parentNode.getBasicAttributes();
        
        return atts.getIsLockedByCurrentUser();
	}

    /**
     * Returns true if the target parent is checked out by the current user.
     */
	protected boolean isTargetParentCheckedOutByCurrentUser() throws DfException
	{
        IDfSession session = getDfSession();
        IDfVirtualDocument rootVdm = VdmStore.getInstance().get(session, m_vdmRootObjectIdArg, true);
        IDfVirtualDocumentNode targetNode = rootVdm.getNodeFromNodeId(new DfId(m_targetParentNodeIdArg));
        IDfBasicAttributes targetAtts = targetNode.getBasicAttributes();
        
        return targetAtts.getIsLockedByCurrentUser();
	}
	
    /**
     * Moves the selected nodes under the target parent node.
     */
	protected void repositionNode() 
	{
		try 
		{
			// Without both locks nothing is moved, and only the checkout error is recorded.
			boolean isCurrentParentCheckedOutByCurrentUser = isCurrentParentCheckedOutByCurrentUser();
			boolean isTargetParentCheckedOutByCurrentUser = isTargetParentCheckedOutByCurrentUser();
			if (isCurrentParentCheckedOutByCurrentUser && isTargetParentCheckedOutByCurrentUser) 
			{
				IDfSession session = getDfSession();
				// We hold the locks and are ready to add the node...
				IDfVirtualDocument currentVdm = VdmStore.getInstance().get(session, m_vdmRootObjectIdArg, true);
		
				// For loop to move all the virtual document nodes...
				String[] nodes = m_nodeIdArg.split(",");
				// This walks the ids backwards. Because every node is placed after the same
				// insertAfter node, they end up in the listed order. Ids a,b,c placed after s give
				// s,a,b,c.
				for (int i = nodes.length - 1; i >= 0; i--) 
				{
					String node = nodes[i];
					IDfVirtualDocumentNode childNode = currentVdm.getNodeFromNodeId(new DfId(node));
					// The old parent is read before the move, because it is flagged as modified
					// after removeNode.
					IDfVirtualDocumentNode currentParent = childNode.getParent();
					IDfVirtualDocumentNode nextSibling = null;
					
					IDfVirtualDocumentNode targetNode = currentVdm.getNodeFromNodeId(new DfId(m_targetParentNodeIdArg));
					
					// If insertAfter Arg exists, then we should have item other than null! Even then if node does not exist, a user 
					// error has been encountered that has not been caught by us!
					if(m_insertAfterNodeIdArg != null && 
							m_insertAfterNodeIdArg.length() > 0) 
					{
							// An empty or absent insertAfterNodeId leaves nextSibling null.
							nextSibling = currentVdm.getNodeFromNodeId(new DfId(m_insertAfterNodeIdArg));
					}
					
					/* Insert phase needs to surround save operations that occur with a call to inhibit refreshing
					 * of the target objects.  This prevent the child nodes from being inadvertently prematurely
					 * loaded into the VDMStore.
					 */
					ModifiedVDMNodes modifiedNodes = ModifiedVDMNodes.getInstance();
					modifiedNodes.prepareObjectForModification(m_originalParentId);
					modifiedNodes.prepareObjectForModification(m_targetParentId);
					try
					{
					
					IDfSysObject targetObject = null;
					
					// check the target is a VDM. If not, first convert it into a VDM!
					if(!targetNode.isVirtualDocument()) 
					{
						// A plain target becomes a virtual document first. saveLock saves the flag
						// and keeps the lock that the move still needs.
						targetObject = VdmUtil.getSysObjectForNode(session, targetNode);
						targetObject.setIsVirtualDocument(true);
						targetObject.saveLock();
					}
					
	
					IDfVirtualDocumentNode newDfNode = null;

					// The node is added under the target before it is removed from its old parent,
					// so if the add throws, the node stays where it was.
					newDfNode = currentVdm.addNodeToNode(
							targetNode,
							nextSibling,
							childNode);
	
					// Flag the target parent as modified
					String parentId = targetNode.getBasicAttributes().getObjectId().getId();
	
					// re-allow refreshes and refresh when done!
					ModifiedVDMNodes modifiedNodes1= ModifiedVDMNodes.getInstance();
					// The target is flagged with its own node id, and the old parent is flagged
					// further down with its node id.
					modifiedNodes1.addModifiedNode(parentId, m_vdmRootObjectIdArg, m_targetParentNodeIdArg);
					setClientEvent("ChangeMade", null);
					
					// Remove the node from its old parent
					currentVdm.removeNode(childNode);
					
	
					// Flag the old parent as modified
					parentId = currentParent.getBasicAttributes().getObjectId().getId();
	
					String childId = currentParent.getId().getId();
					// re-allow refreshes and refresh when done!
					modifiedNodes1.addModifiedNode(parentId, m_vdmRootObjectIdArg, childId);
					setClientEvent("ChangeMade", null);
	
					if (updatedNodeId == null)
					{
						updatedNodeId = newDfNode.getId().getId();
					} 
					else
					{
						// Because the loop runs backwards, the new ids come in reverse of the
						// nodeId order. Input a,b gives b',a'.
						updatedNodeId = updatedNodeId + "," + newDfNode.getId().getId();
					}

					// The success message is added once for each moved node.
					MessageService.addMessage(this, "MSG_REPOSITION_SUCCESS");
					}
					finally
					{
						modifiedNodes.unprepareObjectForModification(m_originalParentId);
						modifiedNodes.unprepareObjectForModification(m_targetParentId);
					}
				}
	        } else {    
	            // User should have had a checkout error encountered else where, hence not-fatal
	            WebComponentErrorService.getService().setNonFatalError(this, "MSG_CHECK_OUT_ERROR", null, null);
	        }
	    }
	    catch(DfException dfexception)
	    {
	        setReturnError("MSG_ERROR", null, dfexception);
	        WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", dfexception);
	    }
    }
}
