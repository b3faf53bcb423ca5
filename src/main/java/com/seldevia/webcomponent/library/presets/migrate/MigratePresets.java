package com.seldevia.webcomponent.library.presets.migrate;

import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.preset.PresetListener;
import com.seldevia.web.preset.PresetUtils;
import com.seldevia.web.preset.WDKPresetServiceFactory;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.presets.LocatorHelper;
import com.seldevia.webcomponent.library.presets.items.IPresetItemDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles preset package migration of the acl ids referenced in preset permission items.
 *
 */
public class MigratePresets extends Component
{

    /**
     * Identifier of the unresolved acl id datagrid
     */
    public static final String ACL_ID_DATAGRID = "_aclListDataGrid";
    /**
     * Identifier of the unresolved acl id panel
     */
    public static final String ACL_PANEL = "_aclIdPanel";
    /**
     * Identifier of the migrated preset datagrid
     */
    public static final String MIGRATED_PRESET_DATAGRID = "_migratedPresetListDataGrid";
    /**
     * Identifier of the migrated preset panel
     */
    public static final String MIGRATED_PRESET_PANEL = "_migratedPresetPanel";
    /**
     * Identifier of the docbase scope datagrid
     */
    public static final String DOCBASE_SCOPE_DATAGRID = "_docbaseListDataGrid";
    /**
     * Identifier of the docbase scope panel
     */
    public static final String DOCBASE_SCOPE_PANEL = "_docbaseScopePanel";
    /**
     * The argument which houses preset package names
     */
    public static final String COMPONENT_ARGS = "componentArgs";
    /**
     * The key which referrs to the preset package name in component args
     */
    public static final String PRESET_PACKAGE_NAME = "objectName";
    /**
     * Preset package was not updated
     */
    private static final String NOT_UPDATED_STATUS = "_notupdated";
    /**
     * Preset package acl ids were updated
     */
    private static final String UPDATED_STATUS = "_updated";
    /**
     * Saving of preset package failed
     */
    private static final String FAILED_STATUS = "_failed";

    /**
     * The preset service
     */
    private PresetService m_presetService = null;
    /**
     * Tracks usage of acl ids in presets per package
     */
    private MigratePresetAclIdItems m_migrateAclIds = null;
    /**
     * Tracks preset package update success per package
     */
    private HashMap<String, UpdateStatus> m_presetPackageUpdateStatusMap = new HashMap<String ,UpdateStatus>();
    /**
     * Preset package names to migrate.
     */
    private List<String> m_presetPackageNames = null;

    /**
     * Initialize this component.
     *
     * @param args <code>ArgumentList</code> list of arguments to initialize
     */
    public void onInit(ArgumentList args)
    {
        // The package names and ACL maps are built once here, and onCommitChanges reuses them
        // without checking again.
        super.onInit(args);
        m_presetService = WDKPresetServiceFactory.getPresetService();
        m_presetPackageNames = getPresetPackageNames(args);
        
        m_migrateAclIds = new MigratePresetAclIdItems(this, m_presetService, m_presetPackageNames);
        //set up the maps used in migrating presets
        m_migrateAclIds.setAclIdUsageMaps();
        // Any unresolved id hides the list of packages to migrate.
        displayUnresolvedAclIds();
        displayToBeMigratedPresets();
    }

    /**
     * Migrates the preset packages and reports the results.
     */
    public boolean onCommitChanges()
    {
        // Preset events are held during the whole batch and released once at the end. The release
        // also runs when updateAclIds throws an unchecked exception.
        PresetListener.startHoldPresetEvent();
        try
        {
            for (String presetPackageName : m_presetPackageNames)
            {
                PresetPackage presetPackage = PresetUtils.getPresetPackage(m_presetService, presetPackageName);
                updatePresetPackage(presetPackage);
            }
        }
        finally
        {
            PresetListener.endHoldPresetEvent();
        }
        displayPackageSaveErrors();
        displaySuccessMessage();
        return true;
    }

    /**
     * Populate the table of unresolved acl ids
     */
    private void displayUnresolvedAclIds()
    {
        TableResultSet aclListTable = new TableResultSet(new String[]{"unresolvedtitle", "unresolvedlist"});
        HashMap<String,List<String>>unresolvedAclIdMap = m_migrateAclIds.getUnresolvedAclIdMap();
        Panel panel = (Panel)getControl(ACL_PANEL, Panel.class);
        // The panel is hidden first, so it stays hidden when there is nothing to report.
        panel.setVisible(false);
        if(!unresolvedAclIdMap.isEmpty())
        {
            panel = (Panel)getControl(ACL_PANEL, Panel.class);
            panel.setVisible(true);
            for(Map.Entry<String, List<String>> entry : unresolvedAclIdMap.entrySet())
            {
                String aclId = null;
                String presetPackageName = entry.getKey();
                List<String> ids = entry.getValue();
                StringBuffer sb = new StringBuffer();
                //by definition the list of ids is not empty so it does not matter which id we use
                aclId = ids.get(0);
                String repositoryName = DocbaseUtils.getDocbaseNameFromId(aclId);
                sb.append(presetPackageName).append(" ( ").append(getString("MSG_REPOSITORY")).append(": ")
                        .append(repositoryName).append(" )");
                String aclIdString = StringUtil.join(ids, ", ");
                // For example: "pkg ( Repository: R ): " followed by "id1, id2".
                aclListTable.add(new String[]{sb.toString() + ": ", aclIdString});
            }
            Datagrid aclIdDatagrid = (Datagrid)getControl(ACL_ID_DATAGRID, Datagrid.class);
            aclIdDatagrid.getDataProvider().setScrollableResultSet(aclListTable);
        }
    }

    /**
     * Show the list of presets to be migrated
     */
    private void displayToBeMigratedPresets()
    {
        TableResultSet tableResultSet = new TableResultSet(new String[]{"migratedtitle", "migratedlist"});
        HashMap<String,List<LocatorHelper.ObjectEntry>>aclIdUsageMap = m_migrateAclIds.getAclIdUsageMap();
        Panel panel = (Panel)getControl(MIGRATED_PRESET_PANEL, Panel.class);
        panel.setVisible(false);
        //acl migration should only proceed if all acl ids already resolved
        if(m_migrateAclIds.getUnresolvedAclIdMap().isEmpty())
        {
            panel = (Panel)getControl(MIGRATED_PRESET_PANEL, Panel.class);
            panel.setVisible(true);
            // The second column is null; only the package names are shown.
            for(String presetPackageName : aclIdUsageMap.keySet())
            {
                tableResultSet.add(new String[]{presetPackageName, null});
            }
        }
        Datagrid migratedPresetDatagrid = (Datagrid)getControl(MIGRATED_PRESET_DATAGRID, Datagrid.class);
        migratedPresetDatagrid.getDataProvider().setScrollableResultSet(tableResultSet);
    }

    /**
     * Gets the preset package names from component args that need to be migrated
     * @param componentArgs list of component arguments
     * @return list of preset package names
     */
    private List<String> getPresetPackageNames(ArgumentList componentArgs)
    {
        List<String> presetPackageNames = new ArrayList<String>();
        String docbaseArg = null;
        // Each value is an encoded ArgumentList whose objectName gives one package name, so the
        // returned list keeps the order of the arguments.
        String[] docbaseArgs = componentArgs.getValues(COMPONENT_ARGS);
        ArgumentList[] argLists = new ArgumentList[docbaseArgs.length];
        for(int i = 0; i < docbaseArgs.length; i++)
        {
            docbaseArg = docbaseArgs[i];
            argLists[i] = ArgumentList.decode(docbaseArg);
            presetPackageNames.add(argLists[i].get(PRESET_PACKAGE_NAME));
        }
        return presetPackageNames;
    }

    /**
     * Update the package with the appropriate preset permission items
     * @param presetPackage the preset package
     */
    private void updatePresetPackage(PresetPackage presetPackage)
    {
        // Every package starts as not updated, so the status map ends up holding an entry for
        // every package name processed.
        m_presetPackageUpdateStatusMap.put(presetPackage.getName(), new UpdateStatus(NOT_UPDATED_STATUS, null));
        updateAclIds(presetPackage);

        //update the last auth repository and save the package
        if(m_presetPackageUpdateStatusMap.get(presetPackage.getName()).getStatus().equalsIgnoreCase(UPDATED_STATUS))
        {
            try
            {
                //reset it to null
                presetPackage.setLastAuthenticationRepository(null);
                saveExistingPresetPackage(presetPackage);
            }
            finally
            {
                //nothing to do, should be simple save and lock
            }
        }
    }

    /**
     * Lock an existing package to be updated and unlock it
     * @param presetPackage the preset package to save
     * @return true if the package was saved successfully, false otherwise
     */
    private boolean saveExistingPresetPackage(PresetPackage presetPackage)
    {
        boolean packageSaved = false;
        boolean locked = false;
        boolean savePackageFailed = false;

        //lock it, save it and unlock it
        try
        {
            // Saving happens only under the lock. A package that cannot be locked is marked failed
            // with the locked message.
            if(m_presetService.lockPresetPackage(presetPackage))
            {
                locked = true;
                m_presetService.savePresetPackage(presetPackage, true);
                packageSaved = true;
            }
            else
            {
                m_presetPackageUpdateStatusMap.put(presetPackage.getName(),
                        new UpdateStatus(FAILED_STATUS, getString("PRESETS_PACKAGE_LOCKED")));
            }
        }
        catch(PresetServiceException p)
        {
            savePackageFailed = true;
            m_presetPackageUpdateStatusMap.put(presetPackage.getName(),
                        new UpdateStatus(FAILED_STATUS, p.getLocalizedMessage()));
        }
        finally
        {
            if(locked)
            {
                try
                {
                    m_presetService.unlockPresetPackage(presetPackage);
                    locked = false;
                }
                catch(PresetServiceException p)
                {
                    //record the unlock failure unless the save already failed
                    if(!savePackageFailed)
                    {
                        m_presetPackageUpdateStatusMap.put(presetPackage.getName(),
                                new UpdateStatus(FAILED_STATUS, p.getLocalizedMessage()));
                    }
                }
            }
        }

        // Returns true only when the save succeeded and the unlock also succeeded.
        return packageSaved && !locked;
    }

    /**
     * Handle updating of the acl ids
     * @param presetPackage
     */
    public void updateAclIds(PresetPackage presetPackage)
    {
        HashMap<String,List<LocatorHelper.ObjectEntry>> aclIdUsageMap = m_migrateAclIds.getAclIdUsageMap();
        if(aclIdUsageMap.containsKey(presetPackage.getName()))
        {
            List<LocatorHelper.ObjectEntry> objectEntries = aclIdUsageMap.get(presetPackage.getName());
            IPresetItemDataProvider.PresetItemData presetItemData = m_migrateAclIds.getAclPresetItemData(objectEntries);
            List<IPresetItemDataProvider.ItemDataBinding> itemDataBindings = presetItemData.getItemDataBindings();
            Iterator iter = itemDataBindings.iterator();
            while(iter.hasNext())
            {
                IPresetItemDataProvider.ItemDataBinding itemDataBinding = (IPresetItemDataProvider.ItemDataBinding)iter.next();
                
                try
                {
                    presetPackage.setConfigData(presetItemData.getPackageDefinitionName(),
                                                presetItemData.getPresetItemDefinitionId(),
                                                itemDataBinding.getBindingDefinitionId(),
                                                itemDataBinding.getTargetDefinitionIds(),
                                                itemDataBinding.getModifyOperation(),
                                                itemDataBinding.getConfigData());
                    // The status becomes updated as soon as a binding is written, before the save;
                    // a later save failure replaces it with failed.
                    m_presetPackageUpdateStatusMap.put(presetPackage.getName(), new UpdateStatus(UPDATED_STATUS, null));
                }
                catch(PresetServiceException p)
                {
                    throw new WrapperRuntimeException(p);
                }
            }
        }
    }

    /**
     * Show the preset packages that would not save
     * if there were any failures saving the package
     */
    private void displayPackageSaveErrors()
    {
        boolean failed = false;
        StringBuffer failedPackages = new StringBuffer();
        for(String packageName: m_presetPackageUpdateStatusMap.keySet())
        {
            if(m_presetPackageUpdateStatusMap.get(packageName).getStatus().equalsIgnoreCase(FAILED_STATUS))
            {
                failed = true;
                // Each failed package is listed on its own line together with its message.
                failedPackages.append("\n").append(packageName).append(": ").append(m_presetPackageUpdateStatusMap.get(packageName).getMessage());
            }
        }
        if(failed)
        {
            ErrorMessageService.getService().setNonFatalError(this, "MSG_MIGRATE_SAVE_ERROR", new String[]{failedPackages.toString()}, null);
        }
    }

    /**
     * Show successfully updated packages
     */
    private void displaySuccessMessage()
    {
        boolean updated = false;
        List<String> updatedPackageNames = new ArrayList<String>();
        for(String packageName: m_presetPackageUpdateStatusMap.keySet())
        {
            if(m_presetPackageUpdateStatusMap.get(packageName).getStatus().equalsIgnoreCase(UPDATED_STATUS))
            {
                updated = true;
                updatedPackageNames.add(packageName);
            }
        }
        if(updated)
        {
            MessageService.addMessage(this, "MSG_MIGRATE_SUCCESS", new Object[]{StringUtil.join(updatedPackageNames, ", ")});
        }
    }

    /**
     * Tracks the status of updating the package.
     */
    private class UpdateStatus
    {
        private String m_status = null;
        private String m_message = null;
        private UpdateStatus(String status, String message)
        {
            m_status = status;
            m_message = message;
        }

        private String getStatus()
        {
            return m_status;
        }

        private String getMessage()
        {
            return m_message;
        }
    }
}
