/*
 * Removes an object from room governance. queryExecute, after the room precondition, enables the
 * action only when roomId is an object id and a type argument is given that is neither dmc_room
 * nor a subtype of it. execute reads the room from the object itself, delegates folders to the
 * ungovernfolder action along with the caller's completion listener, and otherwise ungoverns and
 * saves the object directly. Repository errors become a non-fatal localized message.
 */
package com.seldevia.webcomponent.library.actions.rooms;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.rooms.Governance;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.rooms.RoomPrecondition;

import java.util.Map;

public class UngovernAction extends RoomPrecondition
  implements IActionExecution
{
  public String[] getRequiredParams()
  {
    return new String[] { "objectId", "roomId" };
  }

  public boolean queryExecute(String strActionName, IConfigElement oAction, ArgumentList oArgs, Context oContext, Component oComponent)
  {
    boolean bEnable = super.queryExecute(strActionName, oAction, oArgs, oContext, oComponent);
    if (!bEnable) {
      return false;
    }

    boolean bExist = false;
    if (((IDfId)new DfId((String)oArgs.get("roomId"))).isObjectId())
    {
      String strType = (String)oArgs.get("type");

      // A missing type argument leaves the action disabled even when the room id is valid.
      if (strType != null)
        bExist = (!(strType.equals("dmc_room"))) && (!(TypeUtil.isSubtypeOf(strType, "dmc_room")));
    }

    return bExist;
  }

  public boolean execute(String strActionName, IConfigElement oAction, ArgumentList oArgs, Context oContext, Component oComponent, Map oParamMap)
  {
    boolean bExecOk = false;
    DfId oObjectId = new DfId((String)oArgs.get("objectId"));
    IDfSession oSession = oComponent.getDfSession();
    try
    {
      IDfSysObject oObject = (IDfSysObject)oSession.getObject(oObjectId);
      // Unlike governing, the room comes from the object's own governance rather than from a
      // folder.
      IDfId oRoomId = Governance.getRoomId(oObject);
      if (FolderUtil.isFolderType(oObjectId.toString()))
      {
        // The listener is taken out of the parameter map so that it travels with the
        // ungovernfolder action.
        IActionCompleteListener oCompleteListener = (IActionCompleteListener)oParamMap.remove("__dmfCompleteListener");
        bExecOk = ActionService.execute("ungovernfolder", oArgs, oContext, oComponent, oCompleteListener);
      }
      else
      {
        // The room id read above is used only on this non-folder path.
        IRoom oRoom = (IRoom)oSession.getObject(oRoomId);
        oRoom.ungovern(oObject, false);
        oObject.save();
        bExecOk = true;
      }
    }
    catch (DfException e) {
      // The message bundle is named by the action's nlsbundle config child, so each configured
      // action supplies its own MSG_UNGOVERNING_OBJECT_ERROR text.
      String strNlsFile = oAction.getChildValue("nlsbundle");
      NlsResourceBundle oNlsBundle = new NlsResourceBundle(strNlsFile);
      WebComponentErrorService.getService().setNonFatalError(oNlsBundle, "MSG_UNGOVERNING_OBJECT_ERROR", oComponent, null, e);
    }

    return bExecOk;
  }
}
