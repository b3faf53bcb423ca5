/*
 * Base for operations on a form request: a subclass reports through isApplicable whether it
 * handles a request and does the work in execute. requestOnInitEvent gathers a control's init
 * arguments for the names from getParameterNames and fires its init event. The string constants
 * hold the framework's redirect, nest, return, timeout, blank, history-released and server-busy
 * page paths.
 */
package com.seldevia.web.form;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.util.StringUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

abstract class FormOperation
    implements IParams
{

    FormOperation()
    {
    }

    public abstract boolean isApplicable(FormRequest formrequest);

    public abstract void execute(FormRequest formrequest, FormResponse formresponse);

    protected NlsResourceClass createNlsClass(String strResourceClassName)
    {
        return NlsResourceClass.getResource(strResourceClassName);
    }

    protected void requestOnInitEvent(Control control)
    {
        ArgumentList argList = new ArgumentList();
        HttpServletRequest request = (HttpServletRequest)control.getPageContext().getRequest();
        String strQuery = request.getQueryString();
        Map paramMap = null;
        // With no query string on the request, the query part of the "__dmfRedirectUrl"
        // page-context attribute is used instead.
        if(strQuery == null || strQuery.length() == 0)
        {
            String strRedirectUrl = (String)control.getPageContext().getAttribute("__dmfRedirectUrl", 2);
            if(strRedirectUrl != null)
            {
                // indexOf gives -1 when there is no '?', so paramIndex is 0 and nothing is taken;
                // for "/a.jsp?x=1" it is 7 and the query becomes "x=1".
                int paramIndex = strRedirectUrl.indexOf("?") + 1;
                if(paramIndex > 0)
                    strQuery = strRedirectUrl.substring(paramIndex);
            }
        }
        if(strQuery != null)
            paramMap = HttpUtils.parseQueryString(strQuery);
        String strEvents[] = control.getParameterNames();
        if(strEvents != null)
        {
            for(int iEvent = 0; iEvent < strEvents.length; iEvent++)
            {
                String strEvent = strEvents[iEvent];
                String strEventValues[] = null;
                // Names present in the parsed query win; any other name falls back to the servlet
                // request's own parameter values. A map value may be a single String or a String
                // array, and both are handled.
                if(paramMap != null && paramMap.containsKey(strEvent))
                {
                    Object input = paramMap.get(strEvent);
                    if(input instanceof String)
                        strEventValues = new String[] {
                            (String)input
                        };
                    else
                    if(input instanceof String[])
                        strEventValues = (String[])input;
                } else
                {
                    strEventValues = request.getParameterValues(strEvent);
                }
                if(strEventValues != null)
                {
                    for(int iIndex = 0; iIndex < strEventValues.length; iIndex++)
                    {
                        String strValue = strEventValues[iIndex];
                        // Only values taken from the parsed query go through unicodeUnescape; each
                        // value becomes its own entry under the same name, in order.
                        if(paramMap != null && paramMap.containsKey(strEvent))
                            strValue = StringUtil.unicodeUnescape(strValue);
                        argList.add(strEvent, strValue);
                    }

                }
            }

        }
        // The event fires even when no arguments were found, with an empty list.
        FormProcessor.fireOnInitEvent(control, argList);
    }

    public static final String REDIRECT_URL = "/wdk/redirect.jsp";
    public static final String NEST_URL = "/wdk/nest.jsp";
    public static final String RETURN_URL = "/wdk/return.jsp";
    public static final String TIMEOUT_URL = "/wdk/timeout.jsp";
    public static final String NORETURN_URL = "/wdk/blank.htm";
    public static final String HISTORY_RELEASED_URL = "/wdk/historyReleased.jsp";
    public static final String SERVER_BUSY_URL = "/wdk/serverBusy.jsp";
}
