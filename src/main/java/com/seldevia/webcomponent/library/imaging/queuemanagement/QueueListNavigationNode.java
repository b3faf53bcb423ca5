/*
 * Tree node for a work queue category whose children are its subcategories. Each node carries its
 * full category path, which is null for the root with id "tsqueuelist". getData checks that a
 * session can be opened for the node's repository, then addFolders queries the categories under
 * that path and adds a child for each id not already present. Children built here get their path,
 * object type and leaf flag set directly.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.control.NavigationTreeNode;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Tree;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.queuemanagement.QueueManagementUtil;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

import java.util.HashSet;
import java.util.Iterator;

public final class QueueListNavigationNode extends NavigationTreeNode
{
   
    /**
     * Ids of the current children, used to skip categories that are already added.
     */
    private HashSet m_existingChildIds;
    /**
     * Slash-separated category path; null means the top level.
     */
    private String m_categoryPath;
    private static final String TYPE_ICON_PATH = "icons/type/";
    private static final String s_queueListComponentName = "tsqueuelist";
   

    public QueueListNavigationNode(Tree tree, String nodeId, String iconPath, String text, String docbaseName, TreeNode parent)
    {
        super(tree, nodeId, iconPath, text, docbaseName, parent);
        m_existingChildIds = new HashSet(7);
        m_categoryPath = null;
        // The root passes "tsqueuelist" as its id. Any other node starts with its label as the
        // path, and addFolders replaces that with the full path.
        if("tsqueuelist".equals(nodeId))
            m_categoryPath = null;
        else
            m_categoryPath = text;
    }

    public void getData()
    {
        String docBaseName = getDocbaseName();
        // Must run before addFolders so that existing children are recognised.
        reinitExistingChildIds();
        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        // The session is opened and released at once; it only shows that credentials exist, and a
        // failure becomes IllegalStateException.
        try
        {
            session = sMgr.getSession(docBaseName);
        }
        catch(DfException ex)
        {
            throw new IllegalStateException((new StringBuilder("Unable to find docbase credentials for docbase: ")).append(docBaseName).toString());
        }
        finally
        {
            if(session != null)
                sMgr.release(session);
        }
        String prevDocBase = SessionManagerHttpBinding.getCurrentDocbase();
        SessionManagerHttpBinding.setCurrentDocbase(docBaseName);
        SessionManagerHttpBinding.setCurrentDocbase(prevDocBase);
        addFolders();
    }

    public boolean mayHaveChildren()
    {
        return m_bMayHaveChildren;
    }

    private void addFolders()
    {
        IDfSessionManager m_sessionMgr = SessionManagerHttpBinding.getSessionManager();
        String dbName = getDocbaseName();
        IDfCollection children = null;
        try
        {
            IWorkQueueMgmt service = QueueManagementUtil.createWorkQueueService(m_sessionMgr, dbName);
            // Asks for "r_object_type,r_link_cnt" as extra attributes along with the categories.
            String catName = (new StringBuilder()).append("r_object_type").append(",").append("r_link_cnt").toString();
            // Categories directly under m_categoryPath, where null asks for the top level; the two
            // false flags are passed as they are.
            children = service.getWorkQueueCategories(m_categoryPath, false, false, catName);
            while(children.next()) 
            {
                String objectId = children.getString("r_object_id");
                // Skipping known ids lets getData run again without duplicating children, and
                // recording the id at once also skips a repeated row.
                if(!m_existingChildIds.contains(objectId))
                {
                    m_existingChildIds.add(objectId);
                    String label = children.getString("object_name");
                    String type = children.getString("r_object_type");
                    int linkCount = children.getInt("r_link_cnt");
                    String iconPath = "icons/browsertree/t_dmc_workqueue_category_16.gif";
                    String catPath;
                    // catPath is the full category path of the child, built from this node's path
                    // and the child's label.
                    if(m_categoryPath == null)
                        catPath = label;
                    else
                        catPath = (new StringBuilder(String.valueOf(m_categoryPath))).append("/").append(label).toString();
                    // The child gets this node as its parent, and its path field is then
                    // overwritten with the full path, so parent "Claims" and label "Auto" give
                    // "Claims/Auto".
                    QueueListNavigationNode childNode = new QueueListNavigationNode(m_tree, objectId, iconPath, label, dbName, this);
                    childNode.m_categoryPath = catPath;
                    childNode.setType(type);
                    // A link count of zero marks the child as a leaf; whether it can expand comes
                    // from this count, not from a query for subcategories.
                    if(linkCount == 0)
                        childNode.setMayHaveChildren(false);
                }
            }
        }
        catch(DfException exDf)
        {
            throw new WrapperRuntimeException("Failed to read query", exDf);
        }
        finally 
        {
            WorkflowUtil.closeCollection(children);
        }
    }

    private void reinitExistingChildIds()
    {
        m_existingChildIds.clear();
        Iterator i = getChildren();
        while(i.hasNext())
        {
            TreeNode child = (TreeNode)i.next();
            m_existingChildIds.add(child.getId());
        }

    }

}
