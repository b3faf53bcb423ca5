/*
 * Embeds the topic view in a navigation page and keeps it bound to the folder that page shows.
 * Each render walks up the parent forms to the nearest AbstractNavigation for its folder path.
 * When that path differs from the stored one, updateCurrentContextFromPath resolves the folder id,
 * rewrites the folderPath, objectId and nodeIds init arguments and the context, refreshes data,
 * reloads permission and name, and updates the controls. The top-of-discussion panel starts
 * visible only when onTopicAction is true and is hidden again after a folder change.
 */
package com.seldevia.webcomponent.library.discussion;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.navigation.AbstractNavigation;

public class TopicEmbeddedView extends TopicViewComponent {

    public TopicEmbeddedView() {
    }

    public void onInit(ArgumentList args) {
        super.onInit(args);
        updateTopOfDiscussionPanel(args.get("onTopicAction"));
    }

    private void updateTopOfDiscussionPanel(String onTopicAction) {
        Panel panel = (Panel) getControl("discussion_top", Panel.class);
        // Boolean.valueOf yields true only for "true" in any letter case, so null, empty or other
        // text hides the panel.
        if ((onTopicAction != null) && Boolean.valueOf(onTopicAction)) {
            panel.setVisible(true);
        } else {
            panel.setVisible(false);
        }
    }

    protected void updateCurrentContextFromPath(String currentFolderPath) {
        m_topicId = null;
        // Close comment editor
        if (m_activeCommentId != null) {
            closeEditor();
        }
        m_strFolderPath = currentFolderPath;

        // With no folder path the id stays the one built from a null DfId, which the isNull check
        // below then skips.
        String currentObjId = (new DfId(null)).toString();
        if (m_strFolderPath != null) {
            currentObjId = FolderUtil.getFolderId(m_strFolderPath);
        }

        m_dfObjId = new DfId(currentObjId);
        getContext().set("folderPath", m_strFolderPath);
        getInitArgs().replace("folderPath", m_strFolderPath);
        getInitArgs().replace("objectId", currentObjId);

        String nodeIds = getNodeIds(m_strFolderPath);
        getInitArgs().replace("nodeIds", nodeIds);

        onRefreshData();
        try {
            if (m_dfObjId != null && !m_dfObjId.isNull()) {
                IDfSysObject sysObject = (IDfSysObject) getDfSession().getObject(
                        m_dfObjId);
                m_hasRelate = (sysObject.getPermit() >= IDfACL.DF_PERMIT_RELATE);
                m_objectName = sysObject.getObjectName();
            }
            updateTopOfDiscussionPanel("false");
            updateControls();
        } catch (DfException e) {
            WebComponentErrorService.getService().setNonFatalError(this,
                    "MSG_ERROR_ACCESSING_OBJECT", e);
        }
    }

    public void onRender() {

        String currentFolderPath = getFolderPath(getForm());
        // Skipped while no path is stored; with no navigation ancestor the current path is "", so
        // a stored non-empty path is rebound to "".
        if (m_strFolderPath != null
                && !m_strFolderPath.equals(currentFolderPath))
            updateCurrentContextFromPath(currentFolderPath);
        super.onRender();
    }

    protected String getFolderPath(Form form) {
        String path = "";
        if (form == null)
            return path;
        if (form instanceof AbstractNavigation)
            path = ((AbstractNavigation) form).getFolderPath();
        else
            path = getFolderPath(form.getForm());

        return path;
    }

    protected String getNodeIds(String folderPath) {
        String fullIdPath = folderPath;
        String nodeIds = "";
        fullIdPath = FolderUtil.getFolderIdsFromPath(fullIdPath);
        if (fullIdPath != null) {
            // Keeps the part from the first character with code 46 onward, and only when that
            // character is not at position 0; otherwise nodeIds stays empty.
            if (fullIdPath.indexOf(46) > 0)
                nodeIds = fullIdPath.substring(fullIdPath.indexOf(46));
        }
        return nodeIds;
    }
}
