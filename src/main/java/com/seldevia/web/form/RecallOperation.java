package com.seldevia.web.form;

import javax.servlet.jsp.PageContext;

/***
 * This operation updates the current form from the request and fires the requested action.
 */
class RecallOperation extends FormOperation
{
	/**
	 * Applies only in the ready state with an empty jump type, when the current form has the requested
	 * class and its stored URL equals the requested URL.
	 */
	public boolean isApplicable(FormRequest formRequest)
	{
		int state = formRequest.getSessionState();
		String jump = formRequest.getJumpType();
		Form form = formRequest.getForm();
		String reqClass = formRequest.getRequestedFormclass();

		return state == FormRequest.READY_STATE
			&& jump.equals("")
			&& form != null
			&& form.getClass().getName().equals(reqClass)
			&& formRequest.getRequestedUrl().equals(form.getUrl());
	}

	public void execute(FormRequest formRequest, FormResponse formResponse)
	{
		Form form = formRequest.getForm();
        if (Trace.FORMPROCESSOR) Trace.println("Process recall for form: " + form.getClass().getName());

		PageContext context = formRequest.getPageContext();
		// Marks this request so that PageJumpOperation later skips repeating the state update.
		context.setAttribute("__dmfFormRecallOpOccurred", Boolean.TRUE, PageContext.REQUEST_SCOPE);
		form.updateStateFromRequest();
        if (Trace.RECALLOPERATION) Trace.println("\tUpdate called");

		// An empty action only refreshes state from the request. Change events, validation and the
		// action event fire only when an action was posted.
		if (!formRequest.getAction().equals(""))
		{
			FormProcessor.fireOnChangeEvents(form);
	        if (Trace.RECALLOPERATION) Trace.println("\tChange events called");

			form.validate(false);
	        if (Trace.RECALLOPERATION) Trace.println("\tValidate called");

			FormProcessor.fireActionEvent(formRequest);
	        if (Trace.RECALLOPERATION) Trace.println("\tAction event called");
			// a nest the handler asked for takes its return listener to the nested request
			form.setTempReturnListner(formResponse.getReturnListener());
		}
	}
}
