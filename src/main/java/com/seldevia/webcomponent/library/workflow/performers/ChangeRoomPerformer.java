package com.seldevia.webcomponent.library.workflow.performers;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.workflow.RoomGovernanceEvaluator;

/**
 * For room workflows, swaps the user and group locators for room locators that are limited to the
 * room.
 */
public class ChangeRoomPerformer extends ChangePerformer
{
  @Override
  protected void invokeRecipientLocator(String locatorName, ArgumentList args)
  {
    RoomGovernanceEvaluator evaluator = new RoomGovernanceEvaluator();
    // A room id is added only when the evaluator reports a room workflow; other workflows keep the
    // locator they were given.
    if (evaluator.isRoomWorkflow(getWorkflowId()))
    {
      // When applying security on the group or user the roomId and
      // "nobuiltingroups" is needed.
      args.add("nobuiltingroups", "true");
      args.add("roomId", evaluator.getRoomId());
      // Replace the locator name to a room locator service
      locatorName = "roomuserorgrouplocatorcontainer";
    }
    super.invokeRecipientLocator(locatorName, args);
  }

  @Override
  protected void invokeGroupOnlyLocator(String locatorName, ArgumentList args)
  {

    RoomGovernanceEvaluator evaluator = new RoomGovernanceEvaluator();
    if (evaluator.isRoomWorkflow(getWorkflowId()))
    {
      // When applying security on the group or user the roomId and
      // "nobuiltingroups" is needed.
      args.add("nobuiltingroups", "true");
      args.add("roomId", evaluator.getRoomId());

      // Replace the locator name to a room locator service
      locatorName = "roomgrouplocatorcontainer";
    }
    super.invokeGroupOnlyLocator(locatorName, args);
  }
}
