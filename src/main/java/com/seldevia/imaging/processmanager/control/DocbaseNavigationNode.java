/*
 * Tree node for a docbase that always reports that it may have children and loads them on demand.
 * When the session is not connected to the docbase, it asks the tree's form to authenticate
 * instead of loading. When connected, it merges the configured docbase-level nodes into the
 * current children. New ids are added, matching ids keep their existing child, and children no
 * longer configured are removed.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.treeview.BrowserTreeComponent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public final class DocbaseNavigationNode extends BrowserNavigationNode {

	public DocbaseNavigationNode(BrowserTree browsertree, String id, String iconPath,
			String label, String docbaseName, TreeNode parent) {
		super(browsertree, id, iconPath, label, docbaseName, parent);
		m_tree = browsertree;
	}

	public boolean mayHaveChildren() {
		return true;
	}

	/**
	 * Children change only when connected; otherwise only the authentication request is made.
	 */
	public void getData() {
		String docbaseName = getDocbaseName();
		boolean notConnected = !SessionManagerHttpBinding.isConnectedToDocbase(docbaseName);
		if (notConnected)
			((BrowserTreeComponent) m_tree.getForm())
					.requestDocbaseAuthentication(docbaseName);
		else
			addDocbaseNodes(docbaseName);
	}

	/**
	 * Existing children are indexed by id. Each configured node whose id matches is taken out of
	 * the table, so what remains are the children to drop. For example, children a and b with
	 * configured b and c: c is added, b is kept and a is removed.
	 */
	private void addDocbaseNodes(String docbaseName) {
		int childCount = getChildrenCount();
		Hashtable childrenById = null;
		if (childCount > 0) {
			childrenById = new Hashtable(childCount);
			for (Iterator it = getChildren(); it.hasNext();) {
				TreeNode child = (TreeNode) it.next();
				childrenById.put(child.getId(), child);
			}

		}
		Iterator configuredNodes = m_tree.getDocbaseLevelNodes(docbaseName);
		// A null iterator means this docbase's config has not been read; reading it and asking
		// again supplies the nodes.
		if (configuredNodes == null) {
			BrowserTreeComponent browsertreecomponent = (BrowserTreeComponent) m_tree
					.getForm();
			browsertreecomponent.readDocbaseLevelConfig(docbaseName);
			configuredNodes = m_tree.getDocbaseLevelNodes(docbaseName);
		}
		for (; configuredNodes.hasNext();) {
			BrowserTree.NodeWrapper nodewrapper = (BrowserTree.NodeWrapper) configuredNodes
					.next();
			// A node that fails to build is skipped so the rest still load. An existing child
			// whose id would have matched it stays in the table and is removed below.
			try {
				TreeNode node = nodewrapper.createBrowserNode(docbaseName);
				if (childrenById == null || !childrenById.containsKey(node.getId()))
					addChild(node);
				else
					childrenById.remove(node.getId());
			} catch (Throwable throwable) {
				continue;
			}
		}

		// Nodes left over in the table no longer exist at docbase level
		if (childrenById != null) {
			// The removal runs in the loop's update clause, once for each remaining key.
			for (Enumeration enumeration = childrenById.keys(); enumeration
					.hasMoreElements(); removeChild((TreeNode) childrenById
					.get((String) enumeration.nextElement())))
				;
		}
	}

	private BrowserTree m_tree;
}
