package com.seldevia.web.form.control;

import com.seldevia.web.dragdrop.IDragDropData;

/**
 * This is the IDragDropData object which is passed
 * around for tree controls.
 *
 */
public class TreeDragDropData implements IDragDropData
{
   /**
    * Keeps the tree with the node so that a drop handler can tell which tree the node came from.
    */
   private Tree m_tree = null;
   private TreeNode m_treeNode = null;


    /**
     * Constructs a valid tree drag drop object with the root tree and tree
     * node to be manipulated.
     *
     * @param tree  the root tree
     * @param node  the tree node to be manipulated
     */
   public TreeDragDropData(Tree tree, TreeNode node)
   {
      m_tree = tree;
      m_treeNode = node;
   }

    /**
     * Returns the root tree of the object
     *
     * @return The root tree of the object
     */
   public Tree getTree()
   {
      return m_tree;
   }

    /**
     * Returns the tree node of the object
     *
     * @return The tree node of the object
     */
   public TreeNode getTreeNode()
   {
      return m_treeNode;
   }
}
