/*
 * Tree node for the tabs entry that hands its constructor arguments to BrowserNavigationNode,
 * loads no data and reports no children. Its private helper rebuilds a set of the ids of the
 * children it holds when called.
 */
package com.seldevia.webcomponent.library.imaging.configuration.treeview;

import com.seldevia.imaging.processmanager.control.BrowserNavigationNode;
import com.seldevia.imaging.processmanager.control.BrowserTree;
import com.seldevia.web.form.control.TreeNode;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Tree node for the tabs configuration.
 * 
 */
public class TabsNode extends BrowserNavigationNode
{
    /**
     * Snapshot of child ids taken by reinitExistingChildIds; the 7 is the set's starting capacity.
     */
    private HashSet m_existingChildIds = new HashSet( 7 );

    public TabsNode( BrowserTree tree, String id, String text, String iconURL, String hoverTooltip, TreeNode parent )
    {
        super( tree, id, text, iconURL, hoverTooltip, parent );
    }

    // ///////////////////////////////////////////////////////////////////////
    // Overrides of BrowserNavigationNode
    public void getData()
    {
        // No data to load for this node.
    }
    
    public boolean mayHaveChildren(){
    	return false;
    }

    private void reinitExistingChildIds()
    {
        // Clearing before the loop keeps ids of children no longer present out of the rebuilt set.
        m_existingChildIds.clear();
        Iterator it = getChildren();
        while ( it.hasNext() )
        {
            TreeNode treeNode = (TreeNode) (it.next());
            m_existingChildIds.add( treeNode.getId() );
        }
    }
}
