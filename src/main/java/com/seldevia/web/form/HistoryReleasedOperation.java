/*
 * Handles the history-released session state by recovering form history, then sending the user to
 * the history-released URL.
 */
package com.seldevia.web.form;

class HistoryReleasedOperation extends FormOperation
{
    public boolean isApplicable(FormRequest formRequest)
    {
        return formRequest.getSessionState() == FormRequest.HISTORY_RELEASED_STATE;
    }

    public void execute(FormRequest formRequest, FormResponse formResponse)
    {
        if (Trace.FORMPROCESSOR) Trace.println("Process history released: forwarding to " + FormProcessor.getHistoryReleasedUrl());

        // forward to the history released page after doing formHistory recovery
        formRequest.getFormHistory().recoverHistory(formRequest, formResponse);
        
        String url = FormProcessor.getHistoryReleasedUrl();
        Form form = formRequest.getForm();
        // With a form present, the URL becomes its form jump; with none, the response redirects
        // there and skips JSP processing.
        if (form != null)
        {
	        form.setFormJump(url);
        }
        else
        {
        	formResponse.setRedirectUrl(url);
        	formResponse.setProcessJsp(false);
        }
    }
}
