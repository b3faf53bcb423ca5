/*
 * Lets the user pick workflow templates for a preset item. On init it loads template names through
 * a UserWorkflowTemplateLocatorQuery on dm_process objects matching r_definition_state=2, using
 * each name as both value and label. It restores the selection from the package's config data for
 * the first binding definition only. It observes the container so a new package replaces the
 * selection. Here the name prefix stays set after a search, so later reloads keep it.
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
import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.Selector;
import com.seldevia.web.preset.TemplateSelector;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;
import com.seldevia.webcomponent.library.workflow.UserWorkflowTemplateLocatorQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PresetWorkflowItemEditor extends Component implements IPresetItemEditor, Observer
{
	public static final String WORKFLOW_LIST_ITEM = "workflowlistselector";
	public static final String WORKFLOW_PANEL = "workflowPanel";
	public static final String STARTSWITH = "_workflowStartsWith";

	private PresetItemEditorHelper m_editorHelper;

	private MultiSelectorControlHelper m_multiSelectorHelper;

	private String m_strStartsWith;

	/**
	 * Created on the first query and reused afterwards; only the name prefix changes between
	 * calls.
	 */
	private UserWorkflowTemplateLocatorQuery m_workflowTemplateQuery;

	private static final String QRY_ATTR = "object_name";

	public PresetWorkflowItemEditor()
	{
		m_strStartsWith = null;
		m_workflowTemplateQuery = null;
	}

	public void onInit(ArgumentList arglist)
	{
		super.onInit(arglist);
		m_editorHelper = new PresetItemEditorHelper(this);
		m_editorHelper.readConfig();
		m_multiSelectorHelper = new MultiSelectorControlHelper(this, WORKFLOW_LIST_ITEM);
		m_multiSelectorHelper.getControl().setItems(MultiSelectorControlHelper.entryToStringArray(getAllWorkflowTemplateEntries()));
		m_multiSelectorHelper.getControl().setItemsLabel(getString("MSG_AVAILABLE_LABEL"));
		m_multiSelectorHelper.getControl().setSelectedItemsLabel(getString("MSG_SELECTED_LABEL"));
		IPresetEditorContainer container = m_editorHelper.getPresetEditorContainer();
		PresetPackage presetPackage = container.getPresetPackage();
		if(presetPackage != null)
			setPresetPackage(presetPackage);
		container.getPresetPackageObservable().addObserver(this);
	}

	public String getPresetItemDataAsString()
	{
		return m_multiSelectorHelper.getSelectionAsString();
	}

	public void update()
	{
		m_multiSelectorHelper.updateSelection();
	}

	public void update(Observable observable, Object arg)
	{
		PresetPackage presetPackage = (PresetPackage)arg;
		setPresetPackage(presetPackage);
	}

	/**
	 * Always builds exactly one binding, from the first binding definition, so it never returns
	 * null. An empty selection gives null config data for that binding.
	 */
	public IPresetItemDataProvider.PresetItemData getPresetItemData()
	{
		List<Entry> newSelection = MultiSelectorControlHelper.StringArrayToEntry(m_multiSelectorHelper.getSelection());
		IPresetItemDataProvider.PresetItemData presetItemData = null;
		String configData = null;
		if(!newSelection.isEmpty())
			configData = Selector.entriesToConfigData(m_editorHelper.getPresetItemDefinitionId(), newSelection);
		PresetItemEditorHelper.ItemDataBindingDefinition itemDataBindingDef = (PresetItemEditorHelper.ItemDataBindingDefinition)m_editorHelper.getItemDataBindingDefinitions().get(0);
		IPresetItemDataProvider.ItemDataBinding itemDataBinding = new IPresetItemDataProvider.ItemDataBinding(itemDataBindingDef.getBindingDefinitionId(), itemDataBindingDef.getTargetDefinitionIds(), 3, configData);
		presetItemData = new IPresetItemDataProvider.PresetItemData(m_editorHelper.getPackageDefinitionName(), m_editorHelper.getPresetItemDefinitionId(), itemDataBinding);
		return presetItemData;
	}

	/**
	 * Unlike the type editor, the prefix is kept, so each later reload of the available list stays
	 * filtered by it.
	 */
	public void onClickStartsWith(Button ctrl, ArgumentList args)
	{
		Text text = (Text)getControl(STARTSWITH, com.seldevia.web.form.control.Text.class);
		String strStartsWith = text.getValue();
		setStartsWith(strStartsWith);
		m_multiSelectorHelper.getControl().setItems(MultiSelectorControlHelper.entryToStringArray(getAllWorkflowTemplateEntries()));
	}

	public String getDescription()
	{
		return getString("MSG_DESCRIPION");
	}

	/**
	 * The selection is cleared and synced first, so missing or empty config data leaves nothing
	 * selected. The entries are then set only when config data is present.
	 */
	protected void setPresetPackage(PresetPackage presetPackage)
	{
		List<String[]> selectedItems = new ArrayList<String[]>();
		m_multiSelectorHelper.getControl().setSelectedItems(selectedItems);
		m_multiSelectorHelper.updateSelection();
		PresetItemEditorHelper.ItemDataBindingDefinition itemDataBindingDef = (PresetItemEditorHelper.ItemDataBindingDefinition)m_editorHelper.getItemDataBindingDefinitions().get(0);
		String configData = presetPackage.getConfigData(m_editorHelper.getPackageDefinitionName(), m_editorHelper.getPresetItemDefinitionId(), itemDataBindingDef.getBindingDefinitionId());
		if(configData != null && configData.length() > 0)
		{
			Entry entry;
			// Each restored template uses its name as both value and label, like the rows loaded
			// by getAllWorkflowTemplateEntries.
			for(Iterator iter2 = TemplateSelector.configDataToEntries(configData).iterator(); iter2.hasNext(); selectedItems.add(new String[] {
							entry.getName(), entry.getName()
			}))
			{
				entry = (Entry)iter2.next();
			}

			m_multiSelectorHelper.getControl().setSelectedItems(selectedItems);
			m_multiSelectorHelper.updateSelection();
		}
	}

	/**
	 * Each result row adds one entry whose name and description are both object_name. A
	 * DfException is rethrown unchecked, and an error while closing the collection is ignored.
	 */
	protected List<Entry> getAllWorkflowTemplateEntries()
	{
		List typeEntries = new ArrayList();
		IDfCollection result = null;
		IDfQuery query = new DfQuery();
		query.setDQL(buildGetAvailableQuery());
		try
		{
			result = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
			for(; result.next(); typeEntries.add(new Entry(result.getString("object_name"), result.getString("object_name"))));
		}
		catch(DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
		finally
		{
			try
			{
				if(result != null)
					result.close();
			}
			catch(DfException dfexception) { }
		}
		return typeEntries;
	}

	private String buildGetAvailableQuery()
	{
		if(m_workflowTemplateQuery == null)
		{
			m_workflowTemplateQuery = new UserWorkflowTemplateLocatorQuery();
			m_workflowTemplateQuery.setViewDocbaseType("dm_process");
			m_workflowTemplateQuery.addWhereClause("AND", new ParsedExpression("r_definition_state=2"));
		}
		// The prefix is set on every call before getStatement, so the statement reflects the
		// current value of m_strStartsWith.
		m_workflowTemplateQuery.setNameStartsWith(getStartsWith());
		return m_workflowTemplateQuery.getStatement();
	}

	private String getStartsWith()
	{
		return m_strStartsWith;
	}

	private void setStartsWith(String startsWith)
	{
		m_strStartsWith = startsWith;
	}
}
