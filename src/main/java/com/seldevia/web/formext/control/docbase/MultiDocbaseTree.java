package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.repository.Repository;
import com.seldevia.web.formext.repository.RepositoryPath;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tree whose top level lists several repositories under a synthetic root; each repository node is
 * expanded only after the user is connected to that repository.
 */
public class MultiDocbaseTree extends DocbaseFolderTree {
	public static final String EVENT_ONAUTHENTICATEANDEXPAND = "onauthenticateandexpand";
	public static final String METHOD_ONAUTHENTICATEANDEXPAND = "onAuthenticateAndExpand";

	private static final String s_strEventNames[] = { EVENT_ONAUTHENTICATEANDEXPAND };

	private String m_strRootNLS = "Documentum";
	public static final String ID_DCTM_ROOT = "_ROOT";
	private List m_DocbaseList = null;

	public MultiDocbaseTree() {
		super();
		setEventHandler(EVENT_ONAUTHENTICATEANDEXPAND, METHOD_ONAUTHENTICATEANDEXPAND, this);
	}

	/**
	 * {@inheritDoc}
	 */
	public void onInit(ArgumentList args) {
		// These flags are set before super.onInit so the base initialisation sees a hidden,
		// collapsed, unselected root.
		setExpandRoot(false);
		setShowRoot(false);
		setSelected(false);
		super.onInit(args);
		getDragDropSupportBuilder().setDropTargetEnabled(false);
		getDragDropSupportBuilder().setDragSourceEnabled(false);
		// Overrides the depth recorded by the base class during onInit, so it must stay after
		// super.onInit.
		m_nOriginalRootDepth = -2;

		// Without a docbase list the tree stays empty; nothing is created and the root is not
		// expanded.
		if (m_DocbaseList != null) {
			int iCount = m_DocbaseList.size();
			for (int i = 0; i < iCount; i++) {
				RepositoryPath path = (RepositoryPath) m_DocbaseList.get(i);
				String docbaseName = path.getRepositoryName();
				String docbrokerName = path.getDocbrokerName();
				String docbrokerPort = path.getDocbrokerPort();
				// Each entry must be a RepositoryPath; any other element type fails the cast. The
				// node id is '/' plus the repository name, e.g. "/sales".
				MultiDocbaseTreeNode docbaseNode = createDocbaseNode(docbaseName);
				docbaseNode.setDocbrokerName(docbrokerName);
				docbaseNode.setPort(docbrokerPort);
			}
			// Expanded once, after all repository nodes exist, so they all appear as children of
			// the root.
			m_rootNode.expandNode();
		}
	}

	/**
	 * Set Docbase list property.
	 * 
	 * @param docbaseList
	 *            the Docbase list property
	 */
	public void setDocbaseList(List docbaseList) {
		m_DocbaseList = docbaseList;
	}

    /**
     * Creates the root node in the tree.
     *
     * @param id The id of the node.
     * @param strLabel The label of the node.
     * @param type The type of the node.
     * @param iconName The name of the icon.
     * @param docbaseName The name of the repository.
     * @return The root node in tree.
     */
    public DocbaseFolderTreeNode createRootDocbaseNode(String id, String strLabel, String type, String iconName, String docbaseName) {
        // All arguments are ignored: the root always gets the fixed id ID_DCTM_ROOT and the root
        // label, which later code relies on to recognise repository nodes as its direct children.
        DocbaseFolderTreeNode rootNode = new DocbaseFolderTreeNode(this, ID_DCTM_ROOT, null, m_strRootNLS, null, null, null);
        // Stored so that createDocbaseNode can attach repository nodes to this root.
        m_rootNode = rootNode;
        return rootNode;
    }

	/**
	 * Creates a repository node in the tree.
	 * 
	 * @param docbaseName
	 *            The name of the repository
	 * @return The repository node.
	 */
	protected MultiDocbaseTreeNode createDocbaseNode(String docbaseName) {
		// Requires m_rootNode to be set already by createRootDocbaseNode, otherwise the node has
		// no parent.
		return new MultiDocbaseTreeNode(this, '/' + docbaseName, m_strIconDocbase, docbaseName,
				"docbase", docbaseName, m_rootNode);
	}

	public void setRootPath(String rootPath) {
		// The root is always the synthetic multi-repository root, so any attempt to set a path
		// throws.
		throw new IllegalArgumentException("RootPath is not allowed to be set");
	}

	/**
	 * Expands the focused node; for a repository that is not yet authenticated,
	 * the expand is deferred until the user has been authenticated.
	 */
	public void onExpand(Tree tree, ArgumentList parms) {

		DocbaseFolderTreeNode clickedNode = (DocbaseFolderTreeNode) tree.getNodeWithId(tree.getFocusNode());

		boolean continueExpand = true;
		// Only direct children of the synthetic root are repository nodes; deeper folders expand
		// without any connection check.
		if (clickedNode != null && clickedNode.getParent() != null
				&& ID_DCTM_ROOT.equals(clickedNode.getParent().getId())) {
			// user expanding a docbase, check and see if authentication is needed
			String docbaseName = clickedNode.getDocbaseName();
			String docbrokerName = null;
			String docbrokerPort = null;
			if (clickedNode instanceof MultiDocbaseTreeNode) {
				MultiDocbaseTreeNode node = (MultiDocbaseTreeNode) clickedNode;
				docbrokerName = node.getDocbrokerName();
				docbrokerPort = node.getPort();
			}

			if (!SessionManagerHttpBinding.isConnectedToDocbase(docbaseName)) {
				// docbase is not authenticated, fire the client event to authenticate
				ArgumentList eventArgs = new ArgumentList();

				// tell session manager which docbase we're authenticating against
				eventArgs.add("docbase", docbaseName);

				// tell the session manager not to fire an event after
				// authentication is complete.
				eventArgs.add("suppressLoginEvent", "true");
				// Docbroker name and port stay null when the node is not a MultiDocbaseTreeNode.
				eventArgs.add("docbroker", docbrokerName);
				eventArgs.add("docbrokerPort", docbrokerPort);

				getForm().setClientEvent(getAuthenticateAndExpandEventName(), eventArgs);
				// The expand is resumed from onAuthenticateAndExpand once the login succeeds;
				// until then the node stays collapsed.
				continueExpand = false; // cancel the onExpand until authentication is complete
			}
		}

		if (continueExpand) {
			super.onExpand(tree, parms); // do the expand as usual
		}
	}

	/**
	 * Returns the name of the client event used to authenticate the user
	 * against a repository before its node is expanded.
	 */
	String getAuthenticateAndExpandEventName() {
		// Prefixed with the element name so several trees on one page get distinct client events,
		// e.g. "tree1_authenticateAndExpand"; the tag registers its script handler under this same
		// name.
		return getElementName() + "_" + "authenticateAndExpand";
	}

	/**
	 * Picks up docbase name from the authenticateAndExpand client event and
	 * launches the authentication action; the node is expanded once the
	 * repository is connected.
	 * 
	 * @param control
	 *            the control
	 * @param parms
	 *            the ArgumentList
	 */
	public void onAuthenticateAndExpand(Control control, ArgumentList parms) {
		// Captured as finals so the anonymous completion listener can use them after the action
		// finishes.
		final Component comp = (Component) this.getForm();
		final MultiDocbaseTree tree = this;

		// extract the docbase name from the argument list
		final String docbaseName = parms.get("docbase");

		ActionService.execute("launchauthenticate", parms, comp.getContext(), comp, new IActionCompleteListener() {
			public void onComplete(String actionId, boolean success, Map map) {
				// Expands only when this action completed successfully and the repository is now
				// connected; a cancelled or failed login leaves the node collapsed.
				if (actionId.equals("launchauthenticate") && success) {
					if (SessionManagerHttpBinding.isConnectedToDocbase(docbaseName)) {
						// Passes null arguments; onExpand ignores them except when forwarding them
						// to super.onExpand.
						onExpand(tree, null);
					}
				}
			}
		});
	}

	/**
	 * Return a list of selected paths in the tree.
	 * 
	 * @return the selected paths
	 */
	public List getSelectedPaths() {
		TreeNode selectedNodes[] = getSelectedNodes();
		if (selectedNodes == null) {
			return null;
		}

		int iNodeCount = selectedNodes.length;
		if (iNodeCount == 0) {
			return null;
		}

		ArrayList paths = new ArrayList();
		for (int i = 0; i < iNodeCount; i++) {
			DocbaseFolderTreeNode node = (DocbaseFolderTreeNode) selectedNodes[i];
			StringBuffer path = new StringBuffer(256);
			Repository repo = null;
			// Walks from the selected node up toward the root, prepending each folder label, so
			// the path reads from top to bottom, e.g. "/Cabinet/Folder".
			while (node != null) {
				// Accumulate path
				if (!ID_DCTM_ROOT.equals(node.getId())) {
					if ("docbase".equals(node.getType())) {
						if (node instanceof MultiDocbaseTreeNode) {
							MultiDocbaseTreeNode docbaseNode = (MultiDocbaseTreeNode) node;
							repo = new Repository();
							repo.setDocbrokerName(docbaseNode.getDocbrokerName());
							repo.setRepositoryName(docbaseNode.getDocbaseName());
							repo.setDocbrokerPort(docbaseNode.getPort());
							// Stops the walk at the repository node; the root is never reached on
							// that branch.
							break;
						}
					} else {
						StringBuffer temp = new StringBuffer(256);
						temp.append("/");
						temp.append(node.getLabel());
						temp.append(path);
						path = temp;
					}
				}
				node = (DocbaseFolderTreeNode) node.getParent();
			}
			// A selection with neither a repository nor a folder label, such as a repository-type
			// node of another class, adds no entry.
			if (repo != null || path.length() > 0) {
				RepositoryPath repositoryPath = new RepositoryPath();
				repositoryPath.setRepository(repo);
				repositoryPath.setPath(path.toString());
				paths.add(repositoryPath);
			}
		}
		return paths;
	}

	/**
	 * Get event names.
	 * 
	 * @return Array of event names.
	 */
	public String[] getEventNames() {
		// Appends this control's event to the inherited ones so the framework will dispatch it.
		return Util.concatarray(super.getEventNames(), s_strEventNames);
	}

}
