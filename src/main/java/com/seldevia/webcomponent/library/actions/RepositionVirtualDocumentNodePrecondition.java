/*
 * Checks whether one or more virtual document nodes can be moved under a target parent node.
 * nodeId may hold a comma-separated list. For each source node, its parent and the target parent
 * must both allow restructuring and must not be locked by another user, and the move must not be a
 * circular link. Each failure records a non-fatal error through WebComponentErrorService, and
 * checking stops at the first node that fails.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfBasicAttributes;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;

public class RepositionVirtualDocumentNodePrecondition implements IActionPrecondition
{
    private static final String VDM_ROOT_OBJECT_ID_ARG = "vdmRootObjectId";
    private static final String NODE_ID_ARG = "nodeId";
    private static final String TARGET_PARENT_NODE_ID_ARG = "targetParentNodeId";
    private static final String PRECONDITION_SHOULD_DISPLAY_ERRORS_ARG = "preconditionShouldDisplayErrors";
    private static final String NLSBUNDLE_CONFIG_KEY = "nlsbundle";

    public String[] getRequiredParams()
    {
        // A new array is built on each call, so callers cannot alter the declared list.
        return new String[] { VDM_ROOT_OBJECT_ID_ARG, NODE_ID_ARG, TARGET_PARENT_NODE_ID_ARG };
    }

    public boolean queryExecute(String actionId, IConfigElement config, ArgumentList args, Context actionContext, Component containerComponent)
    {
    	boolean preconditionSuccess = false;
    	NlsResourceBundle preconditionBundle = null;
    	String preconditionShouldDisplayErrorsStr = args.get(PRECONDITION_SHOULD_DISPLAY_ERRORS_ARG);
    	// Boolean.valueOf treats a missing argument as false and accepts "true" in any letter
    	// case.
    	boolean preconditionShouldDisplayErrors = Boolean.valueOf(preconditionShouldDisplayErrorsStr).booleanValue();
    	if(preconditionShouldDisplayErrors)
    	{
	        String bundlePath = config.getChildValue(NLSBUNDLE_CONFIG_KEY);
    		// When errors are not to be displayed, the bundle stays null, and that null is what
    		// the error calls below receive.
    		preconditionBundle = new NlsResourceBundle(bundlePath);
    	}
        String vdmRootId = args.get(VDM_ROOT_OBJECT_ID_ARG);
        String sourceNodeIdList = args.get(NODE_ID_ARG);
		// Example: "n1,n2" yields two ids, and a single id with no comma yields a one-element
		// array.
		String[] sourceNodeIdArray = sourceNodeIdList.split(",");
        String targetParentNodeId = args.get(TARGET_PARENT_NODE_ID_ARG);
        try {
        	IDfSession sess = containerComponent.getDfSession();
        	VdmStore vdmStore = VdmStore.getInstance();
        	// The i == 0 clause lets the first node run before any result exists; after that, the
        	// loop continues only while the previous node passed. With "n1,n2,n3" and n2 failing,
        	// n3 is never checked and the method returns false.
        	for(int i = 0; i < sourceNodeIdArray.length && (i == 0 || preconditionSuccess); i++) 
        	{
        		// Reset first, so that an exception or any failing branch for this node leaves the
        		// result false.
        		preconditionSuccess = false;
        		String sourceNodeId = sourceNodeIdArray[i];
	            // The virtual document is requested from VdmStore on every iteration, always with
	            // the same root id.
	            IDfVirtualDocument vdm = vdmStore.get(sess, vdmRootId, true);
	            IDfVirtualDocumentNode sourceNode = vdm.getNodeFromNodeId(new DfId(sourceNodeId));
	            IDfVirtualDocumentNode sourceParentNode = sourceNode.getParent();
	            IDfVirtualDocumentNode targetParentNode = vdm.getNodeFromNodeId(new DfId(targetParentNodeId));
	            // Both the source node's current parent and the destination parent must permit
	            // restructuring before the lock and circularity checks run.
	            if(sourceParentNode.canBeRestructured() && targetParentNode.canBeRestructured())
	            {
		            IDfBasicAttributes sourceParentAttrs = sourceParentNode.getBasicAttributes();
		            IDfBasicAttributes targetParentAttrs = targetParentNode.getBasicAttributes();
		            // both parents must be unlocked or locked by the current user
		            if ((sourceParentAttrs.getIsLocked() && !sourceParentAttrs.getIsLockedByCurrentUser()) || ((targetParentAttrs.getIsLocked() && !targetParentAttrs.getIsLockedByCurrentUser())))
		            {
		            	WebComponentErrorService.getService().setNonFatalError(preconditionBundle, "MSG_PARENT_CHECKOUT_FAILURE", containerComponent, null, null);
		            } else {
		            	// Rejects the move when VdmUtil reports that placing the source node under
		            	// the target parent would form a circular link.
		            	if (VdmUtil.doesObjectCauseCircularLink(targetParentNode, sourceNode)) {
		            		WebComponentErrorService.getService().setNonFatalError(preconditionBundle, "MSG_CIRCULAR_LINK_ERROR", containerComponent, null, null);
		                } else {
		                	// The result stays true only while every node checked so far passes;
		                	// the first failure ends the checks.
		                	preconditionSuccess = true;
		                }
		        	}
		        } else {
		        	// Reported when either parent refuses restructuring, with its own message key
		        	// so the user can tell it from a lock failure.
		        	WebComponentErrorService.getService().setNonFatalError(preconditionBundle, "MSG_COMPOUND_NODE_FAILURE", containerComponent, null, null);
		        }
	        }
        } catch (DfException e) {
        	// The exception is attached to the error, and the result stays false because it was
        	// reset at the start of the failing iteration.
        	WebComponentErrorService.getService().setNonFatalError(preconditionBundle, "MSG_QUERY_EXECUTE_FAILURE", containerComponent, null, e);
        }
        return preconditionSuccess;
    }
}
