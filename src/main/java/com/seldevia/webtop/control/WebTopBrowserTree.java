package com.seldevia.webtop.control;

import com.seldevia.imaging.processmanager.control.BrowserTree;

/**
 * The docbase navigation tree control of webtop: the browser tree with its registered top level
 * and docbase level nodes (see BrowserTree, whose NodeWrapper this class shares); its repository
 * nodes are webtop docbase navigation nodes.
 */
public class WebTopBrowserTree extends BrowserTree
{
    /**
     * A repository node hangs under the tree's root node, with the depth 0 icon. The repository
     * name serves as its id, label and docbase.
     */
    protected com.seldevia.imaging.processmanager.control.BrowserNavigationNode createDocbaseNavigationNode(String dcbase)
    {
        return new DocbaseNavigationNode(this, dcbase, getIconForDepth(0), dcbase, dcbase, m_rootNode);
    }
}
