/*
 * Keeps one context object per client session, stored in ClientSessionState under a fixed
 * attribute and created on the first call to get(). Each context owns an ApplicationLocation. The
 * private constructor means instances come only from get(). Clone also copies the location, so a
 * copy can change its location without touching the session's own.
 */
package com.seldevia.imaging.app;

import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.test.TestCaseProcessor;
import com.seldevia.webcomponent.library.imaging.Trace;

import java.io.Serializable;

public class AppSessionContext implements Serializable, Cloneable {

  public static final String VIEW_CLASSIC = "classic";

  public static final String VIEW_STREAMLINE = "streamline";

  private String m_entryPointInView = null;

  private String m_refreshDocbaseName = null;

  private String m_view = null;

  private ApplicationLocation m_appLocation = new ApplicationLocation();

  final static String APPLOCATION_LOC = "_app_location_";

  final static String APP_SESSION_CONETEXT_SESSION_ID = "_AppSessContextSessionID_";

  final static String APP_SESSION_CONETEXT_VIEW = "_appSessContextView_";

  final static String APP_SESSION_CONETEXT_ENTRY_PT = "_appSessContextEntryPoint_";

  static final String PREVIOUS = "prev";
  
  private static final String CONTEXT = "__dmwtWebtopContext";

  // Instances are obtained through get()
  private AppSessionContext() {}

  public static AppSessionContext get() {
    AppSessionContext context = (AppSessionContext)ClientSessionState.getAttribute(CONTEXT);
    if (context == null) {

      if (Trace.APPCONTEXT)
        Trace.println("New AppSessionContext created for client id = "
            + ClientSessionState.getClientId() + ", session = "
            + ClientSessionState.getSessionId());

      context = new AppSessionContext();

      if (TestCaseProcessor.inService()) {
      }

      // Storing the new context makes later get() calls in the same session return this same
      // instance.
      ClientSessionState.setAttribute(CONTEXT, context);
    }
    return context;
  }

  public Object clone() throws CloneNotSupportedException {
    AppSessionContext asc = (AppSessionContext)super.clone();
    // Without this copy, the clone and the original would share one location object.
    asc.m_appLocation = (ApplicationLocation)m_appLocation.clone();

    return asc;
  }

  public ApplicationLocation getAppLocation() {
    return m_appLocation;
  }

  /**
   * Goes through get(), so it creates and stores a context if the session has none yet.
   */
  public static void setEntryPointInView(String entryPointInView) {
    get().m_entryPointInView = entryPointInView;
  }
}
