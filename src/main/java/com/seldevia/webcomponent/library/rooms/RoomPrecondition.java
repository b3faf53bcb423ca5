/*
 * Offers an action only when the collaboration service reports rooms as enabled, without needing
 * any arguments.
 */
package com.seldevia.webcomponent.library.rooms;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class RoomPrecondition implements IActionPrecondition
{

    @Override
    public String[] getRequiredParams()
    {
        // queryExecute reads none of its arguments, so no parameter is listed.
        return null; // No required param
    }

    @Override
    public boolean queryExecute(String action, IConfigElement configElement, ArgumentList arguments, Context itemContext, Component component)
    {
        CollaborationService cs = CollaborationService.getInstance();

        // The answer is exactly isRoomEnabled; no check by user or object is made.
        if (cs.isRoomEnabled())
        {
            return true;
        }
        else
        {
            return false;
        }
        
    }
}
