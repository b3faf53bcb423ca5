package com.seldevia.webcomponent.library.vdm.reordercomponents;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfBasicAttributes;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.docbase.VdmStore;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.navigation.vdm.ModifiedVDMNodes;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the ReorderVirtualDocumentNodes component class. This component is
 * used to change the order in which the child nodes should be stored in the
 * parent.
 */
public class ReorderVirtualDocumentNodes extends Component implements IActionCompleteListener
{
    /**
     * Map that stores <node-id,option> of the child nodes
     */
    private Map m_listBoxContents = Collections.synchronizedMap(new HashMap(20));

    /**
     * List box that will hold the options for the child nodes
     */
    private ListBox m_listBox = null;

    /**
     * Boolean to indicate if the order has been changed
     */
    private boolean m_orderChanged = false;

    /**
     * Object-id of the virtual document root
     */
    private String m_rootObjectId = null;
    /**
     * These hold the node id of the node whose children are reordered, and the object id behind
     * it, which is the object that gets locked and rewritten.
     */
    private String m_nodeId = null;
    private String m_parentObjectId = null;

    /**
     * This action name both starts the checkout and identifies its completion in onComplete.
     */
    private static String CHECKOUT_ACTION = "checkout";

    public ReorderVirtualDocumentNodes()
    {
    }

    /**
     * Initialize the component arguments
     *
     * @param argumentlist Arguments that should be passed to the component
     */
    @Override
    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);
        m_rootObjectId = argumentlist.get("vdmRootObjectId");
        m_nodeId = argumentlist.get("nodeId");
        try
        {
            IDfSession session = getDfSession();
            // The node passed in is the parent. Its children are what the list box shows and what
            // onOk rewrites.
            IDfVirtualDocumentNode node = VdmStore.getInstance().get(session, m_rootObjectId, true).getNodeFromNodeId(new DfId(m_nodeId));
            IDfBasicAttributes atts = node.getBasicAttributes();
            m_parentObjectId = atts.getObjectId().getId();

            DocbaseObject object = (DocbaseObject) getControl("object", DocbaseObject.class);
            object.setObjectId(m_parentObjectId);

            initializeListBox(node);


            String objType = atts.getObjectType();
            String contentType = atts.getContentType();

            DocbaseIcon objIcon = (DocbaseIcon) getControl("obj_icon", DocbaseIcon.class);
            objIcon.setType(objType);
            objIcon.setFormat(contentType);
            objIcon.setIsVirtualDocument(true);

            // If user has checked out this object, we are done!
            if (atts.getIsLockedByCurrentUser() && !VdmUtil.isCompoundDoc(atts.getCompoundArchitecture())) {
                // Only a non-compound object already locked by this user skips the checkout. A
                // compound one goes through the checkout again.
                return;
            }

            // Check out the object.
            ArgumentList args = new ArgumentList();
            args.add("objectId", m_parentObjectId);
            args.add("isLockOnly", "true");
            args.add("isIgnoreDescendents", "true");
            args.add("compoundArchitecture", atts.getCompoundArchitecture());

            /* If we are unable to check out, we send back an error message. */
            boolean isAllowed = ActionService.queryExecute(CHECKOUT_ACTION, args, getContext(), this);
            // This stays false when the query refuses the action, so a refusal and a failed
            // execute lead to the same error return.
            boolean success = false;
            if (isAllowed) 
            {
                success = ActionService.execute(CHECKOUT_ACTION, args, getContext(), this, this);
            }

            if (!(isAllowed && success)) 
            {
                setReturnError("MSG_CHECK_OUT_ERROR", null, null);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_CHECK_OUT_ERROR", null);

                setComponentReturn();
            }
        }
        catch(DfException dfexception)
        {
            onError(dfexception);
        }
    }

    /**
     * Callback for the checkout started in onInit. Completions of any other action are ignored.
     */
    public void onComplete(String actionName, boolean success, Map map)
    {
        if (actionName.equals(CHECKOUT_ACTION)) 
        {
            if (success) 
            {
                try 
                {
                    IDfSession session = getDfSession();
                    IDfSysObject sysObject = (IDfSysObject) session.getObject(new DfId(m_parentObjectId));

                    /* User might not pick up a lock for a VDM even if the query
                    execution is successful. */
                    String owner = sysObject.getLockOwner();
                    // A successful action does not prove the lock was taken, so the lock owner is
                    // compared with the login name. Any mismatch, including no owner at all, ends
                    // the component with the checkout error.
                    String user = session.getLoginUserName();
                    if (!user.equals(owner))
                    {
                        setReturnError("MSG_CHECK_OUT_ERROR", null, null);
                        WebComponentErrorService.getService().setNonFatalError(this, "MSG_CHECK_OUT_ERROR", null);

                        setComponentReturn();
                    }
                }
                catch(DfException dfexception) 
                {
                    setReturnError("MSG_ERROR", null, dfexception);
                    WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", dfexception);

                    setComponentReturn();
                }
            } 
            else
            {
                setReturnError("MSG_ERROR", null, null);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", null);

                setComponentReturn();
            }
        }
    }

    /**
     * OK button event handler
     *
     * @param control Control object that raised the event
     * @param argumentlist Arguments that may be passed by the control
     */
    public void onOk(Control control, ArgumentList argumentlist)
    {
        // Without a move in the list nothing is written, and OK just returns.
        if(m_orderChanged)
        {
            String parentObjId = null;
            ModifiedVDMNodes modifiedNodes = ModifiedVDMNodes.getInstance();

            try
            {
                IDfSession session = getDfSession();
                IDfVirtualDocument currVirtualDocument = VdmStore.getInstance().get(session, m_rootObjectId, true);

                IDfVirtualDocumentNode node = currVirtualDocument.getNodeFromNodeId(new DfId(m_nodeId));
                IDfVirtualDocumentNode currVdmNode = node; // Store here...
                IDfBasicAttributes atts = node.getBasicAttributes();
                parentObjId = atts.getObjectId().getId();

            // Need to inhibit on save refreshes and refresh when complete
                modifiedNodes.prepareObjectForModification(parentObjId);

                IDfVirtualDocumentNode newNode = null;

                // Children are appended after the current last child in list order, then the
                // originals are removed, leaving only the copies in the new order. For children
                // A,B,C listed as C,A,B the parent holds A,B,C,C',A',B' and then C',A',B'.
                int childCount = node.getChildCount();

                // Add all the child nodes after the existing ones. First get the bottom node
                IDfVirtualDocumentNode bottomChild = node.getChild(childCount - 1);

                String objectId = null;

                IDfVirtualDocumentNode vdmNode = null;

                // Copy nodes to new order
                List options = m_listBox.getOptions();
                // The options and the children match one to one, since initializeListBox added one
                // option per child and the up and down handlers only reorder them. Each option
                // value is the id of an original node.
                for (int i = 0; i < childCount; i++) {
                    objectId = ((Option)options.get(i)).getValue();

                    vdmNode = currVirtualDocument.getNodeFromNodeId(new DfId(objectId));

                    // If node is virtual document, we must use appropriate method...
                    if (vdmNode.isVirtualDocument()) {
                        newNode = currVirtualDocument.addNodeToNode(currVdmNode, bottomChild, vdmNode);
                    }
                    else {
                        newNode = currVirtualDocument.addNode(currVdmNode, bottomChild, vdmNode.getChronId(),
                                                              vdmNode.getBinding(), vdmNode.getFollowAssembly(),
                                                              vdmNode.getOverrideLateBindingValue());
                    }
                    // Each copy becomes the anchor for the next one, so the copies keep the list
                    // order.
                    bottomChild = newNode;
                }

                // New and old sibling ordering are temporarily mixed so children must be removed one at a time
                for (int i = 0; i < childCount; i++) {
                	// Option values still hold the original node ids, so this loop removes the
                	// originals and never the new copies.
                	objectId = ((Option)options.get(i)).getValue();
                	vdmNode = currVirtualDocument.getNodeFromNodeId(new DfId(objectId));
                	currVirtualDocument.removeNode(vdmNode);
                }

                // Flag node as being modified...
                modifiedNodes.addModifiedNode(parentObjId, getInitArgs().get("vdmRootObjectId"), node.getId().getId());
                setClientEvent("ChangeMade", null);

                // Display success status message
                MessageService.addMessage(this, "MSG_REORDER_SUCCESS");
            }
            catch(DfException dfexception)
            {
                /* Diplay an error message in the status line */
                setReturnError("MSG_ERROR", null, dfexception);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR", dfexception);
            } finally {
                if(parentObjId != null)
                {
                    // This pairs with prepareObjectForModification. It runs on success and on
                    // failure, once the parent id has been read.
                    modifiedNodes.unprepareObjectForModification(parentObjId);
                }
            }
        }

        setComponentReturn();
    }

    /**
     * Cancel button event handler
     *
     * @param control Control object that raised the event
     * @param argumentlist Arguments that may be passed by the control
     */
    public void onCancel(Control control, ArgumentList argumentlist)
    {
        setComponentReturn();
        setReturnValue("success", null);
    }

    /**
     * OnClickDown event handler
     *
     * @param control Control object that raised the event
     * @param argumentlist Arguments that may be passed by the control
     */
    public void onClickDown(Control control, ArgumentList argumentlist)
    {
        String selectedObjId = m_listBox.getValue(); // This returns the node id.
        if(selectedObjId != null)
        {
            List options = m_listBox.getOptions();
            // m_listBoxContents holds the same Option instances as the list box, so indexOf finds
            // the selection. A result of -1 means the value is not one of the children.
            Option selectedOption = (Option) m_listBoxContents.get(selectedObjId);
            int index = options.indexOf(selectedOption);
            int count = options.size();

            // If index is -1 or count-1, then return
            if(index == -1 || index == count - 1)
            {
                // Nothing moves for an unknown value or for the last option. With 4 options, index
                // 3 stays where it is.
                return;
            }

            // First remove the object and then re-add it at the intended position!
            options.remove(index);
            // After index i is removed, inserting at i+1 swaps it with its former next neighbour.
            // Index 1 of [A,B,C] gives [A,C,B].
            options.add(index + 1, selectedOption);
            m_listBox.setOptions(options);
            m_orderChanged = true;
        }
    }

    /**
     * OnClickUp event handler
     *
     * @param control Control object that raised the event
     * @param argumentlist Arguments that may be passed by the control
     */
    public void onClickUp(Control control, ArgumentList argumentlist)
    {
        String selectedObjId = m_listBox.getValue(); // This returns the node id.
        if(selectedObjId != null)
        {
            // Then read the contents of the listbox...
            List options = m_listBox.getOptions();
            Option selectedOption = (Option) m_listBoxContents.get(selectedObjId);
            int index = options.indexOf(selectedOption);

            if(index > 0) // The first option cannot move up
            {
                // First remove the object and then re-add it at the intended position!
                options.remove(index);
                // Index 2 of [A,B,C] gives [A,C,B].
                options.add(index - 1, selectedOption);
                m_listBox.setOptions(options);
                m_orderChanged = true;
            }
        }
    }

    /**
     * Initializes the listbox
     *
     * @param node node to be worked on
     */
    private void initializeListBox(IDfVirtualDocumentNode node) throws DfException
    {
        m_listBox = (ListBox) getControl("childlist", ListBox.class);


        int childCount = node.getChildCount();
        IDfVirtualDocumentNode childNode = null;

        String objectId = null;
        String objectName = null;

        for(int i = 0; i < childCount; i++)
        {
            childNode = node.getChild(i);
            IDfBasicAttributes atts = childNode.getBasicAttributes();

            // The option value and name hold the child's node id, not its object id. onOk and the
            // move handlers look nodes up by it.
            objectId = childNode.getId().getId();
            objectName = atts.getObjectName();

            Option option = new Option();
            option.setValue(objectId);
            option.setLabel(objectName);
            option.setName(objectId);

            m_listBox.addOption(option);
            m_listBoxContents.put(objectId, option);
        }

    }

}
