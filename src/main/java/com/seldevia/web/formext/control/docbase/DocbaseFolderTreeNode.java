package com.seldevia.web.formext.control.docbase;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.control.dragdrop.ChildIdData;
import com.seldevia.web.formext.control.dragdrop.LockData;
import com.seldevia.web.formext.control.dragdrop.ObjectIdData;
import com.seldevia.web.formext.docbase.DocbaseLockIconUtil;
import com.seldevia.web.formext.docbase.HiddenObjectUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a node in a repository folder tree. The folders and/or cabinets
 * for the repository are shown as a tree in a DocbaseFolderTree object.
 *
 */
public class DocbaseFolderTreeNode extends TreeNode
{
   /**
    * Represents an object of type dm_cabinet in the repository
    */
   public static final String TYPE_CABINET = "dm_cabinet";
   /**
    * Represents the docbase head node. Cabinets are displayed as
    * children of a head node.
    */
   public static final String TYPE_DOCBASE = "docbase";
   /**
    * Represents an object of type dm_folder in the repository.
    */
   public static final String TYPE_FOLDER = "dm_folder";
   /**
    * Represents an object of type dm_document in the repository.
    */
   public static final String TYPE_DOCUMENT = "dm_document";
   /**
    * Ids of the child nodes already added to this node
    */
   private HashSet m_existingChildIds = new HashSet(7);
   /**
    * Object type of the node. Can be a cabinet or folder.
    */
   private String m_strType = null;
   /**
    * The UserName of the user who is holding the lock on this node (if any)
    */
   private String m_strLockOwner = null;
   /**
    * The docbase that contains the folder or cabinet with which this tree node
    * is associated
    */
   private String m_strDocbase = null;
   /**
    * Indicates whether or not the node has children
    */
   protected boolean m_bMayHaveChildren = true;
   /**
    * Number of children that are currently hidden based on the showMore
    * setting. If this is -1 it means that the number of hidden nodes needs
    * to be determined
    */
   private int m_nHiddenChildrenCount = 0;
   /**
    * The "show more items" node, if any
    */
   private TreeNode m_showMoreNode = null;
   /**
    * The DocbaseFolderTree to which this node belongs
    */
   private DocbaseFolderTree m_doctree = null;
   private static NlsResourceBundle g_nlsResourceBundle = null;
   private static final String RESOURCE_BUNDLE = "com.seldevia.web.formext.control.docbase.DocbaseFolderTreeNlsProp";
   /**
    * The id of the "show more items" node.
    */
   static final String SHOW_MORE_NODEID = "SHOW_MORE_ITEMS_NODE_ID";
   /**
    * The id of the "show entire tree" node.
    */
   static final String SHOW_ENTIRE_TREE_NODEID = "SHOW_ENTIRE_TREE_NODEID";
   private static final int UNDETERMINED_HIDDEN_CHILD_COUNT = -1;
   /**
    * An IDocbaseFolderTreeNodeDataHelper implementation that helps to
    * retrieve the data for child nodes. If this is null, DocbaseFolderTreeNode
    * performs a standard query to retrieve folders and cabinets.
    */
   protected IDocbaseFolderTreeNodeDataHelper m_dataHelper = null;

   /**
     * Creates a tree node for a DocbaseFolderTree representing a cabinet or
     * folder object in the repository.
     *
     * @param tree      The DocbaseFolderTree to which this node will be added
     * @param strId     A unique id within the tree. This can be the same
     *                  as the object id, or may have other information appended
     *                  to make it unique.
     * @param strIcon   The icon to use to display this node
     * @param strLabel  The text to use to display this node
     * @param strType   The object type. Can be any subtype of
     * 						dm_cabinet or dm_folder as well as dm_cabinet
     * 						and dm_folder.
     * @param strDocbase The docbaseName associated with this node in the tree.
     * 						 This value will be used as the Docbase of the
     * 						 session when performing any operations that involve
     * 						 this node.
     * @param node  The parent tree node or null if this is a root node.
     */
   public DocbaseFolderTreeNode(DocbaseFolderTree tree, String strId, String strIcon, String strLabel, String strType,
           String strDocbase, TreeNode node)
   {
      super(tree, strId, strIcon, strLabel, node);
      // The field is kept as the DocbaseFolderTree type so tree-specific settings and node
      // creation can be reached without casting m_tree.
      m_doctree = tree;
      // The docbase is set before the type, and both after the super constructor, so the node is
      // fully described before any drag/drop flags are applied.
      setDocbaseName(strDocbase);
      setType(strType);
   }

   /**
    * Internal. Sets the type of the node. Should only be specified for
    * nodes of type dm_folder or subtypes of dm_folder,
    * dm_cabinet, or subtypes of dm_cabinet.
    *
    * @param strType  Object type name (e.g. dm_cabinet)
    */
   public final void setType(String strType)
   {
      m_strType = strType;
      // Only dm_folder and its subtypes get drag/drop flags here: drops are accepted onto the
      // node, never above or below it. Other types keep the defaults from TreeNode.
      if (strType != null
      	&& (strType.equalsIgnoreCase(TYPE_FOLDER) || TypeUtil.isSubtypeOf(strType, TYPE_FOLDER)))
      {
         setIsNodeDragDropEnabled(true);
         setIsDropAboveNodeEnabled(false);
         setIsDropBelowNodeEnabled(false);
         setIsDropOverNodeEnabled(true);
      }
   }

   /**
    * Gets the object type of the node. Should only be specified for
    * nodes of type dm_folder or subtypes of dm_folder, dm_cabinet,
    * or subtypes of dm_cabinet.
    *
    * @return The object type name.
    */
   public final String getType()
   {
      return m_strType;
   }

   /**
    * Sets the name of the user who is holding the lock on the folder or cabinet
    * represented by this node (if any). This value is utilized to determine if
    * a lock icon needs to be displayed for this node.
    *
    * @param strLockOwner UserName holding the lock on the corresponding object.
    */
   public final void setLockOwner(String strLockOwner)
   {
      m_strLockOwner = strLockOwner;
   }

   /**
    * Gets the name of the user who is holding the lock on the object for the
    * node (if any).
    *
    * @return UserName of the user holding the lock on the corresponding object.
    */
   public final String getLockOwner()
   {
      return m_strLockOwner;
   }

   /**
    * Sets the docbaseName for the node. The docbaseName is used to indicate
    * not only the docbase in which this folder resides, but is also utilized
    * as a way to store the session to be used when involing DFC APIs on the
    * corresponding folder.
    *
    * @param strDocbase Name of the docbase associated with this node.
    */
   public final void setDocbaseName(String strDocbase)
   {
      m_strDocbase = strDocbase;
   }

   /**
    * Gets the name of the docbase associated with the object corresponding to
    * this node. The docbaseName is used to indicate not only the docbase in
    * which this folder resides, but is also utilized as a way to store the
    * session to be used when involing DFC APIs on the corresponding folder.
    *
    * @return strDocbase
    */
   public final String getDocbaseName()
   {
      return m_strDocbase;
   }

   /**
    * Gets the children of this tree node. This method is called from
    * the tree framework when the child data needs to be retrieved.
    */
   public void getData()
   {
      // ensure we don't have a lingering Show More Items node
      if(m_showMoreNode != null){
         // A "show more" node from an earlier expansion is removed first, so it is neither counted
         // as a child nor recorded as an existing child id below.
         removeChild(m_showMoreNode);
         m_showMoreNode = null;
      }
      // The set of known child ids is rebuilt from the current children, so rows already shown are
      // skipped when the query runs again.
      reinitExistingChildIds();
      boolean bEnableFolderShowMore = DocbaseFolderTree.getFolderShowMoreNodeEnabled();
      if(!bEnableFolderShowMore)
      {
         // With "show more" disabled, nothing is ever counted as hidden, so every child is loaded.
         setHiddenChildrenCount(0);
      }
      // If the hidden children count is -1 we need to determine how many
      // children exist but are currently not shown. If the total children
      // count is below the threshold then proceed to show all children
      if(getHiddenChildrenCount() == UNDETERMINED_HIDDEN_CHILD_COUNT)
      {
         // An undetermined count (-1) becomes the real child count, which costs a count query.
         // With a threshold of 50 and 30 children, the count drops back to 0 and all children are
         // shown; with 80 children, 80 stay hidden.
         setHiddenChildrenCount(getChildCount());
         if(getHiddenChildrenCount() <= DocbaseFolderTree.getFolderShowMoreThreshold())
         {
            // below the threshold - proceed to show the children
            setHiddenChildrenCount(0);
         }
      }
      // This is the id segment of the selected node directly below this node, or null when the
      // selection is not beneath this node.
      String strSelectionChildId = getSelectionChildId();
      if(m_dataHelper == null){
         // use query to retrieve cabinets and folders
         String strPrefix = getNodePrefix(strSelectionChildId);
         String strObjectId = null;
         // A selection id with a "prefix:" part belongs to an optional-node data helper, not to a
         // folder, so it is not used to narrow the folder query.
         if(strPrefix == null)
            strObjectId = strSelectionChildId;
         String strQuery = getQueryString();
         // if there is a selection Id and there are hidden children
         // we need to limit our results because we are searching for
         // an object that will be in view if we find it.
         // With no selection child Id and hidden children, no children are added (yet).
         if(strSelectionChildId != null || getHiddenChildrenCount() == 0){
            // remember the child count before adding so that it can be
            // determined whether a child was actually added
            int nChildCountBeforeAdd = 0;
            if(bEnableFolderShowMore){
               // The size before the query is taken only when "show more" is enabled, because only
               // then can the hidden count need decrementing.
               nChildCountBeforeAdd = getChildren(true).size();
            }
            // Narrowing the query to the selected object loads just that one child out of the
            // hidden set, so the selection can be shown without loading every sibling.
            if(strObjectId != null && getHiddenChildrenCount() > 0)
               strQuery = modifyDqlToSearchForObject(strQuery, strObjectId);
            // Rows whose ids are already children are skipped inside addChildNodes, so a child
            // shown earlier is not added twice.
            addChildNodes(strQuery);
            // if a child was actually added then decrement our hidden count
            if(strObjectId != null && getHiddenChildrenCount() > 0 && getChildren(true).size() > nChildCountBeforeAdd)
               setHiddenChildrenCount(getHiddenChildrenCount() - 1);
            // optional nodes are not inserted below the docbase root
            if(!isDocbaseRoot()){
               // while children are hidden only the selected child is looked for
               if(strSelectionChildId != null && getHiddenChildrenCount() > 0){
                  // Passing the selection id limits the optional data helpers to the selected
                  // object; passing null loads all optional nodes.
                  insertOptionalNodes(strSelectionChildId);
               } else {
                  insertOptionalNodes(null);
               }
            }
            // Sorting runs after all folders and optional nodes are added, so optional nodes are
            // ordered together with the folders.
            if(m_doctree.getEnableTreeNodeSort()){
               sortData();
            }
         }
      }
      // there is a data helper defined
      else {
         // if a single child was specified get data only for that item when
         // within the "showMore" threshold
         if(strSelectionChildId != null && getHiddenChildrenCount() > 0){
            // Get data for the child specified.
            if(m_dataHelper.addSpecifiedChildNode(strSelectionChildId)){
               // The hidden count drops by one only when the helper reports that it actually added
               // the selected child.
               setHiddenChildrenCount(getHiddenChildrenCount() - 1);
            }
         }else
            m_dataHelper.addChildNodes();
         // For helper-supplied children, sorting also requires the helper to declare its data
         // sortable.
         if(m_dataHelper.isChildDataSortable() && m_doctree.getEnableTreeNodeSort()){
            sortData();
         }
      }
      // if there are hidden children we need to display a "show more items" node.
      if(getHiddenChildrenCount() > 0){
         // The message key is fixed here; the numeric limit below comes from the resource bundle.
         String key = "DocbaseFolderTreeMaxFolderMessage";
         // The limit is read from the resource bundle as text and parsed, so a non-numeric value
         // there throws NumberFormatException.
         Integer maxFolderToShowNumber = Integer.valueOf(getResourceBundle().getString("DocbaseFolderTreeMaxFolderToShow", LocaleService.getLocale()));
         String msg;
         // Above the absolute maximum, the node only shows a message: it cannot be selected and
         // has no icon.
         if(getChildCount() > maxFolderToShowNumber.intValue()){
            // We have exceeded the absolute MAX folders to show.
            Object[] args = new Object[] { maxFolderToShowNumber };
            msg = getResourceBundle().getString(key, args, LocaleService.getLocale());
            m_showMoreNode = new TreeNode(m_doctree, SHOW_MORE_NODEID, null, msg, this);
            m_showMoreNode.setNodeState(3);
            m_showMoreNode.setSelectable(false);
            m_showMoreNode.setIcon(null);
         }else{
            // Below the maximum, the label states how many children are hidden, and the node stays
            // selectable so the user can reveal them.
            String nlsIdForMsg = getShowMoreNodeLabelNlsId();
            Object[] args = new Object[] { new Integer(getHiddenChildrenCount()) };
            msg = getResourceBundle().getString(nlsIdForMsg, args, LocaleService.getLocale());
            m_showMoreNode = new TreeNode(m_doctree, SHOW_MORE_NODEID, null, msg, this);
            m_showMoreNode.setNodeState(3);
         }
      }
   }

   /**
    * Called by the tree framework when the node is collapsed
    *
    * @param bKeepChildren Indicates whether or not the children of the node
    * 				        should remain defined
    */
   public void collapseNode(boolean bKeepChildren)
   {
      // The selection is read before collapsing because collapsing can move it to this node when a
      // descendant was selected.
      String strPrevNodeSelection = m_tree.getValue();
      super.collapseNode(bKeepChildren);
      // When children are discarded, the hidden count is reset to undetermined (-1), so the next
      // getData counts children again.
      if(!bKeepChildren){
         // reinitialize our count of hidden children
         this.setHiddenChildrenCount(UNDETERMINED_HIDDEN_CHILD_COUNT);
      }
      // If collapsing changed the selection, swap the folder icons of the
      // previously and newly selected nodes.
      String strNewNodeSelection = m_tree.getValue();
      // This assumes the tree always has a selected value, since equals is called on it directly.
      if(!strPrevNodeSelection.equals(strNewNodeSelection)){
         DocbaseFolderTreeNode selNode = (DocbaseFolderTreeNode) m_tree.getNodeWithId(strPrevNodeSelection);
         if(selNode != null)
            selNode.closeFolder();
         // The new selection is expected to be a DocbaseFolderTreeNode that still exists; a null
         // lookup result here would throw.
         selNode = (DocbaseFolderTreeNode) m_tree.getNodeWithId(strNewNodeSelection);
         selNode.openFolder();
      }
   }

   /**
    * Gets a value indicating whether the node may possibly have any child nodes
    *
    * @return Whether or not the node may have children.
    */
   public boolean mayHaveChildren()
   {
      return m_bMayHaveChildren;
   }

   /**
    * Sets whether or not this node may have children
    *
    * @param bMayHaveChildren Whether or not this node may have children
    */
   public void setMayHaveChildren(boolean bMayHaveChildren)
   {
      m_bMayHaveChildren = bMayHaveChildren;
   }

   /**
    * Sets the number of hidden children. This values is represented as -1
    * (undetermined) or as a non-negative integer value (determined).
    * This method should only be used internally.
    *
    * @param nCount Number of hidden children or -1 (undetermined)
    */
   public void setHiddenChildrenCount(int nCount)
   {
      m_nHiddenChildrenCount = nCount;
   }

   /**
    * Gets the number of hidden children. This value is represented as -1
    * (undetermined) or as a non-negative integer value (determined).
    *
    * @return The number of hidden children or -1 (undetermined)
    */
   public int getHiddenChildrenCount()
   {
      return m_nHiddenChildrenCount;
   }

   /**
    * Gets the IDocbaseFolderTreeNodeDataHelper implementation for this node
    *
    * @return IDocbaseFolderTreeNodeDataHelper implementation or null if none exists
    */
   public IDocbaseFolderTreeNodeDataHelper getDataHelper()
   {
      return m_dataHelper;
   }

   /**
    * Gets Drag/Drop data for the requested class.
    * <p>
    * If the class is ObjectIdData, the corresponding r_object_id will be returned
    * If the class is ChildIdData, the corresponding r_object_id will be returned as the childObjectId and
    *   the id of the parent node will be returned as the parentObjectId.
    * If the class is LockData, the r_object_id and the lock owner will be returned.
    *
    * @param dataClass Class requested.
    * @return Data or null if no data exists.
    */
   public IDragDropData getDragDropData(Class dataClass)
   {
      IDragDropData data = null;
      // Nodes without drag/drop enabled never supply data, whatever class is requested.
      if(getIsNodeDragDropEnabled()){
         // Data from TreeNode takes precedence; the helper and the built-in formats are only asked
         // when it returns nothing.
         data = super.getDragDropData(dataClass);
         if(data == null && isDragDropFormatSupported(dataClass).canDrop()){
            if(m_dataHelper != null){
               // A data helper gets the first chance to build the data, and the built-in formats
               // are only a fallback.
               data = m_dataHelper.getDragDropData(dataClass);
            }
            if(data == null){
               String strObjectId = getObjectId();
               if(dataClass.equals(ObjectIdData.class))
                  data = new ObjectIdData(strObjectId);
               else if(dataClass.equals(ChildIdData.class))
               {
                  // The parent is cast to DocbaseFolderTreeNode, so a ChildIdData request is only
                  // valid below another folder-tree node.
                  String strParentId = ((DocbaseFolderTreeNode)getParent()).getObjectId();
                  data = new ChildIdData(strObjectId, strParentId);
               }
               else if(dataClass.equals(LockData.class)){
                  data = new LockData(strObjectId, m_strLockOwner);
               }
            }
         }
      }
      return data;
   }

   /**
    * Returns whether ObjectIdData or ChildIdData is supported for this node.
    * <p>
    * If a data helper exists, it decides which formats are supported.
    *
    * @param dataClass Class requested.
    * @return Whether or not the class is supported.
    */
   public IDragDropDataProvider.SupportOptions isDragDropFormatSupported(Class dataClass)
   {
      boolean fDropSupported = false;
      boolean fDragSupported = false;
      if(getIsNodeDragDropEnabled()){
         // What TreeNode supports is kept; the type checks below only add support it lacks.
         fDropSupported = super.isDragDropFormatSupported(dataClass).canDrop();
         // Dragging is allowed by default for any enabled node, and only a node whose type is
         // exactly dm_cabinet is excluded below.
         fDragSupported = true;
         if(!fDropSupported){
            if(m_dataHelper == null){
               String strType = getType();
               if(strType != null && strType.length() > 0){
                  if(dataClass.equals(ObjectIdData.class)){
                     // check for cabinet, folder or document type
                     if(strType.equals(TYPE_CABINET) || strType.equals(TYPE_FOLDER) || strType.equals(TYPE_DOCUMENT) ||
                           TypeUtil.isSubtypeOf(strType, TYPE_CABINET) || TypeUtil.isSubtypeOf(strType, TYPE_FOLDER) || TypeUtil.isSubtypeOf(strType,
                           TYPE_DOCUMENT))
                        fDropSupported = true;
                     // Only the exact dm_cabinet type is excluded from dragging; cabinet subtypes
                     // stay draggable.
                     if(strType.equals(TYPE_CABINET))
                        fDragSupported = false;
                  }else if(dataClass.equals(ChildIdData.class)){
                     // check for folder or document type
                     if(strType.equals(TYPE_FOLDER) || strType.equals(TYPE_DOCUMENT) || TypeUtil.isSubtypeOf(strType, TYPE_FOLDER) || TypeUtil.isSubtypeOf(
                           strType, TYPE_DOCUMENT))
                        fDropSupported = true;
                  }
               }
            }else
               fDropSupported = m_dataHelper.isDragDropFormatSupported(dataClass);
         }
      }
      return new IDragDropDataProvider.SupportOptions(fDragSupported, fDropSupported);
   }

   /**
    * Sets the parent of this node, generally used when removing and adding
    * children.
    *
    * @param parent Parent node or null.
    */
   protected void setParent(TreeNode parent){
      super.setParent(parent);
   }

   /**
    * Sorts the child nodes of this node.
    */
   protected void sortData()
   {
      // This sorts all children of the node with the arguments 0 and 1 passed as given.
      Util.sortTreeNodeChildren(this, 0, 1);
   }

   /**
    * Gets the DQL statement that should be used to retrieve the folders and
    * cabinets to include in this tree node - if this is the head/docbase node
    * all cabinets associated with the docbase which this node represents will
    * be retrieved, if this is a node representing a folder all subfolders will
    * be retrieved.
    *
    * @return DQL statement
    */
   protected String getQueryString()
   {
      StringBuffer strQuery = new StringBuffer(200);
      // The docbase head node lists cabinets. A union of public cabinets and cabinets owned by the
      // current user covers private cabinets without showing other users' ones.
      if(isDocbaseRoot()){
         // Column 1 is upper(object_name), so "order by 1" sorts case-insensitively. addChildNodes
         // reads the remaining columns by name.
         final String strSearchTerm = "select upper(object_name),r_object_id,object_name,r_object_type,r_link_cnt,r_lock_owner";
         final String strHiddenCabinetFilter = " and a_is_hidden=false";
         final String strUnion = " union ";
         final String strOrderBy = " order by 1";
         // get the cabinets for the docbase
         final String strCabinetTable = " from dm_cabinet";
         final String strDocbaseCabinetFilter = " where (is_private=0)";
         final String strPrivateCabinetFilter = " where (owner_name=USER)";
         strQuery.append(strSearchTerm);
         strQuery.append(strCabinetTable);
         strQuery.append(strDocbaseCabinetFilter);
         // The hidden filter is added to each half of the union separately, since each select has
         // its own where clause.
         if(!HiddenObjectUtil.getShowHiddenObjectPreference())
            strQuery.append(strHiddenCabinetFilter);
         strQuery.append(strUnion);
         strQuery.append(strSearchTerm);
         strQuery.append(strCabinetTable);
         strQuery.append(strPrivateCabinetFilter);
         if(!HiddenObjectUtil.getShowHiddenObjectPreference())
            strQuery.append(strHiddenCabinetFilter);
         strQuery.append(strOrderBy);
      }else{
         String objId = getObjectId();
         strQuery.append("select upper(object_name),r_object_id,object_name,r_object_type,r_link_cnt,r_lock_owner ");
         if(HiddenObjectUtil.getShowHiddenObjectPreference()){
            // Reference objects (i_is_reference set) are excluded, whether or not hidden objects
            // are shown.
            strQuery.append("from dm_folder where (i_is_reference is null or i_is_reference = 0) and FOLDER(ID('");
         }else{
            strQuery.append("from dm_folder where a_is_hidden=false and (i_is_reference is null or i_is_reference = 0) and FOLDER(ID('");
         }
         // The object id is placed between the quotes of ID('...') without escaping.
         strQuery.append(objId);
         strQuery.append("')) order by 1");
      }
      return strQuery.toString();
   }

   /**
    * Modifies an existing DQL query to only retrieve information for the
    * specified object.
    *
    * @param strQuery    The DQL query
    * @param strObjectId The object for which to retrieve information
    * @return The modified DQL query.
    */
   protected static String modifyDqlToSearchForObject(String strQuery, String strObjectId)
   {
      String strRet = strQuery;
      String strWhereClause = " where ";
      // Only the first " where " in the query is changed; a later where clause, such as the second
      // branch of a union, is left as it is. The match ignores case, and without a where clause
      // the query is returned unchanged.
      int nIndex = strQuery.toLowerCase().indexOf(strWhereClause);
      if(nIndex != -1){
         StringBuffer newQuery = new StringBuffer(strQuery.length() + 40);
         // Example: "select x from dm_folder where a_is_hidden=false" becomes "select x from
         // dm_folder where r_object_id='ID' and a_is_hidden=false".
         newQuery.append(strQuery.substring(0, nIndex));
         newQuery.append(strWhereClause);
         newQuery.append("r_object_id='");
         // escape quotes so the id cannot end the DQL string literal
         newQuery.append(strObjectId == null ? null : strObjectId.replace("'", "''"));
         newQuery.append("' and ");
         newQuery.append(strQuery.substring(nIndex + strWhereClause.length()));
         strRet = newQuery.toString();
      }
      return strRet;
   }

   /**
    * Calculates the docbase related depth of the node: 0 if the node has no
    * parent, 1 if the parent is a root node, otherwise 2. This could be used
    * to determine which icon should be used to represent the folder.
    *
    * @return Relative folder depth size within the docbase subtree.
    */
   protected int getDocbaseDepth()
   {
      // Example: a node without a parent gives 0, a child of a root gives 1, and any deeper node
      // gives 2. The depth is capped at 2.
      int nDepth = 0;
      TreeNode parent = getParent();
      if(parent != null){
         nDepth++;
         if(parent.getParent() != null){
            nDepth++;
         }
      }
      return nDepth;
   }

   /**
    * Changes the icon for this node to possible provide some "feedback" to the
    * user that the corresponding folder or cabinet has been expanded.
    * This method will attempt to swap out a closed folder icon with an
    * open folder one (and so forth for cabinets).
    * @see #closeFolder()
    */
   protected void openFolder()
   {
      String strIcon = getIcon();
      // Only the standard closed icons are swapped; any other icon stays as it is. A null icon
      // would throw here.
      if(strIcon.equals(DocbaseFolderTree.m_strIconFolder)){
         setIcon(DocbaseFolderTree.m_strIconFolderOpen);
      }else if(strIcon.equals(DocbaseFolderTree.m_strIconCabinet)){
         setIcon(DocbaseFolderTree.m_strIconCabinetOpen);
      }
   }

   /**
    * Changes the icon for this node to possible provide some "feedback" to the
    * user that the corresponding folder or cabinet has been collapsed.
    * This method will attempt to swap out an open folder icon with a
    * closed folder one (and so forth for cabinets).
    *
    * @see #openFolder()
    */
   protected void closeFolder()
   {
      String strIcon = getIcon();
      // This reverses openFolder: only the standard open icons are changed back.
      if(strIcon.equals(DocbaseFolderTree.m_strIconFolderOpen)){
         setIcon(DocbaseFolderTree.m_strIconFolder);
      }else if(strIcon.equals(DocbaseFolderTree.m_strIconCabinetOpen)){
         setIcon(DocbaseFolderTree.m_strIconCabinet);
      }
   }

   /**
    * Sets the data helper for this node.
    *
    * @param dataHelper DocbaseFolderTreeNodeDataHelper implementation
    */
   protected void setDataHelper(IDocbaseFolderTreeNodeDataHelper dataHelper)
   {
      m_dataHelper = dataHelper;
      // The helper must not be null, because initialize is called on it right away to bind it to
      // this node.
      m_dataHelper.initialize(this);
   }

   /**
    * Adds a child node with the specified characteristics and data helper.
    *
    * @param strId     A unique id within the tree. This can be the same
    *                  as the object id, or may have other information appended
    *                  to make it unique.
    * @param strIcon   The icon to use to display this node
    * @param strLabel  The text to use to display this node
    * @param strType   The object type.
    * @param childCount The number of children that exists for the object. If 0
    * 						the node is created not to have children; above the
    * 						"show more" threshold the number of hidden children
    * 						is left undetermined.
    * @param dataHelper  An IDocbaseFolderTreeNodeDataHelper implementation for
    * 						the created node. This may not be null.
    *
    * @return The new node created - may return null if the specified node has
    * 			already been created.
    */
   protected DocbaseFolderTreeNode addChildNode(String strId, String strIcon, String strLabel, String strType, int childCount,
           IDocbaseFolderTreeNodeDataHelper dataHelper)
   {
      DocbaseFolderTreeNode treeNode = null;
      // Expected only one node with a given id
      // Check if the id is already in the set.
      if(!m_existingChildIds.contains(strId)){
         String strDocbaseName = getDocbaseName();
         // The child inherits this node's docbase, so later sessions for it open against the same
         // repository.
         treeNode = m_doctree.createDocbaseNode(strId, strIcon, strLabel, strType, strDocbaseName, this);
         treeNode.setDataHelper(dataHelper);
         // A count of 0 marks the node as a leaf. A count above the threshold marks its hidden
         // count as undetermined, so it is counted when expanded; a count in between leaves it at
         // 0.
         if(childCount == 0)
            treeNode.setMayHaveChildren(false);
         else if(childCount > DocbaseFolderTree.getFolderShowMoreThreshold())
            treeNode.m_nHiddenChildrenCount = -1;
         // Add the node id to existing children set
         m_existingChildIds.add(strId);
      }
      return treeNode;
   }

   /**
    * Gets the tree to which this node belongs.
    *
    * @return The tree to which this node belongs.
    */
   protected DocbaseFolderTree getTree()
   {
      return m_doctree;
   }

   /**
    * Gets the number of subfolders in this node.
    * If a data helper is in use, the count returned will be the number of
    * children in the database based upon the data helper implementation
    * used. Otherwise the count information will be based upon the number
    * of subfolders and possibly the number of virtual documents
    * and assemblies.
    *
    * @return The number of subfolders in this node.
    */
   private int getChildCount()
   {
      int childCount = 0;
      if(m_dataHelper == null){
         // Without a helper, the total is subfolders plus, if enabled, virtual documents and
         // assemblies, matching what getData may add.
         childCount = getChildFolderCount();
         String strFolderId = getObjectId();
         if(((DocbaseFolderTree) m_tree).getIncludeVirtualDocuments()){
            childCount += DocbaseFolderTree.getDataHelperForVirtualDocuments().getObjectCountInFolder(this, strFolderId);
         }
         if(((DocbaseFolderTree) m_tree).getIncludeAssemblyDocuments()){
            childCount += DocbaseFolderTree.getDataHelperForAssemblies().getObjectCountInFolder(this, strFolderId);
         }
      }else
         childCount = m_dataHelper.getChildCount();
      return childCount;
   }

   /**
    * Get the number of subfolders in the folder represented by this node in
    * the tree.
    *
    * @return The number of subfolders in this node.
    */
   private int getChildFolderCount()
   {
      int nCount = 0;
      String strFolderId = getObjectId();
      // The docbase head node has no object id, so its count is 0 and no query is run.
      if(strFolderId == null || strFolderId.length() == 0)
         return nCount;
      String strDocbaseName = getDocbaseName();
      IDfSessionManager mgr = SessionManagerHttpBinding.getSessionManager();
      String defaultDocbase = SessionManagerHttpBinding.getCurrentDocbase();
      // The current docbase is switched for the query and restored in the inner finally block,
      // even when the query or the close fails.
      SessionManagerHttpBinding.setCurrentDocbase(strDocbaseName);
      IDfSession session = null;
      IDfCollection collection = null;
      try{
         // get session for primary docbase
         session = mgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
         StringBuffer strQuery = new StringBuffer(200);
         if(HiddenObjectUtil.getShowHiddenObjectPreference()){
            strQuery.append("select count(*) as folder_count from dm_folder where FOLDER(ID('");
         }else{
            strQuery.append("select count(*) as folder_count from dm_folder where a_is_hidden=false and FOLDER(ID('");
         }
         strQuery.append(strFolderId);
         strQuery.append("'))");
         IDfQuery query = DfcUtils.getClientX().getQuery();
         query.setDQL(strQuery.toString());
         // Exactly one row is expected; without a row the count stays 0.
         collection = query.execute(session, 0);
         if(collection.next()){
            nCount = collection.getInt("folder_count");
         }
      }catch(DfException e){
         throw new WrapperRuntimeException("Failed to read folder", e);
      }finally{
         try{
            if(collection != null)
               collection.close();
         }catch(DfException e){
            throw new WrapperRuntimeException("Failed to close collection", e);
         }finally{
            if(session != null)
               mgr.release(session);
            // return the current docbase
            SessionManagerHttpBinding.setCurrentDocbase(defaultDocbase);
         }
      }
      return nCount;
   }

   /**
    * Returns the id of the child node for which a selection event occurred,
    * that is the segment of the selected node id directly following this
    * node's unique id (up to the next '.').
    *
    * @return Id of the node which is to be selected.
    */
   private String getSelectionChildId()
   {
      // for selections below the current folder
      String id = null;
      String strValue = m_tree.getSelectedId();
      // get the unique Id for this node
      String uid = getUniqueId();
      // ignore a selection of this node itself
      if(strValue != null && strValue.startsWith(uid) && strValue.length() > uid.length()){
         // get object id of selection
         int nIndex = strValue.indexOf('.', uid.length() + 1);
         if(nIndex != -1)
            id = strValue.substring(uid.length() + 1, nIndex);
         else
            id = strValue.substring(uid.length() + 1);
      }
      return id;
   }

   /**
    * Gets the folders and / or cabinets for this node.
    *
    * @param strQuery The DQL query string
    */
   private void addChildNodes(String strQuery)
   {
      String docbaseName = getDocbaseName();
      IDfSessionManager mgr = SessionManagerHttpBinding.getSessionManager();
      String defaultDocbase = SessionManagerHttpBinding.getCurrentDocbase();
      SessionManagerHttpBinding.setCurrentDocbase(docbaseName);
      IDfSession session = null;
      IDfCollection collection = null;
      try{
         boolean bFoundLockedNode = false;
         // Unlocked nodes are collected so they can get an empty lock icon once any sibling turns
         // out to be locked, which keeps labels aligned.
         List noLockNodes = new ArrayList();
         // get session for primary docbase
         session = mgr.getSession(docbaseName);
         IDfQuery query = DfcUtils.getClientX().getQuery();
         query.setDQL(strQuery);
         collection = query.execute(session, 0);
         while(collection.next()){
            String strId = collection.getString("r_object_id");
            // Check if the id is already in the set.
            if(!m_existingChildIds.contains(strId)){
               m_existingChildIds.add(strId);
               String strLabel = collection.getString("object_name");
               String strType = collection.getString("r_object_type");
               int nCount = collection.getInt("r_link_cnt");
               String strLock = collection.getString("r_lock_owner");
               // get the depth of the subfolder relative to the root node
               // represented by this DocbaseTree
               // (this depth is used to get the appropriate icons for cabinets,
               // folders at the first layer, and other folders).
               int nDepth = m_doctree.getOriginalRootDepth() + getDepth();
               // +1 because we will add this node one below the current node
               nDepth++;
               String strIcon = m_doctree.getIconForDepth(nDepth, strType);
               DocbaseFolderTreeNode treeNode = m_doctree.createDocbaseNode(strId, strIcon, strLabel, strType, docbaseName, this);
               if(m_doctree.getShowLockedIcon()){
                  if(strLock != null && strLock.length() > 0){
                     treeNode.setStatusIcon(DocbaseLockIconUtil.getLockIconImage(strLock, session.getLoginUserName()));
                     treeNode.setLockOwner(strLock);
                     bFoundLockedNode = true;
                  }else{
                     // node is not a locked object
                     // leave room for a lock icon, in case another sibling node is locked
                     noLockNodes.add(treeNode);
                  }
               }
               // r_link_cnt is used as the child count: 0 makes a leaf, and above the threshold
               // the hidden count is left undetermined.
               if(nCount == 0){
                  treeNode.setMayHaveChildren(false);
               }else if(nCount > DocbaseFolderTree.getFolderShowMoreThreshold()){
                  treeNode.setHiddenChildrenCount(-1);
               }
            }
         }
         // if we found a locked node then we want to add the unlocked lock icons
         if(bFoundLockedNode){
            // An empty lock owner is passed to get the icon used for unlocked objects.
            String strIcon = DocbaseLockIconUtil.getLockIconImage("", session.getLoginUserName());
            for(Iterator it = noLockNodes.iterator(); it.hasNext();){
               DocbaseFolderTreeNode node = (DocbaseFolderTreeNode) it.next();
               node.setStatusIcon(strIcon);
            }
         }
      }catch(DfException e){
         throw new WrapperRuntimeException("Failed to read folder", e);
      }finally{
         try{
            if(collection != null)
               collection.close();
         }catch(DfException e){
            throw new WrapperRuntimeException("Failed to close collection", e);
         }finally{
            if(session != null)
               mgr.release(session);
            // return the current docbase
            SessionManagerHttpBinding.setCurrentDocbase(defaultDocbase);
         }
      }
   }

   /**
    * Inserts the optional nodes (virtual documents and assemblies) for this
    * node, as far as the tree is configured to include them.
    *
    * @param strSelectionObjectId Id of node that is to be selected - if null,
    * 							  data for all current optional nodes are
    * 							  retrieved.
    *
    */
   private void insertOptionalNodes(String strSelectionObjectId)
   {
      // handle initialization of optional nodes
      String strPrefix = getNodePrefix(strSelectionObjectId);
      String strFolderId = getObjectId();
      DocbaseFolderTree dt = (DocbaseFolderTree) m_tree;
      // virtual documents
      if(dt.getIncludeVirtualDocuments()){
         insertNodesFromDataHelper(DocbaseFolderTree.getDataHelperForVirtualDocuments(), strPrefix, strFolderId, strSelectionObjectId);
      }
      // assemblies
      if(dt.getIncludeAssemblyDocuments()){
         insertNodesFromDataHelper(DocbaseFolderTree.getDataHelperForAssemblies(), strPrefix, strFolderId, strSelectionObjectId);
      }
   }

   /**
    * Returns whether or not this node represents the docbase head node. The
    * docbase head node has an Id consisting of a one-character prefix
    * followed by the name of the docbase.
    *
    * @return Whether or not this node is the head/docbase.
    */
   protected boolean isDocbaseRoot()
   {
      // The head node id is one prefix character followed by the docbase name. An empty id would
      // throw here.
      return getId().substring(1).equals(getDocbaseName());
   }

   /**
    * Returns the prefix for the specified node ID (if any). The node
    * Id is of the form T:OBJID where T identifies the type of node that
    * this is.
    *
    * @param strObjectNodelId Node Id.
    *
    * @return Node prefix or null if the id is null or has no prefix
    */
   private String getNodePrefix(String strObjectNodelId)
   {
      if(strObjectNodelId == null)
         return null;
      String strPrefix = null;
      // Example: "v:0900" gives "v"; an id without ':' gives null.
      int nIndex = strObjectNodelId.indexOf(":");
      if(nIndex != -1){
         strPrefix = strObjectNodelId.substring(0, nIndex);
      }
      return strPrefix;
   }

   /**
    * Extracts the object Id from the node Id. Without a data helper this is
    * the part after the last '.' of the node Id (or the whole node Id).
    *
    * @return Object Id - null if the node is the docbase head node.
    */
   protected String getObjectId()
   {
      String objId = null;
      String type = getType();
      // The head node has no object id unless its type is set to something other than "docbase".
      if(!isDocbaseRoot() || type != null && !type.equals(TYPE_DOCBASE)){
         String strNodeId = getId();
         int nLen = strNodeId.length();
         if(m_dataHelper != null){
            objId = m_dataHelper.getObjectIdForNode(strNodeId);
         }else{
            // Example: a node id "A.B" gives "B", and an id without '.' is returned whole. The
            // check nIndex < nLen is always true for a found index.
            int nIndex = strNodeId.lastIndexOf('.');
            if(nIndex > -1 && nIndex < nLen){
               objId = strNodeId.substring(nIndex + 1);
            }else
               objId = strNodeId;
         }
      }
      return objId;
   }

   /**
    * Helper for inserting nodes for a data helper implementation.
    *
    * @param dataHelper           DocbaseFolderTreeNodeDataHelpers implementation
    * @param strPrefix            Node Id prefix
    * @param strParentFolderId    Parent folder object Id
    * @param strSelectionObjectId Object Id for object that should be located if
    * 							  possible (null for all)
    */
   private void insertNodesFromDataHelper(IDocbaseFolderTreeNodeDataHelper dataHelper, String strPrefix, String strParentFolderId,
           String strSelectionObjectId)
   {
      // If a specific object is to be found, limit the scope of the
      // selection to retrieve single object
      if(strSelectionObjectId != null){
         // only look for the selection if its prefix belongs to this data helper
         if(strPrefix != null && strPrefix.equals(dataHelper.getNodeIdPrefix())){
            // limit selection to a single object
            if(dataHelper.addSpecifiedObjectFromFolder(this, strParentFolderId, strSelectionObjectId)){
               // we added a child
               setHiddenChildrenCount(getHiddenChildrenCount() - 1);
            }
         }
      }else{
         dataHelper.addObjectsFromFolder(this, strParentFolderId);
      }
   }

   /**
    * Gets the appropriate node label message resource id based upon the
    * content to include in the data helper for this node (e.g.
    * folders and assemblies).
    *
    * @return A resource string id
    */
   private String getShowMoreNodeLabelNlsId()
   {
      // The key depends on whether optional objects are included and whether some children are
      // already visible ("more" wording).
      String strKey = "MSG_FOLDERS";
      if(m_doctree.getIncludeVirtualDocuments() || m_doctree.getIncludeAssemblyDocuments()){
         strKey = "MSG_OBJECTS";
         if(getChildrenCount() > 0)
            strKey = "MSG_MORE_OBJECTS";
      }else if(getChildrenCount() > 0)
         strKey = "MSG_MORE_FOLDERS";
      return strKey;
   }

   /**
    * Reinitializes the current list of child Node IDs that are defined for
    * this node.
    */
   private void reinitExistingChildIds()
   {
      // Existing child ids include the "show more" node's id if it has not been removed first,
      // which is why getData removes it before this call.
      m_existingChildIds.clear();
      Iterator it = this.getChildren();
      while(it.hasNext()){
         TreeNode tn = (TreeNode) it.next();
         m_existingChildIds.add(tn.getId());
      }
   }

   /**
    * The bundle is created lazily once and shared by all nodes; synchronization prevents two
    * threads from creating it at the same time.
    */
   private synchronized static NlsResourceBundle getResourceBundle()
   {
      if(g_nlsResourceBundle == null)
         g_nlsResourceBundle = new NlsResourceBundle(RESOURCE_BUNDLE);
      return g_nlsResourceBundle;
   }
}
