/*
 * Records errors as detailed messages on the form through MessageService, with the exception's
 * message as the detail text. getService prefers the globally configured ErrorMessageService when
 * it is this type or a subclass. Otherwise it lazily creates one shared fallback instance.
 * handleShowNewMessages passes display of queued messages on to MessageService.
 */
package com.seldevia.webcomponent.common;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.Form;
import com.seldevia.webcomponent.library.messages.MessageService;

public class WebComponentErrorService extends ErrorMessageService {

	/**
	 * Fallback instance, created on the first getService call that finds no configured service of
	 * this type; guarded by the synchronized getService.
	 */
	private static WebComponentErrorService s_service = null;

	/**
	 * Returns the configured error message service when it is this class (or derived from it),
	 * else an instance of this class.
	 */
	public static synchronized WebComponentErrorService getService() {
		// Checked on every call, so a configured service of this type takes precedence over an
		// already cached fallback.
		ErrorMessageService service = ErrorMessageService.getService();
		if (service instanceof WebComponentErrorService)
			return (WebComponentErrorService) service;
		if (s_service == null)
			s_service = new WebComponentErrorService();
		return s_service;
	}

	protected void handleError(Form form, String strMessage, Object[] aMsgArgs, Throwable exception)  {
          String excStr =null;
          // The detail is the exception's getMessage, which may itself be null; without an
          // exception the detail is null. Both branches pass true as the final flag.
          if (exception != null) {                         
                excStr = exception.getMessage();
                MessageService.addDetailedMessage(form, strMessage, aMsgArgs, excStr, true);                
           }
          else                     
                MessageService.addDetailedMessage(form, strMessage, aMsgArgs, null, true);                         
  }

  /**
   * Same as the form overload, except the message text is resolved through the given NLS resource
   * class.
   */
  protected void handleError(NlsResourceClass nlsrbclass, String strMessage, Form form, Object[] aMsgArgs, Throwable exception)  {   
         String excStr =null;
         if (exception != null) {
               excStr = exception.getMessage();
               MessageService.addDetailedMessage(nlsrbclass, strMessage, form, aMsgArgs, excStr, true);              
         }
         else
               MessageService.addDetailedMessage(nlsrbclass, strMessage, form, aMsgArgs,null, true);
  }
  protected void handleShowNewMessages(Form form) {
         MessageService.showNewMessages(form);
 }
}
