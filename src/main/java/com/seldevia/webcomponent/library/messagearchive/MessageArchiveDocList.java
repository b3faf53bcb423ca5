/*
 * Document list that switches into a message-archive view whenever a non-empty "objectId" is
 * passed. In that mode it sets up the archive panels through ViewerBase before the base list
 * initialises, and fills the message labels after the base render. It also stops the base class
 * from updating its context from the folder path.
 */
package com.seldevia.webcomponent.library.messagearchive;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.webcomponent.navigation.doclist.DocList;

public class MessageArchiveDocList extends DocList
{

  public MessageArchiveDocList()
  {
  }

  @Override
  public void onInit(ArgumentList argumentlist)
  {
    setObjId(argumentlist.get("objectId"));
    String folderId = argumentlist.get("folderPath");
    if (IsMessageArchive())
    {
      // initPanels runs before super.onInit so that the panels and the folderId argument it sets
      // up are in place when the base list reads the arguments.
      ViewerBase.initPanels(argumentlist, this, m_objId, folderId);
      // folderPath is cleared only while the base list initialises, then set back to the value it
      // had when onInit was entered.
      argumentlist.replace("folderPath", null);
      super.onInit(argumentlist);
      argumentlist.replace("folderPath", folderId);
    }
    else
      super.onInit(argumentlist);
  }

  @Override
  protected void updateContextFromPath(String path)
  {
    // In archive mode the context is left as it is instead of being moved to the given path.
    if (!IsMessageArchive())
      super.updateContextFromPath(path);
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

  protected String getObjId()
  {
    return m_objId;
  }

  protected void setObjId(String str)
  {
    m_objId = str;
  }

  /**
   * Archive mode is on for any non-empty object id; null or "" turns it off.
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
