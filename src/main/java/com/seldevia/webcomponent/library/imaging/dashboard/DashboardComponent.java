/*
 * Reads the dashboard list from the current tab's configuration and resolves a display label for
 * the first entry through the application manager. getDashboardLabel calls getDashboardName, which
 * calls getDashboards.
 */
package com.seldevia.webcomponent.library.imaging.dashboard;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.data.tab.DashboardTab;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.TabItemComponent;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.List;

public class DashboardComponent extends TabItemComponent {

	public List<String> getDashboards() {
		// The tab config is cast to DashboardTab, so a tab of another type throws
		// ClassCastException.
		DashboardTab tab = (DashboardTab) getNavigationItemHandler().getTabConfig(getContext());
		return tab.getDashboardComponents();
	}

	public String getDashboardName() {
		List<String> names = getDashboards();
		// Only the first configured dashboard is used. An empty list makes List.get(0) throw
		// IndexOutOfBoundsException.
		return names.get(0);
	}

	public String getDashboardLabel() {
		String label = "";
		// Any exception here is logged and swallowed, including a missing tab or an empty
		// dashboard list. Callers then get "" rather than an error.
		try {
			String dashboard = getDashboardName();
			String docbase = SessionManagerHttpBinding.getCurrentDocbase();
			label = TaskSpaceUtil
					.getApplicationManager((String) SessionState.getAttribute("app"), docbase)
					.getTSDataObjectLabel("dmc_dashboard", dashboard, TaskSpaceUtil.getLocaleString());

		} catch (Exception e) {
			DfLogger.error(this, "Failed to get dashboard label", null, e);
		}
		return label;
	}

}
