package com.seldevia.web.form.control;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDragSource;
import com.seldevia.web.dragdrop.IDragSourceAction;
import com.seldevia.web.dragdrop.IDropTarget;
import com.seldevia.web.dragdrop.IDropTargetAction;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Util;
import com.seldevia.web.util.SequentialNumberGenerator;
import com.seldevia.web.util.StringUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.PageContext;

/**
 *       Implementation of a tree control.
 *
 *       Node ids are dot-separated paths starting at the root
 *       node id; multiple selected ids are separated by "..".
 */
public class Tree extends StringInputControl
        implements IDragDropDataProvider, IDragSource, IDropTarget
{
    public static final String EVENT_ONCLICK = "onclick";
    public static final String EVENT_ONEXPAND = "onexpand";
    public static final String EVENT_ONCOLLAPSE = "oncollapse";
    public static final String EVENT_ONDROP = "ondrop";
    public static final String PROPERTY_HIDDEN_SEL = "hidden_sel";
    public static final String PROPERTY_HIDDEN_FOCUS = "hidden_focus";
    public static final String PROPERTY_HIDDEN_COLLAPSE = "hidden_collapse";
    public static final String PROPERTY_HIDDEN_X_I = "hidden_x_i";
    public static final String PROPERTY_HIDDEN_Y_I = "hidden_y_i";
    private static final String[] s_strEventNames = {
            EVENT_ONCLICK, EVENT_ONEXPAND, EVENT_ONCOLLAPSE, EVENT_ONDROP
    };

   protected TreeNode m_rootNode = null;
   protected String m_strSelectedId = null;
   protected Set m_strSelectedIds = new HashSet();
    /**
     * Default nodewidth
     */
   private static final String DEFAULT_NODEWIDTH = "17";
    /**
     * Default nodeheight
     */
   private static final String DEFAULT_NODEHEIGHT = "17";
    /**
     * Width
     */
   private String m_strWidth = null;
    /**
     * Height
     */
   private String m_strHeight = null;
    /**
     * Node width
     */
   private String m_strNodeWidth = DEFAULT_NODEWIDTH;
    /**
     * Node height
     */
   private String m_strNodeHeight = DEFAULT_NODEHEIGHT;
    /**
     * Show root
     */
   private boolean m_bShowRoot = true;
    /**
     * Show icons
     */
   private boolean m_bShowIcons = true;
    /**
     * Show lines
     */
   private boolean m_bShowLines = true;
    /**
     * Cache children
     */
   private boolean m_bCacheChildren = true;
    /**
     * Normal style
     */
   private String m_strNormalStyle = null;
    /**
     * Selected style
     */
   private String m_strSelectedStyle = null;
    /**
     * Disabled style
     */
   private String m_strDisabledStyle = null;
    /**
     * Normal CSS class
     */
   private String m_strNormalClass = null;
    /**
     * Selected CSS class
     */
   private String m_strSelectedClass = null;
    /**
     * Disabled CSS class
     */
   private String m_strDisabledClass = null;
    /**
     * True if the tree frame should have a border
     */
   private boolean m_bFrameBorder = true;
    /**
     * Multiple node selection flag
     */
   private boolean m_bMultiselect = false;
    /**
     * Multiselect depth
     */
   private int m_multiselectDepth = 0;
    /**
     * Dragenabled flag
     */
   private boolean m_bDragEnabled = false;
    /**
     * Inline refresh
     */
   private boolean m_bInlineRefresh = true;
    /**
     * Id of the current focus node
     */
   private String m_strFocusNodeId = null;
    /**
     * Horizontal display offset
     */
   private String m_strXIOffset = "0";
    /**
     * Vertical display offset
     */
   private String m_strYIOffset = "0";
    /**
     * Selected node
     */
    private TreeNode m_selectedNode = null;
    private SequentialNumberGenerator m_numberGenerator = new SequentialNumberGenerator();

public String[] getEventNames()
   {
      return Util.concatarray(super.getEventNames(), s_strEventNames);
   }

public void updateStateFromRequest()
   {
      super.updateStateFromRequest();
      if (getContainer() != null)
      {
         PageContext pc = getPageContext();
         ServletRequest request = pc.getRequest();

         //
         // Get the client-side selected node id
         //
         String strValue = request.getParameter(getElementName(PROPERTY_HIDDEN_SEL));
         if ((strValue != null))
         {
            String strCurrentValue = getValue();
            // Only an actual change goes through setValue, which also rebuilds the selected id set
            // and clears the cached selected node.
            if ((strCurrentValue == null) || !strCurrentValue.equals(strValue))
               setValue(strValue);
         // TODO: NOTIFY USER THAT SELECTED NODE HAS CHANGED
         }
         
         //
         // Get the collapsed node ids
         //
         String strCollapseNodeIds = request.getParameter(getElementName(PROPERTY_HIDDEN_COLLAPSE));
         
         //handle a special case of multiple collapse, passed in as an array and stored in session scope
         if (strCollapseNodeIds != null && strCollapseNodeIds.length() == 0 )
         {
            // An empty collapse parameter means the ids were posted as an array in the session
            // attribute rather than inline in the request.
            String[] nodeIds = (String[])pc.getAttribute("PROPERTY_HIDDEN_COLLAPSE", PageContext.SESSION_SCOPE);
            if (nodeIds != null)
            {
                StringBuffer buf = new StringBuffer();
                int len = nodeIds.length;
                // Joins the ids with ".." and no trailing separator, so ["a.b","a.c"] becomes
                // "a.b..a.c", the same form the split below expects.
                for (int i=0; i < len;)
                {
                    buf.append(nodeIds[i++]);
                    if (i < len)
                    {
                        buf.append("..");
                    }
                }
                strCollapseNodeIds = buf.toString();
                // The attribute is removed once read so the same collapse is not replayed on the
                // next request.
                pc.removeAttribute("PROPERTY_HIDDEN_COLLAPSE", PageContext.SESSION_SCOPE);
            }
        }
         // handle single or multiple collapse of tree nodes
         if (strCollapseNodeIds != null && strCollapseNodeIds.length() > 0)
         {
            // Each id becomes the focus node in turn because onCollapse acts only on the current
            // focus node; when this finishes, the focus is left on the last collapsed id.
            String[] strCollapseIds = StringUtil.split(strCollapseNodeIds,"..");
            for (int i = 0; i < strCollapseIds.length; i++)
            {
                // Must come before onCollapse, which reads the focus node back through
                // getFocusNode.
                setFocusNode(strCollapseIds[i]);
                onCollapse(this, new ArgumentList());
            }
         }

         //
         //Get the client-side focus node id
         //
         String strFocusNode = request.getParameter(getElementName(PROPERTY_HIDDEN_FOCUS));
         // Applied after the collapse loop, so a posted focus id overrides the focus left by the
         // last collapse.
         if ((strFocusNode != null) && (strFocusNode.length() > 0))
            setFocusNode(strFocusNode);

         //
         // Get the client-side x offset
         //
         String strXI = request.getParameter(getElementName(PROPERTY_HIDDEN_X_I));
         if ((strXI != null) && (strXI.length() > 0))
            setXIOffset(strXI);

         //
         // Get the client-side y offset
         //
         String strYI = request.getParameter(getElementName(PROPERTY_HIDDEN_Y_I));
         if ((strYI != null) && (strYI.length() > 0))
            setYIOffset(strYI);
      }
   }

   public void onExit()
   {
      super.onExit();

      // Clean up tree
      m_rootNode = null;
   }

   public void onCollapse(Tree tree, ArgumentList args)
   {
      TreeNode focusNode = tree.getNodeWithId(tree.getFocusNode());
      if (focusNode != null)
      {
          focusNode.collapseNode(tree.cacheChildren());

          // Server-side handlers fire only when the control is not run at the client.
          if (!isRunAtClient()) //if server end call event handler on server side
             fireEvent(EVENT_ONCOLLAPSE, args);
      }
   }

   public void onExpand(Tree tree, ArgumentList args)
   {
      TreeNode focusNode = tree.getNodeWithId(tree.getFocusNode());      
      if (focusNode != null)
      {
         // load the children if the node state is still unknown
         if (focusNode.getNodeState() == TreeNode.STATE_COLLAPSEDNODATA)
            focusNode.getData();

         focusNode.expandNode();

         if (!isRunAtClient()) //if server end call event handler on server side
            fireEvent(EVENT_ONEXPAND, args);
      }
   }

   /**
    * Expands the whole subtree depth-first, loading any unloaded children on the way; a null node
    * ends the recursion.
    */
   public void expandAll (TreeNode node)
   {
      if (node == null) return;
      if (node.getNodeState() == TreeNode.STATE_COLLAPSEDNODATA)
         node.getData();
      node.expandNode();
      List children = node.getChildren(true);
      for (Iterator i = children.iterator(); i.hasNext();)
         expandAll((TreeNode)i.next());
   }

   /**
    * Collapses the subtree depth-first; the cache flag decides how each node's children are
    * treated on collapse.
    */
   public void collapseAll (TreeNode node)
   {
      if (node == null) return;
      node.collapseNode(cacheChildren());
      List children = node.getChildren(true);
      for (Iterator i = children.iterator(); i.hasNext();)
         collapseAll((TreeNode)i.next());
      
  }

    //////////////////////////////////////////////////
   // DRAG SOURCE/DROP TARG SUPPORT
   ///////////////////////////////////////////////////

   public boolean isDragDropEnabled()
   {
      // Dropping needs both a registered ondrop handler and isDropEnabled; dragging needs only
      // isDragEnabled.
      String treeOnDrop = getEventHandlerMethod(EVENT_ONDROP);
      boolean isAllowDrop = (treeOnDrop != null) && (treeOnDrop.length() > 0) && isDropEnabled();
      boolean isAllowDrag = isDragEnabled();
      return isAllowDrop || isAllowDrag;
   }

   /**
    * Returns null unless drag/drop is enabled, the type is TreeDragDropData and the id resolves to
    * a node in this tree.
    */
   public IDragDropData getDragDropData(Class type, String strItem)
   {
      TreeDragDropData data = null;
      if (isDragDropEnabled())
      {
         if (type.equals(TreeDragDropData.class))
         {
            TreeNode node = getNodeWithId(strItem);
            if (node != null)
               data = new TreeDragDropData(this,node);
         }
      }
      return data;
   }

   public SupportOptions isFormatSupportedForItem(Class type, String strItem)
   {
      boolean bIsSupported = false;
      if (isDragDropEnabled() && type.equals(TreeDragDropData.class))
      {
         TreeNode node = getNodeWithId(strItem);
         if (node != null)
            bIsSupported = true;
      }

      // Both support flags are set together from a single result.
      return new SupportOptions(bIsSupported, bIsSupported);
   }

   public Class[] getFormats()
   {
      // Null rather than an empty array when drag/drop is off.
      return isDragDropEnabled() ? new Class[]{TreeDragDropData.class} : null;
   }

   public boolean isDragEnabled()
   {
      return false;
   }

   public IDragSourceAction[] getDragSourceActions()
   {
      return null;
   }

   public boolean executeDragSourceAction(Form form,
                                       String strActionName,
                                       String strFromType,
                                       IDragDropDataProvider[] dragDropProviders,
                                       IDragDropDataProvider dropTargDragDropProvider,
                                       String[] strDragSourceItems,
                                       String strDropTargItem
                                       )
   {
      return false;
   }

   public boolean isDropEnabled()
   {
      return false;
   }

   public IDropTargetAction[] getDropTargetActions()
   {
      return null;
   }

   public boolean executeDropTargetAction(Form form,
                                       String strActionName,
                                       String strFromType,
                                       IDragDropDataProvider[] dragDropProviders,
                                       IDragDropDataProvider dragSourceDragDropProvider,
                                       String[] strDragSourceItems,
                                       String strDropTargItem
                                       )
   {
      return false;
   }


   // ROOT NODE SUPPORT
   public TreeNode createRootNode(String strId, String strText, String strData)
   {
      // Replaces any earlier root, and the old tree goes with it.
      TreeNode node = createNode(strId, strText, strData, null);
      m_rootNode = node;
      return node;
   }

   public TreeNode getRootNode()
   {
      return m_rootNode;
   }

   // NODE SUPPORT
   public TreeNode createNode(String strId, String strText, String nodeData, TreeNode parent)
   {
      TreeNode node = new TreeNode(this, strId, strText, nodeData, parent);
      
      // If the current value is null and the root is to
      // be displayed, set the value to this
      if ((showRoot() || parent != null) && (getValue() == null))
         setValue(node.getUniqueId());

      return node;
   }

   public Iterator getAllNodes()
   {
      List allNodes = getNodes(true);
      return allNodes.iterator();
   }

   public Iterator getVisibleNodes()
   {
      List allNodes = getNodes(false);
      return allNodes.iterator();
   }

   /**
    * Gives -1 when there is no root node.
    */
   public int getMaxDepth()
   {
      int nMaxDepth = -1;
      if (m_rootNode != null)
         nMaxDepth = m_rootNode.getDepthBelow();
      return nMaxDepth;
   }

   public int getMaxVisibleDepth()
   {
      int nMaxDepth = -1;
      if (m_rootNode != null)
         nMaxDepth = m_rootNode.getVisibleDepthBelow();
      return nMaxDepth;
   }

   /**
    * Ids are dot paths from the root, e.g. "r.a.b": after the "r." prefix is removed, "a" and then
    * "b" are looked up child by child. Null or empty ids throw; any id outside this tree gives
    * null.
    */
   public TreeNode getNodeWithId(String strNodeId)
   {
      if ((strNodeId == null) || strNodeId.length() == 0)
         throw new IllegalArgumentException("Invalid tree node id!");

      TreeNode node = m_rootNode;
      if ((node != null) && !node.getId().equals(strNodeId))
      {
            String strRootId = node.getId();
            StringBuffer buf = new StringBuffer(strRootId);
            buf.append('.');
            String strId = buf.toString();
            // Rejects ids that do not extend the root id plus a dot, so "r" followed by "x" is
            // never read as a child of "r".
            if ((strNodeId.length() <= strId.length()) || !strNodeId.startsWith(strId))
            {
                node = null; //not in this tree
            }
            else
            {
                String strLocalId = strNodeId.substring(strId.length());
                StringTokenizer st = new StringTokenizer(strLocalId, ".");
                while (st.hasMoreTokens())
                {
                   String strToken = st.nextToken();
                   TreeNode childNode = node.findChildById(strToken);
                   if (childNode == null)
                   {
                      node = null;
                      break;
                   }
                   else
                      node = childNode;
                }
            }
      }
      return node;
   }

   /**
    * Searches only the direct children of the parent, or of the root when the parent is null, not
    * a full path.
    */
   public TreeNode getChildNodeWithId(String strNodeId, TreeNode parentNode)
   {
      if ((strNodeId == null) || strNodeId.length() == 0)
         throw new IllegalArgumentException("Invalid tree node id!");

      TreeNode node = (parentNode == null) ? m_rootNode : parentNode;
      if ((node != null) && !node.getId().equals(strNodeId))
      {
         node = node.findChildById(strNodeId);
      }

      return node;
   }

   /**
    * The result is cached until setValue or setSelectedNode replaces it; with several ids, only
    * the first is resolved.
    */
   public TreeNode getSelectedNode()
   {
      if (m_selectedNode == null)
      {
         String strVal = getValue();
         if (strVal != null && strVal.length() != 0)
         {
             //if multiple select, return first one
             int index = strVal.indexOf("..");
             if (index != -1)
             {
                 strVal = strVal.substring(0, index);
             }

             m_selectedNode = getNodeWithId(strVal);
         }
      }

      return m_selectedNode;
   }

    /**
     * Entries for ids that no longer resolve are null in the array. An empty value gives null, not
     * an empty array.
     */
    public TreeNode[] getSelectedNodes()
    {
        TreeNode[] nodes = null;
        String strVal = getValue();
        if (strVal != null && strVal.length() > 0 )
        {
            ArrayList selectedIds = new ArrayList(5);
            String[] strIds = StringUtil.split(strVal,"..");
            for (int i=0; i < strIds.length; i++)
            {
                selectedIds.add(getNodeWithId(strIds[i]));
            }

            if (selectedIds.size() > 0)
            {
                nodes = new TreeNode[selectedIds.size()];
                selectedIds.toArray(nodes);
            }
        }

        return nodes;
    }


   public void setSelectedNode(TreeNode treeNode)
   {
      if (treeNode == null)
         throw new IllegalArgumentException("Selected node cannot be null!");

      setValue(treeNode.getUniqueId());
      m_selectedNode = treeNode;
   }

    public void setSelectedNodes(TreeNode[] treeNodes)
    {
        if (treeNodes == null)
           throw new IllegalArgumentException("Selected node cannot be null!");

       // More than one node is rejected unless multiselect is on. An empty array fails on the
       // first element.
       if ((treeNodes.length > 1) && !m_bMultiselect)
          throw new IllegalArgumentException("Multiple nodes cannot be set, multiselect is not enabled");

        StringBuffer buf = new StringBuffer(128);
        buf.append(treeNodes[0].getUniqueId());
        for (int i=1; i< treeNodes.length; i++)
        {
            buf.append("..");
            buf.append(treeNodes[i].getUniqueId());
        }

        // setValue is called last because it resets the cached selected node.
        setValue(buf.toString());
    }

    public boolean isSelectedNode(String strNodeId)
    {
        return  m_strSelectedIds.contains(strNodeId);
    }

   // SELECTED ID SUPPORT
   public String getSelectedId()
   {
      return m_strSelectedId;
   }

   /**
    * Expands every node along the id path, loading children where needed, so the selection is
    * visible. Null or empty ids throw only when a root exists.
    */
   public void setSelectedId(String strSelectedId)
   {
      m_strSelectedId = strSelectedId;
      TreeNode rootNode = getRootNode();

      if (rootNode != null)
      {
         if (strSelectedId == null || strSelectedId.length() == 0)
            throw new IllegalArgumentException("Selected Id cannot be null!");

         StringTokenizer st = new StringTokenizer(strSelectedId, ".");
         if (!st.hasMoreTokens())
            return;

         TreeNode parentNode = null;
         StringBuffer buf = new StringBuffer(strSelectedId.length());
         // The first token is taken as the root and is not checked against the root id.
         buf.append(st.nextToken()); //this is the root
         //expand all nodes along the id string
         TreeNode node;
         TreeNode childNode;
         for (node = getRootNode();
              node != null && st.hasMoreTokens();
              node = childNode
              )
         {
            buf.append('.');
            buf.append(st.nextToken());
            String strId = buf.toString();
            childNode = getNodeWithId(strId);
            // Children are loaded when the node has none yet or the child was not found, then the
            // lookup is tried again, because the child may exist only after loading.
            if (node.getChildrenCount() == 0 || childNode == null)
               node.getData();
            if (childNode == null)
               childNode = getNodeWithId(strId);
            node.expandNode();
            parentNode = node;
         }

         //if the path could not be resolved, select the first child of the
         //deepest expanded node, or that node itself if it has no children
         if (node == null)
         {
            m_strSelectedId = null;
            Iterator it = parentNode.getChildren();
            if (it != null && it.hasNext())
            {
               TreeNode tempNode = (TreeNode)it.next();
               if (tempNode != null)
                  m_strSelectedId = tempNode.getUniqueId();

            }
            if (m_strSelectedId == null)
               m_strSelectedId = parentNode.getUniqueId();

         }
      }

      setValue(m_strSelectedId);
   }

    /**
     * Keeps m_strSelectedIds and m_strSelectedId matched to the ".."-separated value and drops the
     * cached node. Empty segments are skipped, so "a....b" selects "a" and "b".
     */
    public void setValue(String value)
    {
        super.setValue(value);

        String[] ids = StringUtil.split(value,"..");
        m_strSelectedIds.clear();
        m_selectedNode = null;
        for (int i=0; i< ids.length; i++)
        {
            String id = ids[i];
            if (id != null && id.length() > 0)
            {
                // The first id is taken only when it sits at index 0, so a value that begins with
                // ".." does not change m_strSelectedId.
                if ( i == 0) m_strSelectedId = id; //set first id to be selected id
                m_strSelectedIds.add(id);
            }
        }
    }


   // LIST SUPPORT
   protected List getNodes(boolean bIncludeAllChildren)
   {
      // The root is always first, followed by either every descendant or only the visible ones.
      List nodes = new ArrayList(50);
      if (m_rootNode != null)
      {
         nodes.add(m_rootNode);
         if (bIncludeAllChildren)
            m_rootNode.getAllChildren(nodes);
         else
            m_rootNode.getAllVisibleChildren(nodes);
      }
      return nodes;
   }

   // No drag/drop formats are supported by default
   protected Class[] getDragDropFormats()
   {
      return null;
   }

    /**
     * Get the tree width
     * @return The tree width
     */
   public String getWidth()
   {
      return m_strWidth;
   }

   /**
    * Set the tree width
    */
   public void setWidth(String strWidth)
   {
      m_strWidth = strWidth;
   }

    /**
     * Get the tree height
     * @return The tree height
     */
   public String getHeight()
   {
      return m_strHeight;
   }

   /**
    * Set the tree height
    */
   public void setHeight(String strHeight)
   {
      m_strHeight = strHeight;
   }

    /**
     * Get the tree node's width
     * @return The tree node's width
     */
   public String getNodeWidth()
   {
      return m_strNodeWidth;
   }

   /**
    * Set the tree node's width
    */
   public void setNodeWidth(String strNodeWidth)
   {
      m_strNodeWidth = strNodeWidth;
   }

    /**
     * Get the tree node's height
     * @return The tree node's height
     */
   public String getNodeHeight()
   {
      return m_strNodeHeight;
   }

   /**
    * Set the tree node's height
    */
   public void setNodeHeight(String strNodeHeight)
   {
      m_strNodeHeight = strNodeHeight;
   }

    /**
     * Should the tree root node be  shown?
     * @return <code>true</code> if the tree root node should be shown,
     *         <code>false</code> otherwise
     */
   public boolean showRoot()
   {
      return m_bShowRoot;
   }

    /**
     * Set whether the tree root node should be shown
     * @param bShowRoot <code>true</code> if the tree root node should
     *                  be shown, <code>false</code> otherwise
     */
   public void setShowRoot(boolean bShowRoot)
   {
      m_bShowRoot = bShowRoot;
   }

    /**
     * Should tree nodes display icons?
     * @return <code>true</code> if the tree root node should display icons,
     *         <code>false</code> otherwise
     */
   public boolean showIcons()
   {
      return m_bShowIcons;
   }

    /**
     * Set whether tree nodes should show icons
     * @param bShowIcons <code>true</code> if tree nodes should show
     *                   icons, <code>false</code> otherwise
     */
   public void setShowIcons(boolean bShowIcons)
   {
      m_bShowIcons = bShowIcons;
   }

    /**
     * Should tree nodes display tweeners?
     * @return <code>true</code> if tree nodes should display tweeners,
     *         <code>false</code> otherwise
     */
   public boolean showLines()
   {
      return m_bShowLines;
   }

    /**
     * Set whether tree nodes should show tweener lines
     * @param bShowLines <code>true</code> if tree nodes should show
     *                   tweener lines, <code>false</code> otherwise
     */
   public void setShowLines(boolean bShowLines)
   {
      m_bShowLines = bShowLines;
   }

    /**
     * Should tree nodes cache their children?
     * @return <code>true</code> if tree nodes should cache their children,
     *         <code>false</code> otherwise
     */
   public boolean cacheChildren()
   {
      return m_bCacheChildren;
   }

    /**
     * Set whether tree nodes should cache children
     * @param bCacheChildren <code>true</code> if tree nodes should cache
     *                       their children, <code>false</code> otherwise
     */
   public void setCacheChildren(boolean bCacheChildren)
   {
      m_bCacheChildren = bCacheChildren;
   }

    /**
     * Get the tree's style when the nodes are unselected.
     * @return The tree's style when the nodes are unselected
     */
   public String getNormalStyle()
   {
      return m_strNormalStyle;
   }

    /**
     * Set the tree, edit control style for when the tree nodes
     * are unselected.
     * @param strNormalStyle The tree, edit control style for when the
     *                       tree nodes are unselected
     */
   public void setNormalStyle(String strNormalStyle)
   {
      m_strNormalStyle = strNormalStyle;
   }

    /**
     * Get the tree's style when the nodes are selected.
     * @return The tree's style when the tree nodes are selected
     */
   public String getSelectedStyle()
   {
      return m_strSelectedStyle;
   }

    /**
     * Set the tree, edit control style for when the tree nodes
     * are selected.
     * @param strSelectedStyle The tree, edit control style for when the
     *                         tree nodes are selected
     */
   public void setSelectedStyle(String strSelectedStyle)
   {
      m_strSelectedStyle = strSelectedStyle;
   }

    /**
     * Get the tree's style when the nodes are disabled.
     * @return The tree's style when the tree nodes are disabled
     */
   public String getDisabledStyle()
   {
      return m_strDisabledStyle;
   }

    /**
     * Set the tree, edit control style for when the tree nodes
     * are disabled.
     * @param strDisabledStyle The tree, edit control style for when the
     *                       tree nodes are disabled
     */
   public void setDisabledStyle(String strDisabledStyle)
   {
      m_strDisabledStyle = strDisabledStyle;
   }

    /**
     * Get the tree's class when the nodes are unselected.
     * @return The tree's class when the nodes are unselected
     */
   public String getNormalClass()
   {
      return m_strNormalClass;
   }

    /**
     * Set the tree, edit control class for when the tree nodes
     * are unselected.
     * @param strNormalClass The tree, edit control class for when the
     *                       tree nodes are unselected
     */
   public void setNormalClass(String strNormalClass)
   {
      m_strNormalClass = strNormalClass;
   }

    /**
     * Get the tree's class when the nodes are selected.
     * @return The tree's class when the tree nodes are selected
     */
   public String getSelectedClass()
   {
      return m_strSelectedClass;
   }

    /**
     * Set the tree, edit control class for when the tree nodes
     * are selected.
     * @param strSelectedClass The tree, edit control class for when the
     *                         tree nodes are selected
     */
   public void setSelectedClass(String strSelectedClass)
   {
      m_strSelectedClass = strSelectedClass;
   }

    /**
     * Get the tree's class when the nodes are disabled.
     * @return The tree's class when the tree nodes are disabled
     */
   public String getDisabledClass()
   {
      return m_strDisabledClass;
   }

    /**
     * Set the tree, edit control class for when the tree nodes
     * are disabled.
     * @param strDisabledClass The tree, edit control class for when the
     *                         tree nodes are disabled
     */
   public void setDisabledClass(String strDisabledClass)
   {
      m_strDisabledClass = strDisabledClass;
   }

    /**
     * Should the tree have a surrounding border?
     * @return <code>true</code> if the tree should have a surrounding border,
     *         <code>false</code> otherwise
     */
    public boolean frameBorder()
    {
        return m_bFrameBorder;
    }

    /**
     * Set whether the tree should have a surrounding border
     * @param bFrameBorder <code>true</code> if the tree should have a border,
     *                     <code>false</code> otherwise
     */
    public void setFrameBorder(boolean bFrameBorder)
    {
        m_bFrameBorder = bFrameBorder;
    }

    /**
     * Get the currently focused node's id
     * @return The id of the currently focused node
     */
   public String getFocusNode()
    {
        return m_strFocusNodeId;
    }

    /**
     * Set the focused node
     * @param strId The id of the to be focused node
     */
   public void setFocusNode(String strId)
    {
        m_strFocusNodeId = strId;
    }

    /**
     * Get the horizontal display offset
     * @return The horizontal display offset
     */
   public String getXIOffset()
    {
        return m_strXIOffset;
    }

    /**
     * Set the horizontal display offset
     * @param offset The horizontal offset
     */
   public void setXIOffset(String offset)
    {
        m_strXIOffset = offset;
    }

    /**
     * Get the vertical display offset
     * @return The vertical display offset
     */
   public String getYIOffset()
    {
        return m_strYIOffset;
    }

    /**
     * Set the vertical display offset
     * @param offset The vertical offset
     */
   public void setYIOffset(String offset)
    {
        m_strYIOffset = offset;
    }

    /**
     * Set whether multiple nodes can be selected
     * @param isEnabled Flag for whether multiple nodes can be selected
     */
    public void setMultiselect(boolean isEnabled)
   {
        m_bMultiselect = isEnabled;
    }

    /**
     * Return whether multiple nodes can be selected
     * @return isEnabled Flag for whether multiple nodes can be selected
     */
    public boolean getMultiselect()
    {
        return m_bMultiselect;
    }

    /**
     * Set the depth at which the multiselect should take effect
     */
    public void setMultiselectDepth(int depth)
  {
        m_multiselectDepth = depth;
    }

    /**
     * Return the depth at which the multiselect should take effect
     */
    public int getMultiselectDepth()
    {
        return m_multiselectDepth;
    }

    /**
     * Set whether the tree can be dragged
     * @param isEnabled Flag for whether the tree can be dragged
     */
    public void setDragEnabled(boolean isEnabled)
    {
        m_bDragEnabled = isEnabled;
    }

    /**
     * Return whether the tree nodes can be dragged
     */
    public boolean getDragEnabled()
    {
        return m_bDragEnabled;
    }

    /**
     * Set whether the tree should use inline refresh
     * @param doInlineRefresh Flag for whether the refresh should be inline
     */
    public void setInlineRefresh(boolean doInlineRefresh)
    {
        m_bInlineRefresh = doInlineRefresh;
    }

    /**
     * Return whether the tree is inline refreshable
     */
    public boolean getInlineRefresh()
    {
        return m_bInlineRefresh;
    }

    /**
     * Package-private, so node ids stay unique within this tree.
     */
    long generateUniqueNumber()
    {
        return m_numberGenerator.generate();
    }
}
