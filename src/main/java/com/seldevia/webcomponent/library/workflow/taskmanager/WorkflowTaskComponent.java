/*
 * Shared base for the workflow task pages. It reads which next paths the user checked, toggles the
 * sign-off panel, and manages the assignment of performers to later activities whose performers
 * are chosen at runtime. Checkboxes are found by NEXT_TASKS_CHECKBOX_CONTROL_NAME plus the
 * activity's object id, so the page must name them that way. Assignment is a round trip:
 * onAssignDynamicPerformer stores the activity name and opens a nested locator chosen by performer
 * type. onReturnFromPerformer then reads the selection, assigns it to that activity, and refreshes
 * the grid. Commit stays blocked while a required runtime assignment for a next forward activity
 * is empty.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfList;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IPerformerAssignment;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;

import java.util.Map;

/**
 * A base class for the actions on a workflow task (forward, finish, reject, delegate, repeat ...).
 * It gives access to the workflow task, reads the next paths chosen on the page, shows the sign-off
 * panel, and lets the user assign the performers of later activities that must be chosen at
 * runtime (dynamic performers).
 */
public abstract class WorkflowTaskComponent extends TaskComponent
{
    public static final String NEXT_TASKS_CHECKBOX_CONTROL_NAME = "__NEXT_TASKS_CHECKBOX_CONTROL_NAME";
    public static final String DYNAMIC_PERFORMERS_GRID_CONTROL_NAME = "__DYNAMIC_PERFORMERS_GRID_CONTROL_NAME";

    /** performer types of an activity (see IPerformerAssignment.getPerformerType) */
    private static final int PERFORMER_TYPE_USER = 3;
    /**
     * Group performer types form the inclusive range 4 to 7, and all of them open the same
     * group-only locator.
     */
    private static final int PERFORMER_TYPE_GROUP_FIRST = 4;
    private static final int PERFORMER_TYPE_GROUP_LAST = 7;
    private static final int PERFORMER_TYPE_GROUP_MEMBERS = 8;
    private static final int PERFORMER_TYPE_GROUP_MEMBERS_SEQUENCE = 9;
    private static final int PERFORMER_TYPE_WORK_QUEUE = 10;

    /** activity whose performers are being chosen in a locator */
    private String m_activityName = null;

    protected IWorkflowTask getWorkflowTask()
    {
        // The cast assumes the task behind this component is a workflow task.
        return (IWorkflowTask)getTask();
    }

    /**
     * The performers that must be chosen at runtime have to be assigned first.
     */
    public boolean canCommitChanges()
    {
        try
        {
            // When runtime performers are required, only the assignment check decides, and the
            // base class check is skipped.
            if (getWorkflowTask().isPerformerAssignmentRequired())
            {
                return isDynamicPerformersAssigned();
            }
            return super.canCommitChanges();
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    //
    // Next paths
    //

    /**
     * The object ids of the next activities whose checkbox is checked.
     */
    protected IDfList readPathsSelected(IDfList activities)
    {
        try
        {
            // An empty activity list gives an empty result. Activities with no checkbox on the
            // page count as unchecked.
            int count = activities.getCount();
            DfList selected = new DfList(2, count);
            for (int i = 0; i < count; i++)
            {
                String activityId = ((IDfTypedObject)activities.get(i)).getString("r_object_id");
                if (isPathChecked(activityId))
                {
                    selected.appendString(activityId);
                }
            }
            return selected;
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * The port names leading to the next activities whose checkbox is checked; the port names are
     * in the order of the activities.
     */
    protected IDfList readPathsSelectedActivitiesByPortNames(IDfList activities, IDfList portNames)
    {
        try
        {
            int count = activities.getCount();
            DfList selected = new DfList(2, count);
            for (int i = 0; i < count; i++)
            {
                // Activities are matched by object id, the checkboxes' naming key. Index i selects
                // the port from the parallel list, so both lists must have the same order and
                // length.
                String activityId = ((IDfTypedObject)activities.get(i)).getString("r_object_id");
                if (isPathChecked(activityId))
                {
                    selected.appendString(portNames.getString(i));
                }
            }
            return selected;
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    private boolean isPathChecked(String activityId)
    {
        Checkbox checkbox = (Checkbox)getControl(NEXT_TASKS_CHECKBOX_CONTROL_NAME + activityId);
        // A missing control counts as unchecked rather than failing, so the list may hold
        // activities the page does not show.
        return checkbox != null && checkbox.getValue();
    }

    /**
     * True when the activity limits how many next paths may be chosen.
     */
    protected boolean hasTransitionMaxOutputCnt()
    {
        // A stored count of 0 or less means any number of paths may be checked.
        return getMaxSelectValue() > 0;
    }

    /**
     * The number of next paths that may be chosen at most (0: no limit).
     */
    protected int getMaxSelectValue()
    {
        try
        {
            // The limit is read from the current activity object on every call, so each call
            // fetches that object from the repository.
            IDfPersistentObject activity = getDfSession().getObject(getWorkflowTask().getActivityId());
            return activity.getInt("transition_max_output_cnt");
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    //
    // Sign-off
    //

    /**
     * Shows the sign-off panel only when the task requires a sign-off.
     */
    protected void updateSignoffPanel()
    {
        try
        {
            Panel panelSignoff = (Panel)getControl(SIGNOFF_PANEL_CONTROL_NAME, Panel.class);
            if (getWorkflowTask().isSignOffRequired())
            {
                unhideAndEnableControl(panelSignoff);
            }
            else
            {
                hideAndDisableControl(panelSignoff);
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    //
    // Dynamic performers
    //

    /**
     * Fills the grid of the activities whose performers must be assigned.
     */
    protected void updateDynamicPerformersGrid()
    {
        Datagrid datagrid = (Datagrid)getControl(DYNAMIC_PERFORMERS_GRID_CONTROL_NAME, Datagrid.class);
        // A new result set is built from the task each time, so the grid reflects assignments made
        // since the last fill.
        datagrid.getDataProvider().setScrollableResultSet(
            new ScrollableResultSetAdapter(new DynamicPerformersResultSet(getWorkflowTask(), getNlsClass())));
    }

    /**
     * True when every next forward activity that needs runtime performers has some.
     */
    protected boolean isDynamicPerformersAssigned()
    {
        try
        {
            IWorkflowTask task = getWorkflowTask();
            return isDynamicPerformersAssignedHelper(task.getNextForwardActivities(), task.getNextForwardPortNames());
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    /**
     * True when every activity of the list (reached through the given ports) that needs runtime
     * performers has performers assigned.
     */
    protected boolean isDynamicPerformersAssignedHelper(IDfList activities, IDfList portNames)
    {
        try
        {
            // An assignment counts only if its target activity is among the given activities,
            // compared by object_name. Assignments for activities outside the list never block the
            // commit.
            IDfEnumeration assignments = getWorkflowTask().getRequiredPerformerAssignments();
            while (assignments.hasMoreElements())
            {
                IPerformerAssignment assignment = (IPerformerAssignment)assignments.nextElement();
                if (containsActivity(activities, assignment.getTargetActivityName())
                    && assignment.getAssignedPerformers().getCount() == 0)
                {
                    return false;
                }
            }
            return true;
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    private static boolean containsActivity(IDfList activities, String activityName) throws DfException
    {
        for (int i = 0; i < activities.getCount(); i++)
        {
            // Activities are compared by object_name here, unlike the checkbox lookup, which uses
            // the object id.
            if (activityName.equals(((IDfTypedObject)activities.get(i)).getString("object_name")))
                return true;
        }
        return false;
    }

    /**
     * Opens the locator that fits the performer type of the activity named by "activityName".
     */
    public void onAssignDynamicPerformer(Control control, ArgumentList args)
    {
        // The name is kept in a field because the locator returns through a separate callback that
        // carries no activity name.
        m_activityName = args.get("activityName");
        IPerformerAssignment assignment = getPerformerAssignment(m_activityName);
        // An activity name with no required assignment opens no locator.
        if (assignment == null)
            return;
        try
        {
            ArgumentList locatorArgs = new ArgumentList();
            // Every locator is pointed at the repository the workflow comes from.
            locatorArgs.add("repository", getWorkflowSourceDocbase());
            int performerType = assignment.getPerformerType();
            if (performerType == PERFORMER_TYPE_USER)
            {
                invokeRecipientLocator("wfuseronlylocatorcontainer", locatorArgs);
            }
            else if (performerType >= PERFORMER_TYPE_GROUP_FIRST && performerType <= PERFORMER_TYPE_GROUP_LAST)
            {
                invokeGroupOnlyLocator("wfgrouponlylocatorcontainer", locatorArgs);
            }
            else if (performerType == PERFORMER_TYPE_GROUP_MEMBERS || performerType == PERFORMER_TYPE_GROUP_MEMBERS_SEQUENCE)
            {
                // Each group the activity draws performers from is added as its own groupName
                // argument. multiselect follows whether the activity accepts several performers,
                // and the sequence type also asks for ordering.
                IDfList groups = assignment.getPerformerGroups();
                for (int i = 0; i < groups.getCount(); i++)
                {
                    locatorArgs.add("groupName", groups.getString(i));
                }
                locatorArgs.add("multiselect", String.valueOf(assignment.canAssignMultiplePerformers()));
                if (performerType == PERFORMER_TYPE_GROUP_MEMBERS_SEQUENCE)
                {
                    locatorArgs.add("arrangeselect", "true");
                }
                invokeRecipientLocator("wfuserorgroupfromgrouplocatorcontainer", locatorArgs);
            }
            else if (performerType == PERFORMER_TYPE_WORK_QUEUE)
            {
                // Work queues are also picked in a group-only locator. Any other performer type
                // opens nothing.
                invokeGroupOnlyLocator("workqueuelocatorcontainer", locatorArgs);
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }

    protected void invokeRecipientLocator(String locatorName, ArgumentList args)
    {
        setComponentNested(locatorName, args, getContext(), new FormActionReturnListener(this, "onReturnFromPerformer"));
    }

    protected void invokeGroupOnlyLocator(String locatorName, ArgumentList args)
    {
        setComponentNested(locatorName, args, getContext(), new FormActionReturnListener(this, "onReturnFromPerformer"));
    }

    /**
     * Assigns the users, groups or work queue chosen in the locator to the activity.
     */
    public void onReturnFromPerformer(Form locatorContainer, Map returnArgs)
    {
        // A cancelled locator (null return args) or a callback with no pending activity leaves the
        // assignments and the grid unchanged.
        if (returnArgs == null || m_activityName == null)
            return;
        LocatorItemResultSet selection = (LocatorItemResultSet)returnArgs.get("_locator_sel");
        IPerformerAssignment assignment = getPerformerAssignment(m_activityName);
        try
        {
            // selection.first() positions on the first row. An empty selection assigns nothing, so
            // existing performers stay as they were.
            if (selection != null && assignment != null && selection.first())
            {
                IDfList performers = new DfList(2);
                do
                {
                    String objectId = selection.getObject("r_object_id").toString();
                    Object name;
                    // The name attribute read depends on the row. Ids starting with "12" read
                    // group_name; otherwise work queue activities read object_name and all others
                    // read user_name.
                    if (objectId.startsWith("12"))
                        name = selection.getObject("group_name");
                    else if (assignment.getPerformerType() == PERFORMER_TYPE_WORK_QUEUE)
                        name = selection.getObject("object_name");
                    else
                        name = selection.getObject("user_name");
                    performers.append(name.toString());
                }
                while (selection.next());
                // All selected names are collected first and passed to the assignment in a single
                // call.
                assignment.assignPerformers(performers);
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
        // The grid is refreshed even when the selection was empty or no assignment matched.
        updateDynamicPerformersGrid();
    }

    private IPerformerAssignment getPerformerAssignment(String activityName)
    {
        try
        {
            // Matches the target activity name exactly and case-sensitively. The first match wins,
            // and null means none.
            IDfEnumeration assignments = getWorkflowTask().getRequiredPerformerAssignments();
            while (assignments.hasMoreElements())
            {
                IPerformerAssignment assignment = (IPerformerAssignment)assignments.nextElement();
                if (assignment.getTargetActivityName().equals(activityName))
                    return assignment;
            }
            return null;
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }
}
