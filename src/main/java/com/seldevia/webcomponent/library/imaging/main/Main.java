package com.seldevia.webcomponent.library.imaging.main;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfPreferences;
import com.seldevia.imaging.processmanager.configuration.ConfigRoleNotDefinedException;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationLoader;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskSpaceTabFactory;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.imaging.processmanager.nls.TaskSpaceConfigureableNlsResources;
import com.seldevia.imaging.util.TaskSpaceStringUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CookieJar;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.common.CookieManager;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.webcomponent.admin.utilities.TSAdminUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.relation.ReportRelation;
import com.seldevia.webcomponent.library.imaging.dashboard.consumption.relation.ReportRelationFactory;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Main - This component is for staging and constructing all
 * of the session variables needed by the taskspace pages that it will be
 * jumping to.  It is responsible for picking a role and for picking an
 * appropriate UI.
 */
public class Main extends Component
{
    /**
     * onInit - This is called when this component starts. It sets up various
     * session variables and then jumps to the default component for the roles
     * that the user has assigned to them. This means displaying a role selector
     * if necessary.
     * <p>
     * On failure it jumps back to the login component with the error message
     * in the "LoginError" argument.
     *
     * @param args Arguments for initializing the component.
     */
    public void onInit( ArgumentList args )
    {
        try
        {

            super.onInit( args );

            // make sure that we have an application name either in the
            // arguments, or
            // in the cookie
            String strAppName = args.get( "appname" );

            CookieJar cookies = CookieManager.getCookieJar( );

            // The application name is taken from the argument, then the session cookie, then
            // "TaskSpace".
            if ( strAppName == null )
            {
                // try to get it from the cookie if not specified
                strAppName = cookies.getSessionCookie( "taskspace.appname" );

                if ( strAppName == null )
                {
                    // if we don't have it in the arguments or
                    // in the cookies then just use the default TaskSpace
                    // application
                    strAppName = "TaskSpace";
                }
            }
            // Store the app name in a new cookie.
            cookies.setSessionCookie( "taskspace.appname", strAppName );

            // and put it in the arguments
            args.replace( "appname", strAppName );

            // Store the app name to the session state
            SessionState.setAttribute( "app", strAppName );

            // Sets the NLS path and tab classes and loads presets before the config service for
            // this application is used.
            setUpConfigInfo( strAppName );

            // grab the user's roles 
            String[] roles = null;

            // if we have already assigned roles then we will use those
            roles = args.getValues( "assignedRoles" );
            // Roles passed in are reused; otherwise they are fetched and added to the arguments so
            // the jump target receives them.
            if ( roles == null )
            {
                // get the roles assigned to the user
                roles = TaskSpaceUtil.getRolesForUser( false );
                args.add( "assignedRoles", roles );
            }
            // With no roles, the exception is caught below and the user is sent back to login with
            // the error.
            if ( roles.length == 0 )
            {
                // the user does not have any roles so jump to the
                // appropriate place. this is all that we can do at this
                // point.
                throw new ConfigRoleNotDefinedException( getString( "MSG_NO_ROLES_CONFIGURED_ERR" ) );
            }
            
            ITaskSpaceConfigService configService = TaskSpaceConfigService
                    .getInstance( strAppName );

            // with a single role jump straight to the UI framework,
            // otherwise jump to the role selector component
            SessionState.setAttribute( "selectedrole", roles[0] );
            if ( roles.length == 1 )
            {
                // A single role is passed hex-encoded.
                args.add( "selectedRole",
                        TaskSpaceStringUtil.hexEncode( roles[0] ) );
                setComponentJump( "uiframework", args, getContext( ) );
            }
            else
            {
                setComponentJump( "roleselector", args, getContext( ) );
            }

            // setComponentJump only records the target, so caching and dashboard recovery still
            // run after it.
            TaskSpaceUtil.cacheApplicationInfo( configService, getDfSession( ),
                    strAppName, getCurrentDocbase( ), getContext( ) );
            
            // Dashboard - recover report relation data; failures are only logged.
            try 
            {
				// Dashboard recovery failures are only logged and never send the user to login.
				ReportRelation relation = ReportRelationFactory.getReportRelation(getDfSession());
				if (relation != null) {
					relation.reportsDataRecovery();
				}
			} catch (Exception e) 
			{
				DfLogger.error(null, "Dashboard report relation failed to recover."
						+ e.getMessage(), null,
						e);
			}

        }
        catch ( ConfigRoleNotDefinedException e )
        {
            // configuration variables could not be loaded because there
            // is no role info defined for the currently selected taskspace
            // application
            String strErrorMsg = getString( "MSG_NO_ROLES_CONFIGURED_ERR" );
            args.add( "LoginError", strErrorMsg );
            Trace.error( strErrorMsg, e );
            setComponentJump( "imgmgrlogin", args, getContext( ) );
        }
        catch ( ConfigServiceException e )
        {
            args.add( "LoginError", e.getMessage( ) );
            DfLogger.error( this, "Exception in Main class.", null, e );
            setComponentJump( "imgmgrlogin", args, getContext( ) );
        }
        catch ( Exception e )
        {
            args.add( "LoginError", e.getMessage( ) );
            DfLogger.error( this, "Exception in Main class.", null, e );
            setComponentJump( "imgmgrlogin", args, getContext( ) );
        }
    }
    
	/**
	 * Presets load only once per application, but the NLS path and tab classes are set on every
	 * call.
	 */
	private void setUpConfigInfo(String appName) throws Exception
	{
		setUpNlsPath();
		setUpTabDataClasses();

		// only load the presets if the app is not already loaded
		if (!TaskSpaceApplicationLoader.getInstance().isAppLoaded(appName))
		{
			TaskSpaceApplicationLoader.getInstance().loadPresets(getDfSession(), appName, getContext());
		}
	}

	private void setUpNlsPath()
	{
		// The path is data dir/cache/broker host/docbase, with dots in the host turned into
		// underscores, e.g. "a.b.c" becomes "a_b_c". If the broker lookup fails, the literal
		// "DocBrokerHost" is used.
		String file_separator = System.getProperty("file.separator");
		String data_dir = DfPreferences.getInstance().getDataDirectory();
		String docbase = getCurrentDocbase();
		String broker_host = "DocBrokerHost";
		try
		{
			broker_host = TSAdminUtils.getDocbrokerForDocbase(docbase)
					.getDocbrokerHost().replace(".", "_");
		}
		catch (DfException e)
		{
			DfLogger.error(null, "Cannot get DocBroker Host info. "
					+ e.getMessage(), null, e);
		}

		TaskSpaceConfigureableNlsResources.setNlsFilePath(data_dir
				+ file_separator + "cache" + file_separator + broker_host
				+ file_separator + docbase);
	}

	private synchronized void setUpTabDataClasses()
	{
		try
		{
			// The lookup is built only while the factory holds none, so later calls leave it
			// unchanged.
			if (TaskSpaceTabFactory.getTabDataImplClassesLookup() == null)
			{
				HashMap lookup = new HashMap();
				IConfigElement lookupElement = ConfigService.getConfigLookup()
						.lookupElement("tabclassesconfig[id=tabclassesconfig]",
								getContext());
				Iterator tabClasses = lookupElement.getChildElement("tabclasses")
						.getChildElements("tabclass");

				while (tabClasses.hasNext())
				{
					IConfigElement tabIn = (IConfigElement) tabClasses.next();

					// Each tabclass maps its tabtype value to its implclass value; if a tabtype
					// repeats, the last entry wins.
					lookup.put(tabIn.getChildElement("tabtype").getValue(),
							tabIn.getChildElement("implclass").getValue());
				}

				TaskSpaceTabFactory.setTabDataImplClassesLookup(lookup);
			}
		}
		catch (Exception e)
		{
			// The error is non-fatal, so init continues; the factory lookup stays null and the
			// next call tries again.
			WebComponentErrorService.getService().setNonFatalError(this,
					"ERROR_LOADING_TAB_CLASSES", e);
		}
	}

}
