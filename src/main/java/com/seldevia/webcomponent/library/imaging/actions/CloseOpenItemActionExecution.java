/*
 * Closes one open item, or every open item when the component key is "openItemTab". It updates
 * both the navigation bar and the content component that are held in the HTTP session, and then
 * tells the client which frame to show next. The new frame source is the web context path followed
 * by the content component's frame source. It goes back either as a "closeOpenItem" client event,
 * when "inline" is exactly "false", or as a RESPONSE_DATA map placed in the parameters. It returns
 * false only when one of the session components cannot be found.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.IInlineCapableAction;
import com.seldevia.web.formext.action.RedirectActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.imaging.navigation.NavigationbarComponent;
import com.seldevia.webcomponent.library.imaging.uiframework.TaskSpaceContentComponent;
import com.seldevia.webcomponent.library.imaging.uiframework.data.ComponentNotFoundException;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;
import com.seldevia.webcomponent.xforms.inbox.XFormsTaskListUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class CloseOpenItemActionExecution extends RedirectActionExecution
  implements IInlineCapableAction
{
  /**
   * These strings are sent to the client as the "openItems" value, telling it whether any open
   * items are left.
   */
  protected static final String HAS_OPEN_ITEMS = "true";
  protected static final String NO_OPEN_ITEMS = "false";

  public boolean execute(String actionName, IConfigElement targetConfig, ArgumentList resolvedArgs, Context context, Component component, Map parameters)
  {
    boolean ret = true;
    String frameSrc = null;
    NavigationbarComponent nc = null;
    TaskSpaceContentComponent tsc = null;
    boolean inline = false;
    String openItems = NO_OPEN_ITEMS;

    try
    {
      tsc = TaskSpaceUtil.getTaskSpaceContentComponent(component.getPageContext().getSession());
      nc = TaskSpaceUtil.getNavigationbarComponent(component.getPageContext().getSession());
      // The navigation bar picks the frame to show after the close, and the content component
      // removes the matching frames. When every item is closed, openItems stays "false".
      if(resolvedArgs.get("componentKey").equals("openItemTab")){
        frameSrc = nc.onCloseAllOpenItems(component, resolvedArgs);
        tsc.onRemoveAllOpenItems(component, resolvedArgs);
      } else {
        // While a get-next-task flow is active, the last task-list tab is passed as
        // "overrideLastTab" so the close can return there. If no tab was recorded, the flow is
        // switched off.
        if (XFormsTaskListUtil.getNextTaskData().canGetNextTask()) {
          String taskListTabId = XFormsTaskListUtil.getNextTaskData().getLastTaskListTabId();
          if (taskListTabId != null && taskListTabId.length() > 0){
            resolvedArgs.add("overrideLastTab", taskListTabId);
          } else {
            XFormsTaskListUtil.getNextTaskData().setGetNextTask(false);
          }
        }
        
        frameSrc = nc.onCloseItem(component, resolvedArgs);
        tsc.onRemoveOpenItem(component, resolvedArgs);
        // The count is read after the item has been removed, so closing the last item gives 0 and
        // openItems becomes "false".
        int cnt = nc.getOpenItemCount();
        if(cnt == 0){
          openItems = NO_OPEN_ITEMS;
        }else{
          openItems = HAS_OPEN_ITEMS;
        }
      }
      String contextPath = ((HttpServletRequest)component.getPageContext().getRequest()).getContextPath();
      // For example, a context path "/app" and a component source "/component/x" give
      // "/app/component/x".
      String cmpFrameSource = tsc.getComponentFrameSource(frameSrc);
      frameSrc = contextPath + cmpFrameSource;
    } catch (ComponentNotFoundException x){
      // Neither a client event nor response data is produced in this case.
      return false;
    }
    // Only the exact string "false" selects the client event. A missing "inline" argument, or any
    // other value, uses the response map instead, and that map is filled only when a frame source
    // exists.
    if((resolvedArgs.get("inline") != null) &&
       (resolvedArgs.get("inline").equals("false"))
       && (inline == false)){
      ArgumentList args = new ArgumentList();
      args.add("src", frameSrc);
      args.add("openItems", openItems);
      args.add("popupKey", resolvedArgs.get("componentKey"));
      component.setClientEvent("closeOpenItem", args);
    }else if (frameSrc != null){
        Map data = new HashMap();
        data.put("src", frameSrc);
        data.put("openItems", openItems);
        data.put("popupKey", resolvedArgs.get("componentKey"));
        parameters.put("RESPONSE_DATA", data);
    }     
    return ret;
  }
}
