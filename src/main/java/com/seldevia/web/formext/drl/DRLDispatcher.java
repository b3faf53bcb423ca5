/*
 * Turns a request's extra path into a redirect. GET and POST both go to mapRequestToDrl, which
 * reads the path info as alternating name and value segments. It appends them as query parameters
 * to the full drl.html URL built through Component, then sends the client there. Nothing is kept
 * between requests.
 */
package com.seldevia.web.formext.drl;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.component.Component;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DRLDispatcher extends HttpServlet
{
    public final void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        mapRequestToDrl(request, response);
    } 

    public final void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        mapRequestToDrl(request, response);
    } 

    private void mapRequestToDrl(HttpServletRequest request, HttpServletResponse response)
    {
        StringBuffer url = new StringBuffer(256);
        url.append(Component.makeFullUrl(request,Component.makeUrl(request,"/drl.html")));

        String pathInfo = request.getPathInfo();
        // Repeated slashes give no empty tokens, so "/a//1/b/2" yields a, 1, b, 2.
        StringTokenizer pathInfoTokenizer = new StringTokenizer(pathInfo, "/");

        int i = 0;
        while (pathInfoTokenizer.hasMoreTokens())
        {
            String tokenValue;
            String tokenName = pathInfoTokenizer.nextToken();
            if (pathInfoTokenizer.hasMoreTokens())
            {
                tokenValue = pathInfoTokenizer.nextToken();
            }
            else
            {
                // An odd number of segments leaves the last name without a value, so "/a/1/b" ends
                // the query with "&b=".
                tokenValue = "";
            }

            // The counter starts the first pair with '?' and each later pair with '&', giving
            // "drl.html?a=1&b=2" for "/a/1/b/2".
            url.append((++i == 1) ? '?' : '&');
            url.append(tokenName);
            url.append('=');
            url.append(tokenValue);
        } 

        // With no segments, no redirect is sent.
        if (i > 0)
        {
            String urlString = url.toString();
            try
            {
                response.sendRedirect(urlString);
            }
            catch (IOException e)
            {
                // The IOException is wrapped because mapRequestToDrl declares no checked
                // exceptions.
                throw new WrapperRuntimeException("DRLDispatcher: Failed to redirect to: " + urlString, e); 
            }
        } 

    } 

}
