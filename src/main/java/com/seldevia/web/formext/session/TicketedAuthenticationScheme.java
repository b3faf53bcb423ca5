package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class calls the AuthenticationService login API's if configured to be used.
 * The purpose is to provide a simple mechanism to pass a ticketed authentication
 * user information over to WDK.
 * This will let the web framework perform a pre-authentication to the docbase
 * if the caller specifies the necessary information to do so.
 * <p>
 * The following parameters will need to exist.  Other parameters will be
 * handled by the supporting framework code.
 * <ul>
 * <li><b>ticket</b>: The set ticket
 * <li><b>username</b>: The user name of the user
 * <li><b>docbase</b>: The docbase to run the pre-authenticate against.
 * </ul>
 *
 * <p>
 * It is to be used similarly to the following configuration in the application.xml
 * authentication section.
 *
 * <pre>
 *    &lt;authenticationscheme&gt;com.seldevia.web.formext.session.TicketedAuthenticationScheme&lt;authenticationscheme&gt;
 *    &lt;docbase&gt;ECM41SP3&lt;/authenticationscheme&gt;
 * </pre>
 */
public class TicketedAuthenticationScheme implements IAuthenticationScheme
{
    // ---------------------------------------------------------------------
    // Constants
    private static final String ARG_TICKET = "ticket";
    private static final String ARG_DOCBASE = "docbase";
    private static final String ARG_USERNAME = "username";
    private static final String ARG_DOMAIN = "domain";
    private static final String ARG_LOCALE = "locale";

    /**
     * Implementation that checks for ticketed authentication to the supplied docbase
     * (assuming that it has been set as default)
     * @param request Request object.
     * @param response Response object.
     * @param docbase Docbase to authenticate to.
     * @return docbase if authenication was performed successfully. Else null.
     * @throws DfException Any exception coming from the DFC layer will be collected here.
     */
    public String authenticate(HttpServletRequest request, HttpServletResponse response, String docbase)
    throws DfException
    {
        // Get the ticket
        String strTicket = request.getParameter(TicketedAuthenticationScheme.ARG_TICKET);
        // Both ticket and username must be present and non-empty, or the method returns null
        // without attempting a login.
        String strUserName = request.getParameter(TicketedAuthenticationScheme.ARG_USERNAME);

        // Unlike other authentication schemes, the ticketed authentication needs
        // to know the docbase to establish a session against, at this time.
        // This is the place that checks for the docbase passed in.  If the
        // caller chooses to specify different docbase, then we will use that
        // instead.
        if (request.getParameter(TicketedAuthenticationScheme.ARG_DOCBASE) != null)
        {
            // A docbase given on the request replaces the one passed in, even if the request value
            // is empty; an empty value then fails the check below and nothing is logged in.
            docbase = request.getParameter(TicketedAuthenticationScheme.ARG_DOCBASE);
        }    

        // If it's not specified, or it has a zero length, just return out.
        if (strTicket == null || strTicket.length() == 0 || strUserName == null ||
            strUserName.length() == 0 || docbase == null || docbase.length() == 0)
        {
            // Returning null tells the caller this scheme did not authenticate, so another scheme
            // or the login page can be used.
            return null;
        }

        // The locale is applied before login, so the session created by the authentication service
        // can pick up the requested locale; an empty value leaves the current locale unchanged.
        String strLocale = request.getParameter(TicketedAuthenticationScheme.ARG_LOCALE);
        if (strLocale != null && strLocale.length() > 0)
        {
            Locale locale = LocaleService.createLocale(strLocale);
            LocaleService.setLocale(locale);
        }

        // The domain is optional and is passed through as null when the request does not carry it.
        String strDomain = request.getParameter(TicketedAuthenticationScheme.ARG_DOMAIN);

        // Call the authentication service to pre-authenticate.
        IAuthenticationService authenticationService = AuthenticationService.getService();
        // Login is bound to the HTTP session; a DfException from the login propagates to the
        // caller and the docbase is not returned.
        authenticationService.login(request.getSession(), docbase, strUserName, strTicket, strDomain);

        // The effective docbase is returned, which may be the request value rather than the
        // argument.
        return docbase;
    }

    /**
     * Return null; return no component to override the login page.
     * @param request Request object.
     * @param response Response object.
     * @param docbase Docbase that will be logged into.
     * @param outputArgs unused.
     * @return null.
     */
    public String getLoginComponent(HttpServletRequest request, HttpServletResponse response, String docbase, ArgumentList outputArgs)
    {
        // Return null, since this authentication scheme
        // does not have a specific login page to go to.
        return null;
    }

}
