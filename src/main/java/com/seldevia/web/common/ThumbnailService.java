package com.seldevia.web.common;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Hashtable;
import java.util.Map;

/**
 * Tells whether thumbnails can be shown for the objects of a repository, that is whether a media
 * server has been installed for it (the repository then has the media profile type). The answer
 * is kept per repository.
 */
public class ThumbnailService
{
    private static final String MEDIA_PROFILE_TYPE = "dm_media_profile";

    /** repository name -> Boolean */
    private static final Map s_availability = new Hashtable();

    /**
     * @param strDocbase the repository
     * @return true if the repository has a media server
     */
    public static boolean isMediaServerAvailable(String strDocbase)
    {
        if (strDocbase == null || strDocbase.length() == 0)
        {
            // A null or empty repository name means no thumbnails, and the repository is not
            // asked.
            return false;
        }
        Boolean available = (Boolean)s_availability.get(strDocbase);
        if (available == null)
        {
            IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
            IDfSession session = null;
            try
            {
                session = sessionManager.getSession(strDocbase);
                // The repository has a media server when the media profile type exists.
                available = Boolean.valueOf(session.getType(MEDIA_PROFILE_TYPE) != null);
                // Only a completed check is cached, and both true and false are kept for the life
                // of the class.
                s_availability.put(strDocbase, available);
            }
            catch (DfException e)
            {
                Trace.error("ThumbnailService: cannot check the media server of " + strDocbase, e);
                // A failed check is not cached, so the next call asks the repository again.
                return false;
            }
            finally
            {
                if (session != null)
                {
                    // Released in finally on every path, also after a failed check.
                    sessionManager.release(session);
                }
            }
        }
        return available.booleanValue();
    }
}
