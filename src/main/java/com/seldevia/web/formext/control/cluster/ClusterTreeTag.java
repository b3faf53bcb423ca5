/*
 * Maps the tag's attributes onto a ClusterTree control. The setters only store strings, and
 * setControlProperties later copies them onto the control cast from Control. Unset range, strategy
 * and icon attributes are replaced by the constants below. Unset root label and misc-cluster
 * attributes are left alone. ClusterTreeGroupTag also builds instances of this tag directly,
 * giving each one a page context, a parent and a tree control before driving its start, body and
 * end calls.
 */
package com.seldevia.web.formext.control.cluster;

import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.TreeTag;

/**
 * The ClusterTreeTag class is the JSP tag for the ClusterTree control. In this class
 * all the JSP related attributes of the tag and its behavior are defined.
 * @see com.seldevia.web.form.control.TreeTag
 */
public class ClusterTreeTag extends TreeTag
{
    /**
     * Fallback values applied in setControlProperties whenever the matching attribute field is
     * still null.
     */
    private static final String DEFAULT_CLUSTER_RANGE      = "MEDIUM";
    private static final String DEFAULT_CLUSTER_STRATEGY    = "object_name";
    private static final String DEFAULT_SUBCLUSTER_STRATEGY = "object_name";
    /**
     * This one path is the fallback for both the cluster icon and the sub-cluster icon.
     */
    private static final String DEFAULT_CLUSTER_ICON  = "/wdk/theme/documentum/icons/type/t_dm_folder_16.gif";

    /**
     * Each field stays null until its setter runs, and null is read as "attribute not given".
     */
    private String              m_strClusterRange;
    private String              m_strClusterStrategy;
    private String              m_strSubClusterStrategy;
    private String              m_strClusterIconPath;
    private String              m_strSubClusterIconPath;
    private String              m_strMiscCluster;
    private String              m_strRootLabel;

    /**
     * Default constructor
     */
    public ClusterTreeTag() {}

    public void release()
    {
        super.release();

        // Resetting every field to null means a reused tag instance applies the defaults again
        // unless the attributes are set anew.
        m_strClusterIconPath    = null;
        m_strClusterRange       = null;
        m_strClusterStrategy    = null;
        m_strMiscCluster        = null;
        m_strRootLabel          = null;
        m_strSubClusterIconPath = null;
        m_strSubClusterStrategy = null;
    }

    protected Class getControlClass()
    {
        return ClusterTree.class;
    }

    protected void setControlProperties(Control ctrl)
    {
        // The superclass sets its properties first, so the cluster-specific values are applied on
        // top of them.
        super.setControlProperties(ctrl);
        ClusterTree ctrlClusterTree = (ClusterTree) ctrl;

        // Root label and misc cluster have no default, so when unset the control keeps whatever
        // value it already holds.
        if (m_strRootLabel != null)
        {
            ctrlClusterTree.setRootlabel(m_strRootLabel);
        }

        if (m_strClusterRange != null)
        {
            ctrlClusterTree.setClusterRange(m_strClusterRange);
        }
        else
        {
            // For example, a tag written without a cluster range still calls setClusterRange, here
            // with "MEDIUM", so the control always receives a range.
            ctrlClusterTree.setClusterRange(DEFAULT_CLUSTER_RANGE);
        }

        if (m_strClusterStrategy != null)
        {
            ctrlClusterTree.setClusterStrategy(m_strClusterStrategy);
        }
        else
        {
            ctrlClusterTree.setClusterStrategy(DEFAULT_CLUSTER_STRATEGY);
        }

        if (m_strSubClusterStrategy != null)
        {
            ctrlClusterTree.setSubClusterStrategy(m_strSubClusterStrategy);
        }
        else
        {
            ctrlClusterTree.setSubClusterStrategy(DEFAULT_SUBCLUSTER_STRATEGY);
        }

        if (m_strClusterIconPath != null)
        {
            ctrlClusterTree.setClusterIconPath(m_strClusterIconPath);
        }
        else
        {
            ctrlClusterTree.setClusterIconPath(DEFAULT_CLUSTER_ICON);
        }

        if (m_strSubClusterIconPath != null)
        {
            ctrlClusterTree.setSubClusterIconPath(m_strSubClusterIconPath);
        }
        else
        {
            // The fallback is the shared default icon, not the cluster icon path. Setting only the
            // cluster icon path still gives sub-cluster nodes DEFAULT_CLUSTER_ICON.
            ctrlClusterTree.setSubClusterIconPath(DEFAULT_CLUSTER_ICON);
        }

        if (m_strMiscCluster != null)
        {
            ctrlClusterTree.setMiscCluster(m_strMiscCluster);
        }

    }

    /**
     * Sets the cluster range.
     * 
     * @param strClusterRange String
     */
    public void setclusterrange(String strClusterRange)
    {
        // Nothing is validated here. The value reaches the control only when setControlProperties
        // runs.
        m_strClusterRange = strClusterRange;
    }

    /**
     * Sets the cluster strategy.
     * 
     * @param strClusterStrategy String
     */
    public void setclusterstrategy(String strClusterStrategy)
    {
        m_strClusterStrategy = strClusterStrategy;
    }

    /**
     * Sets the sub-cluster strategy.
     * 
     * @param strSubClusterStrategy String
     */
    public void setsubclusterstrategy(String strSubClusterStrategy)
    {
        m_strSubClusterStrategy = strSubClusterStrategy;
    }

    /**
     * Sets the cluster icon path.
     * 
     * @param strClusterIconPath String
     */
    public void setclustericonpath(String strClusterIconPath)
    {
        m_strClusterIconPath = strClusterIconPath;
    }

    /**
     * Sets the sub-cluster icon path.
     * 
     * @param strSubClusterIconPath String
     */
    public void setsubclustericonpath(String strSubClusterIconPath)
    {
        m_strSubClusterIconPath = strSubClusterIconPath;
    }

    /**
     * Sets the miscellaneous cluster.
     * 
     * @param strMiscCluster String
     */
    public void setmisccluster(String strMiscCluster)
    {
        m_strMiscCluster = strMiscCluster;
    }

    /**
     * Sets the root label.
     * 
     * @param strRootLabel String
     */
    public void setrootlabel(String strRootLabel)
    {
        // Applied only when it is non-null, since no default exists for the root label.
        m_strRootLabel = strRootLabel;
    }
}
