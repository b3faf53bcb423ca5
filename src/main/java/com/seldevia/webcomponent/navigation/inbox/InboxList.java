/*
 * Configures the classic inbox list. After base initialization it creates a column-width
 * preference helper bound to the datagrid control, keyed by the column preference id plus a widths
 * suffix. Column visibility comes from a named user-scope preference list or else from configured
 * column elements.
 */
package com.seldevia.webcomponent.navigation.inbox;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.form.control.databound.DatagridColumnWidthPreferenceHelper;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.preferencehandlers.ColumnListUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InboxList extends AbstractInbox
{

	private static final String PREF_CLASSIC_INBOX = "application.display.classic_inbox_columns";

	/**
	 * Set by initColumnWidths during onInit; null until then.
	 */
	private DatagridColumnWidthPreferenceHelper m_widthsHelper;

	public void onInit(ArgumentList arguments)
	{
		super.onInit(arguments);
		// Runs after super.onInit, so the helper is created only once base initialization has
		// completed.
		initColumnWidths();
	}

	protected void initColumnWidths()
	{
		m_widthsHelper = new DatagridColumnWidthPreferenceHelper(this, getColumnWidthsPrefId(),
		              "__DATAGRID_CONTROL_NAME");
	}

	/**
	 * An empty preference list returns null, and configured columns are kept unless their value is
	 * explicitly false; a null definitionName always takes the configured-columns path.
	 */
	protected Set getColumnVisibility(String definitionName)
	{
		List preferences = null;

		if ((definitionName != null) && (definitionName.length() > 0))
		{
			preferences
			              = ColumnListUtil.getPreferenceAsList(definitionName, EnvironmentConfigScope.USER);
		}
		Set<String> columnVisibility = null;
		if (preferences != null)
		{
			Iterator iterator = preferences.iterator();
			if (iterator.hasNext())
			{
				columnVisibility = new HashSet<String>(13, 1);
			}
			while (iterator.hasNext())
			{
				Object element = iterator.next();
				String attribute = MultiSelectorUtil.getValueFromElement(element);
				if ((attribute != null) && (attribute.length() != 0))
				{
					columnVisibility.add(attribute);
				}

			}

		}
		else
		{
			// no user preference: use the columns configured for the component
			IConfigElement visibility = lookupElement("columns");
			if (visibility != null)
			{
				columnVisibility = new HashSet<String>(13, 1);
				Iterator<IConfigElement> iterator = visibility.getChildElements("column");
				while (iterator.hasNext())
				{
					IConfigElement element = iterator.next();
					Boolean value = element.getValueAsBoolean();
					if ((value != null) && (value == false))
					{
						continue;
					}
					element = element.getChildElement("attribute");
					if (element != null)
					{
						columnVisibility.add(element.getValue());
					}
				}

			}
		}

		return columnVisibility;
	}

	protected Set getColumnVisibility()
	{
		return getColumnVisibility(null);
	}

	protected String getColumnsPreferenceId()
	{
		return PREF_CLASSIC_INBOX;
	}

	protected String getColumnWidthsPrefId()
	{
		// For the classic key this yields
		// "application.display.classic_inbox_columns.dmf_columnWidths"; a null or empty id gives
		// null instead of a bare suffix.
		String prefId = getColumnsPreferenceId();
		if (prefId != null && prefId.length() > 0)
			prefId += ".dmf_columnWidths";
		else
			prefId = null;

		return prefId;
	}
}
