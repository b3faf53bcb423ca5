/*
 * Mutable holder for one action menu item's settings, filled through setters and read by
 * ActionMenuItem when it renders the item. Every field except the task space flag is a string, so
 * flag-like settings such as show-if-disabled are kept as text and copied into XML attributes as
 * they stand.
 */
package com.seldevia.imaging.processmanager.configuration.data.action.menu;

public class ActionMenuItemData
{
	private String m_actionName;
	private String m_targetActionId;
	private String m_actionDynamic;
	private String m_hotkeyId;
	private String m_nlsId;
	private String m_showIfDisabled;
	private String m_showIfInvalid;
	/**
	 * Rendered as the oncompleteclient attribute only when non-null and non-empty; the other
	 * string fields are always rendered, and a null one appears as the text null.
	 */
	private String m_callbackMethod;
	/**
	 * Defaults to false and is rendered as the configured attribute by both of ActionMenuItem's
	 * XML forms.
	 */
	private boolean m_isTaskSpaceAction;

	public String getActionName()
	{
		return m_actionName;
	}

	public void setActionName(String actionName)
	{
		m_actionName = actionName;
	}

	public String getTargetActionId()
	{
		return m_targetActionId;
	}

	public void setTargetActionId(String actionId)
	{
		m_targetActionId = actionId;
	}

	public String getActionDynamic()
	{
		return m_actionDynamic;
	}

	public void setActionDynamic(String actionDynamic)
	{
		m_actionDynamic = actionDynamic;
	}

	public String getHotkeyId()
	{
		return m_hotkeyId;
	}

	public void setHotkeyId(String hotkeyId)
	{
		m_hotkeyId = hotkeyId;
	}

	public String getNlsId()
	{
		return m_nlsId;
	}

	public void setNlsId(String nlsId)
	{
		m_nlsId = nlsId;
	}

	public String getShowIfDisabled()
	{
		return m_showIfDisabled;
	}

	public void setShowIfDisabled(String showIfDisabled)
	{
		m_showIfDisabled = showIfDisabled;
	}

	public String getShowIfInvalid()
	{
		return m_showIfInvalid;
	}

	public void setShowIfInvalid(String showIfInvalid)
	{
		m_showIfInvalid = showIfInvalid;
	}

	public String getCallbackMethod()
	{
		return m_callbackMethod;
	}

	public void setCallbackMethod(String callbackMethod)
	{
		m_callbackMethod = callbackMethod;
	}

	public boolean isTaskSpaceAction()
	{
		return m_isTaskSpaceAction;
	}

	public void setIsTaskSpaceAction(boolean isTaskSpaceAction)
	{
		m_isTaskSpaceAction = isTaskSpaceAction;
	}

}
