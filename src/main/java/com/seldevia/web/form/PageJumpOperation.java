package com.seldevia.web.form;

import javax.servlet.jsp.PageContext;

/***
 * This operation updates the form state information.
 */
class PageJumpOperation extends FormOperation
{
	/**
	 * Chosen when ready or forwarded with an existing form. The jump type must be "page", or empty with
	 * the same form class but a URL that differs from the form's URL or with no URL stored on the
	 * form. Same class and same URL is handled by RecallOperation instead.
	 */
	public boolean isApplicable(FormRequest formRequest)
	{
		int state = formRequest.getSessionState();
		String jump = formRequest.getJumpType();
		Form form = formRequest.getForm();
		String reqClass = formRequest.getRequestedFormclass();


		return (state == FormRequest.READY_STATE || state == FormRequest.FORWARDED_STATE)
				&& form != null &&
					(jump.equals("page")
					|| jump.equals("")
						&& (form.getClass().getName().equals(reqClass)
							&& (form.getUrl() == null ||
								!formRequest.getRequestedUrl().equals(form.getUrl()))));
	}

	public void execute(FormRequest formRequest, FormResponse formResponse)
	{
        if (Trace.FORMPROCESSOR) Trace.println("Process page jump");

        Form form = formRequest.getForm();
        //
        // skip the update if the recall operation has already
        // run in this request
        //
        PageContext context = formRequest.getPageContext();
        Boolean vault = (Boolean) context.getAttribute("__dmfFormRecallOpOccurred", PageContext.REQUEST_SCOPE);
        // The request attribute is set by RecallOperation. If it exists at all, the update, change
        // events and validation are skipped so they do not run twice in one request.
        Boolean runRecallOp = vault == null ? Boolean.FALSE : Boolean.TRUE;
        if(runRecallOp.booleanValue() == false)
        {
            form.updateStateFromRequest();
            if (Trace.PAGEJUMPOPERATION) Trace.println("\tUpdate called");

            FormProcessor.fireOnChangeEvents(form);
            if (Trace.PAGEJUMPOPERATION) Trace.println("\tChange events called");

            form.validate(false);
        }
   	}
}
