package com.seldevia.web.form;

/**
 * A control that is used to register an event to be run at the client once the
 * current page has been rendered.
 */
public class FireClientEvent extends Control
{
	/** The event handler to run at the client. */
	private String m_strEvent = null;
	
	/**
	 * This records whether the client event is registered with the argument names included; it is
	 * passed to the form in FireClientEventTag.renderEnd.
	 */
	private boolean m_bIncludeArgName = false;

	/**
	 * Returns the event handler.
	 * @return a <code>String</code> containing the event handler.
	 */
	public String getEvent()
	{
		return m_strEvent;
	}

	/**
	 * Sets the event handler.
	 * @param strEvent a <code>String</code> containing the event handler.
	 */
	public void setEvent(String strEvent)
	{
		m_strEvent = strEvent;
	}
	
	public void setIncludeArgName(boolean b)
	{
		m_bIncludeArgName = b;
	}
	
	public boolean isIncludeArgName()
	{
		return m_bIncludeArgName;
	}
}
