/*
 * Adapts the web environment to JSR 168 portlets. It reaches the PortletRequest and RenderResponse
 * that are stored as attributes on the servlet request returned by getRequest(). Settings are read
 * through lookupSetting, which picks portlet preferences or the repository user store by scope and
 * falls back to the resource bundle. The typed lookups and the Docbase credential getters all
 * build on it, and writeSetting mirrors it for writes. URL and tag rewriting turn action targets
 * into portlet action URLs and namespace postServerEvent script calls, while onError renders an
 * escaped message and stack trace into the page. The two scope lists are static, shared by every
 * instance and filled on first use.
 */
package com.seldevia.web.env.jsr168;

import com.seldevia.web.common.URLEncoderCache;
import com.seldevia.web.env.Attribute;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.IError;
import com.seldevia.web.env.IFormOperationListener;
import com.seldevia.web.env.ILocale;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.env.IRender;
import com.seldevia.web.env.ISession;
import com.seldevia.web.env.PortalEnvironment;
import com.seldevia.web.env.Tag;
import com.seldevia.web.env.Trace;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormRequest;
import com.seldevia.web.form.FormResponse;
import com.seldevia.web.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.portlet.ActionResponse;
import javax.portlet.PortletModeException;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.portlet.WindowStateException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class Jsr168Environment
  extends PortalEnvironment
  implements ISession, IRender, IPreference, IError, ILocale, IFormOperationListener
{

  /**
   * Lazily built on first call and shared by every instance. Both list PORTLET before USER, which
   * is the order that callers walking getPreferenceScopes try them in.
   */
  static ArrayList s_arrScopes = null;
  static ArrayList s_arrWriteModeScopes = null;

  /**
   * Target types that encodeURL turns into portlet action URLs. ACTION_GET additionally carries
   * the form's servlet path.
   */
  private static String ACTION = "action";

  public static String ACTION_GET = "action_get";
  private static String HTTPS = "https";
  private static String HTTP_MODE = "http:";

  public static String PID = "pid";

  /**
   * Attribute names under which the portlet request and response are found on the servlet request.
   */
  public static String PORTLET_REQUEST = "javax.portlet.request";
  public static String PORTLET_RESPONSE = "javax.portlet.response";

  public Jsr168Environment()  {
  }

  // public event handlers
  public void onRequestStart(HttpServletRequest req)  {
    super.onRequestStart(req);
  }
  public void onRequestFinish(HttpServletRequest req)  {
    super.onRequestFinish(req);
  }

  /**
   * Reads the DocbaseUser setting with a null scope, which lookupSetting treats as portlet level
   * with bundle fallback. A lookup exception leaves the result null.
   */
  public String getUsername() {
    String sUser = null;
    try {
      sUser = lookupString(STR_DOCBASE_USER, null);
    }
    catch (EnvironmentPreferenceException ex) {
    }

    if (Trace.ENVIRONMENT)
      log("getUsername:" + sUser);
    return sUser;
  }

  /**
   * Prefers the principal of the portlet request attribute and uses the servlet request's own
   * principal when that attribute is absent. Returns null when there is no request at all.
   */
  public Principal getUserPrincipal() {
    Principal pp = null;

    if (Trace.ENVIRONMENT)
      log("getUserPrincipal::Trusted Authentication mode");

    try {
      HttpServletRequest req = getRequest();
      if (req != null) {
        PortletRequest portletRequest = (PortletRequest) req.
            getAttribute(PORTLET_REQUEST);
        if (portletRequest != null) {
          PortletRequest portReq = (PortletRequest) portletRequest;
          pp = portReq.getUserPrincipal();
        }
        else {
          pp = getRequest().getUserPrincipal();
        }
      }
    }
    catch (MissingResourceException e) {
      pp = null;
    }
    return pp;
  }

  /**
   * Setting keys. The value under SETTING_PASSWORD is encoded when written to portlet preferences
   * and decoded when a stored value is read.
   */
  private static final String STR_DOCBASE_USER = "DocbaseUser";
  private static final String SETTING_DOCBASENAME = "Docbase";
  protected static final String SETTING_PASSWORD = "DocbasePassword";
  private static final String SETTING_DOMAIN = "DocbaseDomain";

  /**
   * Read from the resource bundle through getProperty by subclasses that support a trusted
   * authentication mode.
   */
  public static final String STR_AUTHENTICATION_MODE = "AuthenticationMode";

  public String getDocbaseName() throws EnvironmentPreferenceException {
    String sDocbaseName = lookupString(SETTING_DOCBASENAME, null);
    if (Trace.ENVIRONMENT)
      log("getDocbaseName=" + sDocbaseName);

    return sDocbaseName;
  }

  /**
   * Returns the decoded password, or null when unset. Tracing prints asterisks instead of the
   * value.
   */
  public String getUserPassword() {
    String sPassword = null;

    try {
      sPassword = lookupString(SETTING_PASSWORD, null);
    }
    catch (EnvironmentPreferenceException ex) {
    }

    if (Trace.ENVIRONMENT)
      log("getUserPassword=" + (sPassword == null ? null : "********"));

    return sPassword;
  }

  public String getDomain() {
    String sDomain = null;
    try {
      sDomain = lookupString(SETTING_DOMAIN, null);
    }
    catch (EnvironmentPreferenceException ex) {
    }

    if (Trace.ENVIRONMENT)
      log("getDomain=" + sDomain);
    return sDomain;
  }

  /**
   * A stored empty string is turned into null by lookupSetting after the store was read, so it
   * does not fall through to the resource bundle.
   */
  private static final String NULL_VALUE_PREFERENCE = "";

  /**
   * Uses the portlet locale first and the servlet request locale second. Returns null only when
   * there is no request or neither source supplies a locale.
   */
  public Locale getLocale() {
    Locale loc = null;

    HttpServletRequest request = getRequest();
    if (request != null) {
      PortletRequest portletRequest = (PortletRequest) request.
          getAttribute(PORTLET_REQUEST);
      if (portletRequest != null) {
        PortletRequest portReq = (PortletRequest) portletRequest;
        loc = portReq.getLocale();
      }
    }

    if (loc == null && request != null)
      loc = request.getLocale();

    if (loc != null && Trace.ENVIRONMENT)
      log("returned locale:" + loc.getDisplayName());

    return loc;
  }

  public boolean preProcess() {
    return true;
  }

  /**
   * Subclasses returning false get the servlet path set as a parameter on the portlet action URL,
   * instead of a URL to the redirect page.
   */
  protected boolean redirectPostbackAction() {
    return true;
  }

  /**
   * targetUrl is replaced only for ACTION or ACTION_GET targets while a portlet response attribute
   * is present; otherwise it is returned unchanged. Action targets become an action URL of the
   * render response, kept in the current portlet mode and upgraded to https when the page itself
   * is https.
   */
  public String encodeURL(String targetName, String targetType,
                          String targetUrl) {
    // The cast requires the response attribute, when set, to be a RenderResponse, because
    // createActionURL is called on it below.
    RenderResponse response = (RenderResponse) ( (HttpServletRequest) getRequest()).
        getAttribute(PORTLET_RESPONSE);
    if (response != null &&
        (targetType.equals(ACTION) || targetType.equals(ACTION_GET))) {
      PortletURL portletUrl = response.createActionURL();

      if (targetType.equals(ACTION_GET)) {
        HttpServletRequest req = getRequest();
        // ACTION_GET needs the Form stored on the request. Its URL minus the context path is the
        // servlet path to post back to. Example: context "/app" and form URL "/app/x/y.jsp" give
        // "/x/y.jsp"; an empty context path leaves the URL whole.
        Form form = (Form) req.getAttribute("__dmfForm");
        String sAttrName = "__dmfServletPath";
        String sServletPath = form.getUrl();
        String sContextPath = req.getContextPath();

        if (sContextPath.length() > 0)
          sServletPath = sServletPath.substring(sContextPath.length());

        if (redirectPostbackAction()) {
          // Redirect variant: returns the redirect page URL carrying the encoded action URL and
          // the raw servlet path, and returns early without the mode and https handling below.
          String sResourcePath = sContextPath + "/wdk/portlets/postbackredirect.jsp";
          String sUrl = sResourcePath + "?_dmfpostbacktourl=" +
              URLEncoderCache.getEncodedString(portletUrl.
                                               toString());
          sUrl += '&' + sAttrName + '=' + sServletPath;
          return sUrl;
        }
        else {
          portletUrl.setParameter(sAttrName, sServletPath);
        }
      }

      try {
        HttpServletRequest req = getRequest();
        if (req != null) {
          PortletRequest portletRequest = (PortletRequest) req.
              getAttribute(PORTLET_REQUEST);
          if (portletRequest != null) {
            PortletRequest portReq = (PortletRequest) portletRequest;
            // Keeps the action in the portlet's current mode. A mode the URL refuses is ignored
            // and leaves the mode unset.
            portletUrl.setPortletMode(portReq.getPortletMode());
          }
        }
      }
      catch (PortletModeException pe) {

      }

      targetUrl = portletUrl.toString();

      if (getRequest().getScheme().equals(HTTPS) &&
          (!targetUrl.startsWith(HTTPS)) &&
          (targetUrl.toLowerCase().startsWith(HTTP_MODE))) {
        StringBuffer sb = new StringBuffer(targetUrl);
        sb.insert(4, 's');
        targetUrl = sb.toString();
      }
    }
    return targetUrl;
  }

  public String namespaceJsMethodName(String sJsMethod) {
    return super.namespaceJsMethodName(sJsMethod);
  }

  /**
   * After the parent's rewriting, and only while a portlet response attribute is present,
   * postServerEvent calls in href and onclick are passed through namespaceJsMethodName so they
   * reach the namespaced script function.
   */
  public void rewriteATag(Tag aTag) {
    // call parent
    super.rewriteATag(aTag);

    // is it a postback to the server?
    HttpServletRequest request = getRequest();
    RenderResponse response = (RenderResponse) request.getAttribute(
        PORTLET_RESPONSE);

    Attribute hrefAttr = aTag.getAttribute("href");
    if (hrefAttr != null && response != null) {
      String sHref = hrefAttr.getValue();
      if (sHref.startsWith("javascript:postServerEvent")) {
        // Keeps everything after the first colon. Example: "javascript:postServerEvent(a)" hands
        // "postServerEvent(a)" to the namespacer, and the "javascript:" prefix is put back
        // afterwards.
        int paramsIndex = sHref.indexOf(':');
        sHref = sHref.substring(paramsIndex+1);
        sHref = namespaceJsMethodName(sHref);
        hrefAttr.setValue("javascript:" + sHref);
      }
    }

    Attribute onclickAttr = aTag.getAttribute("onclick");
    if (onclickAttr  != null && response != null) {
      String sOnclick = onclickAttr.getValue();
      if (sOnclick.startsWith("safeCall(postServerEvent")) {
        // Strips through the first parenthesis. Example: "safeCall(postServerEvent(a))" hands
        // "postServerEvent(a))" to the namespacer; re-adding "safeCall(" restores the balance.
        int paramsIndex = sOnclick.indexOf('(');
        sOnclick = sOnclick.substring(paramsIndex+1);
        sOnclick = namespaceJsMethodName(sOnclick);
        onclickAttr.setValue("safeCall(" + sOnclick);
      }
    }    
  }
  
  
  /**
   * Script tags are left unchanged in this environment.
   */
  public void rewriteScriptTag(Tag scriptTag)
  {
  }

  /**
   * Returns the shared list itself rather than a copy, built on the first call.
   */
  public ArrayList getPreferenceScopes() {
    if (s_arrScopes == null) {
      s_arrScopes = new ArrayList();
      s_arrScopes.add(EnvironmentConfigScope.PORTLET);
      s_arrScopes.add(EnvironmentConfigScope.USER);
    }
    return s_arrScopes;
  }

  public ArrayList getWriteModePreferenceScopes() {
    if (s_arrWriteModeScopes == null) {
      s_arrWriteModeScopes = new ArrayList();
      s_arrWriteModeScopes.add(EnvironmentConfigScope.PORTLET);
      s_arrWriteModeScopes.add(EnvironmentConfigScope.USER);
    }
    return s_arrWriteModeScopes;
  }

  /**
   * Adds only tracing to lookupSetting, so its null, fallback and decoding rules apply unchanged.
   */
  public String lookupString(String name, EnvironmentConfigScope scope) throws
      EnvironmentPreferenceException {
    if (Trace.ENVIRONMENT)
      log("lookupString called with:" + name);

    String val = lookupSetting(name, scope);

    return val;
  }

  /**
   * A missing or empty value gives null rather than false. Any other text follows Boolean.valueOf,
   * which is true only for "true" in any case, so "yes" reads as false.
   */
  public Boolean lookupBoolean(
      String name, //in
      EnvironmentConfigScope scope) { //in

    Boolean bool = null;

    if (Trace.ENVIRONMENT)
      log("lookupBoolean called with:" + name);

    String val = null;

    try {
      val = lookupSetting(name, scope);
    }
    catch (EnvironmentPreferenceException e) {
    }

    if (val != null && val.length() > 0) {
      bool = Boolean.valueOf(val);
    }
    return bool;
  }

  public Integer lookupInteger(
      String name, //in
      EnvironmentConfigScope scope) { //in

    Integer integer = null;
    if (Trace.ENVIRONMENT)
      log("lookupInteger called with:" + name);

    String val = null;

    try {
      val = lookupSetting(name, scope);
    }
    catch (EnvironmentPreferenceException e) {
    }

    if (val != null && val.length() > 0) {
      try {
        // Unparseable text is reported as 0 rather than null. Example: "12" gives 12, while "abc"
        // and "0" both give 0; a missing or empty value gives null.
        integer = new Integer(val);
      }
      catch (java.lang.NumberFormatException e) {
		integer = new java.lang.Integer(0);
        if (Trace.ENVIRONMENT) {
          log("lookupInteger failed due to retrieveing an integer from value:" +
              val + " in preference " + name);
          log("Value must be an integer.");
        }
      }
    }

    return integer;
  }

  // protected/private helper methods
  protected String lookupSetting(String name, EnvironmentConfigScope scope) throws
      EnvironmentPreferenceException {
    String setting = null;
    if (Trace.ENVIRONMENT)
      log("lookupSetting called with:" + name);

    try {
      if (scope == null || scope == EnvironmentConfigScope.PORTLET) {
        setting = lookupPortletLevelPreference(name);
      }
      else if (scope == EnvironmentConfigScope.USER) {
        if (PortalRepositoryPreferenceStore.isRepositoryPreferenceEnabled()) {
          PortalRepositoryPreferenceStore store = PortalRepositoryPreferenceStore.
              getInstance();
          setting = store.readString(name);
        }
        else {
          if (Trace.ENVIRONMENT) {
            log("To persist the user preference data, Repository Preference must be enabled.");
          }
        }
      }
      else {
        if (Trace.ENVIRONMENT)
          log("no request to retrieve property:" + name);
      }

      // Only a non-null stored value skips the bundle. A bundle value is returned as is, so a
      // password read from the bundle is not decoded.
      if (setting == null) { //nothing set in the preference stores, so go to resource bundle file
        setting = getResourceBundle().getString(name);
      }
      else if (name.equalsIgnoreCase(SETTING_PASSWORD)) 
      { //stored passwords are encoded
        setting = super.decode(setting);
      }
    }

    catch (MissingResourceException me) {
      setting = null;
    }

    catch (Throwable e) {
      log("lookupSetting exception:, " + e.getMessage());
    }


    if (Trace.ENVIRONMENT)
      log("lookupSetting:, " + name + "=" +
          (SETTING_PASSWORD.equalsIgnoreCase(name) && setting != null ? "********" : setting));

    // Runs after the bundle fallback, so an empty bundle value also becomes null.
    if (NULL_VALUE_PREFERENCE.equals(setting))
      setting = null;

    return setting;
  }

  /**
   * Returns null when there is no request, no portlet request attribute or no preferences object.
   * The null default passed to getValue makes an unset key null too.
   */
  protected String lookupPortletLevelPreference(String name) throws Throwable {
    String setting = null;

    HttpServletRequest req = getRequest();
    if (req != null) {

      PortletRequest portletRequest = (PortletRequest) req.
          getAttribute(PORTLET_REQUEST);
      if (portletRequest != null &&
          portletRequest instanceof PortletRequest) {

        PortletRequest portReq = (PortletRequest) portletRequest;
        if (portReq != null) {
          PortletPreferences prefs = portReq.getPreferences();
          if (prefs != null)
            setting = prefs.getValue(name, null);
        }
      }
    }
    return setting;
  }

  /**
   * Only the trace masks the password. The value is passed on plain, and
   * writePortletLevelPreference encodes it for portlet scope.
   */
  public boolean writeString(
      String name, //in
      String value, //in
      EnvironmentConfigScope scope) //in
  {
    if (Trace.ENVIRONMENT)
      log("writeString called with:" + name + "=" +
          (SETTING_PASSWORD.equalsIgnoreCase(name) && value != null ? "********" : value));

    return writeSetting(name, value, scope);
  }

  public boolean writeBoolean(
      String name, //in
      Boolean value, //in
      EnvironmentConfigScope scope) { //in
    String value_1 = null;
    int val_0 = 0;
    if (Trace.ENVIRONMENT)
      log("writeBoolean called with:" + name + "=" + value_1);

    // String.valueOf turns a null Boolean into the text "null", which is what gets stored.
    return writeSetting(name, String.valueOf(value), scope);
  }

  public boolean writeInteger(
      String name, //in
      Integer value, //in
      EnvironmentConfigScope scope) { //in
    String value_1 = null;
    int val_0 = 0;

    if (Trace.ENVIRONMENT)
      log("writeInteger called with:" + name + "=" + value_1);
    // As with writeBoolean, a null Integer is stored as the text "null".
    return writeSetting(name, String.valueOf(value), scope);
  }

  // protected/private helper methods
  protected boolean writeSetting(String name, String value,
                                 EnvironmentConfigScope scope) {
    try {
      if (scope == null || scope == EnvironmentConfigScope.PORTLET) {
        writePortletLevelPreference(name, value);
      }
      else if (scope == EnvironmentConfigScope.USER) {
        if (PortalRepositoryPreferenceStore.isRepositoryPreferenceEnabled()) {
          PortalRepositoryPreferenceStore store = PortalRepositoryPreferenceStore.
              getInstance();
          store.writeString(name, value);
        }
        else {
          if (Trace.ENVIRONMENT) {
            log("To persist the user preference data, Repository Preference must be enabled.");
          }
        }
      }
      else {
        if (Trace.ENVIRONMENT)
          log("no request to retrieve property:" + name);
      }

    }
    catch (Throwable e) {
      log("lookupSetting exception:, " + e.getMessage());
    }

    return true;
  }

  /**
   * Encodes the password key before storing, matching the decode in lookupSetting. prefs.store()
   * persists at once, and JSR 168 allows store only outside the render phase, so a render-phase
   * call throws and writeSetting logs it.
   */
  protected boolean writePortletLevelPreference(String name, String value) throws
      Throwable {

    HttpServletRequest req = getRequest();

    if (req != null) {

      PortletRequest portletRequest = (PortletRequest) req.
          getAttribute(PORTLET_REQUEST);
      if (portletRequest != null) {

        PortletRequest portReq = (PortletRequest) portletRequest;
        PortletPreferences prefs = portReq.getPreferences();
        if (prefs != null) {
          if (name.equalsIgnoreCase(SETTING_PASSWORD))
          { //passwords are stored encoded
            value = super.encode(value);
          }
          prefs.setValue(name, value);
          prefs.store();
        }
      }
    }

    return true;
  }

  protected boolean writeUserLevelPreference(String name, String value) throws
      Throwable {
    return true;
  }

  /**
   * Preference names are used exactly as given.
   */
  public String externalizePreference(String name) {
    return name;
  }

  // IError
  public String getErrorUrl() {
    return null;
  }

  /**
   * Writes the error inline into the page: the escaped message with line breaks turned into <br>,
   * then the escaped stack trace with each line break indented. Any failure while writing is
   * swallowed, so rendering an error cannot raise a second one.
   */
  public void onError(Throwable e, Writer writer) {
    try {

      if (e instanceof ServletException && ( (ServletException) e).getRootCause() != null) {
        // Unwraps the servlet cause; without a root cause the servlet exception itself is kept.
        e = ( (ServletException) e).getRootCause();
      }
      if (this.getRequest() != null) {
        Throwable jspException = (Throwable) getRequest().getAttribute(
            "javax.servlet.jsp.jspException");
        // A JSP exception stored on the request replaces the unwrapped exception.
        if (jspException != null) {
          e = jspException;
        }
      }
      String msg = e.getMessage();
      if (null != msg) {
        // Escaping happens before <br> is inserted, so the markup added here renders while markup
        // inside the message shows as text.
        msg = escapeHtml(msg);
        msg = StringUtil.replace(msg, "\n", "<br>");
        writer.write("<br><br>");
        writer.write(msg);
      }
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      pw.flush();
      String trace = sw.getBuffer().toString();
      trace = escapeHtml(trace);
      trace = StringUtil.replace(trace, "\n", "<br>&nbsp;&nbsp;&nbsp;&nbsp;");
      writer.write("<br>");
      writer.write(trace);
      writer.flush();
    }
    catch (Throwable e2) {
    }
  }

  /**
   * s must not be null. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;, and every other
   * character is copied unchanged.
   */
  private static String escapeHtml(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Only when an ActionResponse is stored under this attribute does a nest operation maximize the
   * portlet window and a return operation restore it to normal. Class names are compared ignoring
   * case, and other operations or refused window states leave it unchanged.
   */
  public void operationCalled(String sOpClass,
                              FormRequest request,
                              FormResponse response)
  {
      HttpServletRequest req = getRequest();
      PortletResponse portletResponse = (PortletResponse)req.getAttribute("com.seldevia.web.env.jsr168.DocumentumComponent.ActionResponse");
      if(portletResponse != null && portletResponse instanceof ActionResponse) {
        try {
        if(sOpClass.equalsIgnoreCase("com.seldevia.web.form.NestOperation"))
          ((ActionResponse)portletResponse).setWindowState(WindowState.MAXIMIZED);
        else if(sOpClass.equalsIgnoreCase("com.seldevia.web.form.ReturnOperation"))
          ((ActionResponse)portletResponse).setWindowState(WindowState.NORMAL);
        }
        catch(WindowStateException wse) {}
      }
  }
  
  /**
   * Reads the resource bundle only, skipping portlet and user preferences. Returns null for a
   * missing key.
   */
  public String getProperty(String name) {
    String prop = null;
    try{
      prop = getResourceBundle().getString(name);
    }
    catch(java.util.MissingResourceException e) {
      
    }
    return prop;
  }
}
