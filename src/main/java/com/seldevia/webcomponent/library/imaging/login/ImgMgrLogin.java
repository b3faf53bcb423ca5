/*
 * Login form that resolves which application the user signs into and sends them to its start page.
 * onInit picks the app name from the argument, a session cookie or the default "TaskSpace", works
 * out the web root path and shows the app title. authenticate then checks that the app exists in
 * the repository and, for Composer-based archives, links its project under the TaskSpace project.
 * handleSuccess loads the user's roles and jumps to the start URL or component. The static root
 * path and logo app name are shared by all forms and feed getLogoFileName, which finds a theme
 * logo through a per-app properties file.
 */
package com.seldevia.webcomponent.library.imaging.login;

import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationManager;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.ArchiveFactory;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.ComposerManager;
import com.seldevia.imaging.processmanager.configuration.configmanager.docappmanager.IDocAppManager;
import com.seldevia.imaging.processmanager.configuration.utils.ArchiveUtil;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.CookieJar;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.form.common.CookieManager;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.session.Login;
import com.seldevia.web.formext.session.PasswordExpiredException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.ServletContext;

public class ImgMgrLogin extends Login
{
    public static final String ERROR_MSG = "LoginError";
    /**
     * Held per login form, so concurrent logins do not share it.
     */
    private String appName;
    /**
     * Last resolved application name, used only for the logo lookup.
     */
    private static String s_strLogoAppName;
    /**
     * Web root path with forward slashes, set by every onInit and shared by all instances; the
     * logo path helpers build on it, so one onInit must have run before they give a usable path.
     */
    private static String s_strRootFolderRealPath = null;
	public static String CONTROL_APPNAME = "appname";
	private static String MSG_NO_ROLES_CONFIGURED_ERR = "MSG_NO_ROLES_CONFIGURED_ERR";

	/**
	 * Start component and page, filled by onInit only when no startUrl was given; handleSuccess
	 * jumps to them.
	 */
	private String m_strStartComponent = null;
	private String m_strStartPage      = null;
	private String m_strStartURL       = null;

	public static String CONTROL_TITLE = "title";
	public static String HIDDEN_APPNAME = "hidden_appname";
 
    public ImgMgrLogin()
    {
    }

    public void onInit(ArgumentList argumentlist)
    {
        appName = argumentlist.get("appname");
        
        CookieJar cookie = CookieManager.getCookieJar();
        // Fallback order: the appname argument, then the session cookie from an earlier request,
        // then "TaskSpace".
        if(appName==null)
        {
            appName = cookie.getSessionCookie("taskspace.appname");
            if(appName==null)
            {
            	appName = "TaskSpace";
            }
            
        }
        // The resolved name goes back into the cookie and the arguments before super.onInit, so
        // later requests and the base Login see the same value.
        cookie.setSessionCookie("taskspace.appname", appName);
        argumentlist.replace("appname", appName);
        s_strLogoAppName = appName;
        
        super.onInit(argumentlist);

		m_strStartURL = argumentlist.get( "startUrl" );
		if( m_strStartURL == null || m_strStartURL.length() == 0 )
		{
			m_strStartComponent =  "ts_main";
			m_strStartPage =  "start";
		}

        // Lets a redirect carry a message into the form under the LoginError argument.
        String strError = argumentlist.get( ERROR_MSG );
        if( strError != null )
        {
            setErrorMessage( argumentlist.get( ERROR_MSG ) );
        }

        //Get the real path of the root folder (the parent folder of the folder "wdk").
        ServletContext servletContext =  getPageContext().getServletContext();
        // The prefix before "wdk" is kept. Example: "/opt/app/wdk" has length 12, so len starts at
        // 9; charAt(8) is '/', so len drops to 8; charAt(7) is 'p', so the result is "/opt/app".
        s_strRootFolderRealPath = servletContext.getRealPath("/wdk");
        if( s_strRootFolderRealPath != null )
        {
            int len = s_strRootFolderRealPath.length() - "wdk".length();
            char[] fsc = File.separator.toCharArray();
            // Steps back over every separator character that ends the prefix, so no trailing
            // separator is kept.
            for( ; s_strRootFolderRealPath.charAt(len - 1) == fsc[0]; --len){}
            s_strRootFolderRealPath = s_strRootFolderRealPath.substring(0, len);
        }
        else
        {
            // getRealPath gives null when the path can't be mapped to disk; the context root is
            // tried then.
            s_strRootFolderRealPath = servletContext.getRealPath("/");
        }
        // Backslashes become '/' so that the '/' joins in the path helpers stay consistent on
        // Windows.
        if( s_strRootFolderRealPath != null && s_strRootFolderRealPath.length() > 0 )
            s_strRootFolderRealPath = s_strRootFolderRealPath.replace('\\','/');
        
        showAppTitle();

    }
    
    private void showAppTitle(){
        // A missing or empty title from the local file falls back to the app name; the hidden
        // field carries the name to handleSuccess.
        String appTitle = TaskSpaceApplicationManager.getApplicationTitleFromLocalFile(appName);
        if(appTitle==null || appTitle.length()==0)
        {
        	appTitle = appName;
        }
        ((Label)getControl( CONTROL_APPNAME, Label.class )).setLabel(appTitle);
		((Hidden)getControl( HIDDEN_APPNAME, Hidden.class )).setValue(appName);
		((Label)getControl( CONTROL_TITLE, Label.class )).setLabel(appTitle);    	
    }
    
    protected void authenticate(String docbase, String userName, String userPwd, String userDomain) 
    throws PasswordExpiredException, DfException
    {

    	// Base authentication runs outside the try, so its PasswordExpiredException or DfException
    	// propagates unchanged.
    	super.authenticate(docbase, userName, userPwd, userDomain);
    	
    	IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();
    	IDfSession dfSession = null;
    	
    	try {
    		dfSession = sessMgr.getSession(docbase);    	

    		if(appName==null)
    		{
    			appName="TaskSpace";
    		}
    		// The app attribute holds only during the checks below; finally removes it.
    		SessionState.setAttribute("app",appName);
    		
    		IDocAppManager docAppMgr = ArchiveFactory.getArchiveMechanism(dfSession);
    		if(!docAppMgr.appExists(dfSession, appName) ){
    			// re-authenticate with an altered password so the login is rejected
    			super.authenticate(docbase, userName, userPwd.substring(1), userDomain);
    		}    		
    		else if (docAppMgr instanceof ComposerManager) {
    			// For Composer archives the app's project must be linked under the TaskSpace
    			// project by a ts_parent_child_rel relation; one is created only when the query
    			// finds none, so repeated logins add no duplicates.
    			IDfSysObject projObj = ArchiveUtil.findFromApplicationName(dfSession, appName);
    			IDfRelation relation;
				String queryStr = "dm_relation where relation_name = 'ts_parent_child_rel' and child_id='" + projObj.getObjectId()+"' ";
    			relation = (IDfRelation) dfSession.getObjectByQualification(queryStr);

    			if (relation == null){
    				relation = (IDfRelation) dfSession.newObject("dm_relation");
    				IDfSysObject topObj = ArchiveUtil.findFromApplicationName(dfSession, "TaskSpace");
    				relation.setParentId(topObj.getObjectId());
    				relation.setChildId(projObj.getObjectId());
    				relation.setRelationName("ts_parent_child_rel");
    				relation.setDescription("This is a parent child relation");
    				relation.save();
    			}
    		}

    	} catch (Exception e) {
    		// Any failure in the try, including the rejected re-authentication above, becomes a
    		// DfException with MSG_ERR_NO_APP_EXIST formatted with the app name; the original
    		// exception is not attached.
    		throw new DfException(String.format(
    				getString("MSG_ERR_NO_APP_EXIST"), appName));

    	} finally {
    		// Session release and attribute removal happen only when a session was obtained.
    		if (dfSession != null) {
    			sessMgr.release(dfSession);
    			SessionState.removeAttribute("app");
    		}
    	}

    }
    
    protected void handleSuccess()
    {
    	// The name comes from the init args, then the hidden field set by showAppTitle, then
    	// "TaskSpace".
    	appName = getInitArgs().get( "appname" );
        if(appName==null )
        {
        	appName = ((Hidden)getControl( HIDDEN_APPNAME, Hidden.class )).getValue();
        }
        if(appName==null)
		{
			appName="TaskSpace";
		}
    	SessionState.setAttribute("app",appName);
    	// Updates the shared logo name so getLogoFileName follows the app just logged into.
    	s_strLogoAppName = appName;
    	try
    	{
    		String[] rsArray = TaskSpaceUtil.getRolesForUser(true);
    		// With no roles the user stays on the login form with an error and no jump is set.
    		if (rsArray.length==0)
    		{
    			setErrorMessage(getString(MSG_NO_ROLES_CONFIGURED_ERR));
    		}
    		else {
    			ArgumentList args = new ArgumentList();
    			args.add("assignedRoles", rsArray);

    			// Besides the roles, only appname and objectId are forwarded, and each only when
    			// present.
    			final ArgumentList initArgs = getInitArgs();
    			// Build argument list with required parameters
    			if( initArgs.get( "appname" ) != null )
    				args.add( "appname", initArgs.get( "appname" ) );
    			if( initArgs.get( "objectId" ) != null )
    				args.add( "objectId", initArgs.get( "objectId" ) );

    			// startUrl takes precedence. onInit sets the "ts_main"/"start" component only when
    			// startUrl is empty.
    			if( m_strStartURL != null && m_strStartURL.length() > 0 )
    			{
    				// if URL was supplied, jump to it
    				setFormJump(m_strStartURL);
    			} else {
    				if( m_strStartComponent != null && m_strStartComponent.length() > 0 )
    				{
    					// if component was supplied, jump to it
    					setComponentJump( m_strStartComponent, m_strStartPage, args, getContext() );
    				}
    			}
    			
    			setErrorMessage( getString( "MSG_LOGIN_SUCCESSFUL" ) );
    			setAccessibilityOptions();
    			setEntryPage();
    			writePreferences();
    		}
    	}
    	catch( Exception e )
    	{
    		// A failure from the role lookup or the steps after it becomes the form's message.
    		setErrorMessage( e.getMessage() );
    	}
    }    
    
	    /**
	     * Returns the value stored under key prefix in
	     * <root>/taskspace/theme/<theme>/images/logo/<app>_logo.properties, or "" when that file,
	     * the key or the named image is missing. For app Claims the file read is
	     * Claims_logo.properties.
	     */
	    public static String getLogoFileName(String prefix) {
	    	String logoFileName = null;

	    	String logoPropertyFileName = getLogoPropertyFileName(s_strLogoAppName);
	    	if (logoPropertyFileName != null) {
	    	    FileInputStream fis = null;
	    	    Properties logoProperties = null;
	    	    try {
	    	        logoProperties = new Properties();
	    	        File logoPropertyFile = new File(logoPropertyFileName);
	    	        // The file is read only if its canonical path lies inside the logo folder and
	    	        // it is a regular file.
	    	        if (isInsideFolder(logoPropertyFile, new File(getLogoPropertyFilePath())) && logoPropertyFile.isFile()) {
	    	            fis = new FileInputStream(logoPropertyFile);
	    	            logoProperties.load(fis);
	    	            logoFileName = logoProperties.getProperty(prefix);
	    	            if (logoFileName != null && logoFileName.length() > 0) {
	        	            // The value is resolved against the theme folder, not the logo folder;
	        	            // a name with no file there gives null.
	        	            logoPropertyFile = new File(getRootFolderRealPath() + "/" + getThemePath() + "/" + logoFileName);
	    	            	if (!logoPropertyFile.isFile())
	    	            		logoFileName = null;
	    	            }
	    	        }
	    	        else {
	    	        	// With no readable properties file the logo folder is created if missing,
	    	        	// and the result stays empty.
	    	        	File parentFolder = new File(getLogoPropertyFilePath());
	    	        	if (!parentFolder.exists()) {
	    	        		try {
								parentFolder.mkdirs();
							} catch (SecurityException e) {
								if (Trace.isTracingEnabled()) {
				    	            Trace.error("Failed to create folder: " + getLogoPropertyFilePath(), e);
								}
							}
	    	        	}
	    	        }
	    	    } catch (IOException e) {
	    	        // Covers failures from canonical path resolution and from loading the
	    	        // properties.
	    	        if (Trace.isTracingEnabled()) {
	    	            Trace.error("Failed to find logo.properties file.", e);
	    	        }
	    	    } finally {
	    	        if (fis != null) {
	    	            try {
	    	                fis.close();
	    	            } catch (IOException e) {
	    	            }
	    	        }
	    	    }
	    	}

	    	// Callers never get null; every miss ends as "".
	    	if (logoFileName == null)
	            logoFileName = "";

	    	return logoFileName;
	    }

	    private static boolean isInsideFolder(File file, File folder) throws IOException
	    {
	        String folderPath = folder.getCanonicalPath();
	        // The added separator makes the prefix test stop at a folder boundary: for folder
	        // /t/logo, /t/logo2/x fails while /t/logo/x passes.
	        if (!folderPath.endsWith(File.separator))
	            folderPath = folderPath + File.separator;
	        return file.getCanonicalPath().startsWith(folderPath);
	    }

	    public static String getRootFolderRealPath()
	    {
	        return s_strRootFolderRealPath;
	    }

	    public static String getThemePath()
	    {
	        // Follows the branding theme in effect when called, so the logo lookup changes with
	        // the theme.
	        return "taskspace/theme/" + BrandingService.getTheme();
	    }

	    public static String getLogoPath()
	    {
			return "images/logo";
	    }

	    public static String getLogoPropertyFilePath()
	    {
	        return getRootFolderRealPath() + "/" + getThemePath() + "/" + getLogoPath();
	    }

	    public static String getLogoPropertyFileName(String appName)
	    {
	        // For app Claims this gives
	        // <root>/taskspace/theme/<theme>/images/logo/Claims_logo.properties.
	        return getLogoPropertyFilePath() + "/" + appName + "_logo.properties";
	    }

}
