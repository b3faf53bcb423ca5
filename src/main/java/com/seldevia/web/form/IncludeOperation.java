package com.seldevia.web.form;

/***
 * This operation does nothing.
 */
class IncludeOperation extends FormOperation
{
	/**
	 * Chosen for the included session state. An include changes no form state.
	 */
	public boolean isApplicable(FormRequest formRequest)
	{
		return formRequest.getSessionState() == FormRequest.INCLUDED_STATE;
	}

	public void execute(FormRequest formRequest, FormResponse formResponse)
	{
        if (Trace.FORMPROCESSOR) Trace.println("Process include");
		// do nothing
	}
}
