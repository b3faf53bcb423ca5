/*
 * Decides whether the children of a virtual document can be reordered from the vdmlist views.
 * Checks run in sequence, and the first failure gives false: a lock held by another user, a
 * non-empty compoundArchitecture, an object with neither children nor virtual-document status, a
 * different component, or fewer than two child nodes. When a nodeId is given, the child count is
 * read from the tree stored in session state under __VDMView_tree. Otherwise it is read from the
 * object's own virtual document.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.VdmUtil;

public class ReorderComponentsPrecondition implements IActionPrecondition
{
    private static final String[] s_requiredParams = {"objectId"};

    public String[] getRequiredParams()
    {
        return (String[]) s_requiredParams.clone();
    }

    public boolean queryExecute(String actionId, IConfigElement config, ArgumentList args, Context actionContext, Component containerComponent)
    {
        boolean exec = false;
        IDfSession sess = containerComponent.getDfSession();
        try
        {
            String fileLock = args.get("lockOwner");
            String userName = sess.getLoginUserName();
            // Only a non-empty lock owner that differs from the login name blocks here. An empty
            // lockOwner, or a DfException while reading the login name, lets the checks continue.
            if (userName != null && fileLock != null && fileLock.length() > 0 && !userName.equals(fileLock))
                return exec;
        }
        catch (DfException e)
        {
        }
        
        // Any non-empty compoundArchitecture value disables reordering.
        String compoundArchitecture = args.get("compoundArchitecture");
        if ((compoundArchitecture != null) && (compoundArchitecture.length() > 0))
            return exec;

        // the object qualifies if it has children (linkCount) or is a virtual document
        boolean canEdit = false;
        String linkCount = args.get("linkCount");
        // linkCount is parsed as a number and compared with 0.6, so "1" (1.0) qualifies and "0"
        // (0.0) does not.
        if (linkCount != null && Double.parseDouble(linkCount) > 0.6)
            canEdit = true;

        if (!canEdit)
        {
            String isVirtualDoc = args.get("isVirtualDoc");
            if (isVirtualDoc != null)
            {
                // isVirtualDoc qualifies either as the literal "true" or as a number above 0.6,
                // such as "1".
                if (isVirtualDoc.equals("true"))
                    canEdit = true;
                else if (Double.parseDouble(isVirtualDoc) > 0.6)
                    canEdit = true;
            }
        }

        String componentId = containerComponent.getComponentId(AccessibilityService.isAllAccessibilitiesEnabled());
        // canEdit alone is not enough; the container must also be one of the two list components.
        if((componentId.equals("vdmlist") || componentId.equals("vdmliststreamline")) && canEdit)
            exec = true;

        // reordering needs at least two children
        if(exec)
        {
           try
           {
               // This block only runs when every earlier check passed, and it can only turn the
               // result back to false.
               String nodeId = args.get("nodeId");
               if (nodeId != null && nodeId.length() > 0)
               {
                   // The tree is taken from session state, not loaded from the repository; if
                   // nothing is stored there, node stays null.
                   IDfVirtualDocument vdm = (IDfVirtualDocument) SessionState.getAttribute("__VDMView_tree");
                   IDfVirtualDocumentNode node = vdm == null ? null : vdm.getNodeFromNodeId(new DfId(nodeId));
                   // A missing tree or node, or fewer than two children, means there is nothing to reorder.
                   if (node == null || node.getChildCount() < 2)
                       exec = false;
               }
               else
               {
                   String objId = args.get("objectId");
                   // Without a nodeId, the object is fetched by objectId and the children of its
                   // virtual document's root node are counted instead.
                   IDfSysObject sysobj = (IDfSysObject) sess.getObject(new DfId(objId));
                   IDfVirtualDocument vdm = VdmUtil.getVirtualDocumentFromSysObject(sysobj);
                   IDfVirtualDocumentNode node = vdm.getRootNode();
                   if (node.getChildCount() < 2)
                       exec = false;
               }
           }
           catch(DfException e)
           {
              // A repository error during the child count disables the action.
              exec = false;
           }
        }
        return exec;
    }
}
