/*
 * Runs a checkout in the content transfer container, committing when the container starts or after
 * OK is pressed. When OK is pressed, the form is validated first and the changes are committed
 * before invokeService runs. When the progress form reports success, the container returns the
 * checked out object ids. It also returns a map from each id to the client path the service wrote,
 * which callers read back through NEW_CLIENT_PATHS or retrieveReturnObjectIds.
 */
package com.seldevia.webcomponent.library.contenttransfer.checkout;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.JobAdapter;
import com.seldevia.web.contentxfer.impl.CheckoutProcessor;
import com.seldevia.web.contentxfer.impl.CheckoutService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferServiceContainer;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Checkout container: checks out the objects at once when no option has to be chosen, otherwise
 * after OK.
 *
 * @see Checkout
 */
public class CheckoutContainer extends ContentTransferServiceContainer
{
    /** the return value read by the desktop integration (AppIntgSaveAsContainer, AppIntgOpen, AppIntgNewFromTemplate) */
    public static final String NEW_CLIENT_PATHS = "newClientPaths";

    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);
        initContainedComponents();
        // Must follow initContainedComponents, so that the components whose changes are committed
        // are already set up.
        tryCommitChanges();
    }

    public void onOk(Control source, ArgumentList arguments)
    {
        validate();
        // Short-circuit order: an invalid form is never committed, and invokeService runs only
        // when both the check and the commit itself succeed.
        if (getIsValid() && canCommitChanges() && onCommitChanges())
        {
            try
            {
                invokeService();
            }
            catch (ContentTransferException e)
            {
                // onOk cannot declare the checked ContentTransferException, so it is rethrown
                // wrapped in an unchecked exception.
                throw new WrapperRuntimeException(e);
            }
        }
    }

    /**
     * Returns the ids of the checked out objects and, as newClientPaths, each checked out object's id with the file
     * the client wrote (null over HTTP, where the browser downloads), and adds the success message.
     */
    protected void handleOnReturnFromProgressSuccess(Form progressForm, Map args, JobAdapter finishedJob)
    {
        try
        {
            if (finishedJob.getService() instanceof CheckoutService)
            {
                // Copied into a new HashMap, so the null entries added below never change the
                // service's own map.
                HashMap clientPaths = new HashMap(((CheckoutService)finishedJob.getService()).getNewClientPaths());
                for (Iterator it = finishedJob.getService().getServiceProcessors().iterator(); it.hasNext(); )
                {
                    Object processor = it.next();
                    // Objects the client wrote no file for still get an entry, mapped to null, so
                    // every processed object appears in the ids; e.g. paths {A=p} with processors
                    // for A and B give {A=p, B=null} and ids A and B.
                    if (processor instanceof CheckoutProcessor && !clientPaths.containsKey(((CheckoutProcessor)processor).getObjectId()))
                        clientPaths.put(((CheckoutProcessor)processor).getObjectId(), null);
                }
                Set ids = clientPaths.keySet();
                // The ids come from the key set, so their order is that of the HashMap, not that
                // of the processors.
                setReturnValue(NEW_OBJECT_IDS, (String[])ids.toArray(new String[ids.size()]));
                setReturnValue(NEW_CLIENT_PATHS, clientPaths);
            }
        }
        catch (ContentTransferException e)
        {
            throw new WrapperRuntimeException(e);
        }
        // Added whatever the service type, and before the base class handles the success.
        MessageService.addMessage(this, "MSG_CHECKOUT_SUCCESS");
        super.handleOnReturnFromProgressSuccess(progressForm, args, finishedJob);
    }

    /**
     * The ids of the checked out objects, from the return values of the container; an empty
     * array when there are none.
     */
    public static String[] retrieveReturnObjectIds(Map retVals)
    {
        // Only the keys of the id map are used; its values are dropped.
        Set ids = readReturnObjectIdsMap(retVals).keySet();
        return (String[])ids.toArray(new String[ids.size()]);
    }
}
