package com.seldevia.web.env.standalone;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.ILocale;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.env.IRender;
import com.seldevia.web.env.ISession;
import com.seldevia.web.env.PortalEnvironment;
import com.seldevia.web.env.Trace;
import com.seldevia.web.form.Form;
import com.seldevia.web.formext.session.AuthenticationService;
import com.seldevia.web.formext.session.IAuthenticationService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.StringTokenizer;

import javax.portlet.PortletModeException;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class StandaloneEnvironment extends PortalEnvironment implements ISession, IPreference, IRender, ILocale, IStandaloneConstants {

   /**
    * The key against which the username can be looked
    * up in the Resource Bundle. This String value,
    * when used as a key in a Resource Bundle object
    * will yield the username of the user logged into
    * this PortalEnvironment. The user credentials
    * in this environment are used to connect to
    * the Documentum repository.
    */
   private static final String STR_USERNAME    = "Username";

   /**
    * The key against which a boolean value can be
    * looked up in the Resource Bundle. This String value,
    * when used as a key in a Resource Bundle object
    * will yield true or false depending upon whether
    * Trusted Authentication is switched on or off.
    */
   private static final String STR_TRUSTED_AUTHENTICATION  = "Trusted.Authentication";

   /**
    * The key against which the docbase name can be looked
    * up in the Resource Bundle. This String value,
    * when used as a key in a Resource Bundle object
    * will yield the name of the docbase to connect to.
    */
   private static final String STR_DOCBASENAME    = "DocbaseName";

   /**
    * The key against which the password can be looked
    * up in the Resource Bundle. This String value,
    * when used as a key in a Resource Bundle object
    * will yield the password of the user logged into
    * this PortalEnvironment. The user credentials
    * in this environment are used to connect to
    * the Documentum repository.
    */
   private static final String STR_USERPASSWORD    = "Password";

   /**
    * The key against which the domain can be looked
    * up in the Resource Bundle. This String value,
    * when used as a key in a Resource Bundle object
    * will yield the domain of the user logged into
    * this PortalEnvironment.
    */
   private static final String STR_DOMAIN    = "Domain";

   /**
    * The key against which the locale can be looked
    * up in the Resource Bundle. This String value,
    * when used as a key in a Resource Bundle object
    * will yield the locale of the user logged into
    * this PortalEnvironment.
    */
   private static final String STR_LOCALE    = "Locale";

   /**
    * Maintains the association between the session id
    * and the session index.
    */
   private Hashtable m_hashSessionIndex = new Hashtable();

   /**
    * Maintains the running count of sessions for the
    * running container. Upon new session creation, this
    * value is used as the value of the session index
    * to be associated with the session id of the new user
    * session.
    */
   private int m_nCounter = 0;

   /**
    * Maintains the current session id against which property
    * lookups will be performed, for the request being served
    * on each thread.
    */
   private ThreadLocal m_strSessionId = new ThreadLocal();

   /**
    * The name of the DMF value associated with an HTML form
    * action URL when the form is being rendered in action mode.
    * For a valid value with this parameter name, please refer
    * to the javadoc for the Form class.
    */
   private static String ACTION = "action";

   /**
    * The name of the DMF value associated with an HTML form
    * action URL when the form is being rendered in get mode
    * For a valid value with this parameter name, please refer
    * to the javadoc for the Form class.
    */
   private static String ACTION_GET = "action_get";

   /**
    * String value indicating HTTPS protocol;
    */
   private static String HTTPS = "https";

   /**
    * The portlet id key.
    */
   public static String PID = "pid";

   /**
    * The name of the request attribute holding the
    * current portlet request.
    */
   public static String PORTLET_REQUEST = "javax.portlet.request";

   /**
    * The name of the request attribute holding the
    * current portlet response.
    */
   public static String PORTLET_RESPONSE = "javax.portlet.response";

   /**
    * The key of the docbase password setting.
    */
   protected static final String SETTING_PASSWORD = "DocbasePassword";

   /**
    * The key of the authentication mode setting used by
    * this environment to connect to the Documentum docbase.
    */
   public static final String STR_AUTHENTICATION_MODE = "AuthenticationMode";

   /**
    * Responsible for initializing any system wide resources for a
    * session. Any module implementing the interface ISession should
    * override this method to provide the session wide initialization
    * required.
    * @param session the http session
    */
   public void onSessionStart(HttpSession session) {
      m_hashSessionIndex.put(session.getId(),new Integer(getSessionIndex()));
      setAttribute("SCOPES",new Hashtable());
   }


   /**
    * Responsible for destroying any system wide resources for a
    * session. Any module implementing the interface ISession should
    * override this method to provide the session wide finalization
    * required.
    * For instance, a persistent attribute store containing key-value
    * pairs to be used by a particular module could undertake the
    * task of creating an internal mapping between the key-value
    * pairs and the session id of a newly created session (in the
    * onSessionStart() method and remove the mapping upon termination
    * of the session in the onSessionFinish() method.
    * @param session the http session
    */
   public void onSessionFinish(HttpSession session) {
      m_hashSessionIndex.remove(session.getId());
   }

   /**
    * Responsible for initializing any system wide resources at the request
    * level. Any module implementing the interface ISession should
    * override this method to provide the request wide initialization
    * required.
    * @param request the HTTP servlet request
    */
   public void onRequestStart(HttpServletRequest request) {
      m_strSessionId.set(request.getSession().getId());
   }

   /**
    * Responsible for destroying any system wide resources at the request
    * level. Any module implementing the interface ISession should
    * override this method to provide the request wide finalization
    * required.
    * @param request the HTTP servlet request
    */
   public void onRequestFinish(HttpServletRequest request) {
      // do nothing
   }

    /**
    * Returns the user name that identifies the current user of
    * the application.
    * @return The String name representing the current user of the
    * application.
    */
    public String getUsername() {
      //get username parm from request
      String strUsernameFromRequest = getRequest().getParameter(STR_USERNAME);

      String strUsername = (String) getRequest().getSession().getAttribute(STR_USERNAME);

      //compare to String names in session
      if (strUsername == null && strUsernameFromRequest == null){
         strUsername = getProperty(STR_USERNAME, true);
      getRequest().getSession().setAttribute(STR_USERNAME, strUsername);
      }
      else if (strUsername == null && strUsernameFromRequest != null){
         strUsername = strUsernameFromRequest;
         getRequest().getSession().setAttribute(STR_USERNAME, strUsername);
      }
      else if (strUsername != null && strUsernameFromRequest != null){
         if (! strUsername.equals(strUsernameFromRequest)){
            strUsername = strUsernameFromRequest;
            getRequest().getSession().setAttribute(STR_USERNAME, strUsername);

            //get new password
            String strPassword = getRequest().getParameter(STR_USERPASSWORD);
            getRequest().getSession().setAttribute(STR_USERPASSWORD, strPassword);

            //remove old information from Session Manager -- logs out user
            IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
            if (sMgr.hasIdentity(getDocbaseName()))
               sMgr.clearIdentity(getDocbaseName());

            //authenticate again after the user change
            IAuthenticationService previousMgr = AuthenticationService.getService();
            try
            {
               previousMgr.authenticate(getRequest(), getResponse(), getDocbaseName());
            }
            catch(DfException de)
            {
               System.out.println(de.getMessage());
            }

         }
      }

      return strUsername;
    }

   /**
    * Returns a Principal representing the current user of the
    * application.
    * @return A Principal representing the current user of the
    * application.
    */
   public Principal getUserPrincipal() {
      String strTrustedAuthentication = null;
      DocumentumPrincipal principal = null;

      try {
         // Return a principal only if there is trusted authentication
         strTrustedAuthentication = getProperty(STR_TRUSTED_AUTHENTICATION,true);
         if (strTrustedAuthentication != null){
            if (strTrustedAuthentication.equalsIgnoreCase("true")){
               String strUsername = getProperty(STR_USERNAME,true);
               if ((strUsername != null) && (strUsername.length() > 0))
                  principal = new DocumentumPrincipal(strUsername);
               else
                  principal = null;
            }
         }
      }
      catch (MissingResourceException mre){
         principal = null;
      }

      return principal;
   }

   /**
    * Returns the docbase name to which to make the connection
    * @return The docbase name to which connection is to be made
    */
   public String getDocbaseName() {
      return getProperty(STR_DOCBASENAME,true);
   }

   /**
    * Returns the user password that identifies the password
    * for the current user of the application.
    * @return The String password representing the password for
    * the current user of the application.
    */
   public String getUserPassword() {
      //get password from request
      String strPasswordFromRequest = getRequest().getParameter(STR_USERPASSWORD);

      //compare to String name in session
      String strPassword = (String) getRequest().getSession().getAttribute(STR_USERPASSWORD);

      if (strPassword == null && strPasswordFromRequest == null){
         strPassword = getProperty(STR_USERPASSWORD, true);
      getRequest().getSession().setAttribute(STR_USERPASSWORD, strPassword);
      }
      else if (strPassword == null && strPasswordFromRequest != null){
         strPassword = strPasswordFromRequest;
         getRequest().getSession().setAttribute(STR_USERPASSWORD, strPassword);
      }

      return strPassword;
   }

   /**
    * Returns the user domain that identifies the domain
    * for the current user of the application.
    * @return The String domain representing the domain for
    * the current user of the application.
    */
   public String getDomain() {
      //get domain from request
      String strDomainFromRequest = getRequest().getParameter(STR_DOMAIN);

      //compare to String name in session
      String strDomain = (String) getRequest().getSession().getAttribute(STR_DOMAIN);

      if (strDomain == null && strDomainFromRequest == null){
         strDomain = getProperty(STR_DOMAIN, true);
         getRequest().getSession().setAttribute(STR_DOMAIN, strDomain);
      }
      else if (strDomain == null && strDomainFromRequest != null){
         strDomain = strDomainFromRequest;
         getRequest().getSession().setAttribute(STR_DOMAIN, strDomain);
      }
      return strDomain;
   }

   /**
    * Looks up an String preference object based on the key
    * and scope specified. The key should represent a valid
    * preference name in the application configuration data.
    * Registry or property file.
    * @param strKey The preference name for which a value needs
    * to be retrieved.
    * @param eScope The scope object that identifies the scope
    * to which the preference object belongs.
    * @return Returns String preference value or null
    * @see com.seldevia.web.env.EnvironmentConfigScope
    */
    public String lookupString(String strKey, EnvironmentConfigScope eScope) {
      return lookupSetting(strKey, eScope);
    }

   /**
    * Looks up an Boolean preference object based on the key
    * and scope specified. The key should represent a valid
    * preference name in the application configuration data.
    * Registry or property file.
    * @param strKey The preference name for which a value needs
    * to be retrieved.
    * @param eScope The scope object that identifies the scope
    * to which the preference object belongs.
    * @return Returns Boolean preference value or null
    * @see com.seldevia.web.env.EnvironmentConfigScope
    */
   public Boolean lookupBoolean(String strKey, EnvironmentConfigScope eScope) {
      Boolean preference = null;
      String strSetting = lookupSetting(strKey, eScope);

      if (strSetting != null){
         if (strSetting.length() > 0)
            preference = Boolean.valueOf(strSetting);
      }

      return preference;
   }

   /**
    * Looks up an Integer preference object based on the key
    * and scope specified. The key should represent a valid
    * preference name in the application configuration data.
    * Registry or property file.
    * @param strKey The preference name for which a value needs
    * to be retrieved.
    * @param eScope The scope object that identifies the scope
    * to which the preference object belongs.
    * @return Returns Integer preference value or null
    * @see com.seldevia.web.env.EnvironmentConfigScope
    */
   public Integer lookupInteger(String strKey, EnvironmentConfigScope eScope){
      Integer preference = null;
      String strSetting = lookupSetting(strKey, eScope);

      if (strSetting != null){
         if (strSetting.length() > 0)
            preference = new Integer(strSetting);
      }

      return preference;
   }

    /**
    * Writes the preference object with the value based on the key
    * and scope specified. The key should represent a valid
    * preference name in the application configuration data.
    * Registry or property file.
    * @param strKey The preference name for which a value needs
    * to be updated.
    * @param strValue The updated preference value.
    * @param eScope The scope object that identifies the scope
    * to which the preference object belongs.
    * @return Returns true upon success and false otherwise.
    * @see com.seldevia.web.env.EnvironmentConfigScope
    */
   public boolean writeSetting(String strKey, String strValue, EnvironmentConfigScope eScope) {
      Hashtable HashtableConfiguration = null;

      if (eScope == null)
         eScope = EnvironmentConfigScope.PORTLET;

      HashtableConfiguration = (Hashtable) getAttribute("SCOPES");
      if (HashtableConfiguration == null)
      {
         HashtableConfiguration = new Hashtable();
         setAttribute("SCOPES", HashtableConfiguration);
      }

      Hashtable HashtableUserConfiguration = (Hashtable) HashtableConfiguration.get(eScope);
      if (HashtableUserConfiguration == null) {
         HashtableUserConfiguration = new Hashtable();
         HashtableConfiguration.put(eScope, HashtableUserConfiguration);
      }

      HashtableUserConfiguration.put(strKey, strValue);

      return true;

   }

   /**
    * Writes the preference object with the value based on the key
    * and scope specified. The key should represent a valid
    * preference name in the application configuration data.
    * Registry or property file.
    * @param strKey The preference name for which a value needs
    * to be updated.
    * @param bValue The updated preference value.
    * @param eScope The scope object that identifies the scope
    * to which the preference object belongs.
    * @return Returns true upon success and false otherwise.
    * @see com.seldevia.web.env.EnvironmentConfigScope
    */
   public boolean writeBoolean(String strKey, Boolean bValue, EnvironmentConfigScope eScope) {
      return writeSetting(strKey, String.valueOf(bValue), eScope);
   }

   /**
    * Writes the preference object with the value based on the key
    * and scope specified. The key should represent a valid
    * preference name in the application configuration data.
    * Registry or property file.
    * @param strKey The preference name for which a value needs
    * to be updated.
    * @param strValue The updated preference value.
    * @param eScope The scope object that identifies the scope
    * to which the preference object belongs.
    * @return Returns true upon success and false otherwise.
    * @see com.seldevia.web.env.EnvironmentConfigScope
    */
   public boolean writeString(String strKey, String strValue, EnvironmentConfigScope eScope) {
      return writeSetting(strKey, strValue, eScope);
   }

   /**
    * Writes the preference object with the value based on the key
    * and scope specified. The key should represent a valid
    * preference name in the application configuration data.
    * Registry or property file.
    * @param strKey The preference name for which a value needs
    * to be updated.
    * @param iValue The updated preference value.
    * @param eScope The scope object that identifies the scope
    * to which the preference object belongs.
    * @return Returns true upon success and false otherwise.
    * @see com.seldevia.web.env.EnvironmentConfigScope
    */
   public boolean writeInteger(String strKey, Integer iValue, EnvironmentConfigScope eScope) {
      return writeSetting(strKey, String.valueOf(iValue), eScope);
   }

   /**
    * Returns a list of the preference scopes against which the
    * lookup operations are valid.
    * @return An ArrayList of preference scopes against which the lookup operations
    * are valid.
    */
   public ArrayList getPreferenceScopes() {
      ArrayList arrayList = new ArrayList();

      arrayList.add(EnvironmentConfigScope.PORTLET);
      arrayList.add(EnvironmentConfigScope.USER);

      return arrayList;
   }

   /**
    * Returns a list of the preference scopes against which the
    * write operations are valid. This call will return a list
    * of scopes that can be applied to write operations.
    * @return A list of preference scopes against which the write
    * operations are valid.
    */
   public ArrayList getWriteModePreferenceScopes() {
      return getPreferenceScopes();
   }

   /**
    * Converts an internally represented preference key to its
    * external representation.
    * @param strPreference The internal representation of the
    * preference object
    * @return The string representing the external representation
    * of the preference object.
    */
   public String externalizePreference(String strPreference) {
      return strPreference;
   }


    /**
    * Returns the current users locale.
    * @return The locale of the current user.
    * @see java.util.Locale
    */
    public Locale getLocale() {
      Locale objLocale = null;
      String strSetting = null;
      StringTokenizer strTok = null;
      String strDelim = "_";

      objLocale = (Locale) getAttribute(STR_LOCALE);
      if (objLocale == null){
         strSetting = getProperty(STR_LOCALE,true);
         if ((strSetting == null) || (strSetting.length() == 0))
            throw new WrapperRuntimeException("No locale specified in portal Standalone environment");

         // Extract the language and the country. Assumes the format language_country.
         strTok = new StringTokenizer(strSetting,strDelim);

         String strLanguage = strTok.nextToken();
         if (strTok.hasMoreTokens()){
            String strCountry = strTok.nextToken();
            if (strTok.hasMoreTokens()){
               // The locale is specified in language_country_variant format.
               String strVariant = strTok.nextToken();
               objLocale = new Locale(strLanguage,strCountry,strVariant);
            }
            else
               objLocale = new Locale(strLanguage,strCountry);
         }
         else
            objLocale = new Locale(strLanguage,"");

         // Cache the locale.
         setAttribute(STR_LOCALE,objLocale);
      }

      return objLocale;
    }

   public boolean preProcess() {
      return true;
    }

    /**
    * Encodes the url for the interface IRender.
    * @param strFormName The name of the form for which the url is being encoded.
    * @param strAction The current action ordinal value, based on which the url is
    * being encoded.
    * @param strURL The original url passed to be encoded based on the current
    * render target.
    * @return The url that has been encoded based on the render target. Typically,
    * this value may not be modified in this call for most render targets.
    */
    public String encodeURL(String strFormName, String strAction, String strURL) {
      RenderResponse response = (RenderResponse) getRequest().getAttribute(PORTLET_RESPONSE);

      // If this is a portlet request and the action is action mode
      // or we are in get mode
      if ((response != null) && (strAction.equals(ACTION) || strAction.equals(ACTION_GET))){
         PortletURL url = response.createActionURL();
         if (strAction.equals(ACTION_GET)){
            HttpServletRequest request = getRequest();
            strURL = ((Form) request.getAttribute("__dmfForm")).getUrl();
            String strContextPath = request.getContextPath();
            if (strContextPath.length() > 0)
               strURL = strURL.substring(strContextPath.length());

            // Set the packaged URL as a parameter in the URL.
            url.setParameter("__dmfServletPath",strURL);
         }

         // Retain the same portlet mode in the new URL
         try {
            url.setPortletMode(((RenderRequest) getRequest().getAttribute(PORTLET_REQUEST)).getPortletMode());
         }
         catch (PortletModeException pme){
         }

         // Portlet URL represents the full path.
         strURL = url.toString();

         // If the request scheme is https, then we need to update the URL as https
         if ((getRequest().getScheme().equals(HTTPS)) && (!strURL.startsWith(HTTPS)))
            if (strURL.length() > 4)
               strURL = new StringBuffer(strURL).insert(4,'s').toString();
      }
      // If this is a servlet request, the servlet runner will produce the
      // appropriate URL.
      return strURL;
    }

    /**
    * Looks up all values representing a setting based on the key
    * and scope specified. The key should represent a valid
    * setting name in the Portal application configuration data
    * represented using the Resource Bundle.
    * @param strKey The setting name for which a value needs
    * to be retrieved.
    * @param eScope The scope object that identifies the scope
    * to which the setting object belongs.
    * @return The String value corresponding to the setting API
    * @see com.seldevia.web.env.EnvironmentConfigScope
    */
   private String lookupSetting(String strKey, EnvironmentConfigScope eScope){
      String strValue = null, strUniqueKey = null;
      Hashtable HashtableConfiguration = null, HashtableUserConfiguration = null;

      try {
         HashtableConfiguration = (Hashtable) getAttribute("SCOPES");

         if (HashtableConfiguration == null)
         {
            HashtableConfiguration = new Hashtable();
            setAttribute("SCOPES", HashtableConfiguration);
         }

         // settings written with no scope are kept under PORTLET, as writeSetting does
         EnvironmentConfigScope tableScope = eScope == null ? EnvironmentConfigScope.PORTLET : eScope;
         HashtableUserConfiguration = (Hashtable) HashtableConfiguration.get(tableScope);
         if (HashtableUserConfiguration == null)
         {
            HashtableUserConfiguration = new Hashtable();
            HashtableConfiguration.put(tableScope, HashtableUserConfiguration);
         }

         strValue = (String) HashtableUserConfiguration.get(strKey);
         if (strValue == null)
         {
            if (eScope == null)
               strUniqueKey = strKey;
            else
            {
               if (eScope == EnvironmentConfigScope.ADMIN)
                  strUniqueKey = "Admin." + strKey;
               else if (eScope == EnvironmentConfigScope.GROUP_PROFILE)
                  strUniqueKey = "Group-Profile." + strKey;
               else if (eScope == EnvironmentConfigScope.GROUP)
                  strUniqueKey = "Group." + strKey;
               else if (eScope == EnvironmentConfigScope.USER)
                  strUniqueKey = "User-Profile." + strKey;
               else if (eScope == EnvironmentConfigScope.PORTLET)
                  strUniqueKey = "User." + strKey;
            }

            strValue = getProperty(strUniqueKey, true);
         }
      }
      catch (MissingResourceException ex){
         strValue = null;
      }
      return strValue;
   }

   /**
    * Returns the string represented by the key in the default PorletConfig object
    * for the current portlet.
    * @param strKey The key for which the corresponding system wide default value
    * is needed.
    * @return The default value for the key.
    */
   protected String getDefaultProperty(String strKey) {

      String strValue = null;

      try {
         strValue  = getResourceBundle().getString(strKey);
         strValue  = strValue.trim();
      }
      catch(MissingResourceException mre){
      }

      return strValue;
   }


   /*!
   ** This method looks up a property based on the session id
   ** first then if no session-id is registered, the
   ** method performs a lookup based on a default lookup
   */
   protected String getProperty(String strKey, boolean bLookupDefault)
   {
      String strProperty          = null;
      StringBuffer strPropertyKey = new StringBuffer(64);

      try
      {
         strPropertyKey.append(strKey);
         strPropertyKey.append(".");
         strPropertyKey.append((Integer)m_hashSessionIndex.get(m_strSessionId.get()));

         strProperty = getResourceBundle().getString(strPropertyKey.toString());
      }
      catch(RuntimeException re)
      {
         if (strProperty == null && bLookupDefault)
         {
            strProperty = getDefaultProperty(strKey);
         }
      }
      finally
      {
         if (strProperty != null)
         {
            strProperty = strProperty.trim();
         }
      } // end finally

      if (Trace.ENVIRONMENT)
      {
         Trace.println("Environment Service: Resolved property "+strKey + " for session " + m_strSessionId.get() + " to " + strProperty);
      }

      return strProperty;
   }


   protected synchronized int getSessionIndex()
   {
      try
      {
         getResourceBundle().getString(STR_USERNAME + "." + m_nCounter); // If exception is not raised,
                                                                        // counter is used
      }
      catch(MissingResourceException mre)
      {
         // reset counter to the first one
         m_nCounter = 0;
      }

      return m_nCounter++;
   }

    /**
    * Method used for debugging through the command line in a non
    * portlet environment.
    * @param p_args Required by the method for execution from command
    * line.
    * @see java.lang.String
    */
   public static void main(String[] p_args) {
      StandaloneEnvironment test = new StandaloneEnvironment();

      test.log("Session Contract");
      test.log("================");
      test.log("Username is " + test.getUsername() );
      test.log("Principal User is " + test.getUserPrincipal());
      test.log("DocbaseName is " + test.getDocbaseName());
      test.log("\r\n");

      test.log("Configuration Contract");
      test.log("======================");
      test.log("User Setting; key=String, scope=User, value=" + test.lookupString("String",EnvironmentConfigScope.PORTLET) );
      test.log("Group Setting; key=String, scope=Group, value=" + test.lookupString("String",EnvironmentConfigScope.GROUP) );
      test.log("Admin Setting; key=String, scope=Admin, value=" + test.lookupString("String",EnvironmentConfigScope.ADMIN) );
      test.log("Setting; key=String, scope=null, value=" + test.lookupString("String", null) );

      test.log("User Setting; key=Boolean, scope=User, value=" + test.lookupBoolean("Boolean",EnvironmentConfigScope.PORTLET) );
      test.log("Group Setting; key=Boolean, scope=Group, value=" + test.lookupBoolean("Boolean",EnvironmentConfigScope.GROUP));
      test.log("Admin Setting; key=Boolean, scope=Admin, value=" + test.lookupBoolean("Boolean",EnvironmentConfigScope.ADMIN));
      test.log("Setting; key=Boolean, scope=null, value=" + test.lookupBoolean("Boolean",null) );

      test.log("User Setting; key=Integer, scope=User, value=" + test.lookupInteger("Integer",EnvironmentConfigScope.PORTLET));
      test.log("Group Setting; key=Integer, scope=Group, value=" + test.lookupInteger("Integer",EnvironmentConfigScope.GROUP));
      test.log("Admin Setting; key=Integer, scope=Admin, value=" + test.lookupInteger("Integer",EnvironmentConfigScope.ADMIN));
      test.log("Setting; key=Integer, scope=null, value=" + test.lookupInteger("Integer",null));

      test.log("\r\n");
      test.log("Render Contract");
      test.log("===============");
      test.log("\r\n");
   }

   private class DocumentumPrincipal implements Principal {
      private String m_strName = null;

      public DocumentumPrincipal(String strName){
         m_strName = strName;
      }

      public boolean equals(Object obj){
         return ((obj instanceof Principal) &&
                 (m_strName.equals(((Principal) obj).getName())));
      }

      public String toString(){
         return m_strName;
      }

      public int hashCode(){
         return m_strName.hashCode();
      }

      public String getName(){
         return m_strName;
      }
   }
}
