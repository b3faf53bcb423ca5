/*
 * Configuration tree node for an application that hands its constructor arguments to
 * BrowserNavigationNode and loads no data; unlike the actions, components, dashboards, roles and
 * tabs nodes, it does not override mayHaveChildren.
 */
package com.seldevia.webcomponent.library.imaging.configuration.treeview;

import com.seldevia.imaging.processmanager.control.BrowserNavigationNode;
import com.seldevia.imaging.processmanager.control.BrowserTree;
import com.seldevia.web.form.control.TreeNode;

public class ApplicationNode extends BrowserNavigationNode
{
    public ApplicationNode( BrowserTree tree, String id, String text, String iconURL, String hoverTooltip, TreeNode parent )
    {
        super( tree, id, text, iconURL, hoverTooltip, parent );
    }

    // ///////////////////////////////////////////////////////////////////////
    // Overrides of BrowserNavigationNode
    public void getData()
    {
        // No data to load for this node.
    }

}
