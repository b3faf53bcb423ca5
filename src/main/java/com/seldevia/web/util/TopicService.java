package com.seldevia.web.util;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.ICommentManager;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.Iterator;

/**
 * This is a utility class to provide discussions on documents.
 * We are currently using comments as our implementation of discussions.
 * This class collects information from the CollaborationService and from
 * app.xml, obtains the CommentManager service, and
 * provides our base discussion functionality to the rest of the WDK.
 */
public class TopicService
{
    /** Singleton instance */
    static private TopicService s_instance = null;

    /// Supported "Topic sharing" levels available in WDK in app.xml,
    /// application.discussion, sharing.
    public static final String SHARE_ALL = "all";
    /**
     * Topic sharing level where topics are shared only across minor versions; a version label
     * ending in ".0" resets them.
     */
    public static final String SHARE_MINOR = "minor";
    public static final String SHARE_NONE = "none";

    /// For creating topic names from id of an object.
    public static final String TOPIC_PREFIX = "topic";

    /// User-set preference on topic sharing, read from app.xml.
    private static String m_topicSharing = null;

    /// Cached copy of whether comment threads are enabled,
    /// as reported by CollaborationService
    private boolean m_hasCommentEnabled = false;

    /**
     * Constructor. Creates an instance...
     */
    private TopicService()
    {
        // Do nothing here.
    }

    /**
     * Get an instance of this class. Creates it if necessary.
     * @return TopicService singleton instance.
     */
    static public synchronized TopicService getInstance()
    {
        // Guarded by the synchronized method, so at most one instance is built and the static
        // setting is read once.
        if (s_instance == null)
        {
            s_instance = new TopicService();
            // The sharing setting is cached here, but resetTopic reads the configuration again on
            // every call rather than using this field.
            m_topicSharing = getTopicSharingSetting();
            // Must run after s_instance is assigned, because doCommentCheck writes through
            // s_instance and would otherwise hit a null reference.
            doCommentCheck();
        }

        return s_instance;
    }

    /**
     * Get the CommentManager service
     * @return the Comment Manager object.
     */
    public ICommentManager getCommentManager()
    {
        ICommentManager cmtMng = null;
        IDfSessionManager sMgr = null;
        try {
            sMgr = SessionManagerHttpBinding.getSessionManager();

            // The class is loaded lazily and cached in a static field without synchronization. Two
            // threads may both load it, which is harmless because Class.forName returns the same
            // class.
            Class cls = (commentManagerClass==null)? (commentManagerClass=loadClass("com.seldevia.services.collaboration.ICommentManager")) : commentManagerClass;

            // A new service object is created on every call, bound to the session manager of the
            // current HTTP binding.
            cmtMng = (ICommentManager) DfClient.getLocalClient().newService(cls.getName(), sMgr);
        }
        catch (DfException dfe)
        {
            throw new WrapperRuntimeException("Failed to get CommentManager service", dfe);
        }

        return cmtMng;
    }

    /**
     * Gets an existing topic.
     *
     * @param topicName topic name.
     * @param sysId Id for the object which the topic is on.
     * @return the topic, or null if the object has none.
     */
    public ITopic getTopic(String topicName, IDfId sysId) throws DfException
    {
        return getCommentManager().getTopic(topicName, sysId);
    }

    /**
     * Creates a new topic.
     *
     * @param topicName topic name, could be the same as the title of an object.
     * @param sysId Id for the object which the topic is created on.
     * @return the new topic.
     */
    public ITopic createTopic(String topicName, IDfId sysId)
    {
        // Checked live through CollaborationService rather than from the cached
        // m_hasCommentEnabled, so a change in repository state is seen on each call.
        if (this.isDiscussionEnabled() == false)
        {
            throw new WrapperRuntimeException("Topic service is not enabled for current repository.");
        }

        IDfSessionManager  sMgr = null;
        IDfSession session = null;
        ITopic topic = null;
        try {
            sMgr = SessionManagerHttpBinding.getSessionManager();

            session =  sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfSysObject sysObj = (IDfSysObject) session.getObject(sysId);

            IDfType type = sysObj.getType();
            // Documents, except dmc_note and its subtypes by name, go through the version-aware
            // sharing rules. Every other object gets a topic with sharing always allowed.
            if ((TypeUtil.isSubtypeOf(type.getName(),"dm_document")) && (!type.getName().equals("dmc_note")) )
            {
                // Returns null when the object's repository is older than 5.3, so callers of
                // createTopic must handle a null topic.
                topic = createTopicForDocuments(topicName, sysObj.getObjectId());
            }
            else
            {
                topic = getCommentManager().createTopic(topicName, sysObj.getObjectId(), true);
            }
        }
        catch (DfException de)
        {
            throw new WrapperRuntimeException("Failed to create a topic", de);
        }
        finally
        {
            // The session is released only when it was obtained, so a failure in getSessionManager
            // or getSession leaves nothing to release.
            if(session != null)
            {
                sMgr.release(session);
                session = null;
            }
        }

        return topic;
    }

    /**
     * Creates a new topic for a document.
     * @param topicName topic name, could be the same as the title of an object.
     * @param sysId Id for the object which the topic is created on.
     * @return the new topic.
     */
    private ITopic createTopicForDocuments(String topicName, IDfId sysId)
    {
        // Discussion is checked again here, so the method can be called from paths other than
        // createTopic.
        if (isDiscussionEnabled() && isMasterDocbaseCompatable(sysId))
        {
            return resetTopic(topicName, sysId, true);
        }

        return null;
    }

    /**
     * Reset a topic for a document according to the topic sharing setting.
     * With "none", an existing topic is always reset. With "minor", an existing
     * topic is reset only when the implicit version label ends with ".0".
     * With "all", an existing topic is kept.
     * If no topic exists afterwards and bCreateNew is true, a new one is created.
     *
     * @param discussionName discussion name.
     * @param sysId Id for the object which the topic is created on, specified in sysId
     * @param bCreateNew true for creating a new topic if none exists.
     * @return the reset or new topic
     */
    private ITopic resetTopic(String discussionName, IDfId sysId, boolean bCreateNew)
    {
        ITopic discussion = null;

        IDfSessionManager sMgr = null;
        IDfSession session = null;

        // Repositories older than 5.3, or ids whose repository cannot be resolved, are skipped
        // silently with a null result.
        if (!isMasterDocbaseCompatable(sysId))
            return null;

        try {
            sMgr = SessionManagerHttpBinding.getSessionManager();
            String docBase = SessionManagerHttpBinding.getCurrentDocbase();

            session =  sMgr.getSession(docBase);
            IDfSysObject sysObj = (IDfSysObject) session.getObject(sysId);

            // The version label decides the "minor" case below. For example, "2.0" ends in ".0" and
            // is treated as a major version, while "2.1" and "2.10" are not.
            String verLabel = sysObj.getImplicitVersionLabel();

            // Get topic sharing level
            String sharing = getTopicSharingSetting();

            // Try to get existing discussion
            ICommentManager commentMng = getCommentManager();
            discussion = commentMng.getTopic(discussionName, sysObj.getObjectId());

            boolean isPermLink = false;
            // getTopicSharingSetting never returns null, so equals on sharing cannot throw here.
            if (sharing.equals(SHARE_ALL) == true)
            {
                isPermLink = true;  // always allow share
            }
            else if (sharing.equals(SHARE_NONE) == true)
            {
                isPermLink = false; // never allow share

                // Always delete it regardless of what version it is
                if (discussion != null)
                {
                    // With "none", isPermLink is false, so a reset topic is never linked across
                    // versions.
                    discussion = commentMng.resetTopic(discussionName, sysObj.getObjectId(), isPermLink);
                }
            }
            else // Must be minor
            {
                isPermLink = true; // allow share across minor versions

                // If it is major version then go ahead delete. If it is minor version we don't do
                // anything, because we are sharing.
                if (verLabel.endsWith(".0") && (discussion != null))
                {
                    // Delete it
                    discussion = commentMng.resetTopic(discussionName, sysObj.getObjectId(), isPermLink);
                }
            }


            // A topic is created when none existed, or when resetTopic returned null. The public
            // resetTopic overloads pass false, so they never create one.
            if ((discussion == null) && (bCreateNew == true))
            {
                discussion = commentMng.createTopic(discussionName, sysObj.getObjectId(), isPermLink);
            }

        }
        catch (DfException de)
        {
            throw new WrapperRuntimeException("Failed to create a discussion for a document", de);
        }
        finally
        {
            if(session != null)
            {
                sMgr.release(session);
                session = null;
            }
        }

        return discussion;
    }

    /**
     * Is the repository of the given object at version 5.3 or later?
     * @param sysId object id being used for tracking
     *
     * @return true if 5.3 or later, false otherwise.
     */
    private boolean isMasterDocbaseCompatable(IDfId sysId)
    {
        boolean isCompatable = false;

        IDfSession session = null;
        IDfSessionManager sMgr = null;

        try
        {
            // An empty or null repository name leaves the result false without opening a session.
            String  strDocbaseName = DfClient.getLocalClientEx().getDocbaseNameFromId(sysId);
            if (strDocbaseName != null && strDocbaseName.length() > 0 )
            {
                // The returned map is discarded, so this call is kept only for its side effect on
                // the client.
                DfClient.getLocalClientEx().getDocbaseMap();

                sMgr = SessionManagerHttpBinding.getSessionManager();

                session = sMgr.getSession(strDocbaseName);

                String strServerVersion = session.getServerVersion();
                // Required Version is 5.3 or later.
                Version var = new Version(5,3);

                // Compatible when 5.3 is not greater than the server version. For example, "5.3"
                // compares equal, so the result is true, and "5.2.5" is lower, so the result is
                // false.
                isCompatable = (var.compareTo(strServerVersion) > 0) ? false : true;
            }

        }
        catch (DfException e)
        {
            // A lookup or session failure is reported as not compatible instead of being thrown.
            return isCompatable;
        } finally  {
            if (session != null) {
                sMgr.release(session);
            }
        }

        return isCompatable;
    }

    /**
     * Is discussion enabled
     * We are currently checking for the status of comment thread service.
     *
     * @return true if commenting is enabled for current docbase on server
     */
    protected boolean isDiscussionEnabled()
    {
        CollaborationService collabService = CollaborationService.getInstance();
        return collabService.isCommentThreadEnabled();
    }

    /**
     * Caches whether comment threads are enabled in the singleton instance.
     */
    private static void doCommentCheck()
    {
        CollaborationService collabService = CollaborationService.getInstance();
        // This writes through the static instance field, so it depends on s_instance already being
        // set.
        s_instance.m_hasCommentEnabled = collabService.isCommentThreadEnabled();
    }

    /**
     * Reset a topic for an object specified by sysId.
     * Does not create a new topic.
     *
     * @param topicName topic name.
     * @param sysId Id which specifies an object.
     */
    public void resetTopic(String topicName, IDfId sysId)
    {
        if (this.isDiscussionEnabled() == true)
        {
            resetTopic(topicName, sysId, false);
        }
    }

    /**
     * Reset a topic for a list of objects.
     * Does not create new topics.
     *
     * @param topicName topic name.
     * @param ids list of object ids whose topics need resetting.
     */
    public void resetTopic(String topicName, Iterator ids)
    {
        if (this.isDiscussionEnabled() == true)
        {
            // A null iterator is treated as an empty list.
            while ( (ids != null) && (ids.hasNext()) )
            {
                // Each element must be a String object id, otherwise a ClassCastException is
                // thrown.
                String sysId = (String) ids.next();
                resetTopic(topicName, new DfId(sysId), false);
            }
        }
    }

    /**
     * Get what level of topic sharing were set by the administrator.
     *
     * @return what level of topic sharing were set by the administrator.
     */
    private static String getTopicSharingSetting()
    {
        String discussionSharing = null;

        IConfigElement icfgElement = null;
        icfgElement = ConfigService.getConfigLookup().lookupElement(
                                         "application.discussion",
                                         Context.getApplicationContext());
        if (icfgElement != null)
        {
            discussionSharing = icfgElement.getChildValue("sharing");

            // Any unrecognised value falls back to "all". A missing "sharing" child would fail
            // with a NullPointerException before this check.
            if (discussionSharing.equals(SHARE_ALL) == false &&
                discussionSharing.equals(SHARE_MINOR) == false &&
                discussionSharing.equals(SHARE_NONE) == false)
            {
                // Only the three known levels can be returned, so callers can compare them with
                // equals.
                discussionSharing = SHARE_ALL;
            }

            // This condition can never be true once the check above has run, so the exception
            // below is not reached.
            if (discussionSharing == null && discussionSharing.length() == 0)
            {
                // Throw an error as needed configuration is missing
                throw new WrapperRuntimeException("application.discussion.sharing not specified in app.xml");
            }
        }
        else
        {
            // use all by default.
            discussionSharing = SHARE_ALL;
        }

        return discussionSharing;
    }

    static Class commentManagerClass;
    static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class surfaces as an Error, not as a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
