/*
 * Wraps one JSP page request for the form framework. The constructor stores the form class, NLS
 * class and this object as request attributes. The getters then read "__dmf" request parameters,
 * falling back to request attributes, the current FormHistory snapshot or session attributes. Many
 * of them go through m_history, so setFormHistory must run before getIncluded, getForm,
 * getHostPageUrl or the client-event methods. getSessionState combines the busy, timed-out,
 * released, redirected, included and forwarded flags into one state code. traceSetting reports
 * each value at most once per trace key for each instance.
 */
package com.seldevia.web.form;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public final class FormRequest implements IParams
{
    private PageContext m_pageContext = null;
    /**
     * Overwritten in the constructor, where a null argument means true.
     */
    private boolean m_bDoValidation = false;
    private boolean m_bManageBrowserHistory = false;
    private FormHistory m_history = null;
    private boolean m_bForwarded = false;
    private boolean m_bHistoryReleased = false;
    private boolean m_bSessionTimedOut = false;
    private boolean m_bServerBusy = false;
    private boolean m_bRecovered = false;
    private FormRequestId m_requestId = null;
    /**
     * Created on the first traced call; holds the trace keys already printed, so repeated getter
     * calls print nothing more.
     */
    private Set m_setTracedAttributes = null;
    private boolean m_bOperationProcessed = false;
    private ModalPopupProperties m_modalPopupProperties = null;
    /**
     * The state codes index STATE_NAMES, so their values must stay 0 through 6 in the same order
     * as that array.
     */
    public static final int READY_STATE = 0;
    public static final int FORWARDED_STATE = 1;
    public static final int REDIRECT_STATE = 2;
    public static final int HISTORY_RELEASED_STATE = 3;
    public static final int TIMED_OUT_STATE = 4;
    public static final int INCLUDED_STATE = 5;
    public static final int SERVER_BUSY_STATE = 6;
    /**
     * Looked up by getSessionState with the chosen state code, so an entry added here needs a
     * matching constant above.
     */
    private static final String STATE_NAMES[] = {
        "ready", "forwarded", "redirect", "history released", "timed out", "include", "server busy"
    };
    /**
     * The same key is written as a literal in getRedirected, where it marks that the "__dmfRender"
     * parameter was already checked in this request.
     */
    private static final String CHECKED_RENDER_URL = "__dmfCheckRenderURLArg";
    /**
     * Cached by getFormId once the "__dmfFormId" parameter has been found.
     */
    private String m_strFormId = null;
    public static final String IS_REQUEST_RECOVERED = "__isRequestRecovered";

    /**
     * The server-busy check runs once, here, so later changes to the user count do not change this
     * request's state.
     */
    public FormRequest(PageContext pageContext, String strFormclass, String strNlsclass, Boolean doValidation, boolean manageBrowserHistory)
    {
        m_pageContext = pageContext;
        if(strFormclass != null)
            m_pageContext.setAttribute("__dmfFormClass", strFormclass, PageContext.REQUEST_SCOPE);
        if(strNlsclass != null)
            m_pageContext.setAttribute("__dmfNlsClass", strNlsclass, PageContext.REQUEST_SCOPE);
        // A null doValidation turns validation on; only an explicit Boolean.FALSE turns it off.
        m_bDoValidation = doValidation == null ? true : doValidation.booleanValue();
        setManageBrowserHistory(manageBrowserHistory);
        m_pageContext.setAttribute("__dmfFormRequest", this, PageContext.REQUEST_SCOPE);
        m_bServerBusy = FormUsageMonitor.isServerBusy();
        // Only a Boolean.TRUE attribute counts as recovered; a String "true" under the same key
        // does not.
        if(Boolean.TRUE.equals(pageContext.getAttribute("__isRequestRecovered", PageContext.REQUEST_SCOPE)))
            m_bRecovered = true;
    }

    /**
     * Builds an HTML table with the request's connection details and every parameter with all its
     * values. Each value passes through escapeHtml. The table is stored in the session under the
     * request id plus "_log", where getRequestLog reads it once and removes it.
     */
    void renderRequestTrace()
    {
        javax.servlet.http.HttpServletRequest request = (javax.servlet.http.HttpServletRequest)m_pageContext.getRequest();
        StringBuffer logBuf = new StringBuffer(2048);
        logBuf.append("<table border=1><tr><td>").append("<b>Request Trace</b><br><br>").append("<b>Session Id:</b> " + escapeHtml(request.getRequestedSessionId()) + "<br>").append("<b>Protocol:</b> " + escapeHtml(request.getProtocol()) + " ").append("<b>Scheme:</b> " + escapeHtml(request.getScheme()) + " ").append("<b>Auth Type:</b> " + escapeHtml(request.getAuthType()) + " ").append("<b>Method:</b> " + escapeHtml(request.getMethod()) + "<br>").append("<b>Scheme:</b> " + escapeHtml(request.getScheme()) + " ").append("<b>Port:</b> " + request.getServerPort() + " ").append("<b>Server:</b> " + escapeHtml(request.getServerName()) + " ").append("<b>Host (header):</b> " + escapeHtml(m_pageContext.getAttribute("__dmfHost", PageContext.REQUEST_SCOPE)) + " ").append("<b>Locale:</b> " + escapeHtml(request.getLocale().toString()) + "<br>").append("<b>URI:</b> " + escapeHtml(request.getRequestURI()) + " ").append("<b>Query String:</b> " + escapeHtml(request.getQueryString()) + "<br>").append("<b>Referer:</b> " + escapeHtml(request.getHeader("Referer")) + "<br>").append("</td></tr>").append("<tr><td><b>Parameters</b><br><br>");
        for(Enumeration e = request.getParameterNames(); e.hasMoreElements();)
        {
            String param = (String)e.nextElement();
            String values[] = request.getParameterValues(param);
            logBuf.append("<b>" + escapeHtml(param) + ":</b>");
            // The separator goes before every value but the first, so values {"a","b"} render as
            // "a, b".
            for(int i = 0; i < values.length; i++)
                logBuf.append(i <= 0 ? "" : ", ").append(escapeHtml(values[i]));

            logBuf.append("<br>");
        }

        logBuf.append("</td></tr></table>");
        // Concatenating the id calls its toString, so the key matches the one getRequestLog builds
        // with getRequestId().toString().
        m_pageContext.setAttribute(getRequestId() + "_log", logBuf.toString(), PageContext.SESSION_SCOPE);
    }

    /**
     * String.valueOf turns null into "null", so absent headers show as that text. Otherwise the
     * five HTML-special characters are replaced with entities; for example "a<b" becomes "a&lt;b".
     */
    private static String escapeHtml(Object value)
    {
        String str = String.valueOf(value);
        StringBuffer buf = new StringBuffer(str.length() + 16);
        for(int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            switch(c)
            {
            case '&': buf.append("&amp;"); break;
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '"': buf.append("&quot;"); break;
            case '\'': buf.append("&#39;"); break;
            default: buf.append(c); break;
            }
        }
        return buf.toString();
    }

    /**
     * The checks run in priority order and stop at the first true flag. A request that is both
     * timed out and forwarded reports TIMED_OUT_STATE (4). getRedirected writes request and
     * session attributes, and it is only reached when busy, timed out and history released are all
     * false.
     */
    public int getSessionState()
    {
        int state = READY_STATE;
        if(getServerBusy())
            state = SERVER_BUSY_STATE;
        else
        if(getSessionTimedOut())
            state = TIMED_OUT_STATE;
        else
        if(getHistoryReleased())
            state = HISTORY_RELEASED_STATE;
        else
        if(getRedirected())
            state = REDIRECT_STATE;
        else
        if(getIncluded())
            state = INCLUDED_STATE;
        else
        if(getForwarded())
            state = FORWARDED_STATE;
        traceSetting("sessionState", "\tState: " + STATE_NAMES[state]);
        return state;
    }

    PageContext getPageContext()
    {
        return m_pageContext;
    }

    FormHistory getFormHistory()
    {
        return m_history;
    }

    /**
     * Marks the new history modified; a null history is stored without that step.
     */
    void setFormHistory(FormHistory history)
    {
        m_history = history;
        if(m_history != null)
            m_history.setModified(true);
    }

    /**
     * The Host header is preferred and may carry a port; the configured server name is used only
     * when the header is absent.
     */
    public String getHost()
    {
        javax.servlet.http.HttpServletRequest request = (javax.servlet.http.HttpServletRequest)m_pageContext.getRequest();
        String host = request.getHeader("Host");
        if(host == null)
            host = request.getServerName();
        traceSetting("host", "\tHost: " + host);
        return host;
    }

    /**
     * May return null before setRequestId runs; tracing is skipped in that case, so a later
     * non-null id still gets traced.
     */
    public FormRequestId getRequestId()
    {
        if(m_requestId != null)
            traceSetting("__dmfRequestId", "\tRequest id: " + m_requestId);
        return m_requestId;
    }

    void setRequestId(FormRequestId requestId)
    {
        m_requestId = requestId;
    }

    /**
     * Reads the parameter from the top form's page context rather than this request's. Only the
     * exact string "true" counts; no form means false.
     */
    public boolean isInlineRequest()
    {
        if(getForm() == null)
            return false;
        String inline = getForm().getTopForm().getPageContext().getRequest().getParameter("__dmfInlineRequest");
        return inline == null || !inline.equals("true") ? false : true;
    }

    public boolean isInModalPopupMode()
    {
        return getModalPopupProperties().isInModalPopupMode();
    }

    public String getTargetWindowName()
    {
        return getModalPopupProperties().getTargetWindowName();
    }

    public String refreshParentWindow()
    {
        return getModalPopupProperties().refreshParentWindow();
    }

    /**
     * Built lazily from the request parameters on first use; a later setPageContext does not
     * rebuild it.
     */
    protected ModalPopupProperties getModalPopupProperties()
    {
        if(m_modalPopupProperties == null)
            m_modalPopupProperties = new ModalPopupProperties(this);
        return m_modalPopupProperties;
    }

    public boolean getIncluded()
    {
        boolean included = m_history.getCurrentSnapshot().getIncluded();
        traceSetting("included", "\tIncluded: " + included);
        return included;
    }

    /**
     * Also rebinds the "__dmfForm" request attribute to the included form; clearIncluded rebinds
     * it to the snapshot's own form.
     */
    public void setIncluded(Form form)
    {
        m_history.getCurrentSnapshot().setIncluded(form);
        m_pageContext.setAttribute("__dmfForm", form, PageContext.REQUEST_SCOPE);
    }

    public void clearIncluded()
    {
        m_history.getCurrentSnapshot().clearIncluded();
        m_pageContext.setAttribute("__dmfForm", getForm(), PageContext.REQUEST_SCOPE);
    }

    public boolean getForwarded()
    {
        traceSetting("forwarded", "\tForwarded: " + m_bForwarded);
        return m_bForwarded;
    }

    void setForwarded()
    {
        m_bForwarded = true;
    }

    public boolean getHistoryReleased()
    {
        traceSetting("historyReleased", "\tHistory released: " + m_bHistoryReleased);
        return m_bHistoryReleased;
    }

    void setHistoryReleased()
    {
        m_bHistoryReleased = true;
    }

    public boolean getSessionTimedOut()
    {
        traceSetting("sessionTimedOut", "\tSession timed out: " + m_bSessionTimedOut);
        return m_bSessionTimedOut;
    }

    /**
     * Storing "" as the request attribute makes getJumpType return "" from then on, because a
     * non-null attribute takes precedence over the "__dmfJumpType" parameter.
     */
    void setSessionTimedOut()
    {
        m_pageContext.setAttribute("__dmfJumpType", "", PageContext.REQUEST_SCOPE);
        m_bSessionTimedOut = true;
    }

    public boolean getServerBusy()
    {
        return m_bServerBusy;
    }

    /**
     * Lets later code mark the request busy after the constructor's check.
     */
    void setSetServerBusy()
    {
        m_bServerBusy = true;
    }

    boolean getOperationProcessed()
    {
        traceSetting("operation-processed", "\tOperation-processed: " + m_bOperationProcessed);
        return m_bOperationProcessed;
    }

    void setOperationProcessed()
    {
        m_bOperationProcessed = true;
    }

    public boolean isRecovered()
    {
        return m_bRecovered;
    }

    /**
     * On the first call per request, a "__dmfRender" parameter of "true" stores a session flag
     * keyed by the request id string. Every call then reports whether that flag exists.
     * FormResponse.setInRedirect sets and removes the same key, so the result can carry over from
     * an earlier request with the same id. m_requestId must be set before this runs.
     */
    public boolean getRedirected()
    {
        // The render URL argument is checked only once per request
        boolean processed = m_pageContext.getAttribute("__dmfCheckRenderURLArg", PageContext.REQUEST_SCOPE) != null;
        if(!processed)
        {
            m_pageContext.setAttribute("__dmfCheckRenderURLArg", Boolean.TRUE, PageContext.REQUEST_SCOPE);
            String redirectedRequest = m_pageContext.getRequest().getParameter("__dmfRender");
            if(redirectedRequest != null && redirectedRequest.equals("true"))
                m_pageContext.setAttribute(m_requestId.toString(), Boolean.TRUE, PageContext.SESSION_SCOPE);
        }
        boolean redirected = m_pageContext.getAttribute(m_requestId.toString(), PageContext.SESSION_SCOPE) != null;
        traceSetting("redirected", "\tRedirected: " + redirected);
        return redirected;
    }

    public boolean getDoValidation()
    {
        traceSetting("__dmfDoValidation", "\tDo validation: " + m_bDoValidation);
        return m_bDoValidation;
    }

    public boolean getManageBrowserHistory()
    {
        return m_bManageBrowserHistory;
    }

    public void setManageBrowserHistory(boolean manageBrowserHistory)
    {
        m_bManageBrowserHistory = manageBrowserHistory;
    }

    /**
     * The value is resolved from the request attribute, then the parameter, then "", so callers
     * never get null.
     */
    public String getJumpType()
    {
        String jumpType = (String)m_pageContext.getAttribute("__dmfJumpType", PageContext.REQUEST_SCOPE);
        if(jumpType == null)
            jumpType = m_pageContext.getRequest().getParameter("__dmfJumpType");
        if(jumpType == null)
            jumpType = "";
        traceSetting("__dmfJumpType", "\tJump type: " + jumpType);
        return jumpType;
    }

    public IReturnListener getReturnListener()
    {
        return (IReturnListener)m_pageContext.getAttribute("__dmfReturnListener", PageContext.REQUEST_SCOPE);
    }

    /**
     * Joins the context path and servlet path, so "/app" and "/page.jsp" give "/app/page.jsp". The
     * "__dmfServletPath" parameter is used only when the container reports no servlet path.
     */
    public String getRequestedUrl()
    {
        javax.servlet.http.HttpServletRequest request = (javax.servlet.http.HttpServletRequest)m_pageContext.getRequest();
        String servletPath = request.getServletPath();
        if(servletPath == null)
            servletPath = request.getParameter("__dmfServletPath");
        String url = request.getContextPath() + servletPath;
        traceSetting("url", "\tURL: " + url);
        return url;
    }

    /**
     * The value is resolved from the request attribute, then the "__dmfFormclass" parameter, then
     * the current form's class name. The result is cached as a request attribute, but a null
     * result is looked up again on the next call.
     */
    public String getRequestedFormclass()
    {
        String formclass = (String)m_pageContext.getAttribute("__dmfFormClass", PageContext.REQUEST_SCOPE);
        if(formclass == null)
        {
            formclass = m_pageContext.getRequest().getParameter("__dmfFormclass");
            if(formclass == null)
            {
                Form form = getForm();
                if(form != null)
                    formclass = form.getClass().getName();
            }
            m_pageContext.setAttribute("__dmfFormClass", formclass, PageContext.REQUEST_SCOPE);
        }
        traceSetting("__dmfFormClass", "\tFormclass: " + formclass);
        return formclass;
    }

    /**
     * Uses the same lookup order and caching as getRequestedFormclass, ending with the current
     * form's NLS class string.
     */
    public String getRequestedNlsclass()
    {
        String nlsclass = (String)m_pageContext.getAttribute("__dmfNlsClass", PageContext.REQUEST_SCOPE);
        if(nlsclass == null)
        {
            nlsclass = m_pageContext.getRequest().getParameter("__dmfNlsclass");
            if(nlsclass == null)
            {
                Form form = getForm();
                if(form != null)
                    nlsclass = form.getNlsClassString();
            }
            m_pageContext.setAttribute("__dmfNlsClass", nlsclass, PageContext.REQUEST_SCOPE);
        }
        traceSetting("__dmfNlsClass", "\tNlsclass: " + nlsclass);
        return nlsclass;
    }

    public Form getForm()
    {
        return m_history.getCurrentSnapshot().getForm();
    }

    /**
     * An empty request attribute is treated like a missing one and falls back to the snapshot's
     * URL.
     */
    public String getHostPageUrl()
    {
        String url = (String)m_pageContext.getAttribute("__dmfHostPageUrl", PageContext.REQUEST_SCOPE);
        if(url == null || url.length() == 0)
            url = m_history.getCurrentSnapshot().getHostPageUrl();
        traceSetting("__dmfHostPageUrl", "\tHost Page Url: " + url);
        return url;
    }

    /**
     * When the action starts with the form id, the id and one separator character are removed. For
     * form id "f1", "f1.save" becomes "save". An action without that prefix is returned unchanged,
     * and a missing action becomes "".
     */
    public String getAction()
    {
        String formId = getFormId();
        String action = m_pageContext.getRequest().getParameter("__dmfAction");
        if(action != null && formId != null && action.startsWith(formId))
        {
            action = action.substring(formId.length() + 1);
            if(action.length() == 0)
                action = "";
        } else
        if(action == null)
        {
            action = "";
        }
        traceSetting("__dmfAction", "\tAction: " + action);
        return action;
    }

    public List getClientEvents(boolean remainsActive)
    {
        return m_history.getClientEvents(remainsActive);
    }

    public List getPreSubmitClientEvents(boolean remainsActive)
    {
        return m_history.getPreSubmitClientEvents(getForm(), remainsActive);
    }

    /**
     * Read-once: the stored trace is removed as it is returned, so a second call gives null.
     */
    public String getRequestLog()
    {
        String log = (String)m_pageContext.getAttribute(getRequestId().toString() + "_log", PageContext.SESSION_SCOPE);
        m_pageContext.removeAttribute(getRequestId().toString() + "_log", PageContext.SESSION_SCOPE);
        return log;
    }

    /**
     * A missing parameter leaves the cache null, so the parameter is read again on each later
     * call.
     */
    public String getFormId()
    {
        if(m_strFormId == null)
            m_strFormId = Util.getRequestParameter(m_pageContext.getRequest(), "__dmfFormId");
        return m_strFormId;
    }

    /**
     * Three outcomes. A value prefixed with the form id is stripped of the prefix and one
     * character, so with id "f1", "f1_ok" gives "ok". With no form id, the raw value is returned.
     * When a form id exists but the value lacks its prefix, the result is null.
     */
    public String getControl()
    {
        String control = null;
        String formId = getFormId();
        String rawControl = m_pageContext.getRequest().getParameter("__dmfControl");
        if(formId != null && rawControl != null && rawControl.startsWith(formId))
            control = rawControl.substring(formId.length() + 1);
        else
        if(formId == null)
            control = rawControl;
        traceSetting("__dmfControl", "\tControl: " + control);
        return control;
    }

    /**
     * Applies getControl's three-way prefix rule, reading the value through
     * Util.getRequestParameter.
     */
    public String getHandler()
    {
        String handler = null;
        String formId = getFormId();
        String rawHandler = Util.getRequestParameter(m_pageContext.getRequest(), "__dmfHandler");
        if(formId != null && rawHandler != null && rawHandler.startsWith(formId))
            handler = rawHandler.substring(formId.length() + 1);
        else
        if(formId == null)
            handler = rawHandler;
        traceSetting("__dmfHandler", "\tHANDLER: " + handler);
        return handler;
    }

    /**
     * Later lookups use the new context, but the cached form id and modal popup properties are
     * kept.
     */
    public void setPageContext(PageContext pageContext)
    {
        m_pageContext = pageContext;
    }

    /**
     * Uses the same trace key as getHandler, so only whichever of the two runs first gets traced.
     */
    public String getHandlerArgs()
    {
        String args = null;
        String formId = getFormId();
        String rawArgs = m_pageContext.getRequest().getParameter("__dmfHandlerArgs");
        if(formId != null && rawArgs != null && rawArgs.startsWith(formId))
            args = rawArgs.substring(formId.length() + 1);
        else
        if(formId == null)
            args = rawArgs;
        traceSetting("__dmfHandler", "\tHANDLER: " + args);
        return args;
    }

    /**
     * Does nothing unless form-request tracing is on. A message is printed only the first time its
     * key is seen, and the key set is created on that first traced call.
     */
    private void traceSetting(String attr, String msg)
    {
        if(Trace.FORMREQUEST)
            if(m_setTracedAttributes == null)
            {
                m_setTracedAttributes = new HashSet(17, 1.0F);
                if(!m_setTracedAttributes.contains(attr))
                {
                    Trace.println(msg);
                    m_setTracedAttributes.add(attr);
                }
            } else
            if(!m_setTracedAttributes.contains(attr))
            {
                Trace.println(msg);
                m_setTracedAttributes.add(attr);
            }
    }

    /**
     * A snapshot of the popup-related request parameters, taken when the owning request first asks
     * for it.
     */
    static class ModalPopupProperties
    {

        public boolean isInModalPopupMode()
        {
            return m_bFromModalPopupWindow;
        }

        public String getTargetWindowName()
        {
            return m_strTargetWindowName;
        }

        public String refreshParentWindow()
        {
            return m_strRefreshParentWindow;
        }

        private boolean m_bFromModalPopupWindow;
        private String m_strTargetWindowName;
        private String m_strRefreshParentWindow;
        static final String DEFAULT_MODAL_POPUP_WINDOW_SIZE = "medium";

        /**
         * "__dmfFromModalPopup" is consulted only when "__dmfUseModalPopup" did not give true. new
         * Boolean is true only for "true" in any letter case. An empty target window name
         * parameter is kept as given, while an empty refresh value keeps the default "always".
         */
        private ModalPopupProperties(FormRequest request)
        {
            m_bFromModalPopupWindow = false;
            m_strTargetWindowName = "";
            m_strRefreshParentWindow = "always";
            String fromPopup = request.getPageContext().getRequest().getParameter("__dmfUseModalPopup");
            if(fromPopup != null && fromPopup.length() > 0)
                m_bFromModalPopupWindow = (new Boolean(fromPopup)).booleanValue();
            if(!m_bFromModalPopupWindow)
            {
                fromPopup = request.getPageContext().getRequest().getParameter("__dmfFromModalPopup");
                if(fromPopup != null && fromPopup.length() > 0)
                    m_bFromModalPopupWindow = (new Boolean(fromPopup)).booleanValue();
            }
            String targetName = request.getPageContext().getRequest().getParameter("__dmfTargetWindowName");
            if(targetName != null)
                m_strTargetWindowName = targetName;
            String refresh = request.getPageContext().getRequest().getParameter("__dmfRefreshParentWindow");
            if(refresh != null && refresh.length() > 0)
                m_strRefreshParentWindow = refresh;
        }

    }

}
