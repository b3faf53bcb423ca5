/*
 * Runs the rendition import: OK validates and commits the contained components, then starts the
 * content transfer service, and a success message is added once the progress page returns
 * successfully.
 */
package com.seldevia.webcomponent.library.contenttransfer.importrendition;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.JobAdapter;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferServiceContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

public class ImportRenditionContainer extends ContentTransferServiceContainer
{
	public void onOk(Control control, ArgumentList arguments)
	{
		validate();
		// Short-circuiting means onCommitChanges runs only after validation passes and
		// canCommitChanges allows it, and the service starts only if all three succeed; a
		// ContentTransferException is rethrown unchecked.
		if (getIsValid() && canCommitChanges() && onCommitChanges())
		{
			try
			{
				this.invokeService();
			}
			catch (ContentTransferException e)
			{
				throw new WrapperRuntimeException(e);
			}
		}
	}

    @Override
    protected void handleOnReturnFromProgressSuccess (Form sourceForm, Map params, JobAdapter job)
    {
        // Queued before the superclass handles the successful return.
        addFinalSuccessMessage();

        super.handleOnReturnFromProgressSuccess(sourceForm, params, job);
    }

    protected void addFinalSuccessMessage ()
    {
        MessageService.addMessage(this, "MSG_OPERATION_SUCCESSFUL");
    }
}
