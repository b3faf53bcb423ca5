/*
 * Builds the queue administration navigation tree from the "queueadmintree" configuration and
 * passes tree selections to the session's QueueAdminComponent. readConfig creates one top-level
 * node per configured entry under a hidden root. Clicks and refresh requests cut the node id down
 * to its last segment and hand it to setSelectedComponentId.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import com.seldevia.imaging.processmanager.control.NavigationTreeComponent;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.library.imaging.TreeConfigUtil;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Iterator;

public class QueueAdminTree extends NavigationTreeComponent
{

    public QueueAdminTree()
    {
    }

    protected void readConfig()
    {
        String dbName = getCurrentDocbase();
        Tree tree = (Tree)getControl(TREE_CONTROL, com.seldevia.web.form.control.Tree.class);
        TreeNode treeRoot = tree.createRootNode("__ROOT", null, "ROOT");
        TreeNode selectedNode = null;
        Iterator iter = TreeConfigUtil.getNodesFromConfigFile("queueadmintree", getContext());
        // One node is made per configured entry, and selectedNode ends as the last one created, so
        // the last configured entry is the one loaded and selected.
        do
        {
            if(!iter.hasNext())
                break;
            IConfigElement nodeElement = (IConfigElement)iter.next();
            String compId = TreeConfigUtil.getNodeComponentId(nodeElement);
            String nodeHandlerClass = TreeConfigUtil.getNodeHandlerClass(nodeElement);
            String nodeIconPath = TreeConfigUtil.getNodeIconPath(nodeElement);
            String nodeText = TreeConfigUtil.getNodeLabel(nodeElement);
            selectedNode = createNode(tree, TreeConfigUtil.constructNodeId(false, compId, null), nodeHandlerClass, nodeIconPath, nodeText, dbName, treeRoot);
        } while(true);
        // With no configured entries, nothing is loaded or selected.
        if(selectedNode != null)
        {
            selectedNode.getData();
            tree.setSelectedNode(selectedNode);
        }
    }

    public void onclickTree(Tree tree, ArgumentList args)
    {
        super.onclickTree(tree, args);
        String nodeId = tree.getSelectedNode().getUniqueId();
        // Keeps only the part after the last dot, so "a.b.queuelist" becomes "queuelist"; an id
        // without a dot is used whole.
        int index = nodeId.lastIndexOf('.');
        if(index != -1)
            nodeId = nodeId.substring(index + 1, nodeId.length());
        setQueueAdminComponentId(nodeId);
    }

    public void refreshTreeFromId(Control source, ArgumentList args)
    {
        // The component id is set from the objectId argument before the parent refresh runs.
        setQueueAdminComponentId(args.get("objectId"));
        super.refreshTreeFromId(source, args);
    }

    private void setQueueAdminComponentId(String compId)
    {
        QueueAdminComponent queueAdminComponent = TaskSpaceUtil.getQueueAdminComponent(getPageContext().getSession());
        queueAdminComponent.setSelectedComponentId(compId);
    }
}
