package com.seldevia.webcomponent.library.submitforcategorization;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.navigation.category.CategoryService;

/**
 * Component to allow user to submit documents for categorization.
 */
public class SubmitForCategorization extends Component {
    ////////////////////////////////
    // control names defined by the component
    ////////////////////////////////
    public static final String CONTROL_SUBMITFORCATEGORIZATION = "_web_sysobject_submitForCategorization";
    public static final String CONTROL_TITLE                   = "_web_sysobject_submitForCategorization_title";
    public static final String CONTROL_MESSAGE                 = "_web_sysobject_submitForCategorization_message";

    ////////////////////////////////
    // private consts
    ////////////////////////////////
    private static final String DEF_USER_MANUAL_PROC = "cismanpr";
    private static final String DEF_USER_AUTO_PROC   = "cisautpr";
    private static final String QUEUE_EVENT_MANUAL_PROCESS = "ci_manual_process";
    private static final String QUEUE_EVENT_AUTO_PROCESS   = "ci_auto_process";
    private static final int    QUEUE_PRIORITY             = 1;
    private static final boolean QUEUE_IS_MAIL = false;
    
    ////////////////////////////////
    // private variables 
    ////////////////////////////////
    private String  m_strObjectId = null;
    private String  m_strObjectName = null;
    private boolean m_fIsAutoEnabled = false; 

    // Invoked when the component is created. Use to do startup initialization.
    //
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        // get the arguments passed to the component
        m_strObjectId = args.get("objectId");

        if (m_strObjectId == null)
        {
            // A missing objectId is fatal here because every later step resolves the object from
            // this id.
            throw new WrapperRuntimeException("SubmitForCategorization: " + getString("MSG_ERROR_NO_OBJECT_ID_GIVEN"));
        }

        // Get the object being submitted
        getObject();

        // Determine whether automatic processing is enabled.
        // This decides which queue the object is submitted to.
        try
        {
        	// The flag is read once at init, so a configuration change made while the dialog is
        	// open does not alter which queue the submit uses.
        	m_fIsAutoEnabled = CategoryService.getCategoryConfig(this.getCurrentDocbase()).getBoolean("auto_proc_enabled");
        }
        catch (DfException e)
        {
        	throw new WrapperRuntimeException(e);
        }

        // Show the message to confirm the submission.
        Label message = (Label)getControl(CONTROL_MESSAGE, Label.class);
        // The object name is the only substitution argument for the confirmation text.
        message.setLabel(getString("MSG_CONFIRM_SUBMISSION", new String[] {m_strObjectName}));
   }
    
    
    // Invoked when the user presses one of the buttons in the component's
    // container (e.g. the "Ok" button).
    //
    public boolean onCommitChanges()
    {
        // Returning false keeps the dialog open when validation fails, and nothing is queued.
        if (getIsValid() == true)
        {
            submitForCategorization();
            return true;
        }
        else
            return (false);
    }

    // Invoked when the dialog is dismissed without pressing Ok.
    // Components that support Apply should revert any uncommitted
    // changes. Return TRUE if the currently active component should
    // yield to another (by default, NO).
    //
    public boolean onRevertChanges()
    {
        return (false);
    }

    ////
    // Submits an object for categorization.
    ////
    private void submitForCategorization()
    {
    	// The object is fetched again instead of being cached, which also refreshes
    	// m_strObjectName.
    	IDfSysObject object = getObject();

        try
        {
	    	// Auto and manual submissions differ only in queue user, event name, queue message and
	    	// acknowledgement key; priority, mail flag and time are shared.
	    	if (m_fIsAutoEnabled)
	    	{
	    		// The new DfTime() passed here is the moment of submission.
	    		object.queue(DEF_USER_AUTO_PROC, QUEUE_EVENT_AUTO_PROCESS,  QUEUE_PRIORITY, QUEUE_IS_MAIL, new DfTime(), getString("MSG_QUEUE_AUTO_PROC") );
	    		MessageService.addMessage(this, "MSG_ACKNOWLEDGE_AUTO_SUBMISSION", new String[] {object.getObjectName()});
	    	}
	    	else
	    	{
	    		object.queue(DEF_USER_MANUAL_PROC, QUEUE_EVENT_MANUAL_PROCESS,  QUEUE_PRIORITY, QUEUE_IS_MAIL, new DfTime(), getString("MSG_QUEUE_MANUAL_PROC") );
	    		MessageService.addMessage(this, "MSG_ACKNOWLEDGE_MANUAL_SUBMISSION", new String[] {object.getObjectName()});
	    	}
        }
        catch (DfException e)
        {
        	throw new WrapperRuntimeException(e);
        }        
    }
    
    ////
    // Gets an IDfSysObject based on the given id.
    ////
    private IDfSysObject getObject()
    {
    	IDfSession objSession = getDfSession();
    	    	
    	IDfSysObject objSysObject = null;
    	try 
    	{
			objSysObject = (IDfSysObject) objSession.getObject(new DfId(m_strObjectId));			
			m_strObjectName = objSysObject.getObjectName();
		} 
    	catch (DfException e) 
		{
    		// Only the exception text is kept; the original exception is not chained, unlike the
    		// other catch blocks.
    		throw new WrapperRuntimeException(e.toString());
		}        
        
        return objSysObject; 
    }
}
