/*
 * Room-workflow variant of the forward task component. When the task's workflow is a room
 * workflow, both recipient locators go to room-scoped containers, with the room id and a
 * no-built-in-groups flag added to the arguments. Otherwise the parent receives the original
 * destination. Failures of the room check surface as WrapperRuntimeException.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.workflow.RoomGovernanceEvaluator;

public class ForwardRoomWorkflowTask extends ForwardWorkflowTask {
	protected void invokeRecipientLocator(String dest, ArgumentList args) {

		RoomGovernanceEvaluator eval = new RoomGovernanceEvaluator();
		try {
			if (eval.isRoomWorkflow(getTask().getWorkflowId().toString()) == true) {
				args.add("nobuiltingroups", "true");
				args.add("roomId", eval.getRoomId());
				dest = "roomuserorgrouplocatorcontainer";
			}
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}

		super.invokeRecipientLocator(dest, args);

	}

	protected void invokeGroupOnlyLocator(String dest, ArgumentList args) {
		RoomGovernanceEvaluator eval = new RoomGovernanceEvaluator();
		try {
			if (eval.isRoomWorkflow(getTask().getWorkflowId().toString()) == true) {
				args.add("nobuiltingroups", "true");
				args.add("roomId", eval.getRoomId());
				// Group-only picks go to the room group container rather than the user-or-group
				// one.
				dest = "roomgrouplocatorcontainer";
			}
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}

		super.invokeGroupOnlyLocator(dest, args);

	}
}
