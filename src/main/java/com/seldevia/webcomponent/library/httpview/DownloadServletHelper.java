package com.seldevia.webcomponent.library.httpview;

import javax.servlet.http.HttpServletResponse;

/**
 * The single method has an empty body, so calling it leaves the response as it was.
 */
public class DownloadServletHelper
{

	/**
	 * Currently does nothing.
	 * @param response
	 */
	static void setOutputStreamToISO8859(HttpServletResponse response)
	{
	}
	
}
