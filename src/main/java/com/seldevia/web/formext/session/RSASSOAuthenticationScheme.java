package com.seldevia.web.formext.session;

import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.util.HostUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An RSA ClearTrust single sign-on authentication scheme class
 */
public class RSASSOAuthenticationScheme implements IAuthenticationScheme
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
     * Cached values from the RSA configuration files
     */
    private Map m_configParams = null;
    
	/** the sso_login component */
	private static final String LOGIN_COMPONENT_ID = "sso_login";
	
	/** base configuration element */
	private static final String SSO_CONFIG_PATH = "application.authentication.sso_config";
	
	/** the element name of the ecs plug-in */
	private static final String ECS_PLUGIN_ELEM = "ecs_plug_in";
	
	/** the ecs plug-in */
	private static final String DM_PLUGIN = "DM_PLUGIN";
	
    /** configuration directory */
    private static final String CONFIG_PATH = "/rsaConfig";

    /** aserver configuration file name */
    private static final String CT_ASRV_CONF = "aserver.conf";

    /** web server configuration file name */
    private static final String CT_WSRV_CONF = "webagent.conf";

    /** the list of dispatchers */
    private static final String CT_DISPATCH_INFO = "cleartrust.aserver.dispatcher_info_list";

    /** the block encryption level */
    private static final String CT_SSL = "cleartrust.runtime_api.security";

    /** the default block encryption level */
    private static final String CT_SSL_DEFAULT_VAL = "anon";

    /** the cookie name */
    private static final String CT_COOKIE_NAME = "cleartrust.agent.cookie_name";

    /** the list of user header names */
    private static final String CT_USER_LIST = "cleartrust.agent.user_header_list";
    
    /**
     * No-arg constructor
     */
    public RSASSOAuthenticationScheme()
    {
        // cache the ecs plugin value and determine if SSO is enabled
        IConfigElement ssoElement = ConfigService.getConfigLookup().lookupElement(SSO_CONFIG_PATH, Context.getApplicationContext());
        // Without the sso_config element the scheme stays disabled, so loadConfigParams never
        // reads the RSA files and both entry points return null.
        if (ssoElement == null)
        {
            traceMsg( "set SSO enabled to false.  getApplicationContext returned NULL for " + SSO_CONFIG_PATH );
            setEnabled( false );
            return;
        }

        String ecsPlugIn = null;
        
        // plug-in
    	ecsPlugIn = ssoElement.getChildValue( ECS_PLUGIN_ELEM );
    	// A missing or empty plug-in name also disables SSO, because the generated password would
    	// otherwise carry an empty plug-in part.
    	if (ecsPlugIn == null || ecsPlugIn.length() == 0)
    	{
            traceMsg( "set SSO enabled to false.  getChildValue returned NULL for " + ECS_PLUGIN_ELEM );
            setEnabled( false );
            return;
    	}
    	
    	// else we're all set
    	m_eCSPlugIn = ecsPlugIn;
    	setEnabled( true );
    	
    	traceMsg( ECS_PLUGIN_ELEM + " = " + m_eCSPlugIn );
    }
    
	/**
	 * @see com.seldevia.web.formext.session.IAuthenticationScheme#getLoginComponent(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String, com.seldevia.web.common.ArgumentList)
	 */
	public String getLoginComponent(HttpServletRequest request, HttpServletResponse response, String docbase, ArgumentList args)
	{
        String compId = null;
        // The RSA files are read on the first call here or in authenticate, since the servlet
        // context is needed to find them; that call may turn isEnabled to false.
        loadConfigParams( request );
        if (isEnabled())
        {
            // The cookie name comes from webagent.conf, so it is present whenever isEnabled is
            // still true after loading.
            String sesToken = getCookieValue((String) m_configParams.get( "CT_COOKIE_NAME" ), request);
            // A cookie that is present but empty counts as no cookie, and the method returns null
            // so another scheme can be tried.
            if ((sesToken != null) && (sesToken.length() > 0)) {
                traceMsg( "RSASSOAuthenticationScheme.getLoginComponent : return " + LOGIN_COMPONENT_ID );
                compId = LOGIN_COMPONENT_ID;
            }
        }
		return compId;
	}

	/**
	 * @see com.seldevia.web.formext.session.IAuthenticationScheme#authenticate(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.String)
	 */
	public String authenticate(HttpServletRequest request, HttpServletResponse response, String docbase) throws DfException
	{
        // load RSA configuration
        loadConfigParams( request );

        // This check must come after loadConfigParams, because loading can disable the scheme when
        // a config file or a required directive is missing.
        if (isEnabled() == false)    return null;

        // check the cached value for a docbase 
        if ( docbase == null || docbase.length() == 0 )
        {
            // A docbase passed in by the caller takes precedence; the configured default is used
            // only when the argument is null or empty.
            docbase = getDocbase(request, response);
        }

        // no docbase specified - probably from getDocbase
        if (docbase == null || docbase.length() == 0)
        {
            traceMsg( "RSASSOAuthenticationScheme.authenticate - No docbase specified" );
            return null;
        }

        // docbase is specified - check for a cookie
        String sesToken = getCookieValue((String) m_configParams.get( "CT_COOKIE_NAME" ), request);

        if (sesToken == null || sesToken.length() == 0)
        {
            traceMsg( "RSASSOAuthenticationScheme.authenticate - SSO token (" + (String) m_configParams.get( "CT_COOKIE_NAME" )
                        + ") not specified" );
            return null;
        }
        
        traceMsg( "RSASSOAuthenticationScheme.authenticate - found SSO token" );

        // now find the user
        String user = null;
        // The user comes from request headers, not from the cookie: the fixed header names are
        // tried first, then the configured list.
        user = getAuthenticatedUser((String) m_configParams.get( "CT_USER_LIST" ), request);

        if (user == null || user.length() == 0)
        {
            traceMsg( "RSASSOAuthenticationScheme.authenticate - no user specified" );
            return null;
        }

        traceMsg( "RSASSOAuthenticationScheme.authenticate - user: " + user );

        /**
         * The host of the first dispatcher in the list.
         */
        String broker = "";
        
        /**
         * The port of the first dispatcher in the list.
         */
        String port = "";
        
        // get the first dispatcher from the list
        List dispatchers = parseHostList( (String) m_configParams.get( "CT_DISPATCH" ));
        // With no dispatcher entries, broker and port stay empty and userarg1 becomes "RSA   1";
        // in practice loadConfigParams rejects an empty list before this point.
        if (dispatchers.isEmpty()) 
        {
            traceMsg( "RSASSOAuthenticationScheme.authenticate - No dispatcher list specified" );
        }
        else
        {
            String first = (String)dispatchers.get(0);
            broker = getHost( first );
            port = getPort (first);
        }

        /** The RSA SSL mode.
         * Options are:
         * "CLEAR" - "1"
         * "ANON"  - "2"
         * "AUTH"  - "3"
         */
        String RSA_SSL = "1";
        
        // This is never null once enabled, because loadConfigParams stores "anon" when the
        // directive is missing.
        String sslLevel = (String) m_configParams.get( "CT_SSL" );

        // Matching ignores case, so "anon" from the default maps to "2". Any unrecognised value
        // keeps "1".
        if (sslLevel.equalsIgnoreCase( "CLEAR" ))
        {
            RSA_SSL = "1";
        }
        else if (sslLevel.equalsIgnoreCase( "ANON" ))
        {
            RSA_SSL = "2";
        }
        else if (sslLevel.equalsIgnoreCase( "AUTH" ))
        {
            RSA_SSL = "3";
        }
        
        // Example: dispatcher "host1:5608" with level "anon" gives "RSA host1 5608 2".
        String userarg1 = "RSA " + broker + " " + port + " " + RSA_SSL;

        String domain = getDomain(request, response, docbase);
        String password = generateSSOPassword(sesToken, docbase);
        
        traceMsg("RSASSOAuthenticationScheme.authenticate - Attempt to authenticate (vis SSO) user " + user + " against docbase " + docbase);
        
        // The argument is stored in the session before login is called.
        request.getSession().setAttribute("DM_USERARG1", userarg1); 
        // try to authenticate with sso
        AuthenticationService.getService().login(
        		request.getSession(), docbase, user, password, domain);
        // This is reached only if login did not throw; a failed login propagates as DfException.
        traceMsg("RSASSOAuthenticationScheme.authenticate - Successfully authenticate (vis SSO) user " + user + " against docbase " + docbase);
        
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
     * Return an SSO password
     * @param ticket the session cookie
     * @param docbase the docbase
     * @return
     */
    protected String generateSSOPassword(String ticket, String docbase)
    {
        // Example: plug-in "x" and ticket "abc" give "DM_PLUGIN=x/abc".
        StringBuffer password = new StringBuffer(512);
        password.append( DM_PLUGIN ).append("=").append( m_eCSPlugIn ).append("/").append(ticket);
        return password.toString();
    }

	/**
	 * @return true if sso is enabled
	 */
	protected final boolean isEnabled()
	{
	    // The Boolean is auto-unboxed. It is always set by the constructor on every path, so it is
	    // never null here.
	    return m_isSSOEnabled;
	}

	/**
	 * Set whether sso is enabled
	 * @param bool
	 */
	protected final void setEnabled(boolean bool)
	{
	    m_isSSOEnabled = (bool) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Search the headers for the user value.
     * @param list a comma delimited list of header names
     * @param request the servlet request
     * @return the user name or null
     */
    private String getAuthenticatedUser( String list, HttpServletRequest request )
    {
        // The first header with a non-empty value wins, so the four fixed names take priority over
        // the configured ones.
        String theUser = null;
        
        // always look for the "standard" value
        List users = new ArrayList();
        users.add( "CT_REMOTE_USER" );
        users.add( "ct_remote_user" );
        users.add( "HTTP_CT_REMOTE_USER" );                
        // Underscore, dashed and HTTP_-prefixed spellings are all tried, because containers expose
        // the same header in different forms.
        users.add( "ct-remote-user" );                
        
        // now gather and check the headers
        users.addAll( parseUserHeaderList( list ) );

        for (int i = 0; i < users.size(); i++) {
            String headerValue = request.getHeader((String)users.get(i));
            if (headerValue != null && headerValue.length() > 0) {
                theUser = headerValue;
                break;
            }
        }
        
        return theUser;
    }
    
    /**
     * Build the error message for a configuration directive that has no value
     * @param paramName the directive name
     * @param fileName the configuration file name
     * @param path the configuration file path
     * @param note an optional note appended to the message
     * @return the message
     */
    private String getConfigErrorMessage( String paramName, String fileName, String path, String note )
    {
    	StringBuffer buff = new StringBuffer();
    	buff.append( "Error: The " ).append( paramName ).append( " directive in the " )
    		.append( fileName ).append( " file has a NULL value.  " )
    		.append( "Please set it to the appropriate value in each instance of " )
    		.append( fileName ).append( ", including: " ).append( path ).append( "." );
    	
    	if (note != null)
    	{
    		buff.append( "  " ).append( note );
    	}

    	return buff.toString();
    }

    /**
     * Return the value of the named cookie
     * @param paramName the cookie name
     * @param request the servlet request
     * @return the cookie value or null
     */
    private String getCookieValue( String paramName, HttpServletRequest request )
    {
        // getCookies returns null when the request has no cookies, which is why it is checked.
        Cookie cookies[] = request.getCookies();

        if (cookies != null)
            for (int i = 0; i < cookies.length; i++)
            {
                // Cookie names are compared case-sensitively, and the first match is returned.
                if (cookies[i].getName().equals( paramName ))
                {
                        return cookies[i].getValue();
                }
            }

        return null;
    }


    /**
     * Load the RSA configuration parameters.
     * @param request
     */
    
    private synchronized void loadConfigParams( HttpServletRequest request )
    {

        // have we already been called ?
        if (m_configParams != null)
        {
            // The parameters load at most once per instance. A failed load is not retried, because
            // the map is already non-null and SSO stays disabled.
            return;
        }

        // nope
        m_configParams = new HashMap();

        // The map is created before this check, so a scheme disabled by the constructor never
        // reads the files.
        if (isEnabled() == false)   return;
        
        // isEnabled will tell us if we should continue
        setEnabled( false );
        
        Properties asConf = new Properties();
        Properties wsConf = new Properties();
        
        String aserverConfigFileName    = CT_ASRV_CONF;
        String webserverConfigFileName  = CT_WSRV_CONF;

        FileInputStream asStream = null;
        FileInputStream wsStream = null;
        
        try
        {

        	// getRealPath can return null when the web application is not unpacked on disk, and
        	// File then resolves the name against the current directory.
        	final String dirName = request.getSession().getServletContext().getRealPath(CONFIG_PATH);
        	
        	File asFile = new File(dirName, aserverConfigFileName);
        	File wsFile = new File(dirName, webserverConfigFileName);
        	
        	asStream = new FileInputStream(asFile);
        	wsStream = new FileInputStream(wsFile);

            asConf.load( asStream );
            wsConf.load( wsStream );

            // Now check the specific values we care about

            // check the dispatcher list
            String dispatchList = asConf.getProperty( CT_DISPATCH_INFO );
            // The dispatcher list is required; without it SSO stays disabled.
            if (dispatchList == null || dispatchList.length() <= 0)
            {

                // log error
                Trace.error(
                        getConfigErrorMessage( CT_DISPATCH_INFO,
                                aserverConfigFileName, CONFIG_PATH + "/" +
                                        aserverConfigFileName, null ), null );

                // leave SSO disabled
                return;
            }

            // got it
            m_configParams.put( "CT_DISPATCH", dispatchList.trim() );

            // check block enc.
            String blockEnc = asConf.getProperty( CT_SSL );

            if (blockEnc == null || blockEnc.length() <= 0)
            {

                // fall back to the default value
                blockEnc = CT_SSL_DEFAULT_VAL;

            }

            // got it
            m_configParams.put( "CT_SSL", blockEnc.trim() );


            // check the cookie name - as our check to see that we
            // should continue
            String cookieName = wsConf.getProperty( CT_COOKIE_NAME );
            // The cookie name is the second required value.
            if (cookieName == null || cookieName.length() <= 0)
            {
                Trace.error(
                        getConfigErrorMessage( CT_COOKIE_NAME, webserverConfigFileName,
                                CONFIG_PATH + "/" + webserverConfigFileName, null ), null );

                // leave SSO disabled
                return;
            }

            // got it
             m_configParams.put( "CT_COOKIE_NAME", cookieName.trim() );


            // Check the list of user name header vars.
            // It is OK for this to be null
            String uids = wsConf.getProperty( CT_USER_LIST );
            // The user header list is optional; an empty string tokenizes to no extra header
            // names.
            if (uids == null || uids.length() <= 0)
            {
            	// uids can be null
            	uids = "";
            }

            // got it
             m_configParams.put( "CT_USER_LIST", uids.trim() );
                
            // if we've made it here then we're done and everything is all set
            setEnabled( true );
            
            
        }
        catch (FileNotFoundException e)
        {

            // log error
            traceMsg( "RSASSOAuthenticationScheme.loadConfigParams - config file not found: " +
                            e.getMessage() );
            // A missing file only produces a trace message, not an error, and SSO stays disabled.
            return;

        }
        catch (IOException ioe)
        {
            Trace.error(
                    "Error in RSASSOAuthenticationScheme.loadConfigParams", ioe );

        }
        finally
        {
            // Both streams are closed in one try block, so if closing the first one throws, the
            // second one is not closed.
            try
            {
                if (asStream != null)
                    asStream.close();
                
                if (wsStream != null)
                    wsStream.close();
            }
            catch (IOException x)
            {
                Trace.error(
                        "Error in RSASSOAuthenticationScheme.loadConfigParams - unable to close stream", x );

            }
        }
    }

    /**
     * Parse a list delimited by a character into an arraylist.
     * @param list String to parse
     * @param delim Single char delimiter
     * @return List of strings
     */
    private List parseString( String list, String delim )
    {
        List listArray = new ArrayList();
        String remaining = list;
        int pos = 0;
        // Only the first delimiter splits the list, so the result has at most two entries; "a,b,c"
        // gives "a" and "b,c".
        if ((pos = remaining.indexOf( delim )) == -1)
        {
            listArray.add( remaining );
            remaining = "";
        }
        else
        {
            listArray.add( remaining.substring( 0, pos ).trim() );
            remaining = remaining.substring( pos + 1 ).trim();
        }
        if (remaining.length() > 0)
        {
            listArray.add( remaining );
        }
        return listArray;
    }

    /**
     * Return the port of a dispatcher entry, or an empty string if it is not an integer
     * @param conf the dispatcher entry
     * @return the port
     */
    private String getPort( String conf )
    {
		// port
	    String port = HostUtil.getPortNumber(conf);
        // A non-numeric port is replaced by an empty string, giving an empty port field in
        // userarg1 rather than a failure.
        if (port.length() > 0)
        {
            try
            {
                Integer.parseInt( port );
            }
            catch (NumberFormatException nfe)
            {
                traceMsg(
                        "RSASSOAuthenticationScheme.getPort - " + port
                                + " is not an integer.  See the " + CT_DISPATCH_INFO
                                + " directive " + "in the " + CT_ASRV_CONF + " file. Error: " + nfe.getMessage() );
                port = "";
            }
        }
        return port;
    }

    /**
     * Return the host of a dispatcher entry
     * @param conf the dispatcher entry
     * @return the host name
     */
    private String getHost( String conf )
    {
        return HostUtil.getHostName(conf);
    }

    /**
     * Split a comma delimited list of dispatchers
     * @param str the list
     * @return the dispatcher entries
     */
    private List parseHostList( String str )
    {
        ArrayList list = new ArrayList();
        // StringTokenizer skips empty tokens and does not trim, so "h1, h2" yields "h1" and " h2".
        StringTokenizer tok = new StringTokenizer( str, "," );
        while (tok.hasMoreTokens())
        {
            list.add( tok.nextToken() );
        }
        return list;
    }

    /**
     * Split a comma delimited list of user header names
     * @param str the list
     * @return the header names
     */
    private List parseUserHeaderList( String str )
    {
    	ArrayList list = new ArrayList();
        // Tokens are not trimmed, so spaces after commas become part of the header name that is
        // looked up.
        StringTokenizer tok = new StringTokenizer( str, "," );
        while (tok.hasMoreTokens())
        {
            list.add( tok.nextToken() );
        }
        return list;
    }

    public void traceMsg(String msg)
    {
        // The message is only built into output when session tracing is on, but the string
        // argument is always concatenated by the caller.
        if (Trace.SESSION)
        {
        	Trace.println(msg);
        }
    }
}
