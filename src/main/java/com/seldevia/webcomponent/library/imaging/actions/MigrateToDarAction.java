/*
 * Records a configured application's parts as repository relations that hang off a newly created
 * dmc_taskspace_app object. The one action method reads the app name from session state. It asks
 * the doc app manager singleton for that app's roles, components, processes, work queues,
 * dashboards, importers and selectors, then saves one dm_relation per item with the new object as
 * parent. When the name matches the literal tested first, it also creates any missing relation
 * types and links objects at fixed paths. Otherwise it expects the types to exist already, links
 * parent apps and object types, skips inherited items and refreshes the preset definitions.
 * Checked failures are logged rather than reported, and the method returns true after catching
 * them.
 */
package com.seldevia.webcomponent.library.imaging.actions;

import com.seldevia.fc.client.IDfAliasSet;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfPersistentObject;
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
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.DocAppManager;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.IDocAppManager;
import com.seldevia.imaging.processmanager.configuration.data.component.ApplicationComponent;
import com.seldevia.imaging.processmanager.configuration.data.component.TaskSpaceComponent;
import com.seldevia.imaging.processmanager.configuration.data.process.ProcessInfo;
import com.seldevia.imaging.processmanager.configuration.data.role.RoleInfo;
import com.seldevia.imaging.processmanager.configuration.utils.ArchiveUtil;
import com.seldevia.imaging.util.TaskSpaceStringUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.clipboard.ClipboardUtil;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps no fields, so each execute call works only on the session, the session-state name and the
 * manager singleton that it fetches for itself.
 */
public class MigrateToDarAction implements IActionExecution
{

    public MigrateToDarAction()
    {
    }

    /**
     * The component supplies the repository session, and the app name comes from session state
     * rather than from the argument list. The result is true even when a checked repository or
     * config error stopped the run part way, so the return value does not tell success from
     * failure.
     */
    public boolean execute(String actionName, IConfigElement iconfigelement, ArgumentList argumentlist, Context context, Component component, Map map)
    {
        IDfSession idfsession = component.getDfSession();
        // The raw name feeds every manager call, while an escaped copy made further down feeds the
        // DQL qualifications and becomes the new object's name.
        String appName = (String)SessionState.getAttribute("app");
        IDocAppManager configMgr = DocAppManager.getInstance();
        // A fresh map is made for each call and is passed only to getParentAppsNames in the else
        // branch, so nothing placed in it outlives this run.
        HashMap cacheTable = new HashMap();
        try
        {
            // The literal is on the left, so a null app name gives false here instead of throwing,
            // and that sends a null name to the else branch.
            if("TaskSpace".equalsIgnoreCase(appName))
            {
                // Each block below is a get-or-create. It looks the relation type up by name and
                // creates it only when the lookup returns null, always with dmc_taskspace_app as
                // parent type and security type NONE. A second run therefore reuses the saved
                // types instead of adding new ones.
                IDfRelationType parentChildRelType = getRelationType(idfsession, "ts_parent_child_rel");
                if(parentChildRelType == null)
                {
                    parentChildRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    // Both parent type and child type are the app type, so relations of this kind
                    // link one app object to another.
                    parentChildRelType.setChildType("dmc_taskspace_app");
                    parentChildRelType.setParentType("dmc_taskspace_app");
                    parentChildRelType.setRelationName("ts_parent_child_rel");
                    parentChildRelType.setSecurityType("NONE");
                    parentChildRelType.save();
                }
                // Child type dm_type. The else branch links an app's object type definitions
                // through this relation name.
                IDfRelationType typeRelType = getRelationType(idfsession, "ts_type_rel");
                if(typeRelType == null)
                {
                    typeRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    typeRelType.setChildType("dm_type");
                    typeRelType.setParentType("dmc_taskspace_app");
                    typeRelType.setRelationName("ts_type_rel");
                    typeRelType.setSecurityType("NONE");
                    typeRelType.save();
                }
                // Child type dm_group. The role loop below uses this type's relation name for each
                // role id.
                IDfRelationType roleRelType = getRelationType(idfsession, "ts_role_rel");
                if(roleRelType == null)
                {
                    roleRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    roleRelType.setChildType("dm_group");
                    roleRelType.setParentType("dmc_taskspace_app");
                    roleRelType.setRelationName("ts_role_rel");
                    roleRelType.setSecurityType("NONE");
                    roleRelType.save();
                }
                // Child type dm_xfm_form. It pairs with the component loop further down.
                IDfRelationType compRelType = getRelationType(idfsession, "ts_component_rel");
                if(compRelType == null)
                {
                    compRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    compRelType.setChildType("dm_xfm_form");
                    compRelType.setParentType("dmc_taskspace_app");
                    compRelType.setRelationName("ts_component_rel");
                    compRelType.setSecurityType("NONE");
                    compRelType.save();
                }
                // Child type dm_process. It pairs with the process loop.
                IDfRelationType procRelType = getRelationType(idfsession, "ts_proc_rel");
                if(procRelType == null)
                {
                    procRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    procRelType.setChildType("dm_process");
                    procRelType.setParentType("dmc_taskspace_app");
                    procRelType.setRelationName("ts_proc_rel");
                    procRelType.setSecurityType("NONE");
                    procRelType.save();
                }
                // Child type dmc_workqueue. It pairs with the work-queue loop.
                IDfRelationType wqRelType = getRelationType(idfsession, "ts_wq_rel");
                if(wqRelType == null)
                {
                    wqRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    wqRelType.setChildType("dmc_workqueue");
                    wqRelType.setParentType("dmc_taskspace_app");
                    wqRelType.setRelationName("ts_wq_rel");
                    wqRelType.setSecurityType("NONE");
                    wqRelType.save();
                }
                // Six of the types created here share dm_folder as child type: the dashboard,
                // importer, selector, preset, action and logo folder types. Only the relation name
                // tells those folder links apart.
                IDfRelationType dashboardFolderRelType = getRelationType(idfsession, "ts_dashboardfolder_rel");
                if(dashboardFolderRelType == null)
                {
                    dashboardFolderRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    dashboardFolderRelType.setChildType("dm_folder");
                    dashboardFolderRelType.setParentType("dmc_taskspace_app");
                    dashboardFolderRelType.setRelationName("ts_dashboardfolder_rel");
                    dashboardFolderRelType.setSecurityType("NONE");
                    dashboardFolderRelType.save();
                }
                // Child type dmc_dashboard. It is used for each dashboard component, while the
                // type above is used for the dashboards folder itself.
                IDfRelationType dashboardRelType = getRelationType(idfsession, "ts_dashboard_rel");
                if(dashboardRelType == null)
                {
                    dashboardRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    dashboardRelType.setChildType("dmc_dashboard");
                    dashboardRelType.setParentType("dmc_taskspace_app");
                    dashboardRelType.setRelationName("ts_dashboard_rel");
                    dashboardRelType.setSecurityType("NONE");
                    dashboardRelType.save();
                }
                // Folder-level counterpart of the importer type that follows. It links the app's
                // Importers subfolder.
                IDfRelationType importerFolderRelType = getRelationType(idfsession, "ts_importfolder_rel");
                if(importerFolderRelType == null)
                {
                    importerFolderRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    importerFolderRelType.setChildType("dm_folder");
                    importerFolderRelType.setParentType("dmc_taskspace_app");
                    importerFolderRelType.setRelationName("ts_importfolder_rel");
                    importerFolderRelType.setSecurityType("NONE");
                    importerFolderRelType.save();
                }
                // Child type dmc_ts_importer. It covers the individual importer objects returned
                // by getTSDataObjects.
                IDfRelationType importerRelType = getRelationType(idfsession, "ts_importer_rel");
                if(importerRelType == null)
                {
                    importerRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    importerRelType.setChildType("dmc_ts_importer");
                    importerRelType.setParentType("dmc_taskspace_app");
                    importerRelType.setRelationName("ts_importer_rel");
                    importerRelType.setSecurityType("NONE");
                    importerRelType.save();
                }
                // Folder-level counterpart of the selector type that follows. It links the
                // Selectors subfolder.
                IDfRelationType selectorFolderRelType = getRelationType(idfsession, "ts_selectfolder_rel");
                if(selectorFolderRelType == null)
                {
                    selectorFolderRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    selectorFolderRelType.setChildType("dm_folder");
                    selectorFolderRelType.setParentType("dmc_taskspace_app");
                    selectorFolderRelType.setRelationName("ts_selectfolder_rel");
                    selectorFolderRelType.setSecurityType("NONE");
                    selectorFolderRelType.save();
                }
                // Child type dmc_ts_selector. It covers the individual selector objects.
                IDfRelationType selectorRelType = getRelationType(idfsession, "ts_selector_rel");
                if(selectorRelType == null)
                {
                    selectorRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    selectorRelType.setChildType("dmc_ts_selector");
                    selectorRelType.setParentType("dmc_taskspace_app");
                    selectorRelType.setRelationName("ts_selector_rel");
                    selectorRelType.setSecurityType("NONE");
                    selectorRelType.save();
                }
                // Child type dm_alias_set. It pairs with the alias set found by object name
                // further down.
                IDfRelationType aliasSetRelType = getRelationType(idfsession, "ts_alias_set_rel");
                if(aliasSetRelType == null)
                {
                    aliasSetRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    aliasSetRelType.setChildType("dm_alias_set");
                    aliasSetRelType.setParentType("dmc_taskspace_app");
                    aliasSetRelType.setRelationName("ts_alias_set_rel");
                    aliasSetRelType.setSecurityType("NONE");
                    aliasSetRelType.save();
                }
                // Child type dm_folder. It links the app's Presets subfolder.
                IDfRelationType presetRelType = getRelationType(idfsession, "ts_preset_rel");
                if(presetRelType == null)
                {
                    presetRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    presetRelType.setChildType("dm_folder");
                    presetRelType.setParentType("dmc_taskspace_app");
                    presetRelType.setRelationName("ts_preset_rel");
                    presetRelType.setSecurityType("NONE");
                    presetRelType.save();
                }
                // Child type dm_folder. It links the app's Actions subfolder.
                IDfRelationType actionRelType = getRelationType(idfsession, "ts_action_rel");
                if(actionRelType == null)
                {
                    actionRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    actionRelType.setChildType("dm_folder");
                    actionRelType.setParentType("dmc_taskspace_app");
                    actionRelType.setRelationName("ts_action_rel");
                    actionRelType.setSecurityType("NONE");
                    actionRelType.save();
                }
                // This type and the two after it point at the three action XML documents that are
                // linked near the end of this branch.
                IDfRelationType actionDefRelType = getRelationType(idfsession, "ts_actiondef_rel");
                if(actionDefRelType == null)
                {
                    actionDefRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    actionDefRelType.setChildType("dmc_ts_actions");
                    actionDefRelType.setParentType("dmc_taskspace_app");
                    actionDefRelType.setRelationName("ts_actiondef_rel");
                    actionDefRelType.setSecurityType("NONE");
                    actionDefRelType.save();
                }
                IDfRelationType actionWriterRelType = getRelationType(idfsession, "ts_actionwriters_rel");
                if(actionWriterRelType == null)
                {
                    actionWriterRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    actionWriterRelType.setChildType("dmc_ts_action_writers");
                    actionWriterRelType.setParentType("dmc_taskspace_app");
                    actionWriterRelType.setRelationName("ts_actionwriters_rel");
                    actionWriterRelType.setSecurityType("NONE");
                    actionWriterRelType.save();
                }
                // Child type dmc_ts_selection_methods. It pairs with the selection-methods XML
                // document.
                IDfRelationType selectionMethodsRelType = getRelationType(idfsession, "ts_selectionmethods_rel");
                if(selectionMethodsRelType == null)
                {
                    selectionMethodsRelType = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    selectionMethodsRelType.setChildType("dmc_ts_selection_methods");
                    selectionMethodsRelType.setParentType("dmc_taskspace_app");
                    selectionMethodsRelType.setRelationName("ts_selectionmethods_rel");
                    selectionMethodsRelType.setSecurityType("NONE");
                    selectionMethodsRelType.save();
                }
                // Child type dm_procedure. It pairs with the procedure object fetched by path near
                // the end.
                IDfRelationType procedure_rel_type = getRelationType(idfsession, "ts_procedure_rel");
                if(procedure_rel_type == null)
                {
                    procedure_rel_type = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    procedure_rel_type.setChildType("dm_procedure");
                    procedure_rel_type.setParentType("dmc_taskspace_app");
                    procedure_rel_type.setRelationName("ts_procedure_rel");
                    procedure_rel_type.setSecurityType("NONE");
                    procedure_rel_type.save();
                }
                // Child type dmc_module. It pairs with the module object fetched by path near the
                // end.
                IDfRelationType module_rel_type = getRelationType(idfsession, "ts_module_rel");
                if(module_rel_type == null)
                {
                    module_rel_type = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    module_rel_type.setChildType("dmc_module");
                    module_rel_type.setParentType("dmc_taskspace_app");
                    module_rel_type.setRelationName("ts_module_rel");
                    module_rel_type.setSecurityType("NONE");
                    module_rel_type.save();
                }
                // Last of the get-or-create blocks. All relation types this branch uses have been
                // fetched or saved by the time any relation is built.
                IDfRelationType logo_rel_type = getRelationType(idfsession, "ts_logo_rel");
                if(logo_rel_type == null)
                {
                    logo_rel_type = (IDfRelationType)idfsession.newObject("dm_relation_type");
                    logo_rel_type.setChildType("dm_folder");
                    logo_rel_type.setParentType("dmc_taskspace_app");
                    logo_rel_type.setRelationName("ts_logo_rel");
                    logo_rel_type.setSecurityType("NONE");
                    logo_rel_type.save();
                }
                // Escapes single quotes in the name so it can be spliced into the quoted DQL
                // literals below. The escaped value is also the name given to the new app object.
                String escapedString = TaskSpaceStringUtil.insertEscapeChar(appName, '\'');
                IDfFolder applicationsFolder = (IDfFolder)idfsession.getObjectByPath("/System/Applications");
                // The container is the folder carrying the app's name that is linked directly
                // under /System/Applications. i_folder_id is a repeating attribute, hence the
                // "any" clause.
                IDfFolder parentContainer = (IDfFolder)idfsession.getObjectByQualification("dm_folder where (object_name = '" + escapedString + "') and (any i_folder_id = '" + applicationsFolder.getObjectId() + "')");
                // A new app object is created on each run. Nothing here looks for one that already
                // exists.
                IDfSysObject tApp = (IDfSysObject)idfsession.newObject("dmc_taskspace_app");
                tApp.setObjectName(escapedString);
                tApp.link(parentContainer.getObjectId().getId());
                tApp.setApplicationType("TaskSpace");
                tApp.setOwnerName("ts_designer");
                // Saved first, because every relation below uses this object's id as its parent.
                tApp.save();
                // In this branch the parent-child relation links the new object to itself, with
                // tApp as both parent and child.
                IDfRelation relation = (IDfRelation)idfsession.newObject("dm_relation");
                relation.setParentId(tApp.getObjectId());
                relation.setChildId(tApp.getObjectId());
                // Relation names are read back from the type objects fetched or created above, so
                // a relation and its type carry the same name.
                relation.setRelationName(parentChildRelType.getRelationName());
                relation.setDescription("This is a parent child relation");
                relation.save();
                // Every role is linked here, inherited or not, and the same holds for the
                // component, process, work-queue, dashboard, importer and selector loops below.
                // Each pass replaces the relation variable with a new dm_relation before setting
                // it.
                for(Iterator rlsIt = configMgr.getRoles(idfsession, appName).iterator(); rlsIt.hasNext();)
                {
                    RoleInfo rinfo = (RoleInfo)rlsIt.next();
                    relation = (IDfRelation)idfsession.newObject("dm_relation");
                    relation.setParentId(tApp.getObjectId());
                    // The manager hands back object ids as strings, and DfId wraps them for
                    // setChildId. An empty list simply saves no relations.
                    relation.setChildId(new DfId(rinfo.getObjectId()));
                    relation.setRelationName(roleRelType.getRelationName());
                    relation.setDescription("This is a relationship between taskspace applications and roles");
                    relation.save();
                }

                // One component relation is saved per TaskSpaceComponent the manager returns for
                // this app.
                for(Iterator compIt = configMgr.getTaskSpaceComponents(idfsession, appName).iterator(); compIt.hasNext();)
                {
                    TaskSpaceComponent comp = (TaskSpaceComponent)compIt.next();
                    relation = (IDfRelation)idfsession.newObject("dm_relation");
                    relation.setParentId(tApp.getObjectId());
                    relation.setChildId(new DfId(comp.getObjectId()));
                    relation.setRelationName(compRelType.getRelationName());
                    relation.setDescription("This is a relationship between taskspace applications and components");
                    relation.save();
                }

                // One process relation is saved per ProcessInfo returned.
                for(Iterator procIt = configMgr.getProcesses(idfsession, appName).iterator(); procIt.hasNext();)
                {
                    ProcessInfo proc = (ProcessInfo)procIt.next();
                    relation = (IDfRelation)idfsession.newObject("dm_relation");
                    relation.setParentId(tApp.getObjectId());
                    relation.setChildId(new DfId(proc.getObjectId()));
                    relation.setRelationName(procRelType.getRelationName());
                    relation.setDescription("This is a relationship between taskspace applications and processes");
                    relation.save();
                }

                // Work queues come back as ApplicationComponent, and only their object id is used.
                for(Iterator wqIt = configMgr.getWorkQueues(idfsession, appName).iterator(); wqIt.hasNext();)
                {
                    ApplicationComponent wq = (ApplicationComponent)wqIt.next();
                    relation = (IDfRelation)idfsession.newObject("dm_relation");
                    relation.setParentId(tApp.getObjectId());
                    relation.setChildId(new DfId(wq.getObjectId()));
                    relation.setRelationName(wqRelType.getRelationName());
                    relation.setDescription("This is a relationship between taskspace applications and workqueues");
                    relation.save();
                }

                // Dashboards come back as ApplicationComponent and are linked through the
                // dashboard type, not the dashboards-folder type.
                for(Iterator dbIt = configMgr.getDashboardComponents(idfsession, appName).iterator(); dbIt.hasNext();)
                {
                    ApplicationComponent db = (ApplicationComponent)dbIt.next();
                    relation = (IDfRelation)idfsession.newObject("dm_relation");
                    relation.setParentId(tApp.getObjectId());
                    relation.setChildId(new DfId(db.getObjectId()));
                    relation.setRelationName(dashboardRelType.getRelationName());
                    relation.setDescription("This is a relationship between taskspace applications and dashboards");
                    relation.save();
                }

                // Importers and selectors come from the same generic getTSDataObjects call, told
                // apart by the type name passed as its first argument.
                for(Iterator importIt = configMgr.getTSDataObjects("dmc_ts_importer", idfsession, appName).iterator(); importIt.hasNext();)
                {
                    ApplicationComponent importer = (ApplicationComponent)importIt.next();
                    relation = (IDfRelation)idfsession.newObject("dm_relation");
                    relation.setParentId(tApp.getObjectId());
                    relation.setChildId(new DfId(importer.getObjectId()));
                    relation.setRelationName(importerRelType.getRelationName());
                    relation.setDescription("This is a relationship between taskspace applications and importers");
                    relation.save();
                }

                for(Iterator selectorIt = configMgr.getTSDataObjects("dmc_ts_selector", idfsession, appName).iterator(); selectorIt.hasNext();)
                {
                    ApplicationComponent selector = (ApplicationComponent)selectorIt.next();
                    relation = (IDfRelation)idfsession.newObject("dm_relation");
                    relation.setParentId(tApp.getObjectId());
                    relation.setChildId(new DfId(selector.getObjectId()));
                    relation.setRelationName(selectorRelType.getRelationName());
                    relation.setDescription("This is a relationship between taskspace applications and selectors");
                    relation.save();
                }

                // The alias set is found by object name alone, matched against the escaped app
                // name. The relation type is then fetched again by query, which gives the same
                // name as aliasSetRelType.
                IDfAliasSet aliasSet = (IDfAliasSet)idfsession.getObjectByQualification("dm_alias_set where object_name='" + escapedString + "'");
                IDfId aliasSetId = aliasSet.getObjectId();
                IDfRelationType aliasSetRel = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_alias_set_rel'");
                relation = (IDfRelation)idfsession.newObject("dm_relation");
                relation.setParentId(tApp.getObjectId());
                relation.setChildId(aliasSetId);
                relation.setRelationName(aliasSetRel.getRelationName());
                relation.setDescription("This is an alias set relation");
                relation.save();
                // Each folder link builds its path from the manager's application path plus a
                // fixed subfolder. For example, a path P gives P/Presets here, then P/Importers,
                // P/Selectors, P/Dashboards, P/Actions and P/Logo below, each through its own
                // getApplicationPath call.
                relation = (IDfRelation)idfsession.newObject("dm_relation");
                relation.setParentId(tApp.getObjectId());
                relation.setChildId(((IDfFolder)idfsession.getObjectByPath(configMgr.getApplicationPath(idfsession, appName) + "/Presets")).getObjectId());
                relation.setRelationName(presetRelType.getRelationName());
                relation.setDescription("This is a relationship between taskspace applications and preset folder");
                relation.save();
                relation = (IDfRelation)idfsession.newObject("dm_relation");
                relation.setParentId(tApp.getObjectId());
                relation.setChildId(((IDfFolder)idfsession.getObjectByPath(configMgr.getApplicationPath(idfsession, appName) + "/Importers")).getObjectId());
                relation.setRelationName(importerFolderRelType.getRelationName());
                relation.setDescription("This is a relationship between taskspace applications and importers folder");
                relation.save();
                relation = (IDfRelation)idfsession.newObject("dm_relation");
                relation.setParentId(tApp.getObjectId());
                relation.setChildId(((IDfFolder)idfsession.getObjectByPath(configMgr.getApplicationPath(idfsession, appName) + "/Selectors")).getObjectId());
                relation.setRelationName(selectorFolderRelType.getRelationName());
                relation.setDescription("This is a relationship between taskspace applications and selectors folder");
                relation.save();
                relation = (IDfRelation)idfsession.newObject("dm_relation");
                relation.setParentId(tApp.getObjectId());
                relation.setChildId(((IDfFolder)idfsession.getObjectByPath(configMgr.getApplicationPath(idfsession, appName) + "/Dashboards")).getObjectId());
                relation.setRelationName(dashboardFolderRelType.getRelationName());
                relation.setDescription("This is a relationship between taskspace applications and dashboard folder");
                relation.save();
                relation = (IDfRelation)idfsession.newObject("dm_relation");
                relation.setParentId(tApp.getObjectId());
                relation.setChildId(((IDfFolder)idfsession.getObjectByPath(configMgr.getApplicationPath(idfsession, appName) + "/Actions")).getObjectId());
                relation.setRelationName(actionRelType.getRelationName());
                relation.setDescription("This is a relationship between taskspace applications and actions folder");
                relation.save();
                // The three action documents, the procedure and the module come from fixed
                // absolute paths rather than from the application path. The single actions
                // variable is reused for each of the three documents.
                IDfPersistentObject actions = idfsession.getObjectByPath("/System/Applications/TaskSpace/Actions/ts_action_definitions.xml");
                relation = (IDfRelation)idfsession.newObject("dm_relation");
                relation.setParentId(tApp.getObjectId());
                relation.setChildId(actions.getObjectId());
                relation.setRelationName(actionDefRelType.getRelationName());
                relation.setDescription("This is a relationship between taskspace application and action definitions");
                relation.save();
                actions = idfsession.getObjectByPath("/System/Applications/TaskSpace/Actions/ts_action_writers.xml");
                relation = (IDfRelation)idfsession.newObject("dm_relation");
                relation.setParentId(tApp.getObjectId());
                relation.setChildId(actions.getObjectId());
                relation.setRelationName(actionWriterRelType.getRelationName());
                relation.setDescription("This is a relationship between taskspace application and action writers");
                relation.save();
                actions = idfsession.getObjectByPath("/System/Applications/TaskSpace/Actions/ts_selection_methods.xml");
                relation = (IDfRelation)idfsession.newObject("dm_relation");
                relation.setParentId(tApp.getObjectId());
                relation.setChildId(actions.getObjectId());
                relation.setRelationName(selectionMethodsRelType.getRelationName());
                relation.setDescription("This is a relationship between taskspace application and action selection methods");
                relation.save();
                // The install procedure object is linked through the procedure relation type.
                IDfPersistentObject procedure = idfsession.getObjectByPath("/System/Applications/TaskSpace/TaskSpaceInstallProcedure");
                relation = (IDfRelation)idfsession.newObject("dm_relation");
                relation.setParentId(tApp.getObjectId());
                relation.setChildId(procedure.getObjectId());
                relation.setRelationName(procedure_rel_type.getRelationName());
                relation.setDescription("This is a relationship between taskspace application and installation procedure");
                relation.save();
                // The object at this fixed path is linked through the module relation type.
                IDfPersistentObject module = idfsession.getObjectByPath("/System/Applications/TaskSpace/com.seldevia.services.foldercontent.IFolderContentFactory");
                relation = (IDfRelation)idfsession.newObject("dm_relation");
                relation.setParentId(tApp.getObjectId());
                relation.setChildId(module.getObjectId());
                relation.setRelationName(module_rel_type.getRelationName());
                relation.setDescription("This is a relationship between taskspace application and modules");
                relation.save();
                // The logo folder is the last link made in this branch.
                relation = (IDfRelation)idfsession.newObject("dm_relation");
                relation.setParentId(tApp.getObjectId());
                relation.setChildId(((IDfFolder)idfsession.getObjectByPath(configMgr.getApplicationPath(idfsession, appName) + "/Logo")).getObjectId());
                relation.setRelationName(logo_rel_type.getRelationName());
                relation.setDescription("This is a relationship between taskspace applications and logo folder");
                relation.save();
            } else
            {
                // Same container lookup and new app object as the first branch. From here on,
                // relation types are only looked up by name and never created, so each one must
                // already exist.
                String escapedString = TaskSpaceStringUtil.insertEscapeChar(appName, '\'');
                IDfFolder applicationsFolder = (IDfFolder)idfsession.getObjectByPath("/System/Applications");
                IDfFolder parentContainer = (IDfFolder)idfsession.getObjectByQualification("dm_folder where (object_name = '" + escapedString + "') and (any i_folder_id = '" + applicationsFolder.getObjectId() + "')");
                IDfSysObject tApp = (IDfSysObject)idfsession.newObject("dmc_taskspace_app");
                tApp.setObjectName(escapedString);
                tApp.link(parentContainer.getObjectId().getId());
                tApp.setApplicationType("TaskSpace");
                tApp.setOwnerName("ts_designer");
                tApp.save();
                // Parent-child links run the other way here. Each parent app the manager names,
                // found through ArchiveUtil, becomes the parent, and the new object becomes the
                // child. The cache map is passed only to this manager call.
                for(Iterator parentAppIt = configMgr.getParentAppsNames(idfsession, appName, cacheTable).iterator(); parentAppIt.hasNext();)
                {
                    String parentName = (String)parentAppIt.next();
                    IDfRelationType relationType;
                    IDfRelation relation;
                    // The relation type is queried again on every pass, once per parent name.
                    relationType = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_parent_child_rel'");
                    relation = (IDfRelation)idfsession.newObject("dm_relation");
                    relation.setParentId(ArchiveUtil.findFromApplicationName(idfsession, parentName).getObjectId());
                    relation.setChildId(tApp.getObjectId());
                    relation.setRelationName(relationType.getRelationName());
                    relation.setDescription("This is a parent child relation");
                    relation.save();
                }

                // One type relation is saved per object type name the manager lists for the app.
                for(Iterator objTypeIt = configMgr.getObjectTypes(idfsession, appName).iterator(); objTypeIt.hasNext();)
                {
                    String objectType = (String)objTypeIt.next();
                    IDfRelationType relationType;
                    IDfType type;
                    IDfRelation relation;
                    relationType = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_type_rel'");
                    // The type is matched on dm_type's name attribute, with the manager's string
                    // placed inside the quotes as given.
                    type = (IDfType)idfsession.getObjectByQualification("dm_type where name = '" + objectType + "'");
                    relation = (IDfRelation)idfsession.newObject("dm_relation");
                    relation.setParentId(tApp.getObjectId());
                    relation.setChildId(type.getObjectId());
                    relation.setRelationName(relationType.getRelationName());
                    relation.setDescription("This is a type relation");
                    relation.save();
                }

                // Only roles whose inherited flag is false get a relation. The same filter applies
                // to the components, processes, work queues, dashboards, importers and selectors
                // below, so an app whose items are all inherited saves none of them.
                for(Iterator rolesIt = configMgr.getRoles(idfsession, appName).iterator(); rolesIt.hasNext();)
                {
                    IDfRelationType relationType;
                    IDfRelation relation;
                    RoleInfo rinfo = (RoleInfo)rolesIt.next();
                    if(!rinfo.isInherited())
                    {
                        relationType = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_role_rel'");
                        relation = (IDfRelation)idfsession.newObject("dm_relation");
                        relation.setParentId(tApp.getObjectId());
                        relation.setChildId(new DfId(rinfo.getObjectId()));
                        relation.setRelationName(relationType.getRelationName());
                        relation.setDescription("This is a relationship between taskspace applications and roles");
                        relation.save();
                    }
                }

                // Components flagged as inherited are left out. The rest are linked through the
                // component type, which is looked up inside the if on each pass.
                for(Iterator taskComponentsIt = configMgr.getTaskSpaceComponents(idfsession, appName).iterator(); taskComponentsIt.hasNext();)
                {
                    TaskSpaceComponent comp = (TaskSpaceComponent)taskComponentsIt.next();
                    if(!comp.isInherited())
                    {
                        IDfRelationType relationType = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_component_rel'");
                        IDfRelation relation = (IDfRelation)idfsession.newObject("dm_relation");
                        relation.setParentId(tApp.getObjectId());
                        relation.setChildId(new DfId(comp.getObjectId()));
                        relation.setRelationName(relationType.getRelationName());
                        relation.setDescription("This is a relationship between taskspace applications and components");
                        relation.save();
                    }
                }

                // Processes follow the same rule: only those not flagged inherited are linked.
                for(Iterator processesIt = configMgr.getProcesses(idfsession, appName).iterator(); processesIt.hasNext();)
                {
                    ProcessInfo proc = (ProcessInfo)processesIt.next();
                    if(!proc.isInherited())
                    {
                        IDfRelationType relationType = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_proc_rel'");
                        IDfRelation relation = (IDfRelation)idfsession.newObject("dm_relation");
                        relation.setParentId(tApp.getObjectId());
                        relation.setChildId(new DfId(proc.getObjectId()));
                        relation.setRelationName(relationType.getRelationName());
                        relation.setDescription("This is a relationship between taskspace applications and processes");
                        relation.save();
                    }
                }

                // Own work queues only. The relation type query runs once per linked queue.
                for(Iterator wqsIt = configMgr.getWorkQueues(idfsession, appName).iterator(); wqsIt.hasNext();)
                {
                    ApplicationComponent wq = (ApplicationComponent)wqsIt.next();
                    if(!wq.isInherited())
                    {
                        IDfRelationType relationType = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_wq_rel'");
                        IDfRelation relation = (IDfRelation)idfsession.newObject("dm_relation");
                        relation.setParentId(tApp.getObjectId());
                        relation.setChildId(new DfId(wq.getObjectId()));
                        relation.setRelationName(relationType.getRelationName());
                        relation.setDescription("This is a relationship between taskspace applications and workqueues");
                        relation.save();
                    }
                }

                // Own dashboards only, linked through the dashboard type.
                for(Iterator dashbaordIt = configMgr.getDashboardComponents(idfsession, appName).iterator(); dashbaordIt.hasNext();)
                {
                    ApplicationComponent dashBoard = (ApplicationComponent)dashbaordIt.next();
                    if(!dashBoard.isInherited())
                    {
                        IDfRelationType relationType = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_dashboard_rel'");
                        IDfRelation relation = (IDfRelation)idfsession.newObject("dm_relation");
                        relation.setParentId(tApp.getObjectId());
                        relation.setChildId(new DfId(dashBoard.getObjectId()));
                        relation.setRelationName(relationType.getRelationName());
                        relation.setDescription("This is a relationship between taskspace applications and dashboards");
                        relation.save();
                    }
                }

                // Own importers only, taken from getTSDataObjects with the importer type name.
                for(Iterator importerIt = configMgr.getTSDataObjects("dmc_ts_importer", idfsession, appName).iterator(); importerIt.hasNext();)
                {
                    ApplicationComponent importer = (ApplicationComponent)importerIt.next();
                    if(!importer.isInherited())
                    {
                        IDfRelationType relationType = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_importer_rel'");
                        IDfRelation relation = (IDfRelation)idfsession.newObject("dm_relation");
                        relation.setParentId(tApp.getObjectId());
                        relation.setChildId(new DfId(importer.getObjectId()));
                        relation.setRelationName(relationType.getRelationName());
                        relation.setDescription("This is a relationship between taskspace applications and importers");
                        relation.save();
                    }
                }

                // Own selectors only, taken from getTSDataObjects with the selector type name.
                for(Iterator selectorIt = configMgr.getTSDataObjects("dmc_ts_selector", idfsession, appName).iterator(); selectorIt.hasNext();)
                {
                    ApplicationComponent selector = (ApplicationComponent)selectorIt.next();
                    if(!selector.isInherited())
                    {
                        IDfRelationType relationType = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_selector_rel'");
                        IDfRelation relation = (IDfRelation)idfsession.newObject("dm_relation");
                        relation.setParentId(tApp.getObjectId());
                        relation.setChildId(new DfId(selector.getObjectId()));
                        relation.setRelationName(relationType.getRelationName());
                        relation.setDescription("This is a relationship between taskspace applications and selectors");
                        relation.save();
                    }
                }

                // The alias set is found by the escaped app name and linked the same way as in the
                // first branch.
                IDfAliasSet aliasSet = (IDfAliasSet)idfsession.getObjectByQualification("dm_alias_set where object_name='" + escapedString + "'");
                IDfId aliasSetId = aliasSet.getObjectId();
                IDfRelationType relationType = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_alias_set_rel'");
                IDfRelation relation = (IDfRelation)idfsession.newObject("dm_relation");
                relation.setParentId(tApp.getObjectId());
                relation.setChildId(aliasSetId);
                relation.setRelationName(relationType.getRelationName());
                relation.setDescription("This is an alias set relation");
                relation.save();
                // The preset relation is created here, but its child and name are set only after
                // the definition copies below, and it is saved last in this block.
                relationType = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_preset_rel'");
                relation = (IDfRelation)idfsession.newObject("dm_relation");
                relation.setParentId(tApp.getObjectId());
                String parentPath = configMgr.getApplicationPath(idfsession, appName);
                parentPath = parentPath + "/Presets";
                // For example, an application path P gives P/Presets here, and the two definitions
                // are then looked up as files inside P/Presets.
                IDfFolder parentFolder = (IDfFolder)idfsession.getObjectByPath(parentPath);
                IDfSysObject tsPolicy = (IDfSysObject)idfsession.getObjectByPath(parentPath + "/TaskSpace_App.definition");
                // Either lookup may return null. Both definitions are renamed only when both
                // exist, so if just one exists, neither is renamed.
                IDfSysObject roleTemplate = (IDfSysObject)idfsession.getObjectByPath(parentPath + "/TaskSpace_Role.definition");
                // Rename existing definitions so the fresh copies below don't clash with them
                if(tsPolicy != null && roleTemplate != null)
                {
                    // Appends the current time in milliseconds, so a name N read at 1000 ms
                    // becomes N1000. The two calls may read different times, so the two suffixes
                    // can differ.
                    tsPolicy.setObjectName(tsPolicy.getObjectName() + System.currentTimeMillis());
                    roleTemplate.setObjectName(roleTemplate.getObjectName() + System.currentTimeMillis());
                    // Each renamed object is saved only after both new names have been set.
                    tsPolicy.save();
                    roleTemplate.save();
                }
                // The source definitions are reread from the fixed Presets path under
                // /System/Applications and copied into this app's Presets folder. parentFolder was
                // fetched before the rename and still refers to that folder.
                tsPolicy = (IDfSysObject)idfsession.getObjectByPath("/System/Applications/TaskSpace/Presets/TaskSpace_App.definition");
                roleTemplate = (IDfSysObject)idfsession.getObjectByPath("/System/Applications/TaskSpace/Presets/TaskSpace_Role.definition");
                // copyObject takes the source object id and the destination folder id as strings.
                ClipboardUtil.copyObject(idfsession, tsPolicy.getObjectId().getId(), parentFolder.getObjectId().getId());
                ClipboardUtil.copyObject(idfsession, roleTemplate.getObjectId().getId(), parentFolder.getObjectId().getId());
                // The relation's child is the Presets folder itself, not the copied definitions.
                relation.setChildId(parentFolder.getObjectId());
                relation.setRelationName(relationType.getRelationName());
                relation.setDescription("This is a relationship between taskspace applications and preset folder");
                relation.save();
                // Unlike the first branch, the Actions folder and each of its three documents are
                // optional. Each relation is saved only when its lookup returns non-null, and a
                // missing folder skips all four.
                IDfFolder modifyFolder = (IDfFolder)idfsession.getObjectByPath(configMgr.getApplicationPath(idfsession, appName) + "/Actions");
                if(modifyFolder != null)
                {
                    relationType = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_action_rel'");
                    relation = (IDfRelation)idfsession.newObject("dm_relation");
                    relation.setParentId(tApp.getObjectId());
                    relation.setChildId(modifyFolder.getObjectId());
                    relation.setRelationName(relationType.getRelationName());
                    relation.setDescription("This is a relationship between taskspace applications and actions folder");
                    relation.save();
                    // These document paths are built from /System/Applications plus the raw,
                    // unescaped app name, not from getApplicationPath.
                    IDfPersistentObject actions = (IDfPersistentObject)idfsession.getObjectByPath("/System/Applications/" + appName + "/Actions/ts_action_definitions.xml");
                    if(actions != null)
                    {
                        relationType = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_actiondef_rel'");
                        relation = (IDfRelation)idfsession.newObject("dm_relation");
                        relation.setParentId(tApp.getObjectId());
                        relation.setChildId(actions.getObjectId());
                        relation.setRelationName(relationType.getRelationName());
                        relation.setDescription("This is a relationship between taskspace application and action definitions");
                        relation.save();
                    }
                    // The same actions variable is reused for the writers document, so the null
                    // check tests this new lookup.
                    actions = (IDfPersistentObject)idfsession.getObjectByPath("/System/Applications/" + appName + "/Actions/ts_action_writers.xml");
                    if(actions != null)
                    {
                        relationType = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_actionwriters_rel'");
                        relation = (IDfRelation)idfsession.newObject("dm_relation");
                        relation.setParentId(tApp.getObjectId());
                        relation.setChildId(actions.getObjectId());
                        relation.setRelationName(relationType.getRelationName());
                        relation.setDescription("This is a relationship between taskspace application and action writers");
                        relation.save();
                    }
                    // The selection-methods document is handled the same way, and it is the last
                    // optional link.
                    actions = (IDfPersistentObject)idfsession.getObjectByPath("/System/Applications/" + appName + "/Actions/ts_selection_methods.xml");
                    if(actions != null)
                    {
                        relationType = (IDfRelationType)idfsession.getObjectByQualification("dm_relation_type where relation_name = 'ts_selectionmethods_rel'");
                        relation = (IDfRelation)idfsession.newObject("dm_relation");
                        relation.setParentId(tApp.getObjectId());
                        relation.setChildId(actions.getObjectId());
                        relation.setRelationName(relationType.getRelationName());
                        relation.setDescription("This is a relationship between taskspace application and action selection methods");
                        relation.save();
                    }
                }
            }
        }
        catch(ConfigServiceException cse)
        {
            // Config errors from the manager are logged with their exception. No transaction is
            // opened here, so any save that ran before the failure is not undone by this method.
            DfLogger.error(null, "Configuration service error.", null, cse);
        }
        catch(DfException dfe)
        {
            // Any repository error, including one from a save part way through, ends the run here
            // and is logged under a single generic message.
            DfLogger.error(null, "Failed to create relationship.", null, dfe);
        }
        // Reached after normal completion and after either caught exception alike.
        return true;
    }

    /**
     * Returns null rather than an array of parameter names.
     */
    public String[] getRequiredParams()
    {
        return null;
    }

    /**
     * Looks up a relation type by exact relation_name and returns it, or returns null. Execute
     * treats null as the signal to create the type.
     */
    public IDfRelationType getRelationType(IDfSession session, String rtName)
    {
        IDfRelationType relationType = null;
        try
        {
            // Every caller in this class passes a fixed literal name, which is spliced into the
            // quoted qualification.
            relationType = (IDfRelationType)session.getObjectByQualification("dm_relation_type where relation_name='" + rtName + "'");
        }
        catch(DfException dfe)
        {
            // A query failure is logged and leaves the result null. Execute then handles it the
            // same as a missing type and tries to create one.
            DfLogger.error(null, "Failed to get relationship: " + rtName, null, dfe);
        }
        return relationType;
    }
}
