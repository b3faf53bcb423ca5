/*
 * Converts lists of location entries to one delimited string and parses them back. The two methods
 * mirror each other as long as no id, docbase, path or name contains a comma or a bar.
 */
package com.seldevia.webcomponent.library.presets;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class PresetLocationLocatorHelper
{
	/**
	 * Entries are joined with a bar and fields with a comma, in the order id, docbase, path, name;
	 * for example, two entries become a1,repo,/Temp,Temp|b2,repo,/Home,Home.
	 */
	private static final String PRESET_ENTRY_VALUE_SEPARATOR = ",";
	private static final String PRESET_ENTRY_SEPARATOR = "|";
	
	public static class LocationEntry
	{
		public LocationEntry(String id, String name, String path, String docbaseName)
		{			
			m_id = id;
			m_name = name;
			m_path = path;
			m_docbaseName = docbaseName;
		}
		public String getId()
		{
			return m_id;
		}
		/**
		 * These getters return an empty string for null, so the serialized string never holds null
		 * for the name, docbase or path; getId returns the stored value unchanged.
		 */
		public String getName()
		{
			return m_name!=null ? m_name : "";
		}
		public String getDocbaseName()
		{
			return m_docbaseName!=null ? m_docbaseName : "";
		}
		public String getPath()
		{
			return m_path!=null ? m_path : "";
		}
		
		private String m_id = null;
		private String m_name = null;
		private String m_path = null;
		private String m_docbaseName = null;
	}
	
	public static String getEntriesAsString(List<LocationEntry> entries)
	{
		StringBuilder builder = new StringBuilder("");
		boolean bFirstEntry = true;
		for (LocationEntry entry : entries)
		{
			if (bFirstEntry)
			{
				bFirstEntry = false;
			}
			else
			{
				builder.append(PRESET_ENTRY_SEPARATOR);
			}
			builder.append(entry.getId()).append(PRESET_ENTRY_VALUE_SEPARATOR);
			builder.append(entry.getDocbaseName()).append(PRESET_ENTRY_VALUE_SEPARATOR);
			builder.append(entry.getPath()).append(PRESET_ENTRY_VALUE_SEPARATOR);
			builder.append(entry.getName());
		}
		return builder.toString();
	}
	
	public static List<LocationEntry> getEntriesFromString(String entriesString)
	{
		List<LocationEntry> entries = new ArrayList<LocationEntry>();
		// Null or empty input yields an empty list rather than null.
		if (entriesString!=null && entriesString.length()>0)
		{
			// StringTokenizer skips empty tokens, so a leading bar or two bars in a row create no
			// empty entries.
			StringTokenizer st = new StringTokenizer(entriesString, PRESET_ENTRY_SEPARATOR);
			while (st.hasMoreTokens())
			{
				String entryString = st.nextToken();
				// split drops trailing empty fields, so a1,repo,, gives two values and the missing
				// path and name default to an empty string.
				String[] values = entryString.split(PRESET_ENTRY_VALUE_SEPARATOR);				
				String id = values.length>=1 ? values[0] : "";
				String docbaseName = values.length>=2 ? values[1] : "";
				String path = values.length>=3 ? values[2] : "";
				String name = values.length>=4 ? values[3] : "";
				entries.add(new LocationEntry(id, name, path, docbaseName));
			}			
		}
		return entries;
	}
}
