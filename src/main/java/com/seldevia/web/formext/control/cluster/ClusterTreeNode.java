package com.seldevia.web.formext.control.cluster;

import com.seldevia.services.cluster.ICluster;
import com.seldevia.services.cluster.IPhrase;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;

import java.util.Iterator;

/**
 * The ClusterTreeNode class is a subclass of the TreeNode class. It is used
 * to represent the node of a ClusterTree object. This Cluster Tree Node object
 * when expanded should display all the sub cluster nodes (if any) which in turn
 * may represent sub clusters.
 */
public class ClusterTreeNode extends TreeNode
{
    /** Holds the cluster represented by the node. */
    private transient ICluster m_cluster;
           
    /** Path for the icon to be used for the nodes representing the sub clusters (leafs). */
    private String m_strSubClusterIconPath;
    

    
    /**
     * Public constructor.  
     * 
     * @param cluster             The cluster object represented by this {@link ClusterTreeNode}.
     * @param treeOwner           The tree to which this node is assigned (if any).
     * @param nodeKey             The (identity) key value of the current node.
     * @param strIconPath         The path to the node's icon file.
     * @param strExpandedIconPath The path to the icon file of the sub cluster nodes.
     * @param strLabel            The text for the node.
     * @param treeParent          The parent of the current node (if any).
     */
    public ClusterTreeNode(Tree treeOwner, String nodeKey, String strIconPath,
            String strExpandedIconPath, String strLabel, TreeNode treeParent, ICluster cluster)
    {
    	super(treeOwner, nodeKey, strIconPath, strLabel, treeParent);
    	// The expanded icon path is used only for the sub cluster nodes created in getData; this
    	// node's own icon is strIconPath.
    	m_strSubClusterIconPath = strExpandedIconPath;
    	m_cluster = cluster;
    }    
    
    /**
     * Gets the data of the children of the current {@link TreeNode}. For this
     * class we check if the cluster associated contains sub clusters and if so,
     * we create corresponding tree nodes.
     */
    public void getData()
    {
        // With no cluster, or no sub cluster iterator, the node gets no children.
        if (m_cluster != null)
        {
            Iterator it = m_cluster.getSubClusters();
            if (it != null)
            {
                // Keys are positional within one call, e.g. "subcluster0", "subcluster1", so they
                // are unique among siblings but follow the order the cluster returns its sub
                // clusters in.
                int iSubClusterId = 0;
                while (it.hasNext())
                {
                    TreeNode   treeNode;
                	StringBuilder subClusterNodeKey;

                	final ICluster subCluster = (ICluster)it.next();
                	
                	subClusterNodeKey = new StringBuilder("subcluster");
                    subClusterNodeKey.append(iSubClusterId++);
                    
                                     
                    treeNode = new TreeNode(m_tree, subClusterNodeKey.toString(),
                                            m_strSubClusterIconPath,
                    		                createClusterLabel(subCluster), 
                    		                this);
                    // sub cluster nodes are leafs
                    treeNode.setNodeState(3);
                }
            }
        }
    }    
    
    /**
     * Obtains the node text from the associated cluster object.
     * 
     * @param cluster The cluster object used to obtain the sub cluster label from.
     * @return A String representing the cluster label. 
     */
    public static String createClusterLabel(ICluster cluster)
    {
    	// Example: phrases "java" and "swing" with a size of 12 give "java , swing (12)"; a
    	// cluster with no phrases gives " (12)". The 20 is only an initial capacity.
    	final StringBuffer strBuffer = new StringBuffer(20);
        final Iterator     itPhrases = cluster.getPhrases();
    	
    	while (itPhrases.hasNext())
        {
    		strBuffer.append(((IPhrase)itPhrases.next()).getString());
            if (itPhrases.hasNext())
                strBuffer.append(" , ");
        }    	
    	
    	strBuffer.append(" (");
    	strBuffer.append(cluster.size());
    	strBuffer.append(")");

    	return strBuffer.toString();    		
    }

}
