package com.seldevia.webtop.control;

import com.seldevia.web.form.control.TreeNode;

/**
 * Navigation node of the webtop browser tree; the behaviour is that of the TaskSpace browser tree
 * node.
 */
public class BrowserNavigationNode extends com.seldevia.imaging.processmanager.control.BrowserNavigationNode
{
    /**
     * Passes every argument on unchanged; only the tree parameter is narrowed to
     * WebTopBrowserTree.
     */
    public BrowserNavigationNode(WebTopBrowserTree tree, String strId, String strIcon, String strLabel,
        String strDocbase, TreeNode parent)
    {
        super(tree, strId, strIcon, strLabel, strDocbase, parent);
    }
}
