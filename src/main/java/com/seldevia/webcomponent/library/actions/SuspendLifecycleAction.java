package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionExecutionUtil;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.actions.lifecycle.LifecycleService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

/**
 * Default suspend lifecycle action. Suspends the associated lifecycle of the
 * selected document. 
 */
public class SuspendLifecycleAction implements IActionExecution,
	IActionPrecondition {

	public SuspendLifecycleAction() {}
	
	/** 
	 * Specifies the passthrough parameters for the action precondition execution. 
	 */
	public String[] getRequiredParams() {
		return new String[] { "objectId" };
	}

	/** 
	 * Determines whether Suspend Lifecycle is enabled or not. 
	 * @param args. The passthrough parameters from the URL. 
	 */
	public boolean queryExecute(String strCommandName,
								IConfigElement configElement, ArgumentList args,
								Context context, Component component) {

		boolean enabled = false;
		// Any non-empty lockOwner argument disables Suspend. The objectId and lifecycle state are
		// not checked here; canSuspend does that at execution time.
		String lockOwner = args.get("lockOwner");		
		if ( lockOwner == null || lockOwner.length() == 0 ) 
			enabled = true;
		return enabled;
	}

	/** 
	 * Executes the Suspend Lifecycle action - suspends the document's lifecycle
	 * and reports the state before and after.
	 * Returns true on success, false on failure.
	 *  
	 * @see IActionExecution
	 */
	public boolean execute(String action, IConfigElement cfgElement,
			ArgumentList execParams, Context context, Component component, Map completionArgs) {		

		boolean success = false;		
		
		// Get the NLSBundleName
		String nlsBundleName = cfgElement.getChildValue("nlsbundle");
		NlsResourceBundle nlsBundle = new NlsResourceBundle(nlsBundleName);

		new MessageService();
	    try {
	        String objectId = execParams.get("objectId");
	        LifecycleService lifecycleService = LifecycleService.getInstance();
	        // When canSuspend refuses, nothing is loaded or changed, and MSG_CANNOT_SUSPEND is
	        // reported.
	        if(lifecycleService.canSuspend(objectId))
	        {
	        	IDfSession session = component.getDfSession();
	        	IDfSysObject object = (IDfSysObject)session.getObject(new DfId(objectId));
	        	// The state name is read before suspending, and again afterwards from the same
	        	// object, to report the from and to states.
	        	String fromState = object.getCurrentStateName();
	        	lifecycleService.suspend(objectId,null,false,false);
	      		MessageService.addMessage(nlsBundle,"MSG_SUSPEND_SUCCESS",component, 
  					new String [] {fromState,object.getCurrentStateName()});
	      		success = true;
	        }
  			else
			{            	  
	            // Errors are reported twice: in completionArgs for the action's caller, and as a
	            // non-fatal message for display.
	            ActionExecutionUtil.setCompletionError(completionArgs, nlsBundle, "MSG_CANNOT_SUSPEND", component, null, null);
	            WebComponentErrorService.getService().setNonFatalError(nlsBundle, "MSG_CANNOT_SUSPEND", component, null, null);
			}
	    } catch (DfException e) {
	         // A DfException while loading or suspending returns false, with the exception
	         // attached to both error reports.
	         ActionExecutionUtil.setCompletionError(completionArgs, nlsBundle, "MSG_SUSPEND_ERROR", component, null, e);
	         WebComponentErrorService.getService().setNonFatalError(nlsBundle, "MSG_SUSPEND_ERROR", component, null, e);
	    }

		return success;
	}
}
