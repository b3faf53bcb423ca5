/*
 * Combines a return and a jump: the current form returns to its caller, and that caller is then
 * replaced by a new instance of the requested form class. The return part binds the caller,
 * notifies the form's return listener, fires onExit, redirects to a URL built from the refresh
 * decision and the nest depth, and removes the form's nest history. The jump part exits the caller
 * and builds the target by reflection. The target inherits the caller's own caller and return
 * listener, so it takes the caller's place in the chain.
 */
package com.seldevia.web.form;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.test.recorder.TestStepRecorder;

/***
 * This operation does the return part of the ReturnOperation plus the jump
 * part of the JumpOperation.
 */
class ReturnJumpOperation extends FormOperation
{
	/**
	 * Chosen for the ready or forwarded state when the jump type is "returnJump".
	 */
	public boolean isApplicable(FormRequest formRequest)
	{
		int state = formRequest.getSessionState();
		String jump = formRequest.getJumpType();

		return (state == FormRequest.READY_STATE || state == FormRequest.FORWARDED_STATE)
			&& jump.equals("returnJump");
	}

	public void execute(FormRequest formRequest, FormResponse formResponse)
	{

        if (Trace.FORMPROCESSOR) Trace.println("Process return and jump");
        //
        // first part, the return action
        //
        Form form = formRequest.getForm();
        //
        // the caller
        //
        Form caller = form.getCallerForm();
        // A return-jump needs a caller to replace, so a form without one fails here.
        if (caller == null)
            throw new IllegalStateException("Attempt to return when there is no caller");

		caller.bind(formRequest, formResponse);

		// Starting at -1 and counting the form itself leaves the number of forms above it. For
		// form → A → none, the loop runs twice and depth ends at 1, the same value
		// NestOperation.getNestDepth gives for that form.
		int depth = -1;
		Form tempForm = form;
		while (tempForm != null)
		{
			tempForm = tempForm.getCallerForm();
			++depth;
		}
		// Decided from the request and the returning form before its listener and onExit run.
		boolean doRefresh = ReturnOperation.shouldRefreshParentWindow(formRequest, form);

        IReturnListener returnListener = form.getReturnListener();
        if(returnListener != null)
        {
    	    // The listener receives the returning form together with its return values.
    	    returnListener.onReturn(form, form.getReturnValues(false));
        }

		form.bind(formRequest, formResponse);

		FormProcessor.fireOnExitEvent(form);
        if (Trace.RETURNOPERATION) Trace.println("\tonExit called");

		// The redirect URL depends on the refresh flag and the depth computed above, and
		// doRedirectCall marks the response for that redirect.
		StringBuffer returnUrl = ReturnOperation.generateReturnURL(formRequest, doRefresh, depth);
		formResponse.setRedirectPageUrl(returnUrl.toString());
		formResponse.doRedirectCall();

        //
        // remove the nest history for the corresponding go back
        //
        FormHistory formHistory = formRequest.getFormHistory();
        // Drops the history entries of the returned-from nest.
        formHistory.removeNestHistory(formRequest.getPageContext(), form);
        //
        // end of the return part
        //
        // Here comes the jump part
        //
		caller.bind(formRequest, formResponse);

        FormProcessor.fireOnExitEvent(caller);
        if (Trace.JUMPOPERATION) Trace.println("\tonExit called");

        try
        {
            String name = formRequest.getRequestedFormclass();
            Form target = (Form)Class.forName(name).newInstance();

            if (EnvironmentService.getEnvironment().isPortalEnvironment())
            {
	            target.setName(null, JumpOperation.getNextUniqueId(formRequest));
            }
            // The target takes the caller's caller and listener, not the caller itself, which has
            // just been exited.
            target.setCallerForm(caller.getCallerForm(), caller.getReturnListener());

			NlsResourceClass nlsClass = null;
			String nlsName = formRequest.getRequestedNlsclass();
			if (nlsName != null)
			{
				nlsClass = createNlsClass(nlsName);
			}
			target.setNlsClass(nlsClass);

			target.bind(formRequest, formResponse);
            formResponse.setForm(target, "returnJump");
	        if (Trace.JUMPOPERATION) Trace.println("\tForm is constructed");

	        requestOnInitEvent(target);
	        // As in JumpOperation, the listener the response holds after onInit is kept on the
	        // target for a following nest.
	        target.setTempReturnListner(formResponse.getReturnListener());
	        if (Trace.JUMPOPERATION) Trace.println("\tonInit called");

	        if (TestStepRecorder.isRecording())
	        {
	        	TestStepRecorder.getInstance().onReturnJump(target);
	        }
        }
        catch (ClassNotFoundException e)
        {
            // Messages name JumpOperation, though they come from this operation's jump part.
            throw new WrapperRuntimeException("JumpOperation: failed to initialise form", e);
        }
        catch (IllegalAccessException e)
        {
            throw new WrapperRuntimeException("JumpOperation: failed to initialise form", e);
        }
        catch (InstantiationException e)
        {
            throw new WrapperRuntimeException("JumpOperation: failed to initialise form", e);
        }
	}
}
