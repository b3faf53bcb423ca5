package com.seldevia.web.form;

/***
 * This operation does nothing.
 */
class IncludeOperation extends FormOperation
{
	/**
	 * Chosen for session state 5. An include changes no form state.
	 */
	public boolean isApplicable(FormRequest formRequest)
	{
		return formRequest.getSessionState() == 5;
	}

	public void execute(FormRequest formRequest, FormResponse formResponse)
	{
        if (Trace.FORMPROCESSOR) Trace.println("Process include");
		// do nothing
	}
}
