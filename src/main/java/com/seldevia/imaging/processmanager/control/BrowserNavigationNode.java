package com.seldevia.imaging.processmanager.control;

import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.docbase.DocbaseFolderTreeNode;
import com.seldevia.web.formext.docbase.FolderUtil;

/**
 * Node of the browser tree that stands for a component (a navigation entry) rather than a
 * repository folder. It has no data of its own; subclasses load their children in getData.
 */
public class BrowserNavigationNode extends DocbaseFolderTreeNode
{
    /**
     * Node type of navigation nodes.
     */
    public static final String TYPE_NAVIGATION = "navigation";

    /**
     * Config context of the form that holds the tree.
     */
    protected Context m_oContext = null;

    private String m_strIconFolder = null;

    public BrowserNavigationNode(BrowserTree tree, String strId, String strIcon, String strLabel,
        String strDocbase, TreeNode parent)
    {
        super(tree, strId, strIcon, strLabel, TYPE_NAVIGATION, strDocbase, parent);
        // If the form is not a Component, m_oContext stays null, so subclasses must check it
        // before use.
        if (tree.getForm() instanceof Component)
        {
            m_oContext = ((Component)tree.getForm()).getContext();
        }
    }

    /**
     * A navigation node has no folder contents to load.
     */
    public void getData()
    {
    }

    /**
     * Selects the child of this node for the given object: folder types are identified by their
     * type, other objects by their object id.
     */
    public void selectNodeFromObjectId(String strObjectType, String strObjectId)
    {
        // The child id is this node's unique id, a dot, then the type or object id. For example,
        // unique id "n1" and object id "0901" select "n1.0901".
        String strChildId = FolderUtil.isFolderType(strObjectType) ? strObjectType : strObjectId;
        m_tree.setSelectedId(getUniqueId() + "." + strChildId);
    }

    /**
     * Gives "componentId:docbase" followed by ":id" when an id is given, e.g. ("repo1", "tasks",
     * "0901") becomes "tasks:repo1:0901".
     */
    public static String createNodeId(String strDocbase, String strComponentId, String strId)
    {
        StringBuffer buf = new StringBuffer(64);
        buf.append(strComponentId);
        // A null docbase or id is left out with its colon, so ("repo1", "tasks", null) gives
        // "tasks:repo1". A null component id is written as "null".
        if (strDocbase != null)
        {
            buf.append(':').append(strDocbase);
        }
        if (strId != null)
        {
            buf.append(':').append(strId);
        }
        return buf.toString();
    }

    protected void setIconFolder(String strIconFolder)
    {
        m_strIconFolder = strIconFolder;
    }

    protected String getIconFolder()
    {
        // Defaults to the browser tree icons, the folder BrowserTree uses for its nodes.
        if (m_strIconFolder == null)
        {
            m_strIconFolder = "icons/browsertree/";
        }
        return m_strIconFolder;
    }
}
