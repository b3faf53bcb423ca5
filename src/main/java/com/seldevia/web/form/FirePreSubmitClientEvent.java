package com.seldevia.web.form;

/**
 * A control that is used to register an event to be run at the client.
 */
public class FirePreSubmitClientEvent extends Control
{
    /** The control ID to validate. */
    private String m_strControlId = null;
    
	/** The event handler to run at the client. */
	private String m_strEvent = null;
	
	/** Flag to indicate if arg name is included */
	private boolean m_bIncludeArgName = false;
	
	/**
	 * Returns the control ID.
	 * @return a <code>String</code> containing the control ID.
	 */
	public String getControlId()
	{
		return m_strControlId;
	}
	
	/**
	 * Sets the control ID.
	 * @param strControlId a <code>String</code> containing the control ID.
	 */
	public void setControlId(String strControlId)
	{
		// This identifies the control whose validation the pre-submit event concerns; it is stored
		// as given and not checked here.
		m_strControlId = strControlId;
	}
	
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
	
	/**
	 * Set the flag to indicate if the event arg name is included
	 * @param b true to include the arg name
	 */
	public void setIncludeArgName(boolean b)
	{
		m_bIncludeArgName = b;
	}
	
	/**
	 * Returns true if the arg name is included 
	 * @return the include arg name flag
	 */
	public boolean isIncludeArgName()
	{
		return m_bIncludeArgName;
	}

}
