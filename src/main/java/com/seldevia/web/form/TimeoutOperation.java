/*
 * For a request whose session has timed out, redirects to the configured timeout URL and turns off
 * JSP processing for the response.
 */
package com.seldevia.web.form;

class TimeoutOperation extends FormOperation 
{

	public boolean isApplicable(FormRequest request) 
	{
		boolean bIsApplicable = (request.getSessionState() == FormRequest.TIMED_OUT_STATE);
		return bIsApplicable;
	}

	public void execute(FormRequest request, FormResponse response)
	{
		if (Trace.FORMPROCESSOR)
			Trace.println("Process timeout: forwarding to " + FormProcessor.getTimeoutUrl());
	
		// redirect to the timeout jsp
		String strTimeoutUrl = null;		
		strTimeoutUrl = FormProcessor.getTimeoutUrl(); 		
		// No URI check is made here, unlike the server-busy case, so every timed-out request is
		// redirected.
		response.setRedirectUrl(strTimeoutUrl);
		// don't process the jsp for this response
		response.setProcessJsp( false );
	}
}
