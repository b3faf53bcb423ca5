/*
 * Shows a docbase folder tree whose root is expanded, visible and selected on init, labelled with
 * a caller-supplied label or else the root path. The root node is built from a DQL lookup of the
 * folder whose r_folder_path values include the root path. A second count query over its child
 * folders, which filters out hidden folders unless the show-hidden preference is on, decides
 * whether the node records a hidden-children count. Each query takes a session from the HTTP-bound
 * session manager, closes its collection and releases the session in finally, and wraps
 * DfException in WrapperRuntimeException.
 */
package com.seldevia.imaging.processmanager.control;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.control.docbase.DocbaseFolderTree;
import com.seldevia.web.formext.control.docbase.DocbaseFolderTreeNode;
import com.seldevia.web.formext.docbase.HiddenObjectUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

/**
 * Docbase folder tree that allows the user to set
 * a title that is different than the name of the root Docbase Folder
 *
 */
public class FolderTreeControl extends DocbaseFolderTree
{
    /**
     * Label for the root node, read once in onInit; null makes the root path the label.
     */
    private String m_rootLabel = null;

    public FolderTreeControl()
    {

    }

    public void onInit(ArgumentList args)
    {
        // Expansion is requested before the base initialisation runs, while showing the root is
        // set only after it.
        setExpandRoot(true);
        super.onInit(args);
        setShowRoot(true);
        // If the root node is still null after base initialisation, no label or selection is
        // applied.
        if (m_rootNode != null)
        {
            // attempt to set specified root label
            if (m_rootLabel != null)
                m_rootNode.setLabel(m_rootLabel);
            else
                // default to path
                m_rootNode.setLabel(getRootPath());
            // Makes the root the initial selection of the tree.
            setSelectedId(m_rootNode.getId());
        }
    }

    /**
     * Has effect only when called before onInit, since onInit reads the label just once.
     */
    public void setRootLabel(String rootLabel)
    {
        m_rootLabel = rootLabel;
    }

    /**
     * Builds the root node from the first folder matching the path, with an icon chosen by path
     * depth and object type. Throws WrapperRuntimeException when no folder matches or a DFC call
     * fails.
     */
    protected DocbaseFolderTreeNode createRootNodeFromPath(String rootPath, String selectPath)
    {
        DocbaseFolderTreeNode docbaseFolderTreeNode = null;
        IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
        IDfSession idfsession = null;
        IDfCollection idfcollection = null;

        try
        {
            idfsession = idfsessionmanager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            StringBuffer stringbuffer = new StringBuffer(256);
            stringbuffer.append("select r_object_id,object_name,r_object_type ");
            // "any r_folder_path" matches when any value of the repeating path attribute equals
            // the root path.
            stringbuffer.append("from dm_folder where any r_folder_path =");
            // DfUtil.toQuotedString turns the path into the quoted string literal the DQL
            // comparison needs.
            stringbuffer.append(DfUtil.toQuotedString(rootPath));
            IDfQuery idfquery = DfcUtils.getClientX().getQuery();
            idfquery.setDQL(stringbuffer.toString());
            idfcollection = idfquery.execute(idfsession, 0);
            // No row means no folder has this path; when several rows match, only the first is
            // used.
            if (!idfcollection.next())
            {
                throw new WrapperRuntimeException("Cannot find docbase folder with path " + rootPath);
            }
            String objectId = idfcollection.getString("r_object_id");
            String objectName = idfcollection.getString("object_name");
            String objectType = idfcollection.getString("r_object_type");
            // getChildFolderCount takes and releases its own session while this session and its
            // open collection are still held.
            int hiddenCount = getChildFolderCount(objectId);
            docbaseFolderTreeNode = createRootDocbaseNode(objectId, getIconForDepth(getDepthOfPath(rootPath), objectType),
                    objectName, objectType, selectPath);
            // Example: with show-more enabled, threshold 50 and 120 child folders, the node stores
            // 120, the full count and not count minus threshold; with 30 child folders nothing is
            // set.
            if (getFolderShowMoreNodeEnabled() && hiddenCount > getFolderShowMoreThreshold())
            {
                docbaseFolderTreeNode.setHiddenChildrenCount(hiddenCount);
            }
        }
        catch (DfException dfexception)
        {
            throw new WrapperRuntimeException("Failed to read node", dfexception);
        }
        finally
        {
            // The nested finally releases the session even when closing the collection throws;
            // that close failure is then rethrown wrapped.
            try
            {
                if (idfcollection != null)
                {
                    idfcollection.close();
                }
            }
            catch (DfException closeException)
            {
                // An exception thrown here replaces any exception already leaving the try body.
                throw new WrapperRuntimeException("Failed to get folder", closeException);
            }
            finally
            {
                if (idfsession != null)
                {
                    idfsessionmanager.release(idfsession);
                }
            }
        }
        return docbaseFolderTreeNode;
    }

    /**
     * Counts folders whose i_folder_id values include the given id; returns 0 if the query yields
     * no row.
     */
    private int getChildFolderCount(String folderObjectId)
    {
        int folderCount = 0;
        IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
        IDfSession idfsession = null;
        IDfCollection idfcollection = null;

        try
        {
            idfsession = idfsessionmanager.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            StringBuffer stringbuffer = new StringBuffer(256);
            // When hidden objects are not shown, a_is_hidden=false keeps hidden folders out of the
            // count.
            if (HiddenObjectUtil.getShowHiddenObjectPreference())
            {
                stringbuffer.append("select count(*) as folder_count from dm_folder where any i_folder_id='");
            }
            else
            {
                stringbuffer.append("select count(*) as folder_count from dm_folder where a_is_hidden=false and any i_folder_id='");
            }
            stringbuffer.append(folderObjectId);
            stringbuffer.append("'");
            IDfQuery idfquery = DfcUtils.getClientX().getQuery();
            idfquery.setDQL(stringbuffer.toString());
            idfcollection = idfquery.execute(idfsession, 0);
            if (idfcollection.next())
            {
                folderCount = idfcollection.getInt("folder_count");
            }
        }
        catch (DfException dfexception)
        {
            throw new WrapperRuntimeException("Failed to read node", dfexception);
        }
        finally
        {
            try
            {
                if (idfcollection != null)
                {
                    idfcollection.close();
                }
            }
            catch (DfException closeException)
            {

                throw new WrapperRuntimeException("Failed to get folder", closeException);
            }
            finally
            {
                if (idfsession != null)
                {
                    idfsessionmanager.release(idfsession);
                }
            }
        }
        return folderCount;
    }
}
