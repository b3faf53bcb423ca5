/*
 * Provides the preset item editor for choosing templates, using a multiselector whose available
 * items come from a DQL query over sysobjects in /Templates and its subfolders. An optional
 * starts-with filter, taken from a text box by onClickStartsWith, narrows that query and is
 * cleared once the query text is built. onInit fills the available list, loads the current preset
 * package if there is one, and registers as an observer so package changes reload the selected
 * items. getPresetItemData serializes the selected names through TemplateSelector for the item's
 * first data binding, storing null config data when nothing is selected.
 */
package com.seldevia.webcomponent.library.presets.items;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.TemplateSelector;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PresetTemplateItemEditor extends Component implements IPresetItemEditor, Observer
{   public static final String TEMPLATE_LIST_ITEM = "templatelistselector";
    public static final String TEMPLATE_PANEL = "templatePanel";
    public static final String STARTSWITH = "_templateStartsWith";
    private PresetItemEditorHelper m_editorHelper;
    private MultiSelectorControlHelper m_multiSelectorHelper;
    /**
     * Filter for the next query only; buildGetAvailableQuery resets it to null after using it.
     */
    private String m_strStartsWith = null;
    /**
     * Rebuilt from scratch on each call of getAllTemplateEntries.
     */
    private List<Entry> m_allTemplateEntries = null;
    private final static String QRY_ATTR = "object_name";
    /**
     * FOLDER(..., DESCEND) matches objects in the folder and in all of its subfolders.
     */
    private static final String QRY_BASE = "SELECT r_object_id, object_name FROM dm_sysobject WHERE FOLDER('/Templates',DESCEND) ";
    private static final String QRY_STARTS_WITH = " and UPPER(object_name) like ";
    /**
     * Sorts by the first selected column, r_object_id.
     */
    private static final String QRY_ORDERBY = " order by 1";

    public void onInit(ArgumentList arglist)
    {   
        super.onInit(arglist);
        m_editorHelper = new PresetItemEditorHelper(this);
        m_editorHelper.readConfig();
        m_multiSelectorHelper = new MultiSelectorControlHelper(this,"templatelistselector");
        m_multiSelectorHelper.getControl().setItems(MultiSelectorControlHelper.entryToStringArray(getAllTemplateEntries()));
        m_multiSelectorHelper.getControl().setItemsLabel(getString("MSG_AVAILABLE_LABEL"));
        m_multiSelectorHelper.getControl().setSelectedItemsLabel(getString("MSG_SELECTED_LABEL"));
        m_multiSelectorHelper.getControl().getItemsListBoxControl().setToolTip(getString("MSG_SELECTED_LABEL_TIP"));
        
        IPresetEditorContainer editorContainer = m_editorHelper.getPresetEditorContainer();
        PresetPackage pp = editorContainer.getPresetPackage();
        if(pp != null)
        {
            setPresetPackage(pp);            
        }
        // Later package changes arrive through update(Observable, Object), which reloads the
        // selected items.
        editorContainer.getPresetPackageObservable().addObserver(this);        
    }

	public String getPresetItemDataAsString()
	{
	    return m_multiSelectorHelper.getSelectionAsString();
	}

	public void update()
    {
        // Refreshes the helper's copy of the selection from the multiselector control.
        m_multiSelectorHelper.updateSelection();
    }

    public void update(Observable observable, Object arg)
    {
      setPresetPackage((PresetPackage)arg);
    }

    public IPresetItemDataProvider.PresetItemData getPresetItemData()
    {
        List<Entry> selection = MultiSelectorControlHelper.StringArrayToEntry(m_multiSelectorHelper.getSelection());
        String configData = null;
        if(!selection.isEmpty())
        {
            configData = TemplateSelector.entriesToConfigData(m_editorHelper.getPresetItemDefinitionId(), selection);
        }
        PresetItemEditorHelper.ItemDataBindingDefinition itemdatabindingdefinition = (PresetItemEditorHelper.ItemDataBindingDefinition)m_editorHelper.getItemDataBindingDefinitions().get(0);
        IPresetItemDataProvider.ItemDataBinding itemdatabinding = new IPresetItemDataProvider.ItemDataBinding(itemdatabindingdefinition.getBindingDefinitionId(), itemdatabindingdefinition.getTargetDefinitionIds(), 3, configData);
        return new IPresetItemDataProvider.PresetItemData(m_editorHelper.getPackageDefinitionName(), m_editorHelper.getPresetItemDefinitionId(), itemdatabinding);
    }

    /**
     * Stores the typed filter and re-runs the query, replacing the available items with the
     * filtered result.
     */
    public void onClickStartsWith(Button btn, ArgumentList args)
    {
        Text txt = (Text)getControl(STARTSWITH,Text.class); 
        setStartsWith(txt.getValue());
        m_multiSelectorHelper.getControl().setItems(MultiSelectorControlHelper.entryToStringArray(getAllTemplateEntries()));
    }
    
    public String getDescription()
    {
        return getString("MSG_DESCRIPION");
    }

    @SuppressWarnings("unchecked")
	protected void setPresetPackage(PresetPackage pp)
    {
        // Selected items are cleared first, so a package without config data leaves nothing
        // selected.
        List<String[]> items = new ArrayList<String[]>();
        m_multiSelectorHelper.getControl().setSelectedItems(items);
        m_multiSelectorHelper.updateSelection();        
        String configData = pp.getConfigData(m_editorHelper.getPackageDefinitionName(), m_editorHelper.getPresetItemDefinitionId(), ((PresetItemEditorHelper.ItemDataBindingDefinition)m_editorHelper.getItemDataBindingDefinitions().get(0)).getBindingDefinitionId());
        if(configData != null && configData.length() > 0)
        {
            List<Entry> entries = TemplateSelector.configDataToEntries(configData);
            for(Iterator<Entry> iterator = entries.iterator(); iterator.hasNext();)
            {
                Entry entry = iterator.next();
                String[] newItem = new String[2];
                // The stored name fills both columns, matching the name/name rows built for the
                // available list.
                newItem[0] = entry.getName();
                newItem[1] = entry.getName();
                items.add(newItem);
            }
            m_multiSelectorHelper.getControl().setSelectedItems(items);
            m_multiSelectorHelper.updateSelection();
        }
    }

    /**
     * Each result row's object_name becomes both the name and the description of an Entry. A
     * DfException from the query is rethrown wrapped in WrapperRuntimeException. An error while
     * closing the collection is ignored, so it cannot replace the result or the original error.
     */
    protected List<Entry> getAllTemplateEntries()
    {
        m_allTemplateEntries = new ArrayList<Entry>();
        IDfCollection col = null;
        IDfQuery query = new DfQuery();
        query.setDQL(buildGetAvailableQuery());
        try
        {
            col = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
            while(col.next())
            {
                String objName = col.getString(QRY_ATTR);
                Entry e = new Entry(objName,objName);
                m_allTemplateEntries.add(e);
            }
           
        }
        catch(DfException e)
        {
            throw new WrapperRuntimeException(e);
        }

        finally
        {
            try
            {
                if(col != null)
                {
                    col.close();
                }
            }
            catch(DfException e) { }
        }
        return m_allTemplateEntries;
    }
    
    /**
     * Example: a filter of " inv " is uppercased and trimmed to "INV", escaped by the helper, and
     * appended after QRY_BASE as an UPPER(object_name) like condition, followed by order by 1.
     * Because the filter is cleared here, a later call with no new filter queries all templates.
     */
    private String buildGetAvailableQuery()
    {
        StringBuffer sb = new StringBuffer();
        sb.append(QRY_BASE);
        String startsWithVal = getStartsWith();
        if(startsWithVal != null && startsWithVal.length() > 0)
        {
            sb.append(QRY_STARTS_WITH);
            sb.append(PresetItemEditorHelper.getEscapedStartsWithQueryValue(startsWithVal.toUpperCase().trim()));
            setStartsWith(null);
        }
        sb.append(QRY_ORDERBY);
        return sb.toString();
    }
    
    private String getStartsWith()
    {
        return m_strStartsWith;        
    }
    
    private void setStartsWith(String strStartsWith)
    {
        m_strStartsWith = strStartsWith;        
    }
}
