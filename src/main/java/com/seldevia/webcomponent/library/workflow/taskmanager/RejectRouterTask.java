/*
 * Rejects a router task from a web form. onInit sets up the panels once, onCommitChanges checks
 * the message and the chosen paths and then calls rejectTask, and onRender redraws the next-path
 * checkboxes. m_nextPaths is shared between commit and render, so the ticks a user made survive a
 * redisplay after a validation error. Begin-type tasks hide the path panel, so commit skips path
 * selection for them.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.inbox.IRouterTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;

// Default Implementation for rejection of router task.
public class RejectRouterTask extends RouterTaskActionComponent {

	/**
	 * Paths read from the grid on the last commit; it stays null until a commit reads them.
	 */
	private IDfList m_nextPaths;

	public static final String BEGIN_ROUTER_TASK_INFO_PANEL_CONTROL_NAME = "__BEGIN_ROUTER_TASK_INFO_PANEL_CONTROL_NAME";

	public static final String ROUTER_MESSAGE_TEXT_AREA_PANEL_CONTROL_NAME = "__ROUTER_MESSAGE_TEXT_AREA_PANEL_CONTROL_NAME";
	/**
	 * Sets the visibility of panels depending on the task type and the number
	 * of previous router tasks, and fills the next router tasks grid.
	 */
	public void onInit(ArgumentList args) {
		super.onInit(args);
		updateControls();
	}

	public void onRender() {
		super.onRender();
		updateNextPathCheckboxes(m_nextPaths,
				"__NEXT_ROUTER_CHECKBOX_CONTROL_NAME");
	}

	public boolean onCommitChanges() {
		boolean processed;
		IRouterTask router = null; // for test exception status
		try {
			if (processed = super.onCommitChanges()) {
				router = getRouterTask();
				String message = readRouterMessageValue();
				// Messages over 255 characters are refused before anything is set on the task. For
				// example, a 300-character message reports "300" and leaves the task untouched.
				if (message.length() > 255) {
					setErrorMessage("MSG_ROUTER_MSG_TOO_LONG",
							new Object[] { Integer.toString(message.length()) });
					return false;
				}

				router.setMessageText(message);
				Control ctl = getControl("__NEXT_ROUTER_LIST_PANEL_CONTROL_NAME");
				// if the panel null, do nothing
				if (ctl != null && ctl.isVisible()) {
					m_nextPaths = readPathsSelected(router
							.getPreviousTasksList());
					IDfList nextTaskList = m_nextPaths;
					if (nextTaskList.getCount() == 0) {
						setErrorMessage("MSG_REJECT_PATH_MUST_BE_SELECTED");
						return false;
					} else {
						router.setNextTasks(nextTaskList);
					}
				}

				// The password is set only when sign-off is required, and it must be set before
				// rejectTask, whose failure is examined below.
				if (router.isSignOffRequired())
					router.setSignoffPassword(readSignOffPasswordValue());
				router.rejectTask();
				setMessage("MSG_ROUTER_REJECT_SUCCESS",
						new Object[] { super.getString("MSG_OBJECT") });
				return processed;
			}
		} catch (DfException ex) {
			try { // switch through the exception status
				// An error status of 1 gives the incorrect-password message. Any other value falls
				// through to the generic error, which carries the exception text.
				switch (router.getErrorStatus()) {
				case 1: // incorrect password
					setErrorMessage("MSG_INCORRECT_PASSWORD");
					return false;
				}
			} catch (DfException e) {
				throw new WrapperRuntimeException(e);
			}
			setErrorMessage("MSG_UNEXPECTED_ERROR",
					new Object[] { ex.getMessage() }, ex);
		}
		return false;
	}

	protected void updateControls() {
		try {
			IRouterTask router = getRouterTask();
			if (router.getString("task_type").equals("begin")) {
				getControl(ROUTER_MESSAGE_TEXT_AREA_PANEL_CONTROL_NAME,
						Panel.class).setVisible(false);
				getControl("__NEXT_ROUTER_LIST_PANEL_CONTROL_NAME", Panel.class)
						.setVisible(false);
			} else {
				// hide the begin router info panel
				getControl(BEGIN_ROUTER_TASK_INFO_PANEL_CONTROL_NAME,
						Panel.class).setVisible(false);
				// With more than one previous task the user chooses where the task goes back, so
				// the grid is filled. Otherwise the choice panel is hidden.
				if (router.getPreviousTasksList().getCount() > 1) {
					Datagrid datagrid = (Datagrid) getControl(
							"__NEXT_ROUTER_DATAGRID_CONTROL_NAME",
							Datagrid.class);
					NextRouterTasksResultSet resultSet = new NextRouterTasksResultSet(
							getDfSession(), router,
							1);
					datagrid.getDataProvider().setScrollableResultSet(
							new ScrollableResultSetAdapter(resultSet));
				} else {
					getControl("__NEXT_ROUTER_LIST_PANEL_CONTROL_NAME",
							Panel.class).setVisible(false);
				}
			}
			updateSignoffPanel();
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
	}
}
