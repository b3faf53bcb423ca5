/*
 * Supplies login data, password encoding, locale and pass-through render, dispatch, preference and
 * theme behaviour to the environment framework. Request hooks keep the current request in an
 * attribute for the request's duration. User, docbase, password, domain and locale are read from
 * the session, falling back to the request parameter of the same name, which is then cached in the
 * session. Passwords are encoded through TrustedAuthenticatorUtils with the NEW_PW prefix;
 * unprefixed values are decoded with a DESede cipher built here from the CredentialService key.
 * Preference reads and writes ignore scope and use the single PreferenceService store.
 */
package com.seldevia.web.env.app;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.CredentialService;
import com.seldevia.web.env.Environment;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.IContentTransfer;
import com.seldevia.web.env.IDispatch;
import com.seldevia.web.env.ILifecycle;
import com.seldevia.web.env.ILocale;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.env.IRender;
import com.seldevia.web.env.ISecurityEx;
import com.seldevia.web.env.ISession;
import com.seldevia.web.env.ITheme;
import com.seldevia.web.env.IncludedHttpServletRequestWrapper;
import com.seldevia.web.env.Trace;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.session.TrustedAuthenticatorUtils;
import com.seldevia.web.util.Base64;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Principal;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class AppServerEnvironment extends Environment implements ILifecycle, 
                                                                 ISession, 
                                                                 IRender, 
                                                                 ILocale, 
                                                                 IDispatch, 
                                                                 IPreference, 
                                                                 IContentTransfer, 
                                                                 ITheme, 
                                                                 ISecurityEx {
  private static final String DESEDE_ENCRYPTION_SCHEME = "DESede";
  private static final String UNICODE_FORMAT           = "UTF8";
  /**
   * Created lazily by the getters and reused by every oldDES3Decode call; the key spec is built
   * once from the credential key on first use.
   */
  private KeySpec             m_keySpec;
  private SecretKeyFactory    m_keyFactory; 
  private Cipher              m_cipher;

  @Override
  public void onSessionStart(HttpSession session) {
  }

  @Override
  public void onSessionFinish(HttpSession session) {
  }

  @Override
  public void onRequestStart(HttpServletRequest req) {
   	  // Kept until onRequestFinish removes it at the end of the same request.
   	  setAttribute("com.seldevia.web.env.app.httprequest", req);
   	}

  @Override
  public void onRequestFinish(HttpServletRequest req) {
      removeAttribute("com.seldevia.web.env.app.httprequest");
  }

  public String DES3Encode(String password) {
      // Null stays null and a blank value comes back trimmed, e.g. "  " → ""; a non-blank value is
      // encrypted untrimmed and returned with the NEW_PW prefix.
      String stringToEncodde = (password == null) ? null : password.trim();
      if(password != null && password.trim().length() > 0)
      {
          try 
          {
              String encodedPassword = TrustedAuthenticatorUtils.encryptByDES(password);
              //add prefix "new_pw_"
              stringToEncodde = NEW_PW + encodedPassword;
          } 
          catch (GeneralSecurityException e) 
          {
              // Crypto and I/O failures reach the caller unchecked as WrapperRuntimeException.
              throw new WrapperRuntimeException(e);
          } 
          catch (IOException e) 
          {
              throw new WrapperRuntimeException(e);
          }
      } 
      return stringToEncodde;
  }

  public String DES3Decode(String password) {
      
      // Null → null, blank → trimmed; prefixed values are stripped and decrypted via
      // TrustedAuthenticatorUtils, others go to oldDES3Decode.
      String decodedString = (password == null) ? null : password.trim();
      if(password != null && password.trim().length() > 0)
      {
          if (! password.startsWith(NEW_PW))
          {
              // no prefix: value was encoded with the legacy key
              decodedString = oldDES3Decode(password);
              return decodedString;
          }
          //Get the password without the prefix
          String encodedPassword = password.substring(NEW_PW.length());
          try 
          {
              decodedString = TrustedAuthenticatorUtils.decryptByDES(encodedPassword);
          } 
          catch (GeneralSecurityException e) 
          {
              // On a decryption failure the error is only traced and the trimmed input, prefix
              // included, is returned.
              if(Trace.ENVIRONMENT)
                  Trace.error("Error decoding password", e);
          } 
          catch (IOException e) 
          {
            if(Trace.ENVIRONMENT)
                Trace.error("Error decoding password", e);
          }
      }
      return decodedString;
  }

  private String oldDES3Decode(String password) {
      String decodedString = (password == null) ? null : password.trim();
      // Base64-decodes the value and decrypts it with the shared cipher, which is re-initialised
      // for decryption on each call; every failure is rethrown wrapped.
      if(password != null && password.trim().length() > 0)
      {
          try 
          {
              Cipher m_Cipher = getCipher();
              m_Cipher.init(Cipher.DECRYPT_MODE, this.getKeyFactory().generateSecret(getKeySpec()));
              byte[] tempBytes = Base64.decodeBytes(password);
              byte[] plaintext = m_Cipher.doFinal(tempBytes);
              // Bytes become chars one by one, with no charset decoding.
              decodedString = bytes2String(plaintext);
          } 
          catch (InvalidKeyException e) 
            {
              throw new WrapperRuntimeException(e);
            } 
          catch (IOException e) 
          {
              throw new WrapperRuntimeException(e);
          } 
          catch (IllegalBlockSizeException e) 
          {
              throw new WrapperRuntimeException(e);
          } 
          catch (BadPaddingException e)
          {
              throw new WrapperRuntimeException(e);
          } 
          catch (Exception e) 
          {
            throw new WrapperRuntimeException(e);
          }
      } 
      return decodedString;
  }
  
  private String bytes2String(byte[] bytes) {
      StringBuffer stringBuffer = new StringBuffer();
      for(int i=0; i< bytes.length; ++i) {
        stringBuffer.append((char) bytes[i]);
      }
      return stringBuffer.toString();
    }
  
  private SecretKeyFactory getKeyFactory() throws Exception {
      if(m_keyFactory == null ) {
          m_keyFactory  = SecretKeyFactory.getInstance(DESEDE_ENCRYPTION_SCHEME);
      }
      return m_keyFactory;
  } 
  
  private KeySpec getKeySpec() throws Exception {

    if(m_keySpec == null) {
    // The key string is encoded as UTF-8; DESedeKeySpec reads the first 24 bytes and rejects a
    // shorter key.
    byte[] key = CredentialService.getInstance().getCredentialEncryptionKey().getBytes(UNICODE_FORMAT);
     m_keySpec = new DESedeKeySpec(key); 
    }
    return m_keySpec;
 } 
  
  private Cipher getCipher() throws Exception {
    if(m_cipher == null) {
        m_cipher = Cipher.getInstance(DESEDE_ENCRYPTION_SCHEME);
    }
     return m_cipher;
  } 

  public String getUsername() {
    // Like the other login values, this may come from a request parameter on the first call in a
    // session and from the session afterwards.
    String user = get("__dmfInitDocbaseUser");
    return user;
  }

  public Principal getUserPrincipal() {
    HttpServletRequest req = getRequest();
    Principal userPrincipal = null;
    // Null when there is no current request.
    if(req != null) {
      userPrincipal = req.getUserPrincipal();
    }
    return userPrincipal;
  }

  public String getDocbaseName() {
    String docbase = get("__dmfInitDocbase");
    // An empty docbase is returned as null.
    if(docbase != null && docbase.length() > 0)
      return docbase;
    else
      return null;    
  }

  public String getUserPassword() {
    String password = get("__dmfInitDocbasePassword");
    // The session keeps the encoded form; decoding happens on every read.
    if(password != null) {
      password = decode(password);
    }
    return password;
  }

  /**
   * get user domain.
    */
  public String getDomain() {
    return get("__dmfInitDocbaseDomain");
  }

  /**
   * Reads a value from the session, falling back to the request parameter
   * of the same name and caching it in the session.
   */
  private String get(String strParameter)
  {
    String strValue = null;
    HttpSession session = getSession();
    // Without a session nothing is read, not even the request parameter.
    if (session != null)
    {
      strValue = (String)session.getAttribute(strParameter);
      if(strValue == null)
      {
        // lookup attribute
        strValue = getRequest().getParameter(strParameter);
        if (strValue != null)
        {
          session.setAttribute(strParameter, strValue);
          // The password's value is masked in the log; other values are logged as they are.
          String loggedValue = "__dmfInitDocbasePassword".equals(strParameter) ? "****" : strValue;
          log("Found attribute: " + strParameter + "='" + loggedValue + "'");
        } 
        else {
          log("Attribute " + strParameter + " not found");
        } 
      }
    }
    return strValue;
  }

  private static final String NEW_PW = "new_pw_";

  public Locale getLocale() {
      if(Trace.LOCALESERVICE) Trace.println("AppServerEnvironment::getLocale() entry");
      Locale appServerLocale = null;
      String userLocaleStr = get("__dmfInitLocale");
      if(Trace.LOCALESERVICE) Trace.println("AppServerEnvironment::getLocale() got __dmfInitLocale value of " + userLocaleStr);
      // Parses language_country[_variant] and ignores further tokens; e.g. "en_US" → Locale(en,
      // US), "de_DE_x" → Locale(de, DE, x), while "fr", null or blank give null.
      if(userLocaleStr != null && userLocaleStr.trim().length() > 0){
          StringTokenizer st = new StringTokenizer(userLocaleStr, "_");
          String language  = st.nextToken();
          if(st.hasMoreTokens()) {
              String country = st.nextToken();
              if(st.hasMoreTokens()) {
                  String variant = st.nextToken();
                  //new Locale(java.lang.String, java.lang.String,java.lang.String)
                  appServerLocale = new Locale(language, country, variant);
              } else {
                  //new Locale(java.lang.String, java.lang.String)
                  appServerLocale = new Locale(language, country);
              }
          }
      }
      if(appServerLocale != null && Trace.LOCALESERVICE) Trace.println("AppServerEnvironment::getLocale() create Locale object " + appServerLocale.toString());
      
      return appServerLocale;
  }

  @Override
  public HttpServletRequest getRequestWrapper(HttpServletRequest httpServletRequest) {
    // Returns a new wrapper around the given request on each call.
    return new IncludedHttpServletRequestWrapper(httpServletRequest);
  }

  @Override
  public boolean useComponentController() {
    return false;
  }

  // IContentTransfer
  @Override
  public String getContentTransferMechanism() {
    return "applet";
  }
  public boolean preProcess() {
    return true;
  }
  public String encodeURL(String strTagName, String strAttrName, String strURL) {
    String result = "";
    // While useComponentController returns false, as it does here, the URL comes back unchanged.
    if(!useComponentController()) {
      result = strURL;
    }
    return result;
  }
  public String namespaceHtmlElement(String strElement) {
    return strElement;
  }
  public String namespaceJsMethodName(String strMethod) {
    return strMethod;
  }
  public boolean postProcess() {
    return false;
  }
  public String lookupString(String strKey, EnvironmentConfigScope scope) throws EnvironmentPreferenceException {
    // The scope argument is ignored for reads and writes, and the write methods always report
    // success.
    return    PreferenceService.getPreferenceStore().readString(strKey);
  }
  public Boolean lookupBoolean(String strKey, EnvironmentConfigScope scope) {
    return   PreferenceService.getPreferenceStore().readBoolean(strKey);
  }
  public Integer lookupInteger(String strKey, EnvironmentConfigScope scope) {
    return PreferenceService.getPreferenceStore().readInteger(strKey);
  }
  public boolean writeString(String strKey, String strValue, EnvironmentConfigScope scope) {
    PreferenceService.getPreferenceStore().writeString(strKey, strValue);
    return true;
  }
  public boolean writeBoolean(String strKey, Boolean bValue, EnvironmentConfigScope scope) {
    PreferenceService.getPreferenceStore().writeBoolean(strKey, bValue);
    return true;
  }
  public boolean writeInteger(String strKey, Integer iValue, EnvironmentConfigScope scope) {
    PreferenceService.getPreferenceStore().writeInteger(strKey, iValue);
    return true;
  }
  public ArrayList getPreferenceScopes() {
    // A new list on each call, PORTLET first, then USER; write mode offers the same scopes.
    ArrayList result = new ArrayList();
    result.add(EnvironmentConfigScope.PORTLET);
    result.add(EnvironmentConfigScope.USER);
    return result;
  }
  public ArrayList getWriteModePreferenceScopes() {
    return getPreferenceScopes();
}
  public String externalizePreference(String strKey) {
    // Always null: no preference key is externalized.
    return null;
  }
@Override
public String mapCssClass(String cssClassName) {
    // CSS class names are returned unchanged.
    return cssClassName;
}
}
