/*
 * Runs a task-manager page for one inbox task, identified by the "objectId" argument. On init it
 * loads the task through an inbox service, tries to hold the matching work-queue task for the
 * current user, builds and initializes the tabs, and hides the process-variable tab when the task
 * has no process variables. On each render, updateControls publishes task facts into the context
 * and then shows only the action-button panels that suit the task type, its transitions and the
 * user's queue roles. The task, the work-queue task, the services and the processor-role check are
 * cached in fields, and only m_task is cleared on each data refresh. Every way of leaving the page
 * first releases a hold taken by this user, and a flag set by onaction lets the next refresh
 * notice that the queue item is gone and return.
 */
package com.seldevia.webcomponent.library.workflow.taskmgrcontainer;

import com.seldevia.bpm.IDfActivityEx;
import com.seldevia.bpm.IDfWorkitemEx;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObjectInternal;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.services.workqueue.IWorkQueueMgmt;
import com.seldevia.services.workqueue.IWorkQueueTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Tab;
import com.seldevia.web.form.control.Tabbar;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.role.RoleService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.propertysheetwizardcontainer.PropertySheetWizardContainer;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;
import com.seldevia.webcomponent.library.workflow.taskmanager.ITaskStateContainer;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

/**
 * Container to hold Task behaviour objects
 */

public class TaskMgrContainer extends PropertySheetWizardContainer
        implements ITaskStateContainer, ITaskMgrContainer
{
	/**
	 * Queue item id read from the "objectId" argument; onAcceptReturn may replace it with the
	 * workitem's current queue item id after a workflow task is accepted.
	 */
	private String m_taskId;
	/**
	 * Set after onaction passes control to the superclass, and cleared by onRefreshData and
	 * onAcceptReturn; setComponentReturn reads it to decide whether to report on the work-queue
	 * task.
	 */
	private boolean m_bOnAction = false;

	/**
	 * Created lazily by getInboxService and bound to the current docbase.
	 */
	private IInbox m_inboxService;
	/**
	 * Created only for users with the queue_processor role; it stays null if creation fails.
	 */
	private IWorkQueueMgmt m_wqMgr;

	private static final String COMMENTS_COMPONENT_ID = "taskcomments";
	/**
	 * Role checked both before creating the work-queue service and before showing the
	 * queue-processor buttons.
	 */
	private static final String WORKQUEUE_PROCESSOR_ROLE = "queue_processor";

	public TaskMgrContainer()
	{
	}


	/**
	 * The steps run in order: m_taskId must be set before holdTask, which reaches the task through
	 * it, and the tabs must exist before setProcessVariableTab looks for the process-variable tab
	 * to hide.
	 */
	public void onInit(ArgumentList args)
	{
		super.onInit(args);

		m_taskId = args.get("objectId");

		// May set m_readOnly, which later makes canCommitChanges return false for the whole page.
		holdTask();

		Tabbar tabbar = (Tabbar) getControl("tabs", Tabbar.class);
		initTabs(tabbar, args);

		// initialise the components of all visible tabs
		initAllVisibleComponents(tabbar);

		setModal(false);
		setProcessVariableTab();
	}

	/**
	 * Ignores null or empty ids, so callers can pass unset argument values without clearing the
	 * current component.
	 */
	protected void setCurrentComponent(String currentComponent)
	{
		if (currentComponent == null || currentComponent.length() == 0)
			return;
		super.setCurrentComponent(currentComponent);
	}

	/**
	 * Adds the taskmanagerId component as the first tab and selects the "component" argument,
	 * falling back to taskmanagerId; for example, taskmanagerId "x" with no component argument
	 * adds tab "x" first and selects it.
	 */
	protected void initTabs(Tabbar tabbar, ArgumentList args)
	{
		String taskManagerId = args.get("taskmanagerId");
		if (taskManagerId != null && taskManagerId.length() > 0)
			addFirstTab(tabbar, createComponentTab(taskManagerId));
		String component = args.get("component");
		if (component == null || component.length() == 0)
			component = taskManagerId;
		// The component can still be an empty string here when taskmanagerId was empty;
		// setCurrentComponent then ignores it, but the tabbar value is still set.
		if (component != null)
		{
			setCurrentComponent(component);
			tabbar.setValue(component);
		}
	}

	public void updateControls()
	{
		super.updateControls();
		// updateContext must run before the button panels because it sets m_wqName, which
		// updateWfTaskActionButtons reads for every queue-role check.
		updateContext();
		updateActionButtonPanels();
	}

	/**
	 * Keeps only the panel family that matches the task type: workflow tasks (4) hide the router
	 * and notification panels, router tasks (8) hide all but the router panel, and any other type
	 * hides all but the notification panel.
	 */
	protected void updateActionButtonPanels()
	{
		try
		{
			ITask task = getTaskState();
			int taskType = task.getType();

			Panel wfTaskActionPanel = (Panel)getControl(WF_TASK_ACTION_BUTTONS_PANEL, Panel.class);
			Panel wfAutoTaskActionPanel = (Panel)getControl(WF_AUTO_TASK_ACTION_BUTTONS_PANEL, Panel.class);
			Panel routerTaskActionPanel = (Panel)getControl(ROUTER_TASK_ACTION_BUTTONS_PANEL, Panel.class);
			Panel notificationActionPanel = (Panel)getControl(NOTIFICATION_ACTION_BUTTONS_PANEL, Panel.class);
			// 4: workflow task
			if (taskType == 4)
			{
				routerTaskActionPanel.setVisible(false);
				notificationActionPanel.setVisible(false);

				IWorkflowTask wfTask = (IWorkflowTask) task;
				// A failed auto task keeps only the auto-task panel; otherwise the auto-task panel
				// is hidden and the individual workflow buttons are refined.
				if (wfTask.isFailedAutoTask())
					wfTaskActionPanel.setVisible(false);
				else
				{
					wfAutoTaskActionPanel.setVisible(false);
					updateWfTaskActionButtons();
				}
			}
			// 8: router task
			else if (taskType == 8)
			{
				wfTaskActionPanel.setVisible(false);
				wfAutoTaskActionPanel.setVisible(false);
				notificationActionPanel.setVisible(false);
			}
			else
			{
				wfTaskActionPanel.setVisible(false);
				wfAutoTaskActionPanel.setVisible(false);
				routerTaskActionPanel.setVisible(false);
			}
		}
		catch (DfException ex)
		{
			// DfException is rethrown unchecked so the render fails rather than showing a partial
			// button set.
			throw new WrapperRuntimeException(ex);
		}
	}

	/**
	 * Forward and reject stay only for manual transitions that have such paths, and finish is
	 * hidden for manual transitions. In the pull and assign branches wfTask is rebound to the
	 * work-queue task, so when those roles apply the queue-processor branch reads runtime state,
	 * delegability and performer from the work-queue task instead of the inbox task.
	 */
	protected void updateWfTaskActionButtons()
	throws DfException
	{
		IWorkflowTask wfTask = (IWorkflowTask) getTaskState();

		Panel forwardButtonPanel = (Panel) getControl(FORWARD_BUTTON_PANEL_CONTROL_NAME, Panel.class);
		boolean isManualTransition = wfTask.isManualTransition();
		if (isManualTransition)
		{
			if (!wfTask.hasForwardActivities())
			{
				forwardButtonPanel.setVisible(false);
			}
		}
		else
		{
			forwardButtonPanel.setVisible(false);
		}

		Panel rejectButtonPanel = (Panel) getControl(REJECT_BUTTON_PANEL_CONTROL_NAME, Panel.class);
		if (isManualTransition)
		{
			if (!wfTask.hasRejectActivities())
			{
				rejectButtonPanel.setVisible(false);
			}
		}
		else
		{
			rejectButtonPanel.setVisible(false);
		}

		Panel finishButtonPanel = (Panel) getControl(FINISH_BUTTON_PANEL_CONTROL_NAME, Panel.class);
		if (isManualTransition)
			finishButtonPanel.setVisible(false);

		if (!wfTask.isDelegable())
			((Panel) getControl(DELEGATE_BUTTON_PANEL_CONTROL_NAME, Panel.class)).setVisible(false);
		if (!wfTask.isRepeatable())
			((Panel) getControl(REPEAT_BUTTON_PANEL_CONTROL_NAME, Panel.class)).setVisible(false);
		// Accept is hidden when the task is not group owned, or when the user is a
		// queue_advance_processor and the workitem belongs to a queue (m_wqName non-empty).
		if (!wfTask.isGroupOwned()
				|| (RoleService.isUserAssignedRole(null, "queue_advance_processor", null, getContext()) && m_wqName != null && m_wqName.length() > 0))
			((Panel) getControl(ACCEPT_BUTTON_PANEL_CONTROL_NAME, Panel.class)).setVisible(false);

		if (RoleService.isUserAssignedRole(null, "queue_advance_processor", null, getContext()) && m_wqName != null && m_wqName.length() > 0)
		{
			wfTask = (IWorkflowTask) getWorkQueueTask();
			// Pull is shown only when the work-queue task's performer name equals the queue name.
			boolean visible = m_wqName.equals(wfTask.getPerformerName());
			((Panel) getControl(PULLTASK_BUTTON_PANEL_CONTROL_NAME, Panel.class)).setVisible(visible);
		}

		if (RoleService.isUserAssignedRole(null, "queue_manager", null, getContext()) && m_wqName != null && m_wqName.length() > 0)
		{
			wfTask = (IWorkflowTask) getWorkQueueTask();
			boolean visible = m_wqName.equals(wfTask.getPerformerName());
			((Panel) getControl(ASSIGN_BUTTON_PANEL_CONTROL_NAME, Panel.class)).setVisible(visible);
		}

		// For queue processors on a queued item, suspend shows for runtime state 0 or 1 and
		// unsuspend for 4, 5 or 6; unassign shows when the performer is not the queue name;
		// delegate and repeat are forced hidden whatever the earlier checks set. Without the role,
		// all four queue buttons are hidden.
		if (RoleService.isUserAssignedRole(null, WORKQUEUE_PROCESSOR_ROLE, null, getContext()) && m_wqName != null && m_wqName.length() > 0)
		{
			int runtimeState = wfTask.getRuntimeState();
			((Panel) getControl(SUSPEND_BUTTON_PANEL_CONTROL_NAME, Panel.class)).setVisible((runtimeState == 0 || runtimeState == 1));
			((Panel) getControl(UNSUSPEND_BUTTON_PANEL_CONTROL_NAME, Panel.class)).setVisible((runtimeState == 4 || runtimeState == 5 || runtimeState == 6));
			((Panel) getControl(REASSIGN_BUTTON_PANEL_CONTROL_NAME, Panel.class)).setVisible(wfTask.isDelegable());
			((Panel) getControl(UNASSIGN_BUTTON_PANEL_CONTROL_NAME, Panel.class)).setVisible(!m_wqName.equals(wfTask.getPerformerName()));
			((Panel) getControl(DELEGATE_BUTTON_PANEL_CONTROL_NAME, Panel.class)).setVisible(false);
			((Panel) getControl(REPEAT_BUTTON_PANEL_CONTROL_NAME, Panel.class)).setVisible(false);
		}
		else
		{
			((Panel) getControl(SUSPEND_BUTTON_PANEL_CONTROL_NAME, Panel.class)).setVisible(false);
			((Panel) getControl(UNSUSPEND_BUTTON_PANEL_CONTROL_NAME, Panel.class)).setVisible(false);
			((Panel) getControl(REASSIGN_BUTTON_PANEL_CONTROL_NAME, Panel.class)).setVisible(false);
			((Panel) getControl(UNASSIGN_BUTTON_PANEL_CONTROL_NAME, Panel.class)).setVisible(false);
		}
	}

	/**
	  returns true if the workqueue task can be held by the current user.
	 */
	protected boolean canHoldTask(IWorkQueueTask wqTask)
	{
		// Each check short-circuits to false, and a DfException also yields false, so a failed
		// lookup counts as not holdable instead of raising an error.
		if (wqTask == null)
			return false;

		if (!isWorkQueueProcessor())
			return false;

		try
		{
			// An empty original queue name means the task did not come through a work queue.
			String wqName = wqTask.getOriginalWQName();
			if (wqName == null || wqName.length() == 0)
				return false;

			IDfSession session = getDfSession();
			IDfWorkflow wf = (IDfWorkflow) session.getObject(wqTask.getWorkflowId());
			// if workflow is not in running state, return false
			if (wf.getRuntimeState() != IDfWorkflow.DF_WF_STATE_RUNNING)
				return false;

			// if workitem is finished state, return false
			if (wqTask.getRuntimeState() == 2)
				return false;
			return true;
		}
		catch (DfException ex)
		{
			return false;
		}
	}

	// holds the workqueue task for the current user; the container becomes
	// read-only if another user holds the task or holding fails.
	// dormant tasks (runtime state 0 or 4) are not held.
	protected void holdTask()
	{
		try
		{
			IWorkQueueTask wqTask = getWorkQueueTask();

			if (canHoldTask(wqTask))
			{
				// Marked as a queue task even when the hold is skipped or fails, so
				// setComponentReturn still checks the queue task's status after an action.
				m_isWorkQueueTask = true;
				// If another user holds the task, the page becomes read-only without trying to
				// hold it; otherwise a failed hold attempt makes it read-only.
				if (wqTask.isHeld() && !wqTask.isHeldByCurrentUser())
					m_readOnly = true;
				else if (wqTask.getRuntimeState() != 0
						&& wqTask.getRuntimeState() != 4)
					m_readOnly = !wqTask.holdTask();
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException(ex);
		}
	}

	/**
	 * Releases only a hold owned by the current user, leaving another user's hold in place; a
	 * failing lookup returns silently so leaving the page is not blocked.
	 */
	protected void unholdTask()
	{
		IWorkQueueTask wqTask = null;
		try
		{
			wqTask = getWorkQueueTask();
		}
		catch (DfException ex)
		{
			return;
		}

		if (canHoldTask(wqTask))
		{
			try
			{
				if (wqTask.isHeldByCurrentUser())
					wqTask.unholdTask();
			}
			catch (DfException ex)
			{
				throw new WrapperRuntimeException(ex);
			}
		}
	}

	/**
		returns the workqueue task for current workitem.
		returns null if
		1. current workitem is not done by workqueue.
		2. user has no role for the workqueue.
		3. getWorkQueueService() has failed.
	 */
	private IWorkQueueTask getWorkQueueTask()
	throws DfException
	{
		// The discovery flag is set before any lookup, so a null result or an exception is
		// remembered too: later calls return the cached m_wqTask (possibly null) without retrying.
		if (m_isWqTaskDiscovered)
			return m_wqTask;

		m_isWqTaskDiscovered = true;
		// Only workflow tasks (type 4) can have a work-queue task.
		ITask task = getTaskStateHelper();
		if (task == null || task.getType() != 4)
			return null;

		IWorkQueueMgmt wqService = getWorkQueueService();
		if (wqService != null)
			m_wqTask = wqService.getWorkQueueTask(task.getItemId(), true);

		return m_wqTask;
	}

	/**
	 * Wraps the checked DfException so UI callbacks can use the task directly.
	 */
	public ITask getTaskState()
	{
		try
		{
			return getTaskStateHelper();
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException(ex);
		}
	}

	/**
	 * Cached task, cleared by onRefreshData so the next read reloads fresh state; m_wqTask and
	 * m_isWqTaskDiscovered are never reset here.
	 */
	private ITask m_task = null;
	private IWorkQueueTask m_wqTask = null;
	private boolean m_isWqTaskDiscovered = false;

	private ITask getTaskStateHelper() throws DfException
	{
		if (m_task == null)
		{
			// Loaded through the inbox service from the current m_taskId, so a changed id takes
			// effect at the next reload.
			m_task = getInboxService().getTask(new DfId(m_taskId), true);
		}
		return m_task;
	}

	// add behaviour of unholdTask
	public void onComponentJump(Control theControl, ArgumentList theArgument)
	{
		// Releases the hold before navigating away; the superclass then handles the jump.
		unholdTask();
		super.onComponentJump(theControl, theArgument);
	}

	/**
	 * Same release-before-navigation rule for nested components.
	 */
	public void onComponentNested(Control theControl, ArgumentList theArgument)
	{
		unholdTask();
		super.onComponentNested(theControl, theArgument);
	}

	/**
	 * Same release rule when returning from a component.
	 */
	public void onComponentReturn(Control theControl, ArgumentList theArgument)
	{
		unholdTask();
		super.onComponentReturn(theControl, theArgument);
	}

	/**
	 * Same release rule when the component exits.
	 */
	public void onExit()
	{
		unholdTask();
		super.onExit();
	}

	/**
	 * After an action, a queue item that no longer exists makes the page return at once; the flag
	 * is cleared either way, and m_task is dropped so the task is reloaded with its new state.
	 */
	public void onRefreshData()
	{
		super.onRefreshData();
		if (isOnactionTriggered())
		{
			if (!isTaskExist())
				setComponentReturn();

			setIsOnactionTriggered(false);
		}
		m_task = null;
	}

	// adds user_time and user_cost of workflow tasks to the action arguments
	public void onaction(ActionControl actionControl, ArgumentList args)
	{
		// With no control the action is null; null matches none of the listed names, so the commit
		// path runs.
		String action = null;
		if (actionControl != null)
			action = actionControl.getAction();
		// no need to commit changes for accept and workqueue actions
		if (!("acceptworkflowtask".equals(action)
				|| "suspend_queued_task".equals(action)
				|| "unsuspend_queued_task".equals(action)
				|| "reassign_queued_task".equals(action)
				|| "unassign_queued_task".equals(action)
				|| "pull_queued_task".equals(action)
				|| "assign_queued_task".equals(action)))
		{
			// If committing is not allowed or fails, the whole action stops, including the
			// superclass action and the flag.
			if (!canCommitChanges() || !onCommitChanges())
				return;

			// only workflow tasks (type 4) carry user time and cost
			ITask task = getTaskState();
			try
			{
				if (task.getType() == 4)
				{
					IWorkflowTask workFlowtask = (IWorkflowTask)task;
					Integer userTime = workFlowtask.getUserTime();
					Double userCost = workFlowtask.getUserCost();
					// Only non-null values are added, so the action sees no "userTime" or
					// "userCost" key rather than an empty value.
					if (userTime != null)
						args.add("userTime", String.valueOf(userTime));
					if (userCost != null)
						args.add("userCost", String.valueOf(userCost));
				}
			}
			catch (DfException ex)
			{
				throw new WrapperRuntimeException(ex);
			}
		}
		// Every action that passes the commit gate, or skips it, reaches the superclass and then
		// marks the flag.
		super.onaction(actionControl, args);
		setIsOnactionTriggered(true);

			if ("acceptworkflowtask".equals(action))
			{
				// Accepting changes who owns the task, so holdTask runs again; it reuses the
				// work-queue task cached by the first lookup.
				holdTask();
			}
	}

	/**
	 * Returns wqTaskDone true after an action on a queue task when the performer is no longer the
	 * current user, when the task state is 2, or when the lookup fails; it returns false when no
	 * action ran or the task is not a queue task. If the lookup returns null, neither value is set
	 * before the superclass return.
	 */
	public void setComponentReturn()
	{
		if (isOnactionTriggered() && m_isWorkQueueTask)
		{
			try
			{
				IWorkQueueTask wqTask = getWorkQueueTask();
				if (wqTask != null)
				{
					int taskState = wqTask.getTaskState();

					// Example: after an action the performer changes from the current user to
					// someone else, so the task counts as done for this user even though its state
					// is not 2.
					if (!getCurrentLoginUsername().equals(wqTask.getPerformerName()))
					{
						// wrong workqueue task or owner has been changed
						setReturnValue(RETURN_PARAM_WQ_TASK_DONE, Boolean.TRUE);
						setCanSetGetNextTaskClientEvent(Boolean.TRUE);
					} // checks to see if task is done
					else if (taskState == 2)
					{
						setReturnValue(RETURN_PARAM_WQ_TASK_DONE, Boolean.TRUE);
						setCanSetGetNextTaskClientEvent(Boolean.TRUE);
					}
					else
					{
						setReturnValue(RETURN_PARAM_WQ_TASK_DONE, Boolean.FALSE);
						setCanSetGetNextTaskClientEvent(Boolean.FALSE);
					}
				}
			}
			catch (DfException e)
			{
				// assume the task is done so the "Get next task" button is not blocked
				setReturnValue(RETURN_PARAM_WQ_TASK_DONE, Boolean.TRUE);
				setCanSetGetNextTaskClientEvent(Boolean.TRUE);
			}
		}
		else
		{
			setReturnValue(RETURN_PARAM_WQ_TASK_DONE, Boolean.FALSE);
			setCanSetGetNextTaskClientEvent(Boolean.FALSE);
		}

		super.setComponentReturn();
	}

	/**
	 * Publishes task attributes as context strings, keyed by task type; any type other than 1, 2,
	 * 4 or 8 throws. For workflow tasks it also sets m_wqName as a side effect.
	 */
	protected void updateContext()
	{
		try
		{
			Context context = getContext();
			ITask task = getTaskState();

			context.set("objectId", m_taskId);
			switch (task.getType())
			{
				case 1:
					context.set("type", "dm_notification");
					context.set("routerId", task.getWorkflowId().toString());
					break;

				case 2:
					context.set("type", "dm_queued");
					context.set("routerId", task.getWorkflowId().toString());
					break;

				case 4:
					IWorkflowTask wfTask = (IWorkflowTask) task;
					context.set("type", "dm_task");
					// canCommitChanges runs the existence query each time and may record
					// MSG_WORKITEM_NOT_FOUND, so building the context can raise that error.
					context.set("canCompleteTask", String.valueOf(canCommitChanges()));
					context.set("isManual", String.valueOf(wfTask.isManualTransition()));
					context.set("isDelegable", String.valueOf(wfTask.isDelegable()));
					context.set("isRepeatable", String.valueOf(wfTask.isRepeatable()));
					context.set("isFailedAutoTask", String.valueOf(wfTask.isFailedAutoTask()));
					context.set("hasForwardPaths", String.valueOf(wfTask.hasForwardActivities()));
					context.set("hasRejectPaths", String.valueOf(wfTask.hasRejectActivities()));
					context.set("isGroupOwned", String.valueOf(wfTask.isGroupOwned()));
					context.set("witemId", wfTask.getItemId().toString());
					context.set("runtimeState", String.valueOf(wfTask.getRuntimeState()));
					context.set("performer", wfTask.getPerformerName());
					context.set("hasEmptyMandatoryPkg", String.valueOf(WorkflowUtil.hasEmptyMandatoryPackage(wfTask)));

					// queue name is empty if the workitem type has no a_wq_name attribute
					try
					{
						IDfWorkitem workitem = (IDfWorkitem) getDfSession().getObject(wfTask.getItemId());
						m_wqName = doesWorkItemHaveAttr(workitem,"a_wq_name") ? workitem.getString("a_wq_name") : "";
						context.set("queueName", m_wqName);
					}
					catch (DfException dfexc)
					{
						throw new WrapperRuntimeException(dfexc);
					}

					int taskState = wfTask.getTaskState();
					// canAcquireTask is false for task states 1, 2 and 3 and true for any other
					// state.
					context.set("canAcquireTask",
							String.valueOf((taskState == 3
							|| taskState == 1
							|| taskState == 2) ? false : true));

					break;

				case 8:
					context.set("type", "dm_router_task");
					context.set("canCompleteTask", String.valueOf(canCommitChanges()));
					break;

				default:
					throw new WrapperRuntimeException("Unknown task type: " + task.getType());
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException(ex);
		}
	}

	// check the task item not exist for task that is not acquired but now has been acquired by other user in parallel,
	// or other user doing the done_and_release, reassign, and so on.
	protected boolean isTaskExist()
	{
		boolean result = false;
		IDfCollection coll = null;
		IDfSession session = null;
		IDfSessionManager sMgr = null;
		IDfSessionManager local_IDfSessionMgr = null;
		try{
			IDfSession httpIDfSession = getDfSession();
			String taskDocbase = httpIDfSession.getObject(new DfId(m_taskId)).getString("source_docbase") ;
			IDfSessionManager httpIDfSessionMgr = SessionManagerHttpBinding.getSessionManager();
			String currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
			// An empty source_docbase means the task lives in the current docbase.
			if (taskDocbase == null || taskDocbase.length() == 0)
				taskDocbase = currentDocbase;

			if (!SessionManagerHttpBinding.isConnectedToDocbase(taskDocbase)){
				IDfClientX clientX = DfcUtils.getClientX();
				IDfClient client = clientX.getLocalClient();
				local_IDfSessionMgr = client.newSessionManager();
				IDfLoginInfo li = httpIDfSessionMgr.getIdentity(currentDocbase);
				local_IDfSessionMgr.setIdentity(taskDocbase, li);
				sMgr = local_IDfSessionMgr;

			} else {
				sMgr = httpIDfSessionMgr;
			}

			session= (IDfSession)sMgr.getSession(taskDocbase) ;
			IDfClientX clientX = DfcUtils.getClientX();
			IDfQuery query = clientX.getQuery();
			query.setDQL("SELECT task_state,item_type,delete_flag FROM dmi_queue_item"
				+ " WHERE r_object_id='"
				+ m_taskId.replace("'", "''") + "'");
			coll = query.execute(session, IDfQuery.DF_READ_QUERY);
			result = coll.next();
			if (result)
			{
				String taskState = coll.getString("task_state");

				result = taskState == null
						|| (!taskState.equals("finished") && !coll.getBoolean("delete_flag"));
				if (result && taskState != null)
				{
					String itemType = coll.getString("item_type");
					if (itemType != null && itemType.equals("automatic"))
						if (taskState.equals("acquired"))
							result = false;
				}
			}
		}
		catch (DfException ex)
		{
			// Returns the result reached before the failure; the finally block still closes the
			// collection and releases the session first.
			return result;
		}
		finally
		{
			if (coll != null)
				try
				{
					coll.close();
				}
				catch (DfException ex)
				{}
			// The session goes back to whichever manager produced it, either the HTTP-bound one or
			// the local one.
			if (session != null)
				sMgr.release(session);
		}
		return result;
	}

	/**
	 * Returns the holder only when it differs from the performer; no queue task, an empty holder
	 * or a holder equal to the performer all give null.
	 */
	public String getHeldBy()
	{
		try
		{
			IWorkQueueTask wqTask = getWorkQueueTask();
			if (wqTask == null)
				return null;

			String heldBy = wqTask.getHeldBy();
			if (heldBy == null || heldBy.length() <= 0 || heldBy.equals(wqTask.getPerformerName()))
				return null;
			return heldBy;
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException(ex);
		}
	}

	protected void setIsOnactionTriggered(boolean value)
	{
		m_bOnAction = value;
	}

	protected boolean isOnactionTriggered()
	{
		return m_bOnAction;
	}

	/**
	 * Clears the action flag whatever the result. For an accepted workflow task it switches
	 * m_taskId to the workitem's current queue item id; m_task is not reset here and is reloaded
	 * from the new id after onRefreshData clears it.
	 */
	public void onAcceptReturn(String container, boolean acceptResult, Map functionArguments)
	{
		setIsOnactionTriggered(false);

		if (!acceptResult)
			return;

		try
		{
			ITask task = getTaskState();
			if (task.getType() == 4)
			{
				IDfQueueItem qitem = (IDfQueueItem) getDfSession().getObject(new DfId(m_taskId));
				m_taskId = qitem.getWorkitem().getQueueItemId().toString();
			}
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException(ex);
		}
	}

	/**
	 * For MSG_TITLE, appends ": " and the contained component's own title when it is non-empty;
	 * for example, a container title "Tasks" and a component title "Review" give "Tasks: Review".
	 */
	public String getString(String key)
	{
		String title = super.getString(key);
		if (key.equals("MSG_TITLE"))
		{
			Component component = getContainedComponent();
			if (component != null)
			{
				StringBuffer buffer = new StringBuffer(64);
				buffer.append(title);
				String taskTitle = component.getString(key);
				if (taskTitle != null && taskTitle.length() > 0)
					buffer.append(": ").append(component.getString(key));
				title = buffer.toString();
			}
		}

		return title;
	}

	/**
	 * Created once and bound to the current docbase; a creation failure is rethrown unchecked.
	 */
	protected IInbox getInboxService()
	{
		if (m_inboxService == null)
		{
			try
			{
				IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
				IDfClient client = DfClient.getLocalClient();
				m_inboxService = (IInbox) client.newService(IInbox.class.getName(),
						sMgr);
				m_inboxService.setDocbase(getCurrentDocbase());
			}
			catch (DfException ex)
			{
				throw new WrapperRuntimeException(ex);
			}
		}
		return m_inboxService;
	}

	/**
	 * Null means the role has not been checked yet, so the role lookup runs at most once per
	 * container.
	 */
	private Boolean m_isWorkQueueProcessor = null;
	/**
	 * Set by holdTask when the task passes canHoldTask.
	 */
	private boolean m_isWorkQueueTask = false;
	private boolean isWorkQueueProcessor()
	{
		if (m_isWorkQueueProcessor == null)
		{
			m_isWorkQueueProcessor = RoleService.isUserAssignedRole(null, WORKQUEUE_PROCESSOR_ROLE, null, getContext());
		}
		return m_isWorkQueueProcessor.booleanValue();
	}

	/**
		returns Workqueue service.
		returns null
		1: if user doesn't have the workqueue processor role,
		2: if the service could not be created.
	 */
	protected IWorkQueueMgmt getWorkQueueService()
	{
		// Users without the processor role always get null.
		if (!isWorkQueueProcessor())
			return null;

		if (m_wqMgr == null)
		{
			try
			{
				IDfSessionManager sessionMgr = SessionManagerHttpBinding.getSessionManager();
				// A creation failure is swallowed and m_wqMgr stays null, so creation is tried
				// again on the next call.
				m_wqMgr = (IWorkQueueMgmt) DfClient.getLocalClient().newService(IWorkQueueMgmt.class.getName(), sessionMgr);
				m_wqMgr.setDocbase(getCurrentDocbase());
			}
			catch (DfException ex)
			{}
		}
		return m_wqMgr;
	}

	/**
	 * When the queue item no longer exists, records MSG_WORKITEM_NOT_FOUND as both the return
	 * error and a non-fatal error and returns false; otherwise the page must not be read-only and
	 * the superclass must also allow committing.
	 */
	public boolean canCommitChanges()
	{
		boolean canCommitChanges = false;
		if (isTaskExist())
			canCommitChanges = !m_readOnly && super.canCommitChanges();
		else
		{
			setReturnError("MSG_WORKITEM_NOT_FOUND", null, null);
			WebComponentErrorService.getService().setNonFatalError(this,
					"MSG_WORKITEM_NOT_FOUND", null);
		}

		return canCommitChanges;
	}

	/**
	 * Queue name from the workitem's a_wq_name, set in updateContext; it stays null until then, so
	 * queue-role checks fail before the first render.
	 */
	private String m_wqName = null;
	/**
	 * Set by holdTask and checked in canCommitChanges.
	 */
	private boolean m_readOnly = false;

	// Task Manager Action Button Panel Control names
	public static final String REJECT_BUTTON_PANEL_CONTROL_NAME = "__REJECT_BUTTON_PANEL_CONTROL_NAME";
	public static final String FORWARD_BUTTON_PANEL_CONTROL_NAME = "__FORWARD_BUTTON_PANEL_CONTROL_NAME";
	public static final String DELEGATE_BUTTON_PANEL_CONTROL_NAME = "__DELEGATE_BUTTON_PANEL_CONTROL_NAME";
	public static final String REPEAT_BUTTON_PANEL_CONTROL_NAME = "__REPEAT_BUTTON_PANEL_CONTROL_NAME";
	public static final String SUSPEND_BUTTON_PANEL_CONTROL_NAME = "__SUSPEND_BUTTON_PANEL_CONTROL_NAME";
	public static final String UNSUSPEND_BUTTON_PANEL_CONTROL_NAME = "__UNSUSPEND_BUTTON_PANEL_CONTROL_NAME";
	public static final String PULLTASK_BUTTON_PANEL_CONTROL_NAME = "__PULLTASK_BUTTON_PANEL_CONTROL_NAME";
	public static final String ASSIGN_BUTTON_PANEL_CONTROL_NAME = "__ASSIGN_BUTTON_PANEL_CONTROL_NAME";
	public static final String REASSIGN_BUTTON_PANEL_CONTROL_NAME = "__REASSIGN_BUTTON_PANEL_CONTROL_NAME";
	public static final String UNASSIGN_BUTTON_PANEL_CONTROL_NAME = "__UNASSIGN_BUTTON_PANEL_CONTROL_NAME";
	public static final String FINISH_BUTTON_PANEL_CONTROL_NAME = "__FINISH_BUTTON_PANEL_CONTROL_NAME";
	public static final String ACCEPT_BUTTON_PANEL_CONTROL_NAME = "__ACCEPT_BUTTON_PANEL_CONTROL_NAME";
	public static final String WF_TASK_ACTION_BUTTONS_PANEL = "__WF_TASK_ACTION_BUTTONS_PANEL";
	public static final String WF_AUTO_TASK_ACTION_BUTTONS_PANEL = "__WF_AUTO_TASK_ACTION_BUTTONS_PANEL";
	public static final String ROUTER_TASK_ACTION_BUTTONS_PANEL = "__ROUTER_TASK_ACTION_BUTTONS_PANEL";
	public static final String NOTIFICATION_ACTION_BUTTONS_PANEL = "__NOTIFICATION_ACTION_BUTTONS_PANEL";

	//return-value keys
	public final String RETURN_PARAM_WQ_TASK_DONE = "wqTaskDone";

	// support for webtop workflow tasks process variables
	private boolean m_hasProcessVariable = false;
	/**
	 * Set alongside wqTaskDone in setComponentReturn.
	 */
	private boolean m_canSetGetNextTaskClientEvent = false;

	/**
	 * Name of the tab that hideProcessVariableTab hides and disables.
	 */
	private final String PROVAR_COMPONENT_ID = "taskprocessvariables";

	/**
	 * MessageFormat turns each '' into a single quote and {0} into the attribute name, so
	 * "a_wq_name" gives name = 'dmi_workitem' AND any attr_name = 'a_wq_name'.
	 */
	private static final String WORKITEM_HAS_ATTR_QUERY = "SELECT 1 AS the_count FROM dm_type where name = ''dmi_workitem'' AND any attr_name = ''{0}''";
	/**
	 * Uses the object's own attribute check when the workitem comes from the session's docbase,
	 * and otherwise queries the type definition in the workitem's docbase. Example: session
	 * docbase id "12" and object-id docbase id "c" both parse to 12, so the local path is taken.
	 */
	private boolean doesWorkItemHaveAttr(IDfWorkitem workitem, String attrName) throws DfException
	{
		boolean hasAttr = false;
		IDfSession session = workitem.getSession();
		IDfId cachedWorkItemId = workitem.getObjectId();
		// the object id carries its docbase id in hex
		if (Integer.parseInt(session.getDocbaseId()) == Integer.parseInt(cachedWorkItemId.getDocbaseId(), 16)) {
			hasAttr = workitem.hasAttr(attrName);
		}
		else {
			IDfTypedObjectInternal workItemInternal = (IDfTypedObjectInternal)workitem;
			IDfQuery query = buildWorkItemHasAttrQry(attrName);
			IDfCollection coll = workItemInternal.executeDocbaseScopedQuery(cachedWorkItemId, query, IDfQuery.DF_READ_QUERY);
			try {
				// No returned row leaves hasAttr false.
				if (coll.next()) {
					int the_count = coll.getInt("the_count");
					hasAttr = the_count > 0;
				}
			}
			finally {
				WorkflowUtil.closeCollection(coll);
			}
		}
		return hasAttr;
	}

	private IDfQuery buildWorkItemHasAttrQry(String attrName) {
		Object[] params = { attrName };
		String DQL = MessageFormat.format(WORKITEM_HAS_ATTR_QUERY, params);
		IDfClientX clientx = DfcUtils.getClientX();
		IDfQuery query = clientx.getQuery();
		query.setDQL(DQL);
		return query;
	}

	public void setHasProcessVariable(boolean value)
	{
		m_hasProcessVariable = value;
	}

	public boolean hasProcessVariables()
	{
		return m_hasProcessVariable;
	}

	/**
	 * Hides the process-variable tab for non-workflow tasks and for workflow tasks whose activity
	 * has no visible variables, and records the result for hasProcessVariables.
	 */
	protected void setProcessVariableTab()
	{
		ITask task = getTaskState();
		try
		{
			if (task.getType() == 4)
			{
				IWorkflowTask wfTask = (IWorkflowTask)task;
				IDfWorkitemEx workitem = (IDfWorkitemEx)getDfSession().getObject(wfTask.getItemId());
				setHasProcessVariable(hasProcessVar(workitem));
				if (!hasProcessVariables())
					hideProcessVariableTab();
			}
			else
				hideProcessVariableTab();
		}
		catch (DfException ex)
		{
			throw new WrapperRuntimeException(ex);
		}
	}

	/**
	 * Returns false when the session reports no SDT support; otherwise true only when the activity
	 * lists at least one visible variable name.
	 */
	private boolean hasProcessVar(IDfWorkitemEx workitem) throws DfException
	{
		// get activity variables
		if (!WorkflowUtil.isSDTSupported(getDfSession()))
			return false;

		boolean actHasAttr = false;
		IDfActivityEx act = (IDfActivityEx)workitem.getActivity();
		String[] attrNames = act.getVisibleVariableNames();
		if (attrNames.length > 0)
			actHasAttr = true;
		return actHasAttr;
	}

	/**
	 * Every tab whose name matches the process-variable id is both hidden and disabled, so it
	 * cannot be selected.
	 */
	private void hideProcessVariableTab()
	{
		Tabbar tabbar = (Tabbar) getControl("tabs", Tabbar.class);
		Iterator tabs = tabbar.getTabs();
		while (tabs.hasNext())
		{
			Tab tab = (Tab) tabs.next();
			if (tab.getName().equals(PROVAR_COMPONENT_ID))
			{
				tab.setVisible(false);
				tab.setEnabled(false);
			}
		}
	}

	protected boolean canSetGetNextTaskClientEvent()
	{
		return m_canSetGetNextTaskClientEvent;
	}

	protected void setCanSetGetNextTaskClientEvent(boolean value)
	{
		m_canSetGetNextTaskClientEvent = value;
	}

	/**
	 * Switches the current component to each visible tab so initContainedComponent initializes it,
	 * then restores the originally contained component; a tab with an empty name leaves the
	 * previous component current for that pass.
	 */
	protected void initAllVisibleComponents(Tabbar tabbar)
	{
		String currentComp = getContainedComponent().getComponentId();
		Iterator tabs = tabbar.getTabs();
		while (tabs.hasNext())
		{
			Tab tab = (Tab) tabs.next();
			if (tab != null && tab.isVisible())
			{
				setCurrentComponent(tab.getName());
				initContainedComponent();
			}
		}

		setCurrentComponent(currentComp);
	}
}
