/*
 * Holds the locator list of a selection dialog, built from an XML string and written back to XML.
 * parseSelectionDialogData reads each locator element and passes it to the private addLocator,
 * which builds a locator of the matching type and inserts it at the position given by its id.
 * deleteLocator, updateLocator and getLocator(int) likewise treat a locator id as its list
 * position, so ids and positions must stay equal. One multi-selection flag covers the whole dialog
 * and toXML copies it onto every locator. Label translation runs in order: setLocatorsNlsString
 * assigns the keys, then resolveLocatorsNlsString or updateNlsProperties uses them.
 */
package com.seldevia.imaging.processmanager.configuration.data.selector;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationProcessor;
import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class represents the configuration data of the SelectionDialog component
 *
 */
public class SelectionDialogData implements Serializable
{
	/**
	 * List position doubles as the locator id, e.g. the locator at index 2 has id "2".
	 */
	private List<ITaskSpaceLocatorConfigData> m_locators = new ArrayList<ITaskSpaceLocatorConfigData>(); //multiple locator are possible

	/**
	 * Dialog-wide flag; toXML copies it onto every locator, overriding each locator's own value.
	 */
	private boolean m_bMultiSelection = false; //indicate whether the selection dialog is single select or multiple select

	public static final String TYPE_IMPORTEDOBJECT        = "importedobject"; //locator types
	public static final String TYPE_SEARCHVIEW            = "searchview";
	public static final String TYPE_FOLDERVIEW            = "folderview";
	public static final String TYPE_OPENITEM              = "openitem";

	public SelectionDialogData()
	{
	}

	public void parseSelectionDialogData(String data) throws ConfigServiceException
	{
		Document doc = TaskSpaceApplicationProcessor.getDocument(data);

		Element rootElement = doc.getDocumentElement();
		NodeList locators = rootElement.getElementsByTagName("locator");
		for (int i = 0; i < locators.getLength(); i++)
		{
			Element locator = (Element)locators.item(i);

			Node idNode = locator.getElementsByTagName("locator_id").item(0);
			Node typeNode = locator.getElementsByTagName("locator_type").item(0);
			Node labelNode = locator.getElementsByTagName("locator_label").item(0);
			Node multiSelectNode = locator.getElementsByTagName("locator_multiselect").item(0);
			Node paramNode = locator.getElementsByTagName("locator_params").item(0);

			String id = TaskSpaceUtil.getValue(idNode);
			String isMultiSelect = TaskSpaceUtil.getValue(multiSelectNode);

			// Each locator_id must be a decimal integer, or Integer.parseInt throws
			// NumberFormatException. Ids are inserted in document order at that position, so they
			// must run 0, 1, 2… and never exceed the current size, or List.add throws
			// IndexOutOfBoundsException. Boolean.valueOf yields true only for "true" in any case,
			// and false otherwise, null included.
			addLocator(Integer.parseInt(id), id, TaskSpaceUtil.getValue(typeNode), TaskSpaceUtil.getValue(labelNode), Boolean.valueOf(isMultiSelect), (Element)paramNode);
		}
	}

	/**
	 * Each call overwrites m_bMultiSelection, so after parsing, the dialog flag equals the last
	 * locator's locator_multiselect value. Type matching is case-sensitive, and an unknown type
	 * leaves locator null, so the entry is dropped without error.
	 */
	private void addLocator(int index, String id, String type, String label, Boolean multiSelection, Element params) throws ConfigServiceException
	{
		Element param = params;
		m_bMultiSelection = multiSelection;

		ITaskSpaceLocatorConfigData locator = null;
		if (type.equals(TYPE_IMPORTEDOBJECT))
			locator = new LocatorConfigDataImportedObject(id, type, null, label, multiSelection, param);
		else if (type.equals(TYPE_SEARCHVIEW))
			locator = new LocatorConfigDataSearchView(id, type, null, label, multiSelection, param);
		else if (type.equals(TYPE_FOLDERVIEW))
			locator = new LocatorConfigDataFolderView(id, type, null, label, multiSelection, param);
		else if (type.equals(TYPE_OPENITEM))
			locator = new LocatorConfigDataOpenItem(id, type, null, label, multiSelection, param);

		if (locator != null)
		{
			// Params are parsed before insertion, so if parseLocatorParams throws, the list is
			// left unchanged.
			locator.parseLocatorParams();
			m_locators.add(index, locator);
		}
	}
	 
	/**
	 * Does not renumber later locators, so the caller must keep each id equal to its new position;
	 * index must lie between 0 and the list size.
	 */
	public void addLocator(int index, ITaskSpaceLocatorConfigData newLocator)
	{
		m_locators.add(index, newLocator);
	}

	/**
	 * Ids are list positions; they are removed from the highest position down, so a removal never
	 * shifts an entry that is still to be removed.
	 */
	public void deleteLocator(String[] selectedIds)
	{
		
		// Example: ids {"2","0"} on a list of four sort to [0,2]; position 2 goes first, then 0,
		// leaving the former entries 1 and 3.
		List<Integer> indexes = new ArrayList<Integer>();
		for (String id : selectedIds)
			indexes.add(Integer.valueOf(id));
		Collections.sort(indexes);
		for (int i = indexes.size() - 1; i >= 0; i--)
			m_locators.remove(indexes.get(i).intValue()); 

		//re-set the ids for all locators after the deletion
		if (m_locators.size() > 0)
		{
			// Renumbers so ids match positions again; in the example above, the former entries 1
			// and 3 become ids "0" and "1".
			int i = 0;
			for (ITaskSpaceLocatorConfigData data : m_locators)
			{
				data.setLocatorId(String.valueOf(i));
				i++;
			}
		}
	}

	/**
	 * The locator's id is used as the position to replace, so a non-numeric id throws
	 * NumberFormatException and an out-of-range one throws IndexOutOfBoundsException.
	 */
	public void updateLocator(ITaskSpaceLocatorConfigData updatedLocator)
	{
		String id = updatedLocator.getLocatorId();
		m_locators.set(Integer.valueOf(id).intValue(), updatedLocator); 
	}

	/**
	 * Wraps the locators' XML in one selection_dialog_box element; with no locators the result is
	 * "<selection_dialog_box></selection_dialog_box>". Note this changes each locator's
	 * multi-select flag as a side effect.
	 */
	public String toXML()
	{
		StringBuffer xmlBuffer = new StringBuffer();

		xmlBuffer.append("<").append("selection_dialog_box").append(">");

		for (ITaskSpaceLocatorConfigData locator : m_locators)
		{
			locator.setLocatorMultiSelect(m_bMultiSelection); //ensure that all locator data use the same multiselection flag as configured
			xmlBuffer.append(locator.toXML());
		}

		xmlBuffer.append("</").append("selection_dialog_box").append(">");

		return xmlBuffer.toString();
	}

	/**
	 * Returns the field itself, so a caller's changes to the list alter this object.
	 */
	public List<ITaskSpaceLocatorConfigData> getLocators()
	{
		return m_locators;
	}

	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public ITaskSpaceLocatorConfigData getLocator(int index)
	{
		ITaskSpaceLocatorConfigData locator = null;
		if (index>=0 && index<m_locators.size())
			return m_locators.get(index);

		return locator;
	}

	/**
	 * Linear search for the first locator whose id string equals id; null id or no match gives
	 * null.
	 */
	public ITaskSpaceLocatorConfigData getLocator(String id)
	{
		ITaskSpaceLocatorConfigData locator = null;
		for (ITaskSpaceLocatorConfigData data : m_locators)
		{
			if (data!=null && id!=null && id.equals(data.getLocatorId()))
			{
				locator = data;
				break;
			}
		}

		return locator;
	}

	public boolean isOnlyOneLocator()
	{
		boolean bIsOneLocator = false;
		if (m_locators!=null && m_locators.size()==1)
			bIsOneLocator = true;

		return bIsOneLocator;
	}

	public int getLocatorCount()
	{
		int count = 0;
		if (m_locators != null)
			count = m_locators.size();

		return count;
	}

	/**
	 * Type comparison here ignores case, unlike the case-sensitive match in addLocator.
	 */
	public int getLocatorImportedObjectCount()
	{
		int count = 0;
		if (m_locators != null)
			for (ITaskSpaceLocatorConfigData info : m_locators)
				if (TYPE_IMPORTEDOBJECT.equalsIgnoreCase(info.getLocatorType()))
					count++;

		return count;
	}

	public List<ITaskSpaceLocatorConfigData> getLocatorsImportedObject()
	{
		List<ITaskSpaceLocatorConfigData> locators = new ArrayList<ITaskSpaceLocatorConfigData>();
		if (m_locators != null)
			for (ITaskSpaceLocatorConfigData info : m_locators)
				if (TYPE_IMPORTEDOBJECT.equalsIgnoreCase(info.getLocatorType()))
					locators.add(info);

		return locators;
	}

	public boolean isMultiSelection()
	{
		return m_bMultiSelection;
	}

	public void setMultiSelection(boolean isMultiSelection)
	{
		m_bMultiSelection = isMultiSelection;
	}
	
	/**
	 * Compares every pair of locators, ignoring case, so labels "Search" and "search" give true.
	 * The self-check is by id, so two locators with the same id are never compared with each
	 * other.
	 */
	public boolean hasDuplicatedLabels()
	{
		boolean isDuplicated = false;
		
		//if a SelectionDialog has more than one locator, and there are locators with the same label return true
		if (m_locators!=null && m_locators.size()>1)
		{
			for (ITaskSpaceLocatorConfigData current : m_locators)
			{
				String label = current.getLocatorLabel();
				String id = current.getLocatorId();
				for (ITaskSpaceLocatorConfigData checked : m_locators)
				{
					// ignore the locator itself
					if (id.equals(checked.getLocatorId()))
						continue;

					if (label.equalsIgnoreCase(checked.getLocatorLabel()))
					{
						isDuplicated = true;
						break;
					}
				}
			}
		}
		
		return isDuplicated;
	}

	public void setLocatorsNlsString(String globalNlsString)
	{
		if (m_locators == null || m_locators.size()<=0)
			return;

		for (ITaskSpaceLocatorConfigData data : m_locators)
		{
			String locatorId = data.getLocatorId();
			// Example: globalNlsString "sel" and locator id "1" give the key "sel.1.label".
			String locatorNlsString = globalNlsString + "." + locatorId + ".label";
			data.setLocatorNlsString(locatorNlsString);
		}
	}

	/**
	 * Needs setLocatorsNlsString first, because it looks up each locator's stored key; each label
	 * is replaced with the text found in the APP_SELECTOR_BUNDLE category.
	 */
	public void resolveLocatorsNlsString(TaskSpaceConfigureableNlsResources nlsResources)
	{
		if (m_locators == null || m_locators.size()<=0)
			return;

		for (ITaskSpaceLocatorConfigData data : m_locators)
		{
			String locatorLabel = nlsResources.getProperty(data.getLocatorNlsString(), true, EnumNlsBundleCategory.APP_SELECTOR_BUNDLE);
			data.setLocatorLabel(locatorLabel);
		}
	}

	/**
	 * Adds one key-to-label entry per locator to the given Properties and returns that same
	 * object; with no locators it is returned untouched.
	 */
	public Properties updateNlsProperties(Properties props)
	{
		if (m_locators == null || m_locators.size()<=0)
			return props;

		for (ITaskSpaceLocatorConfigData data : m_locators)
		{
			props.setProperty(data.getLocatorNlsString(), data.getLocatorLabel());
		}

		return props;
	}
}
