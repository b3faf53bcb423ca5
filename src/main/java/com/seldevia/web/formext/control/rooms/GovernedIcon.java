/*
 * Decides whether an action image shows a governance indicator for a row object, and which one.
 * The tag calls setRoomId with the folder id, then setObjectId, then setGovernanceIcon with the
 * governing room id. The last call compares that id with the room resolved from the folder and
 * with the object's own id stored by the first two calls, so it must come after them.
 */
package com.seldevia.web.formext.control.rooms;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.action.ActionImage;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class GovernedIcon extends ActionImage
{
  private String m_objectId = null;
  /**
   * Room id resolved from the folder. It stays null when the folder id is the null id or the
   * folder is not a sysobject, and a null value hides the icon.
   */
  private String m_FolderRoomId = null;

  public String getRoomId()
  {
    return m_FolderRoomId;
  }
  public void setObjectId(String objectId)
  {
    this.m_objectId = objectId;
  }
  public void setRoomId(String folderId)
  {
    IDfId inFolderObjectId = new DfId(folderId);
    if (inFolderObjectId.isNull())
    {
      return;
    }
    else if (inFolderObjectId.getTypePart() == 0)
    {
      m_FolderRoomId = folderId;
      return;
    }

    IDfSession session = null;
    IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
    try 
    {
      // The session comes from the repository named in the folder id and is released in the
      // finally block.
      session = sessionManager.getSession(DocbaseUtils.getDocbaseNameFromId(new DfId(folderId)));
      IDfPersistentObject object = ObjectCacheUtil.getObject(session, folderId);
      if (object instanceof IDfSysObject)
      {
        m_FolderRoomId = Governance.getRoomId(object).getId();
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Failed to determine folder governance", e);
    }
    finally
    {
      sessionManager.release(session);
    }
    
  }
  public void setGovernanceIcon(String governing)
  {
    IDfId governingObjectId = new DfId(governing);
    // The icon is hidden when no folder room was resolved, the governing value is not an object
    // id, or the object is itself the governing room.
    if (m_FolderRoomId == null || !governingObjectId.isObjectId() || governing.equals(m_objectId))
    { 
      setVisible(false);
    }
    else
    {
      String img = "";
      String txt = "MSG_GOVERNEDBY_NONE";
      
      // The same-room image is shown when the folder's room governs the object, and the
      // different-room image otherwise.
      if (m_FolderRoomId.equals(governing))
      {
        img = "icons/indicator/i_governed_same_16.gif";
        txt = "MSG_GOVERNEDBY_SAME";
      }
      else
      {
        img = "icons/indicator/i_governed_different_16.gif";
        txt = "MSG_GOVERNEDBY_OTHER";
      }
      setAlttext(this.getForm().getString(txt));
      setSrc(img);
    }
  }
}
