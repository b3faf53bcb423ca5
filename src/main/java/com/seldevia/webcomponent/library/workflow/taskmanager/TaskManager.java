package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.client.DfIdNotFoundException;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import com.seldevia.services.workflow.inbox.IRouterTask;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.Trace;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.workflow.WorkflowFormsUtil;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Iterator;

/**
 * Component used to display the tasks contained in an inbox item.
 * It can display tasks of several types (workflow, queue, and review).
 *
 */
public class TaskManager extends Component
{
    /**
     * Task type, cached when onInit is called.
     */
    private int m_taskType;

    /**
     * On rendering completion, this flag is set.
     */
    private boolean m_bRendered = false;

    /**
     * Task form input.  Specifies the folder to save forms in within the repository.
     */
    private String m_formSaveFolderPath;

    /**
     * Identifies the form currently displayed in the xforms control.  Null represents
     * no form being displayed.
     */
    private String m_showingFormId = null;

    /**
     * Cached result telling whether there is a dmi_wf_attachment type in the docbase
     * and the UserTime/UserCost boxes are configured to be shown.
     */
    private Boolean m_isUserTimeCostSupportedAndUsed = null;

    /**
     * This is a configurable argument allow to control if we'll show UserTime/UserCost boxes on the task manager
     * component UI.
     */
    private boolean m_showUserTimeAndCost = false;

    /**
     * Maximum allowed User Cost value.
     */
    private static final String m_maxCostValue = "999999999999999999999";

    /**
     * ACL name to assign forms to when an explicit ACL isn't specified.
     */
    private String m_defaultFormACL = null;

    /**
     * The _ID fields of controls used by this component.
     */
    public static final String ATTACHMENT_COMPONENT_INCLUDE_CONTROL_NAME = "__ATTACHMENT_COMPONENT_INCLUDE_CONTROL_NAME";
    public static final String HEADER_COMPONENT_INCLUDE_CONTROL_NAME = "__HEADER_COMPONENT_INCLUDE_CONTROL_NAME";
    public static final String COMMENTS_COMPONENT_INCLUDE_CONTROL_NAME = "__COMMENTS_COMPONENT_INCLUDE_CONTROL_NAME";

    public static final String REQUIREMENTS_GRID_CONTROL_NAME = "__REQUIREMENTS_GRID_CONTROL_NAME";
    public static final String REQUIREMENTS_PANEL_CONTROL_NAME = "__REQUIREMENTS_PANEL_CONTROL_NAME";
    public static final String REQUIREMENTS_HEADER_PANEL_CONTROL_NAME = "__REQUIREMENTS_HEADER_PANEL_CONTROL_NAME";
    public static final String AUTO_ACT_OS_ERROR_TEXT_PANEL_CONTROL_NAME = "__AUTO_ACT_OS_ERROR_TEXT_PANEL_CONTROL_NAME";
    public static final String AUTO_ACT_EXEC_RESULT_TEXT_PANEL_CONTROL_NAME = "__AUTO_ACT_EXEC_RESULT_TEXT_PANEL_CONTROL_NAME";

    public static final String TASK_INSTRUCTIONS_PANEL_CONTROL_NAME = "__TASK_INSTRUCTIONS_PANEL_CONTROL_NAME";
    public static final String TASK_INSTRUCTIONS_CONTROL_NAME = "__TASK_INSTRUCTIONS_CONTROL_NAME";

    public static final String LONG_TASK_INSTRUCTIONS_PANEL_CONTROL_NAME = "__LONG_TASK_INSTRUCTIONS_PANEL_CONTROL_NAME";
    public static final String LONG_TASK_INSTRUCTIONS_CONTROL_NAME = "__LONG_TASK_INSTRUCTIONS_CONTROL_NAME";

    public static final String XFORM_PANEL_CONTROL_NAME = "__XFORM_PANEL_CONTROL_NAME";
    public static final String XFORM_CONTROL_NAME = "__XFORM_CONTROL_NAME";

    public static final String USER_TIME_NAME_TEXT_CONTROL_NAME = "__USER_TIME_NAME_TEXT_CONTROL_NAME";
    public static final String USER_COST_NAME_TEXT_CONTROL_NAME = "__USER_COST_NAME_TEXT_CONTROL_NAME";
    public static final String AUTO_ACT_OS_ERROR_TEXT_CONTROL_NAME = "__AUTO_ACT_OS_ERROR_TEXT_CONTROL_NAME";
    public static final String AUTO_ACT_EXEC_RESULT_TEXT_CONTROL_NAME = "__AUTO_ACT_EXEC_RESULT_TEXT_CONTROL_NAME";

    /**
     * Initialization code.
     */
    public void onInit(ArgumentList argList)
    {
        super.onInit(argList);

        // The task type is only obtainable from the inbox task object,
        // get it now and save in a field for later reference.
        m_taskType = getTaskType();

        // Get the argument values
        m_formSaveFolderPath = lookupString("formsavefolderpath");
        m_defaultFormACL = lookupString ("defaultformacl");
        m_showUserTimeAndCost = "true".equalsIgnoreCase(lookupString("showusertimeandcost")) ? true : false;

        // Set up a clean slate for the display
        hideForm();

        // If this is a workflow, then show a form if it exists.
        try
        {
            if (m_taskType == 4)
            {
                IWorkflowTask workflowTask = (IWorkflowTask)getInboxTask();
                String pkgName = workflowTask.getLaunchImmediatePackageName();

                if (pkgName != null && pkgName.length() > 0)
                {
                    IWorkflowTaskAttachment pkg = (IWorkflowTaskAttachment)
                        findAttachmentByName(pkgName);

                    if (pkg != null)
                    {
                        // Only the first document of the package is viewed.
                        IDfId objectId = pkg.getDocumentId(0);
						IDfId formTemplateId = pkg.getFormTemplateId();
						String stringFormTemplateId = formTemplateId==null ? null : formTemplateId.toString();
                        if (objectId != null)
                        {
                            // Create a copy of the args, then override the object ID so
                            // that it's for the form.
                            ArgumentList args = new ArgumentList(argList);
                            args.remove("objectId");
                            args.remove("type");
                            args.add("objectId", objectId.toString());
							viewAttachment(objectId.toString(), stringFormTemplateId, args);
                        }
                    }
                }
            }
        }
        catch (DfException ex)
        {
        }

        // If needed, acquire the inbox task.
        acquireTask();

        // Update the task description, requirements list, and requirement error list.
        updateControls();
       // Update context for children
        updateContext();
    }

    /**
     * Returns true if the UserTime/UserCost entry fields will be supported on
     * the Task Manager UI.
     */
    public boolean isUserTimeCostSupportedAndUsed()
    {
        boolean bReturn = false;

        try
        {
            // The result is computed once and cached. If getType throws, the cache stays null,
            // false is returned, and the lookup is retried on the next call.
            if (m_isUserTimeCostSupportedAndUsed == null)
            {
                IDfSession dfSession = getDfSession();
                boolean isWFAttachTypeDefined = (dfSession.getType("dmi_wf_attachment") != null);
                m_isUserTimeCostSupportedAndUsed = Boolean.valueOf(isWFAttachTypeDefined && m_showUserTimeAndCost);
                // if "dmi_wf_attachment" object type does not exist in a docbase
                // or it does but "showUserTimeAndCost" argument is false
                // then do not show UserTime/UseCost fields on the UI
            }

            bReturn = m_isUserTimeCostSupportedAndUsed.booleanValue();
        }
        catch (DfException ex)
        {
        }
        return bReturn;
    }

    /**
     * Dispatches a component to view the specified attachment, if possible.
     */
    protected void viewAttachment(String objectId, String formTemplateId, ArgumentList args)
    {
        if (objectId == null || objectId.length() == 0)
            return;

        // If this is a form instance, show it in the forms control
        IDfSession dfSession = getDfSession();
        boolean bIsForm = false;
        try
        {
            bIsForm = WorkflowFormsUtil.isFormInstance(dfSession, objectId);
        }
        catch (DfException ex)
        {
        }

        // If it's not a form or a portal environment then we'll just dispatch the viewer to handle viewing,
        // otherwise do the form viewing.
        boolean bDispatch = true;
        // In a portal environment a form is always handed to the view action, the same as a
        // non-form.
        if (bIsForm && !EnvironmentService.getEnvironment().isPortalEnvironment())
        {
            if (WorkflowFormsUtil.canExecuteExistingForms(args, getContext(), this) == true)
            {
                bDispatch = false;

                // The form is opened read-only when another user holds the lock or the current
                // user lacks write permission.
                boolean bReadOnly = WorkflowFormsUtil.isLockedByOtherUser(objectId, this) ||
                !WorkflowFormsUtil.hasWritePermissionOnForm(objectId, this);

                // Don't lock yet, because this is an attachment that may or may not be edited
                showForm(objectId, formTemplateId, bReadOnly, false);
            }
            else
                setErrorMessage("MSG_ERROR_NOT_FORM_USER");
        }

        if (bDispatch == true)
        {
            // When no arguments are passed, a minimal list holding only the object ID is built.
            if (args == null)
            {
                args = new ArgumentList();
                args.add("objectId", objectId);
            }

            ActionService.execute("view", args, new Context(), this, null);
        }
    }

    /**
     * Searches for an attachment matching the specified name and returns it, if found.
     */
    protected final IWorkflowTaskAttachment findAttachmentByName(String pkgName)
        throws DfException
    {
        IWorkflowTaskAttachment att = null;

        IWorkflowTask workflowTask = (IWorkflowTask)getInboxTask();
        IDfList attList = workflowTask.getAttachments();
        int count = attList.getCount();
        for(int i = 0; i < count; i++)
        {
            IWorkflowTaskAttachment attCandidate = (IWorkflowTaskAttachment)attList.get(i);

            // The first attachment whose package name matches wins. A null package name on an
            // attachment would throw here.
            if(attCandidate.getPackageName().equals(pkgName))
            {
                att = attCandidate;
                break;
            }
        }

        return att;
    }

    private void updateContext()
    {
        Context c = getContext();
        c.set("formsavefolderpath", m_formSaveFolderPath);
        c.set("defaultformacl", m_defaultFormACL);
    }

    /**
     * Returns the integer designated as the type for this component.
     */
    public int getTaskType()
    {
        try
        {
            ITask task = getInboxTask();
            return task.getType();
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }

    /**
     * Updates the values of the configurable controls on this component.
     */
    protected void updateControls()
    {
        updateInstructionsField();
        updateRequirementsDatagrid();
        updateAutomaticActivityErrorDatagrid();
    }

    /**
     * Reads the task instructions from the inbox task object and sets it to the
     * instructions panel.
     */
    protected void updateInstructionsField()
    {
        try
        {
            ITask task = getInboxTask();
            if (m_taskType == 4)
            {
                String fullInstructions = ((IWorkflowTask)task).getFullInstructions();
                Label cont = (Label)getControl(TASK_INSTRUCTIONS_CONTROL_NAME, Label.class);
                cont.setLabel(fullInstructions);
            }
            else
            {
                Panel cont = (Panel)getControl(LONG_TASK_INSTRUCTIONS_PANEL_CONTROL_NAME, Panel.class);
                cont.setVisible(false);

                Label lbl = (Label)getControl(TASK_INSTRUCTIONS_CONTROL_NAME, Label.class);
                lbl.setLabel(getEventMessage(task));
            }
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }

    /**
     * Handle the special workflow abort.
     */
    protected String getEventMessage(ITask task)
    throws DfException
    {
        String eventLabel = null;
        // The abort message is used only for a type 1 task whose event is dm_abortworkflow and
        // whose item ID starts with "4d". Every other case falls back to the plain "message"
        // attribute. getString("event") is dereferenced directly, so a null event would throw
        // here.
        if (task.getType() == 1 && task.getString("event").equals("dm_abortworkflow") && task.getItemId() != null && task.getItemId().toString().startsWith("4d"))
        {
            // The four values fill placeholders {0} to {3} of MSG_ABORT_WORKFLOW_EVENT, in this
            // order: item name, item ID, sender and date sent.
            Object[] params = new Object[4];
            params[0] = task.getString("item_name");
            params[1] = task.getItemId().toString();
            params[2] = task.getSentBy();
            params[3] = task.getDateSent().toString();
            eventLabel = MessageFormat.format(getString("MSG_ABORT_WORKFLOW_EVENT"), params);
        }
        else
        {
            eventLabel = task.getString("message");
        }
        return eventLabel;
    }

    /**
     * Sets the task requirements to the grid control on this component.
     */
    protected void updateRequirementsDatagrid()
    {
        try
        {
            ITask task = getInboxTask();

            if (m_taskType == 4)
            {
                Datagrid reqGrid = (Datagrid)getControl(REQUIREMENTS_GRID_CONTROL_NAME, Datagrid.class);

                // Task Requirements result set is a dynamic result set.  So bind the
                //   grid with the result set and refresh with the result set.
                TaskRequirementsResultSet reqSet
                = new TaskRequirementsResultSet((IWorkflowTask)task, null);
                reqGrid.getDataProvider().setResultSet(reqSet, null);
            }
            else if (m_taskType == 8)

            {
                Datagrid reqGrid = (Datagrid)getControl(REQUIREMENTS_GRID_CONTROL_NAME, Datagrid.class);

                // Task Requirements result set is a dynamic result set.  So bind the
                //   grid with the result set and refresh with the result set.
                TaskRequirementsResultSet reqSet
                = new TaskRequirementsResultSet((IRouterTask)task, null);
                reqGrid.getDataProvider().setResultSet(reqSet, null);
            }
            else
            {
                Panel reqPanel = (Panel)getControl(REQUIREMENTS_PANEL_CONTROL_NAME, Panel.class);
                reqPanel.setVisible(false);

                Panel reqHdrPanel = (Panel)getControl(REQUIREMENTS_HEADER_PANEL_CONTROL_NAME, Panel.class);
                reqHdrPanel.setVisible(false);
            }

        }
        catch(DfException ex)
        {
            // Failures are only traced, so the grid is left unbound and the requirement panels
            // stay visible.
            if (Trace.COMPONENT)
                Trace.println("TaskManager Class: Exception in updateRequirementsDatagrid(): " + ex.getMessage());
        }
    }

    /**
     * Set the error text output from a failed automatic activity.
     */
    protected void updateAutomaticActivityErrorDatagrid()
    {
        Panel osErrorPanel = (Panel) getControl (AUTO_ACT_OS_ERROR_TEXT_PANEL_CONTROL_NAME, Panel.class);
        osErrorPanel.setVisible(false);

        Panel resultPanel = (Panel) getControl (AUTO_ACT_EXEC_RESULT_TEXT_PANEL_CONTROL_NAME, Panel.class);
        resultPanel.setVisible(false);

        if (m_taskType == 4)
        {
            IWorkflowTask task = (IWorkflowTask)getInboxTask();
            try
            {
                if (task.isFailedAutoTask())
                {
                    IDfId workItemId = task.getItemId();
                    IDfSession session = getDfSession();

                    IDfWorkitem workItem = (IDfWorkitem) session.getObject(workItemId);
                    String errorText = workItem.getExecOsError();
                    IDfId logSysObjectId = workItem.getExecResultId();

                    String resultText = null;

                    // OS error text that contains "No Error" is treated as no error and stays
                    // hidden.
                    if (errorText != null &&  errorText.indexOf("No Error") == -1)
                    {
                        Label osErrorLabel = (Label) getControl (AUTO_ACT_OS_ERROR_TEXT_CONTROL_NAME, Label.class);
                        osErrorLabel.setLabel(errorText);
                        osErrorPanel.setVisible(true);
                    }

                    // getExecResultId is assumed to be non-null. A null ID object here would throw
                    // and be rethrown as a runtime exception.
                    if (!logSysObjectId.isNull())
                    {
                        try
                        {
                            IDfSysObject logObject = (IDfSysObject)session.getObject(logSysObjectId);
                            InputStream contentStream = logObject.getContent();
                            resultText = DfUtil.streamToString(contentStream);
                        }
                        catch (DfIdNotFoundException ex)
                        {
                        }
                        if (resultText != null && !resultText.equals(""))
                        {
                            Label resultLabel = (Label) getControl (AUTO_ACT_EXEC_RESULT_TEXT_CONTROL_NAME, Label.class);
                            resultLabel.setLabel(resultText);
                            resultPanel.setVisible(true);
                        }
                    }
                }
            }
            catch (Exception se)
            {
                throw new WrapperRuntimeException(se);
            }
        }
    }

    /**
     * Returns true if the current inbox item task states will allow changes to be commited.
     * Also checks to make sure that any children are committable before returning so.
     */
    public boolean canCommitChanges()
    {
        // A commit is refused until the first render has finished, so controls such as the user
        // time and cost boxes have been bound before they are read.
        if (!hasRendered())
            return false;

        try
        {
            switch (m_taskType)
            {
            case 4:
                IWorkflowTask wfTask = (IWorkflowTask)getInboxTask();
                int iTaskState = wfTask.getTaskState();

                // A task in state 3 may still be committed when it is a failed automatic task. A
                // task in state 1 is refused only when it is a failed automatic task.
                if (iTaskState == 3)
                {
                    // failed auto acts can still be commited
                    if (!wfTask.isFailedAutoTask())
                    {
                        setErrorMessage("MSG_PAUSED_TASK_CANT_PROCEED");
                        return false;
                    }
                }
                else if (iTaskState == 1)
                {
                    if (wfTask.isFailedAutoTask())
                    {
                        setErrorMessage("MSG_EXECUTING_TASK_CANT_PROCEED");
                        return false;
                    }
                }
                else if(iTaskState == 2)
                {
                    setErrorMessage("MSG_FINISHED_TASK_CANT_PROCEED");
                    return false;
                }
                else if (iTaskState == 0)
                    return false;

                break;

            case 8:
                IRouterTask routeTask = (IRouterTask)getInboxTask();
                int iRuntimeState = routeTask.getRuntimeState();

                if (iRuntimeState == 3)
                {
                    setErrorMessage("MSG_ROUTER_NOT_ACTIVE_CANT_PROCEED", new Object[] {
                                        getString("MSG_ROUTER_STATE_HALTED")
                                    });
                    return false;
                }
                else if (iRuntimeState == 1)
                {
                    setErrorMessage("MSG_ROUTER_NOT_ACTIVE_CANT_PROCEED", new Object[] {
                                        getString("MSG_ROUTER_STATE_DORMANT")
                                    });
                    return false;
                }
                else if (iRuntimeState == 4)
                {
                    setErrorMessage("MSG_ROUTER_NOT_ACTIVE_CANT_PROCEED", new Object[] {
                                        getString("MSG_ROUTER_STATE_FINISHED")
                                    });
                    return false;
                }
                break;

            case 1:
            case 2:
                break;

            // Any task type other than 1, 2, 4 or 8 throws here, as it does in acquireTask. Adding
            // a new type means updating both switches.
            default:
                throw new WrapperRuntimeException("Unknown task type: " + m_taskType);
            }

            // Stop at the first child component that can't commit
            for(Iterator iter = getContainedControls();iter.hasNext();)
            {
                Control cont = (Control)iter.next();
                if((cont instanceof Component))
                    if(!((Component)cont).canCommitChanges())
                        return false;
            }

            return true;
        }
        catch (DfException shouldNeverHappen)
        {
            throw new WrapperRuntimeException(shouldNeverHappen);
        }
    }

    /**
     * Lifecyle event.  Called by the container on completion of a render cycle.
     */
    public void onRenderEnd()
    {
        super.onRenderEnd();
        m_bRendered = true;
    }

    protected boolean hasRendered()
    {
        return m_bRendered;
    }

    private void onCommitForm()
    {
        // Remove any form locks on commit (actually, assume there is only one, in the case of workflows....)
        XForms forms = (XForms)getControl(XFORM_CONTROL_NAME, XForms.class);
        WorkflowFormsUtil.unlockForm(forms, this);
    }

    /**
     * Lifecyle event.  Called by the container when the user cancels a dialog or component.
     */
    public void onExit()
    {
        // Remove any form locks on commit (actually, assume there is only one....)
        onCommitForm();
    }

    /**
     * Commit changes to the task.
     */
    public boolean onCommitChanges()
    {
        // Don't let the commit proceed if we are not valid
        if (getIsValid() == false)
            return false;

        boolean bCommittedOk = true;

        // The form is saved before the user time and cost are written and before any child
        // commits. If the save fails, nothing else in the task is committed.
        if (saveFormInstance() == false)
            return false;

        // Save User Time and User Cost data if any
        onCommitUserTimeAndCost();

        // Propogate the call to all children who are also components.
        // If one says no, then stop moving around and leave.
        for(Iterator iter = getContainedControls(); iter.hasNext();)
        {
            Control cont = (Control)iter.next();
            if((cont instanceof Component))
            {
                bCommittedOk = ((Component)cont).onCommitChanges();
                if (bCommittedOk == false)
                    break;
            }
        }

        return bCommittedOk;
    }
    /**
     * Set User Time and User Cost entry from the UI to the task attachment if
     * there is one available.
     */
    protected void onCommitUserTimeAndCost()
    {
        // we may not allow UserTime and UserCost entry fields.
        if (isUserTimeCostSupportedAndUsed() == false)
            return;

        // only workflow task supports UserTime and UserCost field
        if (getTaskType() != 4)
            return;

        IWorkflowTask wfTask = (IWorkflowTask)getInboxTask();

        // Get the values of user time and user cost from the UserTime and
        // UserCost boxes of the taskmanager component.
        //
        String userTime = ((Text)getControl(USER_TIME_NAME_TEXT_CONTROL_NAME, Text.class)).getValue();
        String userCost = ((Text)getControl(USER_COST_NAME_TEXT_CONTROL_NAME, Text.class)).getValue();

        try
        {
            // These parses rely on getIsValid having run first, as onCommitChanges does. A value
            // that was not validated would throw NumberFormatException, which the DfException
            // handler below does not catch.
            if (userTime != null && userTime.length() > 0)
            {
                int userTimeInt = Integer.parseInt(userTime);
                wfTask.setUserTime(userTimeInt);
            }

            if ((userCost != null) && (userCost.length() > 0))
            {
                double userCostDouble = Double.parseDouble(userCost);
                wfTask.setUserCost(userCostDouble);
            }
        }
        catch (DfException ex)
        {
            setErrorMessage("MSG_ERROR_CANNOT_SET_USER_TIME_COST");
        }
    }

    /**
     *Returns true if this is valid.
     */
    public boolean getIsValid()
    {
        // First, let's check if the UserTime or UserCost are valid. It is only
        // valid when there is UserTime/UserCost support and the task is
        // a workflow task

        if (isUserTimeCostSupportedAndUsed() == true &&
        getTaskType() == 4)
        {
            String userTime = ((Text)
            getControl(USER_TIME_NAME_TEXT_CONTROL_NAME,
            Text.class)).getValue();
            String userCost = ((Text)
            getControl(USER_COST_NAME_TEXT_CONTROL_NAME,
            Text.class)).getValue();

            // If the UserTime is a text and not any numbers
            // or if UserTime is negative, it is invalid. Error Message will prompt

            try
            {
                // An empty or null field counts as 0 and passes, so leaving the box blank is
                // valid. Input such as "abc" or "1.5" throws NumberFormatException and is reported
                // with the same format message as a negative value.
                int userTimeInt = 0;
                if (userTime != null && userTime.length() > 0)
                    userTimeInt = Integer.parseInt(userTime);
                if (userTimeInt < 0)
                {
                    setErrorMessage("MSG_ERROR_USER_TIME_FORMAT");
                    return false;
                }
            }
            catch (NumberFormatException ex)
            {
                setErrorMessage("MSG_ERROR_USER_TIME_FORMAT");
                return false;
            }

            // If the UserCost is a text and not any numbers
            // or if UserCost is negative. Error Message will prompt

            try
            {
                // An empty or null cost counts as 0.0. Double.parseDouble accepts forms like "1e3"
                // or "NaN". NaN is neither less than 0.0 nor greater than the limit, so it passes
                // both checks.
                double userCostDouble = 0.0;
                if ((userCost != null) && (userCost.length() > 0))
                    userCostDouble = Double.parseDouble(userCost);

                if (userCostDouble < 0.0)
                {
                    setErrorMessage("MSG_ERROR_USER_COST_FORMAT");
                    return false;
                }

                // The limit string is parsed as a double, about 1.0E21. A value near that limit is
                // compared at double precision, so inputs that differ only in their last digits
                // may compare equal.
                if (userCostDouble > Double.valueOf(m_maxCostValue).doubleValue())
                {
                    setErrorMessage("MSG_ERROR_USER_COST_EXCEED_LIMIT");
                    return false;
                }
            }
            catch (NumberFormatException ex)
            {
                setErrorMessage("MSG_ERROR_USER_COST_FORMAT");
                return false;
            }
        }

        return super.getIsValid();
    }

    /**
     * Updates the task data for this component.
     */
    public void onRefreshData()
    {
        super.onRefreshData();
        updateControls();
    }


    /**
     * Shows a form in the forms control.
     *
     * formId is the string version of the dm_forms_instance object ID being displayed.
     */
    public void showForm(String formId, String formTemplateId, boolean bReadOnly, boolean bLockForWrite)
    {
        if (formId == null)
            return;

        // If it's the same form as the one currently displayed, do nothing so that state
        // isn't lost and reclaim/locking isn't done.
        if (formId.equals(m_showingFormId))
            return;

        XForms forms = (XForms)getControl(XFORM_CONTROL_NAME, XForms.class);
        Panel formPanel = (Panel)getControl(XFORM_PANEL_CONTROL_NAME, Panel.class);

        WorkflowFormsUtil.showForm(forms, formPanel, this, formId, formTemplateId, bReadOnly, bLockForWrite);

        // Keep track of the displayed form for later reference
        m_showingFormId = formId;
    }

    /**
     * Hides the forms control
     */
    public void hideForm()
    {
        // Any edits in the form being hidden are saved first, so hiding a form never silently
        // drops changes. In onInit this runs before any form is shown, when no form is displayed
        // yet.
        saveFormInstance();

        XForms forms = (XForms)getControl(XFORM_CONTROL_NAME, XForms.class);
        Panel formPanel = (Panel)getControl(XFORM_PANEL_CONTROL_NAME, Panel.class);
        WorkflowFormsUtil.hideForm(forms, formPanel, this);

        m_showingFormId = null;
    }

    /**
     * Hides the forms control
     *
     * If the currently-displayed form matches formId, it is hidden.
     *
     * formId is the string version of the dm_forms_instance object ID being displayed.
     */
    public void hideForm(String formId)
    {
        // Only the form currently displayed is hidden. Any other or null ID is ignored.
        if (formId == null || !formId.equals(m_showingFormId))
            return;

        hideForm();
    }

    /**
     * Saves any changes to the currently displayed form.
     * Returns true if all changes were saved successfully,
     * otherwise false.
     */
    public boolean saveFormInstance()
    {
        XForms forms = (XForms)getControl(XFORM_CONTROL_NAME, XForms.class);
        return WorkflowFormsUtil.saveFormInstance(forms, this);
    }

    /**
     * Acquires the task specified by this component if necessary.
     */
    private void acquireTask()
    {
        try
        {
            switch (m_taskType)
            {
            case 4:
                IWorkflowTask task = (IWorkflowTask)getInboxTask();
                // A task in state 0 is acquired only when it is not group-owned. A group-owned
                // task stays unacquired, so canCommitChanges keeps returning false for it.
                if (task.getTaskState() == 0 && !task.isGroupOwned())
                    task.acquire();
                break;

            case 1:
            case 2:
                break;

            case 8:
                IRouterTask routerTask = (IRouterTask)getInboxTask();
                int iTaskState = routerTask.getTaskState();
                int iRuntimeState = routerTask.getRuntimeState();

                // Java's && binds tighter than ||, so this acquires when (runtime state is not 3
                // and task state is 7) or (task state is 3 and runtime state is 2); the runtime
                // check does not guard the second pair.
                if (iRuntimeState != 3 &&
                iTaskState == 7 ||
                iTaskState == 3 && iRuntimeState == 2)
                    routerTask.acquire();

                break;

            default:
                throw new WrapperRuntimeException("Unknown task type: " + m_taskType);
            }
        }
        catch (DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }

    /**
     * Display an error message
     */
    private void setErrorMessage(String strMsgKey)
    {
        // For compatibility with components base library, set returnerror with message we want to
        // show.
        this.setReturnError(strMsgKey, null, null);
        // set WebComponentErrorService
        WebComponentErrorService service = WebComponentErrorService.getService();
        service.setNonFatalError(this, strMsgKey, null);
    }
    /**
     * Display an error message
     */
    private void setErrorMessage(String strMsgKey, Object[] args)
    {
        // For compatibility with components base library, set returnerror with message we want to show.
        this.setReturnError(strMsgKey, args, null);
        // set WebComponentErrorService
        WebComponentErrorService service = WebComponentErrorService.getService();
        service.setNonFatalError(this, strMsgKey, args, null);
    }

    /**
     * Returns the ITask object held by the top form.
     */
    private ITask getInboxTask()
    {
        // The top form must implement ITaskStateContainer, or this cast throws ClassCastException.
        return ((ITaskStateContainer)getTopForm()).getTaskState();
    }

}
