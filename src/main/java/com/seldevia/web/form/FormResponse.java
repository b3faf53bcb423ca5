/*
 * Holds the outgoing side of a form request. It registers itself as a request attribute and
 * records the chosen form, redirect page, redirect URL, return listener and redirect flags. Most
 * values live in the page context's request scope (PageContext code 2). setInRedirect uses session
 * scope (code 3) under the request id string, the key FormRequest.getRedirected checks, so that id
 * must be set before it is called.
 */
package com.seldevia.web.form;

public final class FormResponse
    implements IParams
{
    private FormRequest m_request = null;
    private String m_strRedirectUrl = null;
    private boolean m_bInRedirect = false;
    public static final String REDIRECT_PAGE = "__dmfRedirectPage";
    private boolean m_bProcessJsp = true;

    FormResponse(FormRequest wrapper)
    {
        m_request = wrapper;
        m_request.getPageContext().setAttribute("__dmfFormResponse", this, 2);
    }

    /**
     * Replaces the form in the current history snapshot, records the jump type, clears the
     * snapshot's elements and rebinds "__dmfForm" to the new form.
     */
    public void setForm(Form form, String jumpType)
    {
        FormHistorySnapshot snapshot = m_request.getFormHistory().getCurrentSnapshot();
        snapshot.setForm(form);
        snapshot.setJumpType(jumpType);
        snapshot.clearElements();
        m_request.getPageContext().setAttribute("__dmfForm", form, 2);
    }

    String getRedirectPageUrl()
    {
        // Falls back to "/wdk/redirect.jsp" when no redirect page has been set for this request.
        String url = (String)m_request.getPageContext().getAttribute("__dmfRedirectPage", 2);
        if(url == null)
            url = "/wdk/redirect.jsp";
        return url;
    }

    public void setRedirectPageUrl(String strUrl)
    {
        m_request.getPageContext().setAttribute("__dmfRedirectPage", strUrl, 2);
    }

    boolean getInRedirect()
    {
        return m_bInRedirect;
    }

    /**
     * Setting true stores a session flag keyed by the request id; false removes it, so later
     * getRedirected calls with that id report false.
     */
    public void setInRedirect(boolean bInRedirect)
    {
        m_bInRedirect = bInRedirect;
        if(m_bInRedirect)
            m_request.getPageContext().setAttribute(m_request.getRequestId().toString(), Boolean.TRUE, 3);
        else
            m_request.getPageContext().removeAttribute(m_request.getRequestId().toString(), 3);
    }

    boolean getProcessJsp()
    {
        return m_bProcessJsp;
    }

    public void setProcessJsp(boolean bProcessJsp)
    {
        m_bProcessJsp = bProcessJsp;
    }

    public String getRedirectUrl()
    {
        return m_strRedirectUrl;
    }

    void clearRedirectUrl()
    {
        m_strRedirectUrl = null;
    }

    void setRedirectUrl(String strRedirectUrl)
    {
        m_strRedirectUrl = strRedirectUrl;
    }

    public IReturnListener getReturnListener()
    {
        return (IReturnListener)m_request.getPageContext().getAttribute("__dmfReturnListener", 2);
    }

    void setReturnListener(IReturnListener listener)
    {
        m_request.getPageContext().setAttribute("__dmfReturnListener", listener, 2);
    }

    boolean isRedirectCall()
    {
        // An absent attribute counts as false; only doRedirectCall sets it.
        Boolean pRedirect = (Boolean)m_request.getPageContext().getAttribute("__dmfDoRedirect", 2);
        if(pRedirect == null)
            pRedirect = Boolean.FALSE;
        return pRedirect.booleanValue();
    }

    void doRedirectCall()
    {
        m_request.getPageContext().setAttribute("__dmfDoRedirect", Boolean.TRUE, 2);
    }
}
