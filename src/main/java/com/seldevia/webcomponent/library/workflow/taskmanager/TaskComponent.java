/*
 * Base for task dialogs, for both workflow and router tasks. onInit stores the task id and works
 * out the repository the workflow comes from. getTask uses the task held by the top form when that
 * form is an ITaskStateContainer; otherwise it loads the task once through the inbox service and
 * caches it. Shared helpers read the sign-off password, rebuild per-path checkboxes as unremovable
 * and checked, show or hide controls, and send error messages both to the caller and to the
 * non-fatal error service.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.debug.Trace;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Password;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.Iterator;

/**
 * A base class for task actions, regardless whether it is a work flow or router
 * task.  Implement common functionalities of tasks here.
 *
 */
public abstract class TaskComponent extends Component
{
    // ////////////////////////////////////////////////
    // implementation of Component

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // The id must be stored before initWorkflowSourceDocbase, which looks the object up by it.
        m_strTaskId = args.get("objectId");
        initWorkflowSourceDocbase();
    }

    public String getString(String strKey)
    {
        try
        {
            String strValue = null;
            // Only MSG_OBJECT is treated specially: it resolves to the task's name.
            if(strKey.equals("MSG_OBJECT"))
            {
                // The id is refreshed from the top form's init arguments, so a task that getTask
                // has to load itself comes from that form's objectId.
                m_strTaskId = getTopForm().getInitArgs().get("objectId");
                strValue = getTask().getTaskName();
            }
            // A null or empty task name, and every other key, falls back to the component's
            // resource strings.
            if(strValue == null || strValue.length() == 0)
            {
                strValue = super.getString(strKey);
            }
            return(strValue);
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }

    public void onAttemptFinish(com.seldevia.web.form.Control control, com.seldevia.web.common.ArgumentList args)
    {
        Form cont = getTopForm();
        // Finishing only works inside a DialogContainer, where it acts as the OK button; in any
        // other form it does nothing.
        if(cont instanceof DialogContainer)
        {
            ((DialogContainer)cont).onOk(control, args);
        }
    }

    // end of implementation
    // ///////////////////////////////////////////////////////////////
    // other methods

    public String getWorkflowSourceDocbase() { return m_strWorkflowSourceDocbase; }
    public void setWorkflowSourceDocbase(String strSourceDocbase)
    {
        m_strWorkflowSourceDocbase = strSourceDocbase;
    }

    protected void initWorkflowSourceDocbase()
    {
        try
        {
            // The source repository comes from the queue item; a non-queue object, an empty source
            // value or a lookup error each fall back to the current repository.
            IDfPersistentObject obj = getDfSession().getObject(new DfId(m_strTaskId));
            if (obj instanceof IDfQueueItem)
            {
                m_strWorkflowSourceDocbase = ((IDfQueueItem) obj).getSourceDocbase();
                if (m_strWorkflowSourceDocbase == null
                        || m_strWorkflowSourceDocbase.length() == 0)
                {
                    m_strWorkflowSourceDocbase = getCurrentDocbase();
                }
            }
            else
            {
                m_strWorkflowSourceDocbase = getCurrentDocbase();
            }
        }
        catch (DfException dfe)
        {
            // The error is only traced, so initialisation goes on with the current repository.
            Trace.println("TaskComponent: initWorkflowSourceDocbase() error: " + dfe.getMessage());
            m_strWorkflowSourceDocbase = getCurrentDocbase();
        }
    }

    protected ITask getTask()
    {
        Form cont = getTopForm();
        // A container's task is returned as it is and never cached here, so m_task is used only
        // when the top form is not an ITaskStateContainer.
        if(cont instanceof ITaskStateContainer)
        {
            ITaskStateContainer tsc = (ITaskStateContainer)cont;
            return(tsc.getTaskState());
        }
        //handle the situation differently,
        //have the task lazy initialized here.
        try
        {
            if(m_task == null)
            {
                // Lazily loaded the first time it is needed and reused on later calls.
                m_task = getTaskObject();
            }
            return(m_task);
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }

    protected String readSignOffPasswordValue()
    {
        String strPassword = "";
        // extract password value from password box
        // control might not be available if the signoff panel
        // is not displayed.
        Password pwPassword = (Password)(getControl(PASSWORD_CONTROL_NAME));
        // The password control is absent when the sign-off panel is not displayed, and then "" is
        // returned.
        if (pwPassword != null)
        {
            strPassword = pwPassword.getValue();
        }
        return(strPassword);
    }

    protected void updateNextPathCheckboxes(IDfList paths, String strPrefix)
    {
        try
        {
            // A null or empty path list leaves the controls unchanged.
            if (paths != null && paths.getCount() > 0)
            {
                // create/display the checkboxes
                int cPaths = paths.getCount();
                String strPath;
                String strName;
                Control checkbox;
                Iterator it;
                Control cont;
                for (int i = 0; i < cPaths; ++i)
                {
                    strPath = paths.getString(i);

                    // Each checkbox is named by the prefix plus the path string, which is how
                    // readPathsSelected finds it again.
                    strName = strPrefix + strPath;
                    checkbox = getControl(strName);

                    if(checkbox != null)
                    {
                        // An existing UnremovableCheckbox is kept and is only set back to checked
                        // below.
                        if(!(checkbox instanceof UnremovableCheckbox))
                        {
                            //remove old controls that might behave improperly
                            //Cannot simply remove control from its parent
                            //The control might get disposed too
                            //Therefore, a special class checkbox, called
                            //unremovable checkbox, is created to let form ignore
                            //this kind of checkboxes.
                            cont = checkbox.getContainer();
                            if(cont != null)
                            {
                                it = cont.getContainedControls();
                                while(it.hasNext())
                                {
                                    // Controls are compared by identity, so only this exact
                                    // instance is removed from its container.
                                    if(checkbox == (Control)it.next())
                                    {
                                        it.remove();
                                    }
                                }
                            }
                            // Dropping the name from the index lets the getControl call below
                            // create a fresh UnremovableCheckbox under the same name.
                            removeFromNameIndex(checkbox);
                        }
                    }
                    //create the checkbox here since all the old controls with same names are removed
                    checkbox = getControl(strName, UnremovableCheckbox.class);
                    //check the path by default
                    ((Checkbox)checkbox).setValue(true);
                }
            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }

    void setErrorMessage(String strMessageKey)
    {
        // Each overload records the error as the component's return error and also posts it as a
        // non-fatal error, with the same key, arguments and exception.
        setReturnError(strMessageKey, null, null);
        WebComponentErrorService.getService().setNonFatalError(
            this, strMessageKey, null);
    }
    void setErrorMessage(String strMessageKey, Object[] args)
    {
        setReturnError(strMessageKey, args, null);
        WebComponentErrorService.getService().setNonFatalError(
            this, strMessageKey, args, null);
    }
    void setErrorMessage(String strMessageKey, Exception e)
    {
        setReturnError(strMessageKey, null, e);
        WebComponentErrorService.getService().setNonFatalError(
            this, strMessageKey, e);
    }
    void setErrorMessage(String strMessageKey, Object[] args, Exception e)
    {
        setReturnError(strMessageKey, args, e);
        WebComponentErrorService.getService().setNonFatalError(
            this, strMessageKey, args, e);
    }
    void setMessage(String strMessageKey)
    {
        // Informational messages go to the message service only and set no return error.
        MessageService.addMessage(this, strMessageKey, null);
    }
    void setMessage(String strMessageKey, Object[] args)
    {
        MessageService.addMessage(this, strMessageKey, args);
    }

    void hideAndDisableControl(Control control)
    {
        // Null controls are ignored, so callers can pass the result of getControl directly.
        if(control != null)
        {
            control.setEnabled(false);
            control.setVisible(false);
        }
    }

    void unhideAndEnableControl(Control control)
    {
        if(control != null)
        {
            control.setEnabled(true);
            control.setVisible(true);
        }
    }

    protected ITask getTaskObject()
        throws DfException
    {
        // get the service
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        // Gets the inbox service through the session manager bound to the current HTTP request.
        IDfService service = DfClient.getLocalClient().newService(IInbox.class.getName(), sessionManager);
        IInbox inboxService = (IInbox)service;

        // retrieve the task
        inboxService.setDocbase(getCurrentDocbase());
        return inboxService.getTask(new DfId(m_strTaskId), true);
    }

    // end of other methods
    // /////////////////////////////////////////////////////////////////////
    // member variables
    private String m_strTaskId;
    /**
     * Cache filled by getTask only when no task-state container holds the task.
     */
    private ITask m_task;
    /**
     * Stays null until initWorkflowSourceDocbase runs in onInit.
     */
    private String m_strWorkflowSourceDocbase = null;

    //commonly used controls
    public static final String PASSWORD_CONTROL_NAME = "__PASSWORD_CONTROL_NAME";
    /**
     * Name of the panel that updateSignoffPanel shows or hides.
     */
    public static final String SIGNOFF_PANEL_CONTROL_NAME = "__SIGNOFF_PANEL_CONTROL_NAME";

    /**
     *         Checkbox that is marked as not removable
     */
    public static class UnremovableCheckbox extends Checkbox
    {
        public UnremovableCheckbox()
        {
            // Marked as not removable so the form leaves these checkboxes alone when it removes
            // controls.
            setIsRemovable(false);
        }
    }
}
