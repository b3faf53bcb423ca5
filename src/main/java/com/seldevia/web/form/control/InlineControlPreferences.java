package com.seldevia.web.form.control;

import com.seldevia.web.form.IInlineRequestPreferences;

import java.util.Map;

/**
 * Every optional getter here returns null. Subclasses implement getType and override only what
 * they supply.
 */
public abstract class InlineControlPreferences implements IInlineRequestPreferences
{
	/**
	 * Identifies what kind of request preference to send to the server.
	 * 
	 * @see com.seldevia.web.form.IInlineRequestPreferences.RequestType
	 */
	public abstract RequestType getType();

	/**
	 * Whether the request is asynchronous or blocking.
	 */
	public Boolean isAsync()
	{
		return null;
	}

	/**
	 * The timeout for the request.
	 */
	public Integer getTimeout()
	{
		return null;
	}

	/**
	 * Name of the JavaScript function that will be called when the request is
	 * completed.
	 */
	public String getCallbackName()
	{
		return null;
	}

	/**
	 * Name of the JavaScript function that will be called when the request
	 * status is non-success.
	 */
	public String getErrorCallbackName()
	{
		return null;
	}

	/**
	 * Name/value pair parameters that will be sent with the request.
	 */
	public Map<String, Object> getParameters()
	{
		return null;
	}

	/**
	 * Name/value pair headers that will be sent with the request.
	 */
	public Map<String, String> getHeaders()
	{
		return null;
	}

	/**
	 * HTML attribute options for the request.
	 */
	public Map<String, String> getHtmlOptions()
	{
		return null;
	}
}
