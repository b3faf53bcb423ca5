package com.seldevia.web.form;

/***
 * This operation prepares the form state for redirection.
 */
class RedirectOperation extends FormOperation
{
	/**
	 * Chosen for the redirect state. It only fires onRender on the current form before the redirect.
	 */
	public boolean isApplicable(FormRequest formRequest)
	{
		return formRequest.getSessionState() == FormRequest.REDIRECT_STATE;
	}

	public void execute(FormRequest formRequest, FormResponse formResponse)
	{
		if (Trace.FORMPROCESSOR) Trace.println("Process redirect");
		FormProcessor.fireOnRenderEvent(formRequest.getForm());
	}
}
