/*
 * Converts both ways between a node of a given tree and a function declaration string.
 */
package com.seldevia.web.test;

import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;

public interface ITreeNodeIdentifierFunctionProvider {
	TreeNode getTreeNode(Tree tree, String functionDeclaration);

	String getFunctionDeclaration(Tree tree, TreeNode treeNode);
}
