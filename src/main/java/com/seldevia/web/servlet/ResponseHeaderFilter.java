/*
 * Adds fixed response headers taken from the filter's init parameters. init collects every
 * parameter except debug that has a non-empty name and value into m_headers as name/value pairs.
 * doFilter writes those pairs onto each HTTP response that is not an included request, then passes
 * the request on.
 */
package com.seldevia.web.servlet;

import com.seldevia.web.env.WDKController;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

/**
 * Filter that sets the response headers given as init parameters of the filter
 * on every response that is not an included request.
 */
public class ResponseHeaderFilter implements Filter
{

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#destroy()
	 */
	public void destroy()
	{
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain filterChain) throws
		IOException, ServletException
	{

		// Non-HTTP responses and included requests pass through without headers.
		if (res instanceof HttpServletResponse && !WDKController.isIncludedRequest(req))
		{
			HttpServletResponse response = (HttpServletResponse) res;
			for (int i = 0; i < m_headers.length; i++)
			{
				// setHeader replaces any value already set under this name.
				response.setHeader(m_headers[i][0], m_headers[i][1]);
			}
		}

		// Called in every case, after the headers, so later code can still override them.
		filterChain.doFilter(req, res);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
	 */
	public void init(FilterConfig filterConfig) throws ServletException
	{
		m_config = filterConfig;

		// Names of init parameters that are settings, not headers.
		Map<String, String> notAHeader = new HashMap<String, String>();
		notAHeader.put("debug", "");

		// get headers
		LinkedList<String[]> list = new LinkedList<String[]>();
		Enumeration e = filterConfig.getInitParameterNames();
		while (e.hasMoreElements())
		{
			String header = (String) e.nextElement();
			if (header != null && header.length() > 0 && !notAHeader.containsKey(header))
			{
				String value = filterConfig.getInitParameter(header);
				if (value != null && value.length() > 0)
				{
					String[] arr = new String[]
					{
						header, value
					};
					list.add(arr);
				}
			}
		}
		// Sized exactly to the list, so toArray fills this array in place.
		m_headers = new String[list.size()][2];
		list.toArray(m_headers);

		// Boolean.valueOf gives true only for "true", ignoring case; a missing parameter gives
		// false.
		m_bLogStats = Boolean.valueOf(filterConfig.getInitParameter("debug"));
		if (isLogging())
		{
			log("read headers: " + Arrays.asList(m_headers).toString());
		}
	}

	private boolean isLogging()
	{
		return m_bLogStats || Trace.RESPONSE_HEADER_CONTROL;
	}

	private void log(String msg)
	{
		// Each message carries the filter name and goes to both Trace output and the servlet
		// context log.
		msg = m_config.getFilterName() + ": " + msg;
		Trace.println(msg);
		m_config.getServletContext().log(msg);
	}

	/** Current Filter Config for this filter */
	private FilterConfig m_config = null;

	private boolean m_bLogStats;
	private String[][] m_headers;
	private final int HEADER_NAME = 0;
	private final int HEADER_VALUE = 1;

}
