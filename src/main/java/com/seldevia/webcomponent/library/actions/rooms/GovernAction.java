/*
 * Decides whether the govern action is offered and, when run, puts an object under the governance
 * of the room that owns its folder. queryExecute first defers to the room precondition. It then
 * enables the action for a move from a source folder, or for a folder inside a room when the
 * passed roomId does not form an object id. execute resolves the room from the folder, governs
 * calendars and data tables with the flag true and other non-folder objects with false, and hands
 * folders to the separate governfolder action.
 */
package com.seldevia.webcomponent.library.actions.rooms;

import com.seldevia.debug.Trace;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IDataTable;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.rooms.Governance;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.library.rooms.RoomPrecondition;

import java.util.Map;

public class GovernAction extends RoomPrecondition
  implements IActionExecution
{
  /**
   * Names the arguments this action declares as required: the object, its folder and the room.
   */
  public String[] getRequiredParams()
  {
    return new String[] { "objectId", "folderId", "roomId" };
  }

  public boolean queryExecute(String strActionName, IConfigElement oAction, ArgumentList oArgs, Context oContext, Component oComponent)
  {
    boolean bEnable = super.queryExecute(strActionName, oAction, oArgs, oContext, oComponent);
    if (!bEnable) {
      return false;
    }

    try
    {
      // When a source folder is passed, the folder and room checks below are skipped and the
      // action is enabled.
      Object oSource = oArgs.get("sourceFolderId");
      if (oSource != null)
      {
        return true;
      }
      String strFolderId = (String)oArgs.get("folderId");
      IDfId oFolderId = new DfId(strFolderId);
      // The folder id must be valid and the room found for it through the object cache must be an
      // object id; otherwise the action stays disabled.
      if ((oFolderId.isNull()) || (!(oFolderId.isObjectId())) || (!(Governance.getRoomId((IDfSysObject)ObjectCacheUtil.getObject(oComponent.getDfSession(), strFolderId)).isObjectId())))
      {
        return false;
      }

      IDfId oRoomId = new DfId((String)oArgs.get("roomId"));
      if (oRoomId != null)
      {
        String strType = (String)oArgs.get("type");
        // A type argument of dmc_room that also passes the subtype check disables the action.
        if ((strType != null) && (strType.equals("dmc_room")) && (TypeUtil.isSubtypeOf((String)oArgs.get("type"), "dmc_room")))
        {
          return false;
        }

      }

      // Enabled only when the passed roomId does not form an object id.
      return (!(oRoomId.isObjectId()));
    }
    catch (DfException e1) {
      // A repository failure while reading the folder is traced and the action is disabled.
      Trace.error(this, new StringBuffer().append("Failed to get folder for govern action: ").append((String)oArgs.get("folderId")).toString(), e1);
    }

    return false;
  }

  public boolean execute(String strActionName, IConfigElement oAction, ArgumentList oArgs, Context oContext, Component oComponent, Map oParamMap)
  {
    boolean bExecOk = false;

    DfId oObjectId = new DfId((String)oArgs.get("objectId"));
    DfId oFolderId = new DfId((String)oArgs.get("folderId"));
    IDfSession oSession = oComponent.getDfSession();
    try {
      // The governing room comes from the target folder, not from the object being governed.
      IDfId oRoomId = Governance.getRoomId((IDfSysObject)oSession.getObject(oFolderId));
      IDfSysObject oObject = (IDfSysObject)oSession.getObject(oObjectId);

      String strType = oObject.getTypeName();
      // The type test is an exact, case-insensitive match on dmc_calendar; together with data
      // tables, these are the only objects governed with the flag true.
      if ((strType.equalsIgnoreCase("dmc_calendar")) || ((oObject instanceof IDataTable)))
      {
        IRoom oRoom = (IRoom)oSession.getObject(oRoomId);
        oRoom.govern(oObject, true);
        oObject.save();
        bExecOk = true;
      }
      else if (strType.equals("dm_folder"))
      {
        // The completion listener is removed from the parameter map and handed to the governfolder
        // action, so it no longer stays in the map.
        IActionCompleteListener oCompleteListener = (IActionCompleteListener)oParamMap.remove("__dmfCompleteListener");
        bExecOk = ActionService.execute("governfolder", oArgs, oContext, oComponent, oCompleteListener);
      } else {
        IRoom oRoom = (IRoom)oSession.getObject(oRoomId);
        oRoom.govern(oObject, false);
        oObject.save();
        bExecOk = true;
      }
    }
    catch (DfException e) {
      // On failure the error is only traced, and false is returned even if govern succeeded before
      // a failing save.
      Trace.error(this, "Failed to execute govern action.", e);
    }

    return bExecOk;
  }
}
