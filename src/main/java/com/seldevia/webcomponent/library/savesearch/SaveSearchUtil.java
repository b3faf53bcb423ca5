/*
 * Finds or creates a hidden "Saved Searches" folder directly under the login user's default
 * folder, and returns that folder's object id as a string.
 */
package com.seldevia.webcomponent.library.savesearch;

import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

public class SaveSearchUtil {
    protected static final String SAVED_SEARCHES_FOLDER_NAME = "Saved Searches";

    /**
     * The default folder path comes from the login user's record. If no object exists at that
     * path, an IllegalStateException is thrown and no folder is created.
     */
    public static String locateSavedSearchFolder(IDfSession session) throws DfException {
        final String defaultFolder = session.getUser(session.getLoginUserName()).getDefaultFolder();
        final IDfFolder folder = (IDfFolder)session.getObjectByPath(defaultFolder);
        if (folder == null)
            throw new IllegalStateException("Unable to locate default folder for current user: " + defaultFolder);

        IDfFolder savedSearchFolder;
        // The child path is the default path plus "/" and the folder name. For example, "/Home"
        // gives "/Home/Saved Searches".
        savedSearchFolder = (IDfFolder) session.getObjectByPath(defaultFolder + "/" +
                                                                SAVED_SEARCHES_FOLDER_NAME);
        if (savedSearchFolder == null) {
            // If the folder is missing, it is created, linked under the default folder, hidden and
            // saved in one pass, so it exists before its id is read.
            savedSearchFolder = (IDfFolder) session.newObject("dm_folder");
            savedSearchFolder.setObjectName(SAVED_SEARCHES_FOLDER_NAME);
            savedSearchFolder.link(defaultFolder);
            savedSearchFolder.setHidden(true);
            savedSearchFolder.save();

        } else if (!savedSearchFolder.isHidden()) {
            // Mark the folder as hidden if not already.
            savedSearchFolder.setHidden(true);
            // Saving keeps the hidden flag. A folder that is already hidden is returned without a
            // save.
            savedSearchFolder.save();
        }

        return savedSearchFolder.getObjectId().getId();
    }
}
