/*
 * Holds the configuration of one task-space action and serializes it into an action-definition XML
 * fragment. Scalar settings are kept as strings or booleans and written verbatim by
 * toXmlForActionDefintion, which appends the parameter collection through getParamsElement and the
 * return values through getReturnValuesElement. Parameters live in a TaskSpaceActionParams created
 * by the constructor, and parameter lookups, deletions and the current-object check all delegate
 * to it. The scope is parsed into an ActionScope only by setActionScope, so every scope accessor
 * except getFullActionScope depends on that call having been made with a non-empty string.
 * Instances sort by name through compareTo.
 */
package com.seldevia.imaging.processmanager.configuration.data.action;

import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.data.TaskSpaceConfigData;

import java.util.List;

/**
 * Implements the raw Comparable, so compareTo receives an Object and has to check the type itself.
 */
public class TaskSpaceAction extends TaskSpaceConfigData implements Comparable
{
	private String m_description = "";
	private String m_actionTooltip = "";
	private String m_targetAction = "";
	private ActionScope m_actionScope = null;
	private String m_actionCompletionMessage = "";
	private String m_actionLandingTab = "";
	private String m_callbackMethod = "";
	private String m_hotKey = "";
	private String m_showIfDisabled = "true";
	private String m_showIfInvalid = "true";
	private String m_isActionInline = "false";

	/**
	 * Set to -1 by the constructor until setActionDynamic replaces it; the number is written
	 * unchanged into the dynamic element.
	 */
	private int m_actionDynamic;
	private TaskSpaceActionParams m_actionParams = null;

	private boolean m_canDesignerConfigureParams;

	/**
	 * Null until setReturnValues stores the given list; getReturnValuesElement treats null and
	 * empty alike.
	 */
	private List<String> m_returnValues;

	private boolean m_isConfiguredAction;

	private boolean m_isFolderAction;

	/**
	 * getActionExecutionClass picks this or the inline class below from the inline flag.
	 */
	protected static final String ACTION_EXEC_CLASS = "com.seldevia.webcomponent.library.imaging.actions.ConfiguredActionExecution";

	protected static final String INLINE_ACTION_EXEC_CLASS = "com.seldevia.webcomponent.library.imaging.actions.ConfiguredActionExecutionInline";

	protected static final String s_single_actionTag_Start = "<action>";

	protected static final String s_single_actionTag_End = "</action>";

	public static final String SELECTION_DIALOG_ACTION = "selectiondialog";

	public static final String OPENED_ITEM_OPTION = "Opened Item";

	/**
	 * Passes name, label, the tooltip and hot-key flags and the scope string to the superclass;
	 * the scope string is not parsed into m_actionScope here, so that field stays null until
	 * setActionScope is called.
	 */
	public TaskSpaceAction(String name, String label, boolean hasMenuTooltip, boolean hasHotKey, String actionTooltip, String scope)
	{
		super(name, label, hasMenuTooltip, hasHotKey, scope);

		m_actionTooltip = actionTooltip;
		m_actionCompletionMessage = "";
		m_actionLandingTab = "";
		m_callbackMethod = "";
		m_hotKey = "";
		// Overrides the field initializers, so both show flags start as "false" rather than "true"
		// for any instance built through this constructor.
		m_showIfDisabled = "false";
		m_showIfInvalid = "false";
		m_isActionInline = "false";
		m_isFolderAction = false;

		m_actionDynamic = -1;

		// Starts with an empty parameter collection so the delegating parameter methods can be
		// called right away.
		m_actionParams = new TaskSpaceActionParams();
	}

	public String getDescription()
	{
		return m_description;
	}

	public String getActionTooltip()
	{
		return m_actionTooltip;
	}

	public void setDescription(String description)
	{
		m_description = description;
	}

	/**
	 * Resource keys are the action name plus a fixed suffix; for an action named approve these
	 * methods give approve.name, approve.descr, approve.label, approve.tooltip and approve.msg.
	 */
	public String getNlsNameId()
	{
		return this.getName() + ".name";
	}

	public String getNlsDescriptionId()
	{
		return this.getName() + ".descr";
	}

	public String getNlsLabelId()
	{
		return this.getName() + ".label";
	}

	public String getNlsTooltipId()
	{
		return this.getName() + ".tooltip";
	}

	public String getNlsMessageId()
	{
		return this.getName() + ".msg";
	}

	public void setActionTooltip(String description)
	{
		m_actionTooltip = description;
	}

	public String getCallbackMethod()
	{
		return m_callbackMethod;
	}

	public void setCallbackMethod(String method)
	{
		m_callbackMethod = method;
	}

	public String getTargetAction()
	{
		return m_targetAction;
	}

	public void setTargetAction(String targetAction)
	{
		m_targetAction = targetAction;
	}

	/**
	 * Returns an empty string instead of null when no scope is set, which leaves the scope element
	 * in the XML empty.
	 */
	public String getFullActionScope()
	{
		if (getActionScope() != null)
		{
			return getActionScope().getFullScopeString();
		}
		else
		{
			return "";
		}
	}

	/**
	 * Unlike getFullActionScope, this and the other scope accessors below read the ActionScope
	 * without a null check, so they require an earlier setActionScope call with a non-empty
	 * string.
	 */
	public String getScopeDisplayString()
	{
		return getActionScope().getScopesDisplayString();
	}

	/**
	 * A null or empty string leaves any previously parsed scope in place rather than clearing it.
	 */
	public void setActionScope(String scopeString)
	{
		if (scopeString != null && scopeString.length() > 0)
		{
			m_actionScope = new ActionScope(scopeString);
		}
	}

	public String getActionDisplayScope()
	{
		return getActionScope().getScopesDisplayString();
	}

	public String getActionPrimaryScopes()
	{
		return getActionScope().getPrimaryScopesString();
	}

	public ActionScope getActionScope()
	{
		return m_actionScope;
	}

	/**
	 * The show and inline flags are strings, not booleans, and are written verbatim into the XML.
	 */
	public String isShowIfDisabled()
	{
		return m_showIfDisabled;
	}

	public void setShowIfDisabled(String showIfDisabled)
	{
		m_showIfDisabled = showIfDisabled;
	}

	public String isShowIfInvalid()
	{
		return m_showIfInvalid;
	}

	public void setShowIfInvalid(String showIfInvalid)
	{
		m_showIfInvalid = showIfInvalid;
	}

	public String getHotKey()
	{
		return m_hotKey;
	}

	public void setHotKey(String hotKey)
	{
		m_hotKey = hotKey;
	}

	public String getActionCompletionMessage()
	{
		return m_actionCompletionMessage;
	}

	public void setActionCompletionMessage(String completionMessage)
	{
		m_actionCompletionMessage = completionMessage;
	}

	public String getActionLandingTab()
	{
		return m_actionLandingTab;
	}

	public void setActionLandingTab(String landingTab)
	{
		m_actionLandingTab = landingTab;
	}

	public String isActionInline()
	{
		return m_isActionInline;
	}

	public void setActionInline(String isInline)
	{
		m_isActionInline = isInline;
	}

	public int getActionDynamic()
	{
		return m_actionDynamic;
	}

	public void setActionDynamic(int isDynamic)
	{
		m_actionDynamic = isDynamic;
	}

	public TaskSpaceActionParams getActionParams()
	{
		return m_actionParams;
	}

	public void setActionParams(TaskSpaceActionParams actionParams)
	{
		m_actionParams = actionParams;
	}

	/**
	 * Adding a parameter whose name already exists replaces the stored one while keeping its
	 * position.
	 */
	public void addActionParam(TaskSpaceActionParam actionParam)
	{
		m_actionParams.addActionParam(actionParam);
	}

	/**
	 * Throws TaskSpaceActionException when no parameter has that name.
	 */
	public TaskSpaceActionParam getActionParam(String paramName) throws TaskSpaceActionException
	{
		return m_actionParams.getActionParam(paramName);
	}

	/**
	 * Throws TaskSpaceActionException when the name is unknown.
	 */
	public void deletActionParam(String deleteName) throws TaskSpaceActionException
	{
		m_actionParams.deleteActionParam(deleteName);
	}

	public boolean canDesignerConfigureParams()
	{
		return m_canDesignerConfigureParams;
	}

	public void setCanDesignerConfigureParams(boolean canDesignerConfigureParams)
	{
		m_canDesignerConfigureParams = canDesignerConfigureParams;
	}

	public boolean isActionScopeGeneric()
	{
		return m_actionScope.isGeneric();
	}

	/**
	 * Case-sensitive match: only the exact target action selectiondialog counts, so
	 * SelectionDialog gives false.
	 */
	public boolean isTargetActionLocator()
	{
		if (getTargetAction().equals(SELECTION_DIALOG_ACTION))
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	/**
	 * Elements are appended in a fixed order: the scalar settings, then params, return-values and
	 * data, all wrapped in one action element. Only the completion message is guarded against
	 * null, and a TaskSpaceActionException from a parameter lookup propagates to the caller.
	 */
	public String toXmlForActionDefintion() throws TaskSpaceActionException
	{
		StringBuffer toXml = new StringBuffer(1024);

		toXml.append(s_single_actionTag_Start);
		toXml.append("<name>" + getName() + "</name>");
		toXml.append("<desc>" + getDescription() + "</desc>");
		toXml.append("<label>" + getLabel() + "</label>");
		toXml.append("<tooltip>" + getActionTooltip() + "</tooltip>");
		toXml.append("<message>" + (getActionCompletionMessage() == null ? "" : getActionCompletionMessage()) + "</message>");
		toXml.append("<landing>" + getActionLandingTab() + "</landing>");
		toXml.append("<callback>" + getCallbackMethod() + "</callback>");

		toXml.append("<target-action>" + getTargetAction() + "</target-action>");
		// Uses getFullActionScope, so an action without a scope yields an empty scope element.
		toXml.append("<scope>" + getFullActionScope() + "</scope>");
		toXml.append("<inline-action>" + isActionInline() + "</inline-action>");
		toXml.append("<hotkey>" + getHotKey() + "</hotkey>");
		toXml.append("<show-disabled>" + isShowIfDisabled() + "</show-disabled>");
		toXml.append("<show-invalid>" + isShowIfInvalid() + "</show-invalid>");
		toXml.append("<dynamic>" + getActionDynamic() + "</dynamic>");
		toXml.append("<configure-params>" + canDesignerConfigureParams() + "</configure-params>");
		toXml.append("<is-configurable>" + isConfiguredAction() + "</is-configurable>");
		toXml.append("<is-folder>" + isFolderAction() + "</is-folder>");

		toXml.append(getParamsElement());
		toXml.append(getReturnValuesElement());
		toXml.append("<data>" + getData() + "</data>");
		toXml.append(s_single_actionTag_End);
		return toXml.toString();
	}

	/**
	 * Writes an empty params element when the collection is null or has no names; otherwise each
	 * parameter contributes its own param element in insertion order.
	 */
	private String getParamsElement() throws TaskSpaceActionException
	{
		StringBuffer toXml = new StringBuffer(1024);

		toXml.append("<params>");

		if (m_actionParams != null && !m_actionParams.isEmpty())
		{
			TaskSpaceActionParam param = null;
			for (String parmName : m_actionParams.getParamNames())
			{
				param = m_actionParams.getActionParam(parmName);
				toXml.append(param.toXmlForActionDefintion());
			}
		}

		toXml.append("</params>");
		return toXml.toString();
	}

	/**
	 * Writes one return-value element per entry; a null or empty list gives an empty return-values
	 * element.
	 */
	private String getReturnValuesElement()
	{
		StringBuffer toXml = new StringBuffer();
		toXml.append("<return-values>");

		if (m_returnValues != null && !m_returnValues.isEmpty())
		{
			for (String returnValue : m_returnValues)
			{
				toXml.append("<return-value>" + returnValue + "</return-value>");
			}
		}

		toXml.append("</return-values>");

		return toXml.toString();
	}

	/**
	 * Compares case-insensitively, so TRUE or True selects the inline execution class; any other
	 * value, including false, selects the standard one.
	 */
	public String getActionExecutionClass()
	{
		if (isActionInline().equalsIgnoreCase("true"))
		{
			return INLINE_ACTION_EXEC_CLASS;
		}
		else
		{
			return ACTION_EXEC_CLASS;
		}
	}

	public boolean isConfiguredAction()
	{
		return m_isConfiguredAction;
	}

	public void setConfiguredAction(boolean isConfiguredAction)
	{
		m_isConfiguredAction = isConfiguredAction;
	}

	public List<String> getReturnValues()
	{
		return m_returnValues;
	}

	public void setReturnValues(List<String> returnValues)
	{
		m_returnValues = returnValues;
	}

	/**
	 * Names come back in insertion order, filtered to parameters flagged configurable.
	 */
	public List<String> getConfigurableParamNames()
	{
		return m_actionParams.getConfigurableParamNames();
	}

	/**
	 * Orders by name with String.compareTo, so approve against reject gives a negative value; any
	 * argument that is not a TaskSpaceAction yields -1.
	 */
	public int compareTo(Object o)
	{
		int value = -1;

		if (o instanceof TaskSpaceAction)
		{
			// comparison is based on name
			String name = ((TaskSpaceAction) o).getName();

			value = this.getName().compareTo(name);
		}

		return value;
	}

	public boolean isFolderAction()
	{
		return m_isFolderAction;
	}

	public void setFolderAction(boolean isFolderAction)
	{
		m_isFolderAction = isFolderAction;
	}
	
	/**
	 * True when any parameter was context-mapped to currentObjectId or parentFolderId by
	 * TaskSpaceActionParam.checkIfParamRequired.
	 */
	public boolean isCurrentObjectAction(){
		return m_actionParams.hasCurrentObjectActionParamValue();
	}
}
