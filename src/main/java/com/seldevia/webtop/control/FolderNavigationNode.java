/*
 * Fills a browser tree node with the folders found in one repository folder whose path each
 * subclass supplies through getFolderPath. getData opens a session for the node's docbase and
 * reads the folder's contents as a collection. It creates one docbase folder child per folder row,
 * skipping hidden rows unless the user's preference shows them, and rows already present under
 * this node. The collection is closed and the session released in nested finally blocks, so the
 * session returns to its manager even when closing fails.
 */
package com.seldevia.webtop.control;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.control.BrowserNavigationNode;
import com.seldevia.imaging.processmanager.control.BrowserTree;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.control.docbase.DocbaseFolderTreeNode;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.HiddenObjectUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

/**
 * Handler of a browser tree node whose component lists a folder of the repository (the home
 * cabinet, the categories): the node expands to the folders of that folder, each a folder node
 * that expands to its subfolders. A selected child opens in the node's component (its node id is
 * "component.folder ids...").
 */
public abstract class FolderNavigationNode extends BrowserNavigationNode
{
    public FolderNavigationNode(BrowserTree tree, String strId, String strIcon, String strLabel, String strDocbase,
        TreeNode parent)
    {
        super(tree, strId, strIcon, strLabel, strDocbase, parent);
    }

    /** The path of the folder the node lists, or null when there is none. */
    protected abstract String getFolderPath();

    public void getData()
    {
        String strPath = getFolderPath();
        // A null or empty path leaves the node without children; the categories node, for one,
        // returns null when categories are not enabled.
        if (strPath == null || strPath.length() == 0)
            return;
        IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        IDfCollection contents = null;
        try
        {
            session = sessionMgr.getSession(getDocbaseName());
            IDfFolder folder = session.getFolderByPath(strPath);
            // A path that does not resolve to a folder also yields no children rather than an
            // error, and the finally block still releases the session.
            if (folder == null)
                return;
            // Each column fetched here is read by name in the loop below.
            contents = folder.getContents("r_object_id, object_name, r_object_type, r_link_cnt, a_is_hidden");
            boolean bShowHidden = HiddenObjectUtil.getShowHiddenObjectPreference();
            while (contents.next())
            {
                String strId = contents.getString("r_object_id");
                // A row is skipped when it is not a folder, when it is hidden and hidden objects
                // are not shown, or when the tree already holds a node whose id is this node's
                // unique id, a dot and the object id.
                if (!FolderUtil.isFolderType(strId) || (!bShowHidden && contents.getBoolean("a_is_hidden"))
                    || getTree().getNodeWithId(getUniqueId() + "." + strId) != null)
                    continue;
                String strType = contents.getString("r_object_type");
                // The icon is chosen for the child's absolute depth and its type; for example,
                // original root depth 0 and node depth 2 give depth 3.
                String strIcon = getTree().getIconForDepth(getTree().getOriginalRootDepth() + getDepth() + 1, strType);
                DocbaseFolderTreeNode child = getTree().createDocbaseNode(strId, strIcon, contents.getString("object_name"),
                    strType, getDocbaseName(), this);
                // A link count of 0 marks the child as having no children, so it is not offered
                // for expansion; any other count leaves the default.
                if (contents.getInt("r_link_cnt") == 0)
                    child.setMayHaveChildren(false);
            }
        }
        catch (DfException e)
        {
            // Repository failures surface as unchecked exceptions that carry the folder path,
            // since getData declares no checked exception.
            throw new WrapperRuntimeException("Failed to read folder " + strPath, e);
        }
        finally
        {
            // Closing is nested so that a failing close still reaches the inner finally and
            // releases the session; an exception from the close replaces one thrown earlier in the
            // try.
            try
            {
                if (contents != null)
                    contents.close();
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException("Failed to close collection", e);
            }
            finally
            {
                // The session is null when getSession threw, and nothing is released then.
                if (session != null)
                    sessionMgr.release(session);
            }
        }
    }
}
