/*
 * Static helpers for the workspace screens, built around state kept in the web session.
 * Application managers are cached per session in a map. Forms are looked up by an id stored under
 * a key plus the selected role. User preferences are read from the preference store. The form
 * helpers that open a repository session get it from the HTTP-bound session manager, query or
 * fetch form templates, parse their XML with a namespace-aware DOM parser, and release the session
 * in a finally block. Resource bundles are cached in one static map shared by all sessions.
 */
package com.seldevia.webcomponent.util.imaging;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.ITaskSpaceApplication;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplication;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationReader;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationWriter;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewConfig;
import com.seldevia.imaging.processmanager.configuration.data.role.FolderViewMap;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTab;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.xforms.IWebFormTemplateService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.FormProcessor;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.environment.preferences.general.TaskSpacePreferences;
import com.seldevia.webcomponent.library.imaging.navigation.NavigationbarComponent;
import com.seldevia.webcomponent.library.imaging.queuemanagement.QueueAdminComponent;
import com.seldevia.webcomponent.library.imaging.uiframework.TaskSpaceContentComponent;
import com.seldevia.webcomponent.library.imaging.uiframework.context.ITaskSpaceTabContext;
import com.seldevia.webcomponent.navigation.inbox.AbstractInbox;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers shared by the TaskSpace screens and the configuration classes: access to the
 * application manager, user preferences, form templates, DOM values and the session-held
 * TaskSpace components.
 */
public final class TaskSpaceUtil implements TaskSpaceConstants
{
    /**
     * The form profiles (template types) of TaskSpace forms.
     */
    public static enum Forms_ProfileNames
    {
        document_view_profile,
        general_profile,
        search_view_profile,
        process_instance_list_profile,
        task_list_profile,
        task_manager_profile,
        foldercontent_list_profile,
        folder_metadata_view_profile
    }

    /**
     * Names of the forms installed with TaskSpace that are used when nothing else is configured.
     */
    public static enum DefaultFormNames
    {
        DefaultDocView,
        DefaultFolderMetaDataView,
        DefaultFolderContentView,
        DefaultUserInbox,
        DefaultProcessorWorkQueueInbox
    }

    private static final String FORM_TYPE = "dm_xfm_form";
    private static final String ATTR_DEFINITION_STATE = "definition_state";
    /**
     * Must equal the namespace URI in the form XML exactly, because tasklist elements are looked
     * up by namespace and local name.
     */
    private static final String XFORMS_NS = "http://www.seldevia.com/schemas/xforms";
    private static final String TAG_TASKLIST = "tasklist";
    private static final String ATTR_TASKLIST_TYPE = "type";
    private static final String ATTR_DQL = "dql";
    private static final String QUEUE_ADMIN_KEY = "TaskSpaceQueueAdminComponent";
    private static final String ENABLE_EDIT_BASE_APP = "application.enableeditbaseapp";

    /**
     * Shared by every session and thread, so all access goes through the synchronized block in
     * getResourceBundle. Nothing in this class removes entries.
     */
    private static final Map<String, NlsResourceBundle> s_bundles = new HashMap<String, NlsResourceBundle>();

    private TaskSpaceUtil()
    {
    }

    //
    // Application manager
    //

    /**
     * Returns the manager of the given application in the given repository. Managers are kept in
     * the session state, one per application and repository.
     */
    public static TaskSpaceApplicationManager getApplicationManager(String appName, String docbase)
        throws ConfigServiceException
    {
        // The map lives in session state, so each user session builds and keeps its own managers.
        Map<String, TaskSpaceApplicationManager> managers =
            (Map<String, TaskSpaceApplicationManager>)SessionState.getAttribute(APPLICATION_MANAGER_MAP);
        if (managers == null)
        {
            managers = new HashMap<String, TaskSpaceApplicationManager>();
            SessionState.setAttribute(APPLICATION_MANAGER_MAP, managers);
        }
        // The key joins name and repository. For example, application "claims" in repository
        // "prod" gives "claims@prod", so the same application in two repositories gets two
        // managers.
        String key = appName + "@" + docbase;
        TaskSpaceApplicationManager manager = managers.get(key);
        if (manager == null)
        {
            IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
            ITaskSpaceApplication application = new TaskSpaceApplication(appName, docbase);
            // The reader and writer get the same application object and session manager as the
            // manager itself.
            manager = new TaskSpaceApplicationManager(application, sessionMgr,
                new TaskSpaceApplicationReader(application, sessionMgr),
                new TaskSpaceApplicationWriter(application, sessionMgr));
            managers.put(key, manager);
        }
        return manager;
    }

    /**
     * Loads the application's configuration into the caches at login.
     */
    public static void cacheApplicationInfo(ITaskSpaceConfigService configService, IDfSession session,
        String appName, String docbase, Context context) throws ConfigServiceException
    {
        // Called only to create and cache the manager before the config service loads; its return
        // value is not needed.
        getApplicationManager(appName, docbase);
        configService.load(context);
        configService.getApplicationConfig(session, context);
    }

    /**
     * Whether the configuration of the application may be edited. The base application may be
     * edited only when the application config turns "enableeditbaseapp" on.
     */
    public static boolean isEnableEditApp(String appName)
    {
        // Any application other than the base one is always editable. For the base application, a
        // missing setting counts as disabled.
        if (!BASEAPP.equals(appName))
        {
            return true;
        }
        Boolean enabled = ConfigService.getConfigLookup().lookupBoolean(ENABLE_EDIT_BASE_APP,
            Context.getApplicationContext());
        return enabled != null && enabled.booleanValue();
    }

    /**
     * The TaskSpace roles of the logged in user in the current application.
     */
    public static String[] getRolesForUser(boolean sort)
    {
        String appName = (String)SessionState.getAttribute(ATTRIB_APP);
        try
        {
            String[] roles = TaskSpaceConfigService.getInstance(appName).getUserRoles(
                SessionManagerHttpBinding.getUsername(), Context.getApplicationContext());
            // A null role array is returned as null, whether or not sorting was asked for.
            if (roles != null && sort)
            {
                // Sorting works on a clone, so the array returned by the config service keeps its
                // order.
                roles = roles.clone();
                Arrays.sort(roles);
            }
            return roles;
        }
        catch (ConfigServiceException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * Name of the viewer configured for the content format of the given object.
     */
    public static String getViewerProvider(IDfSession session, Context context, String objectId)
        throws DfException, ConfigServiceException
    {
        // The object must be a sys object. Its content type selects the viewer from the current
        // application's config.
        IDfSysObject sysObject = (IDfSysObject)session.getObject(new DfId(objectId));
        String format = sysObject.getContentType();
        String appName = (String)SessionState.getAttribute(ATTRIB_APP);
        return TaskSpaceConfigService.getInstance(appName).getViewerName(context, format);
    }

    /**
     * Whether a tab of that name is in the list.
     */
    public static boolean tabExists(String tabName, List<TaskSpaceTab> tabs)
    {
        if (tabName == null || tabs == null)
        {
            return false;
        }
        for (TaskSpaceTab tab : tabs)
        {
            if (tabName.equals(tab.getName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The folder view config of the type, or of its nearest super type that has one.
     */
    public static FolderViewConfig getMapping(IDfSession session, FolderViewMap folderViewMap, String objectType)
    {
        // The exact type is checked first. The lookup stops at dm_folder or a null type, and
        // otherwise climbs one super type per recursive call. For example, for a type whose super
        // type is dm_folder and that has no entry, the next call checks dm_folder and returns its
        // config or null.
        FolderViewConfig config = (FolderViewConfig)folderViewMap.get(objectType);
        if (config != null || objectType == null || objectType.equals("dm_folder"))
        {
            return config;
        }
        try
        {
            String superType = session.getType(objectType).getSuperName();
            if (superType != null && superType.length() > 0)
            {
                return getMapping(session, folderViewMap, superType);
            }
        }
        catch (DfException e)
        {
            // A failed type lookup is logged and gives null instead of propagating.
            com.seldevia.web.common.Trace.error("Failed to get mapping for parent type.", e);
        }
        return null;
    }

    //
    // Session held state
    //

    public static String getLocaleString()
    {
        return LocaleService.getLocale().toString();
    }

    public static boolean isTaskSpaceContained()
    {
        // Only the exact string "true" counts; a Boolean attribute or any other value gives false.
        return "true".equals(SessionState.getAttribute(TASKSPACE_CONTAINED_ARG));
    }

    public static ITaskSpaceTabContext getTaskSpaceTabContext()
    {
        return (ITaskSpaceTabContext)SessionState.getAttribute(ITaskSpaceTabContext.TAB_CONTEXT);
    }

    public static TaskSpaceContentComponent getTaskSpaceContentComponent(HttpSession session)
    {
        return (TaskSpaceContentComponent)getRoleForm(session, TASKSPACE_CONTAINER_NAME_ARG);
    }

    public static NavigationbarComponent getNavigationbarComponent(HttpSession session)
    {
        return (NavigationbarComponent)getRoleForm(session, NAVBAR_NAME_ARG);
    }

    public static QueueAdminComponent getQueueAdminComponent(HttpSession session)
    {
        return (QueueAdminComponent)getRoleForm(session, QUEUE_ADMIN_KEY);
    }

    /**
     * The form that registered its id in the session state under the key plus the selected role.
     */
    private static Object getRoleForm(HttpSession session, String key)
    {
        // The session key is the given key with the selected role appended, so each role has its
        // own form. For example, key "navbar" and role "approver" give "navbarapprover"; with no
        // role selected, the suffix is the text "null".
        String role = (String)SessionState.getAttribute(ATTRIB_SELECTED_ROLE);
        String formId = (String)SessionState.getAttribute(key + role);
        if (formId == null)
        {
            return null;
        }
        return FormProcessor.getFormInSession(session, formId);
    }

    public static NlsResourceBundle getResourceBundle(String bundleName)
    {
        // Lookup and creation happen under one lock, so each bundle name gets a single instance.
        synchronized (s_bundles)
        {
            NlsResourceBundle bundle = s_bundles.get(bundleName);
            if (bundle == null)
            {
                bundle = new NlsResourceBundle(bundleName);
                s_bundles.put(bundleName, bundle);
            }
            return bundle;
        }
    }

    //
    // User preferences
    //

    public static String readPreference(String key)
    {
        return PreferenceService.getPreferenceStore().readString(key);
    }

    public static void writePreference(String key, String value)
    {
        PreferenceService.getPreferenceStore().writeString(key, value);
    }

    public static boolean isAutoGetTask()
    {
        String value = readPreference(AbstractInbox.AUTO_GETTASK_CONTROL_NAME);
        // Only values starting with lower-case "t" count, which matches the "true"/"false" written
        // by storeAutoGetTask.
        return value != null && value.startsWith("t");
    }

    public static void storeAutoGetTask(boolean value)
    {
        writePreference(AbstractInbox.AUTO_GETTASK_CONTROL_NAME, Boolean.valueOf(value).toString());
    }

    /**
     * The user's choice to reuse the popup window; the application setting when the user made
     * none.
     */
    public static boolean isReusePopupWindow()
    {
        String value = readPreference(TaskSpacePreferences.WINDOW_MANAGEMENT_USER_PREFERENCE);
        // A non-empty user value wins, and anything not starting with "f" means reuse. An empty or
        // missing value falls back to the application manager's setting for the current
        // repository.
        if (value != null && value.length() > 0)
        {
            return !value.startsWith("f");
        }
        try
        {
            return getApplicationManager((String)SessionState.getAttribute(ATTRIB_APP),
                SessionManagerHttpBinding.getCurrentDocbase()).getReusePopupWindow();
        }
        catch (ConfigServiceException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    public static String getInlinePreviewWidth()
    {
        return readStoredPreference(TaskSpacePreferences.DOCUMENT_PREVIEW_INLINE_WIDTH);
    }

    public static String getPopupWidth()
    {
        return readStoredPreference(TaskSpacePreferences.DOCUMENT_PREVIEW_POPUP_WIDTH);
    }

    public static String getPopupHeight()
    {
        return readStoredPreference(TaskSpacePreferences.DOCUMENT_PREVIEW_POPUP_HEIGHT);
    }

    public static String getPopupPosition()
    {
        return readStoredPreference(TaskSpacePreferences.DOCUMENT_PREVIEW_POPUP_POSITION);
    }

    public static String getExactPositionX()
    {
        return readStoredPreference(TaskSpacePreferences.DOCUMENT_PREVIEW_POPUP_X);
    }

    public static String getExactPositionY()
    {
        return readStoredPreference(TaskSpacePreferences.DOCUMENT_PREVIEW_POPUP_Y);
    }

    /**
     * A stored preference, "" when none is stored.
     */
    private static String readStoredPreference(String key)
    {
        String value = readPreference(key);
        return (value == null) ? "" : value;
    }

    //
    // Forms
    //

    /**
     * Object id of the form template of that name; null when there is none.
     */
    public static String getFormIdByName(String formName) throws DfException
    {
        if (formName == null)
        {
            return null;
        }
        IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
        try
        {
            // The name is quoted with DfUtil.toQuotedString before going into the qualification. A
            // missing form yields a null or null-valued id, and both become null.
            IDfId id = session.getIdByQualification(FORM_TYPE + " where object_name="
                + DfUtil.toQuotedString(formName));
            return (id == null || id.isNull()) ? null : id.getId();
        }
        finally
        {
            // Releasing in finally returns the session to the manager even when the query throws.
            sessionMgr.release(session);
        }
    }

    /**
     * Object id of the named form of the given profile whose task list is of the given type
     * (USER, WORK_QUEUE, GENERAL). When the named form is not such a form, the first installed
     * form that is, in name order; null when there is none.
     */
    public static String getFormIdByName(String formName, String profileName, String taskListType)
        throws DfException, IOException
    {
        IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
        com.seldevia.fc.client.IDfCollection collection = null;
        try
        {
            // The named form is tried first, but it is accepted only if it has the given profile
            // and its task list matches the type. A null name goes straight to the fallback.
            if (formName != null)
            {
                IDfId id = session.getIdByQualification(FORM_TYPE + " where object_name="
                    + DfUtil.toQuotedString(formName) + " and template_type="
                    + DfUtil.toQuotedString(profileName));
                if (id != null && !id.isNull() && isTaskListOfType(session, id, taskListType))
                {
                    return id.getId();
                }
            }
            com.seldevia.fc.client.IDfQuery query = new com.seldevia.fc.client.DfQuery();
            // The fallback takes forms of the profile with definition state 2, in name order, and
            // returns the first whose task list matches. Each candidate's content is fetched and
            // parsed, so the cost grows with the number of forms.
            query.setDQL("select r_object_id from " + FORM_TYPE + " where template_type="
                + DfUtil.toQuotedString(profileName) + " and " + ATTR_DEFINITION_STATE
                + "=2 order by object_name");
            collection = query.execute(session, com.seldevia.fc.client.IDfQuery.DF_READ_QUERY);
            while (collection.next())
            {
                IDfId id = new DfId(collection.getString("r_object_id"));
                if (isTaskListOfType(session, id, taskListType))
                {
                    return id.getId();
                }
            }
            return null;
        }
        finally
        {
            // The collection is closed before the session is released, including when a candidate
            // fails to parse.
            if (collection != null)
            {
                collection.close();
            }
            sessionMgr.release(session);
        }
    }

    private static boolean isTaskListOfType(IDfSession session, IDfId formId, String taskListType)
        throws DfException, IOException
    {
        if (taskListType == null)
        {
            // A null type accepts any form without reading its content.
            return true;
        }
        Document form = parse(((IDfSysObject)session.getObject(formId)).getContent());
        NodeList tasklists = form.getElementsByTagNameNS(XFORMS_NS, TAG_TASKLIST);
        if (tasklists.getLength() == 0)
        {
            return false;
        }
        // Only the first tasklist element is checked. A form without one, or without a type
        // attribute, never matches.
        Node type = tasklists.item(0).getAttributes().getNamedItem(ATTR_TASKLIST_TYPE);
        return type != null && taskListType.equals(type.getNodeValue());
    }

    /**
     * Whether the form template is in the given definition state (2 = installed).
     */
    public static boolean checkFormTemplateState(IDfSession session, String formTemplateId, int state)
        throws DfException
    {
        IDfPersistentObject form = session.getObjectByQualification(FORM_TYPE + " where r_object_id="
            + DfUtil.toQuotedString(formTemplateId));
        // A missing object gives false rather than an error.
        return form != null && form.getInt(ATTR_DEFINITION_STATE) == state;
    }

    /**
     * The default instance of a form template.
     */
    public static Document getDefaultFormInstance(String formTemplateId) throws DfException, IOException
    {
        IWebFormTemplateService service = (IWebFormTemplateService)DfClient.getLocalClient().newService(
            IWebFormTemplateService.class.getName(), SessionManagerHttpBinding.getSessionManager());
        InputStream in = service.getDefaultInstanceContentFromTemplate(new DfId(formTemplateId),
            SessionManagerHttpBinding.getCurrentDocbase());
        try
        {
            return parse(in);
        }
        finally
        {
            // The stream is closed even when parsing fails; a null stream is skipped.
            if (in != null)
            {
                in.close();
            }
        }
    }

    /**
     * The DQL of the result list of the named search form; null when the form has none.
     */
    public static String getDqlString(String formName) throws DfException, IOException
    {
        // The form is found by name alone, without profile or state. Then every element is scanned
        // and the first dql attribute found is returned.
        String formId = getFormIdByName(formName);
        if (formId == null)
        {
            return null;
        }
        IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = sessionMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
        try
        {
            Document form = parse(((IDfSysObject)session.getObject(new DfId(formId))).getContent());
            // getElementsByTagName("*") lists all elements in document order, so the earliest
            // element carrying a dql attribute wins.
            NodeList elements = form.getElementsByTagName("*");
            for (int i = 0; i < elements.getLength(); i++)
            {
                Element element = (Element)elements.item(i);
                if (element.hasAttribute(ATTR_DQL))
                {
                    return element.getAttribute(ATTR_DQL);
                }
            }
            return null;
        }
        finally
        {
            sessionMgr.release(session);
        }
    }

    private static Document parse(InputStream in) throws IOException
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness is required for the getElementsByTagNameNS lookup in
            // isTaskListOfType.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in);
        }
        catch (IOException e)
        {
            // IOExceptions pass through unchanged. Parser setup and parse errors are wrapped in an
            // IOException with the original as its cause, so callers handle one exception type.
            throw e;
        }
        catch (Exception e)
        {
            IOException ioe = new IOException(e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
    }

    //
    // Plain helpers
    //

    /**
     * The text of a DOM node (a text or CDATA node's own, an element's text and CDATA children); null for no node.
     */
    public static String getValue(Node node)
    {
        if (node == null)
        {
            return null;
        }
        // A text or CDATA node returns its own value. For any other node, only direct text and
        // CDATA children are joined, so text inside nested elements is left out; for example,
        // <a>x<b>y</b>z</a> gives "xz".
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
        {
            return node.getNodeValue();
        }
        StringBuffer value = new StringBuffer();
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                value.append(child.getNodeValue());
            }
        }
        return value.toString();
    }

    /**
     * Whether the regular expression is found in the statement.
     */
    public static boolean doesStatementContainStringPattern(String statement, String pattern)
    {
        // A null statement gives false. The pattern is compiled on every call, and an invalid one
        // throws PatternSyntaxException.
        return statement != null && Pattern.compile(pattern).matcher(statement).find();
    }

    public static void ioCopy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[4096];
        int n;
        // Copies in 4096-byte chunks until read returns -1. Neither stream is closed here; out is
        // only flushed at the end.
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
        }
        out.flush();
    }
}
