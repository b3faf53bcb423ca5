/*
 * Drives a wizard for adding a tab. The first step shows an AddTabComponent where the user picks a
 * tab type. onNextPage commits that pick and swaps in the "tabconfig" component for the chosen
 * type. A second step, the "tabactions" page, follows only when the application manager reports
 * the type as actionable. hasNextPage and hasPrevPage decide which navigation buttons apply, and
 * updateControls enables OK only on the last step. setTitleLabel recomputes the title after each
 * switch from whichever component and page are current.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.data.tabtype.TabType;
import com.seldevia.imaging.processmanager.nls.EnumNlsBundleCategory;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.WizardContainer;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;
import com.seldevia.webcomponent.xforms.configform.TabConfig;

import java.util.List;

public class AddTabContainer extends WizardContainer {

	public static final String TITLE = "title";

	/**
	 * Set in onNextPage from the application manager's verdict on the chosen type; hasNextPage
	 * reads it to decide whether a "tabactions" step follows. It stays false, or keeps its earlier
	 * value, when the lookup throws.
	 */
	protected boolean m_actionableTab;
	
	private String m_type = null;

	public void onInit(ArgumentList args) {
		super.onInit(args);
		setTitleLabel();
	}

	public boolean onNextPage() {

		Component content = getContainedComponent();
		if (content instanceof AddTabComponent) {
			// Kept in m_type so the component name and arguments built below can refer to the same
			// type.
			m_type = ((AddTabComponent) content).getSelectedTabType();
			try {
				m_actionableTab = TaskSpaceUtil.getApplicationManager(
						(String) SessionState.getAttribute("app"),
						getCurrentDocbase()).isTabTypeActionable(m_type);
			} catch (ConfigServiceException e) {
				Trace.error("Failed to get tab type.", e);
			}

			// The picker must commit before the component is swapped; if it refuses, the wizard
			// stays on the first step.
			if (!canCommitChanges() || !onCommitChanges())
				return false;

			// setup args to pass to tab type page
			ArgumentList args = new ArgumentList();
			args.add("isNew", "true");
			args.add("tab_type", m_type);

			setContainedComponentArgs(args);
			setContainedComponentId("tabconfig");
			// For a type "inbox" the contained component name becomes "tabconfiginbox_contents".
			setContainedComponentName("tabconfig" + m_type + "_contents");
			setTitleLabel();
			return true;
		} else if (content instanceof TabConfig
				&& getContainedComponentPage().equals("start")) {
			if (!canCommitChanges())
				return false;

			// Both the contained component and the container record the page, so later checks on
			// getContainedComponentPage see "tabactions".
			getContainedComponent().setComponentPage("tabactions");
			setContainedComponentPage("tabactions");
			setTitleLabel();
			return true;
		}
		return false;
	}

	public boolean hasNextPage() {
		// Returns false on the "tabactions" page, or on any TabConfig page when the type isn't
		// actionable, because then the current page is the last step.
		if ((getContainedComponent() instanceof TabConfig && getContainedComponentPage()
				.equals("tabactions"))
				|| (getContainedComponent() instanceof TabConfig && !m_actionableTab))
			return false;
		return true;
	}

	public boolean hasPrevPage() {
		if (getContainedComponent() instanceof AddTabComponent
				&& getContainedComponentPage().equals("start"))
			return false;
		return true;
	}

	public boolean onPrevPage() {
		Component content = getContainedComponent();
		// Going back from the config start page swaps the type picker in again; only the step back
		// from "tabactions" returns true.
		if (content instanceof TabConfig
				&& getContainedComponentPage().equals("start")) {
			setContainedComponentId("addtabcomponent");
			setContainedComponentName("addtabcomponent_contents");
			setTitleLabel();
		}
		if (content instanceof TabConfig
				&& getContainedComponentPage().equals("tabactions")) {
			getContainedComponent().setComponentPage("start");
			setContainedComponentPage("start");
			setTitleLabel();
			return true;
		}
		return false;
	}

	private void setTitleLabel() {
		Component content = getContainedComponent();

		String title = "";
		// With no contained component the title label is left unchanged.
		if (content != null) {
			if (content instanceof AddTabComponent)
				title = getString("MSG_ADDTAB");
			else if (getContainedComponentPage().equals("start")) {
				title = getString("MSG_EDIT_TAB");

				try {
					TaskSpaceApplicationManager taskSpaceMgr = null;

					String app_name = (String) SessionState
							.getAttribute("app");
					taskSpaceMgr = TaskSpaceUtil.getApplicationManager(
							app_name, getCurrentDocbase());

					String selected_tab = getContainedComponentArgs().get("tab_type");
					List <TabType> tabs = (List<TabType>)taskSpaceMgr.getTabTypes();

					// replace %1 with the selected_tab_label
					String selected_tab_label = selected_tab;
					java.util.Iterator<TabType> iterator = tabs.iterator();
					while (iterator.hasNext()) {
						TabType tabType = iterator.next();
						if (selected_tab.equals(tabType.getName())) {
							selected_tab_label = tabType.getLabel();
							break;
						}
					}

					getDfSession().getSessionManager();
					// Replaces "%1" in MSG_EDIT_TAB with the localized label from the application
					// bundle. If anything in this block throws, the title keeps MSG_EDIT_TAB with
					// "%1" still in it.
					title = StringUtil.replace(
							title,
							"%1",
							TaskSpaceConfigureableNlsResources
									.getInstance(
											TaskSpaceUtil.getLocaleString(),
											app_name, getCurrentDocbase())
									.getProperty(
											selected_tab_label,
											LocaleService
													.fallbackToEnglishLocale(),
											EnumNlsBundleCategory.APP_BUNDLE));
				} catch (Exception e) {
					Trace.error("Failed to get tab type.", e);
				}
			} else
				title = getString("MSG_EDIT_ASSIGN_TAB");
			((Label) getControl(TITLE, Label.class)).setLabel(title);
		}
	}

	public void updateControls() {
		super.updateControls();
		Button okButton = (Button) getControl("ok", Button.class);
		// OK is usable only on the final step, where hasNextPage is false.
		okButton.setEnabled(!hasNextPage());
	}

	public String getString(String key) {
		String retVal;
		if (key.equals("MSG_OK")) {
			// The OK button caption is shown as the MSG_FINISH text.
			retVal = super.getString("MSG_FINISH");
		} else {
			retVal = super.getString(key);
		}
		return retVal;
	}

	public void onOk(Control control, ArgumentList args) {
		// A failed commit sends the container back to the "start" page; a successful one returns
		// to the caller form only when there is one.
		if (!canCommitChanges() || !onCommitChanges())
			setContainedComponentPage("start");

		else if (getTopForm().getCallerForm() != null)
			setComponentReturn();
	}
}
