package com.seldevia.webcomponent.library.imaging.uiframework;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Frame;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.List;

import javax.servlet.jsp.PageContext;

/**
 * The Class UIFrameworkContainer.
 */
public class UIFrameworkContainer extends Component
{

	/** The m_selected role. */
	protected String m_selectedRole = null;

	/** The MSG_CONTROL_NOT_FOUND. */
	protected String MSG_CONTROL_NOT_FOUND = "MSG_CONTROL_NOT_FOUND"; 

	public static final String COMPONENT_ID = "uiframework";

	/** The Constant CONTROL_FRAME_TIMEOUT. */
	public static final String CONTROL_FRAME_TIMEOUT = "timeoutcontrol";

	/** The Constant CONTROL_FRAME_LOGO. */
	public static final String CONTROL_FRAME_LOGO = "logo";

	/** The Constant CONTROL_FRAME_CONTROLS. */
	public static final String CONTROL_FRAME_CONTROLS = "topbar";

	/** The Constant CONTROL_FRAME_NAVIGATION. */
	public static final String CONTROL_FRAME_NAVIGATION = "navigation";

	/** The Constant CONTROL_FRAME_MESSAGE. */
	public static final String CONTROL_FRAME_MESSAGE = "messagebar";

	/** The Constant CONTROL_FRAME_WORKAREA. */
	public static final String CONTROL_FRAME_WORKAREA = "workarea";

	/** The Constant UIFRAMEWORK_FORM_ID_ARG. */
	public static final String UIFRAMEWORK_FORM_ID_ARG = "UIFrameworkContanierArg";

	/** The Constant CONTROL_TITLE. */
	public static String CONTROL_TITLE = "title";

	/** The m_str object id. */
	private String m_strObjectId;

	/**
	 * Reads the app name from session state, titles the page, records the selected role, loads the
	 * config and checks for navigation tabs. All of this runs before super.onInit.
	 */
	@Override
	public void onInit(ArgumentList arglist)
	{
		try
		{
			String strAppName = (String)SessionState.getAttribute("app");
			
			String appTitle = TaskSpaceUtil.getApplicationManager(strAppName,
				SessionManagerHttpBinding.getCurrentDocbase()).getApplicationTitle();
			if (appTitle == null || appTitle.length() == 0)
				appTitle = strAppName;
			
			Label lblControl = (Label)getControl(CONTROL_TITLE, Label.class);
			lblControl.setLabel(appTitle);

			ITaskSpaceConfigService configService = TaskSpaceConfigService.getInstance(strAppName);

			m_selectedRole = arglist.get("selectedRole");
			if (getSelectedRole() != null)
				SessionState.setAttribute("selectedrole", m_selectedRole);

			// The config is loaded here, after the service instance was fetched above and before
			// the navigation bar is read from it.
			loadConfig(strAppName);
			List navList = configService.getNavigationBar(m_selectedRole, getContext()).getNavList();
			if (navList == null || navList.size() == 0)
			{
				// The message template gets the selected role as its only argument, and that role
				// may be null.
				String strError = String.format(getString("MSG_NO_TABS_CONFIGURED"), new Object[] { m_selectedRole }); 
				arglist.add("LoginError", strError);
				DfLogger.error(this, strError, null, null);
				// The jump to login happens only when the role's navigation list is null or empty.
				// The rest of onInit still runs after the jump is set.
				setComponentJump("imgmgrlogin", arglist, getContext());
			}
		}
		catch (ConfigServiceException e)
		{
			throw new WrapperRuntimeException(e.getMessage());
		}
		// A ConfigServiceException escapes as WrapperRuntimeException before this line, so in that
		// case super.onInit and the steps below it never run.
		super.onInit(arglist);

		// Stores this form's unique id in session state under UIFRAMEWORK_FORM_ID_ARG.
		SessionState.setAttribute(UIFRAMEWORK_FORM_ID_ARG, getFormUniqueId());

		launchOpenItem(arglist);
	}

	/**
	 * Stores the "objectId" argument only when it is non-empty. Otherwise any earlier value is
	 * kept.
	 */
	private void launchOpenItem(ArgumentList arglist)
	{
		String strObjId = arglist.get("objectId");
		if (strObjId != null && strObjId.length() > 0)
			setStrObjectId(strObjId);
	}

	/**
	 * Load config.
	 * 
	 * @param strAppName
	 *            the str app name
	 * 
	 * @throws ConfigServiceException
	 *             the config service exception
	 */
	private void loadConfig(String strAppName) throws ConfigServiceException
	{
		ITaskSpaceConfigService configService = TaskSpaceConfigService.getInstance(strAppName);

		configService.load(getContext());

	}

	/**
	 * Gets the logo height.
	 * 
	 * @return the logo height
	 */
	public int getLogoHeight()
	{
		String appName = (String)SessionState.getAttribute("app");
		PageContext pageContext = this.getPageContext();

		int height = 0;

		try
		{
			// The logo height depends on the current page context, which the other two height
			// getters do not pass on.
			height = TaskSpaceConfigService.getInstance(appName).getTopBarConfig(getContext()).getLogoHeight(pageContext);
		}
		catch (ConfigServiceException e)
		{
			Trace.error(e.getMessage(), e);
			throw new WrapperRuntimeException(e.getMessage());
		}

		return height;
	}

	/**
	 * Gets the topbar height.
	 * 
	 * @return the topbar height
	 */
	public int getTopbarControlsHeight()
	{
		String appName = (String)SessionState.getAttribute("app");
		this.getPageContext();

		int height = 0;

		try
		{
			height = TaskSpaceConfigService.getInstance(appName).getTopBarConfig(getContext()).getTopbarControlsHeight();
		}
		catch (ConfigServiceException e)
		{
			Trace.error(e.getMessage(), e);
			throw new WrapperRuntimeException(e.getMessage());
		}

		return height;
	}

	/**
	 * Gets the navigation bar height.
	 * 
	 * @return the navigation bar height
	 */
	public int getNavigationBarHeight()
	{
		String appName = (String)SessionState.getAttribute("app");
		this.getPageContext();

		int height = 0;

		try
		{
			height = TaskSpaceConfigService.getInstance(appName).getTopBarConfig(getContext()).getNavigationBarHeight();
		}
		catch (ConfigServiceException e)
		{
			Trace.error(e.getMessage(), e);
			throw new WrapperRuntimeException(e.getMessage());
		}

		return height;
	}

	/**
	 * Clear selected role cache. Currently does nothing.
	 * 
	 * @param strComponetId
	 *            the str componet id
	 */
	private void clearSelectedRoleCache(String strComponetId)
	{
	}

	/**
	 * Gets the selected role.
	 * 
	 * @return the selected role
	 */
	public String getSelectedRole()
	{
		return m_selectedRole;
	}

	/**
	 * Gets the workarea frame id.
	 * 
	 * @return the workarea frame id
	 */
	public String getWorkareaFrameId()
	{
		// Returns the element name of the workarea frame, not its control id.
		Frame workarea = (Frame)getControl(CONTROL_FRAME_WORKAREA, Frame.class);
		return workarea.getElementName();
	}

	/**
	 * Builds a frame id for a role by putting "_" plus the selected role in front of the last "_"
	 * segment. For example, "abc_frame_3" with role "clerk" becomes "abc_frame_clerk_3".
	 */
	public String getFrameIdForRole(String strComId)
	{
		Frame controlFrame = (Frame)getControl(strComId, Frame.class);
		// Throws with a formatted message that names the control id and the selected role when no
		// frame has that id.
		if (controlFrame == null)
		{
			Object args[] = { strComId, m_selectedRole };
			String strError = String.format(getString(MSG_CONTROL_NOT_FOUND), args);
			WrapperRuntimeException wre = new WrapperRuntimeException(strError);
			Trace.error(strError, wre);
			throw wre;
		}

		String strFrameId = controlFrame.getElementName();
		// If the element name has no "_", the index is -1 and substring(-1, ...) throws
		// StringIndexOutOfBoundsException.
		int nLastIndex = strFrameId.lastIndexOf("_");
		String strFrameEndIndex = strFrameId.substring(nLastIndex, strFrameId.length());
		
		// insert the role name before the last index
		String strFrameInsert = "_" + m_selectedRole + strFrameEndIndex;
		String strFrameIdPrefix = strFrameId.substring(0, nLastIndex);
		return strFrameIdPrefix + strFrameInsert;
	}

	/**
	 * Gets the str object id.
	 * 
	 * @return the str object id
	 */
	public String getStrObjectId()
	{
		return m_strObjectId;
	}

	/**
	 * Sets the str object id.
	 * 
	 * @param strObjectId
	 *            the new str object id
	 */
	public void setStrObjectId(String strObjectId)
	{
		this.m_strObjectId = strObjectId;
	}

}
