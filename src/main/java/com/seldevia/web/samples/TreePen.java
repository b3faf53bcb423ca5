/*
 * Test form that fills every tree control from tree1 to tree25 with the same fixed node hierarchy
 * on init. When a tree is clicked, it prints the selected node's value and label.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;

public class TreePen extends Form {
	private static final String BASEICONFOLDER = "/wdk/theme/";
	private static final String BRAND = "documentum";
	private static final String ICONFOLDER = "icons/type/";
	private static final String TESTICON = "t_docbase_16.gif";
	private static final int MAXTESTS = 25;

	public void onInit(ArgumentList list) {		
		// The loop runs from 1 to MAXTESTS inclusive, so the control names are tree1 through
		// tree25.
		for(int i=1; i <= MAXTESTS; i++) {
			createTestObjects("tree" + i);
		}
	}

	public static void onClickTree(Tree tree, ArgumentList arglist) throws Exception {
		System.out.println("...called onClickTree in page");
		System.out.println("...selected name is " + tree.getValue());

		// The tree's value is used as a node id and resolved back to the node to print its label.
		TreeNode node = tree.getNodeWithId(tree.getValue());
		System.out.println("...selected label is " + node.getLabel());
	}

	/**
	 * Builds a root with four children. node3 holds two expanded subnodes, each with two leaves,
	 * and one of those leaves is disabled.
	 */
	public void createTestObjects(String treeName) {
		// create objects
		Tree tree = (Tree)getControl(treeName, Tree.class);
		TreeNode root = tree.createRootNode("root", null, "Root");
		// The icon path joins the base folder, the brand, the icon folder and the file name with
		// slashes.
		root.setIcon(BASEICONFOLDER + BRAND + "/" + ICONFOLDER + TESTICON);
		root.setNodeState(TreeNode.STATE_EXPANDED);

		TreeNode clicked = tree.createNode("node1", null, "Node 1", root);

		TreeNode node2 = tree.createNode("node2", null, "Node 2", root);

		TreeNode node3 = tree.createNode("node3", null, "Node 3", root);
		node3.setNodeState(TreeNode.STATE_EXPANDED);

		TreeNode notClicked = tree.createNode("node4", null, "Node 4", root);

		TreeNode subNode1 = tree.createNode("subnode1", null, "Sub Node 1", node3);
		subNode1.setNodeState(TreeNode.STATE_EXPANDED);
		TreeNode subNode2 = tree.createNode("subnode2", null, "Sub Node 2", node3);
		subNode2.setNodeState(TreeNode.STATE_EXPANDED);

		TreeNode child = tree.createNode("subsubnode1", null, "SubSub Node 1", subNode1);
		TreeNode child2 = tree.createNode("subsubnode2", null, "SubSub Node 2", subNode1);
		TreeNode child3 = tree.createNode("subsubnode3", null, "SubSub Node 3", subNode2);
		child3.setEnabled(false);
		TreeNode child4 = tree.createNode("subsubnode4", null, "SubSub Node 4", subNode2);

		// node1 and node4 are never set to expanded, so whether these single children show depends
		// on the tree's default node state.
		TreeNode invis1 = tree.createNode("invis1", null, "Invisible 1", clicked);

		TreeNode invis2 = tree.createNode("invis2", null, "Invisible 2", notClicked);
	}
}
