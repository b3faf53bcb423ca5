/*
 * Resolves a home URL and builds a logout.jsp URL that carries it, URL-encoded, as __dmfUrl. It
 * then turns off autologin, marks the HTTP session as a user logout, and has the browser load that
 * URL through a JavaScript client event. doLogout has no path that returns false, so execute
 * always reports success.
 */
package com.seldevia.web.formext.session;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.URLEncoderCache;
import com.seldevia.web.env.CredentialService;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.action.IActionExecution;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
    Logout action implementation
    Resets autologin and redirects to logout.jsp
    The HomeUrl parameter is passed to the logout.jsp by appending the value to the initial redirect url.
 */
public class LogoutAction implements IActionExecution 
{
    private static final String DEFAULT_HOMEURL = "about:blank";
    private static final String LOGOUT_URL = "/wdk/logout.jsp";
    
    /** Constant used to send attribute to logout.jsp page */
    public static final String USER_LOGOUT_ATTR = "isUserLogout";
    
    /**
     * Returns an empty array because homeurl is optional; doLogout falls back when it is absent.
     */
    public String[] getRequiredParams()
    {
        return new String[]{};
    }

    public boolean execute( 
                            String a_strSourceName,
                            IConfigElement a_action,
                            ArgumentList a_caller,
                            Context a_container,
                            Component a_component,
                            Map a_map)
    {
        return doLogout( a_action, a_caller, a_container, a_component, a_map);
    }
    
    protected boolean doLogout( 
                            IConfigElement a_action,
                            ArgumentList a_caller,
                            Context a_container,
                            Component a_component,
                            Map a_map)
    {
        // The home URL is chosen in order: caller argument, then the action's configured homeurl
        // child, then about:blank. An empty string counts as absent at each step. For example,
        // with neither value set the result is about:blank.
        String homeUrl = a_caller.get( "homeurl");
        if (homeUrl == null || homeUrl.length() == 0)
        {
            homeUrl = a_action.getChildValue( "homeurl");
        }

        if (homeUrl == null || homeUrl.length() == 0)
        {
            homeUrl = DEFAULT_HOMEURL;
        }

        StringBuffer logoutUrl = new StringBuffer( 256);
        logoutUrl.append( LOGOUT_URL);
        logoutUrl.append( "?");
        logoutUrl.append( "__dmfUrl");
        logoutUrl.append( "=");
        // The home URL is encoded because it sits inside the query string of the logout URL. Its
        // own characters must not end the __dmfUrl value.
        logoutUrl.append( URLEncoderCache.getEncodedString(homeUrl)); 

        PageContext pageContext = a_component.getPageContext();
        HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        
        boolean result = false;

    	// reset cookies
        CredentialService.getInstance().setAutoLogin(response,false);

    	// set session attribute for logout.jsp
        pageContext.setAttribute( USER_LOGOUT_ATTR, Boolean.TRUE,
                PageContext.SESSION_SCOPE);

        // tell browser to load logout.jsp
        StringBuffer evalScript = new StringBuffer( 512);
        // location.replace swaps the current page out of the browser history, so Back does not
        // return to the logged-in page.
        evalScript.append( "window.location.replace(\"");
        evalScript.append( Form.makeUrl( request, logoutUrl.toString()));
        evalScript.append( "\");");
        String strEvalScript = evalScript.toString();
        ArgumentList args = new ArgumentList();
        args.add( "JavaScript", strEvalScript);
        // The finished script goes to the component as an evalJavaScript client event. The
        // redirect happens on the browser side, not as a server redirect.
        a_component.setClientEvent( "evalJavaScript", args);
        result = true;
        
        return result;
    }
}
