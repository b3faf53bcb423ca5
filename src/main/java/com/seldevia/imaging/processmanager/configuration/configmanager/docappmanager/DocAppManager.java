/*
 * Manages applications stored in a repository: it lists them, creates child applications that
 * inherit from a parent, reads and sets titles, and collects the objects an application and its
 * chain of ancestors reference. A single, lazily created instance holds one static DfApplicationX,
 * and every lookup by application name goes through it. Creation runs in a fixed order: check that
 * the name is free, save the new application with its parent recorded, attach an alias set, then
 * copy preset and action documents and add a Logo folder. Each of those steps checks the
 * application out, then saves it or cancels the checkout. Read methods gather items from the named
 * application first and then from each parent that getParentApps returns; each item is tagged with
 * its defining application and marked inherited when that differs from the requested name.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager;

import com.seldevia.ApplicationManager.DfApplicationX;
import com.seldevia.ApplicationManager.IDfAppRef;
import com.seldevia.ApplicationManager.IDfAppRefEnumeration;
import com.seldevia.ApplicationManager.IDfApplication;
import com.seldevia.ApplicationManager.IDfApplicationEnumeration;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfPermit;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfAliasSet;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.ITaskSpaceApplication;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplication;
import com.seldevia.imaging.processmanager.configuration.data.TaskSpaceConfigDataProperties;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.data.component.TaskSpaceComponent;
import com.seldevia.imaging.processmanager.configuration.data.process.ProcessInfo;
import com.seldevia.imaging.processmanager.configuration.data.role.RoleInfo;
import com.seldevia.imaging.processmanager.configuration.data.type.TypeInfo;
import com.seldevia.imaging.processmanager.configuration.utils.DFCUtil;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

public class DocAppManager implements IDocAppManager
{
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static IDocAppManager instance = null;
    /**
     * Assigned by the constructor, so it stays null until getInstance has run once; every
     * application lookup in this class goes through it.
     */
    private static DfApplicationX docAppX = null;
    /**
     * Names of the subfolders this class creates under an application folder; each path is built
     * as applicationPath + "/" + name, so an application at /Apps/MyApp gets /Apps/MyApp/Presets.
     */
    public static final String PRESETS_FOLDER = "Presets";
    public static final String ACTIONS_FOLDER = "Actions";
    public static final String LOGO_FOLDER = "Logo";
    /**
     * Content format given to every copied preset document.
     */
    private static final String TEXT_FORMAT = "text";
    /**
     * Content format given to every copied action document, whatever its source type.
     */
    private static final String XML_FORMAT = "xml";
    private static final int BUF_SIZE = 1024;
    /**
     * Message texts for exceptions, looked up by key; loaded once at class load for the locale
     * LocaleService reports at that moment.
     */
    protected static ResourceBundle m_nlsResources = 
        NlsResourceBundle.getBundle(DocAppManager.class.getName(), 
                                    LocaleService.getLocale());


    /**
     * Returns the one instance and constructs it, along with docAppX, on the first call.
     */
    public static IDocAppManager getInstance()
    {
        if (instance == null)
        {
            instance = new DocAppManager();
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance; it replaces the static docAppX each time
     * it runs.
     */
    private DocAppManager()
    {
        docAppX = new DfApplicationX();
    }

    /**
     * Lists the applications whose type or name is "TaskSpace" as TaskSpaceApplication
     * descriptors, each tagged with the session's repository name.
     */
    public List<ITaskSpaceApplication> getTaskSpaceDocApps(IDfSession session) throws ConfigServiceException
    {
        List<ITaskSpaceApplication> apps = new ArrayList<ITaskSpaceApplication>();
        try
        {
            IDfApplicationEnumeration enu = docAppX.enumerateApplications(session);
            while (enu.hasMoreElements())
            {
                IDfApplication app = (IDfApplication) enu.nextElement();
                // An application passes if either its type or its name equals "TaskSpace", so one
                // named "TaskSpace" with a different type is still listed.
                if (!(app.getApplicationType().equals("TaskSpace")) && !(app.getApplicationName().equals("TaskSpace")))
                {
                    continue;
                }

                // Each entry carries only the name and the repository name; the parent is not
                // filled in here, unlike in createDocApp.
                apps.add(new TaskSpaceApplication(app.getApplicationName(), session.getDocbaseName()));
            }

            // Reached only when the enumeration produced no match; a direct lookup by the name
            // "TaskSpace" may still find an application, which then gets its type set and saved
            // before it is returned.
            if (apps.size() == 0)
            {
                IDfApplication app = docAppX.findFromApplicationName(session, "TaskSpace");
                if (app != null)
                {
                    app.setApplicationType("TaskSpace");
                    app.save();
                    apps.add(new TaskSpaceApplication(app.getApplicationName(), session.getDocbaseName()));
                }
            }
        }
        catch (DfException ex)
        {
            // Any repository error aborts the whole listing, and the applications gathered so far
            // are dropped.
            throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_LOAD_APPS"), ex);
        }
        return apps;
    }

    /**
     * Creates appName as a child of parentAppName and fills it from the parent. The steps run in
     * this order because each helper below looks up the new application by name, so it must be
     * saved first.
     */
    public ITaskSpaceApplication createDocApp(IDfSession session, String appName, String parentAppName) throws ConfigServiceException
    {
        IDfApplication app = null;
        try
        {
            // Rejects a duplicate name before anything is written; appExists throws on a lookup
            // failure rather than returning false.
            if (appExists(session, appName))
            {
                throw new ConfigServiceException(m_nlsResources.getString("MSG_APP_EXISTS"));
            }

            app = docAppX.newApplication(session, appName);
            app.setApplicationType("TaskSpace");
            // Stores the parent name as the special app value, which findParentApp and
            // getParentAppName later read to walk up the hierarchy.
            app.setSpecialApp(parentAppName);
            app.setOwnerName("ts_designer");
            // This save makes the application findable by name for the helper methods called
            // below.
            app.save();

            // A failure to create the alias set is only logged, and creation carries on with the
            // copy steps.
            try
            {
                createDefaultAliasSet(session, app, appName);
            }
            catch (Exception ex)
            {
                DfLogger.error(DocAppManager.class, "Failed to create default alias set for application:" + appName, null, ex);
            }

            // Each of these three steps throws ConfigServiceException on failure after cancelling
            // its own checkout; the application saved above is not removed.
            copyPresetDefinitions(session, appName, parentAppName);
            copyActionDefinitions(session, appName, parentAppName);
            createLogoFolder(session, appName, parentAppName);

            // The returned descriptor is built from the arguments, not read back from the
            // repository.
            ITaskSpaceApplication appData = new TaskSpaceApplication(appName, session.getDocbaseName());
            appData.setParentApplication(parentAppName);

            return appData;
        }
        catch (DfException ex)
        {
            // The message pattern receives appName as argument 0 and the repository error text as
            // argument 1.
            String msg = MessageFormat.format(m_nlsResources.getString("MSG_ERROR_CREATE_APP"), appName, ex.getMessage(), ex);
            throw new ConfigServiceException(msg);
        }
    }

    /**
     * Creates an alias set named after the application, adds it to the application as a reference
     * and records it as the default alias set, all under the application's lock.
     */
    private void createDefaultAliasSet(IDfSession session, IDfApplication app, String appName) throws ConfigServiceException
    {
        // true once the application has changes that must be saved on check-in
        boolean checkedout = false;
        try
        {
            // Takes the lock if it is free. If another user holds it, the method throws before
            // anything changes; if the current user already holds it, work goes on under that
            // lock.
            if (!app.isCheckedOut())
            {
                app.checkout();
            }
            else if (!app.getLockOwner().equals(session.getLoginUserName()))
            {
                throw new ConfigServiceException(m_nlsResources.getString("MSG_APP_LOCKED"));
            }

            IDfAliasSet aliasSet = (IDfAliasSet) session.newObject("dm_alias_set");
            aliasSet.setObjectName(appName);
            // Each alias name doubles as its value; both names appear elsewhere in this class, as
            // owners of the application and of the presets, and as the accessor granted write on
            // the Presets folder.
            aliasSet.appendAlias("dmc_wdk_presets_owner", "dmc_wdk_presets_owner", 3, 1, "");
            aliasSet.appendAlias("ts_designer", "ts_designer", 3, 1, "");
            // Saved first so that it has a persistent object id the application can reference.
            aliasSet.save();

            IDfId objectId = aliasSet.getObjectId();
            app.addObjectById(objectId);
            // Besides being added as a reference, the new set's id is stored in def_alias_set_id.
            app.setId("def_alias_set_id", objectId);
            // Set last, so that any failure above leads the finally block to cancel the checkout
            // instead of saving a half-finished change.
            checkedout = true;
        }
        catch (Exception ex)
        {
            // Every failure, including the lock check's own ConfigServiceException, is rewrapped
            // with the alias-set message.
            throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_CREATE_ALIAS_SET"), ex.getMessage()), ex);
        }
        finally
        {
            try
            {
                // Acts only when isCheckedOutBy(null) reports the lock as held; save keeps the
                // changes, while cancelCheckout discards them.
                if (app != null && app.isCheckedOutBy(null))
                {
                    if (checkedout)
                    {
                        app.save();
                    }
                    else
                    {
                        app.cancelCheckout();
                    }
                }
            }
            catch (DfException e)
            {
                // An exception thrown here replaces any exception already leaving the try block.
                throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_UNLOCK_APP"), e);
            }
        }
    }

    /**
     * True when a lookup by name finds an application; how names match is left to
     * findFromApplicationName.
     */
    public boolean appExists(IDfSession session, String appName) throws ConfigServiceException
    {
        try
        {
            IDfApplication app = docAppX.findFromApplicationName(session, appName);
            return (app != null);
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns null when no application has that name, otherwise whatever getTitle returns.
     */
    public String getAppTitle(IDfSession session, String appName) throws ConfigServiceException
    {
        String title = null;
        try
        {
            IDfApplication app = docAppX.findFromApplicationName(session, appName);
            if (app != null)
            {
                title = app.getTitle();
            }
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(ex);
        }
        return title;
    }

    /**
     * Does nothing, and raises no error, when no application has that name; the title is saved
     * without a checkout.
     */
    public void setAppTitle(IDfSession session, String appName, String title) throws ConfigServiceException
    {
        try
        {
            IDfApplication app = docAppX.findFromApplicationName(session, appName);
            if (app != null)
            {
                app.setTitle(title);
                app.save();
            }
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(ex);
        }
    }

    /**
     * Returns the ancestors of appName, nearest first, not including appName itself; the list is
     * empty when the session is null or the application does not exist.
     */
    private List<IDfApplication> getParentApps(IDfSession session, String appName, HashMap<String,String> mapping) throws ConfigServiceException
    {
        List<IDfApplication> parentApps = new ArrayList<IDfApplication>();
        try
        {
            if (session != null)
            {
                IDfApplication application = docAppX.findFromApplicationName(session, appName);
                if (application != null)
                {
                    // When mapping is given, it is filled as a side effect with parent name to
                    // child object name pairs.
                    findParentApp(session, application, parentApps, mapping);
                }
            }
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_FIND_PARENTS"), appName), ex);
        }
        return parentApps;
    }

    /**
     * Names come in the same nearest-first order: for C, whose parent is B, whose parent is
     * "TaskSpace", the result is [B, TaskSpace].
     */
    public List<String> getParentAppsNames(IDfSession session, String appName, HashMap<String,String> mapping) throws ConfigServiceException
    {
        List<String> parentAppsNames = new ArrayList<String>();
        List<IDfApplication> parentApps = getParentApps(session, appName, mapping);
        try
        {
            for (IDfApplication application : parentApps)
            {
                parentAppsNames.add(application.getApplicationName());
            }
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_GET_PARENT_NAMES"), ex);
        }
        return parentAppsNames;
    }

    /**
     * Recursively follows the special app value upward and appends each ancestor it finds. It
     * stops at a null or empty parent name, at a name with no application, or right after adding
     * "TaskSpace".
     */
    private void findParentApp(IDfSession session, IDfApplication app, List<IDfApplication> parentApps, HashMap<String,String> mapping) throws DfException
    {
        String parentAppName = app.getSpecialApp();
        if (parentAppName != null && parentAppName.length() > 0)
        {
            // The parent is looked up by name through the same session as the child.
            IDfApplication parentApp = docAppX.findFromApplicationName(session, parentAppName);
            if (parentApp != null)
            {
                parentApps.add(parentApp);
                if (mapping != null)
                {
                    // Keyed by the parent's name, so the chain C to B to TaskSpace yields {B: C,
                    // TaskSpace: B}.
                    mapping.put(parentAppName, app.getObjectName());
                }

                // "TaskSpace" is treated as the root: it is added, but its own parent is never
                // looked up.
                if (parentAppName.equals("TaskSpace"))
                {
                    return;
                }
                findParentApp(session, parentApp, parentApps, mapping);
            }
        }
    }

    /**
     * Returns null for an unknown name; getApplicationPath and getApplicationId turn that null
     * into MSG_APP_NOT_EXIST.
     */
    private IDfApplication getApplication(IDfSession session, String appName) throws ConfigServiceException
    {
        try
        {
            return docAppX.findFromApplicationName(session, appName);
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_GET_APP"), appName), ex);
        }
    }

    /**
     * Copies every document in the parent's Presets folder whose name ends in ".definition" into
     * the new application's Presets folder, creating and registering that folder if it is absent.
     * It then grants ts_designer write on the folder's ACL. The application stays checked out for
     * the whole copy and is saved at the end, or its checkout is cancelled on any exception.
     */
    private void copyPresetDefinitions(IDfSession session, String appName, String parentAppName) throws ConfigServiceException
    {
        IDfCollection col = null;
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream baos = null;

        IDfApplication app = null;
        try
        {
            app = docAppX.findFromApplicationName(session, appName);
            IDfApplication parentApp = docAppX.findFromApplicationName(session, parentAppName);

            // Both applications must exist; if either is missing, this call throws, and the catch
            // below turns that into ConfigServiceException.
            String appPath = app.getApplicationPath();
            String parentAppPath = parentApp.getApplicationPath();
            IDfFolder appFolder = (IDfFolder) session.getObjectByPath(appPath);
            // The application folder must already exist, because the Presets folder is linked
            // under its path.
            if (appFolder == null)
            {
                throw new IllegalStateException(MessageFormat.format(m_nlsResources.getString("MSG_NO_APP_FOLDER"), appName));
            }

            String presetPath = appPath + "/" + PRESETS_FOLDER;
            String parentPresetPath = parentAppPath + "/" + PRESETS_FOLDER;

            IDfFolder presetFolder = (IDfFolder) session.getObjectByPath(presetPath);

            // Checked out before the folder is registered, so that the new reference and its
            // options can be stored on the application.
            app.checkout();
            if (presetFolder == null)
            {
                presetFolder = (IDfFolder) session.newObject("dm_folder");
                presetFolder.setObjectName(PRESETS_FOLDER);
                // Linking before the save places the folder under the application path, for
                // example /Apps/MyApp/Presets.
                presetFolder.link(appPath);

                IDfId folderId = presetFolder.getObjectId();
                // addObjectById may return null; the DATA marker is then skipped, but the upgrade
                // option and owner alias are still set by folder id.
                IDfAppRef appRef = app.addObjectById(folderId);
                if (appRef != null)
                {
                    // The folder reference is marked "DATA", as is every folder this class creates
                    // and every object added through addTSDataObjects.
                    appRef.setSpecialApp("DATA");
                    appRef.save();
                }
                // The upgrade option and owner alias are stored against the folder id on the
                // application, which is saved at the end of this method.
                app.setUpgradeOptionById(folderId, 1);
                app.setOwnerAliasById(folderId, "dmc_wdk_presets_owner");
                presetFolder.save();
            }

            StringBuffer dql = new StringBuffer(200);
            dql.append("select r_object_id from dm_document ");
            // Matches only names ending in .definition, since % matches any prefix.
            dql.append(" where object_name like '%.definition'");
            // Single quotes in the path are doubled so that the path stays one string literal in
            // the query; /Apps/It's becomes '/Apps/It''s'.
            dql.append(" and FOLDER" + "('" + parentPresetPath.replace("'", "''") + "')");

            String strQuery = dql.toString();
            IDfClientX cx = DFCUtil.getClientX();
            // Without a client the copy is skipped silently, but the ACL and owner steps below
            // still run.
            if (cx != null)
            {
                IDfQuery q = cx.getQuery();
                q.setDQL(strQuery);
                col = q.execute(session, 0);
                while (col.next())
                {
                    String id = col.getString("r_object_id");
                    IDfSysObject sysObj = (IDfSysObject) session.getObject(new DfId(id));

                    // Each document's content is read fully into memory through copy before the
                    // new document is made.
                    bais = (ByteArrayInputStream) sysObj.getContent();
                    baos = new ByteArrayOutputStream(1024);
                    copy(bais, baos);

                    // Each copy is a new dm_document whatever the source type; it is stored in
                    // text format, owned by dmc_wdk_presets_owner and keeps the source's object
                    // name.
                    IDfSysObject newSysObj = (IDfSysObject) session.newObject("dm_document");
                    newSysObj.link(presetPath);
                    newSysObj.setObjectName(sysObj.getObjectName());
                    newSysObj.setContentType(TEXT_FORMAT);
                    newSysObj.setContent(baos);
                    newSysObj.setOwnerName("dmc_wdk_presets_owner");
                    newSysObj.save();
                }
            }

            if (presetFolder != null)
            {
                // Grants write to ts_designer through the folder's ACL object, which is saved
                // separately from the folder.
                IDfACL acl = presetFolder.getACL();
                IDfPermit perm = (IDfPermit) new DfPermit();
                perm.setAccessorName("ts_designer");
                perm.setPermitType(0);
                perm.setPermitValue("write");
                acl.grantPermit((IDfPermit) perm);
                acl.save();

                // The folder's owner is reassigned only after its ACL is saved.
                presetFolder.setOwnerName("dmc_wdk_presets_owner");
                presetFolder.save();
            }
            // Saving the application last commits the folder reference added above; an earlier
            // exception skips this save and leads to cancelCheckout.
            app.save();
        }
        catch (Exception ex)
        {
            // Logged only at debug level; the ConfigServiceException thrown below carries the
            // message text but not the cause.
            DfLogger.debug(this, "Failed to copy Preset Definitions.", null, ex);
            try
            {
                // isCheckedOut is tested because the failure may come before app.checkout has run.
                if (app != null && app.isCheckedOut())
                {
                    app.cancelCheckout();
                }
            }
            catch (Exception e)
            {
                DfLogger.debug(this, "Failed to cancel checkout.", null, ex);
            }

            throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_COPY_PRESETS_DEF"), ex.getMessage()));
        }
        finally
        {
            // Close failures are only logged, so they never hide the outcome of the copy.
            try
            {
                if (col != null)
                {
                    col.close();
                }
                if (bais != null)
                    bais.close();
                if (baos != null)
                    baos.close();
            }
            catch (Exception ex)
            {
                DfLogger.debug(this, "Failed to close collection.", null, ex);
            }
        }
    }

    /**
     * Follows the same flow as copyPresetDefinitions, but for the Actions folder. Every document
     * the query returns from the parent's Actions folder is copied regardless of name, each copy
     * keeps its source object's type, and no owner alias, owner or ACL change is applied.
     */
    private void copyActionDefinitions(IDfSession session, String appName, String parentAppName) throws ConfigServiceException
    {
        IDfCollection col = null;
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream baos = null;

        IDfApplication app = null;
        try
        {
            app = docAppX.findFromApplicationName(session, appName);
            IDfApplication parentApp = docAppX.findFromApplicationName(session, parentAppName);

            String appPath = app.getApplicationPath();
            String parentAppPath = parentApp.getApplicationPath();
            IDfFolder appFolder = (IDfFolder) session.getObjectByPath(appPath);
            if (appFolder == null)
            {
                throw new IllegalStateException(MessageFormat.format(m_nlsResources.getString("MSG_NO_APP_FOLDER"), appName));
            }

            String actionPath = appPath + "/" + ACTIONS_FOLDER;
            String parentActionPath = parentAppPath + "/" + ACTIONS_FOLDER;
            IDfFolder actionFolder = (IDfFolder) session.getObjectByPath(actionPath);

            app.checkout();
            if (actionFolder == null)
            {
                actionFolder = (IDfFolder) session.newObject("dm_folder");
                actionFolder.setObjectName(ACTIONS_FOLDER);
                actionFolder.link(appPath);

                IDfId folderId = actionFolder.getObjectId();
                IDfAppRef appRef = app.addObjectById(folderId);
                if (appRef != null)
                {
                    appRef.setSpecialApp("DATA");
                    appRef.save();
                }
                app.setUpgradeOptionById(folderId, 1);

                actionFolder.save();
            }

            StringBuffer dql = new StringBuffer(200);
            dql.append("select r_object_id from dm_document ");
            // There is no name filter, so every document the query returns from the parent's
            // Actions folder is copied.
            dql.append(" where FOLDER" + "('" + parentActionPath.replace("'", "''") + "')");

            String strQuery = dql.toString();
            IDfClientX cx = DFCUtil.getClientX();
            if (cx != null)
            {
                IDfQuery q = cx.getQuery();
                q.setDQL(strQuery);
                col = q.execute(session, 0);
                while (col.next())
                {
                    String id = col.getString("r_object_id");
                    IDfSysObject sysObj = (IDfSysObject) session.getObject(new DfId(id));
                    String objType = sysObj.getTypeName();

                    bais = (ByteArrayInputStream) sysObj.getContent();
                    baos = new ByteArrayOutputStream(1024);
                    copy(bais, baos);

                    // Creating the copy with the source's type name keeps that type; the content
                    // is stored in xml format.
                    IDfSysObject newSysObj = (IDfSysObject) session.newObject(objType);
                    newSysObj.link(actionPath);
                    newSysObj.setObjectName(sysObj.getObjectName());
                    newSysObj.setContentType(XML_FORMAT);
                    newSysObj.setContent(baos);
                    newSysObj.save();
                }
            }

            // Saves the application even when nothing was copied, which commits the folder
            // reference if one was created.
            app.save();
        }
        catch (Exception ex)
        {
            DfLogger.debug(this, "Failed to copy TaskSpace action Definitions.", null, ex);
            try
            {
                if (app != null && app.isCheckedOut())
                {
                    app.cancelCheckout();
                }
            }
            catch (Exception e)
            {
                DfLogger.debug(this, "Failed to cancel checkout.", null, ex);
            }

            throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_COPY_ACTIONS_DEF"), ex.getMessage()));
        }
        finally
        {
            try
            {
                if (col != null)
                {
                    col.close();
                }
                if (bais != null)
                    bais.close();
                if (baos != null)
                    baos.close();
            }
            catch (Exception ex)
            {
                DfLogger.debug(this, "Failed to close collection.", null, ex);
            }
        }
    }

    /**
     * Makes sure the application has a Logo folder registered as a DATA reference. Nothing is
     * copied from the parent, but the parent must still exist, because its path is read.
     */
    private void createLogoFolder(IDfSession session, String appName, String parentAppName) throws ConfigServiceException
    {
        IDfCollection col = null;
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream baos = null;

        IDfApplication app = null;
        try
        {
            app = docAppX.findFromApplicationName(session, appName);
            IDfApplication parentApp = docAppX.findFromApplicationName(session, parentAppName);

            String appPath = app.getApplicationPath();
            String parentAppPath = parentApp.getApplicationPath();
            IDfFolder appFolder = (IDfFolder) session.getObjectByPath(appPath);
            if (appFolder == null)
            {
                throw new IllegalStateException(MessageFormat.format(m_nlsResources.getString("MSG_NO_APP_FOLDER"), appName));
            }

            String logoPath = appPath + "/" + LOGO_FOLDER;
            String parentLogoPath = parentAppPath + "/" + LOGO_FOLDER;
            IDfFolder logoFolder = (IDfFolder) session.getObjectByPath(logoPath);

            // As in the other helpers, the checkout comes before the folder is registered, and the
            // save below commits the new reference.
            app.checkout();
            if (logoFolder == null)
            {
                logoFolder = (IDfFolder) session.newObject("dm_folder");
                logoFolder.setObjectName(LOGO_FOLDER);
                logoFolder.link(appPath);

                IDfId folderId = logoFolder.getObjectId();
                IDfAppRef appRef = app.addObjectById(folderId);
                if (appRef != null)
                {
                    appRef.setSpecialApp("DATA");
                    appRef.save();
                }
                app.setUpgradeOptionById(folderId, 1);

                logoFolder.save();
            }
            app.save();
        }
        catch (Exception ex)
        {
            DfLogger.debug(this, "Failed to create Logo folder.", null, ex);
            try
            {
                if (app != null && app.isCheckedOut())
                {
                    app.cancelCheckout();
                }
            }
            catch (Exception e)
            {
                DfLogger.debug(this, "Failed to cancel checkout.", null, ex);
            }

            throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_CREATE_LOGO_FOLDER"), ex.getMessage()));
        }
        finally
        {
            try
            {
                if (col != null)
                {
                    col.close();
                }
                if (bais != null)
                    bais.close();
                if (baos != null)
                    baos.close();
            }
            catch (Exception ex)
            {
                DfLogger.debug(this, "Failed to close collection.", null, ex);
            }
        }
    }

    /**
     * Returns the special app value of appName, which createDocApp set to the parent name. It
     * returns null for "TaskSpace" without a lookup and null for an unknown name; a null appName
     * throws NullPointerException.
     */
    public String getParentAppName(IDfSession session, String appName) throws ConfigServiceException
    {
        String parentAppName = null;
        if (!appName.equals("TaskSpace"))
        {
            try
            {
                IDfApplication app = docAppX.findFromApplicationName(session, appName);
                if (app != null)
                {
                    parentAppName = app.getSpecialApp();
                }
            }
            catch (DfException ex)
            {
                throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_GET_PARENT"), appName), ex);
            }
        }
        return parentAppName;
    }

    /**
     * Copies bytes in chunks of up to 1024 until end of stream and returns the count; 2500 bytes
     * read as 1024, 1024 and 452 returns 2500. A null stream on either side copies nothing and
     * returns 0, and neither stream is closed here.
     */
    private static long copy(InputStream in, OutputStream out) throws IOException
    {
        long totalBytes = 0L;
        if ((in == null) || (out == null))
        {
            return totalBytes;
        }
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, bytesRead);
            totalBytes += bytesRead;
        }
        return totalBytes;
    }

    /**
     * Collects role groups referenced by the application and then by each ancestor, nearest first;
     * addRole skips any role that roles.contains reports as already present.
     */
    public List<RoleInfo> getRoles(IDfSession session, String appName) throws ConfigServiceException
    {
        try
        {
            IDfApplication application = getApplication(session, appName);
            List<RoleInfo> roles = new ArrayList<RoleInfo>();
            addRole(roles, application, session, appName);

            for (IDfApplication parentApp : getParentApps(session, appName, null))
            {
                addRole(roles, parentApp, session, appName);
            }
            return roles;
        }
        catch (Exception ex)
        {
            throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_RETRIEVE_ROLES"), ex);
        }
    }

    /**
     * Uses the same walk as getRoles, but processes are not deduplicated, so an object referenced
     * by both the application and an ancestor appears twice.
     */
    public List<ProcessInfo> getProcesses(IDfSession session, String appName) throws ConfigServiceException
    {
        try
        {
            IDfApplication app = getApplication(session, appName);
            List<ProcessInfo> processes = new ArrayList<ProcessInfo>();
            addProcesses(processes, app, session, appName);

            for (IDfApplication parentApp : getParentApps(session, appName, null))
            {
                addProcesses(processes, parentApp, session, appName);
            }
            return processes;
        }
        catch (Exception ex)
        {
            throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_RETRIEVE_PROCESSES"), ex);
        }
    }

    /**
     * Adds one entry per reference of element kind 8, named by the referenced object's object_name
     * and identified by its id; an entry is marked inherited when the application being read is
     * not appName.
     */
    private void addProcesses(List<ProcessInfo> processes, IDfApplication app, IDfSession session, String appName) throws DfException
    {
        String definingApp = app.getApplicationName();
        IDfAppRefEnumeration enu = app.elements(8);
        while (enu.hasMoreElements())
        {
            IDfId id = enu.nextElement().getApplicationObjectId();
            IDfPersistentObject wfTemplate = session.getObject(id);
            String process = wfTemplate.getString("object_name");

            ProcessInfo processInfo = new ProcessInfo(process, process, false, false, null, id.toString(), null);
            processInfo.setInherited(!definingApp.equals(appName));

            TaskSpaceConfigDataProperties props = new TaskSpaceConfigDataProperties();
            props.m_definingApp = definingApp;
            processInfo.setProperties(props);

            processes.add(processInfo);
        }
    }

    /**
     * Reads references of element kind 11 and keeps only objects that have a group_class attribute
     * equal to "role"; all other objects are passed over.
     */
    private void addRole(List<RoleInfo> roles, IDfApplication app, IDfSession session, String appName) throws DfException
    {
        String definingApp = app.getApplicationName();
        IDfAppRefEnumeration enu = app.elements(11);
        while (enu.hasMoreElements())
        {
            IDfId id = enu.nextElement().getApplicationObjectId();
            IDfPersistentObject groupObj = session.getObject(id);

            // hasAttr is checked first, so objects without that attribute are skipped instead of
            // failing in getString.
            if (groupObj.hasAttr("group_class") && groupObj.getString("group_class").equals("role"))
            {
                String roleName = groupObj.getString("group_name");
                String roleDesc = groupObj.getString("description");

                RoleInfo role = new RoleInfo(roleName, roleDesc, false, false, id.toString());

                // A role already collected from a nearer application wins when RoleInfo's equality
                // matches: role R referenced by both MyApp and TaskSpace is listed once, as
                // defined by MyApp.
                if (roles.contains(role))
                {
                    continue;
                }

                role.setInherited(!definingApp.equals(appName));

                TaskSpaceConfigDataProperties props = new TaskSpaceConfigDataProperties();
                props.m_definingApp = definingApp;
                role.setProperties(props);

                roles.add(role);
            }
        }
    }

    /**
     * Lists components of element kind 25 from the application and its ancestors; a null className
     * means no filter on template type.
     */
    public List<TaskSpaceComponent> getTaskSpaceComponents(IDfSession session, String appName) throws ConfigServiceException
    {
        try
        {
            IDfApplication application = getApplication(session, appName);
            List<TaskSpaceComponent> taskSpaceComponents = new ArrayList<TaskSpaceComponent>();

            addComponent(taskSpaceComponents, session, application, appName, 25, null);
            for (IDfApplication parentApp : getParentApps(session, appName, null))
            {
                addComponent(taskSpaceComponents, session, parentApp, appName, 25, null);
            }
            return taskSpaceComponents;
        }
        catch (Exception ex)
        {
            throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_LOAD_COMPS"), ex);
        }
    }

    /**
     * Builds one entry per reference of the given kind. For kind 25 it keeps only objects whose
     * definition_state is 2 and, when className is set, whose template_type equals it. An error on
     * any one reference is logged and that reference skipped, so one bad object does not stop the
     * list.
     */
    private void addComponent(List taskSpaceComponents, IDfSession session, IDfApplication app, String appName, int elementType, String className) throws DfException
    {
        String definingApp = app.getApplicationName();
        IDfAppRefEnumeration enu = app.elements(elementType);
        while (enu.hasMoreElements())
        {
            try
            {
                IDfId id = enu.nextElement().getApplicationObjectId();
                IDfSysObject obj = (IDfSysObject) session.getObject(id);

                String name = obj.getObjectName();
                String title = obj.getString("description");
                // Falls back to the object name when description is null or empty.
                if (title == null || title.length() == 0)
                    title = name;
                String type = "";

                ApplicationComponent component = null;

                if (elementType == 25)
                {
                    if (obj.getInt("definition_state") != 2)
                    {
                        continue;
                    }

                    type = obj.getString("template_type");
                    // With className "A", an object whose template_type is "B" is skipped even
                    // when its definition_state is 2.
                    if (className != null && !type.equals(className))
                    {
                        continue;
                    }
                    // Kind 25 yields a TaskSpaceComponent carrying the template type, and any
                    // other kind yields a plain ApplicationComponent carrying the kind number.
                    component = new TaskSpaceComponent(name, title, !definingApp.equals(appName), false, type, id.toString(), "");
                }
                else
                {
                    component = new ApplicationComponent(name, title, !definingApp.equals(appName), false, elementType, id.toString(), "");
                }

                TaskSpaceConfigDataProperties props = new TaskSpaceConfigDataProperties();
                props.m_definingApp = definingApp;
                component.setProperties(props);

                taskSpaceComponents.add(component);
            }
            catch (Exception ex)
            {
                DfLogger.error(this, "Failed to add components. " + ex.getMessage(), null, ex);
            }
        }
    }

    /**
     * Lists references of kind 22 from the application and its ancestors without deduplication.
     */
    public List<ApplicationComponent> getWorkQueues(IDfSession session, String appName) throws ConfigServiceException
    {
        List<ApplicationComponent> workQueues = new ArrayList<ApplicationComponent>();
        try
        {
            IDfApplication application = getApplication(session, appName);
            addWorkQueue(workQueues, session, application, appName, 22);

            for (IDfApplication parentApp : getParentApps(session, appName, null))
            {
                addWorkQueue(workQueues, session, parentApp, appName, 22);
            }
        }
        catch (Exception ex)
        {
            throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_LOAD_WQ"), ex);
        }
        return workQueues;
    }

    /**
     * Both name and title come from the object's wq_name attribute; errors are not caught per
     * reference, so one failure aborts the whole listing.
     */
    private void addWorkQueue(List workQueues, IDfSession session, IDfApplication app, String appName, int elementType) throws DfException
    {
        String definingApp = app.getApplicationName();
        IDfAppRefEnumeration enu = app.elements(elementType);
        while (enu.hasMoreElements())
        {
            IDfId id = enu.nextElement().getApplicationObjectId();
            IDfPersistentObject pobj = session.getObject(id);
            String name = pobj.getString("wq_name");
            String title = name;

            ApplicationComponent component = new ApplicationComponent(name, title, false, false, elementType, id.toString(), null);

            component.setInherited(!definingApp.equals(appName));

            TaskSpaceConfigDataProperties props = new TaskSpaceConfigDataProperties();
            props.m_definingApp = definingApp;
            component.setProperties(props);

            workQueues.add(component);
        }
    }

    /**
     * Throws MSG_APP_NOT_EXIST for an unknown name instead of returning null.
     */
    public String getApplicationPath(IDfSession session, String appName) throws ConfigServiceException
    {
        try
        {
            if (getApplication(session, appName) == null)
            {
                throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_APP_NOT_EXIST"), appName));
            }
            return getApplication(session, appName).getApplicationPath();
        }
        catch (DfException e)
        {
            throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_RETRIEVE_APP_PATH"), e);
        }
    }

    /**
     * Returns the application's object id as a string; an unknown name throws instead of returning
     * null.
     */
    public String getApplicationId(IDfSession session, String appName) throws ConfigServiceException
    {
        try
        {
            IDfApplication application = getApplication(session, appName);
            if (application == null)
            {
                throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_APP_NOT_EXIST"), appName));
            }
            return application.getObjectId().toString();
        }
        catch (DfException e)
        {
            throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_RETRIEVE_APP_ID"), e);
        }
    }

    /**
     * Adds each given id as a reference of the application under its lock. Problems with a single
     * object, such as an id already present or a repository error, are logged and skipped, so the
     * remaining ids are still added. Both this method and addTSDataObjects are synchronized on the
     * same instance, so their calls do not overlap.
     */
    public synchronized void addObjects(IDfSession session, String appName, String[] objIds) throws ConfigServiceException
    {
        boolean checkedout = false;
        IDfApplication app = getApplication(session, appName);
        try
        {
            // If the current user already holds the lock, work goes on under it; another user's
            // lock stops the method with ConfigServiceException before any object is added.
            if (!app.isCheckedOut())
            {
                app.checkout();
            }
            else if (!app.getLockOwner().equals(session.getLoginUserName()))
            {
                throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_ADD_APP_LOCKED"), appName));
            }

            for (int i = 0; i < objIds.length; i++)
            {
                try
                {
                    IDfId objId = new DfId(objIds[i]);
                    // An id already in the application throws here only to reach the logging catch
                    // below, so it is never added twice.
                    if (app.isObjectInApplication(objId))
                    {
                        throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_OBJECT_EXISTS"), objIds[i]));
                    }
                    IDfAppRef appRef = app.addObjectById(objId);
                    if (appRef != null)
                    {
                        // Despite its name, the flag records that at least one reference was
                        // added, which decides between save and cancelCheckout in the finally
                        // block.
                        checkedout = true;
                    }
                }
                catch (ConfigServiceException ex)
                {
                    DfLogger.error(this, "Failed to add object. " + ex.getMessage(), null, ex);
                }
                catch (Exception ex)
                {
                    DfLogger.error(this, "Failed to add object. " + ex.getMessage(), null, ex);
                }
            }
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_ADD_OBJECTS"), ex.getMessage()), ex);
        }
        finally
        {
            try
            {
                // If every id already exists, checkedout stays false, so the checkout is cancelled
                // and nothing is saved.
                if (app != null && app.isCheckedOutBy(null))
                {
                    if (checkedout)
                    {
                        app.save();
                    }
                    else
                    {
                        app.cancelCheckout();
                    }
                }
            }
            catch (DfException e)
            {
                throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_UNLOCK_APP"), e);
            }
        }
    }

    /**
     * Mirrors addObjects for removal: an id that fails isObjectId is logged and skipped, and an id
     * that resolves to an object counts as a change when removeObject returns a reference. Unlike
     * addObjects, it is not synchronized.
     */
    public void removeObjects(IDfSession session, String appName, String[] objIds) throws ConfigServiceException
    {
        boolean checkedout = false;
        IDfApplication app = getApplication(session, appName);
        try
        {
            if (!app.isCheckedOut())
            {
                app.checkout();
            }
            else if (!app.getLockOwner().equals(session.getLoginUserName()))
            {
                throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_REMOVE_APP_LOCKED"), appName));
            }

            for (int i = 0; i < objIds.length; i++)
            {
                try
                {
                    IDfId objId = new DfId(objIds[i]);
                    // Ids failing isObjectId are logged under MSG_OBJECT_NOT_EXIST and skipped
                    // without a repository fetch.
                    if (!objId.isObjectId())
                    {
                        throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_OBJECT_NOT_EXIST"), objIds[i]));
                    }
                    IDfPersistentObject pobj = session.getObject(objId);
                    if (pobj != null)
                    {
                        IDfAppRef appRef = app.removeObject(pobj);
                        if (appRef != null)
                        {
                            checkedout = true;
                        }
                    }
                }
                catch (ConfigServiceException ex)
                {
                    DfLogger.error(this, "Failed to remove object. " + ex.getMessage(), null, ex);
                }
                catch (Exception ex)
                {
                    DfLogger.error(this, "Failed to remove object." + ex.getMessage(), null, ex);
                }
            }

        }
        catch (DfException ex)
        {
            // This message pattern takes the application name and the error text, whereas the add
            // variant takes only the error text.
            throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_REMOVE_OBJECTS"), appName, ex.getMessage()), ex);
        }
        finally
        {
            try
            {
                if (app != null && app.isCheckedOutBy(null))
                {
                    if (checkedout)
                    {
                        app.save();
                    }
                    else
                    {
                        app.cancelCheckout();
                    }
                }
            }
            catch (DfException e)
            {
                throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_UNLOCK_APP"), e);
            }
        }
    }

    /**
     * Returns type names from kind 3 references of the application and then of each ancestor;
     * duplicates are kept, unlike in getObjectTypesEx.
     */
    public List<String> getObjectTypes(IDfSession session, String appName) throws ConfigServiceException
    {
        List<String> types = new ArrayList<String>();
        try
        {
            IDfApplication application = getApplication(session, appName);
            addType(types, application, session);

            for (IDfApplication parentApp : getParentApps(session, appName, null))
            {
                addType(types, parentApp, session);
            }
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_GET_OBJECT_TYPES"), appName), ex);
        }
        return types;
    }

    /**
     * The types of the application and of its parent applications, one entry per type with the
     * nearest application as its definer.
     */
    public List<TypeInfo> getObjectTypesEx(IDfSession session, String appName) throws ConfigServiceException
    {
        List<TypeInfo> types = new ArrayList<TypeInfo>();
        try
        {
            IDfApplication application = getApplication(session, appName);
            addTypeInfo(types, application, session, appName);

            for (IDfApplication parentApp : getParentApps(session, appName, null))
            {
                addTypeInfo(types, parentApp, session, appName);
            }
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_GET_OBJECT_TYPES"), appName), ex);
        }
        return types;
    }

    /**
     * Adds a TypeInfo for each kind 3 reference unless a type with the same name is already
     * listed, so the nearest application's entry wins; each entry records the super type name and
     * the reference id.
     */
    private void addTypeInfo(List<TypeInfo> types, IDfApplication app, IDfSession session, String appName) throws DfException
    {
        String definingApp = app.getApplicationName();
        IDfAppRefEnumeration enu = app.elements(3);
        while (enu.hasMoreElements())
        {
            IDfId id = enu.nextElement().getApplicationObjectId();
            IDfType type = (IDfType) session.getObject(id);
            boolean known = false;
            // Linear scan by name: with types [a, b] and a new b, known ends true and the new b is
            // skipped; the OR means a later mismatch cannot reset a match already found.
            for (TypeInfo t : types)
                known = known || t.getName().equals(type.getName());
            if (known)
                continue;
            TypeInfo typeInfo = new TypeInfo(type.getName(), type.getSuperName(), false, false, id.getId());
            // Marked inherited when the type comes from an ancestor rather than appName itself.
            typeInfo.setInherited(!definingApp.equals(appName));
            TaskSpaceConfigDataProperties props = new TaskSpaceConfigDataProperties();
            props.m_definingApp = definingApp;
            typeInfo.setProperties(props);
            types.add(typeInfo);
        }
    }

    /**
     * Appends names in enumeration order without checking for repeats.
     */
    private void addType(List<String> types, IDfApplication app, IDfSession session) throws DfException
    {
        IDfAppRefEnumeration enu = app.elements(3);
        while (enu.hasMoreElements())
        {
            IDfId id = enu.nextElement().getApplicationObjectId();
            IDfPersistentObject pobj = session.getObject(id);
            IDfType type = (IDfType) pobj;
            types.add(type.getName());
        }
    }

    /**
     * Scans references of kind -2 from the application and its ancestors and keeps only objects of
     * type dmc_dashboard.
     */
    public List<ApplicationComponent> getDashboardComponents(IDfSession session, String appName) throws ConfigServiceException
    {
        try
        {
            IDfApplication application = getApplication(session, appName);
            List<ApplicationComponent> dashboardComponents = new ArrayList<ApplicationComponent>();

            addDashboardComponent(dashboardComponents, session, application, appName, -2, null);
            for (IDfApplication parentApp : getParentApps(session, appName, null))
            {
                addDashboardComponent(dashboardComponents, session, parentApp, appName, -2, null);
            }
            return dashboardComponents;
        }
        catch (Exception ex)
        {
            throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_LOAD_COMPS"), ex);
        }
    }

    /**
     * A reference whose object cannot be fetched is treated as null and skipped. Only objects
     * whose type name is exactly dmc_dashboard are kept, and the title comes from the title
     * attribute, falling back to the object name.
     */
    private void addDashboardComponent(List taskSpaceComponents, IDfSession session, IDfApplication app, String appName, int elementType, String className) throws DfException
    {
        String definingApp = app.getApplicationName();
        IDfAppRefEnumeration enu = app.elements(elementType);
        while (enu.hasMoreElements())
        {
            IDfId id = enu.nextElement().getApplicationObjectId();
            IDfSysObject obj = null;

            try
            {
                // The cast is inside the try, so a referenced object that is not a sysobject also
                // ends up as null and is skipped.
                obj = (IDfSysObject) session.getObject(id);
            }
            catch (Exception ex)
            {
                obj = null;
            }

            if (obj != null && obj.getType().getName().equals("dmc_dashboard"))
            {
                String name = obj.getObjectName();
                String title = obj.getString("title");
                if (title == null || title.length() == 0)
                    title = name;

                ApplicationComponent component = null;

                component = new ApplicationComponent(name, title, !definingApp.equals(appName), false, elementType, id.toString(), "");

                TaskSpaceConfigDataProperties props = new TaskSpaceConfigDataProperties();
                props.m_definingApp = definingApp;
                component.setProperties(props);

                taskSpaceComponents.add(component);
            }
        }
    }

    /**
     * Works like addObjects, but each reference just added is also marked "DATA" and saved at
     * once, before the application itself is saved in the finally block.
     */
    public synchronized void addTSDataObjects(IDfSession session, String appName, String[] objIds, String objectType) throws ConfigServiceException
    {
        boolean checkedout = false;
        IDfApplication app = getApplication(session, appName);
        try
        {
            if (!app.isCheckedOut())
            {
                app.checkout();
            }
            else if (!app.getLockOwner().equals(session.getLoginUserName()))
            {
                throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_ADD_APP_LOCKED"), appName));
            }

            for (int i = 0; i < objIds.length; i++)
            {
                try
                {
                    IDfId objId = new DfId(objIds[i]);
                    if (app.isObjectInApplication(objId))
                    {
                        throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_OBJECT_EXISTS"), objIds[i]));
                    }
                    IDfAppRef appRef = app.addObjectById(objId);
                    if (appRef != null)
                    {
                        checkedout = true;
                        // The flag is set before the marker is written, so if marking or saving
                        // the reference fails, the application is still saved with that reference
                        // in place.
                        appRef.setSpecialApp("DATA");
                        appRef.save();
                    }
                }
                catch (ConfigServiceException ex)
                {
                    DfLogger.error(this, "Failed to add object. " + ex.getMessage(), null, ex);
                }
                catch (Exception ex)
                {
                    DfLogger.error(this, "Failed to add object. " + ex.getMessage(), null, ex);
                }
            }
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString("MSG_ERROR_ADD_OBJECTS"), ex.getMessage()), ex);
        }
        finally
        {
            try
            {
                if (app != null && app.isCheckedOutBy(null))
                {
                    if (checkedout)
                    {
                        app.save();
                    }
                    else
                    {
                        app.cancelCheckout();
                    }
                }
            }
            catch (DfException e)
            {
                throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_UNLOCK_APP"), e);
            }
        }
    }

    /**
     * Runs the same scan as getDashboardComponents with a caller-supplied type name, so objectType
     * "dmc_dashboard" gives the same list.
     */
    public List<ApplicationComponent> getTSDataObjects(String objectType, IDfSession session, String appName) throws ConfigServiceException
    {
        try
        {
            IDfApplication application = getApplication(session, appName);
            List<ApplicationComponent> dataObjectComponents = new ArrayList<ApplicationComponent>();

            setTSDataObjectList(objectType, dataObjectComponents, session, application, appName, -2, null);
            for (IDfApplication parentApp : getParentApps(session, appName, null))
            {
                setTSDataObjectList(objectType, dataObjectComponents, session, parentApp, appName, -2, null);
            }
            return dataObjectComponents;
        }
        catch (Exception ex)
        {
            throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_LOAD_COMPS"), ex);
        }
    }

    /**
     * Matches the type name exactly, so objects of other types are skipped, and a null objectType
     * matches nothing.
     */
    private void setTSDataObjectList(String objectType, List taskSpaceComponents, IDfSession session, IDfApplication app, String appName, int elementType, String className) throws DfException
    {
        String definingApp = app.getApplicationName();
        IDfAppRefEnumeration enu = app.elements(elementType);
        while (enu.hasMoreElements())
        {
            IDfId id = enu.nextElement().getApplicationObjectId();
            IDfSysObject obj = null;

            try
            {
                obj = (IDfSysObject) session.getObject(id);
            }
            catch (Exception ex)
            {
                obj = null;
            }

            if (obj != null && obj.getType().getName().equals(objectType))
            {
                String name = obj.getObjectName();
                String title = obj.getString("title");
                // Falls back to the object name when the title attribute is null or empty.
                if (title == null || title.length() == 0)
                    title = name;

                ApplicationComponent component = null;

                component = new ApplicationComponent(name, title, !definingApp.equals(appName), false, elementType, id.toString(), "");

                TaskSpaceConfigDataProperties props = new TaskSpaceConfigDataProperties();
                props.m_definingApp = definingApp;
                component.setProperties(props);

                taskSpaceComponents.add(component);
            }
        }
    }
}
