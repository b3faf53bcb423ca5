/*
 * Manages TaskSpace application objects in a repository through a session. It lists these
 * applications, creates a new one under a named parent, and links or unlinks roles, forms,
 * processes, types, dashboards, reports, importers and selectors through dm_relation records whose
 * relation names start with ts_. Each application points to its parent through a
 * ts_parent_child_rel relation. The public list getters gather items from the named application
 * first, then from each ancestor that findParentApp walks to, and mark an item as inherited when
 * its defining application differs from the requested name. Methods that change an application
 * check it out, change its relations, then save it or cancel the checkout in a finally block.
 * DfException is wrapped in ConfigServiceException with a localized message.
 */
package com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfPermit;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfAliasSet;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPermit;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfRelationType;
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
import com.seldevia.imaging.processmanager.configuration.utils.ArchiveUtil;
import com.seldevia.imaging.processmanager.configuration.utils.DFCUtil;
import com.seldevia.imaging.util.TaskSpaceStringUtil;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.LocaleService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

public class ComposerManager implements IDocAppManager
{
    // Singleton instance
    private static IDocAppManager instance = null;

    /**
     * Name of the subfolder created in the folder that holds a new application; definition files
     * are copied into it from the same-named subfolder of the parent application's folder.
     */
    public static final String PRESETS_FOLDER = "Presets";
    /**
     * Name of the subfolder for action documents; like Presets, it is filled from the parent
     * application's folder of the same name.
     */
    public static final String ACTIONS_FOLDER = "Actions";
    /**
     * Name of the subfolder created for a new application's logo; it is created empty and nothing
     * is copied into it.
     */
    public static final String LOGO_FOLDER = "Logo";
    /**
     * Content type set on every copied preset definition document.
     */
    private static final String TEXT_FORMAT = "text";
    /**
     * Content type set on every copied action document, whatever the source document's format.
     */
    private static final String XML_FORMAT = "xml";
    /**
     * Chunk size used by copy() and the starting capacity of each ByteArrayOutputStream that holds
     * copied content; the buffer grows past it as needed.
     */
    private final static int BUF_SIZE = 1024;

    /**
     * Loaded once, at class initialization, under DocAppManager's class name rather than this
     * class's, in whatever locale LocaleService reports then. Every user-facing error text comes
     * from it by an MSG_ key.
     */
    protected static ResourceBundle m_nlsResources = NlsResourceBundle.getBundle(DocAppManager.class.getName(), LocaleService.getLocale());

    /**
     * Get DocApp manager
     *
     */
    public static IDocAppManager getInstance()
    {
        // Lazy creation: the first caller builds the instance and later callers get that same
        // object back.
        if (instance == null)
            instance = new ComposerManager();
        return instance;
    }

    /**
     * Load all taskspace applications
     *
     */
    public List<ITaskSpaceApplication> getTaskSpaceDocApps(IDfSession session)
            throws ConfigServiceException
    {
        List<ITaskSpaceApplication> apps = new ArrayList<ITaskSpaceApplication>();
        try
        {
            // Each enumerated element is cast to a sysobject. It is kept when its application type
            // is TaskSpace or its object_name is TaskSpace, so an object named TaskSpace qualifies
            // even if its type was never set.
            for (Enumeration<?> e = ArchiveUtil.enumerateApplications(session).elements(); e.hasMoreElements();) {
                IDfSysObject dfApp = (IDfSysObject) e.nextElement();

                if (dfApp.getApplicationType().equals("TaskSpace") ||
                    ComposerManager.this.getApplicationName(dfApp).equals("TaskSpace"))
                {
                    // Only the application name and the repository name go into the wrapper; the
                    // repository object itself is not kept.
                    ITaskSpaceApplication tsApp = new TaskSpaceApplication(
                            ComposerManager.this.getApplicationName(dfApp),
                            session.getDocbaseName());
                    apps.add(tsApp);
                }
            }

            // Fallback when nothing matched. The object named TaskSpace is looked up, its
            // application type is set to TaskSpace and it is saved, so later calls find it through
            // the type test in the loop. Listing can therefore write to the repository.
            if (apps.size() == 0) {
                IDfSysObject dfApp = ArchiveUtil.findFromApplicationName(session,
                        "TaskSpace");
                if (dfApp != null)
                {
                    dfApp.setApplicationType("TaskSpace");
                    dfApp.save();

                    ITaskSpaceApplication tsApp = new TaskSpaceApplication(
                            ComposerManager.this.getApplicationName(dfApp),
                            session.getDocbaseName());
                    apps.add(tsApp);
                }

            }

        }
        catch (DfException e)
        {
            // A DfException at any point, including one from the save above, discards the apps
            // found so far.
            throw new ConfigServiceException(
                m_nlsResources.getString("MSG_ERROR_LOAD_APPS"), e);
        }

        return apps;
    }

    /** This method creates a docbase application. The method may throw
     * ConfigServiceException for errors. */
    public ITaskSpaceApplication createDocApp(IDfSession session,
            String newApplication, String appMode) throws ConfigServiceException
    {
        ITaskSpaceApplication docApp = null;

        IDfSysObject newDocApp = null;
        // The duplicate-name check comes first, so nothing is created or linked when the name is
        // already taken.
        try
        {
            // make sure the new application does not exist yet
            if (appExists(session, newApplication))
                throw new ConfigServiceException(
                        m_nlsResources.getString("MSG_APP_EXISTS"));

            // Create the new taskspace application
            newDocApp = newApplication(session, newApplication);
            // newApplication has already saved the object once. This second save stores the
            // TaskSpace type, which makes getTaskSpaceDocApps list it, and the ts_designer owner.
            newDocApp.setApplicationType("TaskSpace");
            newDocApp.setOwnerName("ts_designer");
            newDocApp.save();

            // link the new application with its parent application
            IDfRelationType relation = (IDfRelationType) session
                    .getObjectByQualification("dm_relation_type where relation_name = '"
                            + "ts_parent_child_rel" + "'");
            // The relation type is fetched only to copy its relation name. appMode is used as the
            // parent application's name, and its object id becomes the parent end of the new
            // relation.
            IDfRelation rel = (IDfRelation) session.newObject("dm_relation");
            rel.setParentId(ArchiveUtil.findFromApplicationName(session, appMode).getObjectId());
            rel.setChildId(newDocApp.getObjectId());
            rel.setRelationName(relation.getRelationName());
            rel.setDescription("This is a parent child relation");
            rel.save();

            // create a default alias set for the new taskspace application
            try
            {
                // A failure to create the alias set is logged and swallowed, so creation goes on
                // without it. The three copy and folder steps that follow are not wrapped this
                // way.
                createDefaultAliasSet(session, newDocApp, newApplication);
            }
            catch (Exception ae)
            {
                DfLogger.error(DocAppManager.class, "Failed to create default alias set for application:"
                        + newApplication, null, ae);
            }

            // These steps must come after the saves above. Each one resolves both applications'
            // folder paths through getApplicationPath, so the new application must already exist
            // in its folder. Each also checks the new application out and saves it again.
            copyPresetDefinitions(session, newApplication, appMode);
            copyActionDefinitions(session, newApplication, appMode);
            createLogoFolder(session, newApplication, appMode);

            // The returned wrapper records appMode as its parent, which matches the relation saved
            // above.
            docApp = new TaskSpaceApplication(newApplication, session.getDocbaseName());
            docApp.setParentApplication(appMode);
        }
        catch (DfException e)
        {
            throw new ConfigServiceException(MessageFormat.format(
							m_nlsResources.getString("MSG_ERROR_CREATE_APP"),
							newApplication, e.getMessage(), e));
         }
         return docApp;
     }

    /** Get the name of the parent of the specified application */
    public String getParentAppName(IDfSession session, String appName)
        throws ConfigServiceException
    {
        String parent = null;
        // The base TaskSpace application has no parent, so null is returned without a query. An
        // unknown application name also leaves the result null.
        if (!appName.equals("TaskSpace"))
        {
            try
            {
                IDfSysObject app = ArchiveUtil.findFromApplicationName(session, appName);
                if (app != null)
                {
                    // The qualification selects the ts_parent_child_rel relation whose child_id is
                    // this application. Only a single matching relation is read, and the parent's
                    // object_name, not its title, is returned.
                    StringBuilder buf = new StringBuilder(100);
                    buf.append("dm_relation where relation_name = '");
                    buf.append("ts_parent_child_rel");
                    buf.append("' and child_id='");
                    buf.append(app.getObjectId());
                    buf.append("' ");
                    IDfRelation rel = (IDfRelation) session.getObjectByQualification(buf.toString());
                    IDfSysObject parentApp = (IDfSysObject) session.getObject(rel.getParentId());
                    parent = parentApp.getObjectName();
                }
             }
             catch (DfException ex)
             {
                 throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString(
                         "MSG_ERROR_GET_PARENT"), appName), ex);
             }
         }
         else
         {
             parent = null;
         }
         return parent;
     }

    /** Get the names of the parents for the specified application */
    public List<String> getParentAppsNames(IDfSession session, String appName,
            HashMap<String, String> appMap) throws ConfigServiceException
    {
        // The names come out in walk order, nearest parent first. For example, a chain Claims →
        // Finance → TaskSpace gives [Finance, TaskSpace].
        List<String> result = new ArrayList<String>();

        // The caller's appMap, when not null, is filled during the walk with parent-name to
        // child-name pairs as a second result.
        List<IDfSysObject> parentApps = getParentApps(session, appName, appMap);
        try
        {
            for (IDfSysObject app : parentApps)
            {
                String parentAppName = getApplicationName(app);
                result.add(parentAppName);
            }
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(
                m_nlsResources.getString("MSG_ERROR_GET_PARENT_NAMES"), ex);
        }
        return result;
    }

    /** Get roles which are linked with current taskspace application or
     * its parent applications */
    public List<RoleInfo> getRoles(IDfSession session, String appName)
            throws ConfigServiceException
    {
        List<IDfSysObject> parentApps = null;
        try
        {
            // The current application's roles are added before any ancestor's. addRole skips a
            // role the list already contains, so a role linked at several levels keeps the entry
            // found first, and that entry is not inherited.
            IDfSysObject currentApp = getApplication(session, appName);
            List<RoleInfo> roleList = new ArrayList<RoleInfo>();
            addRole(roleList, currentApp, session, appName);
            // Unlike the process, component and queue getters, ancestors are walked here even when
            // appName is TaskSpace.
            parentApps = getParentApps(session, appName, null);
            for (IDfSysObject parentApp : parentApps)
            {
                addRole(roleList, parentApp, session, appName);
            }
            return roleList;
        }
        catch (Exception e)
        {
            // Catching Exception rather than DfException turns runtime failures, such as a null
            // application reaching addRole, into ConfigServiceException too.
            throw new ConfigServiceException(m_nlsResources.getString("MSG_ERROR_RETRIEVE_ROLES"), e);
        }
    }

    /** Get processes which are linked with current taskspace application
     * or its parent applications */
    @SuppressWarnings("deprecation")
    public List<ProcessInfo> getProcesses(IDfSession session, String appName)
            throws ConfigServiceException
    {
        try
        {
            List<ProcessInfo> procList;
            IDfSysObject currentApp = getApplication(session, appName);
            procList = new ArrayList<ProcessInfo>();

            // Processes are not de-duplicated. A process linked to both the application and an
            // ancestor appears twice, and only the ancestor's copy is marked inherited.
            addProcesses(procList, currentApp, session, appName);

            // The parent walk runs before the TaskSpace test, so its queries are made even when
            // the result is then ignored.
            List<IDfSysObject> parentApps = getParentApps(session, appName, null);
            // The comparison ignores case: "taskspace" or "TASKSPACE" also lists only the
            // application's own links.
            if (!appName.equalsIgnoreCase("TaskSpace"))
            {
                for (IDfSysObject parentApp : parentApps)
                {
                    addProcesses(procList, parentApp, session, appName);
                }
            }
            return procList;

        }
        catch (Exception e)
        {
            throw new ConfigServiceException(
                m_nlsResources.getString("MSG_ERROR_RETRIEVE_PROCESSES"), e);
        }
    }

    /** Get components which are linked with current taskspace application
     * or its parent applications */
    @SuppressWarnings("deprecation")
    public List<TaskSpaceComponent> getTaskSpaceComponents(IDfSession session, String appName)
            throws ConfigServiceException
    {
        try
        {
            IDfSysObject currentApp = getApplication(session, appName);
            List<TaskSpaceComponent> componentList =
                new ArrayList<TaskSpaceComponent>();

            // Code 25 makes addComponent keep only forms whose definition_state is 2 and build
            // TaskSpaceComponent objects. A null template type means any template_type passes.
            addComponent(componentList, session, currentApp,
                    appName, 25, null);

            List<IDfSysObject> parentApps = getParentApps(session, appName, null);
            if (!appName.equalsIgnoreCase("TaskSpace"))
            {
                for (IDfSysObject parentApp : parentApps)
                {
                    addComponent(componentList, session, parentApp, appName,
                            25, null);
                }
            }
            return componentList;

        }
        catch (Exception e)
        {
            throw new ConfigServiceException(
                m_nlsResources.getString("MSG_ERROR_LOAD_COMPS"), e);
        }
    }

    /** Get work queues which are linked with current taskspace application
     * or its parent applications */
    @SuppressWarnings("deprecation")
    public List<ApplicationComponent> getWorkQueues(IDfSession session, String appName)
            throws ConfigServiceException
    {
        List<ApplicationComponent> wqList =
            new ArrayList<ApplicationComponent>();

        try
        {
            // Work queues come from ts_wq_rel relations, and each is tagged with component type
            // code 22. The application lookup is made inline, so a null result reaches
            // addWorkQueue directly.
            addWorkQueue(wqList, session,
                         getApplication(session, appName), appName,
                         22);
            List<IDfSysObject> parentApps = getParentApps(session, appName, null);
            if (!appName.equalsIgnoreCase("TaskSpace"))
            {
                for (IDfSysObject parentApp : parentApps)
                {
                    addWorkQueue(wqList, session,
                        parentApp, appName,
                        22);
                }
            }
            return wqList;
        }
        catch (Exception e)
        {
            throw new ConfigServiceException(
                    m_nlsResources.getString("MSG_ERROR_LOAD_WQ"), e);
        }
    }

    /** Get the cabinet path of the docbase application */
    public String getApplicationPath(IDfSession session, String appName) throws ConfigServiceException
    {
        String appLoc = null;
        try
        {
            // A null lookup result becomes an MSG_APP_NOT_EXIST error. A found application's path
            // is built by getAppPath from its first folder link upward.
            IDfSysObject app = getApplication(session, appName);

            if (app == null)
                throw new ConfigServiceException(MessageFormat.format(m_nlsResources.getString(
                        "MSG_APP_NOT_EXIST"), appName));

            appLoc = getAppPath(session, app);

        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(
                m_nlsResources.getString("MSG_ERROR_RETRIEVE_APP_PATH"), ex);
        }

        return appLoc;
    }

    /** Add objects to the specified application. The objects to be added
     * are sent as array of object IDs */
    public void addObjects(IDfSession session, String appName, String[] objIds) throws ConfigServiceException
    {

        // Set once at least one object has been linked. The finally block saves the checked-out
        // application when it is true and cancels the checkout when it is false, for example when
        // every id failed.
        boolean checkedOut = false;
        // The lookup runs outside the try, so a lookup failure is thrown before any checkout is
        // attempted.
        IDfSysObject app = getApplication(session, appName);
        // An application already checked out is used as it is when the lock owner is the current
        // login user. A lock held by someone else aborts before any id is processed, and the
        // finally block still runs.
        try
        {
            // check out the taskspace application unless it is locked by another user
            if (!app.isCheckedOut())
                app.checkout();
            else if (!app.getLockOwner().equals(session.getLoginUserName()))
            {
                throw new ConfigServiceException(
                    MessageFormat.format(m_nlsResources.getString(
                            "MSG_ERROR_ADD_APP_LOCKED"), appName));
            }

            // Each id is handled in its own try. A bad id or an unsupported type is logged and
            // skipped, so the rest still go through. Example: ids for a group, a folder and a
            // process link the group and the process, log the folder as an unknown type, and the
            // application is saved.
            for (int j = 0; j < objIds.length; ++j)
            {
                try
                {
                    // The branch is chosen by the object's own type name, compared without regard
                    // to case. An object of a subtype of dm_group, for instance, has a different
                    // type name and falls to the unknown-type branch.
                    IDfPersistentObject obj = session.getObject(new DfId(objIds[j]));
                    String objType = obj.getType().getName();

                    if ("dm_group".equalsIgnoreCase(objType))
                    {
                        // Each branch does the same work with a different relation name. It
                        // fetches the relation type to copy its name, looks the application up
                        // again by object name to get the parent id, and saves a new relation with
                        // the object as child. Linking the same object twice creates a second
                        // relation.
                        IDfRelationType relation = (IDfRelationType) session
                            .getObjectByQualification("dm_relation_type where relation_name = "
                                    + "'" + "ts_role_rel" + "'");

                        IDfRelation rel = (IDfRelation) session.newObject("dm_relation");
                        rel.setParentId(ArchiveUtil.findFromApplicationName(session,
                                app.getObjectName()).getObjectId());
                        rel.setChildId(obj.getObjectId());
                        rel.setRelationName(relation.getRelationName());
                        rel.setDescription("This is a relationship between taskspace applications and roles");
                        rel.save();
                    }
                    else if ("dm_xfm_form".equalsIgnoreCase(objType))
                    {
                        IDfRelationType relation = (IDfRelationType) session
                            .getObjectByQualification("dm_relation_type where relation_name = "
                                    + "'" + "ts_component_rel" + "'");

                        IDfRelation rel = (IDfRelation) session.newObject("dm_relation");
                        rel.setParentId(ArchiveUtil.findFromApplicationName(session,
                                app.getObjectName()).getObjectId());
                        rel.setChildId(obj.getObjectId());
                        rel.setRelationName(relation.getRelationName());
                        rel.setDescription("This is a relationship between taskspace applications and components");
                        rel.save();
                    }
                    else if ("dm_process".equalsIgnoreCase(objType))
                    {
                        IDfRelationType relation = (IDfRelationType) session
                            .getObjectByQualification("dm_relation_type where relation_name = "
                                    + "'" + "ts_proc_rel" + "'");

                        IDfRelation rel = (IDfRelation) session.newObject("dm_relation");
                        rel.setParentId(ArchiveUtil.findFromApplicationName(session,
                                app.getObjectName()).getObjectId());
                        rel.setChildId(obj.getObjectId());
                        rel.setRelationName(relation.getRelationName());
                        rel.setDescription("This is a relationship between taskspace applications and processes");
                        rel.save();
                    }
                    else if ("dm_type".equalsIgnoreCase(objType))
                    {
                        IDfRelationType relation = (IDfRelationType) session
                            .getObjectByQualification("dm_relation_type where relation_name = "
                                    + "'" + "ts_type_rel" + "'");

                        IDfRelation rel = (IDfRelation) session.newObject("dm_relation");
                        rel.setParentId(ArchiveUtil.findFromApplicationName(session,
                                app.getObjectName()).getObjectId());
                        rel.setChildId(obj.getObjectId());
                        rel.setRelationName(relation.getRelationName());
                        rel.setDescription("This is a relationship between taskspace applications and types");
                        rel.save();
                    }
                    else
                    {
                        throw new ConfigServiceException(MessageFormat.format(
                            m_nlsResources.getString("MSG_ERROR_UNKNOWN_TYPE"),objIds[j]));
                    }
                    // Reached only after a relation was saved, because the unknown-type branch
                    // throws before this line.
                    checkedOut = true;
                }
                catch (Exception e1)
                {
                    DfLogger.error(this, "Failed to add object. " + e1.getMessage(), null, e1);
                }

            }
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(MessageFormat.format(
                    m_nlsResources.getString("MSG_ERROR_ADD_OBJECTS"), ex.getMessage()), ex);
        }
        finally
        {
            try
            {
                // This runs on every exit from the try, including the lock-owner error, so a
                // checkout taken above is either saved or cancelled.
                if (app != null && app.isCheckedOutBy(null))
                {
                    // if object is checked out, checkin or cancel checkout
                    if (checkedOut)
                        app.save();
                    else
                        app.cancelCheckout();
                }
            }
            catch (DfException de)
            {
                // An exception thrown here replaces any exception already leaving the try block.
                throw new ConfigServiceException(
                        m_nlsResources.getString("MSG_ERROR_UNLOCK_APP"), de);
            }
        }
    }

    /** Remove objects from the specified application. The objects to be
     * removed are sent as array of object IDs */
    public void removeObjects(IDfSession session, String appName, String[] objIds)
    throws ConfigServiceException
    {
        // Unlike addObjects, the flag is set after every iteration, failed ones included. Any
        // non-empty id array therefore ends with a save, and only an empty array cancels the
        // checkout.
        boolean checkedOut = false;
        IDfSysObject app = getApplication(session, appName);
        try
        {
            // check out the taskspace application unless it is locked by another user
            if (!app.isCheckedOut())
                app.checkout();
            else if (!app.getLockOwner().equals(session.getLoginUserName())) {
                throw new ConfigServiceException(MessageFormat.format(
                        m_nlsResources.getString("MSG_ERROR_REMOVE_APP_LOCKED"), appName));
            }

            for (int j = 0; j < objIds.length; ++j)
            {
                try
                {
                    // Ids that do not parse as object ids are reported and skipped.
                    IDfId id = new DfId(objIds[j]);
                    if (!id.isObjectId())
                        throw new ConfigServiceException(
                        		MessageFormat.format(m_nlsResources.getString("MSG_OBJECT_NOT_EXIST"), objIds[j]));
                    // The application is fetched again on each iteration. Unlinking goes through
                    // removeChildRelative with the relation name and the child's id, with null as
                    // the third argument.
                    IDfPersistentObject appObj = session.getObject(app.getObjectId());
                    IDfPersistentObject obj = session.getObject(id);
                    String objType = obj.getType().getName();
                    // More types are accepted here than in addObjects: dashboards, BAM reports,
                    // importers and selectors are handled as well, which are the relations
                    // addTSDataObjects creates.
                    if ("dm_group".equalsIgnoreCase(objType))
                    {
                        IDfRelationType relation = (IDfRelationType) session
                            .getObjectByQualification("dm_relation_type where relation_name = " + "'"
                                    + "ts_role_rel" + "'");
                        String relationName = relation.getRelationName();
                        appObj.removeChildRelative(relationName, obj.getObjectId(), null);
                    }
                    else if ("dm_type".equalsIgnoreCase(objType)) {
                        IDfRelationType relation = (IDfRelationType) session
                            .getObjectByQualification("dm_relation_type where relation_name = " + "'"
                                    + "ts_type_rel" + "'");
                        String relationName = relation.getRelationName();
                        appObj.removeChildRelative(relationName, obj.getObjectId(), null);
                    }
                    else if ("dm_xfm_form".equalsIgnoreCase(objType))
                    {
                        IDfRelationType relation = (IDfRelationType) session
                            .getObjectByQualification("dm_relation_type where relation_name = " + "'"
                                    + "ts_component_rel" + "'");
                        String relationName = relation.getRelationName();
                        appObj.removeChildRelative(relationName, obj.getObjectId(), null);

                    }
                    else if ("dm_process".equalsIgnoreCase(objType))
                    {
                        IDfRelationType relation = (IDfRelationType) session
                            .getObjectByQualification("dm_relation_type where relation_name = " + "'"
                                    + "ts_proc_rel" + "'");
                        String relationName = relation.getRelationName();
                        appObj.removeChildRelative(relationName, obj.getObjectId(), null);
                    }
                    else if ("dmc_dashboard".equalsIgnoreCase(objType))
                    {
                        IDfRelationType relation = (IDfRelationType) session
                        .getObjectByQualification("dm_relation_type where relation_name = " + "'"
                                + "ts_dashboard_rel" + "'");
                        String relationName = relation.getRelationName();
                        appObj.removeChildRelative(relationName, obj.getObjectId(), null);
                    }
                    else if ("bam_report".equalsIgnoreCase(objType))
                    {
                        IDfRelationType relation = (IDfRelationType) session
                        .getObjectByQualification("dm_relation_type where relation_name = " + "'"
                                + "ts_report_rel" + "'");
                        String relationName = relation.getRelationName();
                        appObj.removeChildRelative(relationName, obj.getObjectId(), null);
                    }
                    else if ("dmc_ts_importer".equalsIgnoreCase(objType))
                    {
                        IDfRelationType relation = (IDfRelationType) session
                        .getObjectByQualification("dm_relation_type where relation_name = " + "'"
                                + "ts_importer_rel" + "'");
                        String relationName = relation.getRelationName();
                        appObj.removeChildRelative(relationName, obj.getObjectId(), null);

                    }
                    else if ("dmc_ts_selector".equalsIgnoreCase(objType))
                    {
                        IDfRelationType relation = (IDfRelationType) session
                        .getObjectByQualification("dm_relation_type where relation_name = " + "'"
                            + "ts_selector_rel" + "'");
                        String relationName = relation.getRelationName();
                        appObj.removeChildRelative(relationName, obj.getObjectId(), null);

                    }
                    else
                    {
                        throw new ConfigServiceException(MessageFormat.format(
                            m_nlsResources.getString("MSG_ERROR_UNKNOWN_TYPE"),objIds[j]));
                    }
                }
                catch (ConfigServiceException e)
                {
                    // ConfigServiceException and any other exception are logged alike, and both
                    // let the loop continue with the next id.
                    DfLogger.error(this, "Failed to remove object. " + e.getMessage(), null, e);
                }
                catch (Exception ex)
                {
                    DfLogger.error(this, "Failed to remove object." + ex.getMessage(), null, ex);
                }
                checkedOut = true;
            }
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(MessageFormat.format(
                m_nlsResources.getString("MSG_ERROR_REMOVE_OBJECTS"),
                appName, ex.getMessage()), ex);
        }
        finally
        {
            try
            {
                if (app != null && app.isCheckedOutBy(null))
                {
                    // if object is checked out, checkin or cancel checkout
                    if (checkedOut)
                        app.save();
                    else
                        app.cancelCheckout();
                }
            }
            catch (DfException de)
            {
                throw new ConfigServiceException(
                        m_nlsResources.getString(
                                "MSG_ERROR_UNLOCK_APP"), de);
            }
        }
    }

    /** Get list of object types linked to the taskspace application or
     * its parent applications */
    public List<String> getObjectTypes(IDfSession session, String appName) throws ConfigServiceException
    {
        // Both lists are filled by addType, and this method returns only the names. Because a name
        // is added before addType's duplicate check, a type linked at several levels appears more
        // than once here.
        List<String> typeList = new ArrayList<String>();
        List<TypeInfo> typeInfoList = new ArrayList<TypeInfo>();


        try
        {
            IDfSysObject currentApp = getApplication(session, appName);
            // The current application comes first, then each ancestor in walk order.
            addType(typeList, typeInfoList, currentApp, session, appName);
            List<IDfSysObject> parentApps = getParentApps(session, appName, null);
            for (IDfSysObject parentApp : parentApps)
            {
                addType(typeList, typeInfoList, parentApp, session, appName);
            }
        }
        catch (DfException dfe)
        {
            throw new ConfigServiceException(MessageFormat.format(
                m_nlsResources.getString("MSG_ERROR_GET_OBJECT_TYPES"), appName), dfe);
        }

        return typeList;
    }

    /** Get list of TypeInfo objects linked to the taskspace application or
     * its parent applications */
    public List<TypeInfo> getObjectTypesEx(IDfSession session, String appName) throws ConfigServiceException
    {
        // Same walk as getObjectTypes, but this returns the TypeInfo list. Its duplicate check
        // keeps the first entry found, with its inherited flag and defining application.
        List<String> typeList = new ArrayList<String>();
        List<TypeInfo> typeInfoList = new ArrayList<TypeInfo>();


        try
        {
            IDfSysObject currentApp = getApplication(session, appName);
            addType(typeList, typeInfoList, currentApp, session, appName);
            List<IDfSysObject> parentApps = getParentApps(session, appName, null);
            for (IDfSysObject parentApp : parentApps)
            {
                addType(typeList, typeInfoList, parentApp, session, appName);
            }
        }
        catch (DfException dfe)
        {
            throw new ConfigServiceException(MessageFormat.format(
                m_nlsResources.getString("MSG_ERROR_GET_OBJECT_TYPES"), appName), dfe);
        }

        return typeInfoList;
    }

    // find whether an application exists in the system
    public boolean appExists(IDfSession session, String appName) throws ConfigServiceException
    {
        try
        {
            // True whenever the name lookup yields an object. createDocApp relies on this to
            // refuse duplicate names.
            return (ArchiveUtil.findFromApplicationName(session, appName) != null);
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(ex.getMessage(), ex);
        }
    }

    /** Get the title of the docbase application */
    public String getAppTitle(IDfSession session, String appName)
            throws ConfigServiceException
    {
        // Stays null when no application has that name.
        String title = null;
        try
        {
            IDfSysObject app = ArchiveUtil.findFromApplicationName(session, appName);
            if (app != null)
                title = app.getTitle();
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(ex);
        }
        return title;
    }

    /**
     * Does nothing when no application has that name, and saves the title directly without a
     * checkout, unlike addObjects.
     */
    public void setAppTitle(IDfSession session, String appName, String title)
            throws ConfigServiceException
    {
        try
        {
            IDfSysObject app = ArchiveUtil.findFromApplicationName(session, appName);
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

    /** Get the object ID of the docbase application */
    public String getApplicationId(IDfSession session, String appName)
            throws ConfigServiceException
    {
        try
        {
            IDfSysObject docApp = getApplication(session, appName);
            if (docApp == null)
                throw new ConfigServiceException(
                		MessageFormat.format(m_nlsResources.getString(
                			"MSG_APP_NOT_EXIST"), appName));

            // The id is returned in its string form, the form addObjects and removeObjects accept
            // back through new DfId.
            return docApp.getObjectId().toString();
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(
                    m_nlsResources.getString(
                		"MSG_ERROR_RETRIEVE_APP_ID"), ex);
        }
    }

    /** Create list of dashboard components linked to the taskspace application */
    @SuppressWarnings("deprecation")
    public List<ApplicationComponent> getDashboardComponents(IDfSession session, String appName)
         throws ConfigServiceException
    {
        try
        {
            IDfSysObject currentApp = getApplication(session, appName);
            // Type code -2 is stored on every dashboard entry. The null last argument is ignored
            // by addDashboardComponent.
            List<ApplicationComponent> dashComponentList = new ArrayList<ApplicationComponent>();

            // list of dashboard components from the current taskspace app
            addDashboardComponent(dashComponentList, session, currentApp,
                    appName, -2, null);

            // list of dashboard components from the parent taskspace apps
            List<IDfSysObject> parentApps = getParentApps(session, appName, null);
            // For TaskSpace only its own dashboards are listed, with the name compared without
            // regard to case.
            if (!appName.equalsIgnoreCase("TaskSpace"))
            {
                for (IDfSysObject parentApp : parentApps)
                {
                    addDashboardComponent(dashComponentList, session, parentApp, appName,
                            -2, null);
                }
            }
            return dashComponentList;

        }
        catch (Exception e)
        {
            throw new ConfigServiceException(
                    m_nlsResources.getString("MSG_ERROR_LOAD_COMPS"), e);
        }
    }

    /** Add objects to the taskspace application to support TaskSpace Data Objects */
    @SuppressWarnings("rawtypes")
    public synchronized void addTSDataObjects(IDfSession session, String appName, String[] objIds, String requestType)
         throws ConfigServiceException
    {

        // Same checkout, loop and finally pattern as addObjects, but for dashboards, BAM reports,
        // importers and selectors. The method is synchronized on the shared instance, so two such
        // calls do not overlap, although addObjects and removeObjects carry no such lock.
        boolean checkedOut = false;
        //get the taskspace application object
        IDfSysObject app = getApplication(session, appName);
        try
        {
            // check out the taskspace application unless it is locked by another user
            if (!app.isCheckedOut())
                app.checkout();
            else if (!app.getLockOwner().equals(session.getLoginUserName()))
            {
                throw new ConfigServiceException(
                    MessageFormat.format(m_nlsResources.getString(
                            "MSG_ERROR_ADD_APP_LOCKED"), appName));
            }

            //Loop through the object ids add them
            for (int j = 0; j < objIds.length; ++j)
            {
                try
                {
                    // The branch is chosen by the exact type name, ignoring case. Other types,
                    // forms and groups included, are logged as unknown here.
                    IDfPersistentObject obj = session.getObject(new DfId(objIds[j]));
                    String objType = obj.getType().getName();

                    if ("dmc_dashboard".equalsIgnoreCase(objType))
                    {
                        IDfRelationType relation = (IDfRelationType) session
                            .getObjectByQualification("dm_relation_type where relation_name = "
                                    + "'" + "ts_dashboard_rel" + "'");

                        IDfRelation rel = (IDfRelation) session.newObject("dm_relation");
                        rel.setParentId(ArchiveUtil.findFromApplicationName(session,
                                app.getObjectName()).getObjectId());
                        rel.setChildId(obj.getObjectId());
                        rel.setRelationName(relation.getRelationName());
                        rel.setDescription("This is a relationship between taskspace applications and dashboards");
                        rel.save();
                    }
                    else if ("bam_report".equalsIgnoreCase(objType))
                    {
                        IDfRelationType relation = (IDfRelationType) session
                            .getObjectByQualification("dm_relation_type where relation_name = "
                                    + "'" + "ts_report_rel" + "'");

                        IDfRelation rel = (IDfRelation) session.newObject("dm_relation");
                        rel.setParentId(ArchiveUtil.findFromApplicationName(session,
                                app.getObjectName()).getObjectId());
                        rel.setChildId(obj.getObjectId());
                        rel.setRelationName(relation.getRelationName());
                        rel.setDescription("This is a relationship between taskspace applications and BAM reports");
                        rel.save();
                    }
                    else if ("dmc_ts_importer".equalsIgnoreCase(objType))
                    {
                        IDfRelationType relation = (IDfRelationType) session
                            .getObjectByQualification("dm_relation_type where relation_name = "
                                    + "'" + "ts_importer_rel" + "'");

                        IDfRelation rel = (IDfRelation) session.newObject("dm_relation");
                        rel.setParentId(ArchiveUtil.findFromApplicationName(session,
                                app.getObjectName()).getObjectId());
                        rel.setChildId(obj.getObjectId());
                        rel.setRelationName(relation.getRelationName());
                        rel.setDescription("This is a relationship between taskspace application and taskspace importer");
                        rel.save();
                    }
                    else if ("dmc_ts_selector".equalsIgnoreCase(objType))
                    {
                        IDfRelationType relation = (IDfRelationType) session
                            .getObjectByQualification("dm_relation_type where relation_name = "
                                + "'" + "ts_selector_rel" + "'");

                        IDfRelation rel = (IDfRelation) session.newObject("dm_relation");
                        rel.setParentId(ArchiveUtil.findFromApplicationName(session,
                                app.getObjectName()).getObjectId());
                        rel.setChildId(obj.getObjectId());
                        rel.setRelationName(relation.getRelationName());
                        rel.setDescription("This is a relationship between taskspace application and taskspace selector");
                        rel.save();
                    }
                    else
                    {
                        throw new ConfigServiceException(MessageFormat.format(
                            m_nlsResources.getString("MSG_ERROR_UNKNOWN_TYPE"),objIds[j]));
                    }
                    // Reached only after a relation has been saved, so the finally block saves the
                    // application if any object was linked.
                    checkedOut = true;
                }
                catch (Exception e)
                {
                    DfLogger.error(this, "Failed to add object. " + e.getMessage(), null, e);
                }

            }
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(MessageFormat.format(
                    m_nlsResources.getString("MSG_ERROR_ADD_OBJECTS"), ex.getMessage()), ex);
        }
        finally
        {
            try
            {
                // Settles the checkout whatever path the try took. An exception thrown here
                // replaces one already in flight.
                if (app != null && app.isCheckedOutBy(null))
                {
                    // if object is checked out, checkin or cancel checkout
                    if (checkedOut)
                        app.save();
                    else
                        app.cancelCheckout();
                }
            }
            catch (DfException de)
            {
                throw new ConfigServiceException(
                        m_nlsResources.getString("MSG_ERROR_UNLOCK_APP"), de);
            }
        }
    }

    /**
     * Create list of taskspace data objects linked to the taskspace application list depending on the objectType specified */
    @SuppressWarnings({ "deprecation" })
    public List<ApplicationComponent> getTSDataObjects(String objectType, IDfSession session, String appName)
         throws ConfigServiceException
    {
      try
      {
         // objectType both picks the relation in setTSDataObjectList and filters that relation's
         // children by exact type name.
         IDfSysObject currentApp = getApplication(session, appName);
         List<ApplicationComponent> tsDataObjcList = new ArrayList<ApplicationComponent>();

         // components list from the current taskspace app
         setTSDataObjectList(objectType, tsDataObjcList, session, currentApp,
             appName, -2, null);

         // components list from the parent taskspace apps
         List<IDfSysObject> parentApps = getParentApps(session, appName, null);
         // For TaskSpace only its own objects are listed, even though ancestors were looked up
         // above.
         if (!appName.equalsIgnoreCase("TaskSpace"))
         {
             for (IDfSysObject parentName : parentApps)
             {
                 setTSDataObjectList(objectType, tsDataObjcList, session, parentName, appName,
                         -2, null);
             }
         }
         return tsDataObjcList;
      }
      catch (Exception e)
      {
         throw new ConfigServiceException(
             m_nlsResources.getString("MSG_ERROR_LOAD_COMPS"), e);
      }
    }

    /** This method adds the TaskSpace Data Objects of the given type linked to the application to the list */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void setTSDataObjectList(String objectType, List list, IDfSession session,
        IDfSysObject parentApp, String appName, int type, String templateType)
        throws DfException
    {
        String dfAppName = getApplicationName(parentApp);
        IDfCollection componentRels = null;

        // objectType is mapped to a relation name without regard to case. Any unlisted value, null
        // included, falls back to ts_selectionmethods_rel. Example: dmc_ts_actions reads
        // ts_actiondef_rel and then keeps only children whose type name equals dmc_ts_actions.
        String objRelation = null;
        if ("dmc_ts_importer".equalsIgnoreCase(objectType)) {
           objRelation = "ts_importer_rel";
        }
        else if ("dmc_ts_selector".equalsIgnoreCase(objectType)) {
           objRelation = "ts_selector_rel";
        }
        else if ("dmc_ts_actions".equalsIgnoreCase(objectType)) {
            objRelation = "ts_actiondef_rel";
         }
        else if ("dmc_ts_action_writers".equalsIgnoreCase(objectType)) {
            objRelation = "ts_actionwriters_rel";
         }
        else if ("dmc_dashboard".equalsIgnoreCase(objectType)) {
            objRelation = "ts_dashboard_rel";
         }
        else if ("bam_report".equalsIgnoreCase(objectType)) {
            objRelation = "ts_report_rel";
         }
        else {
            objRelation = "ts_selectionmethods_rel";
        }
        try
        {
            // The type test below is case-sensitive while the mapping above is not, so objectType
            // must match the type name's exact case for anything to be added. A null objectType
            // adds nothing.
            componentRels = parentApp.getChildRelatives(objRelation);
            while (componentRels.next()) {
                IDfId dfComponentId = componentRels.getId("child_id");

                IDfSysObject dfComponent = (IDfSysObject) session.getObject(dfComponentId);
                String compType = dfComponent.getType().getName();

                if(compType.equals(objectType))
                {
                String componentName = dfComponent.getObjectName();

                // The description is taken from title and falls back to the object name when the
                // title is null or empty.
                String componentDescription = dfComponent.getString("title");
                if (componentDescription == null || componentDescription.length() == 0)
                  componentDescription =  componentName;

                    // inherited is true when the defining application's name differs from appName.
                    // type and the empty last argument are stored as given.
                    ApplicationComponent comp = new ApplicationComponent(
                    componentName, componentDescription,
                    !dfAppName.equals(appName), false,
                    type, dfComponentId.toString(), "");
                TaskSpaceConfigDataProperties props = new TaskSpaceConfigDataProperties();
                props.m_definingApp = dfAppName;
                comp.setProperties(props);
                list.add(comp);
            }
         }
        } finally
         {
               // An error while closing the collection is only logged, so it does not hide an
               // exception from the loop.
               try
               {
                  if (componentRels != null) {
                     componentRels.close();
                  }
               }
               catch (Exception ce)
              {
                  DfLogger.error(null, "Error closing collection", null, ce);
              }
         }
    }

    /** Create a new taskspace application object and save it into the
     * docbase. It is created by default in the Applications folder */
    private IDfSysObject newApplication(IDfSession session, String daName)
    throws DfException
    {
        IDfFolder appFolder = null;
        IDfFolder targetFolder = null;
        IDfSysObject docApp = null;

        // Single quotes are escaped for the DQL qualification below. The folder and application
        // object keep the unescaped name.
        String appName =
            TaskSpaceStringUtil.insertEscapeChar(daName, '\'');
        // The folder named after the application directly under /System/Applications is reused if
        // it exists and created otherwise. A new dmc_taskspace_app object is then always created
        // inside it.
        appFolder = (IDfFolder) session.getObjectByPath("/System/Applications");
        targetFolder =
            (IDfFolder) session.getObjectByQualification("dm_folder where " +
                                                        "(object_name = '" + appName + "') and " +
                                                        "(any i_folder_id = '" +
                                                        appFolder.getObjectId() + "')");
        // When the folder already exists, the new application object is added next to whatever
        // that folder already holds.
        if (targetFolder == null)
        {
            targetFolder = (IDfFolder) session.newObject("dm_folder");
            targetFolder.setObjectName(daName);
            targetFolder.link(appFolder.getObjectId().getId());
            targetFolder.save();
        }
        // The object is saved here before createDocApp sets its type and owner, which is why
        // createDocApp saves it a second time.
        docApp = (IDfSysObject) session.newObject("dmc_taskspace_app");
        docApp.setObjectName(daName);
        docApp.link(targetFolder.getObjectId().getId());
        docApp.save();
        return docApp;
    }

    /** create Default Alias Set for the new taskspace application */
    private void createDefaultAliasSet(IDfSession session, IDfSysObject docApp,
            String appName) throws ConfigServiceException
    {
        // Set only after the relation has been saved. The finally block uses it to choose between
        // saving the application and cancelling its checkout.
        boolean checkedOut = false;
        try
        {
            if (!docApp.isCheckedOut())
                docApp.checkout();
            else if (!docApp.getLockOwner().equals(session.getLoginUserName()))
            {
                throw new ConfigServiceException(m_nlsResources
                        .getString("MSG_APP_LOCKED"));
            }

            // Create default alias set
            IDfAliasSet docAliasSet = (IDfAliasSet) session.newObject("dm_alias_set");
            // The alias set is named after the application and gets two aliases,
            // dmc_wdk_presets_owner and ts_designer, each given its own name as value. These are
            // the owner names used for the Presets folder and for the application itself.
            docAliasSet.setObjectName(appName);
            docAliasSet.appendAlias("dmc_wdk_presets_owner", "dmc_wdk_presets_owner",
                    3, 1, "");
            docAliasSet.appendAlias("ts_designer", "ts_designer",
                    3, 1, "");

            docAliasSet.save();

            IDfId docAliasSetId = docAliasSet.getObjectId();

            // Create dm_relation entry for the 2 objects
            IDfRelationType relation = (IDfRelationType) session
                    .getObjectByQualification("dm_relation_type where relation_name = '"
                            + "ts_alias_set_rel" + "'");
            IDfRelation rel = (IDfRelation) session.newObject("dm_relation");
            // The parent id comes from a fresh lookup by the application's object name rather than
            // from docApp directly.
            rel.setParentId(ArchiveUtil.findFromApplicationName(session,
                    docApp.getObjectName()).getObjectId());
            rel.setChildId(docAliasSetId);
            rel.setRelationName(relation.getRelationName());
            rel.setDescription("This is an alias set relation");
            rel.save();
            checkedOut = true;

        }
        catch (Exception e)
        {
            // Because Exception is caught, the MSG_APP_LOCKED error above is wrapped again as an
            // alias-set failure. createDocApp logs that failure and continues.
            throw new ConfigServiceException( MessageFormat.format(
                m_nlsResources.getString("MSG_ERROR_CREATE_ALIAS_SET"), e.getMessage()), e);
        }
        finally
        {
            try
            {
                if (docApp != null && docApp.isCheckedOutBy(null))
                {
                    // if object is checked out, checkin or cancel checkout
                    if (checkedOut)
                        docApp.save();
                    else
                        docApp.cancelCheckout();
                }
            }
            catch (DfException e)
            {
                throw new ConfigServiceException(m_nlsResources
                        .getString("MSG_ERROR_UNLOCK_APP"), e);
            }
        }
    }

    /** Get a taskspace application object by its name */
    private IDfSysObject getApplication(IDfSession session, String appName)
        throws ConfigServiceException
    {
        try
        {
            // Returns whatever the lookup yields, possibly null. getApplicationPath and
            // getApplicationId test for null, while the other callers use the result directly.
            return ArchiveUtil.findFromApplicationName(session, appName);
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(
                    MessageFormat.format(m_nlsResources.getString(
                    		"MSG_ERROR_GET_APP"), appName), ex);
        }
    }

    /** Get the cabinet path of a specified dm_sysobject object */
    private String getAppPath(IDfSession session, IDfSysObject docApp) throws DfException
    {
        IDfId folderId;
        String appLoc = null;

        // Only the first folder link is followed at each level, so an object linked into several
        // folders gets the path of its first.
        folderId = docApp.getFolderId(0);

        // Climbs until a folder id is null or a null id, adding each folder name to the front.
        // Example: an application in folder MyApp under /System/Applications gives MyApp, then
        // Applications/MyApp, then System/Applications/MyApp. The application's own name is not
        // part of the result.
        while (folderId != null && !folderId.isNull())
        {
            IDfSysObject folder = (IDfSysObject) session.getObject(folderId);
            if (appLoc != null)
                appLoc = folder.getObjectName() + "/" + appLoc;
            else
                appLoc = folder.getObjectName();

            folderId = folder.getFolderId(0);
        }
        // When the object has no folder, appLoc stays null and string concatenation returns
        // "/null".
        return "/" + appLoc;
    }

    /** Get the object name of a specified dm_sysobject object */
    public String getApplicationName(IDfSysObject docApp) throws DfException
    {
        // Reads object_name through getValue. Its result is compared with appName in every add
        // helper to set the inherited flag.
        return docApp.getValue("object_name").asString();
    }

    /** Copies action definitions from the parent taskspace application to provided tsappName */
    private void copyActionDefinitions(IDfSession session, String tsappName, String tsparentName)
            throws ConfigServiceException
    {
        IDfCollection results = null;
        ByteArrayInputStream is = null;
        ByteArrayOutputStream bos = null;
        IDfSysObject docApp = null;

        try
        {
            docApp = ArchiveUtil.findFromApplicationName(session, tsappName);

            // Both paths name the folder that holds each application object, so Actions is a
            // subfolder of that folder, not of the application object.
            String appPath = getApplicationPath(session, tsappName);
            String appParentpath = getApplicationPath(session, tsparentName);
            IDfFolder appF = (IDfFolder) session.getObjectByPath(appPath);
            if (appF == null)
                throw new IllegalStateException(MessageFormat.format(
                    m_nlsResources.getString("MSG_NO_APP_FOLDER"), tsappName));
            // find actions folder
            String appPresetsPath = appPath + "/" + ACTIONS_FOLDER;
            String appParentPresetsPath = appParentpath + "/" + ACTIONS_FOLDER;

            IDfFolder presetsF = (IDfFolder) session.getObjectByPath(appPresetsPath);
            // The checkout is taken before any folder or document is created. On failure the catch
            // cancels it, but a folder or documents already saved remain.
            docApp.checkout();
            if (presetsF == null)
            {
                // create the actions folder since it does not exist
                presetsF = (IDfFolder) session.newObject("dm_folder");
                presetsF.setObjectName(ACTIONS_FOLDER);
                presetsF.link(appPath);
                presetsF.save();
            }
            // Query all the documents in the parent application's Actions folder
            StringBuffer sb = new StringBuffer(200);
            sb.append("select r_object_id from dm_document ");
            // Quotes in the parent path are escaped for DQL. FOLDER() without descend matches only
            // documents directly in the parent's Actions folder.
            sb.append(" where FOLDER('" + TaskSpaceStringUtil.insertEscapeChar(appParentPresetsPath, '\'') + "')");
            String query = sb.toString();

            IDfClientX clientX = DFCUtil.getClientX();
            // When DFCUtil returns no client, nothing is copied, but the folder relation below is
            // still created and the application saved.
            if (clientX != null)
            {
                IDfQuery idfQuery = clientX.getQuery();
                idfQuery.setDQL(query);
                results = idfQuery.execute(session, IDfQuery.DF_READ_QUERY);
                while (results.next())
                {
                    String id = results.getString("r_object_id");
                    IDfId oId = new DfId(id);
                    // Copy content from the existing document to the new one
                    IDfSysObject existingDoc = (IDfSysObject) session.getObject(oId);
                    // Each copy keeps the source's type and object name but always gets the xml
                    // content type.
                    String oType = existingDoc.getTypeName();
                    is = existingDoc.getContent();
                    bos = new ByteArrayOutputStream(BUF_SIZE);
                    copy(is, bos);

                    // create a document and put it under the folder
                    IDfSysObject newDoc = (IDfSysObject) session.newObject(oType);
                    newDoc.link(appPresetsPath);
                    newDoc.setObjectName(existingDoc.getObjectName());

                    newDoc.setContentType(XML_FORMAT);// set the content type to XML
                    newDoc.setContent(bos);

                    // save the object
                    newDoc.save();
                }
            }

            // Create dm_relation entry linking the actions folder to
            // the taskspace application object
            IDfRelationType relation = (IDfRelationType) session
                    .getObjectByQualification("dm_relation_type where relation_name = '"
                            + "ts_action_rel" + "'");
            // Links the Actions folder to the application through ts_action_rel. The parent is
            // looked up again by object name.
            IDfRelation rel = (IDfRelation) session.newObject("dm_relation");
            rel.setParentId(ArchiveUtil.findFromApplicationName(session,
                    docApp.getObjectName()).getObjectId());
            rel.setChildId(presetsF.getObjectId());
            rel.setRelationName(relation.getRelationName());
            rel.setDescription("This is a relationship between taskspace applications and actions folder");
            rel.save();
            // Saving docApp ends the checkout taken above.
            docApp.save();

        }
        catch (Exception e)
        {
            DfLogger.debug(this, "Failed to copy Action Definitions.", null, e);
            try
            {
                if (docApp != null && docApp.isCheckedOut())
                {
                    docApp.cancelCheckout();
                }
            }
            catch (Exception ce)
            {
                DfLogger.debug(this, "Failed to cancel checkout.", null, e);
            }
            // The cause is logged at debug level, and only its message goes into the thrown
            // ConfigServiceException.
            throw new ConfigServiceException(
                    MessageFormat.format(m_nlsResources.getString(
                    		"MSG_ERROR_COPY_ACTIONS_DEF"),e.getMessage()));
        }
        finally
        {
            try
            {
                if (results != null)
                    results.close();
                if (is != null)
                    is.close();
                if (bos != null)
                    bos.close();
            }
            catch (Exception ce)
            {
                DfLogger.debug(this, "Failed to close collection.", null, ce);
            }
        }
    }

    /** create logo folder in an existing taskspace application */
    private void createLogoFolder(IDfSession session, String tsappName, String tsparentName)
            throws ConfigServiceException
    {
        IDfCollection results = null;
        ByteArrayInputStream is = null;
        ByteArrayOutputStream bos = null;
        IDfSysObject docApp = null;

        try
        {
            docApp = ArchiveUtil.findFromApplicationName(session, tsappName);

            String appPath = getApplicationPath(session, tsappName);
            String appParentpath = getApplicationPath(session, tsparentName);
            IDfFolder appF = (IDfFolder) session.getObjectByPath(appPath);
            if (appF == null)
                throw new IllegalStateException(MessageFormat.format(
                    m_nlsResources.getString("MSG_NO_APP_FOLDER"), tsappName));
            // find logo folder
            String appLogoPath = appPath + "/" + LOGO_FOLDER;
            String appParentLogoPath = appParentpath + "/" + LOGO_FOLDER;

            // Like Actions, the Logo folder is created only when the path lookup finds nothing,
            // and the application is checked out first.
            IDfFolder logoF = (IDfFolder) session.getObjectByPath(appLogoPath);
            docApp.checkout();
            if (logoF == null)
            {
                // create the logo folder since it does not exist
                logoF = (IDfFolder) session.newObject("dm_folder");
                logoF.setObjectName(LOGO_FOLDER);
                logoF.link(appPath);
                logoF.save();
            }

            // Links the Logo folder to the application through ts_logo_rel, then saves the
            // application to end its checkout.
            IDfRelationType relation = (IDfRelationType) session
                    .getObjectByQualification("dm_relation_type where relation_name = '"
                            + "ts_logo_rel" + "'");
            IDfRelation rel = (IDfRelation) session.newObject("dm_relation");
            rel.setParentId(ArchiveUtil.findFromApplicationName(session,
                    docApp.getObjectName()).getObjectId());
            rel.setChildId(logoF.getObjectId());
            rel.setRelationName(relation.getRelationName());
            rel.setDescription("This is a relationship between taskspace applications and Logo folder");
            rel.save();
            docApp.save();

        }
        catch (Exception e)
        {
            // On any failure the checkout is cancelled when possible, and the error is rethrown as
            // MSG_ERROR_CREATE_LOGO_FOLDER with the cause's message.
            DfLogger.debug(this, "Failed to create Logo folder.", null, e);
            try
            {
                if (docApp != null && docApp.isCheckedOut())
                {
                    docApp.cancelCheckout();
                }
            }
            catch (Exception ce)
            {
                DfLogger.debug(this, "Failed to cancel checkout.", null, e);
            }
            throw new ConfigServiceException(
                    MessageFormat.format(m_nlsResources.getString(
                    		"MSG_ERROR_CREATE_LOGO_FOLDER"),e.getMessage()));
        }
        finally
        {
            try
            {
                if (results != null)
                    results.close();
                if (is != null)
                    is.close();
                if (bos != null)
                    bos.close();
            }
            catch (Exception ce)
            {
                DfLogger.debug(this, "Failed to close collection.", null, ce);
            }
        }
    }

    /** Copies preset definitions from the parent taskspace application to provided tsappName */
    private void copyPresetDefinitions(IDfSession session, String tsappName, String tsparentName)
            throws ConfigServiceException
    {
        IDfCollection results = null;
        ByteArrayInputStream is = null;
        ByteArrayOutputStream bos = null;
        IDfSysObject docApp = null;

        try
        {
            docApp = ArchiveUtil.findFromApplicationName(session, tsappName);

            String appPath = getApplicationPath(session, tsappName);
            String appParentpath = getApplicationPath(session, tsparentName);
            IDfFolder appF = (IDfFolder) session.getObjectByPath(appPath);
            if (appF == null)
                throw new IllegalStateException(MessageFormat.format(
                    m_nlsResources.getString("MSG_NO_APP_FOLDER"), tsappName));
            // find presets folder
            String appPresetsPath = appPath + "/" + PRESETS_FOLDER;
            String appParentPresetsPath = appParentpath + "/" + PRESETS_FOLDER;

            IDfFolder presetsF = (IDfFolder) session.getObjectByPath(appPresetsPath);
            docApp.checkout();
            if (presetsF == null)
            {
                // create the presets folder since it does not exist
                presetsF = (IDfFolder) session.newObject("dm_folder");
                presetsF.setObjectName(PRESETS_FOLDER);
                presetsF.link(appPath);
                presetsF.save();
            }
            // Query all the definition files in the parent application's Presets folder
            StringBuffer sb = new StringBuffer(200);
            sb.append("select r_object_id from dm_document ");
            // Only documents whose names end in .definition, directly in the parent's Presets
            // folder, are copied; % is the DQL like wildcard.
            sb.append(" where object_name like '%.definition'");
            sb.append(" and FOLDER('" + TaskSpaceStringUtil.insertEscapeChar(appParentPresetsPath, '\'') + "')");
            String query = sb.toString();

            IDfClientX clientX = DFCUtil.getClientX();
            if (clientX != null)
            {
                IDfQuery idfQuery = clientX.getQuery();
                idfQuery.setDQL(query);
                results = idfQuery.execute(session, IDfQuery.DF_READ_QUERY);
                while (results.next())
                {
                    String id = results.getString("r_object_id");
                    IDfId oId = new DfId(id);
                    // Copy content from the existing document to the new one
                    IDfSysObject existingDoc = (IDfSysObject) session.getObject(oId);

                    is = existingDoc.getContent();
                    bos = new ByteArrayOutputStream(BUF_SIZE);
                    copy(is, bos);

                    // create a document and put it under the folder
                    IDfSysObject newDoc = (IDfSysObject) session.newObject("dm_document");
                    newDoc.link(appPresetsPath);
                    newDoc.setObjectName(existingDoc.getObjectName());

                    newDoc.setContentType(TEXT_FORMAT); // set the content type to text
                    newDoc.setContent(bos);

                    // the copied preset definition files are owned by dmc_wdk_presets_owner
                    newDoc.setOwnerName("dmc_wdk_presets_owner");
                    // Each save creates a separate document, so running this twice into the same
                    // folder gives duplicate names.
                    newDoc.save();
                }

            }

            // The permit is added to the ACL the folder currently has, and that ACL object is
            // saved. The folder's owner becomes dmc_wdk_presets_owner, one of the aliases
            // createDefaultAliasSet adds.
            if (presetsF != null)
            {
                // grant ts_designer write permission on the Presets folder
                IDfACL acl = presetsF.getACL();
                IDfPermit permit = new DfPermit();
                permit.setAccessorName("ts_designer");
                permit.setPermitType(IDfPermit.DF_ACCESS_PERMIT);
                permit.setPermitValue("write");
                acl.grantPermit(permit);
                acl.save();

                presetsF.setOwnerName("dmc_wdk_presets_owner");
                presetsF.save();
            }

            // Create dm_relation entry linking the presets folder to
            // the taskspace application object
            IDfRelationType relation = (IDfRelationType) session
                    .getObjectByQualification("dm_relation_type where relation_name = '"
                            + "ts_preset_rel" + "'");
            // Links the Presets folder to the application through ts_preset_rel. The following
            // save ends the checkout taken earlier.
            IDfRelation rel = (IDfRelation) session.newObject("dm_relation");
            rel.setParentId(ArchiveUtil.findFromApplicationName(session,
                    docApp.getObjectName()).getObjectId());
            rel.setChildId(presetsF.getObjectId());
            rel.setRelationName(relation.getRelationName());
            rel.setDescription("This is a relationship between taskspace applications and preset folder");
            rel.save();
            docApp.save();

        }
        catch (Exception e)
        {
            DfLogger.debug(this, "Failed to copy Preset Definitions.", null, e);
            try
            {
                if (docApp != null && docApp.isCheckedOut())
                {
                    docApp.cancelCheckout();
                }
            }
            catch (Exception ce)
            {
                DfLogger.debug(this, "Failed to cancel checkout.", null, ce);
            }
            throw new ConfigServiceException(
            		MessageFormat.format(m_nlsResources.getString(
            				"MSG_ERROR_COPY_PRESETS_DEF"),e.getMessage()));
        }
        finally
        {
            try
            {
                if (results != null)
                    results.close();
                if (is != null)
                    is.close();
                if (bos != null)
                    bos.close();
            }
            catch (Exception ce)
            {
                DfLogger.debug(this, "Failed to close collection.", null, ce);
            }
        }
    }

    /** Get the parents for the specified application
         * @param session The Documentum session
         * @param appName The taskspace application name
         * @param appMap Map of application pairs (parent + child name)
         * @return list of parent applications
         */
    private List<IDfSysObject> getParentApps(IDfSession session, String appName,
             HashMap<String, String> appMap)
        throws ConfigServiceException
    {
        // Returns an empty list, never null, when the session is null or the application is not
        // found.
        List<IDfSysObject> leaves = new ArrayList<IDfSysObject>();

        try
        {
            if (session != null)
            {
                IDfSysObject app = ArchiveUtil.findFromApplicationName(session, appName);
                if (app != null)
                {
                    // The list is filled nearest parent first, since findParentApp adds a parent
                    // before it recurses.
                    findParentApp(session, app, leaves, appMap);
                }
            }
        }
        catch (DfException ex)
        {
            throw new ConfigServiceException(
                    MessageFormat.format(m_nlsResources.getString(
                    		"MSG_ERROR_FIND_PARENTS"), appName), ex);
        }
        return leaves;
    }

    /**
     * Find the parent app(s) for the specified application, walking up
     * until the TaskSpace application is reached
     * @param session The Documentum session
     * @param app Documentum taskspace application object
     * @param leaves
     *            list of parent applications to populate
     * @param appMap
     *            HashMap of pairs (parent -> child)
     *
     * */
    private void findParentApp(IDfSession session, IDfSysObject app,
             List<IDfSysObject> leaves, HashMap<String, String> appMap)
             throws DfException
    {
        StringBuilder buf = new StringBuilder(100);
        buf.append("dm_relation where relation_name = '");
        buf.append("ts_parent_child_rel");
        buf.append("' and child_id='");
        buf.append(app.getObjectId());
        buf.append("' ");

        // At most one ts_parent_child_rel per child is followed. When there is none, the walk ends
        // quietly.
        IDfRelation rel = (IDfRelation) session.getObjectByQualification(buf.toString());
        if (rel == null)
            return;
        IDfSysObject dfParentApp = (IDfSysObject) session.getObject(rel.getParentId());
        String parentAppName = dfParentApp.getObjectName();

        if (parentAppName != null &&  parentAppName.length() > 0)
        {
            // The parent is looked up again by its name. If that lookup finds nothing, the walk
            // stops without adding it.
            IDfSysObject parentApp = ArchiveUtil.findFromApplicationName(session, parentAppName);
            if (parentApp != null)
            {
                leaves.add(parentApp);
                if (appMap != null)
                {
                    // Each parent name maps to its child's name. When a name is put twice, the
                    // later child replaces the earlier one.
                    appMap.put(parentAppName, app.getObjectName());
                }

                // The application named TaskSpace is added and then ends the recursion. Otherwise
                // the walk stops only where no relation exists. Example: Claims → Finance →
                // TaskSpace gives [Finance, TaskSpace] and the map {Finance: Claims, TaskSpace:
                // Finance}.
                if (!parentAppName.equals("TaskSpace"))
                {
                    findParentApp(session, parentApp, leaves, appMap);
                }
            }
        }
    }


    /**
     * Copy input stream into output stream, return total number of bytes copied
     *
     * @param is
     * @param os
     *
     * */
    private static long copy(InputStream is, OutputStream os) throws IOException
    {
        long count = 0;

        // A null stream on either side copies nothing and returns 0.
        if (is == null || os == null) return count;

        int n;
        byte[] buf = new byte[BUF_SIZE];
        // read returns -1 at end of stream, and each chunk of up to BUF_SIZE bytes is written as
        // read. Example: 2500 bytes go as 1024, 1024 and 452, and the method returns 2500.
        while ((n = is.read(buf)) != -1)
        {
            os.write(buf, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Help method to get list of roles defined for the specified
     * taskspace application object
     * @param roleList The role list
     * @param dfApp Taskspace application to scan for roles
     * @param session The Documentum session
     * @param appName Taskspace application name
     */
    private void addRole(List<RoleInfo> roleList, IDfSysObject dfApp,
                          IDfSession session, String appName)
        throws DfException
    {
        String dfAppName = getApplicationName(dfApp);

        IDfCollection roleRels = dfApp.getChildRelatives(
                "ts_role_rel");
        try
        {
            while (roleRels.next()) {
                IDfId dfRoleId =
                    roleRels.getId("child_id");
                IDfPersistentObject dfGroup = session.getObject(dfRoleId);
                // Only groups whose group_class is role are kept. Plain groups linked through
                // ts_role_rel are skipped.
                if (!dfGroup.hasAttr("group_class") ||
                    !dfGroup.getString("group_class").
                    equals("role"))
                    continue;
                String roleName =
                    dfGroup.getString("group_name");
                String roleDescription =
                    dfGroup.getString("description");
                RoleInfo role =
                    new RoleInfo(roleName, roleDescription,
                                 false, false, dfRoleId.getId());

                // Role already collected by another taskspace application child
                if (roleList.contains(role)) continue;

                // inherited is true when the application the role was found on is not appName.
                role.setInherited(!dfAppName.equals(appName));

                TaskSpaceConfigDataProperties props = new TaskSpaceConfigDataProperties();
                props.m_definingApp = dfAppName;
                role.setProperties(props);

                roleList.add(role);
            }
        }
        finally
        {
            try
            {
               if (roleRels != null)
               {
                  roleRels.close();
               }
            }
            catch (Exception e) {
               DfLogger.error(null, "Error closing collection", null, e);
            }
        }
    }

    /**
     * Help method to get the TaskSpace Components defined for the specified
     * taskspace application object
     * @param componentList List of components to populate
     * @param session The Documentum session
     * @param dfApp The taskspace application
     * @param appName
     * @param compType
     * @param compTemplateType
     */
    @SuppressWarnings("rawtypes")
    private void addComponent(List componentList, IDfSession session,
                               IDfSysObject dfApp, String appName,
                               int compType, String compTemplateType)
        throws DfException
    {
        String dfAppName = getApplicationName(dfApp);
        IDfCollection componentRels = dfApp.getChildRelatives(
                "ts_component_rel");
        try
        {
            while (componentRels.next()) {
            IDfId dfComponentId =
                componentRels.getId("child_id");

            IDfSysObject dfComponent =
                (IDfSysObject) session.getObject(dfComponentId);
            String componentName = dfComponent.getObjectName();

            // Uses the description attribute, unlike dashboards and data objects, which use title.
            String componentDescription = dfComponent.getString("description");
            if (componentDescription == null || componentDescription.length() == 0)
              componentDescription =  componentName;

            ApplicationComponent comp = null;

            // Code 25: only forms with definition_state 2 pass, and a non-null compTemplateType
            // also requires an exact template_type match. Other codes build a plain
            // ApplicationComponent without these checks.
            if (compType == 25) {
                int definitionState =
                    dfComponent.getInt("definition_state");
                if (definitionState != 2) continue;
                String templateType =
                    dfComponent.getString("template_type");
                if (compTemplateType != null &&
                    !templateType.equals(compTemplateType)) continue;

                TaskSpaceComponent taskspaceComp = new TaskSpaceComponent(
                                   componentName, componentDescription,
                                   !dfAppName.equals(appName), false,
                                   templateType, dfComponentId.toString(), "");
                comp = taskspaceComp;
            }
            else {
                comp = new ApplicationComponent(componentName, componentDescription,
                                                !dfAppName.equals(appName),
                                                false, compType, dfComponentId.toString(), "");
            }
            TaskSpaceConfigDataProperties props =
                new TaskSpaceConfigDataProperties();
            props.m_definingApp = dfAppName;
            comp.setProperties(props);
            componentList.add(comp);
            }
        }
        finally
        {
            try
            {
               if (componentRels != null)
               {
                   componentRels.close();
               }
            }
            catch (Exception e) {
               DfLogger.error(null, "Error closing collection", null, e);
            }
        }
    }

    /** Help method to get list of processes defined for the specified
     * taskspace application object
     * @param processList List of processes to populate
     * @param session The Documentum session
     * @param appName Taskspace application name
     */
    private void addProcesses(List<ProcessInfo> processList,
                               IDfSysObject dfApp,
                               IDfSession session,
                               String appName)
        throws DfException
    {
        String dfAppName = getApplicationName(dfApp);
        IDfCollection procRels = dfApp.getChildRelatives(
                "ts_proc_rel");
        try
        {
            while (procRels.next()) {
            IDfId dfProcId =
                procRels.getId("child_id");

            IDfPersistentObject dfProc =
                session.getObject(dfProcId);
            String procName =
                dfProc.getString("object_name");
            // The process name is used as both name and description. No duplicate check is made.
            ProcessInfo proc = new ProcessInfo(procName, procName, false, false,
                                               null, dfProcId.toString(), null);
            proc.setInherited(!dfAppName.equals(appName));

            TaskSpaceConfigDataProperties props = new TaskSpaceConfigDataProperties();
            props.m_definingApp = dfAppName;
            proc.setProperties(props);

            processList.add(proc);
            }
        }
        finally
        {
            try
            {
               if (procRels != null)
               {
                  procRels.close();
               }
            }
            catch (Exception e) {
               DfLogger.error(null, "Error closing collection", null, e);
            }
        }
    }

    /** Help method to get list of work queues defined for the specified
     * taskspace application object
     * @param workQueueList List of work queues to populate
     * @param session The Documentum session
     * @param appName Taskspace application name
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void addWorkQueue(List workQueueList, IDfSession session,
                               IDfSysObject dfApp, String appName, int compType)
        throws DfException
    {
        String dfAppName = getApplicationName(dfApp);
        IDfCollection wqRels = dfApp.getChildRelatives(
                "ts_wq_rel");
        try
        {
            while (wqRels.next()) {
            IDfId dfWorkQId =
                wqRels.getId("child_id");

            IDfPersistentObject dfWorkQ =
                session.getObject(dfWorkQId);
            // wq_name is used as both name and description. compType is stored as given.
            String workQ =
                dfWorkQ.getString("wq_name");
            ApplicationComponent comp = new ApplicationComponent(workQ, workQ, false, false,
                                               compType, dfWorkQId.toString(), null);
            comp.setInherited(!dfAppName.equals(appName));

            TaskSpaceConfigDataProperties props = new TaskSpaceConfigDataProperties();
            props.m_definingApp = dfAppName;
            comp.setProperties(props);

            workQueueList.add(comp);
            }
        }
        finally
        {
            try
            {
               if (wqRels != null)
               {
                  wqRels.close();
               }
            }
            catch (Exception e) {
               DfLogger.error(null, "Error closing collection", null, e);
            }
        }
    }

    /** Help method to get list of object types defined for the specified
     * taskspace application object
     * @param typeList List of type names to populate
     * @param session The Documentum session
     * @param appName Taskspace application name
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void addType(List<String> typeList, List<TypeInfo> typeInfoList, IDfSysObject dfApp, IDfSession session,
                          String appName) throws DfException
    {
        String dfAppName = getApplicationName(dfApp);
        IDfCollection typeRels = dfApp
                   .getChildRelatives("ts_type_rel");
        try
        {

            while (typeRels.next()) {
            IDfId dfTypeId = typeRels.getId("child_id");
            // Null child ids are skipped before any fetch.
            if (dfTypeId.isNull())
                continue;
            // The same id is fetched twice: once cast to IDfType for the name list, and once as a
            // plain object to read name and super_name.
            IDfType dfType = (IDfType) session.getObject(dfTypeId);
            // The name is added before the duplicate check below, so typeList can repeat a type
            // while typeInfoList does not.
            typeList.add(dfType.getName());

            IDfPersistentObject dfTypeObj =
                session.getObject(dfTypeId);
            String typeName =  dfTypeObj.getString("name");
            String superName =  dfTypeObj.getString("super_name");
            TypeInfo typeInfo =  new TypeInfo(typeName, superName, false, false, dfTypeId.getId());

            // Type already collected by another taskspace application child
            if (typeInfoList.contains(typeInfo)) continue;

            typeInfo.setInherited(!dfAppName.equals(appName));

            TaskSpaceConfigDataProperties props = new TaskSpaceConfigDataProperties();
            props.m_definingApp = dfAppName;
            typeInfo.setProperties(props);

            typeInfoList.add(typeInfo);

            }
         }
         finally
         {
             try
            {
               if (typeRels != null)
               {
                  typeRels.close();
               }
            }
            catch (Exception e) {
               DfLogger.error(null, "Error closing collection", null, e);
            }
         }
    }

    /** Help method to get list of dashboards defined for the specified
     * taskspace application object
     * @param list List of dashboard components to populate
     * @param session The Documentum session
     * @param appName Taskspace application name
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void addDashboardComponent(List list, IDfSession session,
            IDfSysObject parentApp, String appName,
            int componentType, String unused) throws DfException
    {
        String dfAppName = getApplicationName(parentApp);
        IDfCollection componentRels = parentApp
                .getChildRelatives("ts_dashboard_rel");

        try
        {
            while (componentRels.next()) {
               IDfId dfComponentId =
                     componentRels.getId("child_id");

               IDfSysObject dfComponent =
                     (IDfSysObject) session.getObject(dfComponentId);
               // Only objects whose exact type is dmc_dashboard are kept. The last parameter is
               // never read.
               String compType = dfComponent.getType().getName();
               if(!compType.equals("dmc_dashboard"))
                  continue;

               String componentName = dfComponent.getObjectName();
               String componentDescription =
                     dfComponent.getString("title");
               if (componentDescription == null || componentDescription.length() == 0)
                  componentDescription =  componentName;

               // The description comes from title, with the object name as fallback. inherited is
               // true when the dashboard came from an ancestor.
               ApplicationComponent comp = new ApplicationComponent(
                     componentName, componentDescription,
                     !dfAppName.equals(appName), false,
                     componentType, dfComponentId.toString(), "");

               TaskSpaceConfigDataProperties props = new TaskSpaceConfigDataProperties();
               props.m_definingApp = dfAppName;
               comp.setProperties(props);

               list.add(comp);
            }
         }
         finally
         {
             try
            {
               // An error while closing is only logged, so any exception from the loop still
               // propagates.
               if (componentRels != null)
               {
                  componentRels.close();
               }
            }
            catch (Exception e) {
               DfLogger.error(null, "Error closing collection", null, e);
            }
         }
    }
}
