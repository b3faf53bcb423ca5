package com.seldevia.web.contentxfer.ucf;

import com.seldevia.web.contentxfer.Trace;
import com.seldevia.web.env.IRequestListener;
import com.seldevia.web.env.PortalEnvironment;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Request listener, used mostly to take care of session handling based on
 * request parameters of the 2nd connection.
 *
 */
public class SessionInitListener implements IRequestListener
{

    /**
     * Constructs instance.
     */
    public SessionInitListener()
    {
    }

    /**
     * Invoked at the beginning of the request processing.
     *
     * @param request
     *            HTTP servlet request
     * @param response
     *            HTTP servlet response
     */
    public void notifyRequestStart(HttpServletRequest request, HttpServletResponse response)
    {
        // Portlet requests are passed over entirely, at both start and finish.
        if (!PortalEnvironment.isPortletRequest(request))
        {
            // The decision is cached as a request attribute so the finish callback returns the
            // same answer without checking the URI again.
            if (ignoreRequest(request))
            {
                request.setAttribute(IGNORE_REQUEST_KEY, Boolean.TRUE);
                return;
            }
            String httpSessionId = request.getParameter("__dmfUcfClientId");
            String idBinding = request.getParameter("__dmfUcfClientReqKey");
            onRequestStart0(request, httpSessionId, idBinding);
        }
    }

    /**
     * Invoked at the end of the request processing.
     *
     * @param request
     *            HTTP servlet request
     * @param response
     *            HTTP servlet response
     */
    public void notifyRequestFinish(HttpServletRequest request, HttpServletResponse response)
    {
        if (!PortalEnvironment.isPortletRequest(request) && !ignoreRequest(request))
        {
            HttpSession session = request.getSession(false);
            onRequestFinish0(session);
        }
    }

    /**
     * Checks if this request comes from the applet client.
     *
     * @param m_params
     *            request parameters
     * @return <code>true</code> if request is from the client
     */
    public static boolean isUcfRequest(Map m_params)
    {
        // Either parameter alone marks the request as coming from the client; both values being
        // null means it does not.
        return m_params.get("__dmfUcfClientId") != null || m_params.get("__dmfUcfClientReqKey") != null;
    }

    /**
     * Invoked by Forms Manager to handle potentially UCF-initiated requests for
     * data.
     *
     * @param request
     *            HTTP servlet request
     * @param response
     *            HTTP servlet response
     */
    public static void onRequestStart(HttpServletRequest request, HttpServletResponse response)
    {
        String httpSessionId = request.getParameter("__dmfUcfClientId");
        String idBinding = request.getParameter("__dmfUcfClientReqKey");
        onRequestStart0(request, httpSessionId, idBinding);
    }

    /**
     * Invoked by Forms Manager to complete potentially UCF-initiated requests
     * for data.
     *
     * @param request
     *            HTTP servlet request
     * @param response
     *            HTTP servlet response
     */
    public static void onRequestFinish(HttpServletRequest request, HttpServletResponse response)
    {
        // Unlike notifyRequestFinish, this call creates a session when none exists.
        HttpSession session = request.getSession();
        onRequestFinish0(session);
    }

    /**
     * Notifies the UCF transport manager accordingly of UCF request
     *
     * @param request
     *            HTTP servlet request
     * @param httpSessionId
     *            the UCF client id
     * @param idBinding
     *            the UCF client request key
     */
    private static void onRequestStart0(HttpServletRequest request, String httpSessionId, String idBinding)
    {
        // With no session manager, nothing is registered or reserved.
        UcfSessionManager sessionManager = UcfTransportManager.getManager().getSessionManager();
        if (sessionManager != null)
        {
            // The in-request flag is set even when neither client parameter is present;
            // onRequestFinish0 clears it.
            sessionManager.setInRequest(true);
            if (idBinding != null && idBinding.length() > 0)
            {
                if (Trace.UCF_MANAGER)
                {
                    Trace.println(("Received request key: " + idBinding));
                }
                if (httpSessionId != null && httpSessionId.length() > 0)
                {
                    // When both id and key are given, registering the id and reserving the session
                    // happen under one lock, so no other thread sees one step without the other.
                    synchronized (sessionManager)
                    {
                        registerClientId(request, sessionManager, httpSessionId);
                        sessionManager.reserveSession(idBinding);
                    }
                }
                else
                {
                    sessionManager.reserveSession(idBinding);
                }
                // The manager is remembered for this thread only when a session was reserved, so
                // the finish step knows it must unreserve it.
                s_requestContext.set(sessionManager);
            }
            else if (httpSessionId != null && httpSessionId.length() > 0)
            {
                // An id with no request key is only registered; nothing is reserved and the
                // thread-local stays empty.
                registerClientId(request, sessionManager, httpSessionId);
            }
        }
    }

    /**
     * Notifies the UCF transport manager accordingly of UCF request processing
     * completion.
     *
     * @param httpSession
     *            HTTP session, if available
     */
    private static void onRequestFinish0(HttpSession httpSession)
    {
        // A non-null value here means onRequestStart0 reserved a session on this thread.
        UcfSessionManager sessionManager = (UcfSessionManager) s_requestContext.get();
        if (sessionManager != null)
        {
            try
            {
                sessionManager.unreserveSession();
            }
            finally
            {
                // Cleared even if unreserving throws, so a pooled thread does not carry the
                // reservation into its next request.
                s_requestContext.set(null);
            }
        }
        else if (httpSession != null)
        {
            // With no reservation, the manager is still fetched to clear the in-request flag, but
            // only when an HTTP session exists.
            sessionManager = UcfTransportManager.getManager().getSessionManager();
        }
        if (sessionManager != null)
        {
            sessionManager.setInRequest(false);
            sessionManager.cleanup();
        }
    }

    /**
     * Registers the UCF client id, any pending client error message and the
     * launcher cookie with the session manager.
     */
    private static void registerClientId(HttpServletRequest request, UcfSessionManager sessionManager, String httpSessionId)
    {
        // Creates the HTTP session if needed, since client values are kept under session
        // attributes.
        HttpSession httpSession = request.getSession();
        if (Trace.UCF_MANAGER)
            Trace.println("Received client id: " + httpSessionId + ", httpsession: " + httpSession.getId());

        // A stored client error message is handed over once and then removed; it may be null.
        String errMsg = (String) httpSession.getAttribute(httpSessionId + "_clientErrMsg");
        if (errMsg != null)
        {
            httpSession.removeAttribute(httpSessionId + "_clientErrMsg");
        }
        sessionManager.addNewId(httpSessionId, errMsg);
        // A cookie in the request parameter wins; the stored session copy is used, and removed,
        // only when the parameter is missing or empty.
        String launcherCookie = request.getParameter("_clientUcfCookie");
        if (launcherCookie == null || launcherCookie.length() == 0)
        {
            launcherCookie = (String) httpSession.getAttribute(httpSessionId + "_clientUcfCookie");
            if (launcherCookie != null)
            {
                httpSession.removeAttribute(httpSessionId + "_clientUcfCookie");
            }
        }
        if (launcherCookie != null && launcherCookie.length() > 0)
        {
            if (Trace.UCF_MANAGER)
                Trace.println("Received cookie");
            sessionManager.setLauncherCookie(launcherCookie);
        }
    }

    /**
     * Returns whether the specified request should be ignored by the Session
     * Init Listener
     *
     * @param req
     *            HttpServletRequest
     * @return boolean
     */
    private boolean ignoreRequest(HttpServletRequest req)
    {
        // Compared by identity against Boolean.TRUE, which is the exact object stored in
        // notifyRequestStart.
        if (req.getAttribute(IGNORE_REQUEST_KEY) == Boolean.TRUE)
            return true;
        String uri = req.getRequestURI();
        // Only JSP pages and paths starting with /component/ after the context path are handled;
        // for example, "/app/component/x" with context "/app" is kept, and "/app/img/a.gif" is
        // ignored.
        if (uri.endsWith(".jsp"))
            return false;
        uri = uri.substring(req.getContextPath().length());
        if (uri.startsWith("/component/"))
            return false;
        else
            return true;
    }

    private static final String IGNORE_REQUEST_KEY = SessionInitListener.class.getName() + ".IGNORE_REQUEST";
    /**
     * Holds the reserving session manager per thread between request start and finish.
     */
    private static final ThreadLocal s_requestContext = new ThreadLocal();
}
