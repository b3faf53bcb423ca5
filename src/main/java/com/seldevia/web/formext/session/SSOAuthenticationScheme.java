package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A Single Sign-On (SSO) authentication scheme class    
 */
public class SSOAuthenticationScheme implements IAuthenticationScheme
{
    /**
     * If SSO is enabled.  Null if not yet loaded.
     */
    private Boolean m_isSSOEnabled = null;

	
	/**
	 * The ECS plug-in to be used to interpret SSO tokens
	 */
	private String m_eCSPlugIn = null;
	
	/**
	 * The ticket cookie
	 */
	private String m_ticketCookie = null;
	
	/**
	 * The user header
	 */
	private String m_userHeader = null;
	
	/** the sso_login component */
	private static final String LOGIN_COMPONENT_ID = "sso_login";
	
	/** base configuration element */
	private static final String SSO_CONFIG_PATH = "application.authentication.sso_config";
	
	/** the element name of the ecs plug-in */
	private static final String ECS_PLUGIN_ELEM = "ecs_plug_in";
	
	/** the element name of the ticket cookie */
	private static final String TICKET_COOKIE_ELEM = "ticket_cookie";
	
	/** the element name of the user header */
	private static final String USER_HEADER_ELEM = "user_header";
	
	/** the ecs plug-in */
	private static final String DM_PLUGIN = "DM_PLUGIN";
	
	/**
	 * No-arg constructor
	 */
	public SSOAuthenticationScheme()
	{
		// cache the ecs plugin value and determine if SSO is enabled
		IConfigElement ssoElement = ConfigService.getConfigLookup().lookupElement(SSO_CONFIG_PATH, Context.getApplicationContext());
		if (ssoElement == null)
		{
			// A Boolean is auto-boxed here. Disabled SSO means every method returns null and no
			// service values are set.
			m_isSSOEnabled = false;
			return;
		}

		
		String plugIn = null;
		
		// plug-in
    	plugIn = ssoElement.getChildValue(ECS_PLUGIN_ELEM);
    	if (plugIn == null || plugIn.length() == 0)
    	{
    		m_isSSOEnabled = false;
    		return;
    	}
    	
    	// else we're all set
    	m_eCSPlugIn = plugIn;
    	// getService is called only to create the session entry; the setter is static and does not
    	// need the instance.
    	SSOAuthenticationInformationService.getService();
    	SSOAuthenticationInformationService.setEcsPlugInValue( plugIn );
    	
    	// ticket cookie
    	plugIn = ssoElement.getChildValue(TICKET_COOKIE_ELEM);
    	// Each required element disables SSO when it is missing, but values read before it stay
    	// set in the static service fields.
    	if (plugIn == null || plugIn.length() == 0)
    	{
    		m_isSSOEnabled = false;
    		return;
    	}
    	
    	// else we're all set
    	m_ticketCookie = plugIn;
    	SSOAuthenticationInformationService.getService();
    	SSOAuthenticationInformationService.setTicketCookieName( plugIn );
    	
    	// user header
    	plugIn = ssoElement.getChildValue(USER_HEADER_ELEM);
    	if (plugIn == null || plugIn.length() == 0)
    	{
    		m_isSSOEnabled = false;
    		return;
    	}
    	// else we're all set
    	m_userHeader = plugIn;
    	SSOAuthenticationInformationService.getService();
    	SSOAuthenticationInformationService.setUserHeaderName( plugIn );
    	
    	if (Trace.SESSION)
    	{
    		Trace.println("SSOAuthenticationScheme: " + ECS_PLUGIN_ELEM + " = " + m_eCSPlugIn);
    		Trace.println("SSOAuthenticationScheme: " + TICKET_COOKIE_ELEM + " = " + m_ticketCookie);
    		Trace.println("SSOAuthenticationScheme: " + USER_HEADER_ELEM + " = " + m_userHeader);
    	}
    	
    	// SSO is enabled only after all three elements are present.
    	m_isSSOEnabled = true;
	}
	
	/**
	 * @see com.seldevia.web.formext.session.IAuthenticationScheme#getLoginComponent(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String, com.seldevia.web.common.ArgumentList)
	 */
	public String getLoginComponent(HttpServletRequest request, HttpServletResponse response, String docbase, ArgumentList args)
	{
		// no login component if SSO is not enabled
		if (!isSSOEnabled()) return null;
		
        // The user is checked before the ticket, and both lookups also record their values in the
        // session service.
        String user = getUser(request, response, docbase);
        
		if (user == null || user.length() == 0)
		{
			return null;
		}
        	
		String ticket = getTicket(request, response, docbase);
		if (ticket == null || ticket.length() == 0)
		{	
	    	return null;
		}
		return LOGIN_COMPONENT_ID;
	}

	/**
	 * @see com.seldevia.web.formext.session.IAuthenticationScheme#authenticate(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String)
	 */
	public String authenticate(HttpServletRequest request, HttpServletResponse response, String docbase)
	throws DfException
	{
		if (!isSSOEnabled())
		{
			return null;
		}

        // check the cached value for a docbase 
        if ( docbase == null || docbase.length() == 0 )
		{
            docbase = getDocbase(request, response);
		}
		
		// no docbase specified - probably from getDocbase
		if (docbase == null || docbase.length() == 0)
		{
			return null;
		}

		// docbase is specified - check for a user
		String user = getUser(request, response, docbase);
		
		// user will be null if not specified
		if (user == null || user.length() == 0)
		{
			return null;
		}

		String ticket = getTicket(request, response, docbase);
		if (ticket == null || ticket.length() == 0)
		{
			return null;
		}
		
		String domain = getDomain(request, response, docbase);
		String password = generateSSOPassword(ticket, docbase);
		
		if (Trace.SESSION)
		{
			Trace.println("SSOAuthenticationScheme: Attempt to authenticate (vis SSO) user '" + user + "' against docbase '" + docbase + "'");
		}
		
        // try to authenticate with sso
        AuthenticationService.getService().login(
        		request.getSession(), docbase, user, password, domain);
        //Store the value for later use , if the SSO is being used for authentication
        SSOAuthenticationInformationService.getService().setSSOAuthentication(true);
        if (Trace.SESSION)
		{
			Trace.println("SSOAuthenticationScheme: Successfully authenticate (vis SSO) user '" + user + "' against docbase '" + docbase + "'");
		}
		return docbase;
	}

	/**
	 * Return the docbase specified by application.authentication.docbase
	 * @param request
	 * @param response
	 * @return
	 */
	protected String getDocbase(HttpServletRequest request, HttpServletResponse response)
	{
		return ConfigService.getConfigLookup().lookupString("application.authentication.docbase", new Context());
	}
	
	/**
	 * Return the domain specified by application.authentication.domain
	 * @param request
	 * @param response
	 * @param docbase
	 * @return
	 */
	protected String getDomain(HttpServletRequest request, HttpServletResponse response, String docbase)
	{
		return ConfigService.getConfigLookup().lookupString("application.authentication.domain", new Context());
	}
	
	/**
	 * Return the SSO ticket cookie value
	 * @param request
	 * @param response
	 * @param docbase
	 * @return
	 */
	protected String getTicket(HttpServletRequest request, HttpServletResponse response, String docbase)
	{
		Cookie[] cookies = request.getCookies();
		if (cookies != null)
		{
			for (int i = 0; i < cookies.length; i++)
			{
				// m_ticketCookie is non-null whenever SSO is enabled, since the constructor
				// requires it.
				if (cookies[i].getName().equals(m_ticketCookie))
				{
					SSOAuthenticationInformationService.getService().setTicketCookieValue(cookies[i].getValue());
					return cookies[i].getValue();
				}
			}
		}
		return null;
	}
	
	/**
	 * Return the SSO user
	 * @param request
	 * @param response
	 * @param docbase
	 * @return
	 */
	protected String getUser(HttpServletRequest request, HttpServletResponse response, String docbase)
	{
		// The configured header takes precedence; the container's remote user is the fallback when
		// the header is absent or empty.
		String user = request.getHeader(m_userHeader);
		if (user == null || user.length() == 0)
		{
			user = request.getRemoteUser();
		}
		// The value is recorded even when it is null, which replaces any earlier value.
		SSOAuthenticationInformationService.getService().setUserHeaderValue(user);
		return user;
	}
    /**
     * Return an SSO password
     * @param ticket the session cookie
     * @param docbase the docbase
     * @return
     */
    protected String generateSSOPassword(String ticket, String docbase)
    {
        StringBuffer password = new StringBuffer(512);
        password.append( DM_PLUGIN ).append("=").append( m_eCSPlugIn ).append("/").append(ticket);
        return password.toString();
    }
	/**
	 * @return true if sso is enabled
	 */
	protected boolean isSSOEnabled()
	{
	    // This would throw NullPointerException only if the field were null, but the constructor
	    // sets it on every path.
	    return m_isSSOEnabled;
	}
}
