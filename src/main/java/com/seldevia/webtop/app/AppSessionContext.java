package com.seldevia.webtop.app;

import com.seldevia.web.common.CookieJar;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.IFormRenderListener;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.common.CookieManager;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.config.IPreferenceStore;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.webtop.Trace;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * This is a Webtop module specific session context class.
 */
public class AppSessionContext implements Serializable, Cloneable
{
    /** Instances are created only through get(). */
    private AppSessionContext()
    {
    }

    /** Returns AppSessionContext instance for the session. The passed session is not used. */
    public static AppSessionContext get(HttpSession session)
    {
        // The session argument is ignored. The instance always comes from the current client
        // session state.
        return AppSessionContext.get();
    }

    /** Returns AppSessionContext instance for the session. */
    public static AppSessionContext get()
    {
        // There is one context per client session, stored under CONTEXT and created lazily on
        // first access.
        AppSessionContext ctx = (AppSessionContext) ClientSessionState.getAttribute(AppSessionContext.CONTEXT);
        if(ctx == null)
        {
            if(com.seldevia.webtop.Trace.APPCONTEXT) {
                StringBuffer buf = new StringBuffer(512);
                buf.append("New AppSessionContext created for client id = ");
                buf.append(ClientSessionState.getClientId());
                buf.append(", session = ");
                buf.append(ClientSessionState.getSessionId());
                Trace.println(buf.toString());            
            }
            
            // The new instance must be stored before it is returned, so later calls in the same
            // client session share it.
            ctx = new AppSessionContext();
            // Store to client session state
            ClientSessionState.setAttribute(AppSessionContext.CONTEXT, ctx); 
        }
            return ctx;
    }
    
    /** Synchronize client context from the caller client when starting a new client session. */
    public static void syncClientContext(String sCallerClientId)
    {
        // Clone the caller client's context
        AppSessionContext ctx = (AppSessionContext) ClientSessionState.getAttribute(sCallerClientId, CONTEXT);
        // Nothing is copied when the caller client has no context yet. The new client then gets a
        // fresh one on its first get().
        if(ctx != null)
        {
            // Store a deep cloned copy
            try
            {
                // clone() also copies the application location, so the two clients can change
                // their locations without affecting each other.
                AppSessionContext cloned = (AppSessionContext) ctx.clone();
                // Store to client session state
                ClientSessionState.setAttribute(AppSessionContext.CONTEXT, cloned);
                
                if(com.seldevia.webtop.Trace.APPCONTEXT) {
                    StringBuffer buf = new StringBuffer(512);
                    buf.append("AppSessionContext::syncClientContext -- new client id = ");
                    buf.append(ClientSessionState.getClientId());
                    buf.append(", caller client id = ");
                    buf.append(sCallerClientId);
                    Trace.println(buf.toString());
                } 
            }
            catch(CloneNotSupportedException e)
            {
                // This is not expected, since both classes implement Cloneable. It is wrapped so
                // callers need no checked exception.
                throw new WrapperRuntimeException(e);
            }
        }
    }
    
    /**
     * Restores view, entry point and location after a session timeout, using cookies written by
     * RequestListener. Example: session A times out and B starts. The first render in B copies A's
     * cookies to the "prev" names and then overwrites the plain names with B's values. So here the
     * plain session-id cookie equals B, and the "prev" set holding A is the one read.
     */
    public static void syncSessionTimeoutContext()
    {
        String sessionTimeoutKeyPrefix = "";
        
        CookieJar cookies = CookieManager.getCookieJar();
        
        String sSessionId = SessionState.getSessionId();
        String sPrevSessId = cookies.getCookie(AppSessionContext.APP_SESSION_CONETEXT_SESSION_ID);
        
        // A missing or empty id, or one equal to the current session, means the plain cookies
        // already belong to this session. Only the "prev" cookies can then hold the old state.
        if(sPrevSessId == null || sPrevSessId.length() == 0 || sPrevSessId.equals(sSessionId))
        {
            // No other session id in the current cookies; fall back to the "prev" cookies.
            sessionTimeoutKeyPrefix = "prev"; 
            sPrevSessId = cookies.getCookie(sessionTimeoutKeyPrefix + AppSessionContext.APP_SESSION_CONETEXT_SESSION_ID);
        }
        
        // Restores only when some other session id was found. With no cookies at all, nothing
        // changes.
        if(sPrevSessId != null && !sPrevSessId.equals(sSessionId))
        {
            if(com.seldevia.webtop.Trace.APPCONTEXT) {
                StringBuffer buf = new StringBuffer(512);
                buf.append("AppSessionContext::syncSessionTimeoutContext -- strSessionId = ");
                buf.append(sSessionId);
                buf.append(", strPrevSessionId = ");
                buf.append(sPrevSessId);
                Trace.println(buf.toString());
            }
            
            // Restore backup context
            
            // Restore application location
            // Search criteria: sessionTimeoutKeyPrefix + APPLOCATION_LOC
            String sLastAppLoc = cookies.getCookie(sessionTimeoutKeyPrefix + AppSessionContext.APPLOCATION_LOC);
            // Each value is restored on its own. A missing cookie leaves that part of the current
            // context untouched.
            if(sLastAppLoc != null)
            {
                if(com.seldevia.webtop.Trace.APPCONTEXT) {
                    StringBuffer buf = new StringBuffer(512);
                    buf.append("AppSessionContext::syncSessionTimeoutContext -- strPrevAppLocation = ");
                    buf.append(sLastAppLoc);
                    Trace.println(buf.toString());
                }
                
                // Restore app location
                AppSessionContext contextInst = AppSessionContext.get();
                ApplicationLocation appLoc = contextInst.getAppLocation();
                // The cookie value must be in location format ("/docbase/path" or
                // "docbase.componentid/path"), because setAppLocation parses it.
                appLoc.setAppLocation(sLastAppLoc);
            }
            
            // Restore view type 
            // Search criteria: sessionTimeoutKeyPrefix + APP_SESSION_CONETEXT_VIEW
            String sLastView = cookies.getCookie(sessionTimeoutKeyPrefix + AppSessionContext.APP_SESSION_CONETEXT_VIEW);
            if(sLastView != null)
            {
                if(com.seldevia.webtop.Trace.APPCONTEXT) {
                    StringBuffer buf = new StringBuffer(512);
                    buf.append("AppSessionContext::syncSessionTimeoutContext -- strPreView = ");
                    buf.append(sLastView);
                    Trace.println(buf.toString());
                }
                
                // Restore view
                AppSessionContext.setView(sLastView);
            }
            
            // Search criteria: sessionTimeoutKeyPrefix + APP_SESSION_CONETEXT_ENTRY_PT
            String sLastEntryPoint = cookies.getCookie(sessionTimeoutKeyPrefix + AppSessionContext.APP_SESSION_CONETEXT_ENTRY_PT);
            if(sLastEntryPoint != null)
            {
                if(com.seldevia.webtop.Trace.APPCONTEXT) {
                    StringBuffer buf = new StringBuffer(512);
                    buf.append("AppSessionContext::syncSessionTimeoutContext -- strPrevEntryPoint = ");
                    buf.append(sLastEntryPoint);
                    Trace.println(buf.toString());
                }
                
                // Entry point
                AppSessionContext.setEntryPointInView(sLastEntryPoint);
            }
            
            // Clear "prev_" cookies after restore
            cookies.removeCookie(AppSessionContext.PREVIOUS + AppSessionContext.APP_SESSION_CONETEXT_ENTRY_PT);
            cookies.removeCookie(AppSessionContext.PREVIOUS + AppSessionContext.APP_SESSION_CONETEXT_SESSION_ID);
            cookies.removeCookie(AppSessionContext.PREVIOUS + AppSessionContext.APP_SESSION_CONETEXT_VIEW);
            cookies.removeCookie(AppSessionContext.PREVIOUS + AppSessionContext.APPLOCATION_LOC);
        }
    }

    /**
     * Returns AppSessionContext instance for the session.
     * @param pageContext JSP PageContext
     * @return AppSessiontContext object
     */
    public static AppSessionContext get(PageContext pageContext) {
        //note: return AppSessionContext's unique instance in Client Session. 
        return get();
    }
    
    /** 
     * Create a copy of application context with its own copy of the application location.
     */
    public Object clone() throws CloneNotSupportedException
    {
        AppSessionContext ctxNew = (AppSessionContext) super.clone();
        // The location must be copied separately because super.clone() copies references only. The
        // String fields are immutable and can be shared.
        ctxNew.m_appLocation = (ApplicationLocation)m_appLocation.clone();
        return ctxNew;
    }

    /** Application location accessor. */
    public ApplicationLocation getAppLocation()
    {
        return m_appLocation;
    }

    /** Entry point in the view accessor method. */
    public static void setEntryPointInView(String sViewEntryPoint)
    {
        AppSessionContext contextInst = AppSessionContext.get();
        contextInst.m_entryPointInView = sViewEntryPoint;
    }

    /** Docbase name used to refresh the browser. */
    public static String getRefreshDocbaseName()
    {
        AppSessionContext contextInst = AppSessionContext.get();
        return contextInst.m_refreshDocbaseName;
    }
    
    /** Docbase name used to refresh the browser accessor. */
    public static void setRefreshDocbaseName(String sRefreshDocbaseName)
    {
        AppSessionContext contextInst = AppSessionContext.get();
        contextInst.m_refreshDocbaseName = sRefreshDocbaseName;
    }
    
    /** 
     * Entry point in the view accessor method.  It is used by session timeout processing.
     */
    public static String getEntryPointInView()
    {
        AppSessionContext contextInst = AppSessionContext.get();
        return contextInst.m_entryPointInView;
    }
    
    /** Sets view name.  */
    public static void setView(String sViewName)
    {
        AppSessionContext contextInst = AppSessionContext.get();
        contextInst.m_view = sViewName;
    }
    
    public static String getView()
    {
        AppSessionContext contextInst = AppSessionContext.get();
        return contextInst.m_view;
    }
    
    /** 
     * Get default (system-wide configured) view type for a new session. 
     */
    public static String getDefaultView()
    {
        IConfigLookup lookup = ConfigService.getConfigLookup();
        Context context = new Context();
        // Falls back to the streamline view when the configuration gives no value or an empty one.
        String sView = lookup.lookupString(PREF_APPTYPE, context);        
        if(sView == null || sView.length() == 0)
            sView = AppSessionContext.VIEW_STREAMLINE;
        return sView;
    }
    
    /** 
     * Get default (system-wide configured) entry section (tab/node) for a new session. 
     */
    public static String getDefaultSection(String sView)
    {
        IConfigLookup lookup = ConfigService.getConfigLookup();
        Context context = new Context();
        String sDefaultSection = null;
        // sView must not be null. Any view other than streamline or classic returns null.
        if(sView.equals(AppSessionContext.VIEW_STREAMLINE)){
            sDefaultSection = lookup.lookupString(PREF_STREAMLINE_SECTION, context);
            if(sDefaultSection == null || sDefaultSection.length() == 0)
            	sDefaultSection = "streamlineview";
        }else if(sView.equals(AppSessionContext.VIEW_CLASSIC)){
            sDefaultSection = lookup.lookupString(PREF_CLASSIC_SECTION, context);
            if(sDefaultSection == null || sDefaultSection.length() == 0)
            	sDefaultSection = "cabinets"; // default section is cabinets
        }
        return sDefaultSection;
    }

    /** Sets system-wide default view type in the preference store. */
    public static void setDefaultView(String sView)
    {
        IPreferenceStore pref = PreferenceService.getPreferenceStore();
        pref.writeString(PREF_APPTYPE, sView);        
    }
    
    /** Sets system-wide default entry section in the preference store. */
    public static void setDefaultSection(String sView, String sDefaultSection)
    {
        IPreferenceStore pref = PreferenceService.getPreferenceStore();
        // An unknown view writes nothing, and sView must not be null.
        if(sView.equals(AppSessionContext.VIEW_STREAMLINE))
            pref.writeString(PREF_STREAMLINE_SECTION, sDefaultSection);        
        else if(sView.equals(AppSessionContext.VIEW_CLASSIC))
            pref.writeString(PREF_CLASSIC_SECTION, sDefaultSection);
    }
    
    /**
     * Persistent data. Saved entry point in the view (within page). 
     * It is used by session timeout processing. 
     */
    private String m_entryPointInView = null;

    /** To record docbase name when refresh the browser. */
    private String m_refreshDocbaseName = null;

    /** Persistent data. The current view (top page). */
    private String m_view = null;
    
    /** Persistent data. Application location in docbase tree. */
    private ApplicationLocation m_appLocation = new ApplicationLocation();
    
    /**
     * Default view type key.
     * e.g. component[id=main].entrypage=[streamline|classic]
     */
    private static final String PREF_APPTYPE = "component[id=main].entrypage";

    /**
     * Default section (main tab) key for streamline.
     * Key name it self is a path consists of component name & component parameter name, e.g.
     * component[id=tabbar].entrytab=Streamline Tab Id
     */
    private static final String PREF_STREAMLINE_SECTION = "component[id=tabbar].entrytab";
    
    /**
     * Default section (editor node) key for classic.
     * Key name it self is a path consists of component name & component parameter name, e.g.
     * component[id=browsertree].nodes.docbasenodes.entrynode=Node Id
     */
    private static final String PREF_CLASSIC_SECTION = "component[id=browsertree].nodes.docbasenodes.entrynode";
    
    /**
     * Client session attribute key under which the single context instance is kept.
     */
    private static final String CONTEXT = "__dmwtWebtopContext";
    
    /** Attribute name for the application location cookie. */
    static final String APPLOCATION_LOC = "_app_location_";
    
    /** Attribute name for the application session id. */
    static final String APP_SESSION_CONETEXT_SESSION_ID = "_AppSessContextSessionID_";
    
    /** Attribute name for the application view. */
    static final String APP_SESSION_CONETEXT_VIEW       = "_appSessContextView_";
    
    /** Attribute name for the current entry point in application view. */
    static final String APP_SESSION_CONETEXT_ENTRY_PT   = "_appSessContextEntryPoint_";
    
    /**
     * This prefix is joined directly to a cookie name, e.g. "prev" + "_app_location_" gives
     * "prev_app_location_".
     */
    static final String PREVIOUS = "prev";
    
    /**
     * Supported application view types = [classic file cabinet (folder tree) view | streamline view]
     */
    public static final String VIEW_CLASSIC = "classic";
    public static final String VIEW_STREAMLINE = "streamline";
    
    /** Saves the application context to session cookies after each form render. */
    public static class RequestListener implements IFormRenderListener
    {
        public RequestListener()
        {
        }

        public void notifyFormRenderStart(Form form)
        {
        }
        
        /**
         * Runs after every form render and backs the context up to cookies, so it can survive a
         * session timeout.
         */
        public void notifyFormRenderFinish(Form form)
        {
            // Backup context to cookie 
            PageContext pc = form.getPageContext();
            HttpServletRequest req = (HttpServletRequest)pc.getRequest();
            // getSession(false) avoids creating a session just to back up state. With no session
            // there is nothing to save.
            HttpSession session = req.getSession(false);
            if(session == null) {
                // No need to perform any operation.
                return;
            }
            CookieJar cookies = CookieManager.getCookieJar();
            
            // Check if it's logout scenario. If this is the case, clear all cookies.
            boolean isLogout = (session.getAttribute("isUserLogout") != null);
            // On logout both the plain and "prev" cookies are cleared, so the next login does not
            // restore the old user's location.
            if(isLogout) {
                //remove all cookies from AppSessionContext
                cookies.removeCookie(APP_SESSION_CONETEXT_ENTRY_PT);
                cookies.removeCookie(APP_SESSION_CONETEXT_SESSION_ID);
                cookies.removeCookie(APP_SESSION_CONETEXT_VIEW);
                cookies.removeCookie(APPLOCATION_LOC);
                
                cookies.removeCookie(PREVIOUS + APP_SESSION_CONETEXT_ENTRY_PT);
                cookies.removeCookie(PREVIOUS + APP_SESSION_CONETEXT_SESSION_ID);
                cookies.removeCookie(PREVIOUS + APP_SESSION_CONETEXT_VIEW);
                cookies.removeCookie(PREVIOUS + APPLOCATION_LOC);
                
                if(com.seldevia.webtop.Trace.APPCONTEXT) {
                    StringBuffer buf = new StringBuffer(512);
                    buf.append("AppSessionContext::notifyFormRenderFinish -- logout, clear cookies");
                    
                    Trace.println(buf.toString());
                }
                return;
            }
            
            String sSessId = session.getId();
            // A null id is stored as "", which never equals a real session id.
            if(sSessId == null) sSessId = "";

            // COMPARE SESSIONS IDs: current vs. the one cached in cookie for 
            // the last request.
            String sPrevSessId = cookies.getCookie(APP_SESSION_CONETEXT_SESSION_ID);
            // The session changed since the last render. The old values must be copied to the
            // "prev" names before they are overwritten below. Reversing these steps would lose the
            // state to restore.
            if( (sPrevSessId != null) && !sPrevSessId.equals(sSessId)) {
                // Timeout happen just now.
                
                // Backup the last saved context cookies to "prev_" cookies.
                if(com.seldevia.webtop.Trace.APPCONTEXT) {
                    StringBuffer buf = new StringBuffer(512);
                    buf.append("AppSessionContext::notifyFormRenderFinish -- timeout just happen to session = ");
                    buf.append(sPrevSessId);
                    
                    Trace.println(buf.toString());
                }
                
                cookies.setSessionCookie(PREVIOUS + APP_SESSION_CONETEXT_SESSION_ID,
                						 cookies.getCookie(APP_SESSION_CONETEXT_SESSION_ID));
                cookies.setSessionCookie(PREVIOUS + APPLOCATION_LOC,
                     	                 cookies.getCookie(AppSessionContext.APPLOCATION_LOC));
                cookies.setSessionCookie(PREVIOUS + APP_SESSION_CONETEXT_VIEW,
                						 cookies.getCookie(APP_SESSION_CONETEXT_VIEW));
                cookies.setSessionCookie(PREVIOUS + APP_SESSION_CONETEXT_ENTRY_PT,
						 				 cookies.getCookie(APP_SESSION_CONETEXT_ENTRY_PT));
             }
            
            // Save application context.
            AppSessionContext ctx = AppSessionContext.get();
            String sStr = ctx.getAppLocation().getAppLocation();
            // Null values are written as empty strings, since cookies carry text.
            if(sStr == null) sStr = "";
            
            String sView = AppSessionContext.getView();
            if(sView == null) sView = "";
            
            String sEntryPoint = AppSessionContext.getEntryPointInView();
            if(sEntryPoint == null) sEntryPoint = "";

            // Always save to session cookie
            cookies.setSessionCookie(APP_SESSION_CONETEXT_SESSION_ID, sSessId);
            cookies.setSessionCookie(APPLOCATION_LOC, sStr);
            cookies.setSessionCookie(APP_SESSION_CONETEXT_VIEW, sView);
            cookies.setSessionCookie(APP_SESSION_CONETEXT_ENTRY_PT, sEntryPoint);
            if(com.seldevia.webtop.Trace.APPCONTEXT) {
                StringBuffer buf = new StringBuffer(512);
                buf.append("AppSessionContext::notifyFormRenderFinish -- save app context: ");
                buf.append("session id = ");
                buf.append(sSessId);
                buf.append(", tapp location = ");
                buf.append(sStr);
                buf.append(", view = ");
                buf.append(sView);
                buf.append(", entry point = ");
                buf.append(sEntryPoint);
                
                Trace.println(buf.toString());
            }
        }
    }
}
