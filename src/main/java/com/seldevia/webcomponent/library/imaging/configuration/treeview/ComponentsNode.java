/*
 * Tree node for the components entry that hands its constructor arguments to
 * BrowserNavigationNode, loads no data and reports no children. Its private helper rebuilds a set
 * holding the ids of the children present when it runs.
 */
package com.seldevia.webcomponent.library.imaging.configuration.treeview;

import com.seldevia.imaging.processmanager.control.BrowserNavigationNode;
import com.seldevia.imaging.processmanager.control.BrowserTree;
import com.seldevia.web.form.control.TreeNode;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Tree node for the components configuration.
 *
 */
public class ComponentsNode extends BrowserNavigationNode
{
    /**
     * Filled only by reinitExistingChildIds; the 7 sets the starting capacity, not a limit on
     * entries.
     */
    private HashSet m_existingChildIds = new HashSet( 7 );

    public ComponentsNode( BrowserTree tree, String id, String text, String iconURL, String hoverTooltip, TreeNode parent )
    {
        super( tree, id, text, iconURL, hoverTooltip, parent );
    }

    // ///////////////////////////////////////////////////////////////////////
    // Overrides of BrowserNavigationNode
    public void getData()
    {
        // No data to load for this node.
    }

    public boolean mayHaveChildren()
    {
        return false;
    }

    // ///////////////////////////////////////////////////////////////////////

    private void reinitExistingChildIds()
    {
        // Clearing first makes the set match the current children instead of keeping ids of nodes
        // that have since gone.
        m_existingChildIds.clear();
        Iterator it = getChildren();
        while ( it.hasNext() )
        {
            TreeNode treeNode = (TreeNode) (it.next());
            m_existingChildIds.add( treeNode.getId() );
        }
    }
}
