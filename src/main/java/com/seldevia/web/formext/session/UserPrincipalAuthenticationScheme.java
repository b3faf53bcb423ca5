package com.seldevia.web.formext.session;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.AbstractEnvironment;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.ISession;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.repository.VisibleRepositoryService;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is an authentication scheme used to authenticate against the docbases using user priciple.
 * User principal is provided by application or portal server.
 * 
 */
public class UserPrincipalAuthenticationScheme implements IAuthenticationScheme
{
    // ---------------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------------

    /**
     * Implementation that checks for user principal login to the
     * supplied docbase.
     * @param request Request object.
     * @param response Response object.
     * @param docbase Docbase to authenticate against. 
     * @return The authenticated docbase. Null if the user not been authticate agiant the docbase.
     * @throws DfException Any exception coming from the DFC layer will be passed through.
     * @see IAuthenticationScheme#authenticate(HttpServletRequest, HttpServletResponse, String)
     */
    public String authenticate(HttpServletRequest request,
            HttpServletResponse response,
            String docbase) throws DfException
    {
    	// Docbase may be specified in framework configuration file, let's take it out here.
    	// A docbase passed in by the caller takes precedence over the value in the
    	// framework configuration file.
        if (docbase == null || docbase.length() == 0) {		
        	// The configured docbase is used only when the caller supplied none; it may still be
        	// null or empty, which ends the attempt below.
        	docbase = this.getDocbase(request, response);
        }
        
        AbstractEnvironment env = EnvironmentService.getEnvironment();
        ISession envSession = env.getSessionContract();
        Principal principalUser = null;
        if (envSession != null) {
        	// The principal comes from the environment's session contract, not directly from the
        	// servlet request, so portal and servlet environments are handled alike.
        	principalUser = envSession.getUserPrincipal();
        }
        // Without a docbase or a principal there is nothing to authenticate with, so null lets
        // other schemes run.
        if(docbase == null || docbase.length() == 0 || principalUser == null) {
        	return null;
        }
		{
            // The information service keeps track of the user-principal attempts across
            // multiple docbases, in particular, to avoid redundant authentication attempts
            // to subsequent docbases if the first docbase failed to authenticate the user.
            UserPrincipalAuthenticationInformationService info = UserPrincipalAuthenticationInformationService.getService();
			// Only the first docbase attempted in this session installs principal support; later
			// docbases reuse what that first attempt set up.
			if(!info.hasAttempted()){

				// The attempt is marked before logging in, so a failure on the first docbase is
				// still remembered and later docbases are skipped.
				info.attempted();
				
				// Installed only on the first attempt.
				MultiDocbasePrincipalSupport.install(principalUser);

			}else if(!info.isApplied()){// If user not been authticated against the first docbase, just skip.
				// The first docbase failed for this user, so trying others with the principal
				// would fail the same way.
				return null;
			}
			            
            	             
	        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
	        IDfSession dfSession = null;
	        try
	        {
	            // Notice, getSession here against the set principal will cause a login to occur if needed.
	            dfSession = sessionManager.getSession(docbase);
	
	            // Add a locale to the session manager.
	            sessionManager.setLocale(LocaleService.getLocale().toString());
	
	            // If got that far, lets add the docbase.
	            SessionManagerHttpBinding.addConnectedDocbase(docbase);
	
	            // Add the visible repository
	            VisibleRepositoryService visibleRepositoryService = VisibleRepositoryService.getInstance();
	            // Registering the docbase as visible and updating the docbroker client makes it
	            // appear among the user's available repositories.
	            visibleRepositoryService.addVisibleRepository(docbase);
	            visibleRepositoryService.updateDocbrokerClient(docbase);
	            
	            // Applied is set only after every step above succeeded, so a later failure can
	            // tell that an earlier docbase did work.
	            info.setApplied(true);
	            
	            if(Trace.SESSION){
	            	// This reads the principal from the servlet request rather than the
	            	// environment session used above.
	            	Trace.println("UserPrincipalAuthenticationScheme: Successfully authenticate principle '" + request.getUserPrincipal().getName() + "' against docbase '" + docbase + "'");
	            }
	            
	            return docbase;
	        }
	        catch(DfException dfe)
	        {
	        	if(Trace.SESSION){
	            Trace.println("UserPrincipalAuthenticationScheme: Failed to get session - " +
	                          dfe.getMessage());
	        	}
	            // Clearing the docbase has no effect on the caller, since the method exits by
	            // throwing in every branch below.
	            docbase = null;
	            
		        if(info.isApplied())
		        {
		            // Once one docbase succeeded with the principal, a failure on another is
		            // treated as a configuration error and raised unchecked instead of letting
		            // another scheme take over.
		            throw new WrapperRuntimeException("Mix authentication schemes is not supported. Failed to authenticate " +
		            								  "the user against a subsequent (not first) repository using the user-principal " +
		            								  "scheme - ", dfe);        	
		        }
		        
		        // Clean up the user principal in case.
		        sessionManager.setPrincipalName(null);
		        // Re-throw the exception.
	            throw dfe;
	        }
	        finally
	        {
	            // Make sure we get rid of any session we used
	            // to do the navigation.
	            if (dfSession != null)
	                sessionManager.release(dfSession);
	        }
		}
    }

    /**
     * Returns a null default login component.
     * @param request Request object.
     * @param response Response object.
     * @param docbase Docbase to authenticate against. may be empty string
     * if not yet known.
     * @param outputArgs An argument list for this component
     * @return Always null.
     */
    public String getLoginComponent(HttpServletRequest request,
            HttpServletResponse response,
            String docbase,
            ArgumentList outputArgs)
    {
        // This scheme has no login page of its own; a null result leaves the choice of login
        // component to other schemes.
        return null;
    }    
    // ---------------------------------------------------------------------
    // Protected methods
    // ---------------------------------------------------------------------

    protected String getDocbase(HttpServletRequest request, HttpServletResponse response)
    {
        // The docbase comes from the application.authentication.docbase entry evaluated in an
        // empty context; null is returned when it is not configured.
        IConfigLookup lookup = ConfigService.getConfigLookup();
        return lookup.lookupString("application.authentication.docbase", new Context());
    }    
}
