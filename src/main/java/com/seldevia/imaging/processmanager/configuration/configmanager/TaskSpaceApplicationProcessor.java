/*
 * Base for subclasses that read and edit the configuration of a TaskSpace application, which is
 * kept in preset packages and repository objects. The constructor fixes the application, the
 * session manager and the message bundle, and every later method works through them. Config data
 * is found by building a preset package name from the application name (and the role name for role
 * scope) and asking the preset service for that package. Application-level lookups can fall back
 * to parent applications. Repository reads take a session and release it in a finally block, and
 * XML is parsed with a namespace-aware builder made new for each parse.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.preset.TaskSpacePresetServiceFactory;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.definition.ScopeDefinition;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;
import com.seldevia.web.common.LocaleService;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Common base of the application reader and writer: holds the application, the session manager
 * and the message bundle, and gives access to the application's and its roles' preset packages.
 */
public abstract class TaskSpaceApplicationProcessor
{
    /**
     * The form profiles (template types) of TaskSpace components.
     */
    public static enum s_FORMS_PROFILES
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
     * Configuration form of each tab type, keyed by tab type name; shared by all applications.
     */
    public static Map<String, String> s_configForms = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Set once by the constructor and never null, because the constructor rejects a null
     * application; the name and docbase for every lookup come from here.
     */
    protected ITaskSpaceApplication m_application;
    /**
     * Sessions are taken from this manager for each call and handed back in finally blocks, so no
     * session is held between calls.
     */
    protected IDfSessionManager m_sessionMgr;
    protected ResourceBundle m_nlsResources;
    protected XMLSerializer m_serializer;

    public TaskSpaceApplicationProcessor(ITaskSpaceApplication application, IDfSessionManager sessionMgr)
        throws ConfigServiceException
    {
        // Both are checked before any field is set, so a processor never exists without an
        // application or a session manager.
        if (application == null || sessionMgr == null)
        {
            throw new ConfigServiceException("An application and a session manager are required.");
        }
        m_application = application;
        m_sessionMgr = sessionMgr;
        // The bundle is resolved for the locale that LocaleService reports at construction time; a
        // later locale change does not reach an existing processor.
        m_nlsResources = NlsResourceBundle.getBundle(TaskSpaceApplicationProcessor.class.getName(),
            LocaleService.getLocale());
        m_serializer = new XMLSerializer();
    }

    /**
     * The name of the application this processor works on.
     */
    public String getAppName()
    {
        return m_application.getName();
    }

    /**
     * The preset service bound to this application and its repository.
     */
    protected PresetService getPresetService() throws ConfigServiceException
    {
        // A preset service is asked from the factory on every call, keyed by application name,
        // docbase and session manager; no service is cached in this object.
        return TaskSpacePresetServiceFactory.getPresetService(getAppName(), m_application.getDocbase(), m_sessionMgr);
    }

    /**
     * Name of the preset package of an application ("&lt;app&gt;_preset_package_app") or, for the role
     * scope, of one of its roles ("&lt;app&gt;_preset_package_role_&lt;role&gt;").
     */
    protected String getPresetPackageName(String appName, String scope, String roleName)
    {
        // Only the role scope uses roleName; any other scope value, including null, gives the
        // application package name and ignores roleName. For app "claims" and role "clerk", role
        // scope gives "claims_" + PRESETPACKAGE + "_" + PACKAGE_ROLE + "_clerk".
        if (ITaskSpacePresetConstants.SCOPE_ROLE.equals(scope))
        {
            return appName + "_" + ITaskSpacePresetConstants.PRESETPACKAGE + "_" + ITaskSpacePresetConstants.PACKAGE_ROLE + "_" + roleName;
        }
        return String.format(ITaskSpacePresetConstants.PRESETPACKAGE_APP, appName);
    }

    /**
     * Config data of the application's own preset package, or of the first parent application
     * that has it; null when none has it.
     */
    protected String getApplicationConfigData(String configName, String configDataName)
        throws ConfigServiceException
    {
        try
        {
            PresetPackage pp = getPresetService().getPresetPackageByName(
                getPresetPackageName(getAppName(), ITaskSpacePresetConstants.SCOPE_APP, null));
            String data = null;
            if (pp != null)
            {
                data = pp.getConfigData(ITaskSpacePresetConstants.PACKAGE_DEF_TASKSPACE_APP, configName, configDataName);
            }
            // Parents are asked only when the own package is missing or lacks the data, and only
            // if the parent list is not null.
            if (data == null && m_application.getParentAppsNames() != null)
            {
                String docbase = m_application.getDocbase();
                // Parents are tried in list order, and the first one whose package holds the data
                // wins. With parents A and B, where A has a package without the data and B has it,
                // B's value is returned; a parent with no package is skipped.
                for (String parentName : m_application.getParentAppsNames())
                {
                    // Each parent gets its own preset service, bound to the parent's name but to
                    // this application's docbase and session manager.
                    PresetPackage parentPackage = TaskSpacePresetServiceFactory
                        .getPresetService(parentName, docbase, m_sessionMgr)
                        .getPresetPackageByName(getPresetPackageName(parentName, ITaskSpacePresetConstants.SCOPE_APP, null));
                    if (parentPackage != null)
                    {
                        data = parentPackage.getConfigData(ITaskSpacePresetConstants.PACKAGE_DEF_TASKSPACE_APP, configName, configDataName);
                        if (data != null)
                        {
                            break;
                        }
                    }
                }
            }
            return data;
        }
        catch (PresetServiceException e)
        {
            // Preset failures reach callers only as ConfigServiceException, with the cause kept.
            throw new ConfigServiceException(e.getMessage(), e);
        }
    }

    /**
     * Config data of a role's preset package; null when the role has no package or no such data.
     */
    protected String getRoleConfigData(String roleName, String configName, String configDataName)
        throws ConfigServiceException
    {
        try
        {
            PresetPackage pp = getPresetService().getPresetPackageByName(
                getPresetPackageName(getAppName(), ITaskSpacePresetConstants.SCOPE_ROLE, roleName));
            // A role without a package gives null rather than an error, the same result as a
            // package that lacks the data.
            if (pp == null)
            {
                return null;
            }
            return pp.getConfigData(ITaskSpacePresetConstants.PACKAGE_DEF_TASKSPACE_ROLE, configName, configDataName);
        }
        catch (PresetServiceException e)
        {
            throw new ConfigServiceException(e.getMessage(), e);
        }
    }

    /**
     * The tab, action and menu getters read only this application's package; unlike
     * getApplicationConfigData they never fall back to parents, so an inherited value gives null
     * here.
     */
    protected String getCurrentAppTabs() throws ConfigServiceException
    {
        return getOwnAppConfigData(ITaskSpacePresetConstants.ItemDefinitionsId_TABS, ITaskSpacePresetConstants.ConfigTargetDefId_TABS);
    }

    protected String getCurrentAppActions() throws ConfigServiceException
    {
        return getOwnAppConfigData(ITaskSpacePresetConstants.ItemDefinitionsId_ACTIONS, ITaskSpacePresetConstants.ConfigTargetDefId_ACTIONS);
    }

    protected String getCurrentAppMenus() throws ConfigServiceException
    {
        return getOwnAppConfigData(ITaskSpacePresetConstants.ItemDefinitionsId_MENUS, ITaskSpacePresetConstants.ConfigTargetDefId_MENUS);
    }

    /**
     * Config data of the application's own preset package only (parents are not asked).
     */
    private String getOwnAppConfigData(String configName, String configDataName) throws ConfigServiceException
    {
        try
        {
            PresetPackage pp = getPresetService().getPresetPackageByName(
                getPresetPackageName(getAppName(), ITaskSpacePresetConstants.SCOPE_APP, null));
            // Null both when the package is missing and when it has no such data, so callers
            // cannot tell the two apart.
            return (pp == null) ? null : pp.getConfigData(ITaskSpacePresetConstants.PACKAGE_DEF_TASKSPACE_APP, configName, configDataName);
        }
        catch (PresetServiceException e)
        {
            throw new ConfigServiceException(e.getMessage(), e);
        }
    }

    /**
     * Adds a scope value to a preset package, creating the scope set and the scope when missing.
     */
    protected void addScopeToPreset(PresetPackage presetPackage, String packageDefinitionName,
        String scopeName, String scopeValue) throws PresetServiceException, ConfigServiceException
    {
        PresetService service = getPresetService();
        ScopeSet scopeSet = presetPackage.getConfigScope();
        // A package with no scope set gets a new, empty one, and the scope is then built below.
        if (scopeSet == null)
        {
            scopeSet = service.newScopeSet();
        }
        else
        {
            for (Iterator it = scopeSet.getScopes().iterator(); it.hasNext();)
            {
                Scope scope = (Scope)it.next();
                // Scopes are matched by the name of their definition; the first match is updated
                // and the loop stops there.
                if (scope.getScopeDefinition().getName().equals(scopeName))
                {
                    // The value is added only if absent. If the scope holds "a", adding "a" leaves
                    // it as is, while adding "b" gives "a" and "b".
                    if (!scope.getValues().contains(scopeValue))
                    {
                        scope.addAll(Collections.singletonList(scopeValue));
                    }
                    // The set is handed back to the package on each path; a set made by
                    // newScopeSet would otherwise never reach the package.
                    presetPackage.setConfigScope(scopeSet);
                    return;
                }
            }
        }
        // Reached when there is no scope set or no scope of that name; the definition is looked up
        // under packageDefinitionName and the new scope starts with the one value.
        ScopeDefinition def = service.getScopeDefinition(packageDefinitionName, scopeName);
        Scope scope = service.newScope(def);
        List<String> values = new ArrayList<String>(1);
        values.add(scopeValue);
        scope.addAll(values);
        scopeSet.add(scope);
        presetPackage.setConfigScope(scopeSet);
    }

    /**
     * Parses an XML string; null or empty text gives null.
     */
    public static Document getDocument(String xml) throws ConfigServiceException
    {
        // Text made only of whitespace also gives null, so callers get null rather than a parse
        // error for blank config data.
        if (xml == null || xml.trim().length() == 0)
        {
            return null;
        }
        try
        {
            DocumentBuilder builder = newDocumentBuilder();
            return builder.parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e)
        {
            // Any failure, whether building the parser or parsing the text, is wrapped in
            // ConfigServiceException.
            throw new ConfigServiceException(e.getMessage(), e);
        }
    }

    /**
     * Reads the content of a form (template or instance) object as a DOM document.
     */
    protected Document getFormInstance(String objectId) throws DfException
    {
        IDfSession session = m_sessionMgr.getSession(m_application.getDocbase());
        InputStream in = null;
        try
        {
            // The object id must name a sys object in this application's docbase; its content
            // stream is parsed directly as XML.
            IDfSysObject form = (IDfSysObject)session.getObject(new DfId(objectId));
            in = form.getContent();
            return newDocumentBuilder().parse(in);
        }
        catch (DfException e)
        {
            // DfException passes through unchanged, and any other failure, such as a parse or I/O
            // error, is wrapped in a DfException so that callers handle one type.
            throw e;
        }
        catch (Exception e)
        {
            throw new DfException(e);
        }
        finally
        {
            // The stream is closed before the session is released. A failing close is ignored so
            // that the returned document or the exception already thrown stands.
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                }
            }
            m_sessionMgr.release(session);
        }
    }

    /**
     * Repository folder of the application's dashboards.
     */
    protected String getDashboardFolderPath()
    {
        return String.format(ITaskSpaceApplication.PATH_DASHBOARD_FOLDER, getAppName());
    }

    /**
     * Whether a dashboard object of that name exists in the repository.
     */
    public boolean dashboardExists(String dashboardName) throws ConfigServiceException
    {
        IDfSession session = null;
        try
        {
            // The session is assigned inside the try, so the finally block checks for null in case
            // getSession itself fails.
            session = m_sessionMgr.getSession(m_application.getDocbase());
            // The name is quoted with DfUtil.toQuotedString before it goes into the qualification;
            // only whether an object exists matters, not which one.
            return session.getObjectByQualification(ITaskSpaceApplication.TYPE_DASHBOARD
                + " WHERE object_name=" + DfUtil.toQuotedString(dashboardName)) != null;
        }
        catch (DfException e)
        {
            throw new ConfigServiceException(e.getMessage(), e);
        }
        finally
        {
            if (session != null)
            {
                m_sessionMgr.release(session);
            }
        }
    }

    private static DocumentBuilder newDocumentBuilder() throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness makes parsed elements carry their namespace URIs, and both
        // getDocument and getFormInstance rely on this one setup.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder();
    }
}
