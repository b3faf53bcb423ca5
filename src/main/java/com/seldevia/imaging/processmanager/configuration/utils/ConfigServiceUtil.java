/*
 * Converts TaskSpace configuration XML, given either as DOM elements or as IConfigElement trees,
 * into action, action-parameter and menu model objects, and it also filters and re-serializes tab
 * configuration. Most parsing methods come in pairs, one for each input form, and both members of
 * a pair read the same tag names. The action readers descend through getActionParameter into
 * getActionParamValue, which looks up a selection method through the config service of the
 * application named in the session. The menu readers create a ROOT_MENU node and fill it
 * recursively with getMenuNodes. elementToString turns elements back into tag text and is reused
 * for action data and for filtered tab XML.
 */
package com.seldevia.imaging.processmanager.configuration.utils;

import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.TaskSpaceActionException;
import com.seldevia.imaging.processmanager.configuration.configmanager.ITaskSpacePresetConstants;
import com.seldevia.imaging.processmanager.configuration.configmanager.TaskSpaceApplicationProcessor;
import com.seldevia.imaging.processmanager.configuration.data.action.ActionScope;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceAction;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParam;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParamValue;
import com.seldevia.imaging.processmanager.configuration.data.action.TaskSpaceActionParams;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.ActionMenuItemData;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.IActionMenuNode;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.MenuItemType;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.TaskSpaceActionMenu;
import com.seldevia.imaging.processmanager.configuration.data.action.menu.impl.ActionMenuItemFactory;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceConfigurableActionDefinitionService;
import com.seldevia.imaging.processmanager.configuration.data.action.service.ITaskSpaceSelectionMethodDefinition;
import com.seldevia.imaging.processmanager.configuration.data.component.TaskSpaceComponent;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.role.RoleService;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class contains static utility methods for TaskspaceConfiguration.
 */

public class ConfigServiceUtil implements ITaskSpacePresetConstants
{
	/** Regular expression for matching TaskSpace Component Names */
	public static final String TS_COMPONENT_NAME_REGEXP = "[a-zA-Z0-9_]*";

	/**
	 * Returns the user's roles, as reported by RoleService, that also appear in roles, compared
	 * without regard to case. The result keeps the user-role spelling and order. Example: user
	 * roles [Admin, Clerk, Auditor] with roles [clerk, admin] give [Admin, Clerk]. If roles holds
	 * one name twice in different case, such as [admin, ADMIN], a matching user role is added once
	 * per match, so Admin appears twice.
	 */
	public static String[] getAssignedUserRolesArray(String userName,
			String[] roles, Context context) throws ConfigServiceException
	{
		// An empty user name and an empty role list both fail at once with ConfigServiceException
		// instead of returning an empty array.
		if (userName == null || userName.length() == 0)
		{
			throw new ConfigServiceException("User cannot be null or empty.");
		}
		if (roles == null || roles.length < 1)
		{
			throw new ConfigServiceException("No roles to search on.");
		}

		List userRolesList = null;
		String[] assignedRolesArr = null;
		String[] userRolesArr = RoleService.getUserRoles(userName);
		List selectedUserRolesList = new ArrayList();
		// The outer loop over the user's roles fixes the output order, and the inner loop has no
		// break, which is what produces the repeated entries.
		for (int j = 0; j < userRolesArr.length; j++)
		{
			for (int i = 0; i < roles.length; i++)
			{
				if (userRolesArr[j].equalsIgnoreCase(roles[i]))
				{
					selectedUserRolesList.add(userRolesArr[j]);
				}
			}
		}
		// When no role matches, the result is a zero-length array, not null.
		assignedRolesArr = new String[selectedUserRolesList.size()];
		selectedUserRolesList.toArray(assignedRolesArr);
		selectedUserRolesList = null;
		return assignedRolesArr;
}

	/**
	 * Writes a DOM element recursively as opening tag, children, closing tag. Only element, text
	 * and CDATA children are written. Attributes, comments and processing instructions are
	 * dropped, so <a x="1"><b/></a> becomes "<a><b></b></a>".
	 */
	public static String elementToString(Element element)
	{
		String nodeValue = null;
		nodeValue = "<" + element.getNodeName() + ">";
		NodeList childrenNodeList = element.getChildNodes();
		for (int i = 0; i < childrenNodeList.getLength(); i++)
		{
			Node childNode = childrenNodeList.item(i);
			short childNodeType = childNode.getNodeType();

			if (childNodeType == Node.ELEMENT_NODE)
			{
				Element childElement = (Element) childNode;
				// The recursion goes as deep as the element nesting.
				nodeValue += elementToString(childElement);
			}
			else if (childNodeType == Node.TEXT_NODE)
			{
				// Text is appended exactly as TaskSpaceUtil.getValue returns it, with nothing
				// added around it.
				nodeValue += TaskSpaceUtil.getValue(childNode);
			}
			else if (childNodeType == Node.CDATA_SECTION_NODE)
			{
				// CDATA content is appended like plain text, so the CDATA markers are lost in the
				// output.
				nodeValue += TaskSpaceUtil.getValue(childNode);
			}
		}
		nodeValue += "</" + element.getNodeName() + ">";

		return nodeValue;
	}

	/**
	 * Writes an IConfigElement with a layout that differs from the DOM overload. For each direct
	 * child it appends that child's value without the child's own tags, then runs the recursion on
	 * each grandchild. The value of the element passed in is never written. Example: data with
	 * child a, where a has value v and a childless child b with value w, gives
	 * "<data>v<b></b></data>".
	 */
	public static String elementToString(IConfigElement element)
	{
		String nodeValue = null;
		nodeValue = "<" + element.getName() + ">";
		Iterator childIterator = element.getChildElements();
		IConfigElement childElement = null;

		while (childIterator.hasNext())
		{
			childElement = (IConfigElement) childIterator.next();
			nodeValue += childElement.getValue();

			Iterator nextChildIterator = childElement.getChildElements();
			IConfigElement nextChildElement = null;

			while (nextChildIterator.hasNext())
			{
				nextChildElement = (IConfigElement) nextChildIterator.next();
				nodeValue += elementToString(nextChildElement);
			}
		}
		nodeValue += "</" + element.getName() + ">";

		return nodeValue;
	}

	/**
	 * Prunes tab XML so that only the search_form entries (tab "search") or usertasklist entries
	 * (tab "tasklist") whose text names a component in taskSpaceComponentList remain. The pruned
	 * document is returned as a string built by elementToString. Any other tab name, or any null
	 * argument, returns xmlTabData unchanged.
	 */
	public static String filterTabDataString(String xmlTabData,
			String tabName, List<TaskSpaceComponent> taskSpaceComponentList)
			throws ConfigServiceException
	{	
		if (xmlTabData == null || tabName == null || taskSpaceComponentList == null)
			return xmlTabData;

		// The tab name is compared without regard to case, but component names are matched
		// case-sensitively further down.
		if (!tabName.equalsIgnoreCase("search") &&
			!tabName.equalsIgnoreCase("tasklist"))
			return xmlTabData;

		String topNodeTag = null;
		String childNodeTag = null;
		String nodeTagValue = null;
		String childNodeTagValue = null;

		TaskSpaceComponent taskSpaceComponent = null;

		if (tabName.equalsIgnoreCase("search"))
		{
			topNodeTag = "available_search_forms";
			childNodeTag = "search_form";
		}
		if (tabName.equalsIgnoreCase("tasklist"))
		{
			topNodeTag = "usertasklists";
			childNodeTag = "usertasklist";
		}
		
		// A textual pre-check run before any parsing. indexOf matches the tag name anywhere in the
		// string, and a result below 1 returns the input unparsed. That covers a tag that is
		// absent and one found only at index 0.
		int topPos = xmlTabData.indexOf(topNodeTag);
		if (topPos < 1)
			return xmlTabData;
		
		// The output is rebuilt from the document element through elementToString, so attributes
		// of the tab XML do not survive the round trip.
		Document xmlTabDataDoc = TaskSpaceApplicationProcessor.getDocument(xmlTabData);
		Element tabDataElement = xmlTabDataDoc.getDocumentElement();

		// getElementsByTagName searches all descendants, so container tags nested at any depth are
		// processed.
		NodeList dataNodeList = tabDataElement.getElementsByTagName(topNodeTag);

		if (dataNodeList != null && dataNodeList.getLength() > 0)
		{
			for (int i = 0; i < dataNodeList.getLength(); i++)
			{
				Element childElement = (Element) dataNodeList.item(i);
				NodeList childNodeList = childElement
						.getElementsByTagName(childNodeTag);

				if (childNodeList != null && childNodeList.getLength() > 0)
				{
					Element nodeElement = null;

					// The node list is live, so walk it backwards while removing
					for (int j = childNodeList.getLength() - 1; j >= 0; j--)
					{

						// A child is kept only if its text equals some component's name exactly
						// (compareTo == 0). Children with null or empty text are always removed.
						// Example: with components [FormA, FormB] and children FormA, formb and an
						// empty one, only FormA survives.
						boolean canRemove = true;
						nodeElement = (Element) childNodeList.item(j);
						childNodeTagValue = TaskSpaceUtil.getValue(nodeElement);
						if (childNodeTagValue != null
								&& childNodeTagValue.length() > 0)
						{
							for (Iterator iter = taskSpaceComponentList.iterator(); iter
									.hasNext();)
							{
								taskSpaceComponent = (TaskSpaceComponent) iter
										.next();
								int comp = childNodeTagValue
										.compareTo(taskSpaceComponent.getName());
								if (comp == 0)
								{
									canRemove = false;
									break;
								}
							}
						}
						// Removal goes through the child's own parent, so it also works for
						// matching children nested deeper than the container's direct children.
						if (canRemove)
							nodeElement.getParentNode().removeChild(
									nodeElement);
					}
				}
			}
		}
		return elementToString(tabDataElement);
	}

	/**
	 * Builds a TaskSpaceAction from the direct element children of a DOM action element. Unknown
	 * tags are ignored, and a repeated tag overwrites the earlier value, except return-values,
	 * whose entries accumulate. Tags that are absent keep the defaults set below: empty strings,
	 * dynamic -1, flags false, a null name and null params.
	 */
	public static TaskSpaceAction getActionFromElement(Element actionElement)
			throws TaskSpaceActionException, ConfigServiceException
	{
		String updatedDataString = null;
		String actionTargetCompletionMessage = "";
		String returnValueName = null;
		String actionCallbackMethod = "";
		String actionScope = "";
		String actionInline = "";
		String actionHotkey = "";
		String actionShowIfDisabled = "";
		String actionShowIfInvalid = "";
		int actionDynamic = -1;
		String actionName = null;
		String actionLabel = "";
		String actionToolTip = "";
		String actionDescription = "";
		String actionLandingTab = "";
		String actionTargetAction = "";
		String actionData = "";
		boolean canConfigureParams = false;
		// actionValid is never reassigned, so the constructor always receives true.
		boolean actionValid = true;
		boolean excluded = false;
		boolean isConfiguredAction = false;
		Node actionParamNode = null;
		Node newChildNode = null;
		Node childNode = null;
		Element childElement = null;
		Element newChildElement = null;
		TaskSpaceActionParams actionParams = null;
		TaskSpaceActionParam actionParam = null;
		TaskSpaceAction newReturnedAction = null;
		List returnValues = new ArrayList();

		NodeList actionChildNodes = actionElement.getChildNodes();

		// Only direct children are examined. Deeper content is reached only through the params,
		// return-values and data branches.
		for (int j = 0; j < actionChildNodes.getLength(); j++)
		{
			childNode = actionChildNodes.item(j);
			short childNodeType = childNode.getNodeType();

			if (childNodeType == Node.ELEMENT_NODE)
			{
				childElement = (Element) childNode;
				String childNodeTagName = childElement.getNodeName();

				if (childNodeTagName.equals("name"))
					actionName = TaskSpaceUtil.getValue(childElement);
				if (childNodeTagName.equals("desc"))
					actionDescription = TaskSpaceUtil.getValue(childElement);
				// Boolean.valueOf yields true only for "true" in any case; any other text, or
				// null, yields false.
				if (childNodeTagName.equals("excluded"))
					excluded = Boolean.valueOf(TaskSpaceUtil
							.getValue(childElement)).booleanValue();
				if (childNodeTagName.equals("label"))
					actionLabel = TaskSpaceUtil.getValue(childElement);
				if (childNodeTagName.equals("tooltip"))
					actionToolTip = TaskSpaceUtil.getValue(childElement);
				if (childNodeTagName.equals("message"))
					actionTargetCompletionMessage = TaskSpaceUtil.getValue(childElement);
				if (childNodeTagName.equals("landing"))
					actionLandingTab = TaskSpaceUtil.getValue(childElement);
				if (childNodeTagName.equals("callback"))
					actionCallbackMethod = TaskSpaceUtil.getValue(childElement);
				if (childNodeTagName.equals("target-action"))
					actionTargetAction = TaskSpaceUtil.getValue(childElement);
				if (childNodeTagName.equals("scope"))
					actionScope = TaskSpaceUtil.getValue(childElement);
				if (childNodeTagName.equals("inline-action"))
					actionInline = TaskSpaceUtil.getValue(childElement);
				if (childNodeTagName.equals("hotkey"))
					actionHotkey = TaskSpaceUtil.getValue(childElement);
				if (childNodeTagName.equals("show-disabled"))
					actionShowIfDisabled = TaskSpaceUtil.getValue(childElement);
				if (childNodeTagName.equals("show-invalid"))
					actionShowIfInvalid = TaskSpaceUtil.getValue(childElement);
				if (childNodeTagName.equals("dynamic"))
				{
					// A value that Integer.parseInt rejects, null included, is logged as a
					// warning, and actionDynamic keeps its default of -1.
					try
					{
						actionDynamic = Integer.parseInt(TaskSpaceUtil.getValue(childElement));
					} catch (NumberFormatException ex)
					{
						DfLogger.warn(ConfigServiceUtil.class,
								"Invalid action dynamic. Action dynamic set to 'DYNAMIC_NONE'.", null, ex);
					}
				}
				if (childNodeTagName.equals("configure-params"))
					canConfigureParams = Boolean.parseBoolean(TaskSpaceUtil
							.getValue(childElement));
				if (childNodeTagName.equals("is-configurable"))
					isConfiguredAction = Boolean.parseBoolean(TaskSpaceUtil
							.getValue(childElement));
				// Each params element starts a fresh TaskSpaceActionParams, so a second params
				// element replaces the first. Only children named param become parameters, and
				// they are added in document order.
				if (childNodeTagName.equals("params"))
				{
					actionParams = new TaskSpaceActionParams();
					actionParam = null;
					actionParamNode = null;
					actionParamNode = childNode;
					NodeList paramNodes = actionParamNode.getChildNodes();

					for (int p = 0; p < paramNodes.getLength(); p++)
					{
						newChildNode = paramNodes.item(p);
						if (newChildNode.getNodeType() == Node.ELEMENT_NODE
								&& newChildNode.getNodeName().equals(
										"param"))
						{
							newChildElement = (Element) newChildNode;
							actionParam = getActionParameter(newChildElement);
							actionParams.addActionParam(actionParam);
						}
					}
				}
				// Each value is the node value of the return-value element's first child, so
				// <return-value>id</return-value> yields "id". An empty return-value is skipped.
				// If the first child is an element, DOM gives its node value as null, and null is
				// added.
				if (childNodeTagName.equals("return-values"))
				{
					actionParamNode = null;
					actionParamNode = childNode;
					NodeList returnNodes = actionParamNode.getChildNodes();

					for (int r = 0; r < returnNodes.getLength(); r++)
					{
						newChildNode = returnNodes.item(r);
						if (newChildNode.getNodeType() == Node.ELEMENT_NODE
								&& newChildNode.getNodeName().equals(
										"return-value"))
						{
							newChildElement = (Element) newChildNode;
							if (newChildElement.getFirstChild() != null)
							{
								returnValueName = newChildElement.getFirstChild()
										.getNodeValue();
								returnValues.add(returnValueName);
							}
						}
					}
				}
				// The whole data element, including its own <data> wrapper, is stored as the
				// string elementToString produces.
				if (childNodeTagName.equals("data"))
				{
					updatedDataString = elementToString(childElement);
					actionData = updatedDataString;
				}
			}
		}

		newReturnedAction = new TaskSpaceAction(actionName, actionLabel,
				actionValid, excluded, actionToolTip, actionData);
		newReturnedAction.setDescription(actionDescription);
		newReturnedAction.setActionCompletionMessage(actionTargetCompletionMessage);
		newReturnedAction.setActionLandingTab(actionLandingTab);
		newReturnedAction.setCallbackMethod(actionCallbackMethod);
		newReturnedAction.setTargetAction(actionTargetAction);
		newReturnedAction.setActionScope(actionScope);
		newReturnedAction.setActionInline(actionInline);
		newReturnedAction.setHotKey(actionHotkey);
		newReturnedAction.setShowIfDisabled(actionShowIfDisabled);
		newReturnedAction.setShowIfInvalid(actionShowIfInvalid);
		newReturnedAction.setActionDynamic(actionDynamic);
		newReturnedAction.setCanDesignerConfigureParams(canConfigureParams);
		newReturnedAction.setConfiguredAction(isConfiguredAction);
		newReturnedAction.setActionParams(actionParams);
		newReturnedAction.setReturnValues(returnValues);
		return newReturnedAction;
	}

	/**
	 * IConfigElement counterpart of getActionFromElement, with the same tags and defaults,
	 * producing the same TaskSpaceAction fields.
	 */
	public static TaskSpaceAction getActionFromConfigElement(
			IConfigElement configElement) throws TaskSpaceActionException,
			ConfigServiceException
	{
		String updatedDataString = null;
		String actionTargetCompletionMessage = "";
		String returnValueName = null;
		String actionCallbackMethod = "";
		String actionScope = "";
		String actionInline = "";
		String actionHotkey = "";
		String actionShowIfDisabled = "";
		String actionShowIfInvalid = "";
		int actionDynamic = -1;
		String actionName = null;
		String actionLabel = "";
		String actionToolTip = "";
		String actionDescription = "";
		String actionLandingTab = "";
		String actionTargetAction = "";
		String actionData = "";
		boolean canConfigureParams = false;
		boolean actionValid = true;
		boolean excluded = false;
		boolean isConfiguredAction = false;

		TaskSpaceActionParams actionParams = null;
		TaskSpaceActionParam actionParam = null;
		TaskSpaceAction newReturnedAction = null;
		List returnValues = new ArrayList();

		Iterator childConfigElementIter = configElement.getChildElements();

		while (childConfigElementIter.hasNext())
		{
			IConfigElement childConfigElement = (IConfigElement) childConfigElementIter
					.next();
			String childNodeTagName = childConfigElement.getName();

			// Only the next assignment belongs to this if. The tests below it are independent of
			// it despite their indentation, and each one is checked against every child.
			if (childNodeTagName.equals("name"))
				actionName = childConfigElement.getValue();
				if (childNodeTagName.equals("desc"))
					actionDescription = childConfigElement.getValue();
				if (childNodeTagName.equals("excluded"))
					excluded = childConfigElement.getValueAsBoolean();
				if (childNodeTagName.equals("label"))
					actionLabel = childConfigElement.getValue();
				if (childNodeTagName.equals("tooltip"))
					actionToolTip = childConfigElement.getValue();
				if (childNodeTagName.equals("message"))
					actionTargetCompletionMessage = childConfigElement.getValue();
				if (childNodeTagName.equals("landing"))
					actionLandingTab = childConfigElement.getValue();
				if (childNodeTagName.equals("callback"))
					actionCallbackMethod = childConfigElement.getValue();
				if (childNodeTagName.equals("target-action"))
					actionTargetAction = childConfigElement.getValue();
				if (childNodeTagName.equals("scope"))
					actionScope = childConfigElement.getValue();
				if (childNodeTagName.equals("inline-action"))
					actionInline = childConfigElement.getValue();
				if (childNodeTagName.equals("hotkey"))
					actionHotkey = childConfigElement.getValue();
				if (childNodeTagName.equals("show-disabled"))
					actionShowIfDisabled = childConfigElement.getValue();
				if (childNodeTagName.equals("show-invalid"))
					actionShowIfInvalid = childConfigElement.getValue();
				if (childNodeTagName.equals("dynamic"))
				{
					// Only a NumberFormatException from getValueAsInteger is caught and logged,
					// leaving -1. Any other exception propagates to the caller.
					try
					{
						actionDynamic = childConfigElement.getValueAsInteger();
					} catch (NumberFormatException ex)
					{
						DfLogger.warn(ConfigServiceUtil.class,
								"Invalid action dynamic. Action dynamic set to 'DYNAMIC_NONE'.", null, ex);
					}
				}
				if (childNodeTagName.equals("configure-params"))
					canConfigureParams = childConfigElement.getValueAsBoolean();
				if (childNodeTagName.equals("is-configurable"))
					isConfiguredAction = childConfigElement.getValueAsBoolean();
				// Unlike the DOM version, every child of params is read as a parameter whatever
				// its tag name. A second params element again replaces the first.
				if (childNodeTagName.equals("params"))
				{
					actionParams = new TaskSpaceActionParams();
					actionParam = null;
					Iterator actionParamNodesIter = childConfigElement.getChildElements();
					IConfigElement actionParamNode = null;

					while (actionParamNodesIter.hasNext())
					{
						actionParamNode = (IConfigElement) actionParamNodesIter.next();

						actionParam = getActionParameter(actionParamNode);
						actionParams.addActionParam(actionParam);
					}
				}
				// Only children named return-value are read, through the filtered
				// getChildElements. Each value is added as returned, without the empty check the
				// DOM version makes.
				if (childNodeTagName.equals("return-values"))
				{
					Iterator actionReturnValuesIter = childConfigElement.getChildElements("return-value");
					IConfigElement actionReturnNode = null;

					while (actionReturnValuesIter.hasNext())
					{
						actionReturnNode = (IConfigElement) actionReturnValuesIter.next();
						returnValues.add(actionReturnNode.getValue());
					}
				}
				// The IConfigElement overload of elementToString is used here, so actionData
				// follows that method's layout rather than the DOM one's.
				if (childNodeTagName.equals("data"))
				{
					updatedDataString = elementToString(childConfigElement);
					actionData = updatedDataString;
				}
		}

		newReturnedAction = new TaskSpaceAction(actionName, actionLabel,
				actionValid, excluded, actionToolTip, actionData);
		newReturnedAction.setDescription(actionDescription);
		newReturnedAction.setActionCompletionMessage(actionTargetCompletionMessage);
		newReturnedAction.setActionLandingTab(actionLandingTab);
		newReturnedAction.setCallbackMethod(actionCallbackMethod);
		newReturnedAction.setTargetAction(actionTargetAction);
		newReturnedAction.setActionScope(actionScope);
		newReturnedAction.setActionInline(actionInline);
		newReturnedAction.setHotKey(actionHotkey);
		newReturnedAction.setShowIfDisabled(actionShowIfDisabled);
		newReturnedAction.setShowIfInvalid(actionShowIfInvalid);
		newReturnedAction.setActionDynamic(actionDynamic);
		newReturnedAction.setCanDesignerConfigureParams(canConfigureParams);
		newReturnedAction.setConfiguredAction(isConfiguredAction);
		newReturnedAction.setActionParams(actionParams);
		newReturnedAction.setReturnValues(returnValues);

		return newReturnedAction;
	}

	/**
	 * Reads the name, required, configurable and label attributes. DOM getAttribute returns "" for
	 * a missing attribute, so a missing required becomes false, configurable defaults to "false",
	 * and an empty label falls back to the parameter name. Each param-value child is then resolved
	 * by getActionParamValue and passed to setActionParamValue, once per child in document order.
	 */
	private static TaskSpaceActionParam getActionParameter(
			Element actionParameterElement) throws TaskSpaceActionException,
			ConfigServiceException
	{
		String paramName = actionParameterElement.getAttribute("name");
		String paramRequired = actionParameterElement.getAttribute("required");
		String paramCanDesignerConfig = actionParameterElement.getAttribute("configurable");
		if (paramCanDesignerConfig == null
				|| paramCanDesignerConfig.length() == 0)
		{
			paramCanDesignerConfig = "false";
		}
		String paramLabel = actionParameterElement.getAttribute("label");
		if (paramLabel == null || paramLabel.length() == 0)
			paramLabel = paramName;
		// Boolean.parseBoolean is true only for "true" ignoring case, so required="yes" gives
		// false.
		TaskSpaceActionParam actionParam = new TaskSpaceActionParam(paramName,
				Boolean.parseBoolean(paramRequired), Boolean
						.parseBoolean(paramCanDesignerConfig), paramLabel);

		Node newChildNode = null;
		Element newChildElement = null;

		NodeList actionParamChildNodes = actionParameterElement.getChildNodes();

		for (int j = 0; j < actionParamChildNodes.getLength(); j++)
		{
			newChildNode = actionParamChildNodes.item(j);
			if (newChildNode.getNodeType() == Node.ELEMENT_NODE
					&& newChildNode.getNodeName().equals("param-value"))
			{
				newChildElement = (Element) newChildNode;
				TaskSpaceActionParamValue actionParamValue = null;
				// Uses the name stored in actionParam, taken from the name attribute.
				actionParamValue = getActionParamValue(actionParam
						.getParamName(), newChildElement);
				actionParam.setActionParamValue(actionParamValue);
			}
		}

		return actionParam;
	}

	/**
	 * IConfigElement counterpart that visits only the attribute names actually present, so absent
	 * attributes keep their defaults: name "", label "", both flags false. Unlike the DOM version,
	 * a parameter without a label keeps "" instead of taking its name.
	 */
	private static TaskSpaceActionParam getActionParameter(
			IConfigElement actionParameterConfigElement) throws TaskSpaceActionException,
			ConfigServiceException
	{
		String paramName = "";
		String paramLabel = "";
		boolean paramRequired = false;
		boolean paramCanDesignerConfig = false;

		for (Iterator nameIter = actionParameterConfigElement.getAttributeNames(); nameIter.hasNext();)
		{
			String attrName = (String) nameIter.next();

			if ("name".equals(attrName))
				paramName = actionParameterConfigElement.getAttributeValue("name");
			else if ("required".equals(attrName))
				paramRequired = actionParameterConfigElement.getAttributeValueAsBoolean("required");
			else if ("configurable".equals(attrName))
				paramCanDesignerConfig = actionParameterConfigElement.getAttributeValueAsBoolean("configurable");
			else if ("label".equals(attrName))
				paramLabel = actionParameterConfigElement.getAttributeValue("label");
		}
		TaskSpaceActionParam actionParam = new TaskSpaceActionParam(paramName,
				paramRequired, paramCanDesignerConfig, paramLabel);

		IConfigElement newChildConfigElement = null;

		Iterator childrenIter = actionParameterConfigElement.getChildElements();

		while (childrenIter.hasNext())
		{
			newChildConfigElement = (IConfigElement) childrenIter.next();
			// Only children named param-value are resolved; other children are ignored.
			if (newChildConfigElement.getName().equals("param-value"))
			{
				TaskSpaceActionParamValue actionParamValue = null;
				actionParamValue = getActionParamValue(actionParam.getParamName(),
						newChildConfigElement);
				actionParam.setActionParamValue(actionParamValue);
			}
		}

		return actionParam;
	}

	/**
	 * Turns a param-value element into a TaskSpaceActionParamValue. The text of value becomes the
	 * display value, and the text of map names a selection method looked up on the configurable
	 * action definition service. The session attribute "app" must name the application, because
	 * the config service is fetched for that name on every call.
	 */
	private static TaskSpaceActionParamValue getActionParamValue(
			String paramName, Element actionParamelement)
			throws ConfigServiceException, TaskSpaceActionException
	{
		ITaskSpaceConfigService configService = TaskSpaceConfigService
				.getInstance((String) SessionState.getAttribute("app"));
		ITaskSpaceConfigurableActionDefinitionService actionDefService = null;

		try
		{
			actionDefService = configService.getConfigurableActionDefinitionService();
		}
		catch(ConfigServiceException ce)
		{
			throw ce;
		}

		String paramDisplayValue = null;
		String paramSelectionMethodName = null;
		Node childNode = null;
		TaskSpaceActionParamValue actionParamValue = null;

		NodeList actionParamValueChildNodes = actionParamelement
				.getChildNodes();

		// Only direct children are read. If value or map is repeated, the last one wins, and with
		// no map child the lookup below receives a null name.
		for (int k = 0; k < actionParamValueChildNodes.getLength(); k++)
		{
			childNode = actionParamValueChildNodes.item(k);
			if (childNode.getNodeType() == Node.ELEMENT_NODE)
			{
				String nodeTagName = childNode.getNodeName();
				if (nodeTagName.equals("value"))
				{
					paramDisplayValue = TaskSpaceUtil.getValue(childNode);
				}
				if (nodeTagName.equals("map"))
				{
					paramSelectionMethodName = TaskSpaceUtil
							.getValue(childNode);
				}
			}
		}

		// The lookup result is passed to the constructor as is, without any check.
		ITaskSpaceSelectionMethodDefinition selectionMethodDefinition = actionDefService
				.getSelectionMethodDefinitionByName(paramSelectionMethodName);
		actionParamValue = new TaskSpaceActionParamValue(paramDisplayValue,
				paramName, selectionMethodDefinition);

		return actionParamValue;
	}

	/**
	 * IConfigElement counterpart with the same session requirement, the same last-wins rule, and
	 * the same null name when map is missing.
	 */
	private static TaskSpaceActionParamValue getActionParamValue(
			String paramName, IConfigElement actionParamConfigElement)
			throws ConfigServiceException, TaskSpaceActionException
	{
		ITaskSpaceConfigService configService =	TaskSpaceConfigService.getInstance((String) SessionState.getAttribute("app"));
		ITaskSpaceConfigurableActionDefinitionService actionDefService = null;

		try
		{
			actionDefService = configService.getConfigurableActionDefinitionService();
		} 
		catch(ConfigServiceException ce)
		{
			throw ce;
		}

		String paramDisplayValue = null;
		String paramSelectionMethodName = null;
		TaskSpaceActionParamValue actionParamValue = null;

		Iterator childElementIter = actionParamConfigElement.getChildElements();
		IConfigElement childElement = null;

		while (childElementIter.hasNext())
		{
			childElement = (IConfigElement) childElementIter.next();

			String nodeTagName = childElement.getName();
			if (nodeTagName.equals("value"))
			{
				paramDisplayValue = childElement.getValue();
			}
			if (nodeTagName.equals("map"))
			{
				paramSelectionMethodName = childElement.getValue();
			}
		}

		ITaskSpaceSelectionMethodDefinition selectionMethodDefinition = actionDefService
				.getSelectionMethodDefinitionByName(paramSelectionMethodName);
		actionParamValue = new TaskSpaceActionParamValue(paramDisplayValue,
				paramName, selectionMethodDefinition);

		return actionParamValue;
	}

	/**
	 * Selects and orders actions by the tab's listing. Each element child of tabElement is taken
	 * in document order, the node value of its first child is matched exactly against the action
	 * names, and the first matching action is appended. Unmatched names are dropped, repeated
	 * names give repeated entries, and unlisted actions are left out. Example: child texts [b, x,
	 * a] with actions [a, b] give [b, a].
	 */
	public static List<TaskSpaceAction> filterTabActionsString(Element tabElement,
			List<TaskSpaceAction> tabActionList)
	{
		List updatedTabActionList = new ArrayList();
		String actionNameValue = null;
		Element nameTag = null;

		NodeList listNodes = tabElement.getChildNodes();
		for (int i = 0; i < listNodes.getLength(); i++)
		{
			Node listNode = listNodes.item(i);
			if (listNode.getNodeType() == Node.ELEMENT_NODE)
			{
				actionNameValue = "";
				// A child with no child nodes is matched as "". If its first child is an element,
				// DOM gives a null node value, which no name equals.
				if (listNode.getFirstChild() != null)
					actionNameValue = listNode.getFirstChild().getNodeValue();

				TaskSpaceAction foundAction = null;
				for (Iterator iter = tabActionList.iterator(); iter.hasNext();)
				{
					TaskSpaceAction action = (TaskSpaceAction) iter.next();
					String actionName = action.getName();

					if (actionName.equals(actionNameValue))
					{
						foundAction = action;
						break;
					}
				}
				if (foundAction != null)
				{
					updatedTabActionList.add(foundAction);
				}
			}

		}
		return updatedTabActionList;
	}

	/**
	 * Returns the node value of the first child of each element child of tabElement, in document
	 * order, without checking it against any action list. Element children with no child nodes are
	 * skipped, and duplicates are kept.
	 */
	public static List<String> filterTabActionIds(Element tabElement)
	{
		List updatedTabActionIDList = new ArrayList();
		String actionNameValue = null;
		Element nameTag = null;

		NodeList listNodes = tabElement.getChildNodes();
		for (int i = 0; i < listNodes.getLength(); i++)
		{
			Node listNode = listNodes.item(i);
			if (listNode.getNodeType() == Node.ELEMENT_NODE)
			{
				actionNameValue = "";
				if (listNode.getFirstChild() != null)
				{
					// If the first child is an element, its DOM node value is null, and null is
					// added to the list.
					actionNameValue = listNode.getFirstChild().getNodeValue();
					updatedTabActionIDList.add(actionNameValue);
				}
			}

		}
		return updatedTabActionIDList;
	}

	/**
	 * Builds a menu from the name, label, scope and root children of a DOM menu element. root
	 * becomes a ROOT_MENU node that getMenuNodes fills recursively. The tooltip is always "", the
	 * menu is always active, and excluded is always false.
	 */
	public static TaskSpaceActionMenu getMenuFromElement(Element menuElement)
			throws TaskSpaceActionException, ConfigServiceException
	{
		boolean isActive = true;
		boolean excluded = false;
		String menuName = null;
		String menuDescription = "";
		String menuLabel = "";
		String menuToolTip = "";
		ActionScope menuScope = null;
		Node childNode = null;
		Element childElement = null;

		IActionMenuNode rootMenuItem = null;
		TaskSpaceActionMenu newMenu = null;

		NodeList menuChildNodes = menuElement.getChildNodes();
		for (int j = 0; j < menuChildNodes.getLength(); j++)
		{
			childNode = menuChildNodes.item(j);
			short childNodeType = childNode.getNodeType();

			if (childNodeType == Node.ELEMENT_NODE)
			{
				childElement = (Element) childNode;
				String childNodeTagName = childElement.getNodeName();
				if (childNodeTagName.equals("name"))
					menuName = TaskSpaceUtil.getValue(childElement);
				if (childNodeTagName.equals("desc"))
					menuDescription = TaskSpaceUtil.getValue(childElement);
				if (childNodeTagName.equals("label"))
					menuLabel = TaskSpaceUtil.getValue(childElement);
				// The scope text goes to the ActionScope constructor unchanged. Without a scope
				// child, the menu's scope stays null.
				if (childNodeTagName.equals("scope"))
				{
					String scopes = TaskSpaceUtil
							.getValue(childElement);
					menuScope = new ActionScope(scopes);
				}

				// Each root element creates a fresh node, so with several root children the last
				// one wins.
				if (childNodeTagName.equals("root"))
				{
					rootMenuItem = ActionMenuItemFactory.createActionMenuItem(MenuItemType.ROOT_MENU);
					getMenuNodes(rootMenuItem, childElement);
				}
				
			}
			
		}
		// Id and label are set after the loop, so they reflect the final name and label whatever
		// order the children came in.
		rootMenuItem.setMenuItemId(menuName);
		rootMenuItem.setMenuLabel(menuLabel);

		newMenu = new TaskSpaceActionMenu(menuName, menuLabel,
					isActive, excluded, menuToolTip);
		newMenu.setRootNode(rootMenuItem);
		newMenu.setActionScope(menuScope);

		return newMenu;
	}

	/**
	 * IConfigElement version that fetches name, desc, label, scope and root with getChildElement
	 * instead of walking the children. A null menuConfigElement, or one without root, still yields
	 * a menu, with a null root node, a null name unless one is found, and label "".
	 */
	public static TaskSpaceActionMenu getMenuFromElement(IConfigElement menuConfigElement)
			throws TaskSpaceActionException, ConfigServiceException
	{
		boolean isActive = true;
		boolean excluded = false;
		String menuName = null;
		String menuDescription = "";
		String menuLabel = "";
		String menuToolTip = "";
		ActionScope menuScope = null;
		IConfigElement childConfigElement = null;

		IActionMenuNode rootMenuItem = null;
		TaskSpaceActionMenu newMenu = null;
		
		if(menuConfigElement != null)
		{
			childConfigElement = menuConfigElement.getChildElement("name");
			if(childConfigElement != null)
				menuName = childConfigElement.getValue();
			childConfigElement = menuConfigElement.getChildElement("desc");
 			if(childConfigElement != null)
				menuDescription = childConfigElement.getValue();
			childConfigElement = menuConfigElement.getChildElement("label");
			if(childConfigElement != null)
				menuLabel = childConfigElement.getValue();
			childConfigElement = menuConfigElement.getChildElement("scope");
			if(childConfigElement != null)
			{
				String scopes = childConfigElement.getValue();
				menuScope = new ActionScope(scopes);
			}
			childConfigElement = menuConfigElement.getChildElement("root");

			if(childConfigElement != null)
			{
				rootMenuItem = ActionMenuItemFactory.createActionMenuItem(MenuItemType.ROOT_MENU);
				getMenuNodes(rootMenuItem, childConfigElement);
			}
		}
		if (rootMenuItem != null)
		{
			rootMenuItem.setMenuItemId(menuName);
			rootMenuItem.setMenuLabel(menuLabel);
		}

		newMenu = new TaskSpaceActionMenu(menuName, menuLabel,
					isActive, excluded, menuToolTip);
		newMenu.setRootNode(rootMenuItem);
		newMenu.setActionScope(menuScope);

		return newMenu;
	}
	
	/**
	 * Appends the children of rootElement to node in document order. actionmenuitem becomes
	 * MENU_ITEM with data copied from its attributes, menuseparator becomes MENU_SEP, and menu
	 * becomes SUB_MENU with name as id and nlsid as label, filled by recursion. Other tags are
	 * ignored, and missing attributes arrive as "" from DOM getAttribute.
	 */
	protected static void getMenuNodes(IActionMenuNode node, Element rootElement)
	{
		Node childNode = null;
		Element childElement = null;
		IActionMenuNode newMenuItem = null;

		NodeList menuChildNodes = rootElement.getChildNodes();
		for (int j = 0; j < menuChildNodes.getLength(); j++)
		{
			childNode = menuChildNodes.item(j);
			short childNodeType = childNode.getNodeType();

			if (childNodeType == Node.ELEMENT_NODE)
			{
				childElement = (Element) childNode;
				String childNodeTagName = childElement.getNodeName();
				if (childNodeTagName.equals("actionmenuitem"))
				{
					String itemown = childElement.getAttribute("name");
					// The action attribute becomes the target action id, and oncompleteclient
					// below becomes the callback method.
					String transactionid = childElement.getAttribute("action");
					String dynamic = childElement.getAttribute("dynamic");
					String hotkeyid = childElement.getAttribute("hotkeyid");
					String nlsid = childElement.getAttribute("nlsid");
					String showifdisabled = childElement.getAttribute("showifdisabled");
					String showifinvalid = childElement.getAttribute("showifinvalid");
					String oncompleteclient = childElement.getAttribute("oncompleteclient");
					String isConfigured = childElement.getAttribute("configured");

					ActionMenuItemData menuItemData = new ActionMenuItemData();
					menuItemData.setActionName(itemown);				
					menuItemData.setTargetActionId(transactionid);
					menuItemData.setActionDynamic(dynamic);
					menuItemData.setHotkeyId(hotkeyid);
					menuItemData.setNlsId(nlsid);
					menuItemData.setShowIfDisabled(showifdisabled);
					menuItemData.setShowIfInvalid(showifinvalid);
					menuItemData.setCallbackMethod(oncompleteclient);
					
					if(isConfigured != null || isConfigured.length() > 0)
						menuItemData.setIsTaskSpaceAction(Boolean.parseBoolean(isConfigured));			

					newMenuItem = ActionMenuItemFactory.createActionMenuItem(MenuItemType.MENU_ITEM);
					newMenuItem.setMenuItemData(menuItemData);
					node.addChild(newMenuItem);
				}
				if (childNodeTagName.equals("menuseparator"))
				{
					newMenuItem = ActionMenuItemFactory.createActionMenuItem(MenuItemType.MENU_SEP);
					node.addChild(newMenuItem);
				}
				if (childNodeTagName.equals("menu"))
				{
					String submenuid = childElement.getAttribute("name");
					String nlsid = childElement.getAttribute("nlsid");
					newMenuItem = ActionMenuItemFactory.createActionMenuItem(MenuItemType.SUB_MENU);
					newMenuItem.setMenuItemId(submenuid);
					newMenuItem.setMenuLabel(nlsid);
					// The submenu is attached to its parent before its own children are read, so
					// at every level the tree order matches document order.
					node.addChild(newMenuItem);
					getMenuNodes(newMenuItem, childElement);
				}
			}
		}
	}

	/**
	 * IConfigElement counterpart of the DOM getMenuNodes, with the same three tags and the same
	 * recursion. Attribute values are passed on exactly as getAttributeValue returns them.
	 */
	protected static void getMenuNodes(IActionMenuNode node, IConfigElement rootConfigElement)
	{
		IConfigElement childConfigElement = null;
		IActionMenuNode newMenuItem = null;

		for(Iterator iter = rootConfigElement.getChildElements();iter.hasNext();)
		{
			childConfigElement =(IConfigElement)iter.next();

			if("actionmenuitem".equals(childConfigElement.getName()))
			{
				String itemName = childConfigElement.getAttributeValue("name");
				String transactionID = childConfigElement.getAttributeValue("action");
				String dynamic = childConfigElement.getAttributeValue("dynamic");
				String hotkeyID = childConfigElement.getAttributeValue("hotkeyid");
				String nlsId = childConfigElement.getAttributeValue("nlsid");
				String showIfDisabled = childConfigElement.getAttributeValue("showifdisabled");
				String showIfInvalid = childConfigElement.getAttributeValue("showifinvalid");
				String onComleteCallback = childConfigElement.getAttributeValue("oncompleteclient");
				String isConfigured = childConfigElement.getAttributeValue("configured");

				ActionMenuItemData menuItemData = new ActionMenuItemData();			
				menuItemData.setActionName(itemName);				
				menuItemData.setTargetActionId(transactionID);
				menuItemData.setActionDynamic(dynamic);
				menuItemData.setHotkeyId(hotkeyID);
				menuItemData.setNlsId(nlsId);
				menuItemData.setShowIfDisabled(showIfDisabled);
				menuItemData.setShowIfInvalid(showIfInvalid);
				menuItemData.setCallbackMethod(onComleteCallback);

				// configured is parsed only when it is present and non-empty. Otherwise
				// setIsTaskSpaceAction is not called and the menu item data keeps its own default.
				if(isConfigured != null && isConfigured.length() > 0)
					menuItemData.setIsTaskSpaceAction(Boolean.parseBoolean(isConfigured));			

				newMenuItem = ActionMenuItemFactory.createActionMenuItem(MenuItemType.MENU_ITEM);
				newMenuItem.setMenuItemData(menuItemData);
				node.addChild(newMenuItem);
			}
			if("menuseparator".equals(childConfigElement.getName()))
			{
				newMenuItem = ActionMenuItemFactory.createActionMenuItem(MenuItemType.MENU_SEP);
				node.addChild(newMenuItem);
			}
			
			// Recurses into the submenu after attaching it, the same way as the DOM version.
			if("menu".equals(childConfigElement.getName()))
			{
				String menuName = childConfigElement.getAttributeValue("name");
				String nlsId = childConfigElement.getAttributeValue("nlsid");
				newMenuItem = ActionMenuItemFactory.createActionMenuItem(MenuItemType.SUB_MENU);
				newMenuItem.setMenuItemId(menuName);
				newMenuItem.setMenuLabel(nlsId);
				node.addChild(newMenuItem);
				getMenuNodes(newMenuItem, childConfigElement);
			}
		}
	}
}
