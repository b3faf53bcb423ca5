/*
 * Edits a preset item that lists user groups, chosen through a separate locator action rather than
 * an in-page list. The chosen groups are kept in a LocatorHelper as (id, name) entries and
 * mirrored into a list box for display. A stored package's config XML is read back by looking up
 * each group name's id. getPresetItemData writes the selected names out as config data bound to
 * the first binding definition. The editor observes the container's preset package and reloads
 * whenever that package is replaced.
 */
package com.seldevia.webcomponent.library.presets.items;

import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.ObjectSelector;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;
import com.seldevia.webcomponent.library.presets.LocatorHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PresetGroupItemEditor extends Component implements IPresetItemEditor, Observer, IActionCompleteListener
{
    public static final String GROUP_SELECTIONS = "_grouplistselections";
    private ListBox m_groupSelections;
    private PresetItemEditorHelper m_editorHelper;
    private LocatorHelper m_locatorHelper;

    private static final String ACTION_NAME = "presetgrouplocator"; 

    public PresetGroupItemEditor()
    {
    }

    public void onInit(ArgumentList argumentlist)
    {
        super.onInit(argumentlist);

        m_editorHelper = new PresetItemEditorHelper(this);
        m_editorHelper.readConfig();
        
        m_locatorHelper = new LocatorHelper();
        
        // The list box only displays the selection; the LocatorHelper holds it.
        m_groupSelections = (ListBox)getControl(GROUP_SELECTIONS, ListBox.class);

        IPresetEditorContainer editorControl = m_editorHelper.getPresetEditorContainer();
        PresetPackage presetpackage = editorControl.getPresetPackage();
        if (presetpackage != null)
        {
            // A package already loaded in the container is applied before registering for later
            // replacements.
            setPresetPackage(presetpackage);
        }
        editorControl.getPresetPackageObservable().addObserver(this);
    }

    /**
     * Handle the "locator" button
     * @param button
     * @param arguments
     */
    public void onSelectLocator(Button button, ArgumentList arguments)
    {
        // Handle button clicks
        ArgumentList args = new ArgumentList();
        // The locator runs with multiselect on and receives the ids of the groups already chosen.
        args.add("multiselect", "true");  
        args.add("selectedobjectids", m_locatorHelper.getSelectionIdsAsString());
        // This component is both caller and completion listener, so the result comes back through
        // onComplete.
        ActionService.execute(ACTION_NAME, args, getContext(), this, this);
        
    }

    /**
     * Handle the action service complete call
     */
    public void onComplete(String actName, boolean success, Map outputArgs)
    {
        // A failed or cancelled locator run, or one without output, leaves the current selection
        // unchanged.
        if (success && outputArgs != null)
        {
            // The new selection is read from the output map under the object_name key, then shown
            // in the list box.
            m_locatorHelper.updateSelectionFromMap(outputArgs,"object_name");
            m_locatorHelper.updateListBoxWithSelection(m_groupSelections);
        }
    }
    

    // IPresetItemEditor interface methods
    public String getPresetItemDataAsString()
    {
        return (m_locatorHelper.getSelectionNamesAsString());
    }

    public void update()
    {
        // no-op
    }

    public void update(Observable o, Object packageObj)
    {
        PresetPackage presetpackage = (PresetPackage) packageObj;
        setPresetPackage(presetpackage);
    }

    public IPresetItemDataProvider.PresetItemData getPresetItemData()
    {
        List entrylist = LocatorHelper.objectEntryToEntry(m_locatorHelper.getSelection());
        String data = null;

        // With no groups selected, data stays null.
        if (!entrylist.isEmpty())
        {
            data = ObjectSelector.entriesToConfigData(m_editorHelper.getPresetItemDefinitionId(), entrylist);
        }

        // Only the first binding definition is used; readConfig guarantees at least one.
        PresetItemEditorHelper.ItemDataBindingDefinition bindingdef = (PresetItemEditorHelper.ItemDataBindingDefinition) m_editorHelper.getItemDataBindingDefinitions().get(0);

        IPresetItemDataProvider.ItemDataBinding binding = new IPresetItemDataProvider.ItemDataBinding( bindingdef.getBindingDefinitionId(),bindingdef.getTargetDefinitionIds(),
                3, data);

        IPresetItemDataProvider.PresetItemData presetitemdata = new IPresetItemDataProvider.PresetItemData( m_editorHelper.getPackageDefinitionName(), m_editorHelper.getPresetItemDefinitionId(), binding);

        return presetitemdata;

    }

    public String getDescription()
    {
        return getString("MSG_DESCRIPION");
    }

    protected void setPresetPackage(PresetPackage pp)
    {
        // Selection and list box are emptied first, so a package without stored data for this item
        // clears them.
        List entrylist = new ArrayList(); 
        m_locatorHelper.setSelection(entrylist);
        m_locatorHelper.updateListBoxWithSelection(m_groupSelections);

        // get config data as an xml string
        String configData = pp.getConfigData(m_editorHelper.getPackageDefinitionName(), m_editorHelper.getPresetItemDefinitionId(), ((PresetItemEditorHelper.ItemDataBindingDefinition) m_editorHelper.getItemDataBindingDefinitions().get(0)).getBindingDefinitionId());
        if ((configData != null) && (configData.length() > 0))
        {
            List presetentries = ObjectSelector.configDataToEntries(configData);
                
            for (Iterator iterator = presetentries.iterator(); iterator.hasNext();)
            {
                Entry entry = (Entry) iterator.next();
                String name = entry.getName();
                // Each stored name is looked up in dm_group by group_name to recover its id; the
                // third field is left null.
                LocatorHelper.ObjectEntry objentry = new LocatorHelper.ObjectEntry( m_locatorHelper.getIdFromName(this, name, "dm_group", "group_name"), 
                        name, null);
                entrylist.add(objentry);
            }

            // Sets the resolved entries as the selection and refreshes the list box.
            m_locatorHelper.setSelection(entrylist);
            m_locatorHelper.updateListBoxWithSelection(m_groupSelections);
        }
    }
}
