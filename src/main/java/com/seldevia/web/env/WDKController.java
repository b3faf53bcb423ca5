/*
 * Wraps each HTTP request it handles in a per-thread environment, binding request, session and
 * cookie state before the rest of the chain runs and releasing it afterwards. doFilter passes
 * OPTIONS requests, static pages and session-less requests to session-required URIs straight down
 * the chain. All other requests go through processRequest, which calls doStartRequest, the chain,
 * then doEndRequest in a finally block. A counter kept as a request attribute makes repeated
 * passes of the same request bind only on the outermost entry and release only on the outermost
 * exit. The patterns, failover flag and instance are static and shared by all requests.
 */
package com.seldevia.web.env;

import com.seldevia.job.async.AsyncJobManager;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.HttpSessionState;
import com.seldevia.web.common.ThreadLocalCache;
import com.seldevia.web.common.requestvalidation.RequestValidationUtil;
import com.seldevia.web.env.multipart.MultipartHttpRequestWrapper;
import com.seldevia.web.failover.FailoverController;
import com.seldevia.web.failover.ReplicatedRequestWrapper;
import com.seldevia.web.form.FormAction;
import com.seldevia.web.form.common.CookieManager;
import com.seldevia.web.formext.common.ClientSessionState;
import com.seldevia.web.formext.config.ClientEnvQualifier;
import com.seldevia.web.formext.config.PreferenceService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileUploadBase;

public class WDKController implements Filter
{
    private static final String STATIC_PAGE_INCLUDES_PARAM = "StaticPageIncludes";
    private static final String STATIC_PAGE_EXCLUDES_PARAM = "StaticPageExcludes";
    private static final String HTTP_SESSION_REQUIRED = "HTTPSessionRequired";
    /**
     * Compiled in init from context init parameters and shared by every instance, so the last
     * filter initialized sets them for all.
     */
    private static Pattern g_staticPagesIncludePattern;
    private static Pattern g_staticPagesExcludePattern;
    private static Pattern g_HttpSessionRequiredPattern;
    private ServletContext servletContext = null;

    /**
     * Set only by initializeFailover; while false, m_FailoverController stays null and no
     * ReplicatedRequestWrapper is created.
     */
    private static boolean            g_isFailoverEnabled = false;
    private static FailoverController m_FailoverController = null;

        /**
         * Nesting depth of this filter on one request: 1 on first entry, raised on each re-entry,
         * lowered on each exit and removed when it reaches 0.
         */
        private static final String REQUEST_BOUND_COUNT_ATTR = FailoverController.class.getName() + ".requestboundcount";
        /**
         * Created eagerly so getInstance never returns null; init replaces it with the container's
         * configured instance.
         */
        private static WDKController g_Instance = new WDKController();
        /**
         * Set to TRUE on the bound request for portlet requests and for requests wrapped by the
         * dispatch contract.
         */
        public static String REQ_ATTR_FORMINCLUDE = "WDKController.mayuseforminclude";
        /**
         * Marks that notifyRequestStart has run, so the finish notification is sent at most once
         * and only after a start was sent.
         */
        private static final String REQUEST_NOTIFICATION_DONE = WDKController.class.getName() + ".donenotification";
    
        public static WDKController getInstance()
        {
            return g_Instance;
        }

        public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
        throws ServletException, IOException
        {
            // Short-circuit || keeps the casts behind the instanceof checks; a request without a
            // session whose URI matches the session-required pattern fails isValidRequest and is
            // passed on with no bindings.
            if (!(req instanceof HttpServletRequest) || !(resp instanceof HttpServletResponse) || isOptionsRequest(
                (HttpServletRequest)req) || isStaticPage(((HttpServletRequest)req).getRequestURI()) || !isValidRequest((
                HttpServletRequest)req))
            {
                chain.doFilter(req, resp);
            } else
            {
                processRequest((HttpServletRequest)req, (HttpServletResponse)resp, chain);
            }
        }
    
        private void processRequest(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
        throws IOException, ServletException
        {
            try
            {
                // Reassigned so the chain and doEndRequest see the wrappers; null means parameter
                // validation failed and a 400 status is already set.
                request = doStartRequest(request, response);
                if (request == null)
                {
                    return;
                }
                chain.doFilter(request, response);
            }
            finally
            {
                // Runs even if the chain throws; after a null from doStartRequest the request is
                // null here, doEndRequest returns at once, and setBindings has already released
                // the session it bound.
                doEndRequest(request, response);
            }
        }
    
        public void init(FilterConfig config)
        throws ServletException
        {
            servletContext = config.getServletContext();
            g_Instance = this;
            // Flag 2 is Pattern.CASE_INSENSITIVE, so URI matching ignores case for all three
            // patterns.
            g_staticPagesIncludePattern = Pattern.compile(servletContext.getInitParameter("StaticPageIncludes"), 2);
            g_staticPagesExcludePattern = Pattern.compile(servletContext.getInitParameter("StaticPageExcludes"), 2);
            g_HttpSessionRequiredPattern = Pattern.compile(servletContext.getInitParameter("HTTPSessionRequired"), 2);
        }

        /**
         * Only turns failover on, never off; each call with true creates a new FailoverController.
         */
        static void initializeFailover(boolean isFailoverApp)
        {
            if (isFailoverApp)
            {
                g_isFailoverEnabled = true;
                m_FailoverController = new FailoverController();
            }
        }
    
        public void destroy()
        {
        }
    
        public static boolean isFailoverEnabled()
        {
            return g_isFailoverEnabled;
        }
    
        public static FailoverController getFailoverController()
        {
            return m_FailoverController;
        }

        public HttpServletRequest doStartRequest(HttpServletRequest req, HttpServletResponse resp)
        throws IOException, ServletException
        {
            HttpServletRequest boundRequest = req;
            // Only the outermost entry binds; a nested entry returns req unchanged and keeps the
            // outer bindings.
            if (isNewRequest(req)){
                try
                {
                    boundRequest = setBindings(req, resp, null);
                }
                catch (WDKController.RequestValidationException e) 
                {
                    // The failure becomes a 400 status and a null return, which makes
                    // processRequest skip the chain.
                    resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                    return null;
                }
                if (req.getAttribute(REQUEST_NOTIFICATION_DONE) == null)
                {
                    NotificationManager.getInstance().notifyRequestStart(boundRequest, resp);
                    req.setAttribute(REQUEST_NOTIFICATION_DONE, Boolean.TRUE);
                    // Portlet requests only get the form-include flag; other requests run
                    // FormAction first and are then wrapped and flagged only if the environment
                    // supplies a dispatch contract.
                    if (PortalEnvironment.isPortletRequest(req))
                    {
                        boundRequest.setAttribute(REQ_ATTR_FORMINCLUDE, Boolean.TRUE);
                        }
                        else
                    {
                        // FormAction runs after all bindings are in place and before the chain is
                        // called, so it sees the bound request and services.
                        new FormAction(boundRequest, resp, servletContext).processAction();IDispatch idispatch = EnvironmentService.getEnvironment().getDispatchContract();
                        if (idispatch != null)
                        {
                            boundRequest = idispatch.getRequestWrapper(boundRequest);
                            boundRequest.setAttribute(REQ_ATTR_FORMINCLUDE, Boolean.TRUE);
                                }
                            }
                    }
            }
            return boundRequest;
        }
    
        public void doEndRequest(HttpServletRequest req, HttpServletResponse resp)
        {
            if (null == req)
            {
                return;
            }
            // Only the outermost exit, where the counter drops to 0, notifies and releases.
            if (isEndRequest(req))
            {
                try
                {
                    if (req.getAttribute(REQUEST_NOTIFICATION_DONE) != null) {
                        // The flag is removed before notifying so a later pass cannot send the
                        // finish twice; releaseBindings still runs if the notification throws.
                        req.removeAttribute(REQUEST_NOTIFICATION_DONE);
                        NotificationManager.getInstance().notifyRequestFinish(req, resp);
                    }
                }
                finally
                {
                    releaseBindings(req, resp, null);
                }
            }
        }
    
        /**
         * Binds a session without a request for callers holding a non-null AsyncJobManager.Friend;
         * with a null request, wrapping, validation and failover are skipped and the request
         * services are bound with null.
         */
        public void setBindings(HttpSession ses, AsyncJobManager.Friend friend)
        {
            if (friend == null)
            {
                throw new IllegalArgumentException("Illegal access to WDKController.setBindings()");
            }
            try
            {
                setBindings(null, null, ses);
            }
            catch (IOException e) {
            
            }
            catch (ServletException e) {
            
            }
            catch (WDKController.RequestValidationException e) {
            //Nothing to catch as RequestValidationException only thrown when a HttpServletRequest is passed in
            }
        }
    
        /**
         * Counterpart of the session-only setBindings; with a null request the given session
         * itself is released.
         */
        public void releaseBindings(HttpSession ses, AsyncJobManager.Friend friend)
        {
            if (friend == null)
            {
                throw new IllegalArgumentException("Illegal access to WDKController.releaseBindings()");
            }
            releaseBindings(null, null, ses);
        }
    
        private boolean isValidRequest(HttpServletRequest req)
        {
            // getSession(false) keeps the check from creating a session; a request with a session
            // is always valid.
            HttpSession session = req.getSession(false);
            boolean isValid = true;
            if (session == null)
            {
                String reqURI = req.getRequestURI();
                Matcher matcher = g_HttpSessionRequiredPattern.matcher(reqURI);
                // find() matches anywhere in the URI; e.g. a pattern "component" rejects a
                // session-less /app/component/x, which then passes through unbound.
                isValid = !matcher.find();
            }
            return isValid;
        }
    
        private boolean isStaticPage(String reqURI)
        {
            // Static only when the include pattern is found and the exclude pattern is not; both
            // use find(), so a partial match anywhere in the URI counts.
            Matcher matcher = g_staticPagesIncludePattern.matcher(reqURI);
            if (matcher.find())
            {
                Matcher excludeMatcher = g_staticPagesExcludePattern.matcher(reqURI);
                return !excludeMatcher.find();
            } else
            {
                return false;
            }
        }
    
        private boolean isNewRequest(HttpServletRequest req)
        {
            // Counts every call and reports true only when no count existed; e.g. first entry null
            // → 1 returns true, a nested entry 1 → 2 returns false.
            boolean isNewRequest = false;
            Integer countAttr = (Integer)req.getAttribute(REQUEST_BOUND_COUNT_ATTR);
            Integer count;
            if (countAttr == null)
            {
                count = Integer.valueOf(1);
                isNewRequest = true;
            } else
            {
                count = countAttr.intValue() + 1;
            }
    
            req.setAttribute(REQUEST_BOUND_COUNT_ATTR, count);
            return isNewRequest;
        }
    
        private boolean isEndRequest(HttpServletRequest req)
        {
            boolean isEndRequest = false;
            Integer countAttr = (Integer)req.getAttribute(REQUEST_BOUND_COUNT_ATTR);
            // Needs isNewRequest to have run on this request first; e.g. 2 → 1 stores 1 and
            // returns false, 1 → 0 removes the attribute and returns true so a later pass starts
            // fresh.
            int count = countAttr.intValue() - 1;
            if (count > 0)
            {
                req.setAttribute(REQUEST_BOUND_COUNT_ATTR, Integer.valueOf(count));
            } else
            {
                req.removeAttribute(REQUEST_BOUND_COUNT_ATTR);
                isEndRequest = true;
            }
            return isEndRequest;
        }
    
        private boolean isOptionsRequest(HttpServletRequest request)
        {
            if (request.getMethod().equalsIgnoreCase("OPTIONS"))
            {
                return true;
            } else
            {
                return false;
            }
        }
    
        public static boolean isIncludedRequest(ServletRequest req)
        {
            // True when the container set the servlet include request_uri attribute or a portlet
            // request attribute is present.
            return req.getAttribute("javax.servlet.include.request_uri") != null || req.getAttribute("javax.portlet.request") != null;
        }
    
        private HttpServletRequest setBindings(HttpServletRequest req, HttpServletResponse resp, HttpSession ses)
                throws IOException, ServletException, WDKController.RequestValidationException
        {
            // A null request means the session-only path: no wrapping, validation or failover
            // start, only the shared bindings.
            boolean repReq = req != null;
            HttpServletRequest request = req;
            //create a ReplicatedRequestWrapper object and bind the request
            if (repReq)
            {
                if (isFailoverEnabled())
                    request = new ReplicatedRequestWrapper(req);

                // The multipart wrapper spools the upload to the content transfer location, which
                // it reads through the HTTP session: the session is bound first.
                ses = request.getSession();
                // Session binding comes before the multipart wrapper, as the existing comment
                // requires, and getSession() creates a session when none exists.
                HttpSessionState.bindHttpSession(ses);
                if (FileUploadBase.isMultipartContent(request))
                   request = new MultipartHttpRequestWrapper(request);

               boolean paramsValidationSucceeded = RequestValidationUtil.validateRequest(request);
               if(! paramsValidationSucceeded) {
                   // The session binding made above is undone here, since doEndRequest gets a null
                   // request on this path and releases nothing.
                   HttpSessionState.releaseHttpSession(ses);
                   throw new WDKController.RequestValidationException(
                        "Invalid http request. Please check the syntax of parameters. ");
               }
            }
    
            // These run on both paths; on the session-only path they receive a null request and
            // response.
            SessionManagerHttpBinding.bindHttpRequest(request, resp);
            ThreadLocalCache.bindHttpRequest(request);
            CookieManager.bindHttpRequest(request);
            CookieManager.bindHttpResponse(resp);
            
            if (repReq && isFailoverEnabled())
              {
                // The failover controller gets both the outermost wrapper and the original
                // unwrapped request.
                m_FailoverController.doStartRequest((HttpServletRequestWrapper) request, req);
              }
    
            // On the session-only path this is the only session binding; on the request path it
            // binds the same session again.
            HttpSessionState.bindHttpSession(ses);
            ClientEnvQualifier.bindHttpRequest(request);
            EnvironmentService.bindHttpRequest(request);
            PreferenceService.bindHttpRequest(request);
            ClientSessionState.bindHttpRequest(request);
            ClientInfoService.bindHttpRequest(request);
            
            return request;
        }
    
        private void releaseBindings(HttpServletRequest req, HttpServletResponse resp, HttpSession ses)
        {
            boolean repReq = req != null;
            // Failover end runs first; the other releases run in finally in roughly the reverse
            // order of setBindings, each in its own try so one failure does not stop the rest.
            try
            {
                if( repReq && isFailoverEnabled() )
                {
                    m_FailoverController.doEndRequest(req);
                }
            }
            finally
            {
                if(repReq)
                    ses = req.getSession(false);
                RuntimeException releaseException = null;
                try 
                {
                    ClientInfoService.releaseHttpRequest(req);
                }
    
                catch (RuntimeException e)
                {
                    releaseException = handleReleaseException(releaseException, e);
                }
    
                try
                {
                    ClientSessionState.releaseHttpRequest(req);
                    }
                    
                catch (RuntimeException e1)
                   {
                    releaseException = handleReleaseException(releaseException, e1);
                }
    
                try
                {
                    PreferenceService.releaseHttpRequest(req);
                }
                
                catch (RuntimeException e2)
                {
                    releaseException = handleReleaseException(releaseException, e2);
                }
    
                try
                {
                    EnvironmentService.releaseHttpRequest(req);
                }
                
                catch (RuntimeException e3)
                {
                    releaseException = handleReleaseException(releaseException, e3);
                }
    
                try
                {
                    ClientEnvQualifier.releaseHttpRequest(req);
                }
                catch (RuntimeException e4)
                {
                    releaseException = handleReleaseException(releaseException, e4);                
                }
    
                try
                {
                    HttpSessionState.releaseHttpSession(ses);
                }
             
                catch (RuntimeException e5)
                {
                    releaseException = handleReleaseException(releaseException, e5);                
                }
    
                try
                {
                    CookieManager.releaseHttpResponse(resp);
                }
                
                catch (RuntimeException e6)
                {
                    releaseException = handleReleaseException(releaseException, e6);
                }
    
                try
                {
                    CookieManager.releaseHttpRequest(req);
                }
    
                catch (RuntimeException e7)
                {
                    releaseException = handleReleaseException(releaseException, e7);
                }
    
                try
                {
                    ThreadLocalCache.releaseHttpRequest(req);
                }
                
                catch (RuntimeException e8) 
                {
                    releaseException = handleReleaseException(releaseException, e8);
                }
    
                try
                {
                    SessionManagerHttpBinding.releaseHttpRequest(req, resp);
                }
             
                catch (RuntimeException e9) 
                {
                    releaseException = handleReleaseException(releaseException, e9);
                }
    
                // Only the first failure is rethrown, after every release has been attempted.
                if (releaseException != null)
                {
                    throw releaseException;
                }
            }
        }
    
        /**
         * Logs every failure as fatal and keeps the first: returns originalEx when set, otherwise
         * the new exception.
         */
        private RuntimeException handleReleaseException(RuntimeException originalEx, RuntimeException releaseException) {
            Trace.fatal("failed releasing from request", releaseException);
            return originalEx != null? originalEx: releaseException;
        }  
        
        /**
         * Checked exception thrown by setBindings when parameter validation fails; doStartRequest
         * turns it into a 400 response.
         */
        private class RequestValidationException extends Exception {
            public RequestValidationException(String message) {
                super(message);
            }
            public RequestValidationException(Throwable t) {
                super(t);
            }
            
        }
    
    
}
