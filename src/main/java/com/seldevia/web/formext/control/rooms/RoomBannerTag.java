/*
 * Renders a room banner as a div whose CSS background is the content servlet URL for the governing
 * room's banner graphic. setControlProperties copies the height and, when this tag handles the
 * datafield, the resolved object id onto the RoomBanner control. renderEnd then calls
 * getbannerImage, which loads the object, its governing room and the room's banner. The div is
 * written only when a URL comes back.
 */
package com.seldevia.web.formext.control.rooms;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IRoom;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

public class RoomBannerTag extends ControlTag
{
  protected String m_strSrc = null;
  private String m_strHeight = null;
  private String m_strObjectId;

  /**
   * Clears the tag attributes so a reused tag instance does not carry an object id or height into
   * its next use.
   */
  public void release()
  {
    super.release();
    m_strObjectId = null;
    m_strHeight = null;
  }

  /**
   * The objectid tag attribute takes precedence over the control's object id in getbannerImage.
   */
  public void setObjectid(String strObjectId)
  {
    m_strObjectId = strObjectId;
  }

  protected void setControlProperties(Control c)
  {
    super.setControlProperties(c);
    RoomBanner i = (RoomBanner) c;

    if (m_strHeight != null)
    {
      i.setHeight(m_strHeight);
    }
    if (getDatafield() != null)
    {
      if (isDatafieldHandlerClass(RoomBannerTag.class))
      {
        // The resolved datafield value is used as the object whose room banner is shown.
        String strObjectId = resolveDatafield(getDatafield());
        if (strObjectId != null)
        {
          i.setObjectId(strObjectId);
        }
      }
    }
  }

  protected Class getControlClass()
  {
    return RoomBanner.class;
  }

  protected boolean isDatafieldHandlerClass(Class dfHandlerClass)
  {
    return (dfHandlerClass.equals(RoomBannerTag.class));
  }

  public void setHeight(String strHeight)
  {
    this.m_strHeight = strHeight;
  }

  protected void renderEnd(JspWriter out)
    throws IOException
  {
    StringBuffer buffer = new StringBuffer(150);
    String strSrc = getbannerImage();

    // An empty string from getbannerImage means there is no banner, so nothing is written.
    if (!"".equals(strSrc))
  {
      RoomBanner i = (RoomBanner)getControl();

      // With context path /app, banner id <id> and height 80px, this produces <div
      // style="background: url('/app/component/getcontent?objectId=<id>') no-repeat; height:
      // 80px;"></div>.
      buffer.append("<div style=\"background: url('");
      buffer.append(strSrc+"\'");
      buffer.append(") no-repeat;");

      // add the height when one is set
      if (i.getHeight() != null && i.getHeight() != null)
  {
        buffer.append(" height: ").append(i.getHeight()).append(";");
      }

      buffer.append("\">");
      buffer.append("</div>");
      out.print(buffer.toString());
    }
  }

  protected String getbannerImage()
  {
    // The URL starts with the request's context path, so it points into this web application.
    String appName = ((HttpServletRequest)pageContext.getRequest()).getContextPath();
    String bannerImageServletUrl = appName + "/component/getcontent?objectId=";
    String bannerImage = "";
    String objectIdString = "";
    RoomBanner i = (RoomBanner)getControl();
    String strObjectId = m_strObjectId;

    if (strObjectId == null)
    { // Fall back to the control's object id.
      // The value is kept only for this rendering.
      strObjectId = i.getObjectId();
    }


    if (strObjectId == null || strObjectId.length() == 0)
    {
      return bannerImage; // no object id available
    }

    IDfSession session = null;
    IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();


    try {
      // Uses a session on the current repository, which is released in the finally block only when
      // one was obtained.
      session = sessionManager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
      IDfId sysObjectId = new DfId(strObjectId);
      IDfSysObject sysObj= (IDfSysObject)session.getObject(sysObjectId);

      IDfId roomId = Governance.getRoomId(sysObj);

      // A null room id means the object is not governed, and the result stays empty.
      if (!roomId.isNull())
    {
          IRoom room = (IRoom)session.getObject(roomId);
          IDfSysObject sysObjectBanner = room.getBannerGraphic();

            if (sysObjectBanner != null)
        {
              // The URL is built only when the banner object has content.
              if (!sysObjectBanner.getContentsId().isNull())
          {
                objectIdString = sysObjectBanner.getObjectId().toString();
                bannerImage = bannerImageServletUrl + objectIdString;
              }
            }
      }
    }
    catch (DfException e)
    {
      // Repository failures are rethrown as runtime exceptions, whereas RoomBanner.getHasBanner
      // traces them and returns false.
      throw new WrapperRuntimeException("Failed to get room graphic.", e);
    }
    finally {
      if (session !=null)   
        sessionManager.release(session);
    }

    return bannerImage;
  }
}
