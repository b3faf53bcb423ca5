/*
 * Queue list view that keeps a browser tree in step with its navigation. onaction attaches
 * onActionComplete to delete and new-category actions, and when one succeeds a "treeInvalidated"
 * client event is sent. reinit turns incoming node ids into a category path below the work queue
 * categories folder, then sends "onClickAbsolutePath" so the tree selects the node for the current
 * category. Clicking the name of a work queue also updates the session's QueueAdminComponent.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.library.queuemanagement.list.QueueList;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Map;

public class QueueListClassic extends QueueList
{
    private static final String PARAM_NODEIDS = "nodeIds";

	public QueueListClassic()
    {
    }

    public void onActionComplete(String action, boolean success, Map mapParams)
    {
        if(!success)
            return;
        // The tree is refreshed only when the framework reports success and the params also hold
        // "success" with the value "true".
        if("delete".equals(action) || "newWorkQueueCategory".equals(action))
        {
            String activityStatus = (String)mapParams.get("success");
            if(activityStatus != null && activityStatus.equals("true"))
                invalidateWebtopTreeNode();
        }
    }

    public void onaction(ActionControl action, ArgumentList argList)
    {
        String actionId = argList.get("action");
        // The completion callback is attached only for these two actions; other actions finish
        // without a tree refresh.
        if("delete".equals(actionId) || "newWorkQueueCategory".equals(actionId))
            action.setOnComplete("onActionComplete");
		 super.onaction(action, argList);	
    }

    protected void reinit(ArgumentList argList)
    {
        String ids = argList.get("nodeIds");
        // Without node ids, the incoming category_path is left as given.
        if(ids != null && ids.length() != 0)
        {
            String doclibPath = FolderUtil.getFolderIdsFromPath("/System/Queue Management/Work Queue Categories");
            if(doclibPath != null)
            {
                // Capacity for the root ids, one dot separator and the node ids.
                int listSize = doclibPath.length() + ids.length() + 1;
                StringBuffer buffer = new StringBuffer(listSize);
                buffer.append(doclibPath).append('.').append(ids);
                String path = FolderUtil.getFullFolderPathFromIds(buffer.toString());
                // Removes the root folder path and the slash after it, so ".../Work Queue
                // Categories/Claims/Auto" becomes "Claims/Auto".
                path = path.substring("/System/Queue Management/Work Queue Categories".length() + 1);
                argList.replace("category_path", path);
            }
        }
        super.reinit(argList);
        // Runs after the parent reinit so the tree event uses the category now in effect.
        selectWebtopTreeNode();
    }

    private void selectWebtopTreeNode()
    {
        sendWebtopTreeEvent("onClickAbsolutePath");
    }

    private void invalidateWebtopTreeNode()
    {
        sendWebtopTreeEvent("treeInvalidated");
    }

    private void sendWebtopTreeEvent(String clientEvent)
    {
        ArgumentList eventArgs = new ArgumentList();
        if("treeInvalidated".equals(clientEvent))
        {
            eventArgs.add("docbase", getCurrentDocbase());
            eventArgs.add("componentId", "administration.queuemanagement.tsqueuelist");
        }
        if("onClickAbsolutePath".equals(clientEvent))
        {
            eventArgs.add("ids", getBrowserTreeNodeId());
            eventArgs.add("componentId", "tsqueuelist");
        }
        // Any event name other than these two is sent with empty arguments.
        setClientEvent(clientEvent, eventArgs);
    }

    private String getBrowserTreeNodeId()
    {
        String tnodeId = "";
        String queueCat = getQueueCategory();
        if(queueCat != null && queueCat.length() > 0)
        {
            tnodeId = FolderUtil.getFolderIdsFromPath((new StringBuilder("/System/Queue Management/Work Queue Categories/")).append(queueCat).toString());
            // The reverse of reinit: drops the root folder ids and their separator, leaving ids
            // relative to the categories folder. With no category, the result is the empty string.
            tnodeId = tnodeId.substring(FolderUtil.getFolderIdsFromPath("/System/Queue Management/Work Queue Categories").length() + 1);
        }
        return tnodeId;
    }
    
	public void onInvokeQueueName(Link target, ArgumentList args)
    {
        // Only entries of type dmc_workqueue change the admin selection; the parent handler runs
        // in every case.
        if("dmc_workqueue".equals(args.get("type")))
        {
            QueueAdminComponent queueAdminComponent = TaskSpaceUtil.getQueueAdminComponent(getPageContext().getSession());
            queueAdminComponent.setSelectedComponentId(args.get("objectId"));
        }
        super.onInvokeQueueName(target, args);
    }
}
