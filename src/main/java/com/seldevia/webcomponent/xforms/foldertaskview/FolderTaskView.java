package com.seldevia.webcomponent.xforms.foldertaskview;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.webcomponent.library.imaging.uiframework.data.ContainedComponentDataHelper;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.IOpenItemContainer;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.NavigationItemHandler;
import com.seldevia.webcomponent.xforms.folderview.FolderView;

import javax.servlet.http.HttpSession;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FolderTaskView extends FolderView implements IOpenItemContainer
{
  private String m_objectId;
  private String m_folderPath;
  private NavigationItemHandler m_navItemHandler = null;

  private static final String BASE_URL_ARGS  = "?__dmfRefreshFrame=false&objectId=";

  /**
   * Extract the objectId parameter passed to the wdk page and store it
   * locally for future processing, then call FolderView.onInit()
   */
  public void onInit(ArgumentList args)
  {
    // A blank or absent objectId leaves m_objectId null, and the URL args built later then carry
    // the text "null".
    if (args.get("objectId") != null &&
        args.get("objectId").length() > 0)
    {
      // we may receive a vector of objectIds or a single objectId
      // here... If we have multiple objectIds, we will choose
      // the first one for which the objectId is a folder.
      if (args.hasMultipleValues("objectId"))
      {
        String [] objectIdList = args.getValues("objectId");
        IDfSession session = getDfSession();
        // If none of the ids is a folder, m_objectId stays null and args keep all the values; a
        // failed lookup aborts init instead of skipping to the next id.
        for (int i=0; i<objectIdList.length; i++)
        {
          try
          {
            IDfPersistentObject candidateObject = session.getObject(new DfId(objectIdList[i]));
            if (candidateObject.getType().isTypeOf("dm_folder"))
            {
              m_objectId = objectIdList[i];
              // Narrows the argument to the chosen folder so the superclass sees a single
              // objectId.
              args.replace("objectId", m_objectId);
              break;
            }
          }
          catch (DfException dfe)
          {
            throw new WrapperRuntimeException(dfe);
          }
        }
      }
      else
      {
        m_objectId = args.get("objectId");
      }
    }

    // Forces registerOpenItem to false before the superclass init; replace is used when the key
    // exists so no second value is added.
    if (args.get("registerOpenItem") != null)
    {
      args.replace("registerOpenItem", "false");
    }
    else
    {
      args.add("registerOpenItem", "false");
    }

    super.onInit(args);

    // Read after super.onInit, so the superclass never sees it taken out; an empty path is treated
    // like no path.
    if (args.get("folderPath") != null &&
        args.get("folderPath").length() > 0)
    {
      m_folderPath = args.get("folderPath");
    }
  }

  /*
  * methods to build the url args of the contained frames, including
  * the frame id built from the tab name
  */
  public String getTreeUrlArgs()
  {
    StringBuffer b  = new StringBuffer();
    // Each frame gets the same base args and differs only in the frame id built from its name and
    // the tab name.
    b.append(BASE_URL_ARGS + m_objectId);
    String frameId = ContainedComponentDataHelper.buildFrameIdForUrl("folderTree", getTabName());
    b.append("&" + frameId);
    appendFolderPathArg(b);
    return b.toString();
  }

  public String getContentUrlArgs()
  {
    StringBuffer b  = new StringBuffer();
    b.append(BASE_URL_ARGS + m_objectId);
    String frameId = ContainedComponentDataHelper.buildFrameIdForUrl("folderContent", getTabName());
    b.append("&" + frameId);
    appendFolderPathArg(b);
    return b.toString();
  }

  public String getDataUrlArgs()
  {
    StringBuffer b  = new StringBuffer();
    b.append(BASE_URL_ARGS + m_objectId);
    String frameId = ContainedComponentDataHelper.buildFrameIdForUrl("folderData", getTabName());
    b.append("&" + frameId);
    appendFolderPathArg(b);
    return b.toString();
  }

  private void appendFolderPathArg(StringBuffer buffer)
  {
    if ((m_folderPath != null) &&
        (m_folderPath.length() > 0))
    {
      // The path is URL encoded, so characters such as & or spaces in it stay part of the
      // folderPath value.
      try
      {
        buffer.append("&folderPath=" + URLEncoder.encode(m_folderPath, "UTF-8"));
      }
      catch (UnsupportedEncodingException e)
      {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Build up the navigation item reference for use when we register this tab with the application
   */
  public NavigationItemHandler getNavigationItemHandler()
  {
    if (m_navItemHandler == null)
    {
      // Created once from the request's __dmfFrameId; later calls reuse it but reset its frame ids
      // for the current m_objectId.
      m_navItemHandler = new NavigationItemHandler(getPageContext().getRequest().getParameter("__dmfFrameId"));
    }

    String datadivname = ContainedComponentDataHelper.buildFrameIdForOpenItemContainedComponent("folderData", "folderview", m_objectId);
    String folderTreeFrameName = ContainedComponentDataHelper.buildFrameIdForOpenItemContainedComponent("folderTree", "folderview", m_objectId);
    String folderContentFrameName = ContainedComponentDataHelper.buildFrameIdForOpenItemContainedComponent("folderContent", "folderview", m_objectId);

    String [] containedComponentFrameNames = new String [] {
      datadivname,
      folderTreeFrameName,
      folderContentFrameName};

    m_navItemHandler.setContainedComponentsFrameIds(containedComponentFrameNames);

    return m_navItemHandler;
  }

  /**
   * Calls getNavigationItemHandler first so the handler exists before it is dereferenced.
   */
  public void registerOpenItem(HttpSession session)
  {
    // Make sure a navigation item handler exists
    if (m_navItemHandler == null)
    {
      getNavigationItemHandler();
    }

    // now register the tab with the session
    String tabName = m_navItemHandler.getTabName();
    m_navItemHandler.registerOpenItem(getPageContext().getSession(), tabName);
  }


  /**
   * Closes the open items of this container.
   */
  public void closeOpenItem()
  {
    // effectively close this item
    m_navItemHandler.closeOpenItem(this, getTabName());
  }

    public void onCacheFormInformation(Control control, ArgumentList argumentlist)
    {
        // no form information is cached for this container
    }


  /**
   * Grab the tab name from the initial argument list, or from the existing handler
   */
  public String getTabName()
  {
    // An explicit tabName argument wins over the handler's name; otherwise the handler is created
    // if needed.
    if (getInitArgs().get("tabName") != null)
    {
      return getInitArgs().get("tabName");
    }
    else
    {
      if (m_navItemHandler == null)
      {
        getNavigationItemHandler();
      }
      return m_navItemHandler.getTabName();
    }
  }
}
