package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.treeview.BrowserTreeComponent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Tree node for a docbase; children come from the docbase-level configuration and need a session
 * first.
 */
public final class DocbaseNavigationNode extends BrowserNavigationNode {

	public DocbaseNavigationNode(BrowserTree browsertree, String s, String s1,
			String s2, String s3, TreeNode treenode) {
		super(browsertree, s, s1, s2, s3, treenode);
		m_tree = browsertree;
	}

	/**
	 * Always reports children so the node can be expanded before anything is loaded.
	 */
	public boolean mayHaveChildren() {
		return true;
	}

	/**
	 * Without a session only authentication is requested and no children are added on this call.
	 */
	public void getData() {
		String s = getDocbaseName();
		boolean flag = !SessionManagerHttpBinding.isConnectedToDocbase(s);
		if (flag)
			((BrowserTreeComponent) m_tree.getForm())
					.requestDocbaseAuthentication(s);
		else
			addDocbaseNodes(s);
	}

	/**
	 * Merges configured nodes into existing children by id: new ones are added, existing ones
	 * kept, and unmatched old ones removed.
	 */
	private void addDocbaseNodes(String s) {
		int i = getChildrenCount();
		Hashtable hashtable = null;
		if (i > 0) {
			hashtable = new Hashtable(i);
			for (Iterator it = getChildren(); it.hasNext();) {
				TreeNode treenode = (TreeNode) it.next();
				hashtable.put(treenode.getId(), treenode);
			}

		}
		Iterator it1 = m_tree.getDocbaseLevelNodes(s);
		// Config is read lazily on first expansion for this docbase.
		if (it1 == null) {
			BrowserTreeComponent browsertreecomponent = (BrowserTreeComponent) m_tree
					.getForm();
			browsertreecomponent.readDocbaseLevelConfig(s);
			it1 = m_tree.getDocbaseLevelNodes(s);
		}
		for (; it1.hasNext();) {
			BrowserTree.NodeWrapper nodewrapper = (BrowserTree.NodeWrapper) it1
					.next();
			try {
				TreeNode treenode1 = nodewrapper.createBrowserNode(s);
				if (hashtable == null || !hashtable.containsKey(treenode1.getId()))
					addChild(treenode1);
				else
					hashtable.remove(treenode1.getId());
			} catch (Throwable throwable) {
				// A node that fails to build is skipped so one bad entry does not stop the others.
				continue;
			}
		}

		// Nodes left over in the table no longer exist at docbase level
		if (hashtable != null) {
			for (Enumeration enumeration = hashtable.keys(); enumeration
					.hasMoreElements(); removeChild((TreeNode) hashtable
					.get((String) enumeration.nextElement())))
				;
		}
	}

	private BrowserTree m_tree;
}
