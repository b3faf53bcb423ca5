package com.seldevia.webcomponent.library.presets;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.ListBox;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.preset.Entry;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds the selection returned by a locator as id, name and description entries, and renders it
 * into labels, list boxes and strings.
 */
public class LocatorHelper
{
	public static class ObjectEntry extends Entry
	{
		public ObjectEntry(String id, String name, String description)
		{
			super(name, description);
			m_id = id;
		}
		public String getId()
		{
			return m_id;
		}
		private String m_id = null;
	}
	
	private List<ObjectEntry> m_selection = null;
	
	public LocatorHelper()
	{
		// The selection starts as an immutable empty list, so adding to it before an update or
		// setSelection would throw.
		m_selection = Collections.emptyList();
	}
	
	/**
	 * Update the internal value store with the returning result as ObjectEntry using the nameAttr.
	 * The description will be null.
	 * @param results the return map holding the locator result
	 * @param nameAttr attribute used as name
	 */
	public void updateSelectionFromMap(Map results, String nameAttr)
	{
		LocatorItemResultSet result = (LocatorItemResultSet) results.get("_locator_sel");
    	// When the map has no locator result, the previous selection is kept. An empty result
    	// replaces it with an empty list.
    	if (result!=null)
    	{
    		m_selection = new ArrayList<ObjectEntry>();
    		if ( result.first() )
    		{
	    		do
	    		{
	    			String id = result.getPersistentObjectId();
	    			String name = (String)result.getObject(nameAttr);
	    			m_selection.add(new ObjectEntry(id, name, null)); // description does not exists
	    		}
	    		while ( result.next() );
    		}    		
    	}
	}
	
	/**
	 * Update the internal value store with the returning result as ObjectEntry using the nameAttr
	 * and the descAttr.
	 * @param results the return map holding the locator result
	 * @param nameAttr attribute used as name
	 * @param descAttr atrribute used as description
	 */
	public void updateSelectionFromMap(Map results, String nameAttr, String descAttr)
	{
		LocatorItemResultSet result = (LocatorItemResultSet) results.get("_locator_sel");
    	if (result!=null)
    	{
    		m_selection = new ArrayList<ObjectEntry>();
    		if ( result.first() )
    		{
	    		do
	    		{
	    			String id = result.getPersistentObjectId();
	    			String name = (String)result.getObject(nameAttr);
	    			String description = (String)result.getObject(descAttr);    			
	    			m_selection.add(new ObjectEntry(id, name, description));
	    		}
	    		while ( result.next() );
    		}    		
    	}
	}

	
	/**
	 * Udpate the label with all the names of the selection from the locator in the internal list.
	 * @param label
	 * @param bUseDescription set to true to get the description, otherwise the name is used
	 */
	public void updateLabelWithSelection(Label label, boolean bUseDescription)
	{
		// Entries are joined with ", ", so "a", "b" become "a, b". A null name or description
		// appends the text "null".
		StringBuilder builder = new StringBuilder("");
    	boolean bFirstItem = true;
		for (ObjectEntry entry : m_selection)
    	{
    		if (bFirstItem)
    		{
			bFirstItem = false;
    		}
    		else // if not first, append a ','
    		{
    			builder.append(", ");
    		}
    		builder.append(bUseDescription ? entry.getDescription() : entry.getName());
    	}
		label.setLabel(builder.toString());
	}

	/**
	 * Update the list box with an option for each entry of the internal list.
	 * @param listbox
	 */
	public void updateListBoxWithSelection(ListBox listbox)
	{
		List<Option> options = new ArrayList<Option>();
		for (ObjectEntry entry : m_selection)
    	{
			Option option = new Option();
			option.setLabel(entry.getName());			
			option.setToolTip(entry.getName());
			option.setValue(entry.getId());
    		options.add(option);
    	}
		listbox.setOptions(options);
	}
	
	public String getSelectionIdsAsString()
	{
		return getListAsString(getSelectionIds());
	}

	public String getSelectionNamesAsString()
	{
		return getListAsString(getSelectionNames());
	}
	
	
	/**
	 * Set the internal list.
	 * @param selection
	 */
	public void setSelection(List<ObjectEntry> selection)
	{
		// The list is copied, so later changes to the caller's list do not reach this helper; a
		// null list throws.
		m_selection = new ArrayList<ObjectEntry>(selection);
	}
	
	public List<ObjectEntry> getSelection()
	{
		return m_selection;
	}
	
	public void clearSelection()
	{
		m_selection = Collections.emptyList();
	}
	
	/**
	 * Get the list of IDs from the stored selection.
	 */
	public List<String> getSelectionIds()
	{
		List<String> ids = new ArrayList<String>();
		for (ObjectEntry entry : m_selection)
    	{
			ids.add(entry.getId());
    	}
		return ids;
	}
	
	/**
	 * Get the list of names from the stored selection.
	 */
	public List<String> getSelectionNames()
	{
		List<String> names = new ArrayList<String>();
		for (ObjectEntry entry : m_selection)
    	{
			names.add(entry.getName());
    	}
		return names;
	}
	
	/**
	 * Builds a qualification such as "dm_folder where object_name='O''Neil'"; only the name is
	 * quote-escaped, while type and column go in as given.
	 */
	public String getIdFromName(Component component, String name, String type, String column)
	{
		String id = "";
		try
		{
			id = component.getDfSession().getIdByQualification(type+" where "+column+"='"+escapeQuotes(name)+"'").toString();
		}
		catch(DfException e)
		{
			throw new WrapperRuntimeException (e);
		}
		return id;
	}
	
	public static List<Entry> objectEntryToEntry ( List<ObjectEntry> locatorList )
	{
		List<Entry> entryList = new ArrayList<Entry>();
		for (ObjectEntry objentry : locatorList)
    	{
			// Uses the name as both name and description of the entry.
			entryList.add(new Entry(objentry.getName(), objentry.getName()));
    	}
		return entryList;
	}

	public static List<Entry> objectEntryToEntryId ( List<ObjectEntry> locatorList )
	{
		List<Entry> entryIdList = new ArrayList<Entry>();
		for (ObjectEntry objentry : locatorList)
		{
			entryIdList.add(new Entry(objentry.getId(), objentry.getId()));
		}
		return entryIdList;
	}

	public static List<Entry> objectEntryToAclEntry ( Component component, List<ObjectEntry> locatorList )
	{
		List<Entry> entryList = new ArrayList<Entry>();
		for (ObjectEntry objentry : locatorList)
    	{
			entryList.add(LocatorHelper.getEntryFromAclId(component, objentry.getId()));
    	}
		return entryList;
	}

	
	/**
	 * A null id or an unknown ACL still gives an Entry, with null name and domain.
	 */
	private static Entry getEntryFromAclId(Component component, String id)
	{
		String name = null;
		String domain = null;
		try
    	{
	    	if (id != null)
	    	{
	    		IDfACL acl = (IDfACL)component.getDfSession().getObjectByQualification("dm_acl where r_object_id='"+escapeQuotes(id)+"'");
	    		if (acl!=null)
		    	{
		    		name = acl.getObjectName();
		    		domain = acl.getDomain();
		    		// replace the docbase owner name by dm_dbo
		    		if (component.getDfSession().getDocbaseOwnerName().equalsIgnoreCase(domain))
		    			domain = "dm_dbo";
		    	}
	    		
	    	}
    	}
    	catch (DfException dfe)
    	{
    		throw new WrapperRuntimeException(dfe);    		
    	}
    	return new Entry(name, domain);
	}
	
	// doubles single quotes so a value stays inside its DQL string literal
	private static String escapeQuotes(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Joins with ", "; an empty list gives "".
	 */
	private static String getListAsString(List<String> list)
	{
		StringBuilder builder = new StringBuilder("");
    	boolean bFirstItem = true;
		for (String str : list)
    	{
    		if (bFirstItem)
    		{
			bFirstItem = false;
    		}
    		else // if not first, append a ','
    		{
    			builder.append(", ");
    		}
    		builder.append(str);
    	}
		return builder.toString();
	}
}
