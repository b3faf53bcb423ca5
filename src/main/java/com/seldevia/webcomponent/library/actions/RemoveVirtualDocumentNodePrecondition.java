/*
 * Decides whether a node can be removed from a virtual document shown in the vdmlist views. It
 * loads the virtual document for vdmRootObjectId from the shared VdmStore and finds the node by
 * nodeId. The node's parent must exist and must not be locked by another user; the node's own
 * canBeRemoved answer then decides. Any DfException, missing argument or other component yields
 * false.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfBasicAttributes;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.VdmStore;

public class RemoveVirtualDocumentNodePrecondition implements IActionPrecondition
{

    public boolean queryExecute(String actionId, IConfigElement config, ArgumentList args, Context actionContext, Component containerComponent)
    {
        boolean exec = false;

        String componentId = containerComponent.getComponentId(AccessibilityService.isAllAccessibilitiesEnabled());
        if(componentId.equals("vdmlist") || componentId.equals("vdmliststreamline"))
        {
            String isCurrentVdmNode = args.get("isCurrentVDMNode");
            if((isCurrentVdmNode != null) && (isCurrentVdmNode.equals("true")))
               return exec;

            String vdmRootObjectId = args.get("vdmRootObjectId");
            String nodeId = args.get("nodeId");

            // Both ids must be non-empty; without them there is no tree or node to inspect and the
            // action stays disabled.
            if (vdmRootObjectId != null && vdmRootObjectId.length() > 0
                    && nodeId != null && nodeId.length() > 0) {
                IDfSession sess = containerComponent.getDfSession();
                try {
                    IDfVirtualDocument vdm = VdmStore.getInstance().get(sess, vdmRootObjectId, true);
                    // A node id not found in the tree leaves targetNode null, and with it
                    // parentNode, so the result stays false.
                    IDfVirtualDocumentNode targetNode = vdm.getNodeFromNodeId(new DfId(nodeId));
                    IDfVirtualDocumentNode parentNode = null;
                    if (targetNode != null)
                        parentNode = targetNode.getParent();

                    // the parent must not be locked by another user
                    if (parentNode != null) {
                        IDfBasicAttributes attrs = parentNode.getBasicAttributes();
                        // Example: an unlocked parent passes the first test, and a parent locked
                        // by the current user passes the second. A parent locked by another user
                        // skips canBeRemoved and keeps the result false.
                        if (!attrs.getIsLocked() || attrs.getIsLockedByCurrentUser())
                            exec = targetNode.canBeRemoved();
                    }
                } catch (DfException ignore) {
                }
            }
           
        }
        return exec;
    }

    public String[] getRequiredParams()
    {
       // Returns null rather than a list, so no argument is declared as required even though
       // vdmRootObjectId and nodeId are read.
       return null;
    }
}
