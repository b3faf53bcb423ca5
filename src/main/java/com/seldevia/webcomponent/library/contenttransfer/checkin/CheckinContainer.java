package com.seldevia.webcomponent.library.contenttransfer.checkin;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.JobAdapter;
import com.seldevia.web.contentxfer.impl.CheckinService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferServiceContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Map;

/**
 * Checkin container: one checkin component per object; OK checks them all in.
 *
 * @see Checkin
 */
public class CheckinContainer extends ContentTransferServiceContainer
{
    /**
     * Validates the checkin pages and invokes the service.
     */
    public void onOk(Control source, ArgumentList arguments)
    {
        validate();
        // The && order matters: onCommitChanges runs only for a valid page that can commit, and
        // the service runs only when all three pass.
        if (getIsValid() && canCommitChanges() && onCommitChanges())
        {
            try
            {
                invokeService();
            }
            catch (ContentTransferException e)
            {
                // ContentTransferException is checked, so it is wrapped for this event handler.
                throw new WrapperRuntimeException(e);
            }
        }
    }

    /**
     * Returns the map of checked-in object ids to the ids of their new versions, and adds a
     * success message.
     */
    protected void handleOnReturnFromProgressSuccess(Form progressForm, Map args, JobAdapter finishedJob)
    {
        try
        {
            if (finishedJob.getService() instanceof CheckinService)
            {
                // Only a CheckinService supplies NEW_OBJECT_IDS; for any other service that return
                // value is not set.
                setReturnValue(NEW_OBJECT_IDS, ((CheckinService)finishedJob.getService()).getNewObjectIds());
            }
        }
        catch (ContentTransferException e)
        {
            throw new WrapperRuntimeException(e);
        }
        // The success message is added before the base handler finishes the return.
        MessageService.addMessage(this, "MSG_OPERATION_SUCCESSFUL");
        super.handleOnReturnFromProgressSuccess(progressForm, args, finishedJob);
    }

    /**
     * The map of checked-in object ids to the ids of their new versions, from the return values
     * of the container; empty when there is none.
     */
    public static Map retrieveReturnObjectIds(Map retVals)
    {
        return readReturnObjectIdsMap(retVals);
    }
}
