/*
 * Control holding the object id and optional height for a room banner, plus a static check of
 * whether an object's governing room has a banner graphic.
 */
package com.seldevia.web.formext.control.rooms;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;

public class RoomBanner extends Control
{
  private String myObjectId;
  private String m_strHeight = null;

  public void setObjectId(String objectId)
  {
    myObjectId = objectId;
  }

  public String getObjectId()
  {
    return myObjectId;
  }

  public void setHeight(String hgt)
  {
    this.m_strHeight = hgt;
  }

  public String getHeight()
  {
    return m_strHeight;
  }

  public static boolean getHasBanner(Component component, String objectID)
  {
    boolean bReturn = false;
    try
    {
      if (objectID != null)
      {
        // Looks up the object's governing room and returns true only when that room's banner
        // graphic is non-null. A null object id gives false, and so does a repository error, which
        // is written to the trace instead of thrown.
        IDfId id = Governance.getRoomId((IDfSysObject) (ObjectCacheUtil.getObject(component.getDfSession(), objectID)));
        if (!id.isNull())
  {
          IRoom room = (IRoom) ObjectCacheUtil.getObject(component.getDfSession(), id.getId());
          if (room.getBannerGraphic() != null)
          {
            bReturn = true;
          }
        }
      }
    }
    catch (DfException de)
    {
      String msg = "Unable to get the banner graphic.";
      if (de != null)
      {
        msg += " Error returned: ";
        msg += de.toString();
      }
      Trace.println(msg + "\n");
    }
    return bReturn;
  }
}
