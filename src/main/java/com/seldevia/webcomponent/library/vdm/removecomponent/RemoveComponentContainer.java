/*
 * Removes one or more selected components from the virtual document tree held in session state,
 * after the parent of the selected node is locked. onInit finds the parent of the node named by
 * nodeId, saves the caller's componentArgs, and replaces them with lock-only checkout arguments
 * aimed at that parent. continueAfterAppletCheck either starts that checkout or, when the parent
 * is already checked out, removes the nodes at once. When a checkout runs,
 * onCheckoutClientSideDone restores the saved componentArgs and then does the removal. The
 * m_bRemoveNodeCalled flag keeps the removal to a single run.
 */
package com.seldevia.webcomponent.library.vdm.removecomponent;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.checkout.CheckoutContainer;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.navigation.vdm.ModifiedVDMNodes;

/**
 * A container which removes a component from a virtual document.
 */
public class RemoveComponentContainer extends CheckoutContainer
{
    /**
     * Called when the container is first shown
     * @param args the ArgumentList passed into the container
     */
    public void onInit(ArgumentList args)
    {
        m_strNodeId = args.get("nodeId");
        // Each componentArgs value is an encoded ArgumentList. Decoding and merging them all
        // gathers every selected node's nodeId into one list, so several components can be removed
        // in one pass.
        String [] strComponentArgs = args.getValues("componentArgs");
        ArgumentList componentArgs = new ArgumentList();

        for (int i = 0; i < strComponentArgs.length; i++)
        {
            String strEncodedArgs = strComponentArgs[i];
            componentArgs.add(ArgumentList.decode(strEncodedArgs));
        }

        m_strArrayNodeIds = componentArgs.getValues("nodeId");
        try
        {
            // Node ids are looked up in the tree that the VDM view keeps in session state, not in
            // the repository.
            IDfVirtualDocument dfVirtualDocumentRoot = (IDfVirtualDocument)SessionState.getAttribute("__VDMView_tree");
            IDfVirtualDocumentNode rootVirtualDocumentNode = dfVirtualDocumentRoot.getNodeFromNodeId(new DfId(m_strNodeId));
            if (rootVirtualDocumentNode != null)
            {
                IDfVirtualDocumentNode parentVirtualDocumentNode = rootVirtualDocumentNode.getParent();
                if (parentVirtualDocumentNode != null)
                {
                    m_strParentObjectId = VdmUtil.getSysObjectForNode(getDfSession(), parentVirtualDocumentNode).getObjectId().toString();
                    // The caller's componentArgs is saved so it can be handed back after the
                    // checkout returns. It is then swapped for arguments that target the parent.
                    m_strComponentArgs = args.get("componentArgs");
                    args.remove("componentArgs");

                    ArgumentList newComponentArgs = new ArgumentList();
                    newComponentArgs.add("objectId", m_strParentObjectId);
                    String strComponent = args.get("component");
                    newComponentArgs.add("component", strComponent);
                    newComponentArgs.add("nodeId", m_strNodeId);
                    // The checkout container gets the parent's object id with isLockOnly set, so
                    // the parent is the object it checks out.
                    newComponentArgs.add("isLockOnly", "true");

                    String strEncodedArgs = ArgumentList.encode(newComponentArgs);
                    args.add("componentArgs", strEncodedArgs);
                }
            }
            // This runs whether or not a parent was found, so the checkout container is always
            // initialized; after a DfException the catch block initializes it and returns.
            super.onInit(args);
            setNeedUserInput(false);
        }
        catch (DfException dfException)
        {
            super.onInit(args);
            // On failure the error is reported and the container returns at once.
            setReturnError("MSG_REMOVECOMPONENT_ERROR", null, dfException);
            WebComponentErrorService.getService().setNonFatalError(this,
                                                                   "MSG_REMOVECOMPONENT_ERROR",
                                                                   dfException);
            setComponentReturn();
        }
    }

    /**
     * Called when the check out component has completed it's client side checkout
     * @param control the control to the check out component
     * @param arg the ArgumentList passed from the check out component
     */
    public void onCheckoutClientSideDone(Control control, ArgumentList arg)
    {
        if (m_bCheckoutInProgress)
        {
            // The value coming back from the checkout carries the rewritten parent arguments.
            // Putting the saved componentArgs back returns what the caller first sent.
            arg.remove("componentArgs");
            arg.add("componentArgs", m_strComponentArgs);

            super.onComponentReturn(control, arg);
            m_bCheckoutInProgress = false;
        }

        // This runs whether or not a checkout was in progress, but at most once per container
        // instance.
        if (!m_bRemoveNodeCalled)
            removeVDMNode();
    }

    /**
     * The method called to check the state of the indicated object.  Called once the applet has been checked.
     */
    protected void continueAfterAppletCheck()
    {
        IDfSession dfSession = getDfSession();
        boolean bIsCheckedOut = true;
        IDfSysObject sysobj = null;
        try
        {
            // A null parent id means onInit found no parent node, or failed before setting the id.
            if (m_strParentObjectId == null)
            {
                setReturnError("MSG_CANNOT_FIND_PARENT_ERROR", null, null);
                WebComponentErrorService.getService().setNonFatalError(this,
                        "MSG_CANNOT_FIND_PARENT_ERROR",
                        null);
            }
            else
            {
                sysobj = (IDfSysObject)dfSession.getObject(new DfId(m_strParentObjectId));
                if (sysobj != null)
                {
                    bIsCheckedOut = sysobj.isCheckedOut();
                    // If the parent is not yet checked out, the checkout starts and the removal
                    // waits for onCheckoutClientSideDone. If it is already checked out, the nodes
                    // are removed now and the container returns.
                    if (bIsCheckedOut == false)
                    {
                        super.continueAfterAppletCheck();
                        m_bCheckoutInProgress = true;
                    }
                    else if (!m_bRemoveNodeCalled)
                    {
                        removeVDMNode();
                        setComponentReturn();
                    }
                }
            }
        }
        catch(DfException dfException)
        {
            setReturnError("MSG_REMOVECOMPONENT_ERROR", null, dfException);
            WebComponentErrorService.getService().setNonFatalError(this,
                                                                   "MSG_REMOVECOMPONENT_ERROR",
                                                                   dfException);
        }
    }
    
    /**
     * Overrides the method in CheckoutContainer 
     * which would try to show a warning page for every vdm member
     */
    protected void checkAndSetWarningPage()
    {
    	return;
    }

    /**
     * Removes the indicated component from the virtual document
     */
    private void removeVDMNode()
    {
        try
        {
	        // The flag is set first, so the removal runs at most once, even if it fails part way.
	        m_bRemoveNodeCalled = true;
            IDfVirtualDocument dfVirtualDocumentRoot = (IDfVirtualDocument)SessionState.getAttribute("__VDMView_tree");
            IDfVirtualDocumentNode currentParentVirtualDocumentNode = null;
            // The node the user acted on must not be the root of the viewed tree. Removing the
            // virtual document being viewed is refused.
            if (!dfVirtualDocumentRoot.getRootNode().getId().toString().equals(m_strNodeId))
            {
                boolean bHasError = false;
                String strNodeId = null;

                for (int i = 0; i < m_strArrayNodeIds.length; i++)
                {
                    strNodeId = m_strArrayNodeIds[i];
                    currentParentVirtualDocumentNode = dfVirtualDocumentRoot.getNodeFromNodeId(new DfId(strNodeId));
                    // A compound node stops the loop, and nodes removed on earlier passes stay
                    // removed. For example, with three ids where the second is compound, the first
                    // is removed, an error is set, the third is untouched, and no success message
                    // is added.
                    if (currentParentVirtualDocumentNode.isCompound())
                    {
                        setReturnError("MSG_NO_COMPOUND_EDITING_ERROR", null, null);
                        WebComponentErrorService.getService().setNonFatalError(this,
                                                                               "MSG_NO_COMPOUND_EDITING_ERROR",
                                                                               null);
                        bHasError = true;
                        break;
                    }
                    ModifiedVDMNodes modifiedVdmNodes = ModifiedVDMNodes.getInstance();
        		    // The parent is prepared for modification on every pass but unprepared only
        		    // once, in the finally block. That block runs after success, after errors and
        		    // after exceptions.
        		    modifiedVdmNodes.prepareObjectForModification(m_strParentObjectId);	
					dfVirtualDocumentRoot.removeNode(currentParentVirtualDocumentNode);
					ModifiedVDMNodes modifiedNodes = ModifiedVDMNodes.getInstance();
					IDfVirtualDocumentNode rootNode = dfVirtualDocumentRoot.getRootNode();
					IDfSysObject vdmSysObject = VdmUtil.getSysObjectForNode(getDfSession(), rootNode);
					String vdmId = vdmSysObject.getObjectId().getId();
					// The change is recorded under the parent id, the root object's id and the
					// selected node id. The ChangeMade client event then tells the page that the
					// tree changed.
					modifiedNodes.addModifiedNode(m_strParentObjectId,vdmId,m_strNodeId);
					setClientEvent("ChangeMade",null);
                }
                if (!bHasError)
                    MessageService.addMessage(this, "MSG_REMOVECOMPONENT_SUCCESS");
            }
            else
            {
                setReturnError("MSG_REMOVE_CURRENT_VDM_ERROR", null, null);
                WebComponentErrorService.getService().setNonFatalError(this,
                                                                       "MSG_REMOVE_CURRENT_VDM_ERROR",
                                                                       null);
            }
        }
        catch (DfException dfException)
        {
            setReturnError("MSG_REMOVECOMPONENT_ERROR", null, dfException);
            WebComponentErrorService.getService().setNonFatalError(this,
                                                                   "MSG_REMOVECOMPONENT_ERROR",
                                                                   dfException);
        }
        finally
        {
        	ModifiedVDMNodes modifiedVdmNodes = ModifiedVDMNodes.getInstance();
           	 modifiedVdmNodes.unprepareObjectForModification(m_strParentObjectId);
        }
    }

    /**
     * Holds the object id of the selected node's parent. onInit sets it only when that parent is
     * found, otherwise it stays null.
     */
    private String m_strParentObjectId = null;
    private String m_strNodeId = null;
    /**
     * Holds the nodeId values decoded from all componentArgs, and each one is removed in turn.
     */
    private String[] m_strArrayNodeIds = null;
    private String m_strComponentArgs = null;
    /**
     * Stays true from the start of the parent's checkout until its client-side completion is
     * handled.
     */
    private boolean m_bCheckoutInProgress = false;
    private boolean m_bRemoveNodeCalled = false;
}
