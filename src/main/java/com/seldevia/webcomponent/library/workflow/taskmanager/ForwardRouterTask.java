/*
 * Drives the forward screen for a router task. At init, updateControls shows or hides panels
 * depending on whether the router is an end task or a regular one, and binds the next-router grid
 * when several next tasks can be chosen. onCommitChanges then validates the message, path
 * selection and sign-off password, writes them to the task, forwards it and may destroy the
 * router. The paths read during commit stay in m_nextPaths so each render passes them back to the
 * next-path checkboxes.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.inbox.IRouterTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;

public class ForwardRouterTask extends RouterTaskActionComponent
{
    // Member Variables
    private IDfList m_nextPaths;

    // Constants
    public static final String ROUTER_DESTROY_CHOICE_RADIO_CONTROL_NAME = "__ROUTER_DESTROY_CHOICE_RADIO_CONTROL_NAME";
    public static final String ROUTER_DESTROY_CHOICE_PANEL_CONTROL_NAME = "__ROUTER_DESTROY_CHOICE_PANEL_CONTROL_NAME";

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        updateControls();
    }

    public void onRender()
    {
        super.onRender();
        // m_nextPaths is null until a commit reads a selection. It keeps that selection after a
        // rejected commit, such as one where no path was chosen.
        updateNextPathCheckboxes(m_nextPaths, "__NEXT_ROUTER_CHECKBOX_CONTROL_NAME");
    }

    public boolean onCommitChanges()
    {
        boolean ok = false;
        IRouterTask task = null;
        try
        {
            // The parent's commit runs first; if it returns false, nothing is written to the task
            // and false is returned.
            ok = super.onCommitChanges();
            if (ok)
            {
                // Collect user-entered values.
                task = getRouterTask();
                String message = readRouterMessageValue();
                // A 300-character message is rejected with "300" shown in the error, and the task
                // is not forwarded.
                if (message.length() > 255)
                {
                    setErrorMessage("MSG_ROUTER_MSG_TOO_LONG", new Object[] { Integer.toString(message.length()) });
                    return false;
                }
                task.setMessageText(message);
                Control pathsPanel = getControl("__NEXT_ROUTER_LIST_PANEL_CONTROL_NAME");
                // updateControls hides this panel for end routers and for regular routers without
                // a multi-task type-3 choice. In those cases the task's next tasks are left as
                // they are.
                if (pathsPanel != null && pathsPanel.isVisible())
                {
                    m_nextPaths = readPathsSelected(task.getNextTasksList());
                    // Check on contents of m_nextPaths.
                    if (m_nextPaths.getCount() == 0)
                    {
                        setErrorMessage("MSG_FORWARD_PATH_MUST_BE_SELECTED");
                        return false;
                    }
                    task.setNextTasks(m_nextPaths);
                }
                if (task.isSignOffRequired())
                {
                    task.setSignoffPassword(readSignOffPasswordValue());
                }

                // OK. Forward away.
                task.forwardTask();
                boolean destroy = false;
                Radio r = (Radio) getControl(ROUTER_DESTROY_CHOICE_RADIO_CONTROL_NAME);
                if (r != null)
                {
                    // updateControls sets this radio to true, so destroy stays true unless the
                    // user changes it.
                    destroy = r.getValue();
                }
                if (destroy)
                {
                    task.destroyRouter();
                }

                // Indicate a global message for success.
                Object[] nls = {super.getString("MSG_OBJECT")};
                setMessage("MSG_ROUTER_FORWARD_SUCCESS", nls);
            }
        }
        catch (DfException e)
        {
            // The task's error status is read here to tell a bad password from other failures. A
            // DfException from getErrorStatus itself is rethrown unchecked.
            try
            {
                // Error status 1 means an incorrect sign-off password.
                if (task.getErrorStatus() == 1)
                {
                    ok = false;
                    // Indicate a wrong password on screen.
                    setErrorMessage("MSG_INCORRECT_PASSWORD");
                    return ok;
                }
                else
                {
                    // We have an unexpected error. Just pass along.
                    setErrorMessage("MSG_UNEXPECTED_ERROR", new Object[] { e.getMessage() }, e);
                    return false;
                }
            }
            catch (DfException ex)
            {
                throw new WrapperRuntimeException(ex);
            }
        }

        return ok;
    }

    protected void updateControls()
    {
        try
        {
            IRouterTask task = getRouterTask();

            // Make superfluous controls invisible
            String task_type = task.getString("task_type");
            if (task_type.equals("end"))
            {
                // This is a DESTROY router task
                getControl("__ROUTER_MESSAGE_TEXT_AREA_PANEL_CONTROL_NAME", Panel.class).setVisible(false);
                getControl("__NEXT_ROUTER_LIST_PANEL_CONTROL_NAME", Panel.class).setVisible(false);
            }
            else
            {
                // This is a REGULAR router task.
                getControl(ROUTER_DESTROY_CHOICE_PANEL_CONTROL_NAME, Panel.class).setVisible(false);
                int nextTasksType = task.getNextTasksType();
                // The grid gets a result set only for type 3 with more than one candidate. With a
                // single candidate or another type, the list panel is hidden.
                if (nextTasksType == 3 && task.getNextTasksList().getCount() > 1)
                {
                    ((Datagrid) getControl("__NEXT_ROUTER_DATAGRID_CONTROL_NAME", Datagrid.class)).getDataProvider()
                            .setScrollableResultSet(
                                    new ScrollableResultSetAdapter(new NextRouterTasksResultSet(getDfSession(), task, 0)));
                }
                else
                {
                    getControl("__NEXT_ROUTER_LIST_PANEL_CONTROL_NAME", Panel.class).setVisible(false);
                }
            }
            ((Radio) getControl(ROUTER_DESTROY_CHOICE_RADIO_CONTROL_NAME, Radio.class)).setValue(true);
            updateSignoffPanel();
        }
        catch (DfException e)
        {
            // A DfException while reading the task is rethrown unchecked, because onInit declares
            // no checked exceptions.
            throw new WrapperRuntimeException(e);
        }
    }
}
