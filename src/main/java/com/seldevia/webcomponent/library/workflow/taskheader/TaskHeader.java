/*
 * Fills the icon, labels, panels and bookmark of a header for either a workflow process being
 * started or an inbox task, choosing between the two from the object id passed to onInit. Process
 * values come from the StartWorkflowState held by the top form. Task values come from the ITask
 * held by the top form, plus the workflow and process objects fetched through the session. The top
 * form must implement the container interface that matches the id. Date labels receive epoch
 * milliseconds as decimal strings, not formatted text.
 */
package com.seldevia.webcomponent.library.workflow.taskheader;

import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.BookmarkLink;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.drl.DRLComponent;
import com.seldevia.webcomponent.library.workflow.EventNamesLookup;
import com.seldevia.webcomponent.library.workflow.startworkflow.IStartWorkflowContainer;
import com.seldevia.webcomponent.library.workflow.startworkflow.StartWorkflowState;
import com.seldevia.webcomponent.library.workflow.taskmanager.ITaskStateContainer;

import java.util.Date;

public class TaskHeader extends Component
{
    /**
     * Value of the taskName argument; when it is non-empty, it overrides every name read from the
     * task in updateControlsTask.
     */
    private String m_taskName;
    public static final String DOCBASE_ICON_CONTROL_NAME = "__DOCBASE_ICON_CONTROL_NAME";
    public static final String TASK_NAME_CONTROL_NAME = "__TASK_NAME_CONTROL_NAME";
    public static final String TASK_SENT_DATE_CONTROL_NAME = "__TASK_SENT_DATE_CONTROL_NAME";
    public static final String TASK_DUE_DATE_CONTROL_NAME = "__TASK_DUE_DATE_CONTROL_NAME";
    public static final String TASK_DUE_DATE_PANEL_CONTROL_NAME = "__TASK_DUE_DATE_PANEL_CONTROL_NAME";
    public static final String TASK_SENDER_CONTROL_NAME = "__TASK_SENDER_CONTROL_NAME";
    public static final String TASK_TYPE_CONTROL_NAME = "__TASK_TYPE_CONTROL_NAME";
    public static final String TASK_DESCR_CONTROL_NAME = "__TASK_DESCR_CONTROL_NAME";
    public static final String TASK_DESCR_PANEL_CONTROL_NAME = "__TASK_DESCR_PANEL_CONTROL_NAME";
    public static final String TASK_INSTR_PANEL_CONTROL_NAME = "__TASK_INSTR_PANEL_CONTROL_NAME";
    public static final String TASK_INSTR_CONTROL_NAME = "__TASK_INSTR_CONTROL_NAME";

    /**
     * Fills the controls for the process or task case, then points the bookmark at the object's
     * DRL. A DfException from the update or the DRL step is rethrown unchecked as a
     * WrapperRuntimeException. A missing objectId makes startsWith throw a NullPointerException,
     * which is not caught here.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        m_taskName = args.get("taskName");

        String objectId = args.get("objectId");
        try
        {
            // process object ids start with the type tag 0x4b
            boolean isProcess = objectId.startsWith(Integer.toHexString(75));

            // Integer.toHexString yields lowercase "4b" and startsWith is case-sensitive, so an id
            // beginning "4B" takes the task path.
            if (isProcess)   {
                updateControlsProcess();
            }
            else {
                updateControlsTask();
            }

            BookmarkLink bl = (BookmarkLink)getControl("bookmark", BookmarkLink.class);
            bl.setHREF(DRLComponent.constructDRL(
                    objectId,
                    null,
                    null,
                    this));
            // The desktop name needs the inbox task, so it is only set on the task path. A failure
            // to read the name is swallowed, and the bookmark keeps the HREF already set.
            if (!isProcess)  {
                // use the task name as the bookmark's desktop name
                try
                {
                	bl.setDesktopName(getInboxTask().getTaskName());
            	}
	            catch (DfException ex)
  	          {
    	            // leave the desktop name unset
        	    }
        	}
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }

    /**
     * With no task to read, the sent date is the current clock time in epoch milliseconds and the
     * sender is the session user. The due date label is hidden and disabled, while the task path
     * hides the whole panel instead.
     */
    protected void updateControlsProcess()
        throws DfException
    {
        StartWorkflowState workflowState = getWorkflowState();

        DocbaseIcon dbIcon = (DocbaseIcon)getControl(DOCBASE_ICON_CONTROL_NAME, DocbaseIcon.class);
        dbIcon.setType("dm_process");

        Label taskNameLabel = (Label)getControl(TASK_NAME_CONTROL_NAME, Label.class);
        taskNameLabel.setLabel(workflowState.getProcessName());

        Label taskSentDateLabel = (Label)getControl(TASK_SENT_DATE_CONTROL_NAME, Label.class);
        taskSentDateLabel.setLabel(Long.toString((new Date()).getTime()));

        Label taskSenderLabel = (Label)getControl(TASK_SENDER_CONTROL_NAME, Label.class);
        taskSenderLabel.setLabel(getDfSession().getUser(null).getUserName());

        Label taskTypeLabel = (Label)getControl(TASK_TYPE_CONTROL_NAME, Label.class);
        // The type label reuses the same dm_task resource string as an ordinary task.
        taskTypeLabel.setLabel(getString("dm_task"));

        Label taskDueDateLabel = (Label)getControl(TASK_DUE_DATE_CONTROL_NAME, Label.class);
        taskDueDateLabel.setVisible(false);
        taskDueDateLabel.setEnabled(false);

    }

    /**
     * Maps the task's numeric type to a tag that serves both as the icon type and as the resource
     * key for the type label. It then fills the name, dates and sender, and for type 4 only, the
     * description and instructions from the workflow and its process.
     */
    protected void updateControlsTask()
        throws DfException
    {
        ITask inboxTask = getInboxTask();

        String taskType = null;
        int iTaskType = inboxTask.getType();
        // Types 1 and 2 share the notification tag. Any value other than 1, 2, 4 or 8 leaves
        // taskType null, and that null is passed to both setType and getString.
        switch (iTaskType)
        {
        case 1:
        case 2:
            taskType = "dm_notification";
            break;
        case 4:
            taskType = "dm_task";
            break;
        case 8:
            taskType = "dm_router_task";
            break;
        default:
            break;
        }

        DocbaseIcon dbIcon = (DocbaseIcon)getControl(DOCBASE_ICON_CONTROL_NAME, DocbaseIcon.class);
        dbIcon.setType(taskType);

        Label taskNameLabel = (Label)getControl(TASK_NAME_CONTROL_NAME, Label.class);
        // Name precedence is the taskName argument, then the task's own name, then the localized
        // name of its event attribute (or the raw event code when no localized text exists). Only
        // when the event is empty does it fall back to the item_name attribute.
        if (m_taskName != null && m_taskName.length() > 0)   {
            taskNameLabel.setLabel(m_taskName);
        }
        else
        {
            String taskName = inboxTask.getTaskName();
            if (taskName == null || taskName.length() == 0)
            {
                taskName = inboxTask.getString("event");  // item_name for dm_router_task
                if (taskName != null && taskName.length() > 0)   {
                    // try to get the name of the event from the user-friendly resources
                    String eventName = EventNamesLookup.getString(taskName, LocaleService.getLocale());
                    if (eventName == null || eventName.length() == 0)   {
                        // leave the event code as the task name
                    }
                    else  {
                        taskName = eventName;
                    }
                }
                else  {
                    taskName = inboxTask.getString("item_name");
                }
            }
            taskNameLabel.setLabel(taskName);
        }

        Label taskSentDateLabel = (Label)getControl(TASK_SENT_DATE_CONTROL_NAME, Label.class);
        IDfTime timeSent = inboxTask.getDateSent();
        // A null sent date yields an empty label; otherwise the label holds the date as decimal
        // epoch milliseconds.
        taskSentDateLabel.setLabel(timeSent.isNullDate() ? "" : Long.toString(timeSent.getDate().getTime()));

        IDfTime timeDue = inboxTask.getDueDate();
        // When there is no due date, the whole due-date panel is hidden, not just its label.
        if (!timeDue.isNullDate())   {
            Label taskDueDateLabel = (Label)getControl(TASK_DUE_DATE_CONTROL_NAME, Label.class);
            taskDueDateLabel.setLabel(timeDue.isNullDate() ? "" : Long.toString(timeDue.getDate().getTime()));
        }
        else  {  // hide the Due Date panel
            Panel taskDueDatePanel = (Panel)getControl(TASK_DUE_DATE_PANEL_CONTROL_NAME, Panel.class);
            taskDueDatePanel.setVisible(false);
        }

        Label taskSenderLabel = (Label)getControl(TASK_SENDER_CONTROL_NAME, Label.class);
        taskSenderLabel.setLabel(inboxTask.getSentBy());

        Label taskTypeLabel = (Label)getControl(TASK_TYPE_CONTROL_NAME, Label.class);
        taskTypeLabel.setLabel(getString(taskType));

        // task-specific controls
        if (iTaskType == 4)   {
            Label taskDescrLabel = (Label)getControl(TASK_DESCR_CONTROL_NAME, Label.class);
            // Only type 4 tasks are cast to IWorkflowTask. Their description is the workflow
            // object's object_name, or a fixed localized message for distribution-list tasks.
            IWorkflowTask taskWorkflow = (IWorkflowTask)inboxTask;
            if (!taskWorkflow.isDistributionListTask()) {
                taskDescrLabel.setLabel(getDfSession().getObject(taskWorkflow.getWorkflowId()).getString("object_name"));
            }
            else {
                taskDescrLabel.setLabel(getString("MSG_QUICKFLOW_TASK_DESCR"));
            }
        }
        else  {  // hide the Description panel
            Panel taskDescrPanel = (Panel)getControl(TASK_DESCR_PANEL_CONTROL_NAME, Panel.class);
            taskDescrPanel.setVisible(false);
        }

        // hide the Instructions panel for notification/router tasks
        if (iTaskType == 4)
        {
            Label taskInstrLabel = (Label)getControl(TASK_INSTR_CONTROL_NAME, Label.class);
            IWorkflowTask taskWorkflow = (IWorkflowTask)inboxTask;
            // The instructions need two session lookups, the workflow by id and then its process
            // by id, and the label shows the process title.
            IDfWorkflow workflow = (IDfWorkflow)getDfSession().getObject(taskWorkflow.getWorkflowId());
            taskInstrLabel.setLabel(getDfSession().getObject(workflow.getProcessId()).getString("title"));
        }
        else
        {
            Panel taskInstrPanel = (Panel)getControl(TASK_INSTR_PANEL_CONTROL_NAME, Panel.class);
            taskInstrPanel.setVisible(false);
        }
    }

    private ITask getInboxTask()
    {
        // get the task from the parent TaskManager
        ITaskStateContainer tsc;
        // Both getters cast the top form, so they throw ClassCastException when the header sits in
        // a form lacking the matching container interface.
        tsc = (ITaskStateContainer)getTopForm();
        return tsc.getTaskState();
    }

    private StartWorkflowState getWorkflowState()
    {
        // get the start workflow state from the top form
        IStartWorkflowContainer tsc;
        tsc = (IStartWorkflowContainer)getTopForm();
        return tsc.getStartWorkflowState();
    }
}
