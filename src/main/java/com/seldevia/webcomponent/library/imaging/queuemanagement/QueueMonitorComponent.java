/*
 * Monitor tab that opens the inbox of a chosen queue. setSelectedQueueName stores the queue name
 * in the tab's contained component data under "queueName", adds the tab name to the arguments and
 * runs the "managequeueinbox" action.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.webcomponent.library.imaging.uiframework.data.IContainedComponentData;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.TabItemComponent;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

public class QueueMonitorComponent extends TabItemComponent
{

    public QueueMonitorComponent()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
    }

    public void setSelectedQueueName(Control control, ArgumentList args)
    {
        String queueName = args.get("queuename");
        String tabId = getNavigationItemHandler().getTabName();
        IContainedComponentData contentData = TaskSpaceUtil.getTaskSpaceContentComponent(getPageContext().getSession()).getContainedComponentData(tabId);
        // If this tab has no contained data, only the action runs.
        if(contentData != null)
            contentData.setCompArgs("queueName", queueName);
        args.add("tabName", tabId);
		ActionService.execute("managequeueinbox", args, getContext(), this, null);
    }
}
