package com.seldevia.web.preset;

import com.seldevia.web.formext.config.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A base implementation of a Selector. A Selector has a default list, which is
 * intersected with the configured selection. If no default list is given, the
 * list of all items available to the selector is used.
 */
public class Selector implements Serializable, IPresetConstants
{
	private List<Entry> m_defaultList = null;
	private String m_configBasePath = null;
	private String m_presetBasePath = null;
	private String m_presetId = "";
	private Context m_context = null;

	public static final String OPEN_BRACKET = "<";

	public static final String OPEN_END_BRACKET = "</";

	public static final String CLOSE_BRACKET = ">";

	public Selector(String configBasePath, String presetBasePath, String presetId, Context context)
	{
		m_configBasePath = configBasePath;
		m_presetBasePath = presetBasePath;
		m_presetId = presetId;
		m_context = context;
	}

	public void setDefaultList(List<Entry> defaultList)
	{
		m_defaultList = defaultList;
	}

	public List<Entry> getSelection()
	{
		// intersect the selector's default list with the user's selection
		SelectionIntersector intersector = new SelectionIntersector(m_configBasePath, m_presetBasePath, m_presetId,
				m_context, getEntryFactory(), getEntryComparator(), getEntryValidator());

		// A default list set by the caller, even an empty one, takes precedence over the system
		// default list.
		if (m_defaultList != null)
		{
			// the selector has given a default list
			intersector.setMasterList(m_defaultList);
		}
		else
		{
			// use all the preset items available
			List<Entry> systemDefaultList = getSystemDefaultList();
			// An empty or null system list leaves the intersector with no master list at all,
			// which is not the same as setting an empty one.
			if (systemDefaultList != null && systemDefaultList.size() > 0)
			{
				intersector.setMasterList(systemDefaultList);
			}
		}
		return intersector.getIntersection();
	}

	/**
	 * Creates the factory to use when creating instances of configured options.
	 * Subclasses should overide this method.
	 */
	protected Entry.IFactory getEntryFactory()
	{
		return new Entry.BasicEntryFactory();
	}

	/**
	 * Creates the comparator to use for this selector. Subclasses should
	 * override this method.
	 */
	protected Comparator<Entry> getEntryComparator()
	{
		return new Entry.NameComparator();
	}

	/**
	 * Creates the object used to validate this selectors selections. Subclasses
	 * should override this method.
	 */
	protected Entry.IValidator getEntryValidator()
	{
		return null;
	}

	/**
	 * Provides the list of all possible items that can be chosen by this
	 * selector. Subclasses should override this method.
	 */
	protected List<Entry> getSystemDefaultList()
	{
		return Collections.emptyList();
	}

	/**
	 * Matches on entry name only, using String equality, so names are case-sensitive.
	 */
	protected static boolean containsName(List<Entry> selection, String preferredItemName)
	{
		// turn the selection into a better format for testing equality
		ArrayList<String> temp = new ArrayList<String>();

		for (Entry item : selection)
		{
			temp.add(item.getName());
		}

		return temp.contains(preferredItemName);
	}

	protected List<Entry> getDefaultList()
	{
		return m_defaultList;
	}

	protected String getConfigBasePath()
	{
		return m_configBasePath;
	}

	protected String getPresetBasePath()
	{
		return m_presetBasePath;
	}

	protected String getPresetId()
	{
		return m_presetId;
	}

	protected Context getContext()
	{
		return m_context;
	}

	/**
	 * Creates a config_data string representation of the given entries. The
	 * optional defaults data is appended after the selection.
	 */
	public static String entriesToConfigData(String assembliesElementId, List<Entry> entries, String defaults)
	{
		StringBuilder sb = new StringBuilder();

		// <preset_item id='...'>
		sb.append(OPEN_BRACKET).append("preset_item").append(" ");
		// The id and the entry names are appended as they stand, so any quote or markup characters
		// in them pass straight into the output.
		sb.append("id").append("='").append(assembliesElementId).append("'").append(
				">");

		// <selection>
		sb.append(OPEN_BRACKET).append("selection").append(CLOSE_BRACKET);

		// <entries>
		sb.append(OPEN_BRACKET).append("entries").append(CLOSE_BRACKET);

		// for each entry:
		// <entry>Type1</entry>
		// <entry>Type2</entry>
		for (Entry e : entries)
		{
			sb.append(OPEN_BRACKET).append("entry").append(CLOSE_BRACKET);
			sb.append(e.getName());
			sb.append(OPEN_END_BRACKET).append("entry").append(CLOSE_BRACKET);
		}

		// </entries>
		sb.append(OPEN_END_BRACKET).append("entries").append(CLOSE_BRACKET);

		// </selection>
		sb.append(OPEN_END_BRACKET).append("selection").append(CLOSE_BRACKET);

		// defaults data (special data)
		if (defaults != null)
		{
			// The defaults text is inserted verbatim, after the selection and before the closing
			// tag.
			sb.append(defaults);
		}

		// </preset_item>
		sb.append(OPEN_END_BRACKET).append("preset_item").append(CLOSE_BRACKET);

		return sb.toString();
	}

	/**
	 * Creates a config_data string representation of the given entries, without
	 * defaults data.
	 */
	public static String entriesToConfigData(String id, List<Entry> entries)

	{
		return entriesToConfigData(id, entries, null);
	}

}
