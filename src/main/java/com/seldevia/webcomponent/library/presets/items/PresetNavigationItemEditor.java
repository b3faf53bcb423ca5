/*
 * Provides the preset item editor for choosing navigation nodes: a two-list multiselector of
 * available nodes, plus a dropdown naming which selected node is the entry section. onInit loads
 * the system default node list for the configured target and removes the configured exclusions. It
 * fills both controls from that one list, loads any existing preset package, and registers as an
 * observer so later package changes reload the controls through setPresetPackage. getIsValid and
 * onSelectEntrySection apply the same rule and toggle an error label. getPresetItemData serializes
 * the selection and the entry node into config data for the item's first data binding, turning the
 * dropdown's localized none row into an empty entry node.
 */
package com.seldevia.webcomponent.library.presets.items;

import com.seldevia.services.preset.definition.ConfigTargetDefinition;
import com.seldevia.services.preset.definition.PresetPackageDefinition;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.form.control.multiselector.MultiSelector;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.NodeSelector;
import com.seldevia.web.preset.PresetUtils;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PresetNavigationItemEditor extends Component implements IPresetItemEditor, Observer  
{

    public static final String NAVIGATION_EDITOR_NAME = "navigation_type_filter";
    public static final String NAVIGATION_SELECTOR = "navigationlistselector";
    public static final String NAVIGATION_ENTRY_SECTION = "navigationentrysection";
    public static final String NAVIGATION_ENTRY_SECTION_TOOLTIP = "NAVIGATION_ENTRY_SECTION_TOOTIP";
    public static final String NAVIGATION_ENTRY_SECTION_ERROR = "navigationEntrySectionError";
    private static final String NULL_ENTRY_SECTION_MSG = "MSG_NULL_ENTRY_SECTION";
    public static final String NAVIGATION_EDITOR = "MSG_NAVIGATION_EDITOR";
    private static final String NAVIGATION_EXCLUSION_NODES = "navigation_exclusion_nodes";
    private static final String EXCLUDE_NODE = "exclude_node";

    /**
     * Nodes offered by both the multiselector and the entry section dropdown; set once in onInit
     * from the system default list, minus configured exclusions.
     */
    private List<Entry> m_entrySectionItems = null;
    private PresetItemEditorHelper m_editorHelper;
    private MultiSelectorControlHelper m_multiSelectorHelper;
    /**
     * The dropdown's value is either a node name or the localized none message that heads its
     * rows.
     */
    DataDropDownList m_entrySectionDropdown = null;
    
    public PresetNavigationItemEditor()
    {
    }

    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        m_editorHelper = new PresetItemEditorHelper(this);
        // Config must be read first, because the package definition name, item definition id and
        // data binding definitions used below all come from the helper.
        m_editorHelper.readConfig();
        ConfigTargetDefinition ctd = getConfigTargetDefinition();        
        NodeSelector nodeSel = new NodeSelector(PresetUtils.getConfigBasePath(ctd), m_editorHelper.getPresetItemDefinitionId(), Context.getApplicationContext());
        m_entrySectionItems = nodeSel.getSystemDefaultList();
        // Exclusions are removed before either control is filled, so an excluded node appears
        // neither as an available item nor as an entry section.
        removeNodeExclusions();
        
        m_multiSelectorHelper = new MultiSelectorControlHelper(this, "navigationlistselector");
        m_multiSelectorHelper.getControl().setItems(MultiSelectorControlHelper.entryToStringArray(m_entrySectionItems));
        m_multiSelectorHelper.getControl().setItemsLabel(getString("MSG_AVAILABLE_LABEL"));
        m_multiSelectorHelper.getControl().setSelectedItemsLabel(getString("MSG_SELECTED_LABEL"));
        m_multiSelectorHelper.getControl().getItemsListBoxControl().setToolTip(getString("MSG_SELECTED_LABEL_TIP"));
        
        m_entrySectionDropdown = (DataDropDownList)getControl("navigationentrysection", DataDropDownList.class);
        // The dropdown rows come from the same filtered list, with a none row first.
        TableResultSet trs = getStartSections();
        m_entrySectionDropdown.getDataProvider().setScrollableResultSet(trs);
        // Starts on the none row; setPresetPackage below overwrites this when stored config data
        // names an entry node.
        m_entrySectionDropdown.setValue(getString(NULL_ENTRY_SECTION_MSG));

        
        IPresetEditorContainer editorContainer = m_editorHelper.getPresetEditorContainer();
        PresetPackage pp = editorContainer.getPresetPackage();
        // With no package yet, the controls keep these defaults until the observable delivers one.
        if(pp != null)
        {
            setPresetPackage(pp);            
        }
        // Registering last means later package changes reach update(Observable, Object), which
        // reloads both controls.
        editorContainer.getPresetPackageObservable().addObserver(this);        
    }

    
	/**
	 * Config data stays null when nothing is selected, so an empty selection is stored as no data
	 * even if an entry section was picked. The binding uses the first binding definition's id and
	 * target ids.
	 */
	public IPresetItemDataProvider.PresetItemData getPresetItemData()
    {
        String configData = null;
        if(!m_multiSelectorHelper.getSelection().isEmpty())
        {   configData = getConfigDataString();
        }
        PresetItemEditorHelper.ItemDataBindingDefinition itemdatabindingdefinition = (PresetItemEditorHelper.ItemDataBindingDefinition)m_editorHelper.getItemDataBindingDefinitions().get(0);
        IPresetItemDataProvider.ItemDataBinding itemdatabinding = new IPresetItemDataProvider.ItemDataBinding(itemdatabindingdefinition.getBindingDefinitionId(), itemdatabindingdefinition.getTargetDefinitionIds(), 3, configData);
        return new IPresetItemDataProvider.PresetItemData(m_editorHelper.getPackageDefinitionName(), m_editorHelper.getPresetItemDefinitionId(), itemdatabinding);
	}

    
    public String getPresetItemDataAsString()
    {
        return m_multiSelectorHelper.getSelectionAsString();
    }

    
    /**
     * Refreshes the helper's copy of the selection from the multiselector control.
     */
    public void update()
	{
	    m_multiSelectorHelper.updateSelection();
	}


	/**
	 * Notification from the container's package observable; the argument is expected to be the new
	 * PresetPackage.
	 */
	public void update(Observable observable, Object arg)
    {
	  setPresetPackage((PresetPackage)arg);
    }
    
    public String getDescription()
    {
        return getString("MSG_DESCRIPTION");
    }
    
    /**
     * Valid when the entry section is one of the selected nodes, or when nothing is selected and
     * the dropdown shows the none message; the error label is shown exactly when invalid. Example:
     * selected A and B with entry B is valid, and with entry C it is invalid; no selection with
     * entry A is invalid.
     */
    @SuppressWarnings("unchecked")
	public boolean getIsValid()
    {
        boolean isValid = selectedContainsEntrySection();
        showEntrySectionErrorMsg(!isValid);
        return isValid;
    }

    /**
     * Loads the stored selection and entry section into the controls; an empty or null config data
     * empties the selection and resets the dropdown.
     */
    private void setPresetPackage(PresetPackage presetPackage)
    {
        List<String[]> data = new ArrayList<String[]>();
        // Stored data is looked up by package definition name, item definition id and the first
        // binding definition's id.
        String configData = presetPackage.getConfigData(m_editorHelper.getPackageDefinitionName(), m_editorHelper.getPresetItemDefinitionId(), ((PresetItemEditorHelper.ItemDataBindingDefinition)m_editorHelper.getItemDataBindingDefinitions().get(0)).getBindingDefinitionId());

        if(configData != null && configData.length() > 0)
        {
            List<Entry> entries = NodeSelector.configDataToEntries(configData);
            Entry e;
            String[] entry;
            // Each stored entry becomes a {name, description} row; the update clause adds the row
            // that the body just built.
            for(Iterator<Entry> iterator = entries.iterator(); iterator.hasNext(); data.add(entry))
            {
                e = (Entry)iterator.next();
                entry = (new String[] { e.getName(), e.getDescription() });
            }
        }

        // The selection is replaced even with an empty list, which clears whatever an earlier
        // package had selected.
        m_multiSelectorHelper.getControl().setSelectedItems(data);
        m_multiSelectorHelper.updateSelection();
        
        String entrySection = NodeSelector.configDataToEntryNode(configData);
        if(entrySection != null && entrySection.length() > 0)
        {
            m_entrySectionDropdown.setValue(entrySection);
        }
        else
        {
            m_entrySectionDropdown.setValue(getString(NULL_ENTRY_SECTION_MSG));
        }
    }
    
    /**
     * Runs the same check as getIsValid whenever the dropdown changes, so the error label follows
     * the choice at once, then calls canCommitChanges.
     */
    public void onSelectEntrySection(Control control,  ArgumentList args)
    {
        boolean isValid = selectedContainsEntrySection();
        showEntrySectionErrorMsg(!isValid);
        canCommitChanges();
    }
    
    /**
     * Shows the entry section error label when the flag is true and hides it otherwise.
     */
    private void showEntrySectionErrorMsg(boolean b)
    {
        Label l = (Label)getControl(NAVIGATION_ENTRY_SECTION_ERROR, Label.class);
        l.setVisible(b);
    }
    
    
    /**
     * Reads both controls directly instead of the helper's selection, so it sees the current UI
     * state. Column 0 of each selected row is compared with the dropdown value by exact string
     * equality.
     */
    private boolean selectedContainsEntrySection()
    {
        boolean isValid = false;
        DataDropDownList drop = (DataDropDownList)getControl(NAVIGATION_ENTRY_SECTION, DataDropDownList.class);
        String entryNode = drop.getValue();
        MultiSelector sel = (MultiSelector)getControl(NAVIGATION_SELECTOR, MultiSelector.class);
        List list = sel.getSelectedItems();
        if(list.size() > 0)
        {
            for(Iterator<Object> iterator = list.iterator(); iterator.hasNext();)
            {
                String[] nodeInfo = (String[])iterator.next();
                if(nodeInfo[0].equals(entryNode))
                {
                    isValid = true;
                    return isValid;
                }
            }
        }
        else
        {
            //If no items selected in the multiselect box, then an Entry Node selection is still
            //required -- unless Everything is specified.
            isValid = getString(NULL_ENTRY_SECTION_MSG).equals(entryNode);
            return isValid;
        }
        return isValid;
    }
    
    /**
     * Builds a two-column name/description table with one row per node, plus a leading none row
     * whose cells are both the localized none message. A null description falls back to the name.
     * Example: nodes A (no description) and B ("Bee") give rows [none, none], [A, A], [B, Bee].
     */
    private TableResultSet getStartSections()
    {
        TableResultSet trs = null;

        List<String> names = new ArrayList<String>(10);
        List<String> descs = new ArrayList<String>(10);
        for(Iterator<Entry> iterator = m_entrySectionItems.iterator(); iterator.hasNext();)
        {
            Entry entry = iterator.next();            
            String name = entry.getName();
            String desc = entry.getDescription();
            if(desc == null)
            {
                desc = name;
            }
            names.add(name);
            descs.add(desc);
        }

        String fullTables[][] = new String[names.size() + 1][2];
        fullTables[0][0] = getString("MSG_NULL_ENTRY_SECTION");
        fullTables[0][1] = getString("MSG_NULL_ENTRY_SECTION");
        for(int i = 0; i < names.size(); i++)
        {
            fullTables[i+1][0] = (String)names.get(i);
            fullTables[i+1][1] = (String)descs.get(i);
        }

        String columns[] = new String[2];
        columns[0] = "name";
        columns[1] = "description";
        trs = new TableResultSet(fullTables, columns);

        return trs;
    }
    
    
    /**
     * Resolves the config target from the first target id of the first data binding definition;
     * returns null when the preset service has no package definition by this name.
     */
    private ConfigTargetDefinition getConfigTargetDefinition()
    {
        String packageDefinitionName = m_editorHelper.getPackageDefinitionName();
        PresetPackageDefinition ppd = m_editorHelper.getPresetEditorContainer().getPresetService().getPresetPackageDefinition(packageDefinitionName);
        if(ppd != null)
        {
            ConfigTargetDefinition ctd = ppd.getConfigTargetDefinition((String)(((PresetItemEditorHelper.ItemDataBindingDefinition)m_editorHelper.getItemDataBindingDefinitions().get(0)).getTargetDefinitionIds().get(0)));
            return ctd;
        }
        else
        {
            return null;
        }
    }
    
    /**
     * The none message is replaced by an empty string, so the display text is never saved as a
     * node name.
     */
    private String getConfigDataString()
    {
        List<Entry> entries = MultiSelectorControlHelper.StringArrayToEntry(m_multiSelectorHelper.getSelection());
        DataDropDownList drop = (DataDropDownList)getControl(NAVIGATION_ENTRY_SECTION, DataDropDownList.class);
        String entryNode = drop.getValue();
        if(getString(NULL_ENTRY_SECTION_MSG).equals(entryNode))
        {
            entryNode ="";
        }
        String configData = NodeSelector.entriesToConfigData(m_editorHelper.getPresetItemDefinitionId(), entries, entryNode);
        return configData;
    }


    /**
     * Joins the values of the navigation_exclusion_nodes children with commas, for example "a,b,",
     * and removes every node whose name occurs anywhere in that string. Matching is a substring
     * test, not a per-value comparison. With no such config element, the string is empty and only
     * a node with an empty name would match.
     */
    private void removeNodeExclusions()
    {
        IConfigElement configElem = lookupElement(NAVIGATION_EXCLUSION_NODES);
        String nodeExclusions = "";
        StringBuffer sbuf = new StringBuffer();
        if(configElem != null)
        {
            for(Iterator<IConfigElement> iterator = configElem.getChildElements(); iterator.hasNext();)
            {
                IConfigElement elem = iterator.next();
                sbuf.append(elem.getValue() + ",");
            }
        }
        nodeExclusions += sbuf.toString();
        for(Iterator<Entry> iterator = m_entrySectionItems.iterator(); iterator.hasNext();)
        {   Entry e = iterator.next();
        if(nodeExclusions != null)
            if(nodeExclusions.contains(e.getName()))
            {   iterator.remove();
            }
        }
    }
    
}
