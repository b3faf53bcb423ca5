/*
 * Delegates like its parent, but when RoomGovernanceEvaluator reports that the task's workflow is
 * a room workflow, the requested locator is replaced by roomuserorgrouplocatorcontainer. In that
 * case roomId and nobuiltingroups=true are added to the arguments; otherwise the caller's locator
 * and arguments pass through unchanged.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.workflow.RoomGovernanceEvaluator;

public class DelegateRoomWorkflowTask extends DelegateWorkflowTask
{

    public DelegateRoomWorkflowTask()
    {
    }

    protected void invokeRecipientLocator(String locatorName, ArgumentList argList)
    {
        RoomGovernanceEvaluator evaluator = new RoomGovernanceEvaluator();
        try
        {
            if(evaluator.isRoomWorkflow(getTask().getWorkflowId().toString()))
            {
                argList.add("nobuiltingroups", "true");
                // The room id is read only after isRoomWorkflow returned true on the same
                // evaluator instance.
                argList.add("roomId", evaluator.getRoomId());
                locatorName = "roomuserorgrouplocatorcontainer";
            }
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        super.invokeRecipientLocator(locatorName, argList);
    }
}
