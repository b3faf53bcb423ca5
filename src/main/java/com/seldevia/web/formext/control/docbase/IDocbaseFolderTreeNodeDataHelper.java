package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.dragdrop.IDragDropData;

import java.io.Serializable;

/**
 * Node data helper provides methods to retrive data from DFC folder and enterprise storage and fill
 * the DocbaseFolderTreeNode data tree.
 */
public interface IDocbaseFolderTreeNodeDataHelper extends Serializable
{
    /**
     * Separator that ends the type prefix in a node id
     */
    public static final String NODE_PREFIX_TERMINATOR = ":";

    /**
     * Initializes an IDocbaseFolderTreeNodeDataHelper.
     * @param tree              the tree node served by this helper
     */
    abstract public void initialize(DocbaseFolderTreeNode tree);


    /** 
     * Returns the prefix for the id of the tree node when the it has an id
     * This is used to keep a record of what kind of item the child node 
     * represent without having to read ids and/or map object ids to types
     * A TreeNode's id is commonly its DfId or path
     * @return id prefix string.
     */
    abstract public String getNodeIdPrefix();

    /**
     * Returns the total objects that comprise children of data helper's node
     * 
     * @return total item count
     */
    abstract public int getChildCount();

    /**
     * Returns <code>true</code> if data filled into the data tree are sortable.
     */
    abstract public boolean isChildDataSortable();

    /** 
     * Retrieves the count of the objects under the specified locatin.
     * 
     * @param tree        Reference to the tree node that adds the items
     * @param nodeType    Type of the tree node
     * @return the count of items in the specified tree node.
     */
    abstract public int getObjectCountInFolder(DocbaseFolderTreeNode tree, String nodeType);

    /** 
     * Adds asubfolder item of the specified folder to the tree
     * 
     * @param tree        Pointer to tree which performs the retrieval
     * @param nodeType    Type of the tree node
     * @param objectId    folder object id for which the object is added.
     */
    abstract public boolean addSpecifiedObjectFromFolder(DocbaseFolderTreeNode tree, String nodeType, String objectId);

    /**
     * Adds the objects in a folder to the tree
     * @param tree        Reference to tree that adds the items
     * @param nodeType    Type of the tree node
     */
    abstract public void addObjectsFromFolder(DocbaseFolderTreeNode tree, String nodeType);

    /** 
     * Retrieves the id of the object on which the node represents
     *
     * @param treeNodeId The tree node id
     * @return the objectId.
     */
    abstract public String getObjectIdForNode(String treeNodeId);

    /**
     * Retrieves the node data as the specified drag drop data type.  
     */
    public IDragDropData getDragDropData(Class strDragDropDataType);

    /**
     * Returns <code>true</code> if this data helper can support the specified drag and drop type.
     */
    public boolean isDragDropFormatSupported(Class strDragDropDataType);

    /**
     * Adds the data for a new child node within the parent node represented by this data helper to
     * the data structure behind the tree.  The child object identifier matches the specified
     * parameter.  The parameter may contain a prefix that describes the type of the node to be added.
     * 
     * @param strChildObjId Identifier of the child object to add.
     * @return A <code>true</code> value is returned it the node is added as a child to the parent
     *         represented by this data helper; otherwise, <code>false</code> is returned.
     */
    abstract public boolean addSpecifiedChildNode(String strChildObjId);

    /**
     * Adds data for the child nodes within the parent node represented by this data helper
     * to the data structure behind the tree.
     */
    abstract public void addChildNodes();
}
