package com.seldevia.webcomponent.library.imaging.uiframework.tabs;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.FormProcessor;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.webcomponent.library.imaging.uiframework.TaskSpaceContentComponent;
import com.seldevia.webcomponent.library.imaging.uiframework.data.ContainedComponentType;
import com.seldevia.webcomponent.library.imaging.uiframework.data.IContainedComponentData;

import javax.servlet.http.HttpSession;

/**
 * Derives the tab name and the item type from a frame id of the form "<role>_<tab>_frame". For
 * example, with role "clerk", "clerk_inbox_frame" yields tab "inbox" and type TabItem.
 */
public class NavigationItemHandler 
{
    /** the component key argument **/
    public static final String COMPONENT_KEY_ARG_NAME="componentKey";
    /** inline flag argument **/
    public static final String INLINE_ARG_NAME="inline";
    /** tab type **/
    public static final String TABTYPE_ARG_NAME="tabtype";
    /** task space page which hosts this handler. **/
    public static final String SRC_ARG_NAME="src";
    /** session based open items key **/
    public static final String OPEN_ITEMS_ARG_NAME="openItems";
    /** close opened items postback event, usually only fired by tab components **/
    public static final String CLOSE_OPEN_ITEM_EVENT_NAME="closeopenitem";
    /** close opened items client-side event, usually only fired by tab components **/
    public static final String CLIENT_CLOSE_OPEN_ITEM_EVENT_NAME="closeOpenItem";
    /** registers the open item to the session **/
    public static final String OPEN_ITEM_EVENT_NAME="openItem";
    /** the popup key variable name **/
    public static final String POPUP_KEY_EVENT_NAME="popupKey";
    /**
     * flag that indicates that this popup is considered an openItem
     */
    public static final String IS_OPEN_ITEM = "isOpenItem";
    
    public static final String POPUP_KEY = "popupKey";

    public static final String OPEN_ITEMS = "openItems";

    /** 
     * the page that the processing on custom dialogboxes is redirecting to.  
     * This page sets up the html frame so that control can be captured away
     * from the portal frameset.
     */
    public static final String REDIRECT_PAGE = "/taskspace/library/uiframework/redirect.jsp";
    protected String m_tabName = null;
    protected ContainedComponentType m_type;    
    protected String[] m_containedComponentsFrameIds;

    public NavigationItemHandler(String frameId)
    {
       m_tabName = getTabNameFromFrameId(frameId);
    }

    /**
     * The frame id must start with the selected role name plus one separator character and must
     * contain "_frame". If the role is not in the session, or "_frame" is missing, substring
     * throws.
     */
    protected String getTabNameFromFrameId(String frameId)
    {
       // Sets m_type as a side effect before the name is parsed.
       getTabTypeFromFrameId(frameId);
       String tabName = frameId.substring(getSelectedRoleName().length()+1);
       tabName = tabName.substring(0,tabName.indexOf("_frame"));
       m_tabName = tabName;
       return m_tabName;
    }

    protected void getTabTypeFromFrameId(String frameId)
    {
       // Any id without the "_frame" suffix is treated as an open item, not a tab.
       if(frameId.endsWith("_frame"))
       {
          m_type = ContainedComponentType.TabItem;
       }
       else
       {
          m_type = ContainedComponentType.OpenItem;
       }
    }


   public String getTabName()
   {
      return m_tabName;
   }

   public String getApplicationName()
   {
      return (String) SessionState.getAttribute("app");
   }

   public String getSelectedRoleName()
   {
     return (String)SessionState.getAttribute("selectedrole");
   }

   /** 
    * getTabConfig
    * @param context a context to perform an interim tab configuration
    */
   public TaskSpaceTab getTabConfig(Context context)
   {
      TaskSpaceTab tab = null;
      // get tabs configuration
      if (m_type != ContainedComponentType.TabItem) 
      {
         return tab;
      }
      String tabName = getTabName();
      try 
      {
         tab = getConfigService().getTabConfig(m_tabName, context);
      }
      catch (ConfigServiceException e)
      {
         // A configuration failure is logged and null is returned, so callers must handle null.
         Trace.error(e.getMessage(), e);
      }
      return tab;
   }

   public ITaskSpaceConfigService getConfigService()
   {
      return TaskSpaceConfigService.getInstance(getApplicationName());
   }
   
   public void registerOpenItem(HttpSession session, String componentKey)
   {
      // Registration applies only to open items; tabs are not tracked in the content component.
      if (m_type != ContainedComponentType.TabItem) 
      {
         String roleKey = (String)SessionState.getAttribute("selectedrole");
         // The content component is stored per role under "TaskSpaceContentComponent" plus the
         // role key, so the selected role must match the role the component was created under.
         TaskSpaceContentComponent component =  (TaskSpaceContentComponent) FormProcessor.getFormInSession(session, (String)SessionState.getAttribute("TaskSpaceContentComponent"+roleKey));    
         component.registerItem(componentKey);
         IContainedComponentData data = component.getContainedComponentData(componentKey);
         if (data != null)
            data.setContainedComponentsFrameIds(m_containedComponentsFrameIds);
      }
   }

   public void closeOpenItem(Component c, String componentKey)
   {
      // Tabs cannot be closed this way; only open items fire the close action.
      if (m_type != ContainedComponentType.TabItem) 
      {
         ArgumentList args = new ArgumentList();
         args.add(COMPONENT_KEY_ARG_NAME, componentKey);
         // "inline" is always passed as "false" and the tab type is passed as the enum's text.
         args.add(INLINE_ARG_NAME, "false");
         args.add(TABTYPE_ARG_NAME, m_type.toString());

         Context context = c.getContext();
         ActionService.execute(CLOSE_OPEN_ITEM_EVENT_NAME, args, context, c, null);
      }
   }

   public ContainedComponentType getTabType()
   {
      return m_type;
   }
  
   public String[] getContainedComponentsFrameIds()
   {
   	return m_containedComponentsFrameIds;
   }
   
   public void setContainedComponentsFrameIds(String[] frameIds)
   {
   	this.m_containedComponentsFrameIds = frameIds;
   }
}
