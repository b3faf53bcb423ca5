/*
 * Looks up the current user's default folder on a session for the current docbase, and releases
 * the session afterwards.
 */
package com.seldevia.webcomponent.navigation.homecabinet;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.docbase.UserCacheUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

/**
 * Service class to retrieve the user's home cabinet
 *
 *
 */
public final class HomeCabinetService
{
	/**
     * returns the path to the user's home cabinet.
     */
    public static String getHomeCabinetPath()
    {
        String strFolderPath = null;
        IDfSessionManager smgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try {
            session = smgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            // The user object is read through UserCacheUtil on the same session.
            strFolderPath = UserCacheUtil.getCurrentUserObject(session).getDefaultFolder();
        } catch (DfException dfe) {
            // The checked DfException is wrapped in a runtime exception, so callers do not have to
            // declare it.
            throw new WrapperRuntimeException("Error resolving users home cabinet folder!", dfe);
        } finally {
            // The session is released on both the success path and the error path. It is skipped
            // only if the session was never obtained.
            if (session != null)
                smgr.release(session);
        }
        return strFolderPath;
    }

}
