package com.seldevia.webcomponent.library.vdm.addcomponent;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfVirtualDocument;
import com.seldevia.fc.client.IDfVirtualDocumentNode;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.clipboard.IClipboardPasteHandler;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.checkout.CheckoutContainer;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.navigation.vdm.ModifiedVDMNodes;

/**
 * Locks a virtual document and adds the clipboard items as
 * components to a node of the document.
 * <br>
 * Arguments:
 * objectId identifies the virtual document to lock,
 * nodeId identifies the node the components are added to
 */

public class AddComponentContainer  extends CheckoutContainer implements IClipboardPasteHandler
{
    public void onInit(ArgumentList args)
    {
    	// These arguments are added before super.onInit so that the checkout container only locks
    	// the document and leaves its descendants alone.
    	args.add("isLockOnly","true");
		args.add("isIgnoreDescendents","true");
    	
        super.onInit(args);
        
        //no user dialog
        setNeedUserInput(false);
        
        //the object id of the object to add components to
        m_strObjectId =
        	args.get("objectId");
        
        //node id may be null if it's the top 
        m_strNodeId =
        	args.get("nodeId");
		
    }
    
    /**
     * Completes the checkout and then links the clipboard items once
     */
    public void onCheckoutClientSideDone(Control control, ArgumentList arg)
    {
    	// The checkout round trip is finished exactly once before the clipboard step starts.
    	if (m_bCheckoutInProgress)
    	{
    		super.onComponentReturn(control,arg);
    		m_bCheckoutInProgress = false;
    	}
    	
        // The two flags make the link action start only once. A later callback only clears the
        // in-progress flag.
        if (!m_bClipboardInProgress && !m_bClipboardCalled)
        {
	        IClipboard clipboard = getClipboard();
	        // if clipboard contains stuff, paste them all
	        if (clipboard.hasItems())
	        {     	
	            clipboard.setPasteHandler(this);
	            ArgumentList clipArgs = new ArgumentList();
	            // Starting "link" with this object as paste handler makes onPasteAsLink run for
	            // each linked item.
	            ActionService.execute("link", clipArgs, getContext(), this, null);
	            m_bClipboardInProgress = true;
	            m_bClipboardCalled = true;
	            
	        }
		}
		else
			m_bClipboardInProgress = false;
			
    }

	/**
	 * Checks out the document if it is not checked out yet;
	 * otherwise links the clipboard items when the user has
	 * sufficient permission
	 */
	protected void continueAfterAppletCheck()
	{
		String strId = m_strObjectId;
		IDfSession dfSession =  getDfSession();

		//if the object is checked out then the user has already been checked before
		//or this object is the first in an group add
		boolean bIsCheckedOut = true;
		int nPermit = 1;
		
		IDfSysObject sysobj = null;
		try
		{
			sysobj = (IDfSysObject)dfSession.getObject(new DfId(strId));
			if (sysobj!=null)
			{
				// A document not yet checked out goes through the inherited checkout first, and
				// the clipboard is handled later in onCheckoutClientSideDone.
				bIsCheckedOut = sysobj.isCheckedOut();
				//if parent not already checked out
				//the check to see if the user has the right to checkout
				if(!bIsCheckedOut)
				{
					super.continueAfterAppletCheck();
					m_bCheckoutInProgress= true;
				}
				//if they are already checked out
				//we don't need to check for them to select the new child
	           	else if(!m_bClipboardInProgress && !m_bClipboardCalled )
	           	{
	           		nPermit = sysobj.getPermit();
		           	IClipboard clipboard = getClipboard();
		           	// if clipboard contains stuff, paste them all
		           	// also make sure there is sufficient permission
		           	if (nPermit >= 5 &&
		           			clipboard.hasItems())
		           	{     	
		           		clipboard.setPasteHandler(this);
		           		setComponentReturn();
		           		ArgumentList clipArgs = new ArgumentList();
		           		ActionService.execute("link", clipArgs, getContext(), this, null);
		           		m_bClipboardInProgress = true;
		           		m_bClipboardCalled = true;
		           	}
	           	}
	           	//the clipboard call back has been processed.
	           	else
	           		m_bClipboardInProgress = false;

			}
		}
		catch(DfException dfex)
		{
			setReturnError("MSG_CLIPBOARD_PASTE_ERROR",null,dfex);
			WebComponentErrorService.getService().setNonFatalError(
				this,
				"MSG_CLIPBOARD_PASTE_ERROR",dfex);
			setComponentReturn();
		}
	}
   
    
    /** paste as copy does nothing here
	  *   @param   strObjectId
	  */
            
    public void onPasteAsCopy(String strObjectId)
    {
    }

    /** handle paste as link event: adds the object as a component
	  *   @param   strInsertObjectId
	  */
    
    public void onPasteAsLink(String strInsertObjectId)
    {

    	//put a try/finally so we can undo the prepareForModification
    	String strParentId = m_strObjectId;
    	// prepareObjectForModification is always undone in the finally block, even when the paste
    	// fails.
    	IDfVirtualDocument dfVirtualDocumentRoot = null;    
    	try
    	{
    		IDfSession dfSession =
    			getDfSession();
    		IDfSysObject       rootSysObj;
    		IDfSysObject insertSysObj;
    		IDfVirtualDocumentNode currentParentVirtualDocumentNode;
    		IDfVirtualDocumentNode dfVDlastChild;
    		
    		rootSysObj = (IDfSysObject)dfSession.getObject(new DfId(strParentId));
    		// The tree comes from session state under "__VDMView_tree" and must already be there;
    		// if it is missing, a NullPointerException escapes the catch.
    		dfVirtualDocumentRoot = (IDfVirtualDocument)SessionState.getAttribute("__VDMView_tree");
    		currentParentVirtualDocumentNode = dfVirtualDocumentRoot.getNodeFromNodeId(
    		    new DfId(m_strNodeId));
    		insertSysObj = (IDfSysObject)dfSession.getObject(new DfId(strInsertObjectId));
    		IDfVirtualDocumentNode insertVDNode = null;
    		
			// A virtual document is inserted as its CURRENT structure rooted at its root node; any
			// other object is added by its chronicle id.
			if( insertSysObj.isVirtualDocument()){

				IDfVirtualDocument insertVD = insertSysObj.asVirtualDocument(
						"CURRENT",
						false);
				 insertVDNode =
				 insertVD.getRootNode();
			}
			
			dfVDlastChild = null;
			// The new component goes after the current last child, or first when the node has no
			// children.
			if (currentParentVirtualDocumentNode != null)
			{
				int nChildCount = currentParentVirtualDocumentNode.getChildCount();
				if (nChildCount > 0)
					dfVDlastChild = currentParentVirtualDocumentNode.getChild(nChildCount-1);
			}
			
			ModifiedVDMNodes modifiedVdmNodes = ModifiedVDMNodes.getInstance();		
			modifiedVdmNodes.prepareObjectForModification(m_strObjectId);

			
			if(insertVDNode != null){
				
				 dfVirtualDocumentRoot.addNodeToNode(
					currentParentVirtualDocumentNode, 
					dfVDlastChild,
					insertVDNode
				);
			}
			else{
				dfVirtualDocumentRoot.addNode(
					currentParentVirtualDocumentNode,
					dfVDlastChild,
					insertSysObj.getChronicleId(),
					"",
					false,
					false
				);
			}		            
			// The success message and the modified-node record are produced only when the insert
			// did not throw.
			MessageService.addMessage(this,"MSG_ADDCOMPONENT_SUCCESS");
			
			//add modified node
			ModifiedVDMNodes modifiedNodes = ModifiedVDMNodes.getInstance();
			IDfVirtualDocumentNode rootNode =
				dfVirtualDocumentRoot.getRootNode();
			IDfSysObject vdmSysObject =
				VdmUtil.getSysObjectForNode(dfSession, rootNode);                
			String vdmId = vdmSysObject.getObjectId().getId();	                
			modifiedNodes.addModifiedNode(m_strObjectId, vdmId, m_strNodeId);
			setClientEvent("ChangeMade",null);
			

		}
		catch(DfException e)
		{
			//send the user to an ActionErrorPage
			setReturnError("MSG_CLIPBOARD_PASTE_ERROR",null,e);	      	
    		WebComponentErrorService.getService().setNonFatalError(
    			this, 
    			"MSG_CLIPBOARD_PASTE_ERROR",e);    		
		}
		finally
		{
			ModifiedVDMNodes modifiedVdmNodes = ModifiedVDMNodes.getInstance();		
			modifiedVdmNodes.unprepareObjectForModification(m_strObjectId);
		}
		
	}
   
   	
   	/**
   	 * Skips the warning page check of the checkout container
   	 * @see com.seldevia.webcomponent.library.checkout.CheckoutContainer#checkAndSetWarningPage()
   	 */
   	protected void checkAndSetWarningPage()
   	{    
   		
   	}
   	
    /**
     * Defines the destination used for Paste
     * @return the object Id used for link/copy
     */  
    public String getDestinationId()
    {
    	 // Paste targets the document being modified.
    	 return m_strObjectId;  	
    }

 	//the object to checkout and add to  
    private String m_strObjectId = null;
    
    //the node id to add the component to
    private String m_strNodeId = null;
    
    //used on applet return
    private boolean m_bCheckoutInProgress = false;
    private boolean m_bClipboardInProgress = false;
    private boolean m_bClipboardCalled = false;
    
}
