/*
 * Replaces the current form with a new instance of the requested form class, loaded by reflection.
 * isApplicable selects this operation from the session state, the jump type and a comparison of
 * form classes. execute binds the old form, fires its onExit, then builds the target and hands it
 * the old form's caller and return listener, so the caller chain skips the form being left. The
 * target gets its NLS class, is bound, is registered on the response as a "jump", and then has
 * onInit requested. getNextUniqueId keeps a per-session counter that this and other operations use
 * to name forms in a portal environment.
 */
package com.seldevia.web.form;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.test.recorder.TestStepRecorder;

import javax.servlet.http.HttpSession;

/***
 * Exits the current form and replaces it with a newly constructed form
 * of the requested class.
 */
class JumpOperation extends FormOperation
{
    /**
     * Session attribute key holding the last id handed out by getNextUniqueId.
     */
    public static final String REQUEST_COUNT = "com.seldevia.web.form.JumpOperation.RequestCount";

	/**
	 * Jump applies when ready or forwarded and the jump type is "jump". It also applies when the type is
	 * empty and the current form is missing or is of a different class than the one requested.
	 */
	public boolean isApplicable(FormRequest formRequest)
	{
		int state = formRequest.getSessionState();
		String jump = formRequest.getJumpType();
		Form form = formRequest.getForm();
		String reqClass = formRequest.getRequestedFormclass();

		// Example: in the ready state with an empty jump type, a current form of class a.B and a
		// requested class a.C, this returns true. If the classes match, it returns false and
		// leaves the request to the other operations.
		return (state == FormRequest.READY_STATE || state == FormRequest.FORWARDED_STATE)
				&& (jump.equals("jump")
						|| jump.equals("")
							&& (form == null || !form.getClass().getName().equals(reqClass)));
	}

	public void execute(FormRequest formRequest, FormResponse formResponse)
	{
        if (Trace.FORMPROCESSOR) Trace.println("Process jump");

        Form source = formRequest.getForm();
        if (source != null)
        {
	        source.bind(formRequest, formResponse);
	        FormProcessor.fireOnExitEvent(source);
	        if (Trace.JUMPOPERATION) Trace.println("\tonExit called");
        }

        try
        {
            String name = formRequest.getRequestedFormclass();
            Form target = (Form)Class.forName(name).newInstance();
            if (source != null)
            {
            	// The target inherits the source's caller, not the source itself, so a later
            	// return from the target goes back past the exited form.
            	target.setCallerForm(source.getCallerForm(), source.getReturnListener());
            }

            if (EnvironmentService.getEnvironment().isPortalEnvironment())
            {
	            target.setName(null, getNextUniqueId(formRequest));
            }

			NlsResourceClass nlsClass = null;
			String nlsName = formRequest.getRequestedNlsclass();
			if (nlsName != null)
			{
				nlsClass = createNlsClass(nlsName);
			}
			// Set even when no NLS class was requested, in which case the target gets null.
			target.setNlsClass(nlsClass);
			target.bind(formRequest, formResponse);

			// Jump means NO return to its Caller!

            formResponse.setForm(target, "jump");
	        if (Trace.JUMPOPERATION) Trace.println("\tForm is constructed");

	        requestOnInitEvent(target);
	        // The return listener the response holds after onInit is kept on the target, where a
	        // following nest request reads it as a fallback when the request has none.
	        target.setTempReturnListner(formResponse.getReturnListener());
	        if (Trace.JUMPOPERATION) Trace.println("\tonInit called");
	        if (TestStepRecorder.isRecording())
	        {
	        	TestStepRecorder.getInstance().onJump(target);
	        }
        }
        catch (ClassNotFoundException e)
        {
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

    /**
     * Returns 0 on the first call in a session, because no attribute is stored yet, then 1, 2 and
     * so on. Each call stores the new value back in the session.
     */
    public static int getNextUniqueId(FormRequest request)
    {
        HttpSession session = request.getPageContext().getSession();
        Integer currentId = (Integer)session.getAttribute(REQUEST_COUNT);
        int c = 0;
        if (currentId != null)
        {
            c = (int)currentId;
            c++;
        }
        session.setAttribute(REQUEST_COUNT, c);
        return c;
    }
}
