package com.seldevia.webcomponent.library.imaging.dashboard;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

/**
 * Class DashboardEditComponent.
 */
public class DashboardEditComponent extends Component
{
	/** The Constant FLEX_CONTROLNAME. */
	public static final String FLEX_CONTROLNAME = "myMovieName";

	/** The Constant ARGUMENT_NAME. */
	public static final String ARGUMENT_NAME = "name";

	/** The Constant ARGUMENT_LABEL. */
	public static final String ARGUMENT_LABEL = "label";

	/** The Constant ARGUMENT_ISNEW. */
	public static final String ARGUMENT_ISNEW = "isNew";

	/** The m_str name. */
	private String m_strName = null;

	/** The m_str label. */
	private String m_strLabel = null;

	/** The m_is new. */
	private boolean m_isNew = true;

	/* (non-Javadoc)
	 * @see com.seldevia.web.formext.component.Component#onInit(com.seldevia.web.common.ArgumentList)
	 */
	@Override
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		m_strName = args.get(ARGUMENT_NAME);
		m_strLabel = args.get(ARGUMENT_LABEL);
		String strNew = args.get(ARGUMENT_ISNEW);
		// A missing or unparseable isNew argument yields false, so a component opened without it
		// is treated as editing an existing dashboard even though the field starts as true.
		m_isNew = ((strNew != null) && Boolean.valueOf(strNew));
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.formext.component.Component#onCancelChanges()
	 */
	@Override
	public boolean onCancelChanges()
	{
		// Cancel, validation and commit all succeed unconditionally; this component keeps no
		// pending state of its own to discard or save.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.formext.component.Component#canCommitChanges()
	 */
	@Override
	public boolean canCommitChanges()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.formext.component.Component#onCommitChanges()
	 */
	@Override
	public boolean onCommitChanges()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.formext.component.Component#hasPrevPage()
	 */
	@Override
    public boolean hasPrevPage()
	{
		// The component is always on the last page: back navigation is allowed and there is never
		// a next page.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.formext.component.Component#hasNextPage()
	 */
	@Override
    public boolean hasNextPage()
	{
		return false;
	}

	/**
	 * Gets the dashboard name.
	 *
	 * @return the dashboard name
	 */
	public String getDashboardName()
	{
		return m_strName;
	}

	/**
	 * Gets the dashboard label.
	 *
	 * @return the dashboard label
	 */
	public String getDashboardLabel()
	{
		// Label passed as argument
		if(m_strLabel != null)
			return m_strLabel;

		// Otherwise look up the label of the dashboard data object
		String strLabel = "";
		// Any failure while resolving the label is logged and swallowed, so callers get an empty
		// string rather than an exception.
		try
		{
			String strMyDashboardName = getDashboardName();
			String docbase = SessionManagerHttpBinding.getCurrentDocbase();
			// The label is looked up as a dmc_dashboard data object in the current locale; the
			// application comes from the "app" session attribute, and a null name reaches the
			// lookup unchanged.
			strLabel = TaskSpaceUtil.getApplicationManager((String) SessionState.getAttribute("app"), docbase)
					.getTSDataObjectLabel("dmc_dashboard", strMyDashboardName, TaskSpaceUtil.getLocaleString());
		}
		catch (Exception e)
		{
			DfLogger.error(this, "Failed to get dashboard label", null, e);
		}
		// Empty when the lookup failed; an explicit label argument always wins over the lookup.
		return strLabel;
	}

	/**
	 * Checks if is new.
	 *
	 * @return true, if is new
	 */
	public boolean isNew()
	{
		return m_isNew;
	}

	/**
	 * Sets the new.
	 *
	 * @param isNew the new new
	 */
	public void setNew(boolean isNew)
	{
		m_isNew = isNew;
	}

}
