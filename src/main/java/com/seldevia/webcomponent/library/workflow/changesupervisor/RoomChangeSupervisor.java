/*
 * Before the supervisor locator starts, checks whether the workflow named by objectId belongs to a
 * room and, if so, adds arguments that exclude built-in groups and pass the room's id.
 */
package com.seldevia.webcomponent.library.workflow.changesupervisor;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.library.workflow.RoomGovernanceEvaluator;

public class RoomChangeSupervisor extends ChangeSupervisor
{
  public void onInit(ArgumentList argumentlist)
  {
    RoomGovernanceEvaluator roomgovernanceevaluator = new RoomGovernanceEvaluator();
    if(roomgovernanceevaluator.isRoomWorkflow(argumentlist.get("objectId")))
    {
      argumentlist.add("nobuiltingroups", "true");
      argumentlist.add("roomId", roomgovernanceevaluator.getRoomId());
    }
    super.onInit(argumentlist);
  }
}
