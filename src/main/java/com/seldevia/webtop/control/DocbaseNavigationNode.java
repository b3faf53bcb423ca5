package com.seldevia.webtop.control;

import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webtop.webcomponent.browsertree.BrowserTree;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A docbase node represents the root for a docbase in the browser tree.
 */
public final class DocbaseNavigationNode extends BrowserNavigationNode
{
    /**
     * backreference to the browser tree
     */
    private WebTopBrowserTree m_tree;

    /**
     * Creates an empty navigation tree node.
     */
    public DocbaseNavigationNode(WebTopBrowserTree tree, String strId, String strIcon, String strLabel,
        String strDocbase, TreeNode parent)
    {
        super(tree, strId, strIcon, strLabel, strDocbase, parent);
        m_tree = tree;
    }

    /**
     * Returns true if the tree node can have children, false otherwise.
     *
     * @return true if might have children, false otherwise.
     */
    @Override
    public boolean mayHaveChildren()
    {
        return true;
    }

    /**
     * Called to populate the tree node with data.
     */
    @Override
    public void getData()
    {
        String strDocbase = getDocbaseName();
        // Without a connected session, the node asks for authentication instead of loading
        // children.
        boolean bNeedLogin = true;
        if (SessionManagerHttpBinding.isConnectedToDocbase(strDocbase))
        {
        	bNeedLogin = false;
        }
        if (!bNeedLogin)
        {
        	addDocbaseNodes(strDocbase);
        }
        else
        {
            //display the authentication form
            BrowserTree browser = (BrowserTree)m_tree.getForm();
            browser.requestDocbaseAuthentication(strDocbase);
        }
    }
    
    /**
     * Merges by node id: existing children whose ids reappear are kept as they are, new ids are
     * added, and ids that no longer appear are removed.
     */
    private void addDocbaseNodes(String strDocbase)
    {
        int cnt = getChildrenCount();
        Hashtable hshExistingNodes = null;
        if (cnt > 0)
        {
            // Maps each current child id to its node, so that after the loop, the entries still
            // present are the nodes to remove.
            hshExistingNodes = new Hashtable(cnt);
            Iterator itrChildren = getChildren();
            while (itrChildren.hasNext())
            {
                TreeNode child = (TreeNode)itrChildren.next();
                hshExistingNodes.put(child.getId(), child);
            }
        }
        Iterator itrNodes = m_tree.getDocbaseLevelNodes(strDocbase);
        // A null iterator means the docbase-level configuration has not been read yet; it is read
        // once and then fetched again.
        if (itrNodes == null)
        {
            //update the list of visible docbase nodes
            BrowserTree browser = (BrowserTree)m_tree.getForm();
            browser.readDocbaseLevelConfig(strDocbase);
            itrNodes = m_tree.getDocbaseLevelNodes(strDocbase);
        }
        while (itrNodes.hasNext())
        {
            WebTopBrowserTree.NodeWrapper nodew = (WebTopBrowserTree.NodeWrapper)itrNodes.next();
            try
            {
                // Any failure while creating a node skips only that node. Because it is not added
                // and not removed from the map, an existing node with the same id would also be
                // dropped.
                TreeNode obNode = (TreeNode)nodew.createBrowserNode(strDocbase);
                if (hshExistingNodes != null && hshExistingNodes.containsKey(obNode.getId()))
                {
                    hshExistingNodes.remove(obNode.getId());
                }
                else
                {
                    addChild(obNode);
                }
            }
            catch (Throwable ex)
            {
                //nodes that cannot be created are skipped
            }
        }
        if (hshExistingNodes != null)
        {
            //remove nodes that were not found in the new list
            Enumeration keys = hshExistingNodes.keys();
            while (keys.hasMoreElements())
            {
                String strKey = (String)keys.nextElement();
                TreeNode nodeToRemove = (TreeNode)hshExistingNodes.get(strKey);
                removeChild(nodeToRemove);
            }
        }
    }

}
