package com.seldevia.web.formext.control.dragdrop;

import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.docbase.VdmStore;

/**
 * Provides common utility functions needed by target actions that operate on VirtualDocumentDropData drag and
 * drop data formats. All VirtualDocumentDropData target actions should inherit from this class.
 */
public abstract class AbstractVirtualDocumentTargetAction extends AbstractTargetAction
{
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// static maembers
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
	// argument names used by the execute(...) function
	protected static final String ARG_NODE_ID              = "nodeId";
	protected static final String ARG_OBJECT_ID            = "objectId";
	protected static final String ARG_PARENT_NODE_ID       = "parentNodeId";
	protected static final String ARG_PARENT_OBJECT_ID     = "parentObjectId";
	protected static final String ARG_VDM_ROOT_OBJECT_ID   = "vdmRootObjectId";
	protected static final String ARG_PREV_SIBLING_NODE_ID = "prevSibNodeId";
	
	// argument names passed to actions
	protected static final String ACTION_ARG_NODE_ID = "nodeId";
	protected static final String ACTION_ARG_VDM_ROOT_OBJECT_ID = "vdmRootObjectId";
	protected static final String ACTION_ARG_INSERT_AFTER_NODE_ID = "insertAfterNodeId";
	

    
    ///////////////////////////////////////////////////////////////////////////////////////////////////
	// local utility funcitons
	///////////////////////////////////////////////////////////////////////////////////////////////////
	
    /**
     * Returns the ArgumentList used when the drag source item supports the VirtualDocumentDropData 
     * format and is being used to start a drag operation.
     * @param form
     * @param dragSourceData
     * @return ArgumentList
     */
    protected ArgumentList getDragSourceArguments(Form form, IDragDropData dragSourceData)
    {
    	ArgumentList args = new ArgumentList();
    	if (dragSourceData instanceof VdmNodeData)
    	{
    		VdmNodeData vdmData = (VdmNodeData) dragSourceData;
    		addArguments(args, vdmData, null);
    	}
    	else if (dragSourceData instanceof ObjectIdData)
    	{
    		ObjectIdData objectData = (ObjectIdData) dragSourceData;
    		addArguments(args, objectData);
    	}
    	else 
    	{
    		ErrorMessageService.getService().setNonFatalError(
    				getResourceBundle(), "MSG_TARGET_UNSUPPORTED_FORMAT", form, null, null);
    		// Callers must check for null; the error has already been reported to the form.
    		return null; // watch for null return values!
    	}
	   
	    return args;
    }
    
    /**
     * Returns the ArgumentList used when the drop target item supports the VirtualDocumentDropData 
     * format and is being used as the target for a drop operation.
     * @param form
     * @param dragTargetData
     * @param position the position where the drop target is relative to the drop destination, such as
     * "above". Can be null.
     * @return ArgumentList
     */
    protected ArgumentList getDropTargetArguments(Form form, IDragDropData dragTargetData, String position)
    {
    	// Only VdmNodeData yields arguments. Any other type, or null, reports an error and returns
    	// null.
    	ArgumentList args = new ArgumentList();
    	if (dragTargetData instanceof VdmNodeData)
    	{
    		VdmNodeData vdmData = (VdmNodeData) dragTargetData;
    		addArguments(args, vdmData, position);
    	}
    	else if (dragTargetData instanceof ObjectIdData)
    	{
    		// VirtualDocumentDropData is the only supported format for drop targets.
    		ErrorMessageService.getService().setNonFatalError(
    				getResourceBundle(), "MSG_TARGET_UNSUPPORTED_FORMAT", form, null, null);
    		return null; // watch for null return values!
    	}
    	else 
    	{
    		// VirtualDocumentDropData is the only supported format for drop targets.
    		ErrorMessageService.getService().setNonFatalError(
    				getResourceBundle(), "MSG_TARGET_UNSUPPORTED_FORMAT", form, null, null);
    		return null; // watch for null return values!
    	}
	   
	    return args;
    }
    
    private void addArguments(ArgumentList args, VdmNodeData vdmData, String position)
    {
    	String nodeId             = null;
    	String objectId           = null;
    	String parentNodeId       = null;
    	String parentObjectId     = null;
    	String vdmRootObjectId    = null;
    	String prevSiblingNodeId  = null;
    	
    	nodeId          = vdmData.getNodeId();
    	objectId        = vdmData.getObjectId();
    	vdmRootObjectId = vdmData.getVdmRootObjectId();
    	parentNodeId    = vdmData.getParentNodeId();
    	parentObjectId  = vdmData.getParentObjectId();
    	
    	// if we're dropping above and there is a sibling above this node, then get it's id
    	if (position != null && position.equals("above"))
    	{
    		VdmStore vdmStore = VdmStore.getInstance();
    		
    		try
    		{
    			IDfVirtualDocumentNode parentNode = null;
    			IDfVirtualDocumentNode previousSiblingNode = null;
    			// A null or empty parent node id means the dropped node sits directly under the
    			// root.
    			IDfVirtualDocument virtualDocument = vdmStore.get(null, vdmRootObjectId, false);

    			// retreive the parent node
    			if (parentNodeId != null && parentNodeId.length() > 0)
    			{
    				// has a real parent
    				DfId parentId = new DfId(parentNodeId);
    				parentNode = virtualDocument.getNodeFromNodeId(parentId);
    			}
    			else
    			{
    				// the parent is the root node
    				parentNode = virtualDocument.getRootNode();
    			}
    			
    			// get the id of the previous sibling
    			int numChildren = parentNode.getChildCount();
    			// Scans the children in order and stops at the dropped node. If it is the first
    			// child, or is not found, no sibling id is set.
    			for (int i = 0; i < numChildren; i++)
    			{
   					IDfVirtualDocumentNode tempNode = parentNode.getChild(i);

   					// determine if this is the item we are dropping 
   					if (tempNode.getId().getId().equals(nodeId))
   					{
   						// if there is a node before this one, then remember it's id
   						if (previousSiblingNode != null)
   						{
   							prevSiblingNodeId = previousSiblingNode.getId().getId();
   						}
   						// break from the loop since we could not be dropping anything above this node
   						break;
   					}
   					
   					// move on to next node
   					previousSiblingNode = tempNode;
    			}
    		}
    		catch (DfException e)
    		{
    			throw new WrapperRuntimeException(e.getMessage(), e);
    		}
    	}
    	
    	// set the arguments
    	args.add(ARG_NODE_ID, nodeId);
    	args.add(ARG_OBJECT_ID, objectId);
		args.add(ARG_PARENT_NODE_ID, parentNodeId);
		args.add(ARG_PARENT_OBJECT_ID, parentObjectId);
		args.add(ARG_VDM_ROOT_OBJECT_ID, vdmRootObjectId);
		args.add(ARG_PREV_SIBLING_NODE_ID, prevSiblingNodeId);
    }
    
    private void addArguments(ArgumentList args, ObjectIdData objectData)
    {
    	String objectId           = null;
    	
    	objectId        = objectData.getObjectId();
    	
    	// set the arguments
    	args.add(ARG_OBJECT_ID, objectId);
    }
}
