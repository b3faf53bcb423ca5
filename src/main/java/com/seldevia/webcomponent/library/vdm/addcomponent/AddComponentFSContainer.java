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
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.checkout.CheckoutContainer;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.navigation.vdm.ModifiedVDMNodes;

import java.util.Map;

/**
 * Locks a virtual document and allows the user to add one or more
 * components, chosen in a locator, to a node of the document.
 * <br>
 * Arguments:
 * objectId identifies the virtual document to lock,
 * nodeId identifies the node the components are added to
 */

public class AddComponentFSContainer extends CheckoutContainer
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
     * Requesting a data refresh on each render is what lets onRefreshData close the component
     * after the selector has been used.
     */
    public void onRender()
    {
    	super.onRender();
    	//refreshing the data lets this component
    	//return once the child selector was called
    	setRefreshDataRequired(true,false);
    }

    public void onRefreshData()
    {
    	// After the selector has been called once, the next refresh returns from this component.
    	super.onRefreshData();
    	//once the child selector has been called, return
    	if (m_bFileSelectorCalled)
    	{
    		setComponentReturn();
    	}
    }

    
    public void onCheckoutClientSideDone(Control control, ArgumentList arg)
    {
    	if (m_bCheckoutInProgress)
    	{
    		super.onComponentReturn(control,arg);
    		m_bCheckoutInProgress = false;
    	}
    	
        // The flags make the child selector open only once. A repeated callback clears the
        // in-progress flag instead.
        if (!m_bFileSelectorInProgress && !m_bFileSelectorCalled)
        {
	        m_bFileSelectorInProgress = true;
			m_bFileSelectorCalled = true;
			selectChildren();
		}
		else
			m_bFileSelectorInProgress = false;
			
    }
    
	/**
	 * Checks out the document if it is not checked out yet;
	 * otherwise opens the child selector when the user has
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
				// the selector is opened later in onCheckoutClientSideDone.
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
	           	else if(!m_bFileSelectorInProgress && !m_bFileSelectorCalled )
	           	{
	           		nPermit = sysobj.getPermit();
	           		// make sure there is sufficient permission
	           		if (nPermit >= 5)
	           		{     	
	           			m_bFileSelectorInProgress = true;
	           			m_bFileSelectorCalled = true;
	           			selectChildren();
	           		}   
	           	}
	           	//the child selector callback has been processed.
	           	else
	           	{
	           		// Reached on a later pass after the selector has been called, so the component
	           		// returns.
	           		setComponentReturn();
	           		m_bFileSelectorInProgress = false;
	           	}

			}
		}
		catch(DfException dfex)
		{
			setReturnError("MSG_ADDCOMPONENT_ERROR",null,dfex);
			WebComponentErrorService.getService().setNonFatalError(this, "MSG_ADDCOMPONENT_ERROR",dfex);
			setComponentReturn();
		}
	}

	
	/**
	 * The onReturnFromSelectChildren callback: adds the selected
	 * objects after the last child of the current node
	 * @param _nestedForm
	 * @param arg
	 */
	public void onReturnFromSelectChildren(Form _nestedForm, Map arg)
	{
		// A null map or an empty selection adds nothing, although the finally block still
		// unprepares the object.
		if (arg != null)
		{
		    try
		    {
		        LocatorItemResultSet setLocatorSelections = (LocatorItemResultSet)arg.get("_locator_sel");
		        if( setLocatorSelections != null )		            
		        {      
		        	if (setLocatorSelections.first())
		        	{
			    		String strNewChildObjectId = null;
			            String strParentId = m_strObjectId;
			    		IDfVirtualDocumentNode dfVDlastChild = null;
			    		
			    		IDfSession dfSession = getDfSession();    		
			    		IDfSysObject rootSysObj =
			    			(IDfSysObject)dfSession.getObject(new DfId(strParentId));
			    		
			    		// The tree comes from session state under "__VDMView_tree" and must
			    		// already be there.
			    		IDfVirtualDocument dfVirtualDocumentRoot = (IDfVirtualDocument)SessionState.getAttribute("__VDMView_tree");    		   		
			    		IDfVirtualDocumentNode currentParentVirtualDocumentNode = dfVirtualDocumentRoot.getNodeFromNodeId(new DfId(m_strNodeId));
						
			    		if (currentParentVirtualDocumentNode != null)
			    		{
			    			int nChildCount = currentParentVirtualDocumentNode.getChildCount();
			    			if (nChildCount > 0)
			    				dfVDlastChild = currentParentVirtualDocumentNode.getChild(nChildCount-1);
			    		}
			    		
			    		
			    		
			    	    // Preparation happens once for the whole batch and is undone once in the
			    	    // finally block.
			    	    ModifiedVDMNodes modifiedVdmNodes = ModifiedVDMNodes.getInstance();
			    		modifiedVdmNodes.prepareObjectForModification(m_strObjectId);

		            	do
		            	{
		            	    strNewChildObjectId =
		            	    	setLocatorSelections.getObject("r_object_id").toString();
		            	    IDfSysObject insertSysObj = 
		            	        	(IDfSysObject)dfSession.getObject(new DfId(strNewChildObjectId));

		            		IDfVirtualDocumentNode insertVDNode = null;
		            		  		
		        			if( insertSysObj.isVirtualDocument()){
	
		        				IDfVirtualDocument insertVD = insertSysObj.asVirtualDocument(
		        						"CURRENT",
		        						false);
			        			 insertVDNode =
			        			 insertVD.getRootNode();
		        			}
		        			if(insertVDNode != null){
		        				
		        				// Each insert becomes the new last child, so the selected objects
		        				// keep their selection order after the existing children.
		        				dfVDlastChild =
		        					dfVirtualDocumentRoot.addNodeToNode(
		        					currentParentVirtualDocumentNode, 
		        					dfVDlastChild,
		        					insertVDNode
		        				);
		        			}
		        			// a selected object that is not a virtual document
		        			// is added by its chronicle id
		        			else{
		        				dfVDlastChild = dfVirtualDocumentRoot.addNode(
		        					currentParentVirtualDocumentNode,
		        					dfVDlastChild,
		        					insertSysObj.getChronicleId(),
		        					"",
		        					false,
		        					false
		        				);
		        			}		            
		            	} while (setLocatorSelections.next());		            			    
			        			            			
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
		        }
		        
		    }
		    catch(DfException e)
		    {
		        //send the user to an ActionErrorPage
		        setReturnError("MSG_ADDCOMPONENT_ERROR",null,e);	      	
	    		// On failure, nodes inserted before the error stay in the tree, and no success
	    		// message or modified-node record is produced.
	    		WebComponentErrorService.getService().setNonFatalError(this, "MSG_ADDCOMPONENT_ERROR",e);    		
		    }
		    finally
	    	{
	    		ModifiedVDMNodes modifiedVdmNodes = ModifiedVDMNodes.getInstance();		
	    		modifiedVdmNodes.unprepareObjectForModification(m_strObjectId);
	    	}
		}	    
		
		return;
	}

   	
   	/**
   	 * Skips the warning page check of the checkout container
   	 * @see com.seldevia.webcomponent.library.checkout.CheckoutContainer#checkAndSetWarningPage()
   	 */
   	protected void checkAndSetWarningPage()
   	{    
   		
   	}

    
	private void selectChildren()
    {
		ArgumentList myargs = new ArgumentList();		
		// Multiselect lets the locator return several objects, which are all added in one pass.
		myargs.add("multiselect","true");
        setComponentNested("addchildsysobjectlocatorcontainer",
                myargs,
        	    getContext(),
                new FormActionReturnListener(this, "onReturnFromSelectChildren")
                );
    }

 	//the object to checkout and add to  
    private String m_strObjectId = null;
    
    //the node id to add the component to
    private String m_strNodeId = null;
    
    //used on applet/child selector return
    private boolean m_bCheckoutInProgress = false;
    private boolean m_bFileSelectorInProgress = false;
    private boolean m_bFileSelectorCalled = false;
    
}
