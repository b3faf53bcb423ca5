package com.seldevia.webcomponent.xforms.inbox;

import com.seldevia.bpm.IDfActivityEx;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.role.RoleService;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.util.imaging.TaskSpaceUtil;

import java.util.Map;

/**
 * This util class service as the place to store information re: get next task.
 * In this class are the following:
 *  1. Ability to tell if a form is available for an activity
 *  2. Ability to retrieve GetNextTaskData from participant session
 *  3. Constants re: selection in tasklist
 *  4. Ability to tell if get next task should be initiated or not
 */
public class XFormsTaskListUtil
{
    public static final String WORKQUEUE_PROCESSOR_ROLE = "queue_processor";
    public static final String PARAM_ACTION_NAME = "view";

    // cached flag denoting if user is wq processor or not, kept per user session
    private static final String WQ_PROCESSOR_ATT_NAME = "__isWorkQueueProcessor";

    private static String NEXT_TASK_ATT_NAME = "__getNextTaskData";

    /**
     * Utility method. Gets GetNextTaskData from the participant session
     *
     * @return GetNextTaskData instance
     */
    public static GetNextTaskData getNextTaskData()
    {
        GetNextTaskData nextTaskData = null;
        // Created lazily and stored in the session, so every caller in one session shares the same
        // GetNextTaskData instance.
        nextTaskData = (GetNextTaskData)SessionState.getAttribute(NEXT_TASK_ATT_NAME);
        if (nextTaskData == null)
        {
            nextTaskData = new GetNextTaskData();
            SessionState.setAttribute(NEXT_TASK_ATT_NAME, nextTaskData);
        }

        return nextTaskData;
    }

    /**
     * Utility method. Checks whether get next task should be fired. In this case,
     * get next task can be fired if:
     * 1. action is view
     * 2. the user is a work queue processor
     * 3. AutoGetTask indicator is set
     * 4. the results report the work queue task as done
     *
     *
     * @param actionName name of the action executed
     * @param results map of objects returned from the form action
     * @param context participant context
     *
     * @return true if get next task should be called next
     */
    public static boolean canGetNextTask(String actionName, Map results, Context context)
    {
        // Returns true only for the "view" action, when the user is a queue processor, auto-get is
        // on, and results hold Boolean.TRUE under "wqTaskDone".
        boolean canGetNexTask = false;
        if(!PARAM_ACTION_NAME.equals(actionName))
            return canGetNexTask;

        if (isWorkQueueProcessor(context) && TaskSpaceUtil.isAutoGetTask())
        {
            Object value = results.get("wqTaskDone");
            if (value != null && value instanceof Boolean)
            {
                canGetNexTask = (Boolean)value;
            }
        }

        return canGetNexTask;
    }

    public static boolean isWorkQueueProcessor(Context context)
    {
        boolean isWQProcessor = false;

        Boolean cachedFlag = (Boolean)SessionState.getAttribute(WQ_PROCESSOR_ATT_NAME);
        if(cachedFlag == null)
        {
            cachedFlag = RoleService.isUserAssignedRole(null, WORKQUEUE_PROCESSOR_ROLE, null,
                context);
            SessionState.setAttribute(WQ_PROCESSOR_ATT_NAME, cachedFlag);
        }

        isWQProcessor = cachedFlag.booleanValue();
        return isWQProcessor;
    }

    public static boolean doesActivityHaveForm(String activityItemId, IDfSession session)
    {
        boolean hasForm = false;
        try
        {
            // The forms query runs only if the dm_activity_form relation type exists in the
            // repository. Otherwise the result is false.
            IDfId activityFormRelation = session.getIdByQualification("dm_relation_type where relation_name='dm_activity_form'");
            if(activityFormRelation != null && !activityFormRelation.isNull())
            {
                // if activity form relation exists, query for forms

                String dql = "select a.r_object_id, x.definition_state from dmi_queue_item q, dmi_workitem w, dm_activity a, dm_xfm_form x " +
                        "where q.r_object_id='"+String.valueOf(activityItemId).replace("'", "''")+"' and q.item_id = w.r_object_id and w.r_act_def_id=a.r_object_id";
                IDfQuery query = DfcUtils.getClientX().getQuery();
                query.setDQL(dql);
                IDfCollection collection = null;

                try
                {
                    collection = query.execute(session, IDfQuery.DF_READ_QUERY);
                    if(collection.next())
                    {
                        IDfActivityEx activityEx = (IDfActivityEx) session.getObject(collection.getId("r_object_id"));

                        if(activityEx == null)
                            return false;

                        IDfId formId = activityEx.getFormtemplateId();

                        if(formId == null || formId.isNull())
                            return false;

                        // True only when the activity's form template is in definition state 2.
                        boolean formAvailable = TaskSpaceUtil.checkFormTemplateState(
                                session,
                                activityEx.getFormtemplateId().getId(),
                                2);

                        if(formAvailable)
                        {
                            hasForm = true;
                        }
                    }
                }
                finally
                {
                    if(collection != null) collection.close();
                }
            }
        }
        catch (DfException e)
        {
           // DfException is wrapped as an unchecked exception, and the collection is still closed
           // by the inner finally.
           throw new WrapperRuntimeException(e);
        }

        return hasForm;
    }

    public static boolean isGetNextTaskAutomatically()
    {
        return TaskSpaceUtil.isAutoGetTask();
    }
}
