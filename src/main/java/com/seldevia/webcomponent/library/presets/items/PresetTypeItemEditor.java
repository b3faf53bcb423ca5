/*
 * Lets the user pick object types for a preset item, with one list of types for each binding
 * definition, where the definition id is used as a supertype. On init it reads the item config and
 * fills the filter drop-down from the binding definitions, making the first one the active filter.
 * It then loads the available types with a DQL query for that filter and restores any selection
 * from the container's preset package. It observes the container so a newly loaded package
 * replaces the selection. When data is requested, the selected types are split by supertype into
 * one binding per definition; the filter and prefix fields shape each query.
 */
package com.seldevia.webcomponent.library.presets.items;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.ServerUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.TypeSelector;
import com.seldevia.webcomponent.library.presets.IPresetEditorContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class PresetTypeItemEditor extends Component implements IPresetItemEditor, Observer
{
	public static final String TYPE_SELECTOR = "typelistselector";
	public static final String TYPE_PANEL = "typePanel";
	public static final String STARTSWITH = "_typeStartsWith";
	public static final String TYPE_FILTER = "_typeFilter";

	private PresetItemEditorHelper m_editorHelper;

	private MultiSelectorControlHelper m_multiSelectorHelper;

	private String m_strStartsWith;

	// cache of all types to query type name->description with method getTypeDescription()
	private List<Entry> m_allTypeEntries;

	private String m_filterType;

	/**
	 * Subtypes hidden from the available list, but only while the filter type is dm_document; see
	 * isCollaberationType.
	 */
	private HashSet<String> m_dmDocumentExcludeSet = new HashSet<String>(Arrays.asList(new String[]{"dmc_comment", "dmc_notepage", "dmc_richtext"}));

	/**
	 * Subtypes hidden from the available list, but only while the filter type is dm_folder.
	 */
	private HashSet<String> m_dmFolderExcludeSet = new HashSet<String>(Arrays.asList(new String[]{"dmc_room", "dmc_topic", "dmc_discussion"}));

	private static final String QRY_ATTR = "b.label_text";

	/**
	 * Followed by the upper-cased, trimmed and escaped prefix, so the label match ignores case.
	 */
	private static final String QRY_STARTS_WITH = " AND UPPER(b.label_text) like ";

	private static final String QRY_ORDERBY = " order by 1";

	public PresetTypeItemEditor()
	{
		m_strStartsWith = null;
		m_allTypeEntries = null;
		m_filterType = null;
	}

	/**
	 * initTypeFilter must run after readConfig, because its options come from the binding
	 * definitions. It must also run before the first getCurrentTypeEntries, because it sets the
	 * filter type, and buildGetAvailableQuery calls replace on that value.
	 */
	public void onInit(ArgumentList arglist)
	{
		super.onInit(arglist);
		m_editorHelper = new PresetItemEditorHelper(this);
		m_editorHelper.readConfig();
		initTypeFilter();

		m_multiSelectorHelper = new MultiSelectorControlHelper(this, TYPE_SELECTOR);
		m_multiSelectorHelper.getControl().setItems(MultiSelectorControlHelper.entryToStringArray(getCurrentTypeEntries()));
		m_multiSelectorHelper.getControl().setItemsLabel(getString("MSG_AVAILABLE_LABEL"));
		m_multiSelectorHelper.getControl().setSelectedItemsLabel(getString("MSG_SELECTED_LABEL"));
		IPresetEditorContainer container = m_editorHelper.getPresetEditorContainer();
		PresetPackage presetPackage = container.getPresetPackage();
		// With no package yet, the selection stays empty until the observer callback delivers one.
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

	/**
	 * The observable's argument is cast straight to PresetPackage, so it must be the new package.
	 */
	public void update(Observable observable, Object arg)
	{
		PresetPackage presetPackage = (PresetPackage)arg;
		setPresetPackage(presetPackage);
	}

	/**
	 * Each binding definition keeps only the selected entries that are subtypes of its id. For
	 * example, a selection of a document subtype and a folder subtype gives the dm_document
	 * binding only the first. A binding with no match is still added with null config data. The
	 * result is null only when there are no binding definitions.
	 */
	public IPresetItemDataProvider.PresetItemData getPresetItemData()
	{
		List<Entry> newSelection = MultiSelectorControlHelper.StringArrayToEntry(m_multiSelectorHelper.getSelection());
		IPresetItemDataProvider.PresetItemData presetItemData = null;
		List<IPresetItemDataProvider.ItemDataBinding> itemDataBindings = new ArrayList<IPresetItemDataProvider.ItemDataBinding>();
		PresetItemEditorHelper.ItemDataBindingDefinition itemDataBindingDef;
		for(Iterator iter = m_editorHelper.getItemDataBindingDefinitions().iterator(); iter.hasNext();)
		{
			itemDataBindingDef = (PresetItemEditorHelper.ItemDataBindingDefinition)iter.next();
			List<Entry> superTypeEntries = getEntriesForSuperType(newSelection, itemDataBindingDef.getBindingDefinitionId());
			String configData = null;
			if(!superTypeEntries.isEmpty())
				configData = TypeSelector.entriesToConfigData(m_editorHelper.getPresetItemDefinitionId(), superTypeEntries);
			itemDataBindings.add(new IPresetItemDataProvider.ItemDataBinding(itemDataBindingDef.getBindingDefinitionId(), itemDataBindingDef.getTargetDefinitionIds(), 3, configData));
		}

		if(!itemDataBindings.isEmpty())
			presetItemData = new IPresetItemDataProvider.PresetItemData(m_editorHelper.getPackageDefinitionName(), m_editorHelper.getPresetItemDefinitionId(), itemDataBindings);
		return presetItemData;
	}

	public void onClickStartsWith(Button ctrl, ArgumentList args)
	{
		// The prefix is set only for this one reload and cleared right after. A later filter
		// change therefore lists every type again.
		Text text = (Text)getControl(STARTSWITH, com.seldevia.web.form.control.Text.class);
		String strStartsWith = text.getValue();
		setStartsWith(strStartsWith);
		m_multiSelectorHelper.getControl().setItems(MultiSelectorControlHelper.entryToStringArray(getCurrentTypeEntries()));
		setStartsWith(null);
	}

	/**
	 * Changing the filter reloads only the available list; items already selected stay selected.
	 */
	public void onClickTypeFilter(DataDropDownList ctrl, ArgumentList args)
	{
		DataDropDownList ddlist = (DataDropDownList)getControl(TYPE_FILTER, com.seldevia.web.form.control.Text.class);
		String strFilterType = ddlist.getValue();
		setFilterType(strFilterType);
		m_multiSelectorHelper.getControl().setItems(MultiSelectorControlHelper.entryToStringArray(getCurrentTypeEntries()));
	}

	public String getDescription()
	{
		return getString("MSG_DESCRIPION");
	}

	/**
	 * Rebuilds the whole selection from every binding's stored config data, so a package with no
	 * data leaves it empty. When a description is shared by several types, the label gets the name
	 * appended, as in "Contract (my_contract)".
	 */
	protected void setPresetPackage(PresetPackage presetPackage)
	{
		List<String[]> selectedItems = new ArrayList<String[]>();
		PresetItemEditorHelper.ItemDataBindingDefinition itemDataBindingDef;
		for(Iterator iter = m_editorHelper.getItemDataBindingDefinitions().iterator(); iter.hasNext();)
		{
			itemDataBindingDef = (PresetItemEditorHelper.ItemDataBindingDefinition)iter.next();
			String supertype = itemDataBindingDef.getBindingDefinitionId();
			String configData = presetPackage.getConfigData(m_editorHelper.getPackageDefinitionName(), m_editorHelper.getPresetItemDefinitionId(), itemDataBindingDef.getBindingDefinitionId());
			if(configData != null && configData.length() > 0)
			{
				List cachedEntries = TypeSelector.configDataToEntries(configData, supertype, null);
				// Must come before the isDuplicateEntryDescription checks below, which read the
				// marks set here.
				m_editorHelper.markDuplicateEntryDescriptions(cachedEntries);
				Entry entry;
				for(Iterator iter2 = cachedEntries.iterator(); iter2.hasNext();)
				{
					entry = (Entry)iter2.next();
					String name = entry.getName();
					String description = entry.getDescription();
					if(m_editorHelper.isDuplicateEntryDescription(description))
						description = (new StringBuilder()).append(description).append(" (").append(name).append(")").toString();
					selectedItems.add(new String[] {
									name, description
					});
				}

			}
		}

		m_multiSelectorHelper.getControl().setSelectedItems(selectedItems);
		m_multiSelectorHelper.updateSelection();
	}

	/**
	 * Runs the query for the current filter and prefix, drops the hidden subtypes, then lets the
	 * helper record shared descriptions. A DfException from the query is rethrown unchecked. An
	 * error while closing the collection is ignored so it cannot mask the result.
	 */
	protected List<Entry> getCurrentTypeEntries()
	{
		List typeEntries = new ArrayList();
		IDfCollection result = null;
		IDfQuery query = new DfQuery();
		query.setDQL(buildGetAvailableQuery(getFilterType(), getStartsWith()));
		try
		{
			result = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
			while(result.next())
			{
				String typeName = result.getString("type_name");
				String typeDesc = result.getString("label_text");
				if(isCollaberationType(typeName))
					continue;
				typeEntries.add(new Entry(typeName, typeDesc));
			}

			m_editorHelper.updateDuplicateDescriptions(typeEntries);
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

	/**
	 * Does a linear search of the cached type list. When no type matches, the type name itself is
	 * returned.
	 */
	protected String getTypeDescription(String strType)
	{
		String desc = strType;
		Entry typeDesc;
		for(Iterator it = getAllTypeEntries().iterator(); it.hasNext();)
		{
			typeDesc = (Entry)it.next();
			if(typeDesc.getName().equals(strType))
			{
				desc = typeDesc.getDescription();
				break;
			}
		}

		return desc;
	}

	/**
	 * The full type list is loaded on the first call and cached in the field for the life of the
	 * component.
	 */
	protected List<Entry> getAllTypeEntries()
	{
		if(m_allTypeEntries == null)
			try
			{
				List allTypes = TypeUtil.getTypeList(null, null);
				m_allTypeEntries = new ArrayList();
				TypeUtil.TypeItem item;
				// The update part of the loop adds the entry after each item is fetched in the
				// body.
				for(Iterator iter = allTypes.iterator(); iter.hasNext(); m_allTypeEntries.add(new Entry(item.getName(), item.getDescription())))
				{
					item = (TypeUtil.TypeItem)iter.next();
				}

			}
			catch(DfException ex)
			{
				throw new WrapperRuntimeException(ex);
			}
		return m_allTypeEntries;
	}

	/**
	 * For dm_folder, dm_cabinet and any type whose supertype string contains 'dm_cabinet' are
	 * rejected before the subtype check. Every other supertype uses TypeUtil.isSubtypeOf alone.
	 */
	protected static List<Entry> getEntriesForSuperType(List<Entry> entries, String superType)
	{
		List superTypeEntries = new ArrayList();
		Entry entry;
		for(Iterator iter = entries.iterator(); iter.hasNext();)
		{
			entry = (Entry)iter.next();
			String name = entry.getName();
			boolean isSubType = false;
			if(superType.equalsIgnoreCase("dm_folder"))
			{
				if(!name.equalsIgnoreCase("dm_cabinet"))
				{
					String superTypes = TypeUtil.getSuperTypes(name);
					if(!superTypes.contains("'dm_cabinet'"))
						isSubType = TypeUtil.isSubtypeOf(name, superType);
				}
			} else
			{
				isSubType = TypeUtil.isSubtypeOf(name, superType);
			}
			if(isSubType)
				superTypeEntries.add(entry);
		}

		return superTypeEntries;
	}

	/**
	 * The first binding definition becomes the default filter. Each option label comes from
	 * getTypeDescription, which triggers the one-time load of all types.
	 */
	private void initTypeFilter()
	{
		List options = new ArrayList();
		DataDropDownList ddlist = (DataDropDownList)getControl(TYPE_FILTER, com.seldevia.web.form.control.databound.DataDropDownList.class);
		PresetItemEditorHelper.ItemDataBindingDefinition itemDataBindingDef;
		Option option;
		boolean firstEntry = true;
		for(Iterator iter = m_editorHelper.getItemDataBindingDefinitions().iterator(); iter.hasNext();)
		{
			itemDataBindingDef = (PresetItemEditorHelper.ItemDataBindingDefinition)iter.next();
			String bindingDefinitionId = itemDataBindingDef.getBindingDefinitionId();
			if(firstEntry)
			{
				setFilterType(bindingDefinitionId);
				firstEntry = false;
			}
			option = new Option();
			option.setValue(bindingDefinitionId);
			option.setLabel(getTypeDescription(bindingDefinitionId));
			options.add(option);
		}

		ddlist.setOptions(options);
	}

	/**
	 * When ServerUtil.compareDocbaseVersion(4, 2) is true, the type names are joined to
	 * dmi_dd_type_info labels in the locale's language. Otherwise the type name serves as both
	 * name and label. Both branches select only subtypes of the filter and exclude the formal
	 * record types; the prefix is optional; rows are ordered by the first column.
	 */
	private static String buildGetAvailableQuery(String filterType, String startsWith)
	{
		StringBuilder queryBuffer = new StringBuilder();
		String language = LocaleService.getLocale().getLanguage();
		// the filter type comes from a request value; quotes are doubled for the DQL literal
		String escapedFilterType = filterType.replace("'", "''");
		if(ServerUtil.compareDocbaseVersion(4, 2))
		{
			queryBuffer.append("SELECT ALL b.type_name AS type_name, b.label_text AS label_text ");
			queryBuffer.append(" FROM dmi_type_info a, dmi_dd_type_info b ");
			queryBuffer.append(" WHERE ANY a.r_supertype=").append("'").append(escapedFilterType).append("'");
			queryBuffer.append(" AND a.r_type_name = b.type_name");
			queryBuffer.append(" AND NOT ANY r_supertype = 'dmc_rm_formal_record' AND NOT ANY r_supertype = 'dmc_rm_formal_rec_structure'");
			// Cabinets are left out when folders are listed, matching the check in
			// getEntriesForSuperType.
			if(filterType.equalsIgnoreCase("dm_folder"))
				queryBuffer.append(" AND NOT ANY a.r_supertype = ").append("'dm_cabinet'");
			// Restricts labels to the language of the current locale, so each type yields one row.
			queryBuffer.append(" AND b.nls_key = ").append("'").append(language).append("'");
			queryBuffer.append(" AND b.business_policy_id = '0000000000000000' AND NOT (b.life_cycle = 3)");
		} else
		{
			queryBuffer.append("SELECT  ALL r_type_name AS type_name, r_type_name AS label_text ");
			queryBuffer.append(" FROM dmi_type_info ");
			queryBuffer.append(" WHERE ANY r_supertype=").append("'").append(escapedFilterType).append("'");
			queryBuffer.append(" AND NOT ANY r_supertype = 'dmc_rm_formal_record' AND NOT ANY r_supertype = 'dmc_rm_formal_rec_structure'");
			if(filterType.equalsIgnoreCase("dm_folder"))
				queryBuffer.append(" AND NOT ANY r_supertype = ").append("'dm_cabinet'");
		}
		// A null or empty prefix adds no condition.
		if(startsWith != null && startsWith.length() > 0)
		{
			queryBuffer.append(QRY_STARTS_WITH);
			queryBuffer.append(PresetItemEditorHelper.getEscapedStartsWithQueryValue(startsWith.toUpperCase().trim()));
		}
		queryBuffer.append(" order by 1");
		return queryBuffer.toString();
	}

	/**
	 * The result depends on the current filter; under any other filter, no type is hidden.
	 */
	private boolean isCollaberationType(String strType)
	{
		return getFilterType().equalsIgnoreCase("dm_document") && m_dmDocumentExcludeSet.contains(strType) || getFilterType().equalsIgnoreCase("dm_folder") && m_dmFolderExcludeSet.contains(strType);
	}

	private String getFilterType()
	{
		return m_filterType;
	}

	private void setFilterType(String filterType)
	{
		m_filterType = filterType;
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
