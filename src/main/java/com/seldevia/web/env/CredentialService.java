/*
 * Keeps one saved login per docbase in five user-scope preferences, stored as parallel
 * delimiter-joined lists, and serves them through the ISession getters for the session's current
 * docbase. Every read goes through getAllSavedCredentials, which splits and decodes the preference
 * strings into Credential objects. Every change rebuilds the full list and passes it to
 * saveCredentials, which encodes and joins it again. One instance lives in each session and is
 * obtained through getInstance. Whether saving and auto-login are allowed, plus the disabled
 * docbases and an encryption key, comes from the application.save_credential configuration.
 */
package com.seldevia.web.env;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.CookieJar;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.PseudoBase64;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.common.CookieManager;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is an implementation of the <code>ISession</code> interface backed
 * by <code>IPreference</code> so user can remember credentials across logins.
 * This service may be accessed by calling <code>getInstance()</code> then calling
 * various methods to set and get items associated with the session such as user name,
 * password, docbase and domain.
 */
public class CredentialService implements ISession, Serializable
{
   /**
    * Supplies the localized messages for the WrapperRuntimeExceptions thrown on missing docbase or
    * username; the MSG_ constants below are its keys.
    */
   private static NlsResourceBundle m_resourceBundle = new NlsResourceBundle("com.seldevia.web.env.CredentialServiceNlsProp");
   private static final String MSG_SAVE_NO_DOCBASE = "MSG_SAVE_NO_DOCBASE";
   private static final String MSG_SAVE_NO_USERNAME = "MSG_SAVE_NO_USERNAME";
   private static final String MSG_DELETE_NO_DOCBASE = "MSG_DELETE_NO_DOCBASE";
   private static final String MSG_CREATE_NO_DOCBASE = "MSG_CREDENTIAL_NO_DOCBASE";
   private static final String MSG_CREATE_NO_USERNAME = "MSG_CREDENTIAL_NO_USERNAME";

   /**
    * Preference keys of the five parallel lists; entry i of each list belongs to the same
    * credential.
    */
   private static final String PREF_DOCBASE = "credentials_docbase";
   private static final String PREF_USERNAME = "credentials_username";
   private static final String PREF_PASSWORD = "credentials_password";
   private static final String PREF_DOMAIN = "credentials_domain";
   private static final String PREF_USES_DEFAULT_ACCOUNT = "credentials_uses_default_account";

   // config element paths and names
   private static final String SAVE_CREDENTIAL_CONFIG_PATH = "application.save_credential";
   /**
    * Child element names read under application.save_credential and its disabled_docbases element.
    */
   private static final String ENABLED_ELEM = "enabled";
   private static final String ENCRYPTION_KEY_ELEM = "encryption_key";
   private static final String DISABLED_DOCBASES_CONFIG_PATH = "application.save_credential.disabled_docbases";
   private static final String DOCBASE_ELEM = "docbase";

   // this string is used to represent a null or empty string
   private static final String EMPTY = "_empty_";
   /**
    * Separator between entries in every stored list. StringTokenizer drops empty tokens, which is
    * why a missing value is written as EMPTY and not left blank.
    */
   private static final String DELIMITER_CHAR = ";";
   /**
    * Name of the session cookie that holds the auto-login flag.
    */
   private static final String AUTO_LOGIN = "_auto_login_";

   /**
    * Preference store set through setPrefContract. Being transient, it is null after the session
    * is serialized, and getPrefContract then falls back to the environment's preference contract.
    */
   private transient IPreference m_defaultPref;

   /**
    * Private, so instances come only from getInstance.
    */
   private CredentialService() {

   }

   /**
    * Re-reads and decodes the whole saved list on each call. Returns the username saved for the
    * session's current docbase, or null when that docbase is unknown or has no entry.
    */
   public String getUsername() {
      String r = null;
      Credential cur = getCurrentCredential();
      if(cur != null) {
         r = cur.getUsername();
      }
      return r;
   }

   public Principal getUserPrincipal()     { return null; }  // not applicable

   /**
    * Yields the docbase of the saved entry that matches the current docbase, so the result is null
    * when that docbase has no saved entry.
    */
   public String getDocbaseName() throws EnvironmentPreferenceException {
      String r = null;
      Credential cur = getCurrentCredential();
      if(cur != null) {
         r = cur.getDocbase();
      }
      return r;
   }

   /**
    * The password comes back already decoded from its stored form; null when none was saved.
    */
   public String getUserPassword() {
      String r = null;
      Credential cur = getCurrentCredential();
      if(cur != null) {
         r = cur.getPassword();
      }
      return r;
   }

   public String getDomain() {
      String r = null;
      Credential cur = getCurrentCredential();
      if(cur != null) {
         r = cur.getDomain();
      }
      return r;
   }

   /**
    * Per-session singleton. The first call in a session creates the service and stores it in
    * session state under credential.service, and later calls in that session return the same
    * object.
    */
   public static CredentialService getInstance() {
      CredentialService credentialService = (CredentialService)SessionState.getAttribute("credential.service");
      if(credentialService == null) {
         credentialService = new CredentialService();
         SessionState.setAttribute("credential.service", credentialService);
      }
      return credentialService;
   }

   /**
    * Lookup by exact, case-sensitive docbase name; a null docbase or no match gives null.
    */
   public String getUsername(String docbase) {
      String result = null;
      Credential credential = getCredential(docbase);
      if(credential != null) {
         result = credential.getUsername();
      }
      return result;
   }

   public String getPassword(String docbase) {
      String result = null;
      Credential credential = getCredential(docbase);
      if(credential != null) {
         result = credential.getPassword();
      }
      return result;
   }

   public String getDomain(String docbase) {
      String result = null;
      Credential credential = getCredential(docbase);
      if(credential != null) {
         result = credential.getDomain();
      }
      return result;
   }

   /**
    * False both when the docbase has no saved credential and when its entry lacks the
    * default-account flag.
    */
   public boolean isDefaultAccount(String docbase) {
      Credential credential = getCredential(docbase);
      if(credential != null) {
         return credential.isDefaultAccount();
      }
      return false;
   }

   /**
    * Returns docbase names only, in stored order, not the credentials themselves.
    */
   public Iterator getCredentialList()
   {
      List credentialList = new ArrayList();
      Iterator allCredentials = getAllSavedCredentials().iterator();
      while(allCredentials.hasNext()) {
         Credential credential = (Credential)allCredentials.next();
         credentialList.add(credential.getDocbase());
      }
      return credentialList.iterator();
   }

   /**
    * Stores the flag as the text true or false in a session cookie that getAutoLogin reads back.
    */
   public void setAutoLogin(HttpServletResponse res, boolean autoLogin) {
      String autoLoginStr = null;
      if(autoLogin)
         autoLoginStr = "true";
      else
         autoLoginStr = "false";
      CookieManager.getCookieJar().setSessionCookie(AUTO_LOGIN, autoLoginStr);  // set session cookie on client
   }

   /**
    * Configuration gates the cookie. With saving disabled the result is false whatever the cookie
    * holds, and with saving enabled but no cookie it is true. Example: enabled plus a cookie of
    * false gives false; Boolean.valueOf reads any text other than true, ignoring case, as false.
    */
   public boolean getAutoLogin(HttpServletRequest req) {
      boolean autologinEnabled = isSaveCredentialEnabled();
      // get the auto login cookie from CookieJar
      if(autologinEnabled) {
         CookieJar cookieJar = CookieManager.getCookieJar();
         if(cookieJar != null) {
            String autoLoginEnabledStr = cookieJar.getSessionCookie(AUTO_LOGIN);
            if(autoLoginEnabledStr != null) {
               autologinEnabled = Boolean.valueOf(autoLoginEnabledStr).booleanValue();
            }
         }
      }
      return autologinEnabled;
   }

   /**
    * Saves a credential that does not use the default account.
    */
   public void saveCredential(String docbase, String username, String password, String domain) {
      saveCredential(docbase, username, password, domain, false);
   }

   /**
    * Appends a credential for a new docbase, or replaces an existing one in place, then rewrites
    * all preferences. An empty username is accepted only together with usesDefaultAccount. An
    * empty password or domain is stored as EMPTY.
    */
   public void saveCredential(String docbase, String username, String password, String domain, boolean usesDefaultAccount) {
      if(docbase == null || docbase.length() == 0) {
         throw new WrapperRuntimeException(m_resourceBundle.getString(MSG_SAVE_NO_DOCBASE, LocaleService.getLocale()));
      } else if((username == null || username.length() == 0) && !usesDefaultAccount) {
         throw new WrapperRuntimeException(m_resourceBundle.getString(MSG_SAVE_NO_USERNAME, new String[] {docbase}, LocaleService.getLocale()));
      }
      List list = getAllSavedCredentials();
      int index = getIndexOfCredential(docbase);
      Credential credential = new Credential(docbase, username, password, domain, usesDefaultAccount);
      // Example: with A and B saved, saving B again gives index 1, so B is removed and re-added at
      // 1 and the order stays A, B.
      if(index < 0) {
         list.add(credential);
      } else {
         list.remove(index);
         list.add(index, credential);
      }
      saveCredentials(list);
   }

   /**
    * A docbase with no saved entry still causes the unchanged list to be written back.
    */
   public void deleteCredential(String docbase) {
      if(docbase == null || docbase.length() == 0) {
         throw new WrapperRuntimeException(m_resourceBundle.getString(MSG_DELETE_NO_DOCBASE, LocaleService.getLocale()));
      }
      List list = getAllSavedCredentials();
      int i = getIndexOfCredential(docbase);
      if(i >= 0) {
         list.remove(i);
      }
      saveCredentials(list);
   }

   /**
    * Returns the trimmed encryption_key value, or an empty string when the element or its value is
    * missing or blank.
    */
   public final String getCredentialEncryptionKey() {
      String result = "";
      IConfigElement configElement = ConfigService.getConfigLookup().lookupElement(SAVE_CREDENTIAL_CONFIG_PATH, Context.getApplicationContext());
      if (configElement != null) {
         String elementValue = configElement.getChildValue(ENCRYPTION_KEY_ELEM);
         if (elementValue != null && elementValue.trim().length() > 0)
            result = elementValue.trim();
      }
      return result;
   }

   /**
    * Collects the trimmed, non-blank values of the docbase children under disabled_docbases. When
    * that element is absent the result is an empty array, not null.
    */
   public String[] getSaveCredentialDisabledDocbases()
   {
      Iterator iterator = null;
      IConfigElement configElement = null;
      String elementValue = null;
      List list = new ArrayList(7);
      configElement = ConfigService.getConfigLookup().lookupElement(DISABLED_DOCBASES_CONFIG_PATH, Context.getApplicationContext());
      if (configElement != null) {
         for (iterator = configElement.getChildElements(DOCBASE_ELEM); iterator.hasNext();) {
            configElement = (IConfigElement)iterator.next();
            if (configElement != null)
               elementValue = configElement.getValue();
            if (elementValue != null && elementValue.trim().length() > 0)
               list.add(elementValue.trim());
         }

      }
      String stringArray[] = new String[list.size()];
      list.toArray(stringArray);
      return stringArray;
   }

   /**
    * Only the exact, case-sensitive text true turns saving on. A missing element or value, True,
    * or padded text leaves it off.
    */
   public boolean isSaveCredentialEnabled()
   {
      boolean result = false;
      IConfigElement configElement = ConfigService.getConfigLookup().lookupElement(SAVE_CREDENTIAL_CONFIG_PATH, Context.getApplicationContext());
      if (configElement != null)
      {
         String elementValue = configElement.getChildValue(ENABLED_ELEM);
         if (elementValue != null)
            if (elementValue.equals("true"))
               result = true;
      }
      return result;
   }

   /**
    * Rebuilds the list from preferences on every call. The password list is first unwrapped from
    * PseudoBase64 and only then split, because saveCredentials wraps the joined list as a whole;
    * each token is then decoded on its own. Returns an empty list when any of the four main
    * preferences is missing.
    */
   private synchronized List<Credential> getAllSavedCredentials()
   {
      List list = new ArrayList();
      try
      {
         IPreference prefContract = getPrefContract();
         String strDocbase = prefContract.lookupString(PREF_DOCBASE, EnvironmentConfigScope.USER);
         String strUsername = prefContract.lookupString(PREF_USERNAME, EnvironmentConfigScope.USER);
         String strPassword = prefContract.lookupString(PREF_PASSWORD, EnvironmentConfigScope.USER);
         String strDomain = prefContract.lookupString(PREF_DOMAIN, EnvironmentConfigScope.USER);
         String strUsesDefaultAccount = prefContract.lookupString(PREF_USES_DEFAULT_ACCOUNT, EnvironmentConfigScope.USER);

         if(strDocbase == null || strUsername == null || strPassword == null || strDomain == null)
            return list;
         strPassword = PseudoBase64.decodeString(strPassword);

         StringTokenizer allDocbase = new StringTokenizer(strDocbase, DELIMITER_CHAR);
         StringTokenizer allUsername = new StringTokenizer(strUsername, DELIMITER_CHAR);
         StringTokenizer allPassword = new StringTokenizer(strPassword, DELIMITER_CHAR);
         StringTokenizer allDomain = new StringTokenizer(strDomain, DELIMITER_CHAR);

         StringTokenizer allDefaultAccount = null;
         if(strUsesDefaultAccount != null) {
          allDefaultAccount = new StringTokenizer(strUsesDefaultAccount, DELIMITER_CHAR);
         }

         // All tokenizers advance together, one token per credential, which requires every list to
         // hold the same number of entries.
         while(allDocbase.hasMoreTokens()) {
            String password = allPassword.nextToken();
            // EMPTY tokens pass through unchanged; the Credential constructor turns them into
            // null.
            if(!password.equals(EMPTY)) {
               ISecurity securityContract = EnvironmentService.getEnvironment().getSecurityContract();
               // Takes the same branch as saveCredentials, so each password is decoded by the
               // scheme that encoded it.
               if(securityContract instanceof ISecurityEx) {
                  password = ((ISecurityEx)securityContract).DES3Decode(password);
               } else {
                  password = securityContract.decode(password);
               }
            }
            // the default account property may be missing from older saved credentials
            boolean usesDefaultAccount = false;
            if(allDefaultAccount != null) {
               usesDefaultAccount = Boolean.parseBoolean(allDefaultAccount.nextToken());
            }
            // Docbase, username and domain tokens are taken here, after the password token; the
            // constructor maps EMPTY fields back to null.
            list.add(new Credential(allDocbase.nextToken(), allUsername.nextToken(), password, allDomain.nextToken(), usesDefaultAccount));
         }
      } catch(EnvironmentPreferenceException e) {
         // Preference failures surface as an unchecked WrapperRuntimeException.
         throw new WrapperRuntimeException(e);
      }
      return list;
   }

   /**
    * Serializes the list into five parallel strings and overwrites all stored values. Example: A
    * with u1 and p1 and no domain, plus B with no username or password, domain d and the default
    * account, gives docbases A;B, usernames u1;EMPTY, passwords enc(p1);EMPTY wrapped in
    * PseudoBase64, domains EMPTY;d and flags false;true.
    */
   private synchronized void saveCredentials(List<Credential> credentialList) {
      Iterator allCredentials = credentialList.iterator();
      StringBuffer allDocbase = new StringBuffer();
      StringBuffer allUserName = new StringBuffer();
      StringBuffer allPassword = new StringBuffer();
      StringBuffer allDomain = new StringBuffer();
      StringBuffer allDefaultAccount = new StringBuffer();

      while(allCredentials.hasNext()) {
         // Delimiters go before every entry except the first. Testing only the docbase buffer
         // works because every docbase reaching here is non-empty.
         if(allDocbase.length() > 0) {
            allDocbase.append(DELIMITER_CHAR);
            allUserName.append(DELIMITER_CHAR);
            allPassword.append(DELIMITER_CHAR);
            allDomain.append(DELIMITER_CHAR);
            allDefaultAccount.append(DELIMITER_CHAR);
         }
         Credential credential = (Credential)allCredentials.next();
         allDocbase.append(credential.getDocbase());
         if(credential.getUsername() == null) {
            allUserName.append(EMPTY);
         } else if(credential.getUsername() != null) {
            allUserName.append(credential.getUsername());
         }
         // allow for a password not known at the time of adding a credential
         if(credential.getPassword() == null || credential.getPassword().equals(EMPTY)) {
            allPassword.append(EMPTY);
         } else {
            // Same branch choice as in getAllSavedCredentials, so reading decodes with the
            // matching scheme.
            ISecurity securityContract = EnvironmentService.getEnvironment().getSecurityContract();
            if(securityContract instanceof ISecurityEx) {
               allPassword.append(((ISecurityEx)securityContract).DES3Encode(credential.getPassword()));
            } else {
               allPassword.append(securityContract.encode(credential.getPassword()));
            }
         }
         if(credential.getDomain() != null && !credential.getDomain().equals(EMPTY)) {
            allDomain.append(credential.getDomain());
         } else {
            allDomain.append(EMPTY);
         }
         // Appends true or false, the text that Boolean.parseBoolean reads back.
         allDefaultAccount.append(credential.isDefaultAccount());
      }
      // Wraps the whole joined password list once, after per-password encoding;
      // getAllSavedCredentials undoes these steps in reverse order.
      String finalPasswordList = PseudoBase64.encodeString(allPassword.toString());

      IPreference prefContract = getPrefContract();
      try
      {
         // Each write replaces a full list. If one write throws, the later writes are skipped and
         // the failure is rethrown unchecked.
         prefContract.writeString(PREF_DOCBASE, allDocbase.toString(), EnvironmentConfigScope.USER);
         prefContract.writeString(PREF_USERNAME, allUserName.toString(), EnvironmentConfigScope.USER);
         prefContract.writeString(PREF_PASSWORD, finalPasswordList, EnvironmentConfigScope.USER);
         prefContract.writeString(PREF_DOMAIN, allDomain.toString(), EnvironmentConfigScope.USER);
         prefContract.writeString(PREF_USES_DEFAULT_ACCOUNT, allDefaultAccount.toString(), EnvironmentConfigScope.USER);
      } catch(EnvironmentPreferenceException e) {
         throw new WrapperRuntimeException(e);
      }
   }

   /**
    * Linear scan that returns the first credential whose docbase equals the name exactly.
    */
   private Credential getCredential(String strDocbase) {
      Credential r = null;
      if(strDocbase != null) {
         Iterator itCredential = getAllSavedCredentials().iterator();
         while(itCredential.hasNext()) {
            Credential credential = (Credential)itCredential.next();
            if(credential.getDocbase().equals(strDocbase)) {
               r = credential;
               break;
            }
         }
      }
      return r;
   }

   /**
    * A null current docbase yields null, so every ISession getter then returns null.
    */
   private Credential getCurrentCredential() {
      return getCredential(SessionManagerHttpBinding.getCurrentDocbase());
   }

   /**
    * Re-reads the preferences and returns the index of the last matching entry, or -1 when none
    * matches.
    */
   private int getIndexOfCredential(String docbase) {
         int i = 0;
         int index = -1;
         Iterator allCredentials = getAllSavedCredentials().iterator();
         while(allCredentials.hasNext()) {
            Credential credential = (Credential)allCredentials.next();
            if((credential != null) && (credential.getDocbase().equals(docbase)))
               index = i;
            i++;
         }
         return index;
   }

   // **************************************************
   // class Credential
   // **************************************************
   private class Credential
   {
      /**
       * Builds a credential without the default-account flag.
       */
      public Credential(String docbase, String username, String password, String domain) {
         this(docbase, username, password, domain, false);
      }

      /**
       * Validates and normalizes. A null or EMPTY docbase throws, and so does a null or EMPTY
       * username unless usesDefaultAccount is set. A username, password or domain that is null,
       * empty or EMPTY is stored as null, which saveCredentials writes back as EMPTY.
       */
      public Credential(String docbase, String username, String password, String domain, boolean usesDefaultAccount) {
         m_strDocbase = null;
         m_strUsername = null;
         m_strPassword = null;
         m_strDomain = null;
         m_usesDefaultAccount = false;
         if(docbase == null || docbase.equals(EMPTY)) {
            throw new WrapperRuntimeException(m_resourceBundle.getString(MSG_CREATE_NO_DOCBASE, LocaleService.getLocale()));
         }
         else if((username == null || username.equals(EMPTY)) && !usesDefaultAccount) {
            throw new WrapperRuntimeException(m_resourceBundle.getString(MSG_CREATE_NO_USERNAME, new String[] {
               docbase
            }, LocaleService.getLocale()));
         } else {
            setDocbase(docbase);
            if(username == null || username.length() == 0 || username.equals(EMPTY)) {
               setUsername(null);
            } else {
               setUsername(username);
            }
            if(password == null || password.length() == 0 || password.equals(EMPTY)) {
               setPassword(null);
            } else {
               setPassword(password);
            }
            if(domain == null || domain.length() == 0 || domain.equals(EMPTY)) {
               setDomain(null);
            } else {
               setDomain(domain);
            }
            setDefaultAccount(usesDefaultAccount);
            return;
         }
      }

      public final String getDocbase()
      {
         return m_strDocbase;
      }

      public final void setDocbase(String strDocbase)
      {
         m_strDocbase = strDocbase;
      }

      public final String getUsername() {
         return m_strUsername;
      }

      public final void setUsername(String strUsername)
      {
         m_strUsername = strUsername;
      }

      public final String getPassword()
      {
         return m_strPassword;
      }

      public final void setPassword(String strPassword)
      {
         m_strPassword = strPassword;
      }

      public final String getDomain() {
         return m_strDomain;
      }

      public final void setDomain(String strDomain) {
         m_strDomain = strDomain;
      }

      public final boolean isDefaultAccount()
      {
         return m_usesDefaultAccount;
      }

      public final void setDefaultAccount(boolean usesDefaultAccount)
      {
         m_usesDefaultAccount = usesDefaultAccount;
      }

      private String m_strDocbase;
      private String m_strUsername;
      private String m_strPassword;
      private String m_strDomain;
      private boolean m_usesDefaultAccount;
   }

   /**
    * Package-level hook that replaces the preference store. Since the field is transient, the
    * override lasts only until the session is serialized.
    */
   void setPrefContract(IPreference prefContract) {
      m_defaultPref = prefContract;
   }

   /**
    * Uses the override first; otherwise it looks up the environment's preference contract on each
    * call.
    */
   private IPreference getPrefContract() {
      if (m_defaultPref != null)
         return m_defaultPref;
      return EnvironmentService.getEnvironment().getPreferenceContract();
   }
}
