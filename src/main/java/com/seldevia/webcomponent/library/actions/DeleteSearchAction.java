/*
 * Deletes a saved search through the permit-checked launch of the parent class, after making sure
 * the arguments carry a folder id. When the caller gives no folder id, the saved search is loaded
 * in a session for the repository its id belongs to. Its first folder link is added as folderId,
 * and the arguments are then passed on to the inherited execute.
 */
package com.seldevia.webcomponent.library.actions;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.action.LaunchComponentWithPermitCheck;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.Trace;

import java.util.Map;

public class DeleteSearchAction extends LaunchComponentWithPermitCheck {

    public DeleteSearchAction() {
    }

    /**
     * Adds the saved search's folder id when none is given, then runs the permit-checked launch.
     */
    @Override
    public boolean execute(String actionName,
                           IConfigElement actionElement,
                           ArgumentList arguments,
                           Context context,
                           Component component,
                           Map outParams) {

        String objectId = arguments.get("objectId");
        // A null or empty id is rejected before any session is opened.
        if (null == objectId || objectId.length() < 1)
            throw new IllegalArgumentException("object id must be specified");

        // Fall back to the folder the saved search is linked to.
        String folderId = arguments.get("folderId");
        if ((null == folderId) || (0 == folderId.length())) {
            // Null comes back when the lookup fails or no folder link is found; the launch then
            // proceeds without a folderId.
            folderId = getSavedSearchFolder(objectId);
            if (objectId != null && folderId != null)
                arguments.add("folderId", folderId);
        }

        return super.execute(actionName, actionElement, arguments, context, component, outParams);
    }

    private String getSavedSearchFolder(String savedSearchId) {
        String folderId = null;
        if (savedSearchId != null) {
            // The repository is taken from the id itself, not from the component's session, so a
            // separate session is obtained here and released in finally.
            String repository = DocbaseUtils.getDocbaseNameFromId(savedSearchId);
            IDfSession session = null;
            try {
                session = SessionManagerHttpBinding.getSessionManager().getSession(repository);
                IDfSysObject savedSearch = (IDfSysObject)ObjectCacheUtil.getObject(session, savedSearchId);
                // Only the first folder link (index 0) is used, even if the object is filed in
                // several folders.
                IDfId folderIdObj = savedSearch.getFolderId(0);

                if (folderIdObj != null)
                    folderId = folderIdObj.getId();
            } catch (DfException dfe) {
                // A repository error is printed only when search tracing is on; in every case
                // folderId stays null and execution continues.
                if (Trace.SEARCH)
                    Trace.println("Exception while retrieving the folderId of the dm_smart_list for a delete." + dfe);
            } finally {
                if (session != null)
                    SessionManagerHttpBinding.getSessionManager().release(session);
            }
        }
        return folderId;
    }

}
