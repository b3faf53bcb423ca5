/*
 * Prepares a download. onInit passes a non-empty streamingMode lookup on as a request attribute of
 * the same name, clears any uncommitted response, then switches to the download page.
 */
package com.seldevia.web.formext.getcontent;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GetContent extends Component
{
    private static final String CONFIG_STREAMING_MODE = "streamingMode";
    private static final String STREAMING_MODE_LOOKUP = "streamingMode"; 

    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        String streamingMode = lookupString(STREAMING_MODE_LOOKUP);
        if (streamingMode != null && streamingMode.length() > 0)
        {
            HttpServletRequest request = ((HttpServletRequest) getPageContext().getRequest());
            request.setAttribute(CONFIG_STREAMING_MODE, streamingMode);
        }

        HttpServletResponse response = (HttpServletResponse) getPageContext().getResponse();
        // reset is only allowed before the response is committed; it drops buffered output and
        // headers so the download starts empty.
        if (!response.isCommitted())
            response.reset();

        setComponentPage("download"); 
    }
}
