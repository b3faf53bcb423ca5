/*
 * Runs a dialog for repeating a workflow task: the user picks the users or groups who will repeat
 * it, and the task is then completed with them as repeaters. onInit chooses the first page: the
 * performer-assignment page when the task needs performers assigned, otherwise the repeat page.
 * The next and previous handlers move between the two pages, and each switch refreshes that page's
 * controls through updateControls. Picking repeaters opens a nested multi-select locator, whose
 * return listener replaces m_usersToRepeat; m_bSelectingUser then makes the next render refresh
 * the repeater label. Commit is allowed only once at least one repeater is chosen.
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

import java.util.Arrays;
import java.util.Map;

/**
 *
 *         The component to implement the repeatable work item dialog
 *         behavior.
 *
 */
public class RepeatWorkflowTask
    extends WorkflowTaskComponent
{
    public RepeatWorkflowTask()
    {
    }

    public void onInit(ArgumentList args)
    {
        // The base initialisation runs before the task is read, so the arguments passed to the
        // dialog are in place first.
        super.onInit(args);
        try
        {
            IWorkflowTask wftask = getWorkflowTask();
            // A task that needs performers assigned opens on the assignment page, and onNextPage
            // later leads to the repeat page; any other task starts directly on the repeat page.
            if (!wftask.isPerformerAssignmentRequired())
            {
                this.setComponentPage(PAGE_REPEAT);
            }
            else
            {
                this.setComponentPage(PAGE_ASSIGN_PERFORMERS);
            }

            // Fills the controls of whichever page was just chosen.
            updateControls();
        }
        catch(DfException dfe)
        {
            // Repository errors are rethrown unchecked, so the dialog cannot initialise with a
            // task it failed to read.
            throw new WrapperRuntimeException(dfe);
        }
    }

    public boolean canCommitChanges()
    {
        // The base checks must pass first, and the repeater check is applied only on top of them.
        boolean bPreConditionOk = super.canCommitChanges();
        if(bPreConditionOk)
        {
            // A null list means the locator has not returned a selection yet, and an empty list
            // holds no names; either one blocks the commit.
            bPreConditionOk = (m_usersToRepeat != null && m_usersToRepeat.getCount() > 0);
        }
        return(bPreConditionOk);
    }

    public boolean onCommitChanges()
    {
        // Nothing is sent to the task when the base commit fails, and that result is returned
        // unchanged.
        boolean bCompleted = super.onCommitChanges();
        IWorkflowTask wftask = null;
        if (bCompleted)
        {
            try
            {
                wftask= getWorkflowTask();

                // The repeaters are set before completeTask so that the completion carries them.
                wftask.setTaskRepeaters(m_usersToRepeat);

                boolean bNeedsSignOff = wftask.isSignOffRequired();
                if(bNeedsSignOff)
                {
                    // The password is read only when sign-off is required;
                    // readSignOffPasswordValue gives "" if the password control is absent.
                    String strPassword = readSignOffPasswordValue();
                    wftask.setSignoffPassword(strPassword);
                }
                wftask.completeTask();
                setMessage("MSG_REPEAT_SUCCESS", new Object[]
                    {
                        super.getString("MSG_OBJECT")
                    });
                // Tells the calling component that the repeat succeeded.
                setReturnValue("_returnValue", "true");
            }
            catch(DfException dfe)
            {
                try
                {
                    // status 4: incorrect sign-off password
                    if(wftask.getCompleteErrStatus() == 4)
                    {
                        // Returning false reports the failed completion; a wrong password gets its
                        // own message, and any other error shows the exception text.
                        bCompleted = false;
                        setErrorMessage("MSG_INCORRECT_PASSWORD");
                    }
                    else
                    {
                        bCompleted = false;
                        setErrorMessage("MSG_UNEXPECTED_ERROR",
                            new Object[]
                            {
                                dfe.getMessage()
                            },
                            dfe);
                    }
                }
                catch (DfException dfe1)
                {
                    // Failure to read the completion status is itself rethrown unchecked.
                    throw new WrapperRuntimeException(dfe1);
                }

            }
        }
        return(bCompleted);
    }

    public boolean hasNextPage()
    {
        // Only the assignment page has a page after it, the repeat page.
        boolean bHasNextPage = false;
        if(getComponentPage().equals(PAGE_ASSIGN_PERFORMERS))
        {
            bHasNextPage = true;
        }
        return(bHasNextPage);
    }

    public boolean hasPrevPage()
    {
        boolean bHasPrevPage = false;
        try
        {
            // The assignment page is always the first page, so it never has a previous one.
            if(getComponentPage().equals(PAGE_ASSIGN_PERFORMERS))
            {
                bHasPrevPage = false;
            }
            else
            {
               IWorkflowTask wftask = getWorkflowTask();
               // The repeat page has a previous page only when the dialog started on the
               // assignment page, which happens when the task requires performer assignment.
               bHasPrevPage = wftask.isPerformerAssignmentRequired();
            }
        }
        catch (DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
        return(bHasPrevPage);
    }

    public boolean onNextPage()
    {
        boolean bHasNextPage = false;
        // Moving forward is possible only from the assignment page to the repeat page; on the
        // repeat page nothing changes and false is returned.
        if(getComponentPage().equals(PAGE_ASSIGN_PERFORMERS))
        {
            setComponentPage(PAGE_REPEAT);
            bHasNextPage = true;
        }
        if(bHasNextPage)
        {
            updateControls();
        }
        return(bHasNextPage);
    }

    public boolean onPrevPage()
    {
        boolean bHasPrevPage = false;
        try
        {
            if(getComponentPage().equals(PAGE_ASSIGN_PERFORMERS))
            {
                bHasPrevPage = false;
            }
            else
            {
                IWorkflowTask wftask = getWorkflowTask();
                // This mirrors hasPrevPage and also switches the page, so the two methods must
                // stay consistent.
                bHasPrevPage = wftask.isPerformerAssignmentRequired();
                if(bHasPrevPage)
                {
                    setComponentPage(PAGE_ASSIGN_PERFORMERS);
                }
            }
            if(bHasPrevPage)
            {
                // Controls are refreshed only when the page actually changed.
                updateControls();
            }
        }
        catch (DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
        return(bHasPrevPage);
    }

    public void onRefreshData()
    {
        super.onRefreshData();
        // Each data refresh also rebuilds the controls of the current page.
        updateControls();
    }

    // ///////////////////////////////////////////////////////////////////
    // handlers to repeat controls

    /**
     * component specific handler
     */
    public void onSelectTaskRepeater(com.seldevia.web.form.Control control, com.seldevia.web.common.ArgumentList args)
    {
        // Lets the user pick several users or groups, limited to the repository the workflow comes
        // from.
        ArgumentList selectTaskRepeaterArgs = new ArgumentList();
        selectTaskRepeaterArgs.add("multiselect", "true");
        selectTaskRepeaterArgs.add("repository", getWorkflowSourceDocbase());
        invokeRepeaterLocator(
            "wfuserorgrouplocatorcontainer",
            selectTaskRepeaterArgs);
        // The locator's result is only stored by the return listener, so this flag makes the next
        // onRender show the new names on the label.
        m_bSelectingUser = true;
    }

    protected void invokeRepeaterLocator(String strLocator, ArgumentList args)
    {
        // Opens the locator as a nested component, with a listener that receives its selection
        // when it returns.
        setComponentNested(strLocator, args, getContext(),
            new ReturnFromSelectTaskRepeaterListener());
    }

    // ///////////////////////////////////////////////////////////////////
    // End of handlers to repeat controls

    protected void updateControls()
    {
        // The assignment page shows only the dynamic performers grid; the repeat page shows the
        // repeater label and the sign-off panel.
        if(getComponentPage().equals(PAGE_ASSIGN_PERFORMERS))
        {
            super.updateDynamicPerformersGrid();
        }
        else
        {
            //repeat performers label
            updateRepeatPerformers();
            //signoff panel
            super.updateSignoffPanel();
        }
    }

    public void onRender()
    {
        super.onRender();
        // Refreshes the label once after a locator selection and then clears the flag, so later
        // renders skip the extra update.
        if(m_bSelectingUser)
        {
            updateRepeatPerformers();
            m_bSelectingUser = false;
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // other methods

    protected void updateRepeatPerformers()
    {
        com.seldevia.web.form.control.Link linkRepeatPerformerName = (com.seldevia.web.form.control.Link) this.getControl(REPEAT_PERFORMER_NAME_CONTROL_LABEL,
            com.seldevia.web.form.control.Link.class);
        // If no such Link control exists on the page, no label is set.
        if(linkRepeatPerformerName != null)
        {
            if((m_usersToRepeat == null || m_usersToRepeat.getCount() == 0))
            {
                // With no repeaters yet, the label shows a "no performer" message instead of an
                // empty string.
                linkRepeatPerformerName.setLabel(getString("MSG_NO_PERFORMER_ASSIGNED"));
            }
            else
            {
                // For example, ["bob", "Alice", "carol"] with ", " as the delimiter gives "Alice,
                // bob, carol".
                linkRepeatPerformerName.setLabel(listToSortedStr(
                    m_usersToRepeat, getString("MSG_REPEATERS_DELIMITER")));
            }
        }
    }

    /**
     * Function to convert a list to sorted string value
     *
     * @param list list of String values
     * @param strDelim delimiter
     * @return sorted string
     */
    private String listToSortedStr(IDfList list, String strDelim)
    {
        try {
            StringBuffer buf = new StringBuffer(128);
            // Copies the list into an array so it can be sorted without changing m_usersToRepeat.
            String[] sorted = new String[list.getCount()];
            for (int i = 0; i < sorted.length; i++)
            {
                sorted[i] = list.getString(i);
            }

            // sort the items
            Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);

            // An empty list produces "". Otherwise the first name is written, and each later name
            // is preceded by the delimiter, so the result has no leading or trailing delimiter.
            if (sorted.length > 0) { buf.append(sorted[0]); }
            for (int i = 1; i < sorted.length; i++) { buf.append(strDelim).append(sorted[i]); }
            return (buf.toString());
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }

    /**
     * Turns the locator's selected rows into a list of user and group names, which becomes the new
     * repeater set.
     */
    private class ReturnFromSelectTaskRepeaterListener implements IReturnListener
    {
        public void onReturn(Form locatorContainer, Map returnArgs)
        {
            if (returnArgs == null)
            {
                // When the locator returns no arguments, the current repeater selection is kept.
                return;
            }
            try
            {
                LocatorItemResultSet lirs = (LocatorItemResultSet) returnArgs.get("_locator_sel");

                // An empty selection also keeps the current repeaters, because first() returns
                // false before any list is built.
                if (lirs != null && lirs.first())
                {
                    IDfList listRepeaters = new DfList(2);

                    String strKey;
                    String strValue;

                    do
                    {
                        // The object id decides which name column to read for the row.
                        strKey = lirs.getObject("r_object_id").toString();
                        // ids starting with "12" denote groups
                        if (strKey.startsWith("12"))
                        {
                            strValue = lirs.getObject("group_name").toString();
                        }
                        else
                        {
                            strValue = lirs.getObject("user_name").toString();
                        }
                        listRepeaters.append(strValue);
                    }
                    while (lirs.next());

                    // The new list replaces the whole previous selection instead of adding to it,
                    // and duplicates from the locator are kept.
                    m_usersToRepeat = listRepeaters;
                }
            }
            catch (DfException dfe)
            {
                throw new WrapperRuntimeException(dfe);
            }

        }
    }

    // ///////////////////////////////////////////////////////////////////
    // member variables

    private IDfList m_usersToRepeat = null;
    /**
     * Set when the locator is opened and cleared by the first onRender after that.
     */
    private boolean m_bSelectingUser = false;
    /**
     * Page names are compared with getComponentPage to choose navigation and which controls to
     * refresh.
     */
    private final static String PAGE_REPEAT = "repeat";
    private final static String PAGE_ASSIGN_PERFORMERS = "assignperformers";
    /**
     * Name of the Link control whose label lists the chosen repeaters.
     */
    public final static String REPEAT_PERFORMER_NAME_CONTROL_LABEL =
        "__REPEAT_PERFORMER_NAME_CONTROL_LABEL";
}
