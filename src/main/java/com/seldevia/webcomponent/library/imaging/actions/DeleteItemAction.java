package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

/**
 * This class is only used to handle the execution of an action (from our point
 * of view anyway) in order to fire off an event on the calling component. This
 * will be handled in the context of the calling component. If the calling
 * components wants to launch a corresponding UI, it will control this.
 */
public class DeleteItemAction implements IActionExecution
{

    /*-----------------------------------------------------------------------*/

    /**
     * @see com.seldevia.web.formext.action.IActionExecution#getRequiredParams()
     */
    public String[] getRequiredParams()
    {
        // No arguments are checked; the listening component decides what the event needs.
        return new String[0];
    }

    /*-----------------------------------------------------------------------*/

    /**
     * @see IActionExecution#execute(String, IConfigElement, ArgumentList, Context, Component, Map)
     */
    public boolean execute(String                       strActionName,
                           IConfigElement               element,
                           ArgumentList                 setParams,
                           Context                      context,
                           Component                    component,
                           Map                          mapArgumentsOut)
    {
        // fire the event to indicate the selected item should be deleted
        // the calling component will need to specifically listen for this event
        // and call the corresponding method to handle the action
        component.fireEvent("ondeleteitem", setParams);

        // Always reports success, even when no component listens for ondeleteitem.
        return true;
    }

}
