package com.seldevia.webcomponent.library.notepage;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfDeleteOperation;
import com.seldevia.operations.IDfDeleteOperationInternal;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.services.collaboration.INotePage;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.subscriptions.ISubscriptions;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.control.richtext.RichTextEditor;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.create.NewFolder;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.subscription.SubscriptionsHttpBinding;

/**
 * Creates the note page as soon as it is committed once and remembers its id, so a later cancel or
 * logout can delete the object again.
 */
public class NewNotePage extends NewFolder 
{
	private boolean m_bSubscribe         = false;
    private boolean m_bShowOptions       = false;
    
    private String  m_strNewObjectId     = null;
    private boolean m_bCreateSuccess     = false;
    /**
     * Only read in getIsValid; nothing shown here sets it true.
     */
    private boolean m_bDuplicateName     = false;
    
    // the docbase in which the component created the note page. Kept track of because
    // when this component is in a modal dialog, it may cancel on a different docbase than where
    // it created the object.
    private String  m_strDocbase         = null;
	
	//-----------------------------------------------------------
	// OnInit method
	//-----------------------------------------------------------
	public void onInit(ArgumentList arglist)
    {
		// Kept as an explicit override with no extra setup.
		super.onInit(arglist);	
	}
	
//-----------------------------------------------------------------------------
	// Function that is executed when page is submitted.
	// It validates, creates the note page if not yet created,
	// and on success handles the subscription and shows a message
	//-----------------------------------------------------------------------------	
	public boolean onCommitChanges()
    {
		// Validation runs first so a duplicate or invalid name blocks creation.
		validate();
		
		// Do not commit if not valid
    	if (getIsValid())
        {
            // If objectId is null then it hasn't been created yet
			if (m_strNewObjectId == null)
                createNewNotePage();
            
            // Check for success
			if (m_bCreateSuccess)
            {
				handleSubscription();
				displaySuccessMessage();				
				return true;
			}
		}
        
		return false;
	}
    
    /**
     * Deletes the object already created so cancelling leaves nothing behind; clearing the id
     * makes a second cancel a no-op.
     */
    public boolean onCancelChanges()
    {
        // If objectId is NOT null then the object needs to be deleted
        if (m_strNewObjectId != null)
        {
            // Uses the current docbase session and shows delete errors to the user.
            deleteNotePage(getDfSession(), false);
            m_strNewObjectId = null;
        }
        return true;
    }
    
    /**
     * Called on logout, when the current docbase may differ, so the session comes from the docbase
     * recorded at creation and errors are suppressed.
     */
    public boolean onCancelChanges(IDfSessionManager manager)
    {             
        if (m_strNewObjectId != null)
        {
            try
            {
                // m_strDocbase is set together with the id, so it is non-null whenever this branch
                // runs.
                deleteNotePage(manager.getSession(m_strDocbase), true);
                m_strNewObjectId = null;
            }
            catch (DfException e)
            {
                // ignore, we're trying to delete what was created so failing is OK
            }
        }
        return true;
    }

    public boolean getIsValid()
    {
        boolean bIsValid = super.getIsValid();
        // The duplicate-name check only matters before creation; once the object exists it no
        // longer blocks commits.
        if (m_strNewObjectId == null && m_bDuplicateName)
            bIsValid = false;
        
        return bIsValid;
    }
	
	//-----------------------------------------------------------------------------
	// Event handler for click of Show/Hide options link
	//-----------------------------------------------------------------------------	
	public void onClickShowHideOptions(Link ctrlShowHideOptions, ArgumentList args)
    {
		// Each click flips the state, so the panel and link label always alternate together.
		m_bShowOptions = !(m_bShowOptions);
		Panel ctrlOptionsPanel = (Panel) this.getControl( "optionspanel", Panel.class);		

		if (m_bShowOptions) {
			ctrlOptionsPanel.setVisible(true);
			ctrlShowHideOptions.setLabel(getString("MSG_HIDE_OPTIONS"));
		}
		else {
			ctrlOptionsPanel.setVisible(false);
			ctrlShowHideOptions.setLabel(getString("MSG_SHOW_OPTIONS"));
		}
	}
	
	//-----------------------------------------------------------------------------
	// Return id of new object
	//-----------------------------------------------------------------------------	
	public String getNewObjectId() 
    {
		return m_strNewObjectId;
	}
    
	//-----------------------------------------------------------------------------
	// Create new note page object
	//-----------------------------------------------------------------------------	
	public boolean createNewNotePage() 
    {
		// Guard makes repeated calls return the previous result without creating a second object.
		if (m_strNewObjectId == null)
        {
            // Reset so a failure after an earlier failed attempt reports false rather than a stale
            // value.
            m_bCreateSuccess = false;
            
			//-----------------------------------------------------------
			// Get values of entry fields
			//-----------------------------------------------------------
			Text     textName    = (Text)     getControl("attribute_object_name", Text.class);
            String   strName     = textName.getValue();
            
      			// type of new object
            DataDropDownList ddlTypeList = (DataDropDownList) getControl("objectTypeList", DataDropDownList.class);     
            String strType = ddlTypeList.getValue(); // type selected by the user
            // An empty selection means the type list was hidden because only one type exists.
            if (strType == null || strType.length() == 0 ) // there was no choice (only 1 type)
            {       
                strType = "dmc_notepage";
            }
            
            RichTextEditor ctrlBody = (RichTextEditor) getControl("body", RichTextEditor.class);
        
			//-----------------------------------------------------------    
			// Create a new note page object
			//-----------------------------------------------------------        
			IDfSession session = this.getDfSession();                                    
			try
            {         
				IDfSysObject newObject = (IDfSysObject) session.newObject(strType);
				newObject.setObjectName(strName);
				// Linked into the current location before saving so the object is created in that
				// folder.
				newObject.link ( getLocationId () );

				// Captured before save but only stored in the field after save succeeds, so a
				// failed save leaves the component in the not-created state.
				String    strNewObjectId = newObject.getObjectId ().getId ();
				                
                INotePage notePage = (INotePage) newObject;
				// Content type must be set before getBody so the body is handled as rich text.
				notePage.setContentType("richtext");
				IRichText ctrlRichText = notePage.getBody();
                
                if ( ctrlBody.getValue() == null || ctrlBody.getValue().length() == 0)
                {
                       // convert body to empty div so that RichTextControl will
                       // be able to read the body when visiting notepage
                       ctrlBody.setValue("<div></div>"); 
                } 
                ctrlBody.getValue(ctrlRichText);
                 
                notePage.save();
				setNewType(strType);
				// Setting the id marks the object as created; onCancelChanges and getIsValid
				// depend on it.
				m_strNewObjectId   = strNewObjectId;
                
                // Recorded at creation so logout cleanup can reach the same docbase.
                m_strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
				m_bCreateSuccess   = true;
			}
			catch (DfException e)
            {
				setReturnError("MSG_ERROR_CREATING_NOTEPAGE", null, e);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CREATING_NOTEPAGE", e );
			}    		
		}
		return m_bCreateSuccess;
	}
    
	//-----------------------------------------------------------
	// Function used to update type list control
	//-----------------------------------------------------------
	protected void updateTypeListControl(int nSubTypes)
    {
		// With zero or one subtype there is no choice to offer, so the selector panel is hidden.
		if (nSubTypes <= 1)
        {
			Panel typeListPanel = (Panel) this.getControl("objectTypeListPanel", Panel.class );
			typeListPanel.setVisible(false);
		}
	}
    
	//-----------------------------------------------------------
	// Subscribe user to object if "Subscribe to this object"
	// checkbox is checked
	//-----------------------------------------------------------
	private void handleSubscription() 
    {                                    
		Checkbox     chkSubscribe               = (Checkbox) this.getControl("subscribe", Checkbox.class);
		// The checkbox value is read only after a successful creation, so no subscription is
		// attempted for a failed create.
		m_bSubscribe = chkSubscribe.getValue();
		if (m_bSubscribe)
        {
			ISubscriptions subsService = new SubscriptionsHttpBinding().getSubscriptionsService();                                        
			String strDocbase = SessionManagerHttpBinding.getCurrentDocbase();
			
			// A missing service and a docbase without subscriptions installed produce the same
			// error; the note page itself stays created.
			if (subsService != null && subsService.isInstalled(strDocbase)) 
				subsService.subscribe(strDocbase, m_strNewObjectId);
			else
            {
				setReturnError("MSG_SUBSCRIPTIONS_NOT_INSTALLED_ERROR", null, null);
				WebComponentErrorService.getService().setNonFatalError(this, "MSG_SUBSCRIPTIONS_NOT_INSTALLED_ERROR", null );
			}
		}
	}
	
	//-----------------------------------------------------------
	// Function to display message after creation of object
	//-----------------------------------------------------------
	private void displaySuccessMessage() 
    {
		Text textName = (Text)getControl("attribute_object_name", Text.class);
		String name = textName.getValue();
		
		// Display success message
		MessageService.addMessage(this, "MSG_CREATE_SUCCESS", new Object[] {name});
	}
    
    private void deleteNotePage(IDfSession session, boolean suppressErrorMessage)
    {
        try
        {
            IDfDeleteOperation deleteOperation = DfcUtils.getClientX().getDeleteOperation();
            // Remote mode is only enabled when the operation supports the internal interface;
            // otherwise the plain operation runs.
            if (deleteOperation instanceof IDfDeleteOperationInternal) 
                ((IDfDeleteOperationInternal)deleteOperation).enableRemoteMode(true);
            
            // Note Page
            IDfSysObject notePage = (IDfSysObject) session.getObject(new DfId(m_strNewObjectId));
            deleteOperation.add(notePage);
            
            // A failed execute is reported only when messages are not suppressed; the logout path
            // passes true.
            if(!deleteOperation.execute() && !suppressErrorMessage)
            {
                // Get error message
                String strError = "";
			    IDfList errList = deleteOperation.getErrors();            
			    int nErrCnt = errList.getCount();
    
                // Only the first operation error is shown; with no errors the message text is
                // empty.
                if (nErrCnt > 0)
			    {
				    IDfOperationError error = (IDfOperationError) errList.get(0);
				    strError = error.getMessage();
			    }        
                
                Exception e = new Exception(strError);
                setReturnError("MSG_ERROR_DELETING_NOTEPAGE", null, e);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_NOTEPAGE", e );

            }        
        }
        catch (DfException e)
        {
            if (!suppressErrorMessage)
            {
                setReturnError("MSG_ERROR_DELETING_NOTEPAGE", null, e);
                WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_DELETING_NOTEPAGE", e );
            }
        }
    }    
}
