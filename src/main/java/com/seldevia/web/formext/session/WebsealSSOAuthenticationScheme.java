package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.util.ExceptionUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * IAuthenticationScheme implementation for use with Tivoli AccessManager WebSeal SSO. 
 * 
 */
public class WebsealSSOAuthenticationScheme
	implements IAuthenticationScheme
{

	/**
	 * Construct a new instance
	 */
	public WebsealSSOAuthenticationScheme()
	{
		// load configuration
		IConfigElement icfgElement = ConfigService.getConfigLookup().
			lookupElement(SSO_CONFIG_PATH, Context.getApplicationContext());

		// if there's no configuration disable SSO
		if (null == icfgElement)
		{
			// Without a config element SSO stays off, so authenticate and getLoginComponent always
			// return null and m_userHeader stays null.
			m_isSSOEnabled = Boolean.valueOf(false);
		}
		else
		{
			// attempt to read configured user header
			String value = null;
			// A missing or empty header name also turns SSO off.
			value = icfgElement.getChildValue(USER_HEADER_ELEM);

			// if there's no value for user header, SSO is disabled
			if (value == null || value.length() == 0)
			{
				m_isSSOEnabled = Boolean.valueOf(false);
			}
			else
			{
				// otherwise, SSO is enabled
				m_userHeader = value;
				traceMsg("user_header = " + m_userHeader);
				// SSO is enabled only with a non-empty header name, so getUser is never reached
				// with a null header name.
				m_isSSOEnabled = Boolean.valueOf(true);
				traceMsg("SSO Enabled = " + m_isSSOEnabled);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.formext.session.IAuthenticationScheme#authenticate(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String)
	 */
	public String authenticate(HttpServletRequest request, HttpServletResponse response, String docbase)
		throws DfException
	{
		// if we're not enabled, return null
		if (!isSSOEnabled())
		{
			return null;
		}

		// get docbase if we can
		if (docbase == null || docbase.length() == 0)
		{
			// A docbase passed in takes precedence over the configured
			// application.authentication.docbase.
			docbase = getDocbase();
		}
		// if we don't have a docbase, we can't establish a session
		if (docbase == null || docbase.length() == 0)
		{
			return null;
		}

		// check for header
		String user = getUser(request);
		if (user == null || user.length() == 0)
		{
			return null;
		}

		// now try to authenticate the user
		try
		{
			// login to service
			IAuthenticationServiceEx2 authService = AuthenticationService.getService();
			// The user name comes only from the request header; no password is passed to the
			// login.
			authService.login(request.getSession(), docbase, user);

			// success
			traceMsg("Successfully authenticated user '" + user
				+ "' against docbase '" + docbase + "'");
			// Returns the docbase actually used, which may be the configured one rather than the
			// argument.
			return docbase;
		}
		catch (DfException dfe)
		{
			// failed to establish session
			traceMsg("Failed to get session - " + dfe.getMessage());
			traceMsg(ExceptionUtils.getFullStackTrace(dfe));
			docbase = null;
			// The failure is traced and rethrown, so callers see the DfException rather than a
			// null result.
			throw dfe;
		}
	}

	/* (non-Javadoc)
	 * @see com.seldevia.web.formext.session.IAuthenticationScheme#getLoginComponent(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String, com.seldevia.web.common.ArgumentList)
	 */
	public String getLoginComponent(HttpServletRequest request,
		HttpServletResponse response, String docbase,
		ArgumentList outArgs)
	{
		// if we're not enabled, do nothing
		if (!isSSOEnabled())
		{
			return null;
		}

		// check for our header
		String user = getUser(request);
		if (user == null || user.length() == 0)
		{
			// Same header rule as authenticate, but no docbase is needed to choose the SSO login
			// component.
			return null;
		}

		// the user header is present, so use the SSO login component
		return LOGIN_COMPONENT_ID;
	}

	/**
	 * Helper to get configured docbase
	 * @return configured docbase
	 */
	private String getDocbase()
	{
		IConfigLookup lookup = ConfigService.getConfigLookup();
		// Looks up with a fresh Context, unlike the constructor, which uses the application
		// context.
		return lookup.lookupString("application.authentication.docbase", new Context());
	}

	/**
	 * Helper to get value from user header
	 * @param request
	 * @return value of the configured user header
	 */
	private String getUser(HttpServletRequest request)
	{
		return request.getHeader(m_userHeader);
	}

	/**
	 * Helper to determine if we're enabled
	 * @return true if SSO is enabled
	 */
	protected boolean isSSOEnabled()
	{
		// The constructor sets this field on every path, so it is never null here.
		return m_isSSOEnabled.booleanValue();
	}

	/**
	 * Helper to trace a message
	 * @param strMsg
	 */
	private void traceMsg(String strMsg)
	{
		if (Trace.SESSION)
		{
			// Prefixed with the runtime class name, so a subclass traces under its own name.
			Trace.println(getClass().getName() + ":" + strMsg);
		}
	}

	/** are we enabled? */
	private Boolean m_isSSOEnabled = null;
	/** user ID header name */
	private String m_userHeader = null;

	/** login component ID */
	private static final String LOGIN_COMPONENT_ID = "sso_login";
	/** config path for SSO config data */
	private static final String SSO_CONFIG_PATH = "application.authentication.webseal_sso_config";
	/** config data XML element for user header */
	private static final String USER_HEADER_ELEM = "user_header";
}
