/*
 * Enables a set-binding-rule command for a node in a virtual document list, judged by rights on
 * the node's parent object. It resolves the virtual document from VdmStore using the component's
 * session and finds the node by nodeId. It then loads the parent's sysobject and checks its permit
 * and lock owner. Any DfException along the way leaves the command disabled.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;

public class SetBindingRulePrecondition
    implements IActionPrecondition
{

    public SetBindingRulePrecondition()
    {
    }

    public boolean queryExecute(String action, IConfigElement cfgElement, ArgumentList execParams, Context context, Component component)
    {
        boolean enabled = false;
        // The id is read in the form that matches the accessibility setting, and only the two vdm
        // list components qualify. Any other component returns false without reading parameters.
        String componentId = component.getComponentId(AccessibilityService.isAllAccessibilitiesEnabled());
        if(componentId.equals("vdmlist") || componentId.equals("vdmliststreamline"))
        {
            String nodeIdStr = execParams.get("nodeId");
            String vdmId = execParams.get("vdmRootObjectId");
            // Both nodeId and vdmRootObjectId must be non-empty. Otherwise no repository call is
            // made.
            if(nodeIdStr != null && nodeIdStr.length() > 0 && vdmId != null && vdmId.length() > 0)
            {
                try
                {
                    IDfSession session = component.getDfSession();
                    IDfVirtualDocument vdm = VdmStore.getInstance().get(session, vdmId, true);
                    IDfId nodeId = new DfId(nodeIdStr);
                    IDfVirtualDocumentNode node = vdm.getNodeFromNodeId(nodeId);
                    // A missing node or the root node yields false, because the check needs
                    // node.getParent().
                    if(node != null && !node.isRoot())
                    {
                        IDfSysObject rootObject = VdmUtil.getSysObjectForNode(session, node.getParent());
                        int rootPermit = rootObject.getPermit();
                        // The parent's permit must be at least 5; any lower value leaves the
                        // command disabled.
                        if(rootPermit >= 5)
                        {
                            String lockOwner = rootObject.getLockOwner();
                            // A locked parent is allowed only when the login user holds the lock,
                            // while an unlocked parent (null or empty owner) is allowed outright.
                            // For example, owner userA with login userA enables the command, and
                            // login userB disables it.
                            if(lockOwner != null && lockOwner.length() != 0)
                            {
                                String userName = session.getLoginUserName();
                                if(userName.equals(lockOwner))
                                    enabled = true;
                            } else
                            {
                                enabled = true;
                            }
                        }
                    }
                }
                catch(DfException dfex)
                {
                    enabled = false;
                }
            }
        }
        return enabled;
    }

    public String[] getRequiredParams()
    {
        // Returns null rather than an array of names.
        return null;
    }
}
