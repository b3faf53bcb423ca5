/*
 * Tree node for the parent applications entry that loads no data itself but, unlike the actions,
 * components, dashboards, roles and tabs nodes, reports that children may exist.
 */
package com.seldevia.webcomponent.library.imaging.configuration.treeview;

import com.seldevia.imaging.processmanager.control.BrowserNavigationNode;
import com.seldevia.imaging.processmanager.control.BrowserTree;
import com.seldevia.web.form.control.TreeNode;

/**
 * Node represents Parent Applications
 * 
 */
public class ParentApps extends BrowserNavigationNode
{
	public ParentApps( BrowserTree tree, String id, String text, String iconURL, String hoverTooltip, TreeNode parent )
	{
		super( tree, id, text, iconURL, hoverTooltip, parent );
	}

	public void getData()
	{
		// No data to load for this node.
	}

	public boolean mayHaveChildren()
	{
		return true;
	}
}// class
