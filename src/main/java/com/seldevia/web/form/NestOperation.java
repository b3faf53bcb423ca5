package com.seldevia.web.form;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.test.recorder.TestStepRecorder;

/***
 * Constructs the requested form as a modal form nested in the current form.
 */

class NestOperation extends FormOperation
{
	/**
	 * Chosen for the ready or forwarded state when the jump type is "nested".
	 */
	public boolean isApplicable(FormRequest formRequest)
	{
		int state = formRequest.getSessionState();
		String jump = formRequest.getJumpType();

		return (state == FormRequest.READY_STATE || state == FormRequest.FORWARDED_STATE)
				&& jump.equals("nested");
	}

	public void execute(FormRequest formRequest, FormResponse formResponse)
	{
        if (Trace.FORMPROCESSOR) Trace.println("Process nest");

		// unlike other operations, NestOperation does not forward to the
		// next form, but it forwards to the nest page:
		formResponse.setRedirectPageUrl("/wdk/nest.jsp");

        try
        {
            String name = formRequest.getRequestedFormclass();
            Form target = (Form) Class.forName(name).newInstance();

            if (EnvironmentService.getEnvironment().isPortalEnvironment())
            {
                target.setName(null, JumpOperation.getNextUniqueId(formRequest));
            }

            // If the request carries no return listener, the one stashed on the current form by a
            // previous request is used; the stash is cleared either way, so it fires for only one
            // nested form.
            IReturnListener returnListner = formRequest.getReturnListener();

            // The response listener is reset here. Whatever it holds after onInit is stashed on
            // the target for its own nested child.
            formResponse.setReturnListener(null);
            if(formRequest.getForm() != null)
            {
                if(returnListner == null)
                    returnListner = formRequest.getForm().getTempReturnListner();
                formRequest.getForm().setTempReturnListner(null);
            }
        	// The current form becomes the caller, so returning from the target comes back to it.
        	target.setCallerForm(formRequest.getForm(), returnListner);

            String nlsName = formRequest.getRequestedNlsclass();
			NlsResourceClass nlsClass = null;
			if (nlsName != null)
			{
				nlsClass = createNlsClass(nlsName);
			}
			target.setNlsClass(nlsClass);
			// A nested form is always modal.
			target.setModal(true);

			target.bind(formRequest, formResponse);
			formResponse.setForm(target, "nested");

			// redirect to the nest page, passing the nest depth as query parameter
			int nestDepth = getNestDepth(target);
			StringBuffer nestUrl = new StringBuffer(64);
			nestUrl.append("/wdk/nest.jsp")
				.append('?')
				.append("__dmfDepth")
				.append('=')
				.append(nestDepth);
			formResponse.setRedirectPageUrl(nestUrl.toString());
			formResponse.doRedirectCall();

	        if (Trace.NESTOPERATION) Trace.println("\tForm is constructed");

	        requestOnInitEvent(target);
	        target.setTempReturnListner(formResponse.getReturnListener());
	        if (Trace.NESTOPERATION) Trace.println("\tonInit called");

	        if (TestStepRecorder.isRecording())
	        {
	        	TestStepRecorder.getInstance().onNest(target);
	        }
        }
        catch (ClassNotFoundException e)
        {
            throw new WrapperRuntimeException("NestOperation: failed to initialise form", e);
        }
        catch (InstantiationException e)
        {
            throw new WrapperRuntimeException("NestOperation: failed to initialise form", e);
        }
        catch (IllegalAccessException e)
        {
            throw new WrapperRuntimeException("NestOperation: failed to initialise form", e);
        }

	}


	/***
	 * Returns the nest depth, 0 for the first level, etc. Called only
	 * after the new nest is nested onto the current form.
	 */
	static int getNestDepth(Form src)
	{
		int depth = 0;

		Form form = src.getCallerForm();
		while (form != null)
		{
			form = form.getCallerForm();
			++depth;
		}
		return depth;
	}
}
