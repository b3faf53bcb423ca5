package com.seldevia.webcomponent.library.presets.migrate;

import com.seldevia.fc.common.DfId;
import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.preset.AclObjectSelector;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.PresetUtils;
import com.seldevia.webcomponent.library.presets.LocatorHelper;
import com.seldevia.webcomponent.library.presets.items.IPresetItemDataProvider;
import com.seldevia.webcomponent.library.presets.items.PresetItemEditorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * This class collects the acl ids referenced by preset packages and the acl ids
 * that cannot be resolved
 *
 */
class MigratePresetAclIdItems
{

    /**
     * The component invoking component (passed in for error messages).
     */
    private Component m_component = null;
    /**
     * Permission item editor helper
     */
    private PresetItemEditorHelper m_editorHelper;
    /**
     * The preset service
     */
    private PresetService m_presetService = null;
    /**
     * Preset package names to migrate.
     */
    private List<String> m_presetPackageNames = null;
    /**
     * Map of preset package name to resolved acl entries.
     */
    private HashMap<String, List<LocatorHelper.ObjectEntry>> m_aclIdUsageMap = new HashMap<String, List<LocatorHelper.ObjectEntry>>();
    /**
     * Map of preset package name to non-existent acl object ids, values are never empty.
     */
    private HashMap<String, List<String>> m_unresolvedAclIdMap = new HashMap<String, List<String>>();
    /**
     * Component id of the preset permission item
     */
    private static final String PRESET_PERMISSION_COMPONENT_ID = "component[id=presetpermissionitem]";

    public MigratePresetAclIdItems(Component component, PresetService presetService, List<String> presetPackageNames)
    {
        m_component = component;
        m_presetService = presetService;
        m_presetPackageNames = presetPackageNames;
    }

    /**
     * Create two maps aclIdUsageMap and unresolvedAclIdMap, keyed by preset package name
     */
    public void setAclIdUsageMaps()
    {
        // The helper is created and configured here, so getAclPresetItemData works only after this
        // method has run.
        m_editorHelper = new PresetItemEditorHelper(null);
        m_editorHelper.readConfig(PRESET_PERMISSION_COMPONENT_ID);
        //iterate over all preset package names
        for (String presetPackageName : m_presetPackageNames)
        {
            // Each package is looked up by name; the shown code does not check the result for null
            // before it is used.
            PresetPackage presetPackage = PresetUtils.getPresetPackage(m_presetService, presetPackageName);
            List<String> unresolvedAclIds = new ArrayList<String>();
            boolean containsAclIds = false;
            //only packages with a last authentication repository are processed
            if(presetPackage.getLastAuthenticationRepository() != null && presetPackage.getLastAuthenticationRepository().length() > 0)
            {
                List<LocatorHelper.ObjectEntry>aclIdEntries = new ArrayList<LocatorHelper.ObjectEntry>();
                List itemDataBindingDefinitions = m_editorHelper.getItemDataBindingDefinitions();
                // Only the first data binding definition of the permission item is read, and the
                // same one is used again in getAclPresetItemData.
                PresetItemEditorHelper.ItemDataBindingDefinition bindingDefinition = (PresetItemEditorHelper.ItemDataBindingDefinition) itemDataBindingDefinitions.get(0);
                String bindingDefinitionId =  bindingDefinition.getBindingDefinitionId();
                String aclData = presetPackage.getConfigData(m_editorHelper.getPackageDefinitionName(),
                            m_editorHelper.getPresetItemDefinitionId(), bindingDefinitionId);
                if(aclData != null && aclData.length() > 0)
                {
                    List<Entry> entries = AclObjectSelector.configDataToEntries(aclData);
                    for(Entry entry : entries)
                    {
                        // An entry whose name is an object id is an ACL referenced by id; any
                        // other entry is an ACL referenced by name and owner.
                        if(DfId.isObjectId(entry.getName()))
                        {
                            containsAclIds = true;
                            String aclName = PresetUtils.getAclNameFromId(entry.getName());
                            if(aclName != null)
                            {
                                aclIdEntries.add(new LocatorHelper.ObjectEntry(entry.getName(), aclName, null));
                            }
                            else
                            {
                                //acls deleted from the current repository are skipped
                                if(!isAclDeleted(entry.getName()))
                                {
                                    //the acl belongs to another repository and cannot be resolved
                                    unresolvedAclIds.add(entry.getName());
                                }
                            }
                        }
                        else
                        {
                            // ACLs referenced by name are kept only if they resolve to an id, and
                            // they do not set containsAclIds.
                            String aclId = PresetUtils.getAclIdFromNameAndOwner(entry.getName(), entry.getDescription());
                            if(aclId != null)
                            {
                                aclIdEntries.add(new LocatorHelper.ObjectEntry(aclId, entry.getName(), null));
                            }
                        }
                    }
                    //non-existent acls found
                    if(!unresolvedAclIds.isEmpty())
                    {
                        m_unresolvedAclIdMap.put(presetPackageName, unresolvedAclIds);
                    }
                    // A package goes into the usage map only if it refers to an ACL by id and has
                    // no unresolved ids, so the two maps never share a key.
                    if(containsAclIds && !m_unresolvedAclIdMap.containsKey(presetPackageName))
                    {
                        m_aclIdUsageMap.put(presetPackageName, aclIdEntries);
                    }
                }
            }
        }
    }

    /**
     * Get the acl usage map.
     * @return HashMap map from preset package name to ACL ids
     */
    public HashMap<String, List<LocatorHelper.ObjectEntry>> getAclIdUsageMap()
    {
        return m_aclIdUsageMap;
    }

    /**
     * Get the non-existent unresolved ACL ids
     * @return HashMap map from preset package name to unresolved ACL ids
     */
    public HashMap<String, List<String>> getUnresolvedAclIdMap()
    {
        return m_unresolvedAclIdMap;
    }

    /**
     * Get the updated permission item data to post to preset package
     * @param objectEntries List of ObjectEntry
     * @return PresetItemData used in preset package update
     */
    public IPresetItemDataProvider.PresetItemData getAclPresetItemData(List<LocatorHelper.ObjectEntry> objectEntries)
    {
        // An empty entry list leaves configData null, and that null is then written as the
        // binding's config data.
        List entries = LocatorHelper.objectEntryToAclEntry(m_component, objectEntries);
        //config data stays null when there are no acl entries
        String configData = null;
        if(!entries.isEmpty())
        {
            configData = AclObjectSelector.entriesToConfigData(m_editorHelper.getPresetItemDefinitionId(), entries, null);
        }
        List itemDataBindingDefinitions = m_editorHelper.getItemDataBindingDefinitions();
        PresetItemEditorHelper.ItemDataBindingDefinition bindingDefinition = (PresetItemEditorHelper.ItemDataBindingDefinition) itemDataBindingDefinitions.get(0);
        // Modify operation 3 is passed as it stands to the package update.
        IPresetItemDataProvider.ItemDataBinding itemDataBinding = new IPresetItemDataProvider.ItemDataBinding(bindingDefinition.getBindingDefinitionId(),
                bindingDefinition.getTargetDefinitionIds(), 3,
                configData);
        return new IPresetItemDataProvider.PresetItemData(m_editorHelper.getPackageDefinitionName(),
                m_editorHelper.getPresetItemDefinitionId(), itemDataBinding);
    }
    
    /**
     * Check if the acl id belongs to the current repository, in which case an unresolvable acl is deleted
     */
    private boolean isAclDeleted(String aclId) 
    {
    	boolean deleted = false;
    	// This compares without regard to case; an ACL from another repository is treated as not
    	// deleted.
    	String currentDocbase = m_component.getCurrentDocbase();
    	String aclDocbase = DocbaseUtils.getDocbaseNameFromId(aclId);
    	if (currentDocbase.equalsIgnoreCase(aclDocbase)) 
    	{
    		deleted = true;
    	}
    	return deleted;
    }
}
