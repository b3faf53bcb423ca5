// Stand-in for the portal server's engine API: without the portal server there is no portal user, so getUser() returns null.
package com.ibm.wps.engine;

import com.ibm.wps.puma.User;

import javax.servlet.http.HttpServletRequest;

/**
 * The portal's data of a request.
 */
public class RunData
{
    private final HttpServletRequest m_request;

    private RunData(HttpServletRequest request)
    {
        m_request = request;
    }

    /**
     * @return the portal data of the request
     */
    public static RunData from(HttpServletRequest request)
    {
        return new RunData(request);
    }

    /**
     * @return the portal user of the request; null, as no portal server runs the request
     */
    public User getUser()
    {
        return null;
    }
}
