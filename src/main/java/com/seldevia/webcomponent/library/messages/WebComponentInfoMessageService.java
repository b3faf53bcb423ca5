package com.seldevia.webcomponent.library.messages;

import com.seldevia.web.form.Form;
import com.seldevia.web.formext.common.InfoMessageService;

/**
 * Adapts the InfoMessageService to the MessageService.
 */
public class WebComponentInfoMessageService
	extends
		InfoMessageService
{
	protected void handleMessage
	(
		String	strMessage,
		Form	form,
		String	moreInfo,
		boolean bErrorLevel
	)
    {
        // bErrorLevel becomes the message's high-priority flag, and moreInfo becomes its detail
        // text.
        MessageService.addNewMessageHelper( strMessage, form, moreInfo, bErrorLevel );
    }
       
    /**
	 * @param form the Form we are working with
	 */
	protected void handleShowNewMessages( Form form )
    {
       	MessageService.showNewMessages(form); 
    }
}
