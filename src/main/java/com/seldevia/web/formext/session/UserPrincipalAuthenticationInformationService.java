package com.seldevia.web.formext.session;

import com.seldevia.web.common.SessionState;

import java.io.Serializable;

/**
 * Keeps, for the HTTP session, the state of the user-principal authentication across several
 * docbases: whether it was attempted, and whether it succeeded against the first docbase tried.
 */
public class UserPrincipalAuthenticationInformationService implements Serializable
{
    /** session key */
    private static final String USER_PRINCIPAL_AUTH_INFO_SERVICE = "userprincipal.auth.info.service";

    /** whether the user-principal authentication was attempted */
    private boolean m_bAttempted = false;

    /** whether the user-principal authentication succeeded */
    private boolean m_bApplied = false;

    /**
     * Returns the service stored in the session, creating it if needed.
     */
    public static synchronized UserPrincipalAuthenticationInformationService getService()
    {
        // The class-wide lock keeps two requests of one session from each storing their own
        // service, so the session holds one service. The flags themselves are not synchronized.
        UserPrincipalAuthenticationInformationService service =
            (UserPrincipalAuthenticationInformationService)SessionState.getAttribute(USER_PRINCIPAL_AUTH_INFO_SERVICE);
        if (service == null)
        {
            service = new UserPrincipalAuthenticationInformationService();
            SessionState.setAttribute(USER_PRINCIPAL_AUTH_INFO_SERVICE, service);
        }
        return service;
    }

    /**
     * @return true if the user-principal authentication was attempted in this session
     */
    public boolean hasAttempted()
    {
        return m_bAttempted;
    }

    /**
     * Records that the user-principal authentication was attempted.
     */
    public void attempted()
    {
        m_bAttempted = true;
    }

    /**
     * @return true if the user-principal authentication succeeded
     */
    public boolean isApplied()
    {
        return m_bApplied;
    }

    /**
     * This is kept apart from attempted(), so an attempt can be recorded before its outcome is
     * known.
     */
    public void setApplied(boolean bApplied)
    {
        m_bApplied = bApplied;
    }
}
