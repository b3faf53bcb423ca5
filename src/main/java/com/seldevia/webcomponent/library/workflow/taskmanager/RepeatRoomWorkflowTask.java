/*
 * For a repeat step in a room workflow, points the recipient locator at the room's user-or-group
 * container, passing the room id with built-in groups off.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.workflow.RoomGovernanceEvaluator;

public class RepeatRoomWorkflowTask extends RepeatWorkflowTask
{

	protected void invokeRecipientLocator(String containerName,
			ArgumentList locatorArgs) 
	{
		try
		{
			RoomGovernanceEvaluator evaluator = new RoomGovernanceEvaluator();
			if (evaluator.isRoomWorkflow(getTask().getWorkflowId().toString()))
			{
				locatorArgs.add("nobuiltingroups", "true");
				locatorArgs.add("roomId", evaluator.getRoomId());
				containerName = "roomuserorgrouplocatorcontainer";
			}
		}
		catch (DfException e)
		{
			throw new WrapperRuntimeException(e);
		}	        
		// Runs for room and non-room workflows alike; only the arguments and container name
		// differ.
		super.invokeRecipientLocator(containerName, locatorArgs);
	}
}
