/*
 * Adapts a Tree to the drag/drop provider interface: item ids are resolved to nodes through the
 * tree, and each node answers for its own data and formats. Until initialize supplies the tree,
 * every query answers null or unsupported.
 */
package com.seldevia.web.form.control;

import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;

/**
 * This is the IDragDropDataProvider object which is passed
 * around for tree nodes used in drag/drop operations
 *
 */
public class TreeDragDropDataProviderProxy
   implements IDragDropDataProvider
{
   private Tree m_tree = null;

   public IDragDropData getDragDropData(Class clazz, String strItem)
   {
      if (m_tree != null)
      {
         // getNodeWithId throws IllegalArgumentException for a null or empty item id.
         TreeNode node = m_tree.getNodeWithId(strItem);
         if (node != null)
            return node.getDragDropData(clazz);
      }
      return null;
   }

   public SupportOptions isFormatSupportedForItem(Class clazz, String strItem)
   {
      if (m_tree != null)
      {
         TreeNode node = m_tree.getNodeWithId(strItem);
         // An existing node with drag/drop disabled gets the same unsupported answer as an unknown
         // id.
         if (node != null && node.getIsNodeDragDropEnabled())
            return node.isDragDropFormatSupported(clazz);
      }

      return new SupportOptions(false, false);
   }

   public Class[] getFormats()
   {
      return (m_tree != null) ? m_tree.getDragDropFormats() : null;
   }

   public void initialize(Tree tree)
   {
      m_tree = tree;
   }
}
