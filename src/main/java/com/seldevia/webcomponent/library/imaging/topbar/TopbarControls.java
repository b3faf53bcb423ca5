/*
 * Builds the top bar from the session's "app" and "selectedrole" attributes and that app's config
 * service. On init it fills the global search hidden fields and tooltips, reads the logo size and
 * path, and writes the login message and app name. It then loads the user's roles into a
 * drop-down. The page reads the stored search flag and logo values back through the getters.
 */
package com.seldevia.webcomponent.library.imaging.topbar;

import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.ConfigRoleNotDefinedException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.role.GlobalSearchData;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.imaging.util.TaskSpaceStringUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.servlet.jsp.PageContext;

public class TopbarControls extends Component implements IActionCompleteListener
{
	/**
	 * Stays false when no global search config exists for the role or its loading fails, so the
	 * page hides the search box.
	 */
	protected boolean m_isOneBoxSearch = false;
	protected String m_oneBoxSearchTemplate = null;
	protected String m_oneBoxSearchField = null;
	/**
	 * Logo height and width stay 0 and the source stays null if the config service throws before
	 * they are read.
	 */
	private int m_height = 0;
	private int m_width = 0;
	private String m_logoSource = null;

	/**
	 * Gives a 24-hour time with seconds, e.g. 14:05:09, shown in the login message.
	 */
	protected final String DATE_FORMAT = "HH:mm:ss";
	protected boolean m_getNextTaskAutomatically = false;

	public static final String CONTROL_SELECTED_APP_FIELD = "selectedAppName";
	public static final String CONTROL_TOPSEARCH_FIELD = "topsearchfield";
	public static final String CONTROL_TOPSEARCH_RUN = "topsearchrun";
	public static final String CONTROL_LOGINMSG_LABEL = "lblLoginMsg";
	public static final String CONTROL_BUTTON_LOGOUT = "btnLogout";
	public static final String CONTROL_BUTTON_HELP = "btnHelp";
	public static final String CONTROL_BUTTON_INFO = "btnInfo";
	public static final String CONTROL_HIDDEN_TEMPLATE_ID = "hiddenTemplateId";
	public static final String CONTROL_HIDDEN_SEARCH_FIELD = "hiddenSearchField";
	public static final String CONTROL_HIDDEN_TEXT_MASK = "hiddenTextMask";
	public static final String CONTROL_HIDDEN_TAB_ID = "hiddenTabId";
	public static final String MSG_HELP = "MSG_HELP";
	public static final String MSG_HELP_TIP = "MSG_HELP_TIP";
	public static final String CONTROL_LABEL_ROLES = "rolesLabel";
	public static final String MSG_SELECT_ROLE = "MSG_SELECT_ROLE";
	public static final String CONTROL_DROP_ROLES = "rolesDropDown";
	public static final String MSG_LOGOUT = "MSG_LOGOUT";
	public static final String MSG_LOGOUT_TIP = "MSG_LOGOUT_TIP";


	/**
	 * Controls are set up before roles are loaded. A config failure in role loading aborts init as
	 * an unchecked exception, while a global search config failure in initControls is only
	 * reported as non-fatal.
	 */
	@Override
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		initControls();
		try
		{
			loadRoleSettings();
		}
		catch (ConfigServiceException cse)
		{
			throw new WrapperRuntimeException(cse.getMessage());
		}
	}

	public void onUpdateAutoCompleteData(Control c, ArgumentList args)
	{
	}

	private void initControls()
	{
		String selectedApp = (String)  SessionState.getAttribute("app");
		String selectedRole = (String) SessionState.getAttribute("selectedrole");

		ITaskSpaceConfigService configService = TaskSpaceConfigService.getInstance(selectedApp);
		Context context = getContext();
		PageContext pageContext = getPageContext();

		String textMask = null;
		String tooltip = null;
		String tabId = null;
		String templateId = null;

		GlobalSearchData configData = null;
		try {
   		// A null config skips the search setup but still reaches the logo lookup below.
   		configData = configService.getGlobalSearchConfig(context, selectedRole);
   		if (configData != null) {
      		m_isOneBoxSearch = configData.isShowGlobalSearchTemplate();
      		if (m_isOneBoxSearch) {
         		textMask = configData.getGlobalSearchTooltip();
         		tooltip = configData.getGlobalSearchButtonText();
         		tabId = configData.getTab();
         		m_oneBoxSearchTemplate = configData.getGlobalSearchTemplateName();
         		m_oneBoxSearchField = configData.getGlobalSearchField();
         		// The template is looked up by name to get its form id, which goes into a hidden
         		// field with the search field, text mask and tab id so the page can run the
         		// search.
         		templateId = TaskSpaceUtil.getFormIdByName(m_oneBoxSearchTemplate);
         		((Hidden)(getControl(CONTROL_HIDDEN_TEMPLATE_ID, Hidden.class))).setValue(templateId);
         		((Hidden)(getControl(CONTROL_HIDDEN_SEARCH_FIELD, Hidden.class))).setValue(m_oneBoxSearchField);
         		((Hidden)(getControl(CONTROL_HIDDEN_TEXT_MASK, Hidden.class))).setValue(textMask);
         		((Hidden)(getControl(CONTROL_HIDDEN_TAB_ID, Hidden.class))).setValue(tabId);
         		// The text field and button are null-checked before use; the hidden controls above
         		// are used unchecked.
         		Text globalSearchField = (Text)(getControl(CONTROL_TOPSEARCH_FIELD, Text.class));
         		if (globalSearchField != null)
         			globalSearchField.setToolTip(textMask);
         		Button globalSearchButton = (Button)(getControl(CONTROL_TOPSEARCH_RUN, Button.class));
         		if (globalSearchButton != null)
         			globalSearchButton.setToolTip(tooltip);
      		}
   		}
   		// The top bar config is fetched once for each of the three logo values.
   		m_height = configService.getTopBarConfig(context).getLogoHeight(pageContext);
   		m_width = configService.getTopBarConfig(context).getLogoWidth(pageContext);
   		m_logoSource = configService.getTopBarConfig(context).getLogoImageFilePath();
		} catch (ConfigServiceException cse)
		{
			// A config failure is logged and shown as a non-fatal error, and init goes on, so the
			// login label and app name are still set.
			Trace.error(cse.getMessage(), cse);
			ErrorMessageService.getService().setNonFatalError(this, "MSG_ERROR_INIT_GLOBALSEARCH", cse);
		} catch (DfException dfe)
		{
			Trace.error(dfe.getMessage(), dfe);
			// Repository errors are logged and rethrown unchecked, which stops init.
			throw new WrapperRuntimeException(dfe.getMessage());
		}

		Label lblLoginMsg = (Label) getControl(CONTROL_LOGINMSG_LABEL, Label.class);
		// The session role is decoded before display, so the label shows it in readable form.
		String role = TaskSpaceStringUtil.getDecodedString((String) SessionState
				.getAttribute("selectedrole"));
		// MSG_LOGIN_LABEL is filled with three values in order: user name, role, then the current
		// time.
		lblLoginMsg.setLabel(String.format(getString("MSG_LOGIN_LABEL"), getCurrentLoginUsername(), role,
				getDateTime()));

		Hidden appName = (Hidden) getControl(CONTROL_SELECTED_APP_FIELD, Hidden.class);
		appName.setValue(selectedApp);
	}

	private String getDateTime()
	{
		// A new formatter is made on each call, using the server's default time zone.
		SimpleDateFormat sdate = new SimpleDateFormat(DATE_FORMAT);
		Date now = new Date();

		return sdate.format(now);
	}

	public boolean getDisplayGlobalSearch() {
   	return m_isOneBoxSearch;
	}


	public void onComplete(String action, boolean success, Map completionArgs)
	{
	}

	/**
	 * Load all roles for current logged in user
	 * 
	 * @throws ConfigServiceException
	 */
	private void loadRoleSettings() throws ConfigServiceException
	{
		// Both catch blocks rethrow unchanged, so every config exception reaches onInit.
		try
		{
			String selectedApp = (String) SessionState.getAttribute("app");
			ITaskSpaceConfigService configService = TaskSpaceConfigService.getInstance(selectedApp);
			// The roles come from the config service for the logged-in user and the current app.
			String roles[] = configService.getUserRoles(getCurrentLoginUsername(), getContext());
			String role = (String) SessionState.getAttribute("selectedrole");
			loadRolesInDropDownCtrl(roles, role);
		}
		catch (ConfigRoleNotDefinedException cnfe)
		{
			throw cnfe;
		}
		catch (ConfigServiceException te)
		{
			throw te;
		}

	}

	private void loadRolesInDropDownCtrl(String[] roles, String defRole)
	{
		// The role picker is shown only when the user has more than one role. With zero or one
		// role, the label and drop-down are hidden.
		if (roles.length > 1)
		{
			Label rolesLabel = (Label) getControl(CONTROL_LABEL_ROLES, Label.class);
			rolesLabel.setVisible(true);
			DropDownList rolesDropDown = (DropDownList) getControl(CONTROL_DROP_ROLES, DropDownList.class);
			rolesDropDown.setMutable(true);
			rolesDropDown.setVisible(true);
			// Existing options are cleared first so a repeated load does not add duplicate
			// entries.
			rolesDropDown.clearOptions();
			Option option = null;
			for (int i = 0; i < roles.length; i++)
			{
				option = new Option();
				option.setLabel(roles[i]);
				// Each option shows the plain role name but carries its hex-encoded form as its
				// value; for roles A and B the list gets two options.
				option.setValue(TaskSpaceStringUtil.hexEncode(roles[i]));
				rolesDropDown.addOption(option);
			}			
			// The raw session value is selected as given, and it is not encoded here.
			rolesDropDown.setValue(defRole);
		}
		else
		{
			Label rolesLabel = (Label) getControl(CONTROL_LABEL_ROLES, Label.class);
			rolesLabel.setVisible(false);
			DropDownList rolesDropDown = (DropDownList) getControl(CONTROL_DROP_ROLES, DropDownList.class);
			// Mutability is set even on the hidden branch, matching the visible case.
			rolesDropDown.setMutable(true);
			rolesDropDown.setVisible(false);
		}
	}

	/**
	 * @return the logoHeight
	 */
	public int getLogoHeight()
	{
		return m_height;
	}

	/**
	 * @return the logoWidth
	 */
	public int getLogoWidth()
	{
		return m_width;
	}

	/**
	 * @return the logoSource
	 */
	public String getLogoSource()
	{
		return m_logoSource;
	}
}
