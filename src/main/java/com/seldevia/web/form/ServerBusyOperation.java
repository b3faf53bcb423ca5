/*
 * Handles requests whose session is in the server-busy state by sending every request not already
 * aimed at the server-busy URL there with a redirect. A request for that URL itself is processed
 * as a normal jump.
 */
package com.seldevia.web.form;

import javax.servlet.http.HttpServletRequest;

class ServerBusyOperation extends JumpOperation 
{
	public boolean isApplicable(FormRequest request) 
	{
		boolean bIsApplicable = (request.getSessionState() == FormRequest.SERVER_BUSY_STATE);
		return bIsApplicable;
	}
	public void execute(FormRequest request, FormResponse response)
	{
		String strRequestURI = ((HttpServletRequest)request.getPageContext().getRequest()).getRequestURI();
		// The substring test on the request URI keeps the busy page's own request from being
		// redirected again, which would otherwise loop.
		if (strRequestURI.indexOf(FormProcessor.getServerBusyUrl()) == -1)
		{
			// redirect to server busy url
			if (Trace.FORMPROCESSOR)
				Trace.println("Server busy: forwarding to " + FormProcessor.getServerBusyUrl());

				response.setRedirectUrl( FormProcessor.getServerBusyUrl() );
		}
		else
		{
			// handle request
			super.execute(request, response);
		}
	}
}
