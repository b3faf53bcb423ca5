package com.seldevia.webcomponent.testbed;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;

import javax.servlet.http.HttpServletRequest;

/**
 * Component for the test bed that is parameterized by pageTitle, startComp, and
 * homeURL
 */
public class Testbed extends Component
{
	protected String m_startComp = null;

	protected String m_startQueryString = null;

	protected String m_startCompPath = null;

	protected String m_pageTitle = null;

	protected String m_homeURL = null;

	// paramater names
	protected final String PARAM_STARTCOMP = "startComp";

	protected final String PARAM_PAGETITLE = "pageTitle";

	protected final String PARAM_HOMEURL = "homeURL";

	protected final String PARAM_STARTQUERYSTRING = "startQueryString";

	/**
	 * Load variables
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		m_pageTitle = lookupString(PARAM_PAGETITLE);
		m_homeURL = lookupString(PARAM_HOMEURL);
		m_startComp = lookupString(PARAM_STARTCOMP);
		m_startQueryString = lookupString(PARAM_STARTQUERYSTRING);
		// The path depends on the current request, so it is built here and rebuilt on every
		// render.
		setDataMembers();
	}

	/**
	 * Reload the variables
	 */
	public void onRender()
	{
		super.onRender();
		setDataMembers();
	}

	/**
	 * Set the data members specified by this component.
	 */
	public void setDataMembers()
	{
		// set up m_startCompPath
		String startComp = getRequestParameter(PARAM_STARTCOMP);
		// A startComp request parameter overrides the configured start component.
		if (startComp != null)
		{
			m_startCompPath = "/component/" + startComp;
		}
		else
		{
			m_startCompPath = "/component/" + m_startComp;
		}

		String queryString = ((HttpServletRequest)getPageContext().getRequest()).getQueryString();
		// The result is always "/component/<comp>?processStartupAction=true", then the configured
		// query string, then the request query string, each with spaces turned into '+'. For
		// example, comp "home" with "a=1 2" gives
		// "/component/home?processStartupAction=true&a=1+2".
		m_startCompPath = m_startCompPath + "?processStartupAction=true";

		if (m_startQueryString != null)
		{
			m_startCompPath = m_startCompPath + "&" + m_startQueryString.replace(' ', '+');
		}

		if (queryString != null)
		{
			m_startCompPath = m_startCompPath + "&" + queryString.replace(' ', '+');
		}

	}

	/**
	 * @return Returns the m_startCompPath.
	 */
	public String getStartCompPath()
	{
		return m_startCompPath;
	}

	/**
	 * @return Returns the m_startComp.
	 */
	public String getStartComp()
	{
		return m_startComp;
	}

	/**
	 * @return Returns the m_pageTitle.
	 */
	public String getPageTitle()
	{
		return m_pageTitle;
	}

	/**
	 * @return Returns the m_homeURL.
	 */
	public String getHomeUrl()
	{
		return m_homeURL;
	}

	/**
	 * @return Returns the m_startQueryString.
	 */
	public String getStartQueryString()
	{
		return m_startQueryString;
	}
}
