package com.seldevia.webcomponent.library.vdm.reordercomponents;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.checkout.CheckoutContainer;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.navigation.vdm.ModifiedVDMNodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A container which reorders components on a virtual document.
 */
public class ReorderComponentsContainer extends CheckoutContainer
{
    /**
     * Called when the container is first shown
     * @param args the ArgumentList passed into the container
     */
    public void onInit(ArgumentList args)
    {
        // These are added before super.onInit so the inherited checkout locks the parent only,
        // without content or descendants.
        args.add("isLockOnly", "true");
        args.add("isIgnoreDescendents", "true");
        super.onInit(args);
        //No need to prompt user in this component.
        setNeedUserInput(false);

        m_strNodeId = args.get("nodeId");
        m_strObjectId = args.get("objectId");

        // The list box and its backing collections start empty here and are filled only by
        // initComponentsListBox.
        m_listboxComponents = (ListBox)getControl("componentslist", ListBox.class);

        DocbaseObject docbaseObj = (DocbaseObject)getControl("object", DocbaseObject.class);
        docbaseObj.setObjectId(m_strObjectId);

        // The tree is taken from the session once and reused for listing, lookups and saving.
        m_dfVirtualDocumentRoot = (IDfVirtualDocument)SessionState.getAttribute("__VDMView_tree");
        initComponentsListBox();

        //On init of the component, set the icon to be that of the parent in which
        //we are reordering the components.
        try
        {
            IDfSession dfSession = getDfSession();
            IDfSysObject sysObj = (IDfSysObject)dfSession.getObject(new DfId(m_strObjectId));
            IDfType dfType = sysObj.getType();
            String strTypeName = dfType.getName();
            String strFormat = sysObj.getContentType();
            DocbaseIcon icon = (DocbaseIcon)getControl("obj_icon", DocbaseIcon.class);
            icon.setFormat(strFormat);
            icon.setType(strTypeName);
            icon.setIsVirtualDocument(true);
        }
        catch(DfException dfException)
        {
        	// ignored
        }
    }

    /**
     * Called when the check out component has completed it's client side checkout
     * @param control the control to the check out component
     * @param arg the ArgumentList passed from the check out component
     */
    public void onCheckoutClientSideDone(Control control, ArgumentList arg)
    {
        // The checkout result is forwarded only once, then the container moves to the reorder
        // page.
        if (m_bCheckoutInProgress)
        {
            super.onComponentReturn(control, arg);
            m_bCheckoutInProgress = false;
        }

        // m_bReorderComponentsCalled keeps the page switch to a single time, whether it comes from
        // here or from continueAfterAppletCheck.
        if (!m_bReorderComponentsCalled)
        {
            setComponentPage("reorder");
            m_bReorderComponentsCalled = true;
        }
    }

    /**
     * Called when the Down button is clicked.  Moves the selected node down by one level in the list.
     * @param button the button control clicked
     * @param args the ArgumentList associated with the event
     */
    public void onClickDown(Control button, ArgumentList args)
    {
        String strNodeId = m_listboxComponents.getValue();
        if (strNodeId != null)
        {
            // The list box value is a node id, and m_arrMapKeys holds those ids in the current
            // display order.
            int index = m_arrMapKeys.indexOf(strNodeId);
            int size = m_arrMapKeys.size();

            if (index != -1)
            {
                // The last entry cannot move down; moving it is a no-op and leaves m_bOrderChanged
                // untouched.
                if (index != size-1)
                {
                    m_arrMapKeys.remove(index);
                    m_arrMapKeys.add(index+1, strNodeId);
                    m_bOrderChanged = true;
                    reinitComponentsListBox();
                }
            }
        }
    }

    /**
     * Called when the Up button is clicked.  Moves the selected node up by one level in the list.
     * @param button the button control clicked
     * @param args the ArgumentList associated with the event
     */
    public void onClickUp(Control button, ArgumentList args)
    {
        String strNodeId = m_listboxComponents.getValue();
        if (strNodeId != null)
        {
            int index = m_arrMapKeys.indexOf(strNodeId);

            if (index != -1)
            {
                // The first entry cannot move up; moving it is a no-op.
                if (index > 0)
                {
                    m_arrMapKeys.remove(index);
                    m_arrMapKeys.add(index-1, strNodeId);
                    m_bOrderChanged = true;
                    reinitComponentsListBox();
                }
            }
        }
    }

    /**
     * Called when the OK button is clicked.  Saves the changes made in the listbox to
     * the virtual document.
     * @param button the button control clicked
     * @param args the ArgumentList associated with the event
     */
    public void onOk(Control button, ArgumentList args)
    {
        if (canCommitChanges())
        {
            if (onCommitChanges())
            {
                if (m_bReorderComponentsCalled)
                {
                    // If no Up or Down click changed the order, nothing is written, but the
                    // container still returns.
                    if (m_bOrderChanged)
                        saveReorderedComponents();

                    setComponentReturn();
                }
            }
        }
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
            if (m_strObjectId == null)
            {
                setReturnError("MSG_CANNOT_FIND_PARENT_ERROR", null, null);
                WebComponentErrorService.getService().setNonFatalError(this,
                        "MSG_CANNOT_FIND_PARENT_ERROR",
                        null);
            }
            else
            {
                sysobj = (IDfSysObject)dfSession.getObject(new DfId(m_strObjectId));
                if (sysobj != null)
                {
                    bIsCheckedOut = sysobj.isCheckedOut();
                    // If the object is already checked out, it goes straight to the reorder page
                    // with no new checkout, whoever holds the lock.
                    if (bIsCheckedOut == false)
                    {
                        super.continueAfterAppletCheck();
                        m_bCheckoutInProgress = true;
                    }
                    else if (!m_bReorderComponentsCalled)
                    {
                        setComponentPage("reorder");
                        m_bReorderComponentsCalled = true;
                    }
                }
            }
        }
        catch(DfException dfException)
        {
            setReturnError("MSG_REORDERCOMPONENTS_ERROR", null, dfException);
            WebComponentErrorService.getService().setNonFatalError(this,
                                                                   "MSG_REORDERCOMPONENTS_ERROR",
                                                                   dfException);
        }
    }
    
    /**
     * Overrides the method in CheckoutContainer 
     * which would try to show a warning page for every vdm member
     */
    protected void checkAndSetWarningPage()
    {
    	// This is empty on purpose so no per-member warning page appears; only the parent is
    	// locked.
    	return;
    }

    /**
     * Initializes the components listbox in the reorder dialog with the components in the
     * virtual docment.
     */
    private void initComponentsListBox()
    {
        try
        {
            // The node to reorder is the one named by nodeId; its direct children become the list
            // entries in their current order.
            IDfVirtualDocumentNode rootVirtualDocumentNode = m_dfVirtualDocumentRoot.getNodeFromNodeId(new DfId(m_strNodeId));
            if (rootVirtualDocumentNode != null)
            {
                int nChildCount = rootVirtualDocumentNode.getChildCount();
                String strNodeId = null;
                String strObjectName = null;
                IDfSession dfSession = getDfSession();

                for (int i = 0; i < nChildCount; i++)
                {
                    IDfVirtualDocumentNode childNode = rootVirtualDocumentNode.getChild(i);
                    IDfSysObject iSysObject = VdmUtil.getSysObjectForNode(dfSession, childNode);

                    Option option = new Option();
                    strNodeId = childNode.getId().toString();
                    strObjectName = iSysObject.getObjectName();
                    option.setValue(strNodeId);
                    option.setLabel(strObjectName);
                    option.setName(strNodeId);
                    m_listboxComponents.addOption(option);

                    // The order list and the id-to-name map must stay in step, because
                    // reinitComponentsListBox rebuilds the labels from both.
                    m_arrMapKeys.add(strNodeId);
                    m_mapListboxContents.put(strNodeId, strObjectName);
                }
            }
        }
        catch (DfException dfException)
        {
        	// ignored
        }
    }

    /**
     * Reinitializes the components listbox in the reorder dialog with the components in the
     * virtual docment.
     */
    private void reinitComponentsListBox()
    {
        // The list box is made mutable before its options are cleared and rebuilt in the new
        // order.
        m_listboxComponents.setMutable(true);
        m_listboxComponents.clearOptions();
        String strNodeId = null;
        String strObjectName = null;
 
        for (int i = 0; i < m_arrMapKeys.size(); i++)
        {
            strNodeId = (String)m_arrMapKeys.get(i);
            strObjectName = (String)m_mapListboxContents.get(strNodeId);
            Option option = new Option();
            option.setValue(strNodeId);
            option.setLabel(strObjectName);
            option.setName(strNodeId);
            m_listboxComponents.addOption(option);
        }
    }

    /**
     * Saves the changes made to the positions of the members in the virtual document based on
     * the ordering in the components listbox.
     */
    private void saveReorderedComponents()
    {
        try
        {
            IDfVirtualDocumentNode parentVirtualDocumentNode = m_dfVirtualDocumentRoot.getNodeFromNodeId(new DfId(m_strNodeId));
            if (parentVirtualDocumentNode != null)
            {
            	String strNodeId = null;
                IDfSysObject insertSysObj = null;
                IDfVirtualDocumentNode dfVDNewNode = null;
                ModifiedVDMNodes modifiedVdmNodes = ModifiedVDMNodes.getInstance();
	   		    modifiedVdmNodes.prepareObjectForModification(m_strObjectId);
                IDfSession dfSession = getDfSession();

                //insert the nodes
                for (int i=0; i < m_arrMapKeys.size(); i++)
                {
                	IDfVirtualDocumentNode insertVDNode = null;
                    strNodeId = (String)m_arrMapKeys.get(i);
                    IDfVirtualDocumentNode virtualDocumentNode = m_dfVirtualDocumentRoot.getNodeFromNodeId(new DfId(strNodeId));
                    insertSysObj = VdmUtil.getSysObjectForNode(dfSession, virtualDocumentNode);
                    // Virtual document members are re-added as sub-trees from their CURRENT root,
                    // and plain documents are added by chronicle id.
                    if (insertSysObj.isVirtualDocument())
                    {
                       IDfVirtualDocument insertVD = insertSysObj.asVirtualDocument("CURRENT", false);
                       insertVDNode = insertVD.getRootNode();
                    }
                    if (insertVDNode != null)
                    {
                    	dfVDNewNode = m_dfVirtualDocumentRoot.addNodeToNode(parentVirtualDocumentNode, dfVDNewNode, insertVDNode);
                    }
                    else
                    {
                        dfVDNewNode = m_dfVirtualDocumentRoot.addNode(parentVirtualDocumentNode,
                                                                  dfVDNewNode,
                                                                  insertSysObj.getChronicleId(),
                                                                  "",
                                                                  false,
                                                                  false);
                    }
                }
                
                //now remove the nodes
                IDfVirtualDocumentNode removeVirtualDocumentNode = null;
                for (int k=0; k < m_arrMapKeys.size(); k++)
                {
                    strNodeId = (String)m_arrMapKeys.get(k);
                    removeVirtualDocumentNode = m_dfVirtualDocumentRoot.getNodeFromNodeId(new DfId(strNodeId));
                    m_dfVirtualDocumentRoot.removeNode(removeVirtualDocumentNode);
                }
				ModifiedVDMNodes modifiedNodes = ModifiedVDMNodes.getInstance();
				IDfVirtualDocumentNode rootNode = m_dfVirtualDocumentRoot.getRootNode();
				IDfSysObject vdmSysObject = VdmUtil.getSysObjectForNode(dfSession, rootNode);
				String vdmId = vdmSysObject.getObjectId().getId();
				// The change is recorded so the navigation view can show that the virtual document
				// was modified.
				modifiedNodes.addModifiedNode(m_strObjectId,vdmId,m_strNodeId);
				setClientEvent("ChangeMade",null);
                MessageService.addMessage(this, "MSG_REORDERCOMPONENTS_SUCCESS");
            }
        }
        catch(DfException dfException)
        {
            setReturnError("MSG_REORDERCOMPONENTS_ERROR", null, dfException);
            WebComponentErrorService.getService().setNonFatalError(this,
                                                                   "MSG_REORDERCOMPONENTS_ERROR",
                                                                   dfException);
        }
        finally
        {
        	// This releases the prepare made before the insert loop, even if the save fails.
        	ModifiedVDMNodes modifiedVdmNodes = ModifiedVDMNodes.getInstance();
    	     modifiedVdmNodes.unprepareObjectForModification(m_strObjectId);
        }
    }

    private ListBox m_listboxComponents = null;
    private IDfVirtualDocument m_dfVirtualDocumentRoot = null;
    /**
     * This holds the node ids in display order, and it is the only source of order for saving.
     */
    private ArrayList m_arrMapKeys = new ArrayList(10);
    private Map m_mapListboxContents = Collections.synchronizedMap(new HashMap(20));
    private String m_strObjectId = null;
    private String m_strNodeId = null;
    private boolean m_bCheckoutInProgress = false;
    private boolean m_bReorderComponentsCalled = false;
    private boolean m_bOrderChanged = false;
}
