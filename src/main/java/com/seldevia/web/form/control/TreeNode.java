package com.seldevia.web.form.control;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.util.SequentialNumberGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * TreeNodes are used to fill tree controls. Each node provides an
 * id which must be unique in its level. Children can be populated
 * on demand through the getData() callback method.
 *
 * @see Tree
 */

public class TreeNode implements Serializable
{
	/**
	 * the tree associated with this node
	 */
	protected Tree m_tree = null;

	/**
	 * id of the node
	 */
	private String m_strId = null;

	// cached uniqueid for performance
	private String m_strUniqueId = null;

	/**
	 * icon of the node
	 */
	private String m_strIcon = null;

	/**
	 * status icon of the node
	 */
	private String m_strStatusIcon = null;

	/**
	 * label of the node
	 */
	private String m_strLabel = null;

	/**
	 * parent
	 */
	private TreeNode m_parent = null;

	/**
	 * enable/disable of the node
	 */
	private boolean m_fEnabled = true;

	/**
	 * set/unset if node is selectable
	 */

	private boolean m_fIsSelectable = true;

	/**
	 * is drag drop enabled for this node?
	 */
	private boolean m_fIsNodeDragDropEnabled = false;

	// //////////////////////////////////////////////////////////////
	// drag drop enabled variables
	// //////////////////////////////////////////////////////////////

	private boolean m_fIsDropAboveNodeEnabled = false;
	private boolean m_fIsDropOverNodeEnabled = false;
	private boolean m_fIsDropBelowNodeEnabled = false;

	// //////////////////////////////////////////////////////////////
	// end drag drop enabled variables
	// //////////////////////////////////////////////////////////////

	/**
	 * node style
	 */
	private String m_strNodeStyle = "";

    // link ids
    private String m_collapseLinkId = null;
    private String m_expandLinkId = null;
    private String m_nodeLinkId = null;

	/**
	 * list of children
	 */
	private List m_childList = null;

	/**
	 * map of children
	 */
	private Map m_childMap = null;

	/**
	 * state of node (collapsed, expanded, no children)
	 */
	private int m_nNodeState = 0;

    /**
     * visibility of the node
     */
    private boolean m_bVisible = true;

	/**
	 * the node is collapsed and there is no data in the node
	 */
	public static final int STATE_COLLAPSEDNODATA = 0;

	/**
	 * the node is collapsed and there is data in the node
	 */
	public static final int STATE_COLLAPSEDWITHDATA = 1;

	/**
	 * the node is expanded and there is data in the node
	 */
	public static final int STATE_EXPANDED = 2;

	/**
	 * there is no data in the node
	 */
	public static final int STATE_NO_CHILDREN = 3;


	/**
	* Constructor for TreeNode. It sets up all aspects for the TreeNode object.
	*
	* @param  tree  tree to which this node is associated
	* @param  strId id of node
	* @param  strIcon icon of node
	* @param  strLabel label of node
	* @param  parent parent of this node, null if top level
	*/
	public TreeNode(Tree tree, String strId, String strIcon, String strLabel, TreeNode parent)
	{
		// The id must be set before addChild, because addChild keys the parent's child map by
		// getId(). A null strId throws a NullPointerException in setId, and an id containing '.'
		// throws a WrapperRuntimeException.
		m_tree = tree;
		setId(strId);
		setIcon(strIcon);
		setLabel(strLabel);

		if (parent != null)
			parent.addChild(this);
	}// end constructor()

	/**
	 * calculates the depth of the node within its tree.
	 */
	public final int getDepth()
	{
		// Counts ancestors only, so a top-level node has depth 0 and a grandchild of a top-level
		// node has depth 2.
		TreeNode parent;
		int depth;

		depth = 0;
		parent = getParent();
		while (parent != null)
		{
			depth++;
			parent = parent.getParent();
		}
		return depth;
	}// end getDepth()

    /**
     * swap children positions. If one of the nodes is not a child,
     * nothing is done.
     */
    public void swapChildren(TreeNode node1, TreeNode node2) {
        // Only list positions change. The child map is keyed by id, not position, so it needs no
        // update.
        if (node1 != null && node2 != null) {
            int childPos1 = m_childList.indexOf(node1);
            int childPos2 = m_childList.indexOf(node2);
            
            if (childPos1 != -1 && childPos2 != -1) {
                m_childList.set(childPos1, node2);
                m_childList.set(childPos2, node1);
            }
        }
    }

    // cannot use '.' as it is used to separate ids.
    
    /**
     * sets the id parameter of the node.
     *
     * @param strId new unique id of the node
     */
	public final void setId(String strId)
	{
		// '.' joins ids in getUniqueId; an id containing it would make "a.b" under root "x" read
		// the same as child "b" of a node "a" under "x".
		if (strId.indexOf('.') != -1)
			throw new WrapperRuntimeException("node id parameter contains illegal '.' character");

		// Drops the cached unique id; getUniqueId rebuilds it on the next call.
		m_strUniqueId = null;

		// Skipped on the first call from the constructor, where m_strId is still null, and when
		// the id is unchanged.
		if (m_strId != null && !m_strId.equals(strId)) // notify the kids
		{
			// Every descendant's cached unique id starts with this id, so each child is reparented
			// to itself, which clears the caches down the whole subtree.
			for (Iterator iter = getChildren(); iter.hasNext();)
				((TreeNode) iter.next()).setParent(this); // reset parent to flag 
				                                          // unique id as dirty
			
		// re-key this node in the parent's children map: remove it under
		// the old id, then put it back in under the new id
		TreeNode parentNode = getParent();
		if (parentNode != null)
		{
		    // m_strId still holds the old id here, so this must run before the assignment below.
		    parentNode.m_childMap.remove(m_strId);
		    parentNode.m_childMap.put(strId, this);
		}
	}

		m_strId = strId;
	}// end setId(String)

	/**
	 * gets the id of the node.
	 *
	 */
	public final String getId()
	{
		return m_strId;
	}

    /**
     * -1 means no test id has been drawn yet.
     */
    private long m_testId = -1;

    /**
     * provides an unique identifier for this node within this JVM.
     */
    public final long getTestId()
    {
        // Drawn lazily from one static generator shared by all nodes, so values differ between
        // nodes in this JVM.
        if (m_testId == -1)
            m_testId = g_numberGenerator.generate();
        return m_testId;
    }

    // test API: check testId
    public final boolean isEqualTestId(long testId)
    {
        // Compares without drawing, so before getTestId is first called this only matches -1.
        return m_testId == testId;
    }

	/**
	 * get unique id of node. This is the concatenated id of every parent in
	 * the tree up to top level.
	 */
	public final String getUniqueId()
	{
		// Cached until setId or setParent clears it. For example, root "a", child "b" and
		// grandchild "c" give "a.b.c".
		if (m_strUniqueId == null) // need to compute it
		{
			m_strUniqueId = m_strId;
			
			if (m_parent != null)
			{
				String parentUniqueId = m_parent.getUniqueId();
				// Exact capacity: the parent id, this id and one for the '.'.
				StringBuffer buff = new StringBuffer(parentUniqueId.length() + m_strUniqueId.length() + 1);
				buff.append(parentUniqueId).append('.').append(m_strUniqueId);
				m_strUniqueId = buff.toString();
			}
		}
		return m_strUniqueId;
	}

	/**
	 * sets the icon of the node.
	 *
	 * @param strIcon relative url of the icon
	 */
	public final void setIcon(String strIcon)
	{
		m_strIcon = strIcon;
	}

	/**
	 * gets the icon of the node.
	 *
	 */
	public final String getIcon()
	{
		return m_strIcon;
	}

	/**
	 * sets the status icon of the node.
	 *
	 * @param strStatusIcon relative url of the status icon
	 */
	public final void setStatusIcon(String strStatusIcon)
	{
		m_strStatusIcon = strStatusIcon;
	}

	/**
	 * gets the status icon of the node.
	 *
	 */
	public final String getStatusIcon()
	{
		return m_strStatusIcon;
	}

	/**
	 * sets the label of the node.
	 *
	 * @param strLabel label of the node
	 */
	public final void setLabel(String strLabel)
	{
		m_strLabel = strLabel;
	}

	/**
	 * gets the label of the node.
	 *
	 */
	public final String getLabel()
	{
		return m_strLabel;
	}

	/**
	 * sets the parent of this node.
	 *
	 */
	protected void setParent(TreeNode parent)  
	{
		// Clearing the cache here and recursing makes every descendant rebuild its unique id. The
		// cost grows with the size of the subtree.
		m_parent = parent;
		m_strUniqueId = null;

		for (Iterator iter = getChildren(); iter.hasNext();)
			((TreeNode) iter.next()).setParent(this); // reset parent to flag 
		                                          // unique id as dirty
	}

	/**
	 * returns the parent of this node.
	 *
	 */
	public final TreeNode getParent()
	{
		return m_parent;
	}

	/**
	 * gets the style of the node.
	 *
	 */
	public final String getNodeStyle()
	{
		return m_strNodeStyle;
	}

	/**
	 * sets the style of the node.
	 *
	 */
	public final void setNodeStyle(String style)
	{
		m_strNodeStyle = style;
	}

	/**
	 * enables/disables the node.
	 *
	 */
	public final void setEnabled(boolean fEnabled)
	{
		m_fEnabled = fEnabled;
	}

	/**
	 * determines whether the node is enabled/disabled.
	 *
	 */
	public final boolean isEnabled()
	{
		return m_fEnabled;
	}

    /**
     * determines whether the node is selectable.
     *
     */
    public final boolean isSelectable()
    {
        return m_fIsSelectable;
    }

    /**
     * set whether node is selectable or not.
     *
     */
    public final void setSelectable(boolean fIsSelectable)
    {
        m_fIsSelectable = fIsSelectable;
    }
    
	/**
	 * adds a child node to this node.
	 *
	 * @param node node to add
	 */
	public void addChild(TreeNode node)
	{
		// List and map are created together and cleared together, so both are null or both are
		// set.
		if (m_childList == null)
		{
			m_childList = new ArrayList();
			m_childMap = new HashMap();
		}

		m_childList.add(node);
		// A second child with the same id replaces the first in the map, while the list keeps
		// both; findChildById then returns the later one.
		m_childMap.put(node.getId(), node);
		// Also invalidates cached unique ids throughout the added node's subtree.
		node.setParent(this);

		// A node with no data or no children becomes collapsed with data; an expanded node stays
		// expanded.
		if (getNodeState() == STATE_COLLAPSEDNODATA || getNodeState() == STATE_NO_CHILDREN)
			setNodeState(STATE_COLLAPSEDWITHDATA);
	}// end addChild(TreeNode)

	/**
	 * removes a child node from this node.
	 *
	 * @param node node to remove
	 */
	public void removeChild( TreeNode node )
	{
		if ( m_childList != null )
		{
		    // The list stays non-null even when it empties, so expandNode afterwards still sets
		    // STATE_EXPANDED. The node state is not changed here.
		    m_childList.remove ( node );
		    m_childMap.remove ( node.getId() ); 
		}
	}

	/**
	 * returns an iterator of direct children.
	 */
	public final Iterator getChildren()
	{
		// Iterates the live child list, so adding or removing children while iterating fails with
		// ConcurrentModificationException.
		return getChildren(true).iterator();
	}

	/**
	 * returns an iterator of direct visible children.
	 */
	public final Iterator getVisibleChildren()
	{
		// Empty unless this node is STATE_EXPANDED.
		return getChildren(false).iterator();
	}

	/**
	 * gets all children into a list. It does not care about node states,
	 * meaning even collapsed children are added.
	 */
	public final void getAllChildren(List toList)
	{
		// Depth-first: each child is followed by its whole subtree before the next sibling.
		getAllChildren(toList, true);  
	}

	/**
	 * gets all visible children into a list.
	 */
	public final void getAllVisibleChildren(List toList)
   {
		getAllChildren(toList, false);  
	}

	/**
	 * returns true if this node may have children. A "no children" node
	 * may have children, as opposed to a tree leaf. Notice that nodes
	 * that have children but no data (STATE_COLLAPSEDNODATA) return true.
	 * In this case, the goal is for the data to be populated as soon as
	 * the user expands the node.
	 */
	public boolean mayHaveChildren()
	{
		return true; 
	}

	/**
	 * resets node state as expanded. If there is no data in the node,
	 * then the state is set to NO_CHILDREN.
	 */
	public void expandNode()
	{
		// Tests whether the list exists, not whether it is empty.
		if ( m_childList != null ) 
		    setNodeState(STATE_EXPANDED); 
		else 
		    setNodeState(STATE_NO_CHILDREN); 
	}

	/**
	 * resets node state as collapsed. If there is data in the node,
	 * then the state is set to STATE_COLLAPSEDWITHDATA. A flag can be
	 * passed to indicate if the children data should be forgotten.
	 * Setting a node as collapsed resets the selected child if it happened
	 * to be underneath this node.
	 */
	public void collapseNode(boolean fDataOnce)
	{
		// reset selected child if necessary
		if ( isChildSelected() )
			m_tree.setValue(getUniqueId()); // selects myself

		// With fDataOnce false, every descendant is collapsed and dropped, so the next expand has
		// to repopulate through getData().
		if ( !fDataOnce ) // forget children
		{
			if ( m_childList != null ) // first for each child
			{
				for (Iterator iter = m_childList.iterator(); iter.hasNext(); )
					((TreeNode)iter.next()).collapseNode(false);

				clearChildren();
			}
		}

		// Reads the state before it is changed, so children count only if the node is still
		// expanded and has at least one visible child.
		if ( m_childList != null && getChildren(false).size() > 0 )
			setNodeState(STATE_COLLAPSEDWITHDATA);
		else setNodeState(STATE_COLLAPSEDNODATA);
	}

	/**
	 * Check if a child of this node is currently selected.
	 */
	public boolean isChildSelected()
	{
		boolean retval = false;
		String selId = m_tree.getValue(); // returns unique id string
		// 50 is only an initial capacity; the list grows as needed.
		List children = new ArrayList(50);
		getAllChildren(children);
		
		for (Iterator iter = children.iterator(); iter.hasNext(); )
		{
			// Searches the whole subtree, including collapsed and hidden descendants.
			if (selId.equals(((TreeNode)iter.next()).getUniqueId()))
			{
				retval = true;
				break;
			}
		}
		
		return retval;
	}

	/**
	 * Get the maximum depth below this node. If this node has no children, then
	 * it has a depth of 0. If the node has children 1 is added to the maximum
	 * depth value of its children (recursively).
	 */
	public final int getDepthBelow()
	{
		return getDepthBelow(true);  
	}

	/**
	 * returns the visible depth below this node.
	 */
	public final int getVisibleDepthBelow()
	{
		return getDepthBelow(false);  
	}

	/**
	 * Remove all children data from a node. This provide a way to
	 * force the control to go back to event driven mode.
	 */
	public final void clearChildren()
	{
		// Clears both together to keep the list and map in step.
		m_childList = null;
		m_childMap = null;
	}

	/**
	 * Give the number of direct children of this node.
	 *
	 */
	public final int getChildrenCount() { 
	    // Counts every direct child, visible or not.
	    int nb = 0;
	    
	    if ( m_childList != null )
	        nb = m_childList.size(); 
	    
	    return nb; 
	}

	/**
	 * sets the state of the node.
	 *
	 */
	public final void setNodeState(int nNodeState)
	{
		m_nNodeState = nNodeState;
	}

	/**
	 * gets the state of the node.
	 *
	 */
	public final int getNodeState()
	{
		return m_nNodeState;
	}

	/**
	 * callback for data population. If the node is a container but has no
	 * populated data, this method can be overridden to populate the children
	 * on demand.
	 * <p>
	 * Once the data is populated, the node must switch to EXPANDED mode.
	 *
	 * @see TreeNode#setNodeState(int)
	 * @see TreeNode#expandNode()
	 */
	public void getData()
	{
	}

	/**
	 * gets the ordinal number of the given child node within this node.
	 *
	 */
	public int indexOf(TreeNode node) 
	{ 
		// Also -1 when the node is not a direct child.
		return m_childList != null ? m_childList.indexOf(node) : -1; 
	}

    
    // //////////////////////////////////////////////////////////////
    // drag drop code
    // //////////////////////////////////////////////////////////////

    /**
     * get whether node drag drop enabled or not.
     *
     */
    public final boolean getIsNodeDragDropEnabled()
    {
        // if tree drag drop is not enabled, then node is not enabled either.
        if (m_tree.isDragDropEnabled()) 
            return this.m_fIsNodeDragDropEnabled;
        else 
            return false;
    }

    /** set whether node is drag drop enabled or not.
     *
     */
    public void setIsNodeDragDropEnabled(boolean isNodeDragDropEnabled)
    {
        this.m_fIsNodeDragDropEnabled = isNodeDragDropEnabled;
    }

    /**
     * get whether drop above node is enabled, or not.  If false, then drop above
     * node will not be allowed for this node.
     *
     */
    public boolean getIsDropAboveNodeEnabled()
    {
        // if node dragdrop not enabled, then node's drop above is not enabled either.
        if (getIsNodeDragDropEnabled())
            return this.m_fIsDropAboveNodeEnabled;
        else 
            return false;
    }

    /**
     * set whether drop above node is enabled or not.  If true, drop will be allowed
     * above this node.
     *
     */
    public void setIsDropAboveNodeEnabled(boolean isDropAboveNodeEnabled)
    {
        this.m_fIsDropAboveNodeEnabled = isDropAboveNodeEnabled;
    }

    /**
     * get whether drop over node is enabled, or not.  If false, then drop over
     * node will not be allowed for this node.
     *
     */
    public boolean getIsDropOverNodeEnabled()
    {
        // if node dragdrop not enabled, then node's drop over is not enabled either.
        if (getIsNodeDragDropEnabled())
            return this.m_fIsDropOverNodeEnabled;
         else
            return false;    
    }

    /**
     * set whether drop over node is enabled or not.  If true, drop will be allowed
     * on this node.
     *
     */
    public void setIsDropOverNodeEnabled(boolean isDropOverNodeEnabled)
    {
        this.m_fIsDropOverNodeEnabled = isDropOverNodeEnabled;
    }

    /**
     * get whether drop below node is enabled, or not.  If false, then drop below
     * node will not be allowed for this node.
     *
     */
    public boolean getIsDropBelowNodeEnabled()
    {
        // if node dragdrop not enabled, then node's drop below is not enabled either.
        if (getIsNodeDragDropEnabled())
            return this.m_fIsDropBelowNodeEnabled;
        else 
            return false;
    }

    /**
     * set whether drop below node is enabled or not.  If true, drop will be allowed
     * below this node.
     *
     */
    public void setIsDropBelowNodeEnabled(boolean isDropBelowNodeEnabled)
    {
        this.m_fIsDropBelowNodeEnabled = isDropBelowNodeEnabled;
    }

    /**
     * get data related to the drag drop operation for this node.  (Note that
     * dataClasses passed to getDragDropData and isDragDropFormatSupported
     * should be the same.)
     */
    public IDragDropData getDragDropData(Class dataClass)
    {
        // default behavior is that only TreeDragDropData requests are supported
        IDragDropData data = null;

        // The class must equal TreeDragDropData exactly; subclasses are not accepted. A null
        // dataClass throws a NullPointerException.
        if (getIsNodeDragDropEnabled() && dataClass.equals(TreeDragDropData.class))
        {
            data = new TreeDragDropData(m_tree, this);
        }

        return data;
    }

    /**
     * see if a specific drag drop format is supported.
     *
     */
    public IDragDropDataProvider.SupportOptions isDragDropFormatSupported(Class dataClass)
    {
        // default behavior is that only TreeDragDropData requests are supported
        boolean bSupportsDrag = false;

        if (getIsNodeDragDropEnabled() && dataClass.equals(TreeDragDropData.class))
        {
            bSupportsDrag = true;
        }

        // The same flag is passed for both support options.
        return new IDragDropDataProvider.SupportOptions(bSupportsDrag, bSupportsDrag);
    }
    
    // //////////////////////////////////////////////////////////////
    // end drag drop code
    // //////////////////////////////////////////////////////////////


    //
    // ---------- PROTECTED AND PRIVATE METHODS ----------
    //

	/**
	 * gets the list of children.
	 *
	 * @param fAll if false, only visible children of an expanded node are listed
	 */
	protected List getChildren(boolean fAll)
	{
		// With fAll true, the node's own list is returned, not a copy, whenever it is non-empty.
		List list = null;
		
		if (fAll)
			list = m_childList;
		else
		{
			if (m_childList != null && getNodeState() == STATE_EXPANDED)
			{
				// A new filtered copy; changes to it do not affect this node.
				list = new ArrayList(m_childList.size());
				
				for (Iterator iter = m_childList.iterator(); iter.hasNext();)
				{
					TreeNode child = (TreeNode) iter.next();
					if (child.isVisible())
						list.add(child);
				}
			}
		}

		// A null or empty result becomes the shared immutable empty list, so callers must not add
		// to what they get back.
		if (list == null || list.size() == 0)
				list = Collections.EMPTY_LIST;
			
		return list;
	}// end getChildren(boolean)

	/**
	 * returns next sibling if any.
	 */
	protected TreeNode getNextSibling()
	{
		int ndx;
		TreeNode parent;
		TreeNode nextSibling = null;

		parent = getParent();

		if (parent != null)
		{
			// For example, index 2 in a list of size 3 is the last child and gives null.
			ndx = parent.m_childList.indexOf(this);
			if (ndx < parent.m_childList.size() - 1)
				nextSibling = (TreeNode) parent.m_childList.get(ndx + 1);
		}

		return nextSibling;
	}// end getNextSibling()

	/**
	 * returns previous sibling if any.
	 */
	protected TreeNode getPreviousSibling()
	{
		int ndx;
		TreeNode parent;
		TreeNode previousSibling = null;

		parent = getParent();

		if (parent != null)
		{
			ndx = parent.m_childList.indexOf(this);
			if (ndx > 0)
				previousSibling = (TreeNode) parent.m_childList.get(ndx - 1);
		}

		return previousSibling;
	}// end getPreviousSibling()

	/**
	 * find a child of this node with the given id.
	 */
	protected TreeNode findChildById(String strId)
	{
		// Null when no children have been added or after clearChildren.
		return m_childMap != null ? (TreeNode) m_childMap.get(strId) : null;
	}

	/**
	 * get all the children which are underneath this node. Depending on the
	 * boolean value, we may add the invisible children.
	 */
	private void getAllChildren(List listToFill, boolean fAll)
	{
		// With fAll false, recursion enters only visible children of expanded nodes, so collapsed
		// or hidden branches are skipped.
		List children = null;
		
		if (fAll)
			children = getChildren(true);
		else
			children = getChildren(false);
		
		for (Iterator iter = children.iterator(); iter.hasNext();)
		{
			TreeNode child = (TreeNode) iter.next();
			listToFill.add(child);
			
			if (fAll)
				child.getAllChildren(listToFill);
			else
				child.getAllVisibleChildren(listToFill);
		}
	}

	/**
	 * computes the depth below this node. It computes it using the
	 * maximum value of the children.
	 *
	 * @param fAll boolean to select all or only visible children
	 */
	private int getDepthBelow(boolean fAll)
	{
		int currentDepth;
		int maxDepth = 0;
		
		// With fAll false, a node that is not expanded contributes 0. Invisible children of an
		// expanded node are still counted.
		if (fAll || getNodeState() == STATE_EXPANDED)
		{
			for (Iterator iter = getChildren(true).iterator(); iter.hasNext();)
			{
				currentDepth = 0;
				TreeNode child = (TreeNode) iter.next();
				// A leaf returns 0, so an expanded root over an expanded child over a leaf gives
				// 2.
				currentDepth = child.getDepthBelow(fAll) + 1;
				if (currentDepth > maxDepth)
					maxDepth = currentDepth;
			}
		}
		return maxDepth;
	}// end getDepthBelow(boolean)

    /**
     * sets the visibility of the node.
     *
     */
    public void setVisible(boolean bVisible)
    {
        m_bVisible = bVisible;
    }

    /**
     * gets the visibility of the node.
     *
     */
    public boolean isVisible()
    {
        return m_bVisible;
    }

    /**
     * Built once and kept, so repeated renders use the same link id. Each of the three link ids
     * draws its own number from the tree.
     */
    public String getCollapseLinkId(){
        if(m_collapseLinkId == null){
            m_collapseLinkId = this.m_tree.getName() + "" + m_tree.generateUniqueNumber();
        }
        return m_collapseLinkId;
    }

    public String getExpandLinkId(){
        if(m_expandLinkId == null){
            m_expandLinkId = this.m_tree.getName() + "" + m_tree.generateUniqueNumber();
        }
        return m_expandLinkId;
    }

    public String getNodeLinkId(){
        if(m_nodeLinkId == null){
            m_nodeLinkId = this.m_tree.getName() + "" + m_tree.generateUniqueNumber();
        }
        return m_nodeLinkId;
    }

    // to generate id
    private static SequentialNumberGenerator g_numberGenerator =
        new SequentialNumberGenerator();
}// end TreeNode
