/*
 * Decides whether the children of one virtual document node can be reordered in the vdmlist views.
 * The node is looked up by nodeId in the virtual document that VdmStore loads for vdmRootObjectId.
 * It must be a virtual document with more than one child, and must be unlocked or locked by the
 * current user; its canBeRestructured answer is then returned. Missing arguments, another
 * component or a DfException give false.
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

public class ReorderVirtualDocumentNodesPrecondition implements IActionPrecondition
{

    public boolean queryExecute(String actionId, IConfigElement config, ArgumentList args, Context actionContext, Component containerComponent)
    {
        boolean exec = false;

        String componentId = containerComponent.getComponentId(AccessibilityService.isAllAccessibilitiesEnabled());
        if(componentId.equals("vdmlist") || componentId.equals("vdmliststreamline"))
        {
            String vdmRootObjectId = args.get("vdmRootObjectId");
            String nodeId = args.get("nodeId");

            if (vdmRootObjectId != null && vdmRootObjectId.length() > 0
                    && nodeId != null && nodeId.length() > 0) {
                IDfSession sess = containerComponent.getDfSession();
                try {
                    IDfVirtualDocument vdm = VdmStore.getInstance().get(sess, vdmRootObjectId, true);
                    IDfVirtualDocumentNode targetNode = vdm.getNodeFromNodeId(new DfId(nodeId));
                    // The test is strictly greater than one, so a node with exactly one child
                    // (count 1) is rejected because there is nothing to reorder.
                    if (targetNode != null && targetNode.isVirtualDocument() && targetNode.getChildCount() > 1) {
                        IDfBasicAttributes attrs = targetNode.getBasicAttributes();
                        // Unlike the remove precondition, this lock test applies to the target
                        // node itself, not to its parent.
                        if (!attrs.getIsLocked() || attrs.getIsLockedByCurrentUser())
                            exec = targetNode.canBeRestructured();
                    }
                } catch (DfException ignore) {
                }
            }
        }

        return exec;
    }

    public String[] getRequiredParams()
    {
       // Null means no required arguments are declared, though vdmRootObjectId and nodeId are
       // needed for a true result.
       return null;
    }
}
