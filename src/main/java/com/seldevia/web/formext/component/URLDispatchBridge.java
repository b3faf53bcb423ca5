package com.seldevia.web.formext.component;

import com.seldevia.web.common.SessionSync;
import com.seldevia.web.form.FormProcessor;
import com.seldevia.web.formext.Trace;

import java.io.IOException;
import java.util.List;
import java.util.NoSuchElementException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;

/**
 Class for dispatching a Component using a Page specified by a URL.
 <p/>
 The URL is specified in the Component Definition and is resolved here by argument substitution.
 */
public class URLDispatchBridge {
    /**
     * A Bridge is constructed with a Component Definition and a Dispatch Context
     *
     * @param componentDef    a Component definition to dispatch
     * @param dispatchContext a Dispatch Context to dispatch with
     */
    public URLDispatchBridge(ComponentDef componentDef, DispatchContext dispatchContext) {
        if (componentDef == null) {
            throw new IllegalArgumentException("Component Definition is mandatory");
        }

        if (dispatchContext == null) {
            throw new IllegalArgumentException("Dispatch Context is mandatory");
        }

        m_componentDef = componentDef;
        m_dispatchContext = dispatchContext;
    }

    /**
     * Dispatch the Component, either by forwarding or by a fresh include.
     *
     * @exception ServletException propagated from forward or include
     * @exception IOException propagated from forward or include
     */
    final void dispatch() throws ServletException, IOException {
        // The session lock covers only URL resolution and the context hook, so overriding
        // subclasses run serialized per session; it is released before the forward or include so
        // the dispatched page can take the lock itself.
        DispatchContext dispatchContext = getDispatchContext();
        String strDispatchUrl = null;

        try {
            SessionSync.lock(dispatchContext.getSession());

            ComponentDef componentDef = getComponentDef();
            strDispatchUrl = getDispatchURL(componentDef);
            setDispatchContext(componentDef, dispatchContext);
        } finally {
            SessionSync.unlock(dispatchContext.getSession());
        }

        if (Trace.COMPONENT) {
            Trace.println("Component: Including Url = " + strDispatchUrl);
        }

        // Components named in the dispatcher's forward list are forwarded, which hands the
        // response over entirely; all others are included fresh into the current response.
        boolean useForwardDispatching = getUseForwardDispatching(m_componentDef.getComponentName());
        if (useForwardDispatching) {
            RequestDispatcher requestDispatcher = dispatchContext.getRequest().getRequestDispatcher(strDispatchUrl);
            requestDispatcher.forward(dispatchContext.getRequest(), dispatchContext.getResponse());
        } else {
            FormProcessor.doFreshInclude(dispatchContext.getRequest(), dispatchContext.getResponse(), strDispatchUrl);
        }
    }

    private static boolean getUseForwardDispatching(String componentName) {
        List forwardDispatchComponentList = ComponentDispatcher.getForwardDispatchComponentList();
        return forwardDispatchComponentList.contains(componentName);
    }

    /**
     * Get the Dispatch URL to request a Component by Start Page
     * <p/>
     * This method may be overridden by Dispatch Bridges that implement custom dispatch behaviour.
     *
     * @param componentDef a Component definition
     * @return the Dispatch URL
     */
    protected String getDispatchURL(ComponentDef componentDef) {
        String strDispatchUrl = getStartPageURL(componentDef);
        return strDispatchUrl;
    }

    /**
     * Set the Dispatch Context.  Called immediately before Component dispatching begins.
     * <p/>
     * This method may be overridden by Dispatch Bridges to set data needed by the dispatched Component.
     *
     * @param componentDef    The Component definition about to be dispatched
     * @param dispatchContext The Dispatch Context
     */
    protected void setDispatchContext(ComponentDef componentDef, DispatchContext dispatchContext) {
    }

    /**
     * Get a Component Definition
     *
     * @return the Component Definition
     */
    protected final ComponentDef getComponentDef() {
        return m_componentDef;
    }

    /**
     * Get Dispatch Context
     *
     * @return the Dispatch Context
     */
    protected final DispatchContext getDispatchContext() {
        return m_dispatchContext;
    }

    /**
     * Get the Start Page URL.
     *
     * @param componentDef the Component definition
     * @return the Start Page
     */
    protected final String getStartPageURL(ComponentDef componentDef) {
        String strStartPage = componentDef.getStartPage();

        // An empty start page is treated the same as a missing one.
        if ((strStartPage == null) || (strStartPage.length() == 0)) {
            throwNoSuchElementError("Start Page '" + componentDef.getStartPageName() + "'");
        }

        if (Trace.COMPONENT) {
            Trace.println("Component: Start Page = " + strStartPage);
        }

        // perform substitution of tokens
        String strUrl = convertStartPageToURL(strStartPage);

        if (Trace.COMPONENT) {
            Trace.println("Component: Resolved Start Page = " + strUrl);
        }

        DispatchContext dispatchContext = getDispatchContext();
        ServletRequest request = dispatchContext.getRequest();

        // The resolved URL is also stored on the request so the dispatched page can read it.
        request.setAttribute("__dmfServletUrl", strUrl);
        return strUrl;
    }

    /**
     * Convert a Start Page URL by substituting any markup
     *
     * @param strStartPage a Start Page
     * @return the Start Page with substitutions
     */
    protected final String convertStartPageToURL(String strStartPage) {
        // Each "{name}" marker is replaced by the request parameter of that name. For example
        // "/x/{page}.jsp?id={id}" with page=edit and id=7 gives "/x/edit.jsp?id=7".
        String strUrl = strStartPage;

        // perform substitution
        int iStartArgIdx = strStartPage.indexOf(URLDispatchBridge.ARG_VALUE_START_MARKER);

        if (iStartArgIdx != -1) {
            // The buffer is sized at twice the template length as a starting guess; it grows if
            // substituted values are longer.
            StringBuffer bufferUrl = new StringBuffer(strStartPage.length() * 2);
            DispatchContext dispatchContext = getDispatchContext();
            ServletRequest request = dispatchContext.getRequest();
            int iEndArgIdx = -1;

            do {
                // Copy the literal text between the previous closing marker and this opening one;
                // on the first pass iEndArgIdx is -1, so copying starts at index 0.
                bufferUrl.append(strStartPage.substring(iEndArgIdx + 1, iStartArgIdx));

                iEndArgIdx = strStartPage.indexOf(URLDispatchBridge.ARG_VALUE_END_MARKER, iStartArgIdx);

                // An opening marker with no closing marker after it is a configuration error, not
                // a request error.
                if (iEndArgIdx == -1) {
                    throw new IllegalStateException("Substitution argument '"
                            + strStartPage.substring(iStartArgIdx) + "' incorrectly defined");
                }

                String strParamName = strStartPage.substring(iStartArgIdx + 1, iEndArgIdx);
                String strParamValue = request.getParameter(strParamName);

                // A missing parameter fails the dispatch rather than leaving the marker or an
                // empty value in the URL.
                if (strParamValue == null) {
                    throw new IllegalStateException("Parameter " + strParamName + " has not been specified");
                }

                // Parent folder segments are rejected only while the substitution is still in the
                // path, that is, before any '?' has been written; values placed in the query
                // string are not checked.
                if (bufferUrl.toString().indexOf('?') == -1 && containsParentSegment(strParamValue)) {
                    throw new IllegalStateException("Parameter " + strParamName + " is not a valid page path value");
                }

                bufferUrl.append(strParamValue);

                // Searching from the closing marker finds the next marker; a '{' inside a
                // substituted value is never seen because only the template is scanned.
                iStartArgIdx = strStartPage.indexOf(URLDispatchBridge.ARG_VALUE_START_MARKER, iEndArgIdx);
            } while (iStartArgIdx != -1);

            // Append the text after the last closing marker.
            bufferUrl.append(strStartPage.substring(iEndArgIdx + 1));

            strUrl = bufferUrl.toString();
        }

        return strUrl;
    }

    /**
     * Determine whether a value substituted into the path part of a URL refers to a parent folder
     *
     * @param strValue the substituted value
     * @return true if the value contains a parent folder segment
     */
    private static boolean containsParentSegment(String strValue) {
        // Backslashes are normalized so that "..\" is caught the same way as "../".
        String strPath = strValue.replace('\\', '/');
        return strPath.equals("..") || strPath.startsWith("../") || strPath.endsWith("/..")
                || strPath.indexOf("/../") != -1;
    }

    /**
     * Throw a NoSuchElementException for a given Element Name
     *
     * @param strElementName the Name of an element that has not been defined
     */
    protected final void throwNoSuchElementError(String strElementName) {
        ComponentDef componentDef = getComponentDef();

        String strMsg = "The "
                + strElementName
                + " of Component "
                + componentDef.getComponentName()
                + " has not been specified";

        throw new NoSuchElementException(strMsg);
    }

    /**
     * URL Argument Name which marks the URL as for an Included Page.
     */
    public static final String ARG_INCLUDE = "__dmfInclude";

    private static final char ARG_VALUE_START_MARKER = '{';
    private static final char ARG_VALUE_END_MARKER = '}';

    private ComponentDef m_componentDef;
    private DispatchContext m_dispatchContext;
}
