/*
 * Lets a user pick actions for a preset item from configured menus. onInit reads the item config
 * and builds the filter dropdown; building the filter also indexes every action under its full
 * menu path. It then loads the available list for the default filter, seeds the selection from the
 * container's current package, and finally observes the container so that each new package reloads
 * the selection. Changing the filter reloads only the available list. update() copies the
 * control's selection into the helper, and getPresetItemData turns that cached selection into
 * config data for the first binding definition.
 */
package com.seldevia.webcomponent.library.presets.items;

import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.menuconfig.MenuConfig;
import com.seldevia.web.formext.control.menuconfig.MenuConfig.ActionMenuItem;
import com.seldevia.web.formext.control.menuconfig.MenuConfig.MenuElement;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.ObjectSelector;
import com.seldevia.web.preset.Selector;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;
import com.seldevia.webcomponent.library.presets.items.IPresetItemDataProvider.ItemDataBinding;
import com.seldevia.webcomponent.library.presets.items.IPresetItemDataProvider.PresetItemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class PresetActionItemEditor extends Component implements IPresetItemEditor, Observer
{  
    public final static String ACTION_SELECTOR = "actionselector";
    public final static String ACTION_PANEL = "actionPanel";
    public final static String ACTION_FILTER = "_actionFilter";
    /**
     * Joins menu levels into path descriptions such as "File > New".
     */
    private final static String MENU_NAME_SEPARATOR = " > ";

    private final static String MENUCONFIGS_LOOKUP_PATH = "menuconfigs";
    private final static String MENUCONFIG_ELEMENT = "menuconfig";
    private final static String MENUCONFIG_ID = "id";
    private final static String MENUCONFIG_NLSBUNDLE = "nlsbundle";
    
    private PresetItemEditorHelper m_editorHelper;
    private MultiSelectorControlHelper m_multiSelectorHelper;
    /**
     * Maps each filter option value to its top-level menu element. The "All" option is stored with
     * a null value, which getCurrentActionEntries skips.
     */
    private Map<String, MenuElement> m_allTopLevelMenusMap = new HashMap<String, MenuElement>(); 
    /**
     * Maps an action name to its full path description across all menus. setPresetPackage uses it
     * to label actions loaded from stored config data.
     */
    private Map<String, String> m_allActionMenuItemsMap = new HashMap<String, String>(); 
    /**
     * Set to the first option by initActionFilter and later by onClickActionFilter; it is compared
     * with the localised "All" string.
     */
    private String m_filterType = null;
    
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        // The helper must exist before getCurrentActionEntries runs, because addActionEntries
        // reports duplicate descriptions through it.
        m_editorHelper = new PresetItemEditorHelper(this);
        m_editorHelper.readConfig();

        // Must run before the items are set on the next lines, since it fills the menu map and the
        // default filter that getCurrentActionEntries reads.
        initActionFilter();
        m_multiSelectorHelper = new MultiSelectorControlHelper(this, ACTION_SELECTOR);
        m_multiSelectorHelper.getControl().setItems(MultiSelectorControlHelper.entryToStringArray(getCurrentActionEntries()));
		
		// Change the label text for the selector
		m_multiSelectorHelper.getControl().setItemsLabel(getString("MSG_AVAILABLE_LABEL"));
		m_multiSelectorHelper.getControl().setSelectedItemsLabel(getString("MSG_SELECTED_LABEL"));
        
        // set the preset package to initialize the selection
        IPresetEditorContainer presetEditorContainer = m_editorHelper.getPresetEditorContainer();

        PresetPackage pkg = presetEditorContainer.getPresetPackage();
        // With no package yet, the selection stays empty until the observer delivers one.
        if(pkg != null){
        	setPresetPackage(pkg);
        }
                
        // observe
        presetEditorContainer.getPresetPackageObservable().addObserver(this);
    }

    public String getPresetItemDataAsString()
    {
        return m_multiSelectorHelper.getSelectionAsString();
    }

    public void update()
    {
        // Needed before getPresetItemData or getPresetItemDataAsString, which read only the cached
        // selection.
        m_multiSelectorHelper.updateSelection();
    }

    public void update(Observable observale, Object arg)
    {
        // The observable's argument is expected to be a PresetPackage; the selection is rebuilt
        // from it.
        PresetPackage pkg = (PresetPackage)arg;
        setPresetPackage(pkg);
    }

    public PresetItemData getPresetItemData()
    {
        List<Entry> entryList = MultiSelectorControlHelper.StringArrayToEntry(m_multiSelectorHelper.getSelection());

        // Only the first binding definition is used, so the whole selection is written to a single
        // binding.
        PresetItemEditorHelper.ItemDataBindingDefinition bdd =
            (PresetItemEditorHelper.ItemDataBindingDefinition) m_editorHelper.getItemDataBindingDefinitions().get(0);

        String configData = null;
        // With nothing selected, configData stays null rather than becoming empty config text.
        if (!entryList.isEmpty())
        {
            configData = Selector.entriesToConfigData(m_editorHelper.getPresetItemDefinitionId(), entryList);
        }
        ItemDataBinding idb = new ItemDataBinding
                                 (
                                     bdd.getBindingDefinitionId(),
                                     bdd.getTargetDefinitionIds(),
                                     3,
                                     configData
                                 );

        PresetItemData itemData = new PresetItemData
                                     (
                                       m_editorHelper.getPackageDefinitionName(),
                                       m_editorHelper.getPresetItemDefinitionId(),
                                       idb
                                     );
        return itemData;
    }

    /**
     * Event handler for the onClick event of the action filter.
     *
     * @param control the filter DataDropDownList control
     * @param event the event context
     */
    public void onClickActionFilter(DataDropDownList control, ArgumentList event)
    {
        // Only the available list is rebuilt; the current selection is left as it was.
        setFilterType(((DataDropDownList)getControl(ACTION_FILTER, Text.class)).getValue());
        m_multiSelectorHelper.getControl().setItems(MultiSelectorControlHelper.entryToStringArray(getCurrentActionEntries()));
    }

    public String getDescription()
    {
        return getString("MSG_DESCRIPION");
    }

    protected void setPresetPackage(PresetPackage presetPackage)
    {
        List<String[]> selected = new ArrayList<String[]>();
        // Clears the control and cached selection first, so actions from a previously shown
        // package do not remain when the new one has none.
        m_multiSelectorHelper.getControl().setSelectedItems(selected);
        m_multiSelectorHelper.updateSelection();

        for (PresetItemEditorHelper.ItemDataBindingDefinition bdd : m_editorHelper.getItemDataBindingDefinitions())
        {
            String configData = presetPackage.getConfigData
            (
                 m_editorHelper.getPackageDefinitionName(),
                 m_editorHelper.getPresetItemDefinitionId(),
                 bdd.getBindingDefinitionId()
            );

            // Bindings with null or empty config data add nothing to the selection.
            if (configData == null || configData.length() <= 0)
            {
                continue;
            }

            List<Entry> list = ObjectSelector.configDataToEntries(configData);

            // markup duplicate entry descriptions
            m_editorHelper.markDuplicateEntryDescriptions(list);

            for (Entry entry : list)
            {
                String entryName = entry.getName();
                // Saved actions are labelled with their full menu path when known, and otherwise
                // with the action name itself.
                String entryDesc = m_allActionMenuItemsMap.get(entryName);
                if (entryDesc == null)
                {
                    entryDesc = entryName;
                }
                // A duplicate label is made distinct by appending the action name, for example
                // "File > New (newdoc)".
                if (m_editorHelper.isDuplicateEntryDescription(entryDesc))
                {
                    entryDesc = entryDesc + " (" + entryName + ")";
                }
                selected.add(new String[]{entryName, entryDesc});
            }
        }
        // Sets the filled list on the control and refreshes the cache, so getSelection matches
        // what is displayed.
        m_multiSelectorHelper.getControl().setSelectedItems(selected);
        m_multiSelectorHelper.updateSelection();
    }

    //
    // returns a list of entries based on selected action menu
    //
    protected List<Entry> getCurrentActionEntries()
    {
        List<Entry> entryList = new ArrayList<Entry>();

        // get the filter type
        String filterType = getFilterType();

        // The localised "All" matches case-insensitively. It lists every top-level menu, prefixing
        // each path with that menu's own description, for example "File > New".
        if(filterType.equalsIgnoreCase(getString("MSG_ALL")))
        {
            for(String key : m_allTopLevelMenusMap.keySet())
            {
                MenuElement currentMenuElement = (MenuElement)m_allTopLevelMenusMap.get(key);
                if (currentMenuElement == null)
                {
                    continue;
                }
                // exclude the top level menu from the current list
                addActionEntries(entryList, currentMenuElement, currentMenuElement.getDescription());
            }
        }
        else
        {
            // A specific filter lists one menu, and paths start below its top level, for example
            // "New".
            addActionEntries(entryList, m_allTopLevelMenusMap.get(filterType), null);
        }

        return entryList;
    }

    private void addActionEntries(List<Entry> entryList, MenuElement me, String aParentDescription)
    {
        String parentDescription = null;
        for (MenuElement child : me.getChildren())
        {
            // Each child's path is its description, prefixed by the parent path when one is given.
            parentDescription = child.getDescription();
            if (aParentDescription !=  null && aParentDescription.length() > 0)
            {
                parentDescription = aParentDescription + MENU_NAME_SEPARATOR + parentDescription;
            }

            // Action items become entries of action name and path; any other element is walked
            // recursively with the longer path.
            if (child instanceof ActionMenuItem)
            {
                String actionName = ((ActionMenuItem)child).getAction();
                // make an entry
                entryList.add(new Entry(actionName, parentDescription));
            }
            else
            {
                addActionEntries(entryList, child, parentDescription);
            }
        }
        // markup duplicate entry descriptions
        m_editorHelper.updateDuplicateDescriptions(entryList);
    }

    /**
     * Gets the available menu configs configured under MENUCONFIGS_LOOKUP_PATH
     * and put them in the filter
     */
    private void initActionFilter()
    {
        List<Option> options = new ArrayList<Option>();
        DataDropDownList filter = (DataDropDownList)getControl(ACTION_FILTER, DataDropDownList.class);


        // Only the first option added becomes the default filter, whether it is "All" or a menu.
        boolean getsDefaultFilterType = true; // used for default, first menu used as filter

        IConfigElement rootConfig = lookupElement(MENUCONFIGS_LOOKUP_PATH);
        Iterator iter = rootConfig.getChildElements();
        while (iter.hasNext())
        {
            IConfigElement e = (IConfigElement)iter.next();
            if (MENUCONFIG_ELEMENT.equals(e.getName()))
            {
                String menuConfigId = e.getChildValue(MENUCONFIG_ID);
                String nlsBundle = e.getChildValue(MENUCONFIG_NLSBUNDLE);

                // Menu configs lacking an id or an nls bundle are skipped entirely.
                if ((menuConfigId != null) && (nlsBundle != null))
                {
                    MenuConfig.MenuElement[] arr = MenuConfig.getMenuElements(menuConfigId,
                                                                              nlsBundle,
                                                                              Context.getApplicationContext());

                    // Empty or missing menus are left out of the filter, except the "All" config,
                    // which needs no menu elements.
                    if ((arr == null || arr.length <= 0) && 
                        ((!menuConfigId.equalsIgnoreCase(getString("MSG_ALL"))))) 
                    {
                        // skip displaying empty menu config
                        continue;
                    }

                    String optionValue = null;
                    String optionDesc = null;

                    // compose special menuconfig description for 'All'
                    if (menuConfigId.equalsIgnoreCase(getString("MSG_ALL")))
                    {
                        // "All" has no menu of its own, so it is registered with a null element.
                        optionValue = getString("MSG_ALL");
                        m_allTopLevelMenusMap.put(optionValue, null);
                    }
                    else
                    {
                        // initialize m_allActionMenuItemsMap with valid ActionMenuItem detected
                        // using the full name composed of MENU_NAME_SEPARATOR
                        MenuElement menuConfigElement = arr[0];  // consider only one main menu
                        // Only the first top-level element of the config is used, and its name
                        // becomes the option value.
                        optionValue = menuConfigElement.getName();
                        optionDesc = menuConfigElement.getDescription();
                        // put the corresponding menu element for the filter display
                        m_allTopLevelMenusMap.put(optionValue, menuConfigElement);
                        // populate actions from this top level menu
                        retrieveActionMenuItems(menuConfigElement, m_allActionMenuItemsMap, null);
                    }

                    if (getsDefaultFilterType)
                    {
                        // set the first one displayed to the filter type as the default
                        setFilterType(optionValue);
                        getsDefaultFilterType = false;
                    }

                    // Options without a description, including "All", show their value as the
                    // label.
                    if (optionDesc == null)
                    {
                        optionDesc = optionValue;
                    }
          
                    // add to the options
                    Option option = new Option();
                    option.setValue(optionValue);
                    option.setLabel(optionDesc);
                    options.add(option);
                }
            }
        }

        // update the filter options
        filter.setOptions(options);
    }

    private String getFilterType()
    {
        return m_filterType;
    }

    private void setFilterType(String filterValue)
    {
        m_filterType = filterValue;
    }

    // retrieve all ActionMenuItem objects and full name under the menu
    private static void retrieveActionMenuItems(MenuConfig.MenuElement
                                                aMenuElement, Map<String, String> actionItems, String parentDesc)
    {
        MenuElement currentMenuElement = null;
        String desc = null;
        // A null element leaves currentMenuElement null, so neither branch below adds anything.
        if (aMenuElement != null) // initialize
        {
            currentMenuElement = aMenuElement;
            desc = currentMenuElement.getDescription();
            if (parentDesc != null && parentDesc.length() > 0)
            {
                desc = parentDesc + MENU_NAME_SEPARATOR + desc;
            }
        }

        // Leaf actions are recorded as action name to full path; a later menu with the same action
        // name replaces the earlier path.
        if (currentMenuElement instanceof ActionMenuItem)
        {
            actionItems.put(((ActionMenuItem)currentMenuElement).getAction(), desc);
        }
        else if (currentMenuElement != null)
        {
            MenuElement[] children = currentMenuElement.getChildren();
            for (MenuElement child : children)
            {
                // Each child inherits this element's path, so a menu "File" with an action
                // "newdoc" labelled "New" records "newdoc" → "File > New".
                retrieveActionMenuItems(child, actionItems, desc);
            }
        }
    }
}
