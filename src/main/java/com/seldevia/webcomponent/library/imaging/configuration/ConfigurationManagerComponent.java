/*
 * Supplies the path of the configuration component to display, built from the session's
 * "configcomp" attribute and defaulting to "/component/topbar".
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.webcomponent.library.imaging.uiframework.tabs.TabItemComponent;

public class ConfigurationManagerComponent extends TabItemComponent {

	private String m_configComp;

	public ConfigurationManagerComponent() {
	}

	public void onInit(ArgumentList args) {
		super.onInit(args);
		m_configComp = "/component/topbar";
	}

	public String getConfigComponent() {
		String configComp = (String) SessionState.getAttribute("configcomp");
		if (configComp != null && configComp.length() > 0) {
		
			// "taskspace_parentapps" is shown through "taskspace_parentapplist", giving
			// "/component/taskspace_parentapplist". An absent or empty attribute keeps the path
			// from the previous call.
			if (configComp.equals("taskspace_parentapps"))
				configComp = "taskspace_parentapplist";
			m_configComp = "/component/" + configComp;
		}
		return m_configComp;
	}
}
