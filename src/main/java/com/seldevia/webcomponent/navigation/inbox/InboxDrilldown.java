/*
 * Configures an inbox shown in drilldown mode. At init it resolves the workflow status and report
 * drilldown action names from component configuration, falling back to fixed defaults. Visible
 * column attributes come either from a named user-scope column preference list or, when that is
 * not used, from the component's configured columns. getColumnsPreferenceId supplies the
 * streamline-inbox preference key.
 */
package com.seldevia.webcomponent.navigation.inbox;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.preference.preferencehandlers.ColumnListUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This component is responsible for showing the inbox in a drilldown mode.
 *
 */
public class InboxDrilldown extends AbstractInbox
{

	/**
	 * Use configured status drill down action
	 */
	public String WORKFLOW_STATUS_DRILLDOWN_ACTION_NAME = null;

	/**
	 * Use configured report drill down action
	 */
	public  String WORKFLOW_REPORT_DRILLDOWN_ACTION_NAME = null;


	/**
	 * Key returned by getColumnsPreferenceId for this drilldown view.
	 */
	private static final String PREF_STREAMLINE_INBOX =
	              "application.display.streamline_inbox_columns";

	/**
	 * The name of the action list control.
	 */
	public static final String ACTIONLIST_CONTROL_NAME = "__ACTIONLIST_CONTROL_NAME";


	public void onInit(ArgumentList arguments)
	{
		super.onInit(arguments);

		// An absent or empty configured value leads to the default name, so both action-name
		// fields are non-null once onInit has run.
		String sWorkflowStatusActionName = lookupString("workflowstatusactionname");
		if(sWorkflowStatusActionName != null && sWorkflowStatusActionName.length() > 0)
			WORKFLOW_STATUS_DRILLDOWN_ACTION_NAME = sWorkflowStatusActionName;
		else
			WORKFLOW_STATUS_DRILLDOWN_ACTION_NAME = "workflowstatusdrilldown";

		String sWorkflowReportActionName = lookupString("workflowreportactionname");
		if(sWorkflowReportActionName != null && sWorkflowReportActionName.length() > 0)
			WORKFLOW_REPORT_DRILLDOWN_ACTION_NAME = sWorkflowReportActionName;
		else
			WORKFLOW_REPORT_DRILLDOWN_ACTION_NAME = "reportmaindrilldown";
	}


	/**
	 * Returns null when no set is built: a null or empty definitionName skips the preference
	 * lookup, a preference list with no entries leaves the set unallocated, and a missing columns
	 * element yields nothing either.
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
				// Allocated only when at least one entry exists; entries whose value is null or
				// blank are dropped.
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
					// Only an explicit false hides a column; a column with no boolean value is
					// still included if it has an attribute child.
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
		// Passing null skips the preference branch, so this always reads the configured columns.
		return getColumnVisibility(null);
	}

	protected String getColumnsPreferenceId()
	{
		return PREF_STREAMLINE_INBOX;
	}


}
