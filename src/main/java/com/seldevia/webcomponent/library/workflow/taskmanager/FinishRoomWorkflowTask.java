/*
 * Redirects the finish task's user-or-group and group-only recipient locators to room-scoped
 * locator containers when the task's workflow is a room workflow. In that case it adds the room id
 * and a no-built-in-groups flag to the arguments. Otherwise the caller's destination and arguments
 * reach the parent unchanged. A DfException from the room check is rethrown as
 * WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.workflow.RoomGovernanceEvaluator;

/**
 * Finish task component that uses the room locators when the task belongs to a room workflow.
 */
public class FinishRoomWorkflowTask extends FinishWorkflowTask
{
    protected void invokeRecipientLocator(String dest, ArgumentList args)
    {
        RoomGovernanceEvaluator eval = new RoomGovernanceEvaluator();
        try {
            if ( eval.isRoomWorkflow(getTask().getWorkflowId().toString()) == true ) {
                args.add("nobuiltingroups", "true");
                args.add("roomId", eval.getRoomId());
                // Reassigning dest only changes the value handed to super below; the caller's
                // variable is untouched.
                dest = "roomuserorgrouplocatorcontainer";
            }
        }
        catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }
        super.invokeRecipientLocator(dest, args);
    }

    protected void invokeGroupOnlyLocator(String dest, ArgumentList args)
    {

        RoomGovernanceEvaluator eval = new RoomGovernanceEvaluator();
        try {
            if ( eval.isRoomWorkflow(getTask().getWorkflowId().toString()) == true ) {
                args.add("nobuiltingroups", "true");
                args.add("roomId", eval.getRoomId());
                // Same room check as the recipient locator, differing only in the target container
                // name.
                dest = "roomgrouplocatorcontainer";
            }
        }
        catch (DfException e) {
            throw new WrapperRuntimeException(e);
        }

        super.invokeGroupOnlyLocator(dest, args);
    }
}
