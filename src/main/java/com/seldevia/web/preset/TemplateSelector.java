/*
 * Supplies the template entries a preset can offer and select. When no default list is set,
 * Selector.getSelection calls getSystemDefaultList, which queries the repository for sysobjects
 * under /Templates whose object type and content type match the values given at construction,
 * giving one entry per template with its name and object id. Configured selections are read
 * through TemplateEntryFactory, and configDataToEntries rebuilds entries from saved config data;
 * both give entries with a null second value.
 */
package com.seldevia.web.preset;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Developed for use specifically with presets containing documentum templates.
 * Templates in the system are defined by their object types, and format
 * (derived from the content type of the template).
 */
public class TemplateSelector extends Selector
{
	private String m_type = null;

	private String m_format = null;

	public TemplateSelector(String type, String format, String configBasePath, String presetId, Context context)
	{
		// The preset base path is always null for template selectors; type and format are kept
		// only for the repository query.
		super(configBasePath, null, presetId, context);
		m_type = type;
		m_format = format;
	}

	protected List<Entry> getSystemDefaultList()
	{
		// Reached only when no default list was set; an empty result leaves the intersector
		// without a master list.
		return _getSystemDefaultList(m_type, m_format);
	}

	public static List<Entry> configDataToEntries(String configData)
	{
		List<Entry> entries = new ArrayList<Entry>();
		// Every selected string becomes an Entry with a null second value, so these entries carry
		// no object id.
		SelectionConfigDataParser parser = new SelectionConfigDataParser(configData);
		List<String> selection = parser.getSelection();
		for (String entry : selection)
		{
			entries.add(new Entry(entry, null));
		}
		return entries;
	}

	/**
	 * Factory used to create template instances.
	 */
	public static class TemplateEntryFactory implements Entry.IFactory
	{
		public Entry newInstance(IConfigElement entryElement)
		{
			// The element's text becomes the entry name; the element name appears only in the
			// trace output.
			String description = entryElement.getValue();
			if (Trace.PRESET)
			{
				Trace.println("DescriptionItemFactory: preset entry name: " + entryElement.getName() + " value: "
						+ entryElement.getValue());
			}
			return new Entry(description, null);
		}
	}

	protected Entry.IFactory getEntryFactory()
	{
		return new TemplateEntryFactory();
	}

	private static List<Entry> _getSystemDefaultList(String type, String format)
	{
		List<Entry> templates = new ArrayList<Entry>();
		// A null or empty type skips the query and returns an empty list.
		if ((type == null) || (type.length() == 0))
		{
			return templates;
		}
		StringBuffer qual = new StringBuffer(215);
		// DESCEND makes FOLDER match objects in /Templates and in any of its subfolders.
		qual.append("SELECT r_object_id, object_name FROM dm_sysobject WHERE FOLDER('/Templates',DESCEND)");
		qual.append(" AND r_object_type ");
		qual.append("= '");
		qual.append(escapeQuotes(type));
		qual.append("'");
		qual.append(" AND a_content_type = '");
		qual.append(escapeQuotes(format));
		qual.append("'");
		IDfCollection collection = null;
		IDfQuery query = DfcUtils.getClientX().getQuery();
		query.setDQL(qual.toString());
		IDfSessionManager sm = SessionManagerHttpBinding.getSessionManager();
		IDfSession session = null;
		try
		{
			// The session comes from the shared session manager for the repository the user is
			// logged into, so it must be released in the finally block.
			session = sm.getSession(SessionManagerHttpBinding.getCurrentDocbase());
			collection = query.execute(session, 0);
			while (collection.next())
			{
				String id = collection.getString("r_object_id");
				String name = collection.getString("object_name");
				templates.add(new Entry(name, id));
			}
		}
		catch (DfException dfe)
		{
			// Repository errors surface as an unchecked WrapperRuntimeException; the finally block
			// still closes the collection and releases the session.
			throw new WrapperRuntimeException(dfe);
		}
		finally
		{
			try
			{
				if (collection != null)
				{
					// A failure while closing is ignored, so the session release below still runs.
					collection.close();
				}
			}
			catch (DfException e)
			{
			}
			if (session != null)
			{
				sm.release(session);
			}
		}
		return templates;
	}

	// doubles single quotes so the value stays inside its DQL literal
	private static String escapeQuotes(String value)
	{
		// For example, O'Neil becomes O''Neil; null stays null.
		return value == null ? null : value.replace("'", "''");
	}
}
