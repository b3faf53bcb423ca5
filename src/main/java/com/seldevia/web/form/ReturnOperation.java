package com.seldevia.web.form;

import com.seldevia.web.env.EnvironmentService;

import java.util.Map;

/**
 * The operation which will cause a return because the current leaf form has
 * been completed.
 */
class ReturnOperation extends FormOperation {

    public ReturnOperation() {
    }

    /**
     * Whether the window of the caller is to be refreshed when the form returns: unless the form
     * asks never to refresh it.
     */
    static boolean shouldRefreshParentWindow(FormRequest request, Form form) {
        return !Form.REFRESH_PARENT_WINDOW_NEVER.equals(form.getRefreshParentWindow());
    }

    /**
     * Returns the URL of the return page, which unwinds the given number of callers, and tells it
     * not to refresh the caller's window when it is not to be refreshed.
     */
    static StringBuffer generateReturnURL(FormRequest request, boolean doRefresh, int depth) {
        StringBuffer buf = new StringBuffer(64);
        buf.append("/wdk/return.jsp").append('?').append(IParams.DEPTH).append('=').append(depth);
        if (!doRefresh) {
            buf.append('&').append("__dmfRefreshParentWindow").append('=').append(Form.REFRESH_PARENT_WINDOW_NEVER);
        }
        return buf;
    }

    @Override
    public boolean isApplicable(FormRequest request) {

        boolean bIsApplicable = false;
        int nState = request.getSessionState();
        bIsApplicable = (nState == 0 || nState == 1) 
        	&& request.getJumpType().equals(IParams.RETURN);

        return bIsApplicable;
    }

    @Override
    public void execute(FormRequest request, FormResponse response) {
        if (Trace.FORMPROCESSOR) {
            Trace.println("Process return");
        }

        Form sourceForm = (Form) request.getForm();
        Form form = (Form) sourceForm.getCallerForm();

        // grab the return value map and the return listener (before onExit is called).
        Map hashReturnValues = null;
        IReturnListener returnListener = null;

        // A top-level form has no caller, so nothing is bound and a null form goes to the
        // response.
        if( form != null){
            
            form.bind(request, response);
            // bind and process the caller form
        }

        Form f = sourceForm;
        // Starts at -1 so the depth excludes the source form itself, e.g. one caller gives depth
        // 0.
        int depth = -1;
        while (f != null) {
            f = f.getCallerForm(); 
            ++depth;
        }

        // get the return listener
        returnListener = (IReturnListener)sourceForm.getReturnListener();
        if (returnListener != null) {
            // use the buffered data of the source form
            hashReturnValues = sourceForm.getReturnValues(true);

            // execute onReturn on the source form
            returnListener.onReturn(sourceForm, hashReturnValues);
        }

        //get the temporary returnListener (if any) passed to nest by getting it from the response
        IReturnListener returnListenerWithinOnReturn = response.getReturnListener();
        
        // execute the onExit on the form we are about to close 
        sourceForm.bind(request, response);
        FormProcessor.fireOnExitEvent(sourceForm);

        if (Trace.RETURNOPERATION) {
            Trace.println("\tonExit called");
        }

        if ( form != null) {
            // bind the values passed in the request to the caller form
            form.bind(request, response);
        }

        // update the form in the response
        response.setForm(form, IParams.RETURN);

        // ascertain where the java code needs to redirect to.
        // The client uses this depth to unwind to the right page.
        StringBuffer buf = generateReturnURL(request, shouldRefreshParentWindow(request, sourceForm), depth);
        response.setRedirectPageUrl(buf.toString());
        response.doRedirectCall();
        
        //Check for portal environment and update returnListener only in case of non portal case
    	if (!EnvironmentService.getEnvironment().isPortalEnvironment()) {
    	  FormHistory history = request.getFormHistory();
          // once the transaction has returned, then you remove the older nest history 
          history.removeNestHistory(request.getPageContext());
          // After removing the history, request.getForm() is expected to give the form being
          // returned to.
          Form retunToForm = (Form) request.getForm();
          /*
           * After the nested stack history has been removed, we set the return listner
           * we got within onReturnHandler on this form, which might be null.
           */
          if (retunToForm != null) {
              retunToForm.setTempReturnListner(returnListenerWithinOnReturn);
          }
    	}
    }
}
