package com.seldevia.webcomponent.library.imaging.workflow;

import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskListTab;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.webcomponent.library.imaging.uiframework.data.ContainedComponentDataHelper;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.TabItemComponent;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.IOException;

/**
 * Tab component for loading the configured Task Browser front end
 */
public class TaskBrowser extends TabItemComponent
{
  private boolean m_showTree = false;
  private String m_inboxTemplateId = null;
  //control name definition for the tree panel
  public static final String CONTROL_TREEVIEW_PANEL = "__CONTROL_TREEVIEW";


  protected static final String MSG_NO_TEMPLATES = "No templates found in the repository for use in Tasks tab.";

  /**
   * constructor
   */
  public TaskBrowser()
  {
  }



  /**
   * Set the component state
   * 
   * @param args
   */
  public void onInit(ArgumentList args)
  {
    super.onInit(args);
    try
    {
       // A role-based default template, used when the tab has no task list configured.
       String defaultRole = getNavigationItemHandler().getConfigService().getDefaultUserTaskListTemplate(getNavigationItemHandler().getSelectedRoleName(), getContext());
      TaskListTab tab = (TaskListTab)getNavigationItemHandler().getTabConfig(getContext());
      m_showTree = tab.isShowTree();
      String[][] templates = tab.getUserTaskLists();
      // The first configured task list takes priority over the role default.
      if (templates.length > 0)
        defaultRole = templates[0][0];  //  default to first one in case of change
      m_inboxTemplateId = TaskSpaceUtil.getFormIdByName(defaultRole,TaskSpaceUtil.Forms_ProfileNames.task_list_profile.toString(),"USER");
    }
    catch (DfException e)
    {
         Trace.error("Error initilizaing forms template for user task list",e);
        // A DfException stops the component with a message; IO and configuration failures are only
        // logged and leave the template id null.
        throw new WrapperRuntimeException(MSG_NO_TEMPLATES);
    }
    catch (IOException e)
    {
         Trace.error("IOException initilizaing forms template for user task list",e);
    }
    catch(ConfigServiceException ce){
        Trace.error("ConfigServiceException initilizaing forms template for user task list",ce);
    }
  }

    /**
   * Get the template ID for the task list to display This property is set onInit
   * depending on the role
   */
  public String getInboxTemplateId()
  {
    return m_inboxTemplateId;
  }

  /**
   * Get flag which indicates whether the task browser is configured to dispay
   * as a tree
   * 
   * @return boolean
   */
  public boolean isShowTree()
  {
    return m_showTree;
  }
  
  public void setShowTree(boolean inShowTree)
  {
    m_showTree = inShowTree;
  }

  
  public String getTabId()
  {
    return getNavigationItemHandler().getTabName();
  }
  
  public String getComponentUrlArgs()
  {
    // The prefix keeps the list frame id apart from the tree frame id built for the same tab.
    String argsPrefix = "taskList_";
    String uniqueId = ContainedComponentDataHelper.buildFrameIdForUrl(argsPrefix, getTabId());
    StringBuffer sb = new StringBuffer();
    // The template id is appended unencoded; a null id gives the text "null".
    sb.append("?inboxTemplateId="+m_inboxTemplateId);
    sb.append("&tabId="+getTabId());
    sb.append("&"+uniqueId);
    return sb.toString();
  }
  
  public String getTreeUrlArgs()
  {
    String argsPrefix = "taskTree_";
    String uniqueId = ContainedComponentDataHelper.buildFrameIdForUrl(argsPrefix, getTabId());
    StringBuffer sb = new StringBuffer();
    sb.append("?tabId="+getTabId());
    sb.append("&"+uniqueId);
    return sb.toString();
  }
 
}
