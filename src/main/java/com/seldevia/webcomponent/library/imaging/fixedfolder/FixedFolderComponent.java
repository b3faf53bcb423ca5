/*
 * Builds a tab that shows one repository folder across tree, content, metadata and preview frames.
 * onInit reads the folder tab configuration, turns optional template names into form ids, copies
 * the display flags and frame height, and then resolves the folder path to an object id. An empty
 * path falls back to the user's default folder. The url-argument getters build each frame's query
 * string from that folder id, an optional template id and a frame key built from the tab name, so
 * they rely on onInit having run.
 */
package com.seldevia.webcomponent.library.imaging.fixedfolder;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.data.tab.FolderTab;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.uiframework.data.ContainedComponentDataHelper;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.TabItemComponent;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

public class FixedFolderComponent extends TabItemComponent
{
   /**
    * Prefix for the query strings; the folder object id is appended directly after it.
    */
   private static final String BASE_URL_ARGS = "?__dmfRefreshFrame=false&objectId=";
   private boolean m_bTreeDisplayed = true;
   private boolean m_bMetaDataDisplayed = true;
   private String m_folderObjectId = null;
   private String m_folderPath = null;
   private String m_contentViewTemplate = null;
   private String m_metaDataViewTemplate = null;
   /**
    * Default height, replaced by the configured value in onInit.
    */
   private String m_metaDataFrameHeight = "40";

   public void onInit(ArgumentList args)
   {
      super.onInit(args);
      // Throws ClassCastException if this tab's configuration is not a FolderTab.
      FolderTab tab = (FolderTab)getNavigationItemHandler().getTabConfig(getContext());
      tab.getConfigData();
      // An empty path after trimming tells verifyRootFolder to use the user's default folder; a
      // null path would throw here.
      m_folderPath = tab.getFolderPath().trim();
      try
      {
         // Template ids are set only when the matching override flag is on; otherwise they stay
         // null and the isOverride checks return false.
         if (tab.isOverrideContent())
         {
            m_contentViewTemplate = TaskSpaceUtil.getFormIdByName(tab.getFolderContentTemplateId());
         }
         if (tab.isOverrideData())
         {
            m_metaDataViewTemplate = TaskSpaceUtil.getFormIdByName(tab.getFolderMetaDataTemplateId());
         }
      }
      catch (DfException dfe)
      {
         // Any failed lookup aborts initialization with a runtime exception.
         throw new WrapperRuntimeException("Error looking up form id from name:");
      }
      m_bTreeDisplayed = tab.isDisplayTree();
      m_bMetaDataDisplayed = tab.isDisplayMetaData();
      m_metaDataFrameHeight = tab.getFolderMetaDataFrameHeight();
      // Runs last because it needs m_folderPath from above, and it may replace that path with the
      // default folder.
      verifyRootFolder();
   }

   public boolean isTreeDisplayed()
   {
      return m_bTreeDisplayed;
   }

   public boolean isMetaDataDisplayed()
   {
      return m_bMetaDataDisplayed;
   }

   public String getFolderMetaDataFrameHeight()
   {
      return m_metaDataFrameHeight;
   }

   public String getFolderObjectId()
   {
      return m_folderObjectId;
   }

   public String getFolderPath()
   {
      return m_folderPath;
   }

   public String getContentViewTemplate()
   {
      return m_contentViewTemplate;
   }

   public String getMetaDataViewTemplate()
   {
      return m_metaDataViewTemplate;
   }

   public boolean isOverrideContentTemplate()
   {
      // A template counts as an override only when its id is non-null and non-empty.
      if (m_contentViewTemplate != null && m_contentViewTemplate.length() > 0)
      {
         return true;
      }
      return false;
   }

   public boolean isOverrideDataTemplate()
   {
      if (m_metaDataViewTemplate != null && m_metaDataViewTemplate.length() > 0)
      {
         return true;
      }
      return false;
   }

   public String getTreeUrlArgs()
   {
      StringBuffer argBuf = new StringBuffer();
      // For folder id X this gives "?__dmfRefreshFrame=false&objectId=X&" followed by the frame
      // key. If no default folder was found, the id is null and the text "null" is appended.
      argBuf.append(BASE_URL_ARGS + m_folderObjectId);
      String parmKey = ContainedComponentDataHelper.buildFrameIdForUrl("folderTree", getTabId());
      argBuf.append("&" + parmKey);
      return argBuf.toString();
   }

   public String getContentUrlArgs()
   {
      StringBuffer argBuf = new StringBuffer();
      argBuf.append(BASE_URL_ARGS + m_folderObjectId);
      if (isOverrideContentTemplate())
      {
         argBuf.append("&templateId=" + m_contentViewTemplate);
      }
      String parmKey = ContainedComponentDataHelper.buildFrameIdForUrl("folderContent", getTabId());
      argBuf.append("&" + parmKey);
      return argBuf.toString();
   }

   public String getPreviewUrlArgs()
   {
      StringBuffer argBuf = new StringBuffer();
      String parmKey = ContainedComponentDataHelper.buildFrameIdForUrl("preview", getTabId());
      // The preview frame gets no folder id. The Reload value is the current time, so each call
      // yields a different URL.
      argBuf.append("?" + parmKey + "&__dmfRefreshFrame=true&Reload=" + System.currentTimeMillis());
      return argBuf.toString();
   }

   public String getDataUrlArgs()
   {
      StringBuffer argBuf = new StringBuffer();
      argBuf.append(BASE_URL_ARGS + m_folderObjectId);
      if (isOverrideDataTemplate())
      {
         argBuf.append("&templateId=" + m_metaDataViewTemplate);
      }
      String parmKey = ContainedComponentDataHelper.buildFrameIdForUrl("folderData", getTabId());
      argBuf.append("&" + parmKey);
      return argBuf.toString();
   }

   private void verifyRootFolder()
   {
      final IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();
      IDfSession sess = null;
      try
      {
         IDfSysObject dfSO = null;
         // This session is taken from the manager and must be released, which the finally block
         // does on every path.
         sess = sessMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
         // use default folder
         if (m_folderPath.length() == 0)
         {
            // Default-folder branch: the path becomes the login user's default folder.
            final String loginName = sess.getLoginUserName();
            IDfUser user = sess.getUser(loginName);
            m_folderPath = user.getDefaultFolder();
            // Looked up through the component's own session. A missing folder returns quietly,
            // leaving m_folderObjectId null.
            dfSO = (IDfSysObject)getDfSession().getFolderByPath(m_folderPath);
            if (dfSO == null)
            {
               return;
            }
            m_folderObjectId = dfSO.getObjectId().getId();
         }
         else // if this folder is not found the exception will bubble up
         {
            // A configured folder that is missing raises DfException. The catch below wraps it
            // into a runtime exception, so it still aborts onInit.
            dfSO = sess.getFolderByPath(m_folderPath);
            if (dfSO == null)
            {
               throw new DfException("Folder : " + m_folderPath + " object not found.");
            }
            m_folderObjectId = dfSO.getObjectId().getId();
         }

      }
      catch (DfException dfe)
      {
         // The message pattern is filled with the path being resolved, which in the default branch
         // is the user's default folder.
         final String errMsg = String.format(getString("MSG_FOLDER_NOT_FOUND_ERR"), m_folderPath);
         throw new WrapperRuntimeException(errMsg);
      }
      finally
      {
         if (sess != null)
         {
            // Released in finally so the session returns to the manager even when the lookup
            // throws.
            sessMgr.release(sess);
         }
      }
   }

   public String getTabId()
   {
      // The navigation tab name serves as the tab id that keys every frame parameter.
      return getNavigationItemHandler().getTabName();
   }
}
