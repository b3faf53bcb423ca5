package com.seldevia.web.formext.session;

import com.seldevia.web.common.SessionState;

import java.io.Serializable;

/**
 *Access to SingleSign-on configuration Information	
 **/

public class SSOAuthenticationInformationService
implements Serializable
{

	/** session key */
	private static final String SSO_AUTH_INFO_SERVICE = "sso.auth.info.service";
	
	/** Documentum plugin parameter */
	private static final String DM_PLUGIN = "DM_PLUGIN";
	
	/**ticket cookie name */
	private static String g_ticketCookieName = null;
	
	/**ticket cookie value */
	private String m_ticketCookieValue=null;
	
	/** ecs plug in value */
	private static String g_ecsPlugInValue = null;
	
	/**User Header Name */
	private static String g_userHeaderName = null;
	
	/**user header value */
	private String m_userHeaderValue = null;
	
	/** whether SSO was used for authentication */
	private boolean m_bIsSSOAuthenitcation = false;
	
	
	/**
	 * Return the service stored in the session, creating it if needed
	 */
    public static synchronized SSOAuthenticationInformationService getService()
    {
        // The service object is kept per session under SSO_AUTH_INFO_SERVICE, while the fields
        // marked static are shared by every session.
        SSOAuthenticationInformationService m_service = null;
        // The attribute is looked up twice, and synchronization covers only this method, not other
        // users of SessionState.
        if(null != (SSOAuthenticationInformationService)SessionState.getAttribute(SSO_AUTH_INFO_SERVICE))
        {
        	m_service = (SSOAuthenticationInformationService)SessionState.getAttribute(SSO_AUTH_INFO_SERVICE);
        }
        else
        {
        	m_service = new SSOAuthenticationInformationService();
             // store this auth service object in the session state
             SessionState.setAttribute(SSO_AUTH_INFO_SERVICE, m_service);
        }
       
        return(m_service);
    }
    
    /**
     * @return true if SSO was used for authentication
     */
    public boolean isSSOAuthentication() {
		return m_bIsSSOAuthenitcation;
	}

	/**
	 * @param authentication whether SSO was used for authentication
	 */
	public void setSSOAuthentication(boolean authentication) {
		m_bIsSSOAuthenitcation = authentication;
	}

	/**
     * @return the ticket cookie name
     */
    public static String getTicketCookieName() {
		return g_ticketCookieName;
	}

	/**
     * @param string the ticket cookie name
     */
    public static void setTicketCookieName(String string) {
		// This is static, so setting it changes the value for every session.
		g_ticketCookieName = string;
	}

	/**
     * @return the ticket cookie value
     */
    public  String getTicketCookieValue() {
		return m_ticketCookieValue;
	}

	/**
     * @param string the ticket cookie value
     */
    public void setTicketCookieValue(String string) {
		m_ticketCookieValue = string;
	}

	/**
     * @return the ecs plug-in parameter name
     */
    public  String getEcsPlugInName() {
		// This always returns the constant; there is no setter.
		return DM_PLUGIN;
	}

	/**
     * @return the ecs plug-in value
     */
    public static String getEcsPlugInValue() {
		return g_ecsPlugInValue;
	}

	/**
     * @param string the ecs plug-in value
     */
    public static void setEcsPlugInValue(String string) {
		g_ecsPlugInValue = string;
	}

	/**
     * @return the user header name
     */
    public static String getUserHeaderName() {
		return g_userHeaderName;
	}

	/**
     * @param string the user header name
     */
    public static void setUserHeaderName(String string) {
		g_userHeaderName = string;
	}

	/**
     * @return the user header value
     */
    public String getUserHeaderValue() {
		return m_userHeaderValue;
	}

	/**
     * @param string the user header value
     */
    public void setUserHeaderValue(String string) {
		m_userHeaderValue = string;
	}

}
