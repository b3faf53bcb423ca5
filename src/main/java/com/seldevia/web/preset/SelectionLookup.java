package com.seldevia.web.preset;

import com.seldevia.web.common.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class looks up the selections statically set into the preset/app.xml
 * config file.
 */
public class SelectionLookup implements Serializable
{
	private List<String> _entries = new ArrayList<String>();

	/**
	 * Looks up the entries below the selection element found at the lookup path
	 * built from the given config base path, preset base path and preset id.
	 */
	public SelectionLookup(String configBasePath, String presetBasePath, String presetId, Context context)
	{
		// A null path means no lookup is done and the selection stays empty.
		String selectionPath = PresetUtils.getSelectionLookupPath(configBasePath, presetBasePath, presetId);
		if (selectionPath != null)
		{
			// lookup the selections element, using the locator path and select
			// path
			IConfigElement selections = ConfigService.getConfigLookup().lookupElement(selectionPath, context);
			if (selections != null)
			{
				// extract all the entries from below the selections element

				Iterator entries = selections.getChildElements("entry");
				while (entries.hasNext())
				{
					IConfigElement entryElement = (IConfigElement) entries.next();
					String value = entryElement.getValue();
					// Null and empty entry values are skipped, so the list holds only non-empty
					// strings.
					if ((value != null) && (value.length() > 0))
					{
						_entries.add(entryElement.getValue());
					}
				}

				if ((_entries.size() == 0) && Trace.PRESET)
				{
					Trace.println("LocatorSelector::could not locate child element under " + selectionPath);
				}
			}
			else if (Trace.PRESET)
			{
				Trace.println("LocatorSelector::config element not found with pattern: " + selectionPath);
			}
		}
	}

	public List<String> getSelection()
	{
		// The view is read-only but still reflects the internal list.
		return Collections.unmodifiableList(_entries);
	}

	/**
	 * Builds a DQL IN-list body, for example entries a and b's give " ('a','b''s')". With no
	 * entries it returns an empty string, so callers must handle that case.
	 */
	public String getSelectionAsQueryString()
	{
		StringBuilder sb = new StringBuilder();
		int i;
		if ((_entries != null) && (_entries.size() > 0))
		{
			i = 0;
			sb.append(" (");
			for (String item : _entries)
			{
				if (i > 0)
				{
					sb.append(",");
				}
				sb.append("'");
				// quotes inside a literal are doubled
				sb.append(item.replace("'", "''"));
				sb.append("'");
				i++;
			}
			sb.append(")");

		}
		return sb.toString();

	}
}
