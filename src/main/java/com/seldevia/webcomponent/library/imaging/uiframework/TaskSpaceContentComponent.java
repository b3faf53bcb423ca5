package com.seldevia.webcomponent.library.imaging.uiframework;

import com.seldevia.imaging.processmanager.configuration.ConfigServiceException;
import com.seldevia.imaging.processmanager.configuration.data.NavigationBar;
import com.seldevia.imaging.processmanager.configuration.data.NavigationItem;
import com.seldevia.imaging.processmanager.configuration.data.role.GlobalSearchData;
import com.seldevia.imaging.processmanager.configuration.service.impl.TaskSpaceConfigService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormProcessor;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.uiframework.context.ITaskSpaceTabContext;
import com.seldevia.webcomponent.library.imaging.uiframework.data.ComponentNotFoundException;
import com.seldevia.webcomponent.library.imaging.uiframework.data.ContainedComponentDataFactory;
import com.seldevia.webcomponent.library.imaging.uiframework.data.ContainedComponentList;
import com.seldevia.webcomponent.library.imaging.uiframework.data.ContainedComponentType;
import com.seldevia.webcomponent.library.imaging.uiframework.data.IContainedComponentData;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.PageContext;

/**
 * Container that holds tabs and opened items as contained components, each shown in its own frame
 * and keyed by name.
 */
public class TaskSpaceContentComponent extends Component
{
	private ArgumentList m_standardArgs; // holds the name-value pairs for the standard arguments used to create the nav item URLs
	private List<String> m_componentsToBeRemoved = new ArrayList<String>(); // stores dispatchers frames which need to be removed from the form history
	private String m_selectedRole = null;
	private IContainedComponentData m_currentComponentData = null; // contains the data for currently selected component
	private ContainedComponentList m_containedComponents = null; // list with all the contained components
	private String m_parentFrameId = null; //ID of the parent frame

	public static final String COMPONENT_NAME_ARG = "TaskSpaceContentContainerNew";
	public static final String CONTROL_HIDDEN_FRAME_NAME = "hiddenFrameName";
	public static final String MSG_FRAME_NOT_FOUND = "MSG_FRAME_NOT_FOUND";

	@Override
	public void onInit(ArgumentList args)
	{
		// first retrieve the parent frame ID
		m_parentFrameId = args.get("parentFrameId");
		// contains the information for all components contained by the current container
		m_containedComponents = new ContainedComponentList();
		String selectedTab = null;
		m_standardArgs = new ArgumentList();
		NavigationBar navBar = null;
		try
		{
			String app = (String) SessionState.getAttribute("app");
			m_selectedRole = (String) SessionState.getAttribute("selectedrole");
			String username = SessionManagerHttpBinding.getUsername();
			String repo = SessionManagerHttpBinding.getCurrentDocbase();

			navBar = TaskSpaceConfigService.getInstance(app).getNavigationBar(m_selectedRole, getContext());
			// add all standard arguments which need to be sent to all created components
			m_standardArgs.add("currentApp", app);
			m_standardArgs.add("currentRepo", repo);
			m_standardArgs.add("currentRole", m_selectedRole);
			m_standardArgs.add("currentUser", username);
		}
		catch (ConfigServiceException ce)
		{
			throw new WrapperRuntimeException(ce.getMessage());
		}

		// Add every tab returned by the configService and take the default nav location as the current tab
		for (NavigationItem navItem : navBar.getNavList())
		{
			// If the navigation list is empty, selectedTab stays null.
			selectedTab = navBar.getDefaultNavLocation().getName();
			IContainedComponentData oneBoxComponentData = ContainedComponentDataFactory.buildNavigationItem(
					ContainedComponentType.TabItem, navItem.getName(), navItem.getWdkComponentId(), null, null,
					m_standardArgs);
			m_containedComponents.add(oneBoxComponentData);
		}

		// set a tab as the initially selected tab
		if (selectedTab != null)
			setCurrentComponent(selectedTab, m_standardArgs);

		// super.onInit runs only after the contained list is built and the current component is
		// set.
		super.onInit(args);

		// store this form's id under the selected role
		SessionState.setAttribute("TaskSpaceContentComponent" + m_selectedRole, getFormUniqueId());
		SessionState.setAttribute("TaskSpaceContained", "true");

		//Check if UIFramework is container and need to display initial item
		setUIFrameworkAsContainer();
	}

	/**
	 * This function checks the session to see if the UIFramework works inside a container. If so, the container is set
	 * and a pending object of the container is launched.
	 */
	private void setUIFrameworkAsContainer()
	{
		UIFrameworkContainer containerMain = null;
		String frameworkContainerParamName = null;
		String objectId = null;
		String objectType = null;
		ArgumentList al = null;

		//Check if we have something in the session
		frameworkContainerParamName =(String) SessionState.getAttribute("UIFrameworkContanierArg");

		if (frameworkContainerParamName != null && frameworkContainerParamName.length() > 0)
		{
			//Get container form from session
			containerMain = (UIFrameworkContainer) FormProcessor.getFormInSession(getPageContext().getSession(),
					frameworkContainerParamName);
			//Set container for UIFramework
			setContainer(containerMain);

			//Check if container form has something to execute
			objectId = containerMain.getStrObjectId();
			if (objectId != null)
			{
				al = new ArgumentList();
				al.add("objectId", objectId);
				
				//Determine what kind of object has been passed
				objectType = TypeUtil.getObjectType(objectId);
				// Clearing the id makes the pending object launch only once.
				containerMain.setStrObjectId(null); // unbind the object id from the container

				// Set the clientEvents accordingly
				if (TypeUtil.isSubtypeOf(objectType,"dm_document"))
				{
					al.add("type", "dm_document");
					setClientEvent("launchOpenItem", al);
				}
				else if (TypeUtil.isSubtypeOf(objectType,"dm_folder"))
				{
					al.add("type", "dm_folder");
					setClientEvent("launchFolder", al);
				}
				else if (TypeUtil.isSubtypeOf(objectType,"dmi_queue_item"))
				{
					al.add("type", "dm_task");
					al.add("taskmanagerId", "taskmanager");
					setClientEvent("launchTaskOpenItem", al);
				}
			}//End objectId != null
		}
	}

	/**
	 * Set a component as the currently selected component. It will check whether the component is already in the list and choose accordingly to add it as a
	 * new component to the list of contained components
	 * 
	 * @param componentName
	 *            the key of the component
	 */
	protected void setCurrentComponent(String componentName, ArgumentList args)
	{
		try
		{
			// check if the component is, or not, in the list of contained components
			if (m_containedComponents.doesKeyExist(componentName))
			{
				setCurrentComponent(componentName);
			}
			else
			{
				// add standard arguments
				args.add(m_standardArgs);
				String containerName = null;
				String itemId = null;
				String compName = componentName;
				// A key is split at its first underscore: "inbox_0900ab" gives container "inbox"
				// and item id "0900ab". A key without an underscore builds the component from the
				// name itself.
				int nameSeparatorIndex = compName.indexOf("_");
				// In the OpenItem case we need to get the container ID
				if (nameSeparatorIndex != -1)
				{
					containerName = componentName.substring(0, nameSeparatorIndex);
					itemId = componentName.substring(nameSeparatorIndex + 1, componentName.length());
					m_currentComponentData = ContainedComponentDataFactory.buildNavigationItem(ContainedComponentType.OpenItem, componentName,
							containerName, itemId, null, args);
				}
				else
				{
					m_currentComponentData = ContainedComponentDataFactory.buildNavigationItem(ContainedComponentType.OpenItem, componentName,
							compName, null, null, args);
				}

				m_containedComponents.add(m_currentComponentData);
			}
		}
		catch (ComponentNotFoundException cne)
		{
			Trace.error(cne.getMessage(), cne);
			throw new WrapperRuntimeException(cne.getMessage());
		}
		// add current tab ID and current tab context to the session
		setTabContextInSession(m_currentComponentData.getComponentName(), m_currentComponentData.getTabItemContext());
	}

	/**
	 * Set a component as the currently selected component. The component has to be in the list of components
	 * 
	 * @param componentName
	 *            the key of the component
	 */
	protected void setCurrentComponent(String componentName) throws ComponentNotFoundException
	{
		m_currentComponentData = m_containedComponents.getContainedComponentData(componentName);
		// Either way the only effect is that the component becomes current.
		if (m_currentComponentData.isCurrentComponent())
		{
			return;
		}
	}

	/**
	 * Set the current tab ID and tab item context in the session
	 * 
	 * @param tabId
	 * @param tabContext
	 */
	private void setTabContextInSession(String tabId, ITaskSpaceTabContext tabContext)
	{
		tabContext.set("currentTab", tabId);
		SessionState.setAttribute("currentTabContext", tabContext);
	}

	/**
	 * Returns the frame ID of the current component
	 * 
	 * @return the frame ID
	 */
	public String getCurrentFrameId()
	{
		return m_currentComponentData.getFrameId();
	}

	/**
	 * Returns a JSP path to be used as frame source
	 * 
	 * @return the frame source
	 */
	public String getCurrentComponentSource()
	{
		return m_currentComponentData == null ? null : m_currentComponentData.getFrameSource();
	}

	/**
	 * Selects the component for the given item, creating it if needed
	 * 
	 * @param control
	 * @param args
	 * @return the frame source of the selected component
	 */
	public String onUpdateItem(Component control, ArgumentList args)
	{

		String source = null;
		String componentName = null;
		String objectId = null;
		String componentId = args.get("componentId");
		objectId = args.get("objectId");
		String containerId = args.get("container");

		// Keys are componentId alone, container_objectId, or componentId_objectId. These match the
		// split done in setCurrentComponent.
		if (objectId == null || objectId.length() == 0)
		{
			componentName = componentId;
		}
		//Opening item case
		else if (containerId != null && containerId.length() > 0)
		{
			componentName = containerId +
					"_" +
					objectId;
		}
		else
		{
			componentName = componentId +
					"_" +
					objectId;
		}

		// Reselecting the current component reuses its frame source and leaves the session tab
		// context untouched.
		if (m_currentComponentData != null &&
				(m_currentComponentData.getComponentName().equals(componentName)))
		{
			source = m_currentComponentData.getFrameSource();
		}
		else
		{
			setCurrentComponent(componentName, args);
			source = m_currentComponentData.getFrameSource();
		}
		return source;
	}

	public void onRemoveOpenItem(Control control, ArgumentList args) throws ComponentNotFoundException
	{
		String key = args.get("componentKey");
		if (!m_containedComponents.doesKeyExist(key))
			throw new ComponentNotFoundException("Component: " + key + " not found in TaskSpaceContentComponent list.");

		IContainedComponentData componentData = m_containedComponents.remove(key);
		// Only registered components have frames to clear. Their removal from the form history
		// happens later, in onRemoveItem.
		if (componentData.isRegistered())
			addComponentsToRemove(componentData);
	}

	private void addComponentsToRemove(IContainedComponentData componentData)
	{
		// add the current component frame ID to the removal list
		m_componentsToBeRemoved.add(componentData.getFrameId());
		String[] containedIds = componentData.getContainedComponentsFrameIds();
		if (containedIds != null && containedIds.length > 0)
		{

			for (String id: containedIds)
				m_componentsToBeRemoved.add(id);
		}
	}

	public void onRemoveAllOpenItems(Control control, ArgumentList args)
	{
		if (!m_containedComponents.hasOpenItems())
			return;

		List<IContainedComponentData> removedOpenItems = m_containedComponents.removeOpenItems();
		for (IContainedComponentData componetData: removedOpenItems)
		{
			if (componetData.isRegistered())
				addComponentsToRemove(componetData);

		}
	}

	public void onRemoveItem(Control control)
	{
		if (m_componentsToBeRemoved != null && m_componentsToBeRemoved.size() > 0)
		{
			// go through the list of component frames to be removed and call the removeComponent function for each of them
			for (int i = 0; i < m_componentsToBeRemoved.size(); i++)
			{
				removeComponent(control.getPageContext(), m_componentsToBeRemoved.get(i));
			}

			// The list is cleared after processing so that frames are not removed twice.
			m_componentsToBeRemoved.clear();
		}
	}

	protected void removeComponent(PageContext pageContext, String frameId)
	{
		FormProcessor.removeFrameFormHistory(pageContext, frameId);
	}

	public void onOneBoxSearch(Control control, ArgumentList args) {
		IContainedComponentData componentData = null;
		try {
			String app = (String) SessionState.getAttribute("app");
			String role = (String) SessionState.getAttribute("selectedrole");
			GlobalSearchData config = TaskSpaceConfigService.getInstance(app).getGlobalSearchConfig(getContext(), role);
			String tabId = config.getTab();
			// The tab named in the global search config must already be a contained component;
			// otherwise a runtime exception is thrown.
			componentData = m_containedComponents.getContainedComponentData(tabId);
		} catch (ComponentNotFoundException exc) {
			Trace.error(exc.getMessage(), exc);
			throw new WrapperRuntimeException(exc.getMessage());
		} catch (ConfigServiceException cse) {
			Trace.error(cse.getMessage(), cse);
			throw new WrapperRuntimeException(cse.getMessage());
		}
		String href = Form.makeUrl(getPageContext().getRequest(), componentData.getUrlWithAdditionalComponentArgs(args));
		ArgumentList clientEvents = new ArgumentList();
		clientEvents.add("src",href);
		// The page switches to an empty form, and the client then loads href through the
		// updateComponent event.
		setComponentPage("emptyForm");
		setClientEvent("updateComponent", clientEvents);

	}

	public String getParentFrameId()
	{
		return m_parentFrameId;
	}

	public String getComponentFrameSource(String componentId) throws ComponentNotFoundException
	{
		m_currentComponentData = m_containedComponents.getContainedComponentData(componentId);
		// An entry that is not initialized goes through setCurrentComponent, which also stores its
		// tab context in the session.
		if (!m_currentComponentData.isInitialized())
		{
			ArgumentList args = new ArgumentList();
			setCurrentComponent(componentId, args);
		}

		return m_currentComponentData.getFrameSource();

	}

	public void onDisplayNextTask(Control control, ArgumentList args)
	{
	}

	public void registerItem(String key)
	{
		try
		{
			if (m_containedComponents.doesKeyExist(key))
			{
				IContainedComponentData componentData = m_containedComponents.getContainedComponentData(key);
				// Locks on the entry itself while flagging it as registered.
				synchronized (componentData)
				{
					componentData.setIsRegistered(true);
				}
			}

		}
		catch (ComponentNotFoundException cnex)
		{
			Trace.error(cnex.getMessage(), cnex);
			WebComponentErrorService.getService().setNonFatalError(this, "ERR_REGISTER_OPEN_ITEM", cnex);
		}

	}

	public boolean isCurrentComponentOpenItem()
	{
		return m_currentComponentData.isOpenItem();
	}

	public ITaskSpaceTabContext getCurrentTabContext()
	{
		return m_currentComponentData.getTabItemContext();
	}

	public IContainedComponentData getContainedComponentData(String componentKey)
	{
		IContainedComponentData componentData = null;

		try
		{
			if (m_containedComponents.doesKeyExist(componentKey))
			{
				componentData = m_containedComponents.getContainedComponentData(componentKey);
			}
		}
		catch (ComponentNotFoundException cnex)
		{
			Trace.error(cnex.getMessage(), cnex);
		}
		// Returns null when the key is unknown or the lookup fails.
		return componentData;
	}
}
