package com.seldevia.webcomponent.library.searchmonitoring;

import com.seldevia.web.formext.component.DialogContainer;

/**
 * This container is responsible for hosting the SearchMonitoring component.
 */
public class SearchMonitoringContainer extends DialogContainer
{
	/**
	 * Control names.
	 */
	public static final String CONTROL_TITLE = "title_ctrl_label";

	/**
	 * We will not allow commit changes.
	 */
	public boolean canCommitChanges()
	{
		// The dialog has no commit action; it only monitors.
		return false;
	}

	/**
	 * We will not allow cancel changes.
	 */
	public boolean canCancelChanges()
	{
		// Cancel is also disabled, leaving close as the way out.
		return false;
	}
}
