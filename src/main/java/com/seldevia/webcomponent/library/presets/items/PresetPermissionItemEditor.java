/*
 * Provides the preset item editor for choosing ACLs through a locator action and listing the
 * choices in a list box. The LocatorHelper holds the selection as object entries. onComplete fills
 * it from the locator's output and setPresetPackage fills it from stored config data; both then
 * redraw the list box. onInit reads the item config, loads the current package if there is one,
 * and registers as an observer so later package changes reload the selection. getPresetItemData
 * converts the selection to ACL entries and serializes them for the item's first data binding.
 */
package com.seldevia.webcomponent.library.presets.items;

import com.seldevia.fc.common.DfId;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.preset.AclObjectSelector;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.PresetUtils;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;
import com.seldevia.webcomponent.library.presets.LocatorHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PresetPermissionItemEditor extends Component implements IPresetItemEditor, Observer, IActionCompleteListener
{   

    public static final String PERMISSION_SELECTIONS ="_permissionlistselections";
    private PresetItemEditorHelper m_editorHelper;
    private ListBox m_permissionSelections; 
    private LocatorHelper m_locatorHelper;
    private static final String ACTION_NAME = "presetpermissionlocator";
    
    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);

        m_editorHelper = new PresetItemEditorHelper(this);
        m_editorHelper.readConfig();
        m_locatorHelper = new LocatorHelper();
        m_permissionSelections = (ListBox)getControl(PERMISSION_SELECTIONS,ListBox.class);
        IPresetEditorContainer editorContainer = m_editorHelper.getPresetEditorContainer();
        PresetPackage pp = editorContainer.getPresetPackage();
        if(pp != null)
        {
            setPresetPackage(pp);            
        }
        // Later package changes arrive through update(Observable, Object), which reloads the
        // selection.
        editorContainer.getPresetPackageObservable().addObserver(this);        
    }

    /**
     * Opens the locator in multiselect mode, passing the current selection ids so they start out
     * selected; this component is both the callback target and the completion listener.
     */
    public void onSelectLocator(Button btn, ArgumentList args)
    {
        final ArgumentList inputArgs = new ArgumentList();
        inputArgs.add("multiselect", "true");
        inputArgs.add("selectedobjectids", m_locatorHelper.getSelectionIdsAsString());
        ActionService.execute(ACTION_NAME, inputArgs, getContext(), this, this);
    }

    /**
     * Copies each chosen object's name and owner from the locator's output map into the helper,
     * then redraws the list box.
     */
    public void onComplete(String name, boolean result, Map output)
    {
        m_locatorHelper.updateSelectionFromMap(output, "object_name", "owner_name"); 
        m_locatorHelper.updateListBoxWithSelection(m_permissionSelections);       
    }   
    

	public String getPresetItemDataAsString()
	{
	    return m_locatorHelper.getSelectionNamesAsString();
    }

    /**
     * Nothing to refresh here, because the selection lives in the locator helper and only
     * onComplete and setPresetPackage change it.
     */
    public void update()
	{
	}


	public void update(Observable observable, Object arg)
    {
	    setPresetPackage((PresetPackage)arg);
    }    

	/**
	 * Config data stays null for an empty selection; the entry node argument is null because this
	 * item has none.
	 */
	public IPresetItemDataProvider.PresetItemData getPresetItemData()
    {
        List<LocatorHelper.ObjectEntry> objEntry = m_locatorHelper.getSelection();
        List<Entry> selection = LocatorHelper.objectEntryToAclEntry(this, objEntry);
        String configData = null;
        if(!selection.isEmpty())
        {
            configData = AclObjectSelector.entriesToConfigData(m_editorHelper.getPresetItemDefinitionId(), selection, null);
        }

        PresetItemEditorHelper.ItemDataBindingDefinition itemdatabindingdefinition = (PresetItemEditorHelper.ItemDataBindingDefinition)m_editorHelper.getItemDataBindingDefinitions().get(0);
        IPresetItemDataProvider.ItemDataBinding itemdatabinding = new IPresetItemDataProvider.ItemDataBinding(itemdatabindingdefinition.getBindingDefinitionId(), itemdatabindingdefinition.getTargetDefinitionIds(), 3, configData);
        return new IPresetItemDataProvider.PresetItemData(m_editorHelper.getPackageDefinitionName(), m_editorHelper.getPresetItemDefinitionId(), itemdatabinding);
    }

    
    public String getDescription()
    {
        return getString("MSG_DESCRIPION");
    }

    @SuppressWarnings("unchecked")
	protected void setPresetPackage(PresetPackage presetPackage)
    {   
        // The selection and list box are cleared first, so a package without config data leaves
        // the editor empty.
        List<LocatorHelper.ObjectEntry> items = new ArrayList<LocatorHelper.ObjectEntry>();
        m_locatorHelper.setSelection(items);
        m_locatorHelper.updateListBoxWithSelection(m_permissionSelections);        
        String configData = presetPackage.getConfigData(m_editorHelper.getPackageDefinitionName(), m_editorHelper.getPresetItemDefinitionId(), ((PresetItemEditorHelper.ItemDataBindingDefinition)m_editorHelper.getItemDataBindingDefinitions().get(0)).getBindingDefinitionId());
        if(configData != null && configData.length() > 0)
        {
           List<Entry> entries = AclObjectSelector.configDataToEntries(configData);
           for(Iterator<Entry> iterator = entries.iterator(); iterator.hasNext();)
           {  
               Entry entry = iterator.next();
               String objId = entry.getName();
               DfId eId = new DfId(objId);
               // Entry names that parse as object ids are looked up by id; any other name is
               // resolved as an ACL name, with the owner taken from the description.
               if(eId.isObjectId())
               {
                   LocatorHelper.ObjectEntry newItem = getObjectEntryForId(entry);
                   items.add(newItem);
               }
               else
               {
                   /* config data may hold the ACL name and owner instead of an object id */
                   String id = PresetUtils.getAclIdFromNameAndOwner(entry.getName(), entry.getDescription());
                   // A name and owner pair that resolves to no id is dropped from the selection.
                   if(id != null)
                   {
                       items.add(new LocatorHelper.ObjectEntry(id, entry.getName(), null));
                   }
               }
               
           } 
           m_locatorHelper.setSelection(items);
           m_locatorHelper.updateListBoxWithSelection(m_permissionSelections);
        }
    }

    
    /**
     * The display name is the ACL name found for the id, or the id itself when none is found.
     */
    private LocatorHelper.ObjectEntry getObjectEntryForId(Entry entry)
    {
      String objName = PresetUtils.getAclNameFromId(entry.getName());
      if(objName != null)
      {
        return new LocatorHelper.ObjectEntry(entry.getName(), objName, null);
      }
      else
      {
        return new LocatorHelper.ObjectEntry(entry.getName(), entry.getName(), null);
      }
    }

}
