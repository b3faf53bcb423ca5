/*
 * Backs a task-details page for one workflow activity. It works out who performs the task, its
 * priority and its instructions, and lists the activity's timers in a datagrid. onInit reads the
 * workitem, queue item, activity and workflow ids from its arguments, fills the performer,
 * priority and instructions fields, and then builds the grid; onRefreshData rebuilds only the
 * grid. When a real workitem exists, its values come from the workitem and its queue item;
 * otherwise the activity definition and its process supply the title and the expected performers.
 * Each timer row comes from a DQL query over dmi_wf_timer and is described by the aspect on the
 * timer's action object.
 */
package com.seldevia.webcomponent.library.imaging.processconsole;

import com.seldevia.bpm.IDfWorkitemEx;
import com.seldevia.fc.client.IDfActivity;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;

import java.text.MessageFormat;

public class TaskDetails extends Component
{

    /**
     * Priority starts at 0, the same value used when no workitem exists yet; performer and
     * instructions stay null until updatePerformerPriorityInstructions runs.
     */
    public TaskDetails()
    {
        m_workitemId = null;
        m_queueItemId = null;
        m_activityId = null;
        m_workflowId = null;
        m_priority = 0;
    }

    public String getInstructions()
    {
        return m_instructions;
    }

    public String getPerformer()
    {
        return m_performer;
    }

    public int getPriority()
    {
        return m_priority;
    }

    public String getWorkflowId()
    {
        return m_workflowId;
    }

    public void onInit(ArgumentList arglist)
    {
        super.onInit(arglist);
        m_workitemId = arglist.get("workitemId");
        m_queueItemId = arglist.get("objectId");
        m_activityId = arglist.get("activityId");
        m_workflowId = arglist.get("workflowId");
        // Order matters: the performer lookup and the timer query read m_workflowId and
        // m_activityId, so the ids must be stored first. Any repository error aborts
        // initialisation as an unchecked exception.
        try
        {
            updatePerformerPriorityInstructions();
            updateDatagrid();
            getContext().set("workflowId", m_workflowId);
        }
        catch(DfException dfexception)
        {
            throw new WrapperRuntimeException(dfexception.getMessage(), dfexception);
        }
    }

    /**
     * Finds the process definition whose repeating r_act_def_id contains the given activity id;
     * any exception from the lookup makes this return null.
     */
    protected IDfProcess getProcess(String activityDefId)
    {
        IDfProcess process = null;
        try
        {
            // escapeDql keeps an id containing a quote inside the quoted literal, so a'b is sent
            // as 'a''b'.
            process = (IDfProcess)getDfSession().getObjectByQualification("dm_process where any r_act_def_id='" + escapeDql(activityDefId) + "'");
        }
        catch(DfException _dfe){}
        return process;
    }

    // Doubles single quotes so the value stays inside a quoted DQL literal
    private static String escapeDql(String value)
    {
        if(value == null)
            return null;
        return value.replace("'", "''");
    }

    /**
     * Describes who will perform an activity that has no workitem yet. Returns null for a null or
     * empty id, and also whenever any lookup or cast in the body throws, because every exception
     * is caught.
     */
    private String getFutureActPerformer(String actDefId)
    {
        if(actDefId == null || actDefId.length() == 0)
            return null;
        String performers = null;
        try
        {
			IDfProcess process = getProcess(actDefId);
            // The activity's position in r_act_def_id is used as its index into the process's
            // activity names; if the id is not found, actName stays null.
            int actIndex = process.findString("r_act_def_id", actDefId);
            String actName = null;
            if(actIndex >= 0)
                actName = process.getActivityName(actIndex);
            IDfWorkflow wf = (IDfWorkflow)getDfSession().getObject(new DfId(getWorkflowId()));
            // Performers already set on the running workflow win; they are joined one per line, so
            // [u1, u2] gives u1\nu2.
            IDfList perfNames = wf.getPerformers(actName);
			if(perfNames != null && perfNames.getCount() > 0)
            {
                int nperfNames = perfNames.getCount();
                performers = perfNames.getString(0);
                for(int i = 1; i < nperfNames; i++)
                    performers = (new StringBuilder()).append(performers).append("\n").append(perfNames.getString(i)).toString();

            } else
            {
                // No performers are set yet, so the text comes from the activity definition's
                // performer type and, when one exists, the activity named in act_choose_by that
                // picks the performer.
                IDfActivity activityObj = (IDfActivity)getDfSession().getObject(new DfId(actDefId));
                int performerType = activityObj.getPerformerType();
                // act_choose_for and act_choose_by are parallel repeating attributes: the index of
                // this activity name in the first selects the choosing activity in the second.
                int chooseIndex = process.findString("act_choose_for", actName);
                String chooseBy = null;
                if(chooseIndex >= 0)
                    chooseBy = process.getRepeatingString("act_choose_by", chooseIndex);
                // dm_wf_start is swapped for the localized initiator text before it goes into any
                // message.
                if(chooseBy != null && chooseBy.equals("dm_wf_start"))
                    chooseBy = getString("MSG_TASK_PERF_INITIATOR");
                // Each listed type maps to a message or to performer names; a type not listed
                // leaves performers null.
                switch(performerType)
                {
				case 0: 
                    performers = getString("MSG_TASK_PERF_SUPERVISOR");
                    break;

				case 1: 
                    performers = getString("MSG_TASK_PERF_DOCBASE_OWNER");
                    break;

				case 2: 
                    performers = getString("MSG_TASK_PERF_PREV_PERFORMER");
                    break;

				case 3:
				case 4:
				case 5:
				case 6:
				case 10:
                    // With no choosing activity, the configured performer name is shown as it is;
                    // otherwise the message names the activity that selects the performer.
                    if(chooseBy == null)
                    {
						performers = activityObj.getPerformerName();
                        break;
                    }
					Object msgargs[] = new Object[1];
                    msgargs[0] = chooseBy;
                    performers = MessageFormat.format(getString("MSG_TASK_PERF_SELECTED_IN_ACT"), msgargs);
                    break;

				case 8:
				case 9:
                    int performerNameCount = activityObj.getPerformerNameCount();
                    // With no choosing activity, names are joined one per line. Otherwise they
                    // form a comma-separated candidate list, so dm_world and g2 become the
                    // all-users text followed by ", g2". Only the first name is checked for
                    // dm_world.
                    if(chooseBy == null)
                    {
                        performers = activityObj.getPerformerName();
                        for(int i = 1; i < performerNameCount; i++)
                            performers = (new StringBuilder()).append(performers).append("\n").append(activityObj.getRepeatingPerformerName(i)).toString();

                        break;
                    }
                    String groupName = activityObj.getPerformerName();
                    if(groupName.equals("dm_world"))
                        groupName = getString("MSG_ALL_USERS");
                    for(int i = 1; i < performerNameCount; i++)
                        groupName = (new StringBuilder()).append(groupName).append(", ").append(activityObj.getRepeatingPerformerName(i)).toString();
					Object m[] = new Object[2];
                    m[0] = chooseBy;
                    m[1] = groupName;
                    performers = MessageFormat.format(getString("MSG_TASK_PERF_SELECTED_IN_ACT_FROM_GROUP"), m);
                    break;
                }
            }
        }
        catch(Exception e) { }
        return performers;
    }

    public boolean canCommitChanges()
    {
        return false;
    }

    public boolean canCancelChanges()
    {
        return false;
    }

    /**
     * Rebuilds only the timer grid; performer, priority and instructions keep their onInit values.
     * A repository error is ignored and leaves the previous result set in place, because the new
     * one is attached only after the query loop ends.
     */
    public void onRefreshData()
    {
        super.onRefreshData();
        try
        {
            updateDatagrid();
        }
        catch(DfException _dfe) { }
    }

    /**
     * Fills the two placeholders of TIMER_QUERY. The doubled quotes in the pattern come out as
     * single quotes, so workflow id w1 and activity id a1 give r_workflow_id='w1' and
     * r_act_id='a1'.
     */
    private String getTimerQuery()
    {
		Object[] msgargs = new Object[2];
        msgargs[0] = escapeDql(m_workflowId);
        msgargs[1] = escapeDql(m_activityId);
        return MessageFormat.format(TIMER_QUERY, msgargs);
    }

    /**
     * An id that parses as an object id means the task exists, so its values are read from it. Any
     * other id means the task has not started, so the activity title and expected performers are
     * used and priority is 0.
     */
    public void updatePerformerPriorityInstructions()
        throws DfException
    {
        IDfId workitemId = new DfId(m_workitemId);
        if(workitemId.isObjectId())
        {
			IDfWorkitemEx workitem = (IDfWorkitemEx)getDfSession().getObject(workitemId);
			m_performer = workitem.getPerformerName();
            m_priority = workitem.getPriority();
			IDfId queueItemId = workitem.getQueueItemId();
            // Instructions come from the queue item's message when the workitem has a valid queue
            // item, and from the activity title otherwise.
            if(queueItemId != null && queueItemId.isObjectId())
            {
                IDfTypedObject wpite = (IDfTypedObject)getDfSession().getObject(queueItemId);
                m_instructions = wpite.getString("message");
            } else
            {
                IDfActivity activityObj = (IDfActivity)getDfSession().getObject(new DfId(m_activityId));
                m_instructions = activityObj.getString("title");
            }
        } else
        {
            IDfActivity activityObj = (IDfActivity)getDfSession().getObject(new DfId(m_activityId));
            m_instructions = activityObj.getString("title");
            m_performer = getFutureActPerformer(m_activityId);
            m_priority = 0;
        }
    }

    public String getWorkitemId()
    {
        return m_workitemId;
    }

    /**
     * Builds one four-column row for each timer of this workflow activity that has a trigger time,
     * then replaces the datagrid's result set.
     */
    public void updateDatagrid()
        throws DfException
    {
        Datagrid dg = (Datagrid)getControl(CONTROL_GRID, com.seldevia.web.form.control.databound.Datagrid.class);
        TableResultSet trs = new TableResultSet(m_priColNames);
        String queryString = getTimerQuery();
        IDfQuery query = DfcUtils.getClientX().getQuery();
        IDfCollection colTimers = null;
        try
        {
            query.setDQL(queryString);
            colTimers = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
            while(colTimers.next())
            {
                IDfId timerId = colTimers.getId("r_object_id");
                String timerName = colTimers.getString("r_timer_name");
                int calendarStatus = colTimers.getInt("i_calendar_status");
                IDfTime trigOnTime = colTimers.getTime("r_timer");
                // The placeholder text is kept when i_calendar_status is 1; any other status shows
                // r_timer as a short date, formatted from its millisecond value passed as a
                // string.
                String trigOnStr = getString("MSG_TIMER_NEEDS_TO_BE_INITIALIZED");
                if(calendarStatus != 1)
                {
					DateValueFormatter dvf = new DateValueFormatter();
                    dvf.setType("short");
                    trigOnStr = dvf.format(Long.valueOf(trigOnTime.getDate().getTime()).toString());
                }
                IDfId actionObjId = colTimers.getId("r_action_id");
                // Each row loads its action object to describe what the timer does; an aspect not
                // matched in buildDetailsString gives empty details.
                IDfPersistentObject actObj = getDfSession().getObject(actionObjId);
                String details = buildDetailsString(actObj);
                trs.add(setRowValues(timerId.getId(), timerName, details, trigOnStr != null ? trigOnStr : ""));
            }

        }
        finally
        {
            // Runs even when a row throws, so the collection is closed before the exception
            // reaches the caller.
            if(colTimers != null)
                colTimers.close();
        }
        // The grid is changed only after every row has been read, so a failure partway through the
        // query leaves its previous contents.
        ScrollableResultSetAdapter rs = new ScrollableResultSetAdapter(trs);
        dg.getDataProvider().clearResults();
        dg.getDataProvider().setDfSession(getDfSession());
        dg.getDataProvider().setScrollableResultSet(rs);
    }

    /**
     * Only the first r_aspect_name value is checked; a null or empty aspect, or one not listed,
     * returns an empty string.
     */
    private String buildDetailsString(IDfPersistentObject actionObj)
        throws DfException
    {
        String aspect = actionObj.getRepeatingString("r_aspect_name", 0);
        String details = "";
        if(aspect != null && aspect.length() > 0)
        {
            // string_attr_name and string_attr_value are parallel: the index of notify_list among
            // the names selects its entry among the values.
            int nameIndex = actionObj.findString("string_attr_name", "notify_list");
            String notifyList = actionObj.getRepeatingString("string_attr_value", nameIndex);
            if("com.seldevia.bpm.timer.aspect.NotificationTimerAspect".equals(aspect))
                details = MessageFormat.format(getString("MSG_NOTIFICATION_ACTION_DETAILS"), new Object[] {
                    notifyList
                });
            else
            if("com.seldevia.bpm.timer.aspect.StartProcessTimerAspect".equals(aspect))
            {
                // The process id is read both as an id and as a string, so the raw value can still
                // be shown when the process cannot be loaded.
                int idIndex = actionObj.findString("id_attr_name", "process_id");
                IDfId processObjId = actionObj.getRepeatingId("id_attr_value", idIndex);
                String strPID = actionObj.getRepeatingString("id_attr_value", idIndex);
                IDfProcess processObj = null;
                try
                {
                    if(processObjId != null && processObjId.isObjectId())
                        processObj = (IDfProcess)getDfSession().getObject(processObjId);
                }
                catch(DfException _dfe) { }
                // The first message uses the process's object name; the second falls back to the
                // raw process id string.
                if(processObj != null)
                {
                    String processName = processObj.getObjectName();
					Object[] msgargs = new Object[2];
                    msgargs[0] = processName;
                    msgargs[1] = notifyList;
                    details = MessageFormat.format(getString("MSG_START_PROCESS_ACTION_DETAILS1"), msgargs);
                } else
                {
					Object[] msgargs = new Object[2];
                    msgargs[0] = strPID;
                    msgargs[1] = notifyList;
                    details = MessageFormat.format(getString("MSG_START_PROCESS_ACTION_DETAILS2"), msgargs);
                }
            } else
            if("com.seldevia.bpm.timer.aspect.DoMethodTimerAspect".equals(aspect))
            {
                // Reuses nameIndex for a second lookup in the same parallel name and value
                // attributes.
                nameIndex = actionObj.findString("string_attr_name", "method_name");
                String methodName = actionObj.getRepeatingString("string_attr_value", nameIndex);
                details = MessageFormat.format(getString("MSG_RUN_JAVA_METHOD_ACTION_DETAILS"), new Object[] {
                    methodName, notifyList
                });
            } else
            if("com.seldevia.bpm.timer.aspect.DelegateWorkitemsTimerAspect".equals(aspect))
            {
                nameIndex = actionObj.findString("string_attr_name", "delegate_to");
                String delegateTo = actionObj.getRepeatingString("string_attr_value", nameIndex);
                details = MessageFormat.format(getString("MSG_DELEGATE_ACTION_DETAILS"), new Object[] {
                    delegateTo, notifyList
                });
            } else
            if("com.seldevia.bpm.timer.aspect.CompleteWorkitemsTimerAspect".equals(aspect))
                details = getString("MSG_COMPLETE_TASK_ACTION_DETAILS");
        }
        return details;
    }

    /**
     * Fills the row in the order of m_priColNames: object id, timer name, details, trigger text.
     */
    private String[] setRowValues(String colObjectId, String timerName, String details, String trigOnStr)
    {
        String rowArray[] = new String[4];
        rowArray[0] = colObjectId;
        rowArray[1] = timerName;
        rowArray[2] = details;
        rowArray[3] = trigOnStr;
        return rowArray;
    }

    protected String m_workitemId;
    protected String m_queueItemId;
    protected String m_activityId;
    protected String m_workflowId;
    /**
     * MessageFormat pattern for the timer query; only timers whose r_timer is set are returned.
     */
    public static String TIMER_QUERY = "select r_object_id, r_timer_name, r_timer, r_start_time, r_timer_type, r_action_id, i_calendar_status from dmi_wf_timer where r_workflow_id=''{0}'' and r_act_id=''{1}'' and r_timer IS NOT NULLDATE";
    protected String m_performer;
    protected String m_instructions;
    protected int m_priority;
    /**
     * Column names of the grid's result set, in the order setRowValues fills each row.
     */
    protected final String m_priColNames[] = {
        "COL_TIMER_OBJECT_ID", "COL_TIMER_NAME", "COL_DETAILS", "COL_TRIGGER"
    };
    public static final String CONTROL_GRID = "__CONTROL_GRID";
    public static final String COL_ACTION = "COL_ACTION";
    public static final String COL_TIMER_NAME = "COL_TIMER_NAME";
    public static final String COL_DETAILS = "COL_DETAILS";
    public static final String COL_TRIGGER = "COL_TRIGGER";
    public static final String COL_TIMER_OBJECT_ID = "COL_TIMER_OBJECT_ID";
    /**
     * Aspect names compared in buildDetailsString to choose the details message.
     */
    public static final String NOTIFICATION = "com.seldevia.bpm.timer.aspect.NotificationTimerAspect";
    public static final String START_PROCESS = "com.seldevia.bpm.timer.aspect.StartProcessTimerAspect";
    public static final String RUN_JAVA_METHOD = "com.seldevia.bpm.timer.aspect.DoMethodTimerAspect";
    public static final String DELEGATE_TASK = "com.seldevia.bpm.timer.aspect.DelegateWorkitemsTimerAspect";
    public static final String COMPLETE_TASK = "com.seldevia.bpm.timer.aspect.CompleteWorkitemsTimerAspect";
    /**
     * Names of the repeating attributes and the keys looked up in them on a timer action object.
     */
    public static final String STRING_ATTR_NAME = "string_attr_name";
    public static final String STRING_ATTR_VALUE = "string_attr_value";
    public static final String ID_ATTR_NAME = "id_attr_name";
    public static final String ID_ATTR_VALUE = "id_attr_value";
    public static final String NOTIFY_LIST = "notify_list";
    public static final String DELEGATE_TO = "delegate_to";
    public static final String METHOD_NAME = "method_name";
    public static final String PROCESS_ID = "process_id";
    public static final String MSG_DELEGATE_ACTION_DETAILS = "MSG_DELEGATE_ACTION_DETAILS";
    public static final String MSG_START_PROCESS_ACTION_DETAILS1 = "MSG_START_PROCESS_ACTION_DETAILS1";
    public static final String MSG_START_PROCESS_ACTION_DETAILS2 = "MSG_START_PROCESS_ACTION_DETAILS2";
    public static final String MSG_RUN_JAVA_METHOD_ACTION_DETAILS = "MSG_RUN_JAVA_METHOD_ACTION_DETAILS";
    public static final String MSG_COMPLETE_TASK_ACTION_DETAILS = "MSG_COMPLETE_TASK_ACTION_DETAILS";
    public static final String MSG_NOTIFICATION_ACTION_DETAILS = "MSG_NOTIFICATION_ACTION_DETAILS";
    public static final String DELIMINATOR = "\n";
    /**
     * Message keys for the performer descriptions built in getFutureActPerformer.
     */
    public static final String MSG_TASK_PERF_SUPERVISOR = "MSG_TASK_PERF_SUPERVISOR";
    public static final String MSG_TASK_PERF_DOCBASE_OWNER = "MSG_TASK_PERF_DOCBASE_OWNER";
    public static final String MSG_TASK_PERF_PREV_PERFORMER = "MSG_TASK_PERF_PREV_PERFORMER";
    public static final String MSG_TASK_PERF_SELECTED_IN_ACT = "MSG_TASK_PERF_SELECTED_IN_ACT";
    public static final String MSG_TASK_PERF_SELECTED_IN_ACT_FROM_GROUP = "MSG_TASK_PERF_SELECTED_IN_ACT_FROM_GROUP";
    public static final String MSG_TASK_PERF_INITIATOR = "MSG_TASK_PERF_INITIATOR";
    public static final String MSG_ALL_USERS = "MSG_ALL_USERS";
}
