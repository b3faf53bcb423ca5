/*
 * Navigation tree node that fills itself with one leaf child per user task list. getData reads the
 * "nodes" config of the component whose id matches this node. For each "node" entry it loads the
 * tab configuration named by the form's "tabId" init argument. It then builds a child for every
 * task list row that has a non-empty id and a display name that is not excluded. Children are
 * created by reflection from the entry's handler class, which defaults to BrowserNavigationNode,
 * and they receive this node as parent.
 */
package com.seldevia.webcomponent.library.imaging.queuemanagement;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.tab.TaskListTab;
import com.seldevia.imaging.processmanager.configuration.service.ITaskSpaceConfigService;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.imaging.processmanager.control.BrowserNavigationNode;
import com.seldevia.imaging.processmanager.control.BrowserTree;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class UserTaskListNavigationNode extends BrowserNavigationNode
{
	/**
	 * Ids of this node's current children, refilled by reinitExistingChildIds at the start of each
	 * getData call.
	 */
	private HashSet m_existingChildIds = new HashSet(7);

	public UserTaskListNavigationNode(BrowserTree tree, String id, String sIconPath,
			String sNodeName, String sDocbase, TreeNode oParent)
	{
		super(tree, id, sIconPath, sNodeName, sDocbase, oParent);
	}

	public void getData()
	{
		reinitExistingChildIds();

		IConfigLookup lookup = ConfigService.getConfigLookup();
		// For a node with id "mylists", the lookup path is "component[id=mylists].nodes".
		IConfigElement element = lookup.lookupElement(
				"component[id=" + getId() + "]." + "nodes", m_oContext);
		Iterator it = element.getChildElements("node");

		while (it.hasNext())
		{
			IConfigElement child = (IConfigElement) it.next();
			String componentId = child.getAttributeValue("componentid");
			String sIconPath = getIconFolder() + child.getChildValue("icon");
			String sNodeHandlerClass = child.getChildValue("handlerclass");

			// An entry with no handlerclass falls back to BrowserNavigationNode, which has the
			// six-argument constructor used by the super call above.
			if (sNodeHandlerClass == null)
			{
				sNodeHandlerClass = BrowserNavigationNode.class.getName();
			}

			try
			{
				ITaskSpaceConfigService currentService = TaskSpaceConfigService
						.getInstance((String) SessionState.getAttribute("app"));
				// The service and tab config are fetched again for every config entry, so each
				// entry walks the same task list rows: two entries and three qualifying rows
				// create six children.
				TaskListTab myConfig = (TaskListTab) currentService.getTabConfig(
						getTree().getForm().getInitArgs().get("tabId"), m_oContext);
				String[][] taskLists = myConfig.getUserTaskLists();
				List excludedComponents = currentService.getExcludedItems(m_oContext).getExcludedComponents();
				for (int i = 0; i < taskLists.length; i++)
				{
					String strDisplayName = taskLists[i][0];
					String strId = taskLists[i][1];
					// Row index 0 is the display name and index 1 the id. Rows with a null or
					// empty id are skipped, exclusion is matched on the display name, and a null
					// excluded list excludes nothing.
					if (strId != null && strId.length() > 0
							&& (excludedComponents == null || !excludedComponents.contains(strDisplayName)))
					{
						Class nodeHdlrClass = Class.forName(sNodeHandlerClass);
						// The handler class must declare a public constructor taking (BrowserTree,
						// String, String, String, String, TreeNode); otherwise a
						// NoSuchMethodException is wrapped and thrown.
						Constructor constructor = nodeHdlrClass
								.getConstructor(new Class[] { BrowserTree.class,
										String.class, String.class, String.class,
										String.class, TreeNode.class });
						Object node = constructor.newInstance(new Object[] {
								(BrowserTree) m_tree,
								createNodeId(getDocbaseName(), componentId, strId),
								sIconPath, strDisplayName, getDocbaseName(), this });
						// Created nodes are marked as leaves. An instance of another type raises
						// IllegalArgumentException directly, because only checked exceptions are
						// wrapped below.
						if (node instanceof BrowserNavigationNode)
						{
							((BrowserNavigationNode) node).setMayHaveChildren(false);
						}
						else if (!(node instanceof BrowserNavigationNode))
						{
							throw new IllegalArgumentException(
									"Custom tree node handler class not of correct type");
						}
					}
				}
			}
			catch (InstantiationException ie)
			{
				// Any checked failure ends getData with a WrapperRuntimeException that keeps the
				// cause; children created before the failure are not removed here.
				throw new WrapperRuntimeException(
						"Unable to create custom browser node handler class, InstantiationException: "
								+ ie.toString(), ie);
			}
			catch (IllegalAccessException iae)
			{
				throw new WrapperRuntimeException(
						"Unable to create custom browser node handler class: "
								+ iae.toString(), iae);
			}
			catch (InvocationTargetException ite)
			{
				throw new WrapperRuntimeException(
						"Unable to create custom browser node handler class, IllegalAccessException: "
								+ ite.toString(), ite);
			}
			catch (NoSuchMethodException nsme)
			{
				throw new WrapperRuntimeException(
						"Unable to create custom browser node handler class, NoSuchMethodException: "
								+ nsme.toString(), nsme);
			}
			catch (ClassNotFoundException nsme)
			{
				throw new WrapperRuntimeException(
						"Unable to create custom browser node handler class, ClassNotFoundException: "
								+ nsme.toString(), nsme);
			}
			catch (ConfigServiceException cse)
			{
				throw new WrapperRuntimeException(
						"Unable to get configuration for the task list tab: "
								+ cse.toString(), cse);
			}
		}

	}

	public boolean mayHaveChildren()
	{
		return m_bMayHaveChildren;
	}

	private void reinitExistingChildIds()
	{
		m_existingChildIds.clear();

		Iterator it = getChildren();
		while (it.hasNext())
		{
			TreeNode treeNode = (TreeNode) it.next();
			m_existingChildIds.add(treeNode.getId());
		}
	}
}
