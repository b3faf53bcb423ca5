/*
 * Maps folder tree nodes to and from a readable TreeNodeIdentifier(path=...) declaration.
 * getFunctionDeclaration turns a node's unique id into a folder path through FolderUtil.
 * getTreeNode parses the declaration's arguments, turns the path back into folder ids and looks
 * the node up by that id.
 */
package com.seldevia.web.test;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.docbase.FolderUtil;

public class DocbaseFolderTreeNodeIdentifierFunctionProvider extends TreeNodeIdentifierFunctionProvider {
	private static final String TREENODE_IDENTIFIER_FUNCTION_NAME = "TreeNodeIdentifier";

	public DocbaseFolderTreeNodeIdentifierFunctionProvider() {
		super();
	}

	/*
	 * @see com.seldevia.web.test.ITreeNodeIdentifierFunctionProvider#getTreeNode(Tree, String)
	 */
	public TreeNode getTreeNode(Tree tree, String functionDeclaration) {
		ArgumentList identifiers = getFunctionArgList(functionDeclaration);
		// With no path argument, or an empty one, the lookup runs with an empty unique id.
		String uniqueId = ""; 
		String path = identifiers.get("path");
		if(path != null && path.length() > 0){
			uniqueId += FolderUtil.getFolderIdsFromPath(path);
		}
		return TreeNodeIdentifierFunction.getTreeNodeUsingUniqueId(tree, uniqueId);
	}

	/*
	 * @see com.seldevia.web.test.ITreeNodeIdentifierFunctionProvider#getFunctionDeclaration(Tree, TreeNode)
	 */
	public String getFunctionDeclaration(Tree tree, TreeNode treeNode) {
		String uniqueId = treeNode.getUniqueId();
		String path = FolderUtil.getFolderPathFromIds(uniqueId);
		return "TreeNodeIdentifier(path=" + path + ")";
	}
}
