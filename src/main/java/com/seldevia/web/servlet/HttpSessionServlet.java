package com.seldevia.web.servlet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract HTTP servlet with bind and release hooks that subclasses may
 * override.
 */
public abstract class HttpSessionServlet extends HttpServlet
{
	/**
	 * This is a no-op default, so subclasses override only the hook they need.
	 */
	protected void bind(HttpServletRequest request, HttpServletResponse response)
	{
	}

	protected void release(HttpServletRequest request, HttpServletResponse response)
	{
	}
}
