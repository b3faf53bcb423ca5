/*
 * Reads the preferencesrepository element of the application configuration once into a lazily
 * built singleton, and finds or creates per-name preference documents under the configured folder
 * path. getInstance registers the instance as a configuration refresh listener; onPostRefresh
 * unregisters it and clears the singleton, so the next getInstance reads the configuration again.
 * Sessions come either from the current request's session manager or, when a repository user is
 * configured, from a private session manager kept in a field and given that user's identity on
 * first use per repository. Callers obtain a session with getRepositorySession, pass it to
 * getPreferenceDocument, and return it with releaseSession.
 */
package com.seldevia.web.env;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigRefreshListener;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The repository that keeps user preferences: one document per user (and per purpose) in a
 * folder of a repository, configured in app.xml:
 * <pre>
 * &lt;preferencesrepository&gt;
 *    &lt;enabled&gt;true&lt;/enabled&gt;
 *    &lt;repository_path&gt;/System/Applications/Preferences&lt;/repository_path&gt;
 *    &lt;repository&gt;&lt;/repository&gt;                 (empty: the user's current repository)
 *    &lt;repository_user&gt;&lt;/repository_user&gt;        (empty: the user's own session)
 *    &lt;repository_password&gt;&lt;/repository_password&gt;
 *    &lt;repository_domain&gt;&lt;/repository_domain&gt;
 *    &lt;non_repository_preferences&gt;
 *       &lt;preference&gt;name of a preference kept in the cookie only&lt;/preference&gt;
 *    &lt;/non_repository_preferences&gt;
 * &lt;/preferencesrepository&gt;
 * </pre>
 * With a repository user the documents are read and written through a session manager of that
 * user, which also works outside requests (e.g. for timed saves); otherwise through the session
 * manager of the current user.
 */
public class PreferenceRepository implements IConfigRefreshListener
{
    /**
     * Configuration path of the element whose child values the constructor reads.
     */
    private static final String CONFIG_PATH = "application.preferencesrepository";
    private static final String DOCUMENT_TYPE = "dm_document";
    private static final String FOLDER_TYPE = "dm_folder";
    private static final String CABINET_TYPE = "dm_cabinet";

    /**
     * Guarded by the class lock, which both getInstance (static synchronized) and onPostRefresh
     * use.
     */
    private static PreferenceRepository s_instance = null;

    private boolean m_bEnabled = false;
    private String m_strRepositoryPath = null;
    private String m_strRepository = null;
    private String m_strUser = null;
    private String m_strPassword = null;
    private String m_strDomain = null;
    /**
     * Stays the shared empty list when the configuration has no non_repository_preferences
     * element; otherwise it is replaced by an unmodifiable list, so callers can never change it.
     */
    private List m_nonRepositoryPreferences = Collections.EMPTY_LIST;
    /**
     * Used only when m_strUser is set; created lazily and then reused for every repository, with
     * one identity added per repository name.
     */
    private IDfSessionManager m_sessionManager = null;

    private PreferenceRepository()
    {
        IConfigElement config = ConfigService.getConfigLookup().lookupElement(CONFIG_PATH, new Context());
        if (config != null)
        {
            // Boolean.TRUE.equals treats a missing or unparsable value (a null Boolean) as
            // disabled instead of throwing on unboxing.
            m_bEnabled = Boolean.TRUE.equals(config.getChildValueAsBoolean("enabled"));
            m_strRepositoryPath = trimToNull(config.getChildValue("repository_path"));
            m_strRepository = trimToNull(config.getChildValue("repository"));
            m_strUser = trimToNull(config.getChildValue("repository_user"));
            // Unlike the other values, the password is kept as read and is not trimmed or turned
            // to null.
            m_strPassword = config.getChildValue("repository_password");
            m_strDomain = trimToNull(config.getChildValue("repository_domain"));
            IConfigElement names = config.getChildElement("non_repository_preferences");
            if (names != null)
            {
                List list = new ArrayList();
                for (Iterator it = names.getChildElements("preference"); it.hasNext();)
                {
                    list.add(((IConfigElement)it.next()).getValue());
                }
                m_nonRepositoryPreferences = Collections.unmodifiableList(list);
            }
        }
        // Without a folder path no document path can be built, so the repository is switched off
        // even if enabled was true.
        if (m_strRepositoryPath == null)
        {
            m_bEnabled = false;
        }
    }

    /**
     * @return the preference repository as configured
     */
    public static synchronized PreferenceRepository getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new PreferenceRepository();
            // The listener is registered only when an instance is created, so each instance is
            // registered exactly once and then removed again in onPostRefresh.
            ConfigService.addRefreshListener(s_instance);
        }
        return s_instance;
    }

    /**
     * Drops the instance, so the configuration is read again.
     */
    public void onPostRefresh()
    {
        synchronized (PreferenceRepository.class)
        {
            // The old instance stays usable by holders of a reference, but it no longer receives
            // refresh events and is never handed out by getInstance again.
            ConfigService.removeRefreshListener(this);
            s_instance = null;
        }
    }

    /**
     * @return true if preferences are kept in the repository
     */
    public boolean getEnabled()
    {
        return m_bEnabled;
    }

    /**
     * @return the names of the preferences that are not kept in the repository
     */
    public List getNonRepositoryPreferences()
    {
        return m_nonRepositoryPreferences;
    }

    /**
     * @return a session of the preference repository; give it back with releaseSession
     */
    public IDfSession getRepositorySession() throws DfException
    {
        // The repository name is resolved on every call, so without a configured repository each
        // request gets a session of its current docbase.
        return getSessionManager().getSession(getRepositoryName());
    }

    /**
     * Gives back a session from getRepositorySession; null is ignored.
     */
    public void releaseSession(IDfSession session)
    {
        if (session != null)
        {
            // The session goes back to the manager it came from, so this works for both the
            // request-bound manager and the private one.
            session.getSessionManager().release(session);
        }
    }

    /**
     * Finds (and optionally creates) the preference document of the given name in the preference
     * folder.
     *
     * @param session a session of the preference repository
     * @param strName the document name
     * @param id the id of the document if known, else null or a null id
     * @param bCreate true to create the document (and the folder) when it does not exist
     * @return the document, or null when it does not exist and is not created
     */
    public IDfDocument getPreferenceDocument(IDfSession session, String strName, IDfId id, boolean bCreate)
        throws DfException
    {
        IDfDocument document = null;
        // A known object id is used in preference to the path lookup; a null or non-object id
        // falls back to the folder path plus the name.
        if (id != null && id.isObjectId())
        {
            document = (IDfDocument)session.getObject(id);
        }
        else
        {
            document = (IDfDocument)session.getObjectByPath(m_strRepositoryPath + "/" + strName);
        }
        // The folder chain is created before the document is linked into it; the new document is
        // returned without being saved here.
        if (document == null && bCreate)
        {
            ensureFolder(session, m_strRepositoryPath);
            document = (IDfDocument)session.newObject(DOCUMENT_TYPE);
            document.setObjectName(strName);
            document.link(m_strRepositoryPath);
        }
        return document;
    }

    /**
     * Creates the folders of the path that do not exist.
     */
    private static IDfFolder ensureFolder(IDfSession session, String strPath) throws DfException
    {
        // Recurses towards the root, creating missing ancestors first. For
        // "/System/Applications/Preferences", lastIndexOf gives index 20, parent
        // "/System/Applications" and name "Preferences"; for "/System", the index is 0, so there
        // is no parent and a cabinet named "System" is created. Each created folder is saved
        // before its child links to it.
        IDfFolder folder = session.getFolderByPath(strPath);
        if (folder == null)
        {
            int idx = strPath.lastIndexOf('/');
            // An index of 0 (a top-level path) or -1 (no slash at all) both mean there is no
            // parent, so a cabinet is made; with -1 the name is the whole path.
            String parentPath = (idx > 0) ? strPath.substring(0, idx) : null;
            String name = strPath.substring(idx + 1);
            if (parentPath == null)
            {
                folder = (IDfFolder)session.newObject(CABINET_TYPE);
                folder.setObjectName(name);
            }
            else
            {
                ensureFolder(session, parentPath);
                folder = (IDfFolder)session.newObject(FOLDER_TYPE);
                folder.setObjectName(name);
                folder.link(parentPath);
            }
            folder.save();
        }
        return folder;
    }

    private String getRepositoryName()
    {
        // An empty repository element was turned to null by trimToNull, so the current docbase of
        // the request is used.
        return (m_strRepository != null) ? m_strRepository : SessionManagerHttpBinding.getCurrentDocbase();
    }

    /**
     * Synchronized because the lazily created manager and its identities are shared by all threads
     * that use this instance.
     */
    private synchronized IDfSessionManager getSessionManager() throws DfException
    {
        if (m_strUser == null)
        {
            // With no repository user, the current user's request-bound session manager is
            // returned, so this path needs a current request.
            return SessionManagerHttpBinding.getSessionManager();
        }
        if (m_sessionManager == null)
        {
            m_sessionManager = DfcUtils.getClientX().getLocalClient().newSessionManager();
        }
        String repository = getRepositoryName();
        // The identity is set only once per repository; a later change of the configured
        // credentials takes effect only through a new instance after a refresh.
        if (!m_sessionManager.hasIdentity(repository))
        {
            IDfClientX clientX = DfcUtils.getClientX();
            IDfLoginInfo loginInfo = clientX.getLoginInfo();
            loginInfo.setUser(m_strUser);
            loginInfo.setPassword(m_strPassword);
            if (m_strDomain != null)
            {
                loginInfo.setDomain(m_strDomain);
            }
            m_sessionManager.setIdentity(repository, loginInfo);
        }
        return m_sessionManager;
    }

    /**
     * Maps null, empty and whitespace-only values to null, so "not configured" has a single
     * representation; for example, " x " gives "x" and "  " gives null.
     */
    private static String trimToNull(String strValue)
    {
        if (strValue == null)
        {
            return null;
        }
        String value = strValue.trim();
        return (value.length() > 0) ? value : null;
    }
}
