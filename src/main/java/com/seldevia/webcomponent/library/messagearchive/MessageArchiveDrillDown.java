/*
 * Drill-down view that enters a message-archive mode when a non-empty "objectId" is passed. Before
 * the base drill-down initialises, ViewerBase sets up the panels. After the base render, it fills
 * in the message labels. In that mode it also skips the base class's context update from a path.
 */
package com.seldevia.webcomponent.library.messagearchive;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.navigation.drilldown.DrillDown;

public class MessageArchiveDrillDown extends DrillDown
{

  public MessageArchiveDrillDown()
  {
  }

  @Override
  public void onInit(ArgumentList argumentlist)
  {
    setObjId(argumentlist.get("objectId"));
    String folderId = argumentlist.get("folderPath");
    if (IsMessageArchive())
    {
      // The panels are set up first, so the base drill-down initialises with the arguments
      // initPanels has already adjusted.
      ViewerBase.initPanels(argumentlist, this, m_objId, folderId);
      // While super.onInit runs, folderPath is null, and afterwards it is restored to the caller's
      // original value.
      argumentlist.replace("folderPath", null);
      super.onInit(argumentlist);
      argumentlist.replace("folderPath", folderId);
    }
    else
      super.onInit(argumentlist);
  }

  @Override
  public void onRender()
  {
    super.onRender();
    if (IsMessageArchive())
    {
      NlsResourceClass nrc = getNlsClass();
      ViewerBase.renderControls(this, m_objId, nrc);
    }
  }

  @Override
  protected void updateContextFromPath(String path)
  {
    // The context is updated from the path only outside archive mode.
    if (!IsMessageArchive())
      super.updateContextFromPath(path);
  }

  protected String getObjId()
  {
    return m_objId;
  }

  protected void setObjId(String str)
  {
    m_objId = str;
  }

  /**
   * Any non-empty object id turns on archive mode.
   */
  protected boolean IsMessageArchive()
  {
    if (getObjId() == null || getObjId().length() == 0)
      return false;
    else
      return true;
  }

  private String m_objId = null; // object id of the Message archive

}
