/*
 * Servlet endpoint for queued outgoing content: it overrides service, so a request of any HTTP
 * method reaches the shared HttpTransportManager's sendOutgoing together with its response.
 */
package com.seldevia.web.contentxfer.http;

import com.seldevia.web.servlet.HttpSessionServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpContentSender extends HttpSessionServlet
{

	public HttpContentSender()
	{
	}

	protected void service(HttpServletRequest req, HttpServletResponse rsp)
		throws ServletException, IOException
	{
		try
		{
			HttpTransportManager.getManager().sendOutgoing(req, rsp);
		}
		catch(Throwable t)
		{
			throw t;
		}
	}
}
