/*
 * Configuration tree node for dashboards that hands its constructor arguments to
 * BrowserNavigationNode, loads no data and keeps no state of its own.
 */
package com.seldevia.webcomponent.library.imaging.configuration.treeview;

import com.seldevia.imaging.processmanager.control.BrowserNavigationNode;
import com.seldevia.imaging.processmanager.control.BrowserTree;
import com.seldevia.web.form.control.TreeNode;

public class DashboardsNode extends BrowserNavigationNode
{
    public DashboardsNode( BrowserTree tree, String id, String text, String iconURL, String hoverTooltip, TreeNode parent )
    {
        super( tree, id, text, iconURL, hoverTooltip, parent );
    }

    // ///////////////////////////////////////////////////////////////////////
    // Overrides of BrowserNavigationNode
    public void getData()
    {
        // No data to load for this node.
    }
    
    /**
     * Always false, so this node reports itself as a leaf with nothing below it.
     */
    public boolean mayHaveChildren(){
    	return false;
    }
}// class
