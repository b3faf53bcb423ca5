/*
 * Supplies the Plumtree flavour of the JSR 168 environment, adding user-level preference storage
 * through the Plumtree portlet context. onRequestStart copies the request's "IPortletContext"
 * attribute into the environment and onRequestFinish removes it, so the preference lookup and
 * write methods depend on being called between those two calls. Requests are wrapped in
 * PlumtreeIncludedHttpServletRequestWrapper, and the portlet and user scopes are reported as
 * supported for both reading and writing.
 */
package com.seldevia.web.env.plumtree;

import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.IDispatch;
import com.seldevia.web.env.ILifecycle;
import com.seldevia.web.env.Trace;
import com.seldevia.web.env.jsr168.Jsr168Environment;
import com.plumtree.remote.portlet.IPortletContext;
import com.plumtree.remote.portlet.IPortletRequest;
import com.plumtree.remote.portlet.IPortletResponse;
import com.plumtree.remote.portlet.SettingType;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * Class for obtaining loading JSR 168 Plumtree environment information
 *
 */
public class PlumtreeEnvironment extends Jsr168Environment implements ILifecycle, IDispatch {
  /**
   * Both getters return the same static list itself, not a copy, so a caller that changes it
   * changes it for every instance.
   */
  public ArrayList getPreferenceScopes() { return sSupportedPreferenceScopes; }
  public ArrayList getWriteModePreferenceScopes() { return sSupportedPreferenceScopes; }

  public void onRequestStart(HttpServletRequest request) {
    super.onRequestStart(request);
    setAttribute(PORTLET_CONTEXT, request.getAttribute(PORTLET_CONTEXT));
  }

  public void onRequestFinish(HttpServletRequest request) {
    super.onRequestFinish(request);
    removeAttribute(PORTLET_CONTEXT);
  }

  public HttpServletRequest getRequestWrapper(HttpServletRequest req) {
    // An already wrapped request is returned as is, so repeated calls never stack wrappers.
    if (!(req instanceof PlumtreeIncludedHttpServletRequestWrapper)) {
      return (new PlumtreeIncludedHttpServletRequestWrapper(req));
    }
    return req;
  }

  /**
   * the preference scopes supported
   */
  private static ArrayList sSupportedPreferenceScopes = new ArrayList();

  static
  {
    sSupportedPreferenceScopes.add(EnvironmentConfigScope.PORTLET);
    sSupportedPreferenceScopes.add(EnvironmentConfigScope.USER);
  }

  protected String lookupUserLevelPreference(String strPreference) throws Throwable {
    if (Trace.ENVIRONMENT)
      log("lookupUserLevelPreference called with:" + strPreference);

    // Get the portlet context
    IPortletContext portletContext = (IPortletContext)getAttribute(PORTLET_CONTEXT);
    // The context comes from the attribute stored in onRequestStart; outside that request cycle it
    // is absent.
    IPortletRequest portletRequest = portletContext.getRequest();

    return portletRequest.getSettingValue(SettingType.User, strPreference);
  }

  protected boolean writeUserLevelPreference(String strPreference, String strValue) {
    if (Trace.ENVIRONMENT)
      log("writeUserLevelPreference called with:" + strPreference + "=" + strValue);

    // Get the portlet context
    IPortletContext portletContext = (IPortletContext)getAttribute(PORTLET_CONTEXT);
    IPortletResponse portletResponse = portletContext.getResponse();

    // Perform the update
    portletResponse.setSettingValue(SettingType.User, strPreference, strValue);

    // Reports success once setSettingValue returns; any runtime exception from it propagates
    // instead.
    return true;
  }

  private static final String PORTLET_CONTEXT = "IPortletContext";
}
