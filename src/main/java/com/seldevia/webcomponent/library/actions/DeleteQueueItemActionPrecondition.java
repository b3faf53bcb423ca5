package com.seldevia.webcomponent.library.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

/**
 * Delete Queue Item precondition.
 */
public class DeleteQueueItemActionPrecondition implements IActionPrecondition
{
    /**
     * Allows the action only for object ids whose type prefix is hex 27 and not hex 77 or hex 24.
     */
    public boolean queryExecute(
            String actionName,
            IConfigElement actionElement,
            ArgumentList arguments,
            Context context,
            Component component)
    {
        // Throws NullPointerException when objectId is absent.
        String itemObjectId = arguments.get("objectId");

        // Integer.toHexString(27) is "1b", 77 is "4d" and 24 is "18". An id starting with "1b" can
        // never start with the other two, so only the first test decides the result.
        if  (!itemObjectId.startsWith(Integer.toHexString(27)))
        {
            return false;
        }
        else if (itemObjectId.startsWith(Integer.toHexString(77)))
        {
            return false;
        }
        else if (itemObjectId.startsWith(Integer.toHexString(24)))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Action requires two parameters: item object id and router id, besides those that are in the execute() signature.
     */
    public String[] getRequiredParams()
    {
        // routerId is required even though queryExecute never reads it.
        return new String[] {"objectId", "routerId"};
    }

}
