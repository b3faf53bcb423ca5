/*
 * Form component that delegates a workflow task to a chosen user or group and then completes it.
 * Choosing a performer opens a nested locator component and sets m_bSelectingUser. The return
 * listener stores the selected name in m_userToDelegate, and the next render refreshes the
 * performer link and clears the flag. Commit is allowed only once a name is chosen. It runs the
 * parent's commit first, then sets the delegate and completes the task, reporting success or the
 * exception's message.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Link;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Map;

public class DelegateWorkflowTask extends WorkflowTaskComponent
{
    private class ReturnFromSelectDelegatePerformerListener
        implements IReturnListener
    {

        /**
         * A null model leaves the current choice untouched.
         */
        public void onReturn(Form callerForm, Map model)
        {
            if(model == null)
                return;
            try
            {
                LocatorItemResultSet resultSet = (LocatorItemResultSet)model.get("_locator_sel");
                if(resultSet != null && resultSet.first())
                {
                    IDfList values = new DfList(2);
                    do
                    {
                        // Rows whose r_object_id starts with "12" contribute group_name; all other
                        // rows contribute user_name.
                        if(resultSet.getObject("r_object_id").toString().startsWith("12"))
                            values.append(resultSet.getObject("group_name").toString());
                        else
                            values.append(resultSet.getObject("user_name").toString());
                    } while(resultSet.next());
                    // Only the first collected name is kept, even when several rows were selected.
                    // An empty result set leaves the previous choice in place.
                    if(values.getCount() > 0)
                        m_userToDelegate = values.getString(0);
                }
            }
            catch(DfException dfe)
            {
                throw new WrapperRuntimeException(dfe);
            }
        }

        private ReturnFromSelectDelegatePerformerListener()
        {
        }

    }


    public DelegateWorkflowTask()
    {
        m_userToDelegate = null;
        m_bSelectingUser = false;
    }

    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        // At init m_userToDelegate is null, so the link shows MSG_NO_PERFORMER_ASSIGNED.
        updateDelegatePerformer();
    }

    public boolean canCommitChanges()
    {
        return m_userToDelegate != null && m_userToDelegate.length() > 0;
    }

    public boolean onCommitChanges()
    {
        boolean bOk = false;
        try
        {
            bOk = super.onCommitChanges();
            // Delegation and completion run only if the parent's commit succeeded.
            if(bOk)
            {
                IWorkflowTask task = getWorkflowTask();
                // The delegate is set before completeTask so it is already recorded on the task
                // when the task is completed.
                task.setDelegateUser(m_userToDelegate);
                task.completeTask();
                setMessage("MSG_DELEGATE_SUCCESS", new Object[] {
                    super.getString("MSG_OBJECT")
                });
                setReturnValue("_returnValue", "true");
            }
        }
        catch(DfException dfe)
        {
            setErrorMessage("MSG_UNEXPECTED_ERROR", new Object[] {
                dfe.getMessage()
            }, dfe);
            // A failure is reported and false is returned, so the caller sees that the commit did
            // not happen.
            bOk = false;
        }
        return bOk;
    }

    protected void invokeRecipientLocator(String locatorName, ArgumentList argList)
    {
        // Subclasses override this to swap the locator. The listener attached here carries the
        // selection back into m_userToDelegate.
        setComponentNested(locatorName, argList, getContext(), new ReturnFromSelectDelegatePerformerListener());
    }

    public void onRender()
    {
        super.onRender();
        // The flag makes the label refresh happen on the first render after the locator was
        // opened, and only once.
        if(m_bSelectingUser)
        {
            updateDelegatePerformer();
            m_bSelectingUser = false;
        }
    }

    public void onSelectDelegatePerformer(Control control, ArgumentList argList)
    {
        m_bSelectingUser = true;
        ArgumentList arglist = new ArgumentList();
        arglist.add("repository", getWorkflowSourceDocbase());
        invokeRecipientLocator("wfuserorgrouplocatorcontainer", arglist);
    }

    protected void updateDelegatePerformer()
    {
        Link performerNameLink = (Link)getControl(DELEGATE_PERFORMER_NAME_CONTROL_LABEL, com.seldevia.web.form.control.Link.class);
        // A form without the performer link control skips the label update.
        if(performerNameLink != null)
            if(m_userToDelegate == null || m_userToDelegate.length() == 0)
                performerNameLink.setLabel(getString("MSG_NO_PERFORMER_ASSIGNED"));
            else
                performerNameLink.setLabel(m_userToDelegate);
    }

    private String m_userToDelegate;
    private boolean m_bSelectingUser;
    public static final String DELEGATE_PERFORMER_NAME_CONTROL_LABEL = "__DELEGATE_PERFORMER_NAME_CONTROL_LABEL";
}
