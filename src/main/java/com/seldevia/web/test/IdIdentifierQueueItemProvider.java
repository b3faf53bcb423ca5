/*
 * Translates between an inbox task's object id and a textual IdIdentifier(...) description of that
 * task, in both directions. getObjectId parses the name=value pairs into a map, runs the inbox
 * query in the current docbase with the newest tasks first, and returns the id of the first task
 * whose attributes all match. getFunctionDeclaration loads a task by id and writes those same
 * attributes out. The private switch helpers turn the task's integer codes into the names that
 * both methods write and compare, so output from one method can be matched by the other. Each
 * method releases its session in a finally block and wraps DFC failures in TestCaseError.
 */
package com.seldevia.web.test;

import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.INotificationTask;
import com.seldevia.services.workflow.inbox.IQueuedTask;
import com.seldevia.services.workflow.inbox.IRouterTask;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provide an ididentifier for a queue item.
 */
public class IdIdentifierQueueItemProvider
        implements IIdIdentifierFunctionProvider
{

    /**
     * Regular expression to help parse the contents of the function
     */
    private static final String IDIDENTIFIER_FUNCTION_BODY_REGEX_PATTERN
            = "([a-zA-Z_]+)=((?:.*?(?=,[a-zA-Z_]+=))|(?:.*?$))"; //$NON-NLS-1$
    /**
     * Compiled once and shared by every call. Each find() yields one name=value pair whose value
     * runs lazily up to the next comma that is followed by a letters-and-underscores key and an
     * equals sign, or else to the end. For example, priority=5,message=a,b,sentBy=x gives priority
     * 5, message a,b and sentBy x, because ,b is not followed by an equals sign.
     */
    private static final Pattern s_ididentifierFunctionPattern = Pattern.compile(IDIDENTIFIER_FUNCTION_BODY_REGEX_PATTERN);

    /**
     * In regular expression language, the value in the first group. In this
     * group the name/value pair is stored.
     * e.g. name of (a=b,c=d,e=f) is a
     */
    private static int NAME_GROUP_NUMBER = 1;

    /**
     * In regular expression language, the value is in the second group. In this
     * group the name/value pair is stored.
     * e.g. value of (a=b,c=d,e=f) is b
     */
    private static int VALUE_GROUP_NUMBER = 2;

    /**
     * Its length is cut from the front of the input and one character from the end, so callers
     * must pass text of the form IdIdentifier(...).
     */
    private static final String FUNCTION_PREFIX = "IdIdentifier("; //$NON-NLS-1$

    /**
     * Finds the id of the inbox task described by the given ididentifier function.
     */
    public String getObjectId(String identifierFullBlob)
    {
        // Maps each parameter name to its raw value string. A repeated name keeps its last value,
        // and an absent name makes every equals test against it false, so that task is never
        // matched.
        HashMap ididentifierFunctionParams = new HashMap();

        // For IdIdentifier(type=dmi_queue_item,priority=5) this leaves
        // type=dmi_queue_item,priority=5.
        String identifierBlob = identifierFullBlob.substring(FUNCTION_PREFIX.length(),
                                                             identifierFullBlob.length() - 1);

        Matcher paramMatcher = s_ididentifierFunctionPattern.matcher(identifierBlob);

        while (paramMatcher.find())
        {
            ididentifierFunctionParams.put(paramMatcher.group(NAME_GROUP_NUMBER),
                                           paramMatcher.group(VALUE_GROUP_NUMBER));
        }

        IDfSession session = null;
        IDfSessionManager sMgr = null;

        try
        {
            // The session comes from the session manager bound to the HTTP request and is opened
            // on the current docbase. The outer finally block releases it.
            sMgr = SessionManagerHttpBinding.getSessionManager();
            session = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());

            // getFunctionDeclaration leaves out sentBy and performerName when they equal its login
            // user. An absent value is therefore filled with this session's login user before
            // matching.
            if (ididentifierFunctionParams.get("sentBy") == null)
            {
                ididentifierFunctionParams.put("sentBy", session.getLoginUserName());
            }
            if (ididentifierFunctionParams.get("performerName") == null)
            {
                ididentifierFunctionParams.put("performerName", session.getLoginUserName());
            }

            // The inbox service is created on the same session manager, so the tasks it loads come
            // from the docbase that is queried.
            IInbox inboxService = (IInbox) DfClient.getLocalClient().newService(IInbox.class.getName(), sMgr);

            inboxService.setDocbase(SessionManagerHttpBinding.getCurrentDocbase());
            // Newest-sent tasks come first, so when several tasks satisfy every check, the one
            // sent most recently is returned.
            inboxService.setSortBy("date_sent DESC", true); //$NON-NLS-1$

            String query = inboxService.getInboxQuery();

            IDfQuery dfQuery = DfcUtils.getClientX().getQuery();
            dfQuery.setDQL(query);
            // The inner finally block closes this collection on every exit, including the early
            // returns from inside the loop.
            IDfCollection dfColl = dfQuery.execute(session, 0);
            try
            {
            while (dfColl.next())
            {
                // Each row supplies only an id. The full task is then loaded through the inbox
                // service so its typed accessors can be read.
                String taskId = dfColl.getTypedObject().getString("r_object_id");
                ITask task = inboxService.getTask(new DfId(taskId), false);

                // The item_id filter rejects a task only when both the parameter and the task's
                // item id are present and differ. A task with no item id passes this filter.
                boolean foundRightTask = true;
                if (ididentifierFunctionParams.get("item_id") != null)
                {
                    IDfId itemId = task.getItemId();
                    if (itemId != null)
                    {
                        String itemIdStr = itemId.getId();
                        if (!((String) ididentifierFunctionParams.get("item_id")).equals(itemIdStr))
                        {
                            foundRightTask = false;
                        }
                    }
                }

                // Every shared attribute must equal its parameter. Types and states are rendered
                // through the helpers below, and priority is compared as text, so priority 5
                // matches only the string 5. A type, workflow type or state code outside the
                // helpers' tables throws TestCaseError during this test.
                if (foundRightTask
                        && getTypeString(task.getType()).equals(
                                ididentifierFunctionParams.get("taskType"))
                        && getWorkflowTaskTypeString(task.getWorkflowTaskType()).equals(
                                ididentifierFunctionParams.get("workFlowTaskType"))
                        && getTaskStateString(task.getTaskState()).equals(
                                ididentifierFunctionParams.get("taskState"))
                        && ("" + task.getPriority()).equals(
                                ididentifierFunctionParams.get("priority"))
                        && task.getPerformerName().equals(
                                ididentifierFunctionParams.get("performerName"))
                        && task.getSentBy().equals(
                                ididentifierFunctionParams.get("sentBy")))
                {
                    // Type codes follow getTypeString. Code 1, df_notification, is matched on its
                    // message text.
                    if (task.isOfType(1))
                    {
                        String message = ((INotificationTask) task).getMessage();
                        if (message.equals(ididentifierFunctionParams.get("message")))
                        {
                            return task.getObjectId().getId();
                        }
                    }
                    else if (task.isOfType(2))
                    {
                        // A df_queued task (code 2) is matched on the object_name of its queued
                        // object.
                        IQueuedTask queuedTask = (IQueuedTask) task;
                        IDfTypedObject qo = queuedTask.getQueuedObject(""); //$NON-NLS-1$
                        String qoName = qo.getString("object_name");
                        if (qoName.equals(ididentifierFunctionParams.get("queuedObjectName")))
                        {
                            return task.getObjectId().getId();
                        }
                    }
                    else if (task.isOfType(4))
                    {
                        // A df_workflowtask (code 4) is matched on its process's object name and
                        // its completion error status. The process is fetched through the same
                        // session that ran the query.
                        IWorkflowTask wfTask = (IWorkflowTask) task;
                        IDfProcess process = (IDfProcess) session.getObject(wfTask.getProcessId());
                        if (process.getObjectName().equals(
                                ididentifierFunctionParams.get("templateName"))
                                && getCompleteErrStatusString(wfTask.getCompleteErrStatus()).equals(
                                        ididentifierFunctionParams.get("errorStatus")))
                        {
                            return task.getObjectId().getId();
                        }
                    }
                    else if (task.isOfType(8))
                    {
                        // A df_routertask (code 8) must match its instruction, runtime state, next
                        // tasks type and router error status. Each of these is rendered by the
                        // same helper getFunctionDeclaration uses.
                        IRouterTask routerTask = (IRouterTask) task;
                        String instructions = routerTask.getInstructions();
                        if (instructions.equals(ididentifierFunctionParams.get("instruction"))
                                && getRuntimeStateString(routerTask.getRuntimeState()).equals(
                                        ididentifierFunctionParams.get("runtimeState"))
                                && getNextTasksTypeString(routerTask.getNextTasksType()).equals(
                                        ididentifierFunctionParams.get("nextTasksType"))
                                && getRouterErrorStatusString(routerTask.getErrorStatus()).equals(
                                        ididentifierFunctionParams.get("errorStatus")))
                        {
                            return task.getObjectId().getId();
                        }
                    }
                    else
                    {
                        // Reached for a task whose shared attributes match but which is none of
                        // the four types. The message quotes the requested taskType.
                        throw new TestCaseError("invalid task type specified "
                                                + (String) ididentifierFunctionParams.get("taskType"));

                    }
                }
            }
            }
            finally
            {
                // Closing here, inside the outer try, means the collection is closed before the
                // session is released.
                dfColl.close();
            }
        }
        catch (DfException e)
        {
            // The full identifier is included in the message so the failing lookup can be read
            // from the error.
            throw new TestCaseError("Failed to find objectId for Identifier " + identifierFullBlob, e);
        }
        finally
        {
            // The session is null when getSessionManager or getSession failed, so nothing is
            // released in that case.
            if (session != null)
            {
                sMgr.release(session);
            }
        }
        // Reached only when no row passes every check.
        throw new TestCaseError("Failed to find objectId for Identifier " + identifierFullBlob);
    }

    public String getFunctionDeclaration(String objectId)
    {
        // The output has the form IdIdentifier(type=dmi_queue_item,name=...,...,priority=...),
        // with fields in the order appended below. getObjectId reads them into a map by name, so
        // their order does not affect matching.
        StringBuffer ididentifierFunctionBuf = new StringBuffer();
        ididentifierFunctionBuf.append(FUNCTION_PREFIX);

        IDfSession session = null;
        IDfSessionManager sMgr = null;
        try
        {
            IDfClientX clientX = DfcUtils.getClientX();
            IDfClient client = clientX.getLocalClient();
            IDfId id = clientX.getId(objectId);
            // When objectId is not an object id, nothing is appended after the prefix, and the
            // result is just the prefix.
            if (id.isObjectId())
            {
                // The session opens on the docbase that the id names, whereas getObjectId always
                // queries the current docbase.
                String dbName = client.getDocbaseNameFromId(id);
                sMgr = SessionManagerHttpBinding.getSessionManager();
                session = sMgr.getSession(dbName);
                IInbox inboxService = (IInbox) DfClient.getLocalClient().newService(IInbox.class.getName(), sMgr);

                inboxService.setDocbase(dbName);

                ITask task = inboxService.getTask(new DfId(objectId), false);
         
                // type and name are written into the description, but getObjectId does not compare
                // either of them.
                ididentifierFunctionBuf.append("type=dmi_queue_item");                
                ididentifierFunctionBuf.append(",name=" + task.getTaskName() );
                
                // item id might be null for some items
                IDfId itemId = task.getItemId();
                // A task with no item id gets no item_id key, which getObjectId treats as no
                // filter.
                if(itemId != null)
                {
                    ididentifierFunctionBuf.append(",item_id=");
                    String itemIdStr;
                    // A null id keeps its raw string. Any other item is written as a nested
                    // identifier produced by IdIdentifierFunction.getFunctionDeclaration.
                    if (itemId.isNull())
                    {
                        itemIdStr = itemId.getId();
                    }
                    else
                    {
                        itemIdStr = IdIdentifierFunction.getFunctionDeclaration(itemId.getId());
                    }
                    ididentifierFunctionBuf.append(itemIdStr);
                }
                
                // The type-specific fields mirror the checks in getObjectId: message for code 1;
                // queuedObjectName for 2; templateName and errorStatus for 4; and instruction,
                // runtimeState, nextTasksType and errorStatus for 8.
                if (task.isOfType(1))
                {
                    String message = ((INotificationTask) task).getMessage();
                    ididentifierFunctionBuf.append(",message=" + message );
                }
                else if (task.isOfType(2))
                {
                    IQueuedTask queuedTask = (IQueuedTask) task;
                    IDfTypedObject qo = queuedTask.getQueuedObject(""); //$NON-NLS-1$
                    String qoName = qo.getString("object_name");

                    ididentifierFunctionBuf.append(",queuedObjectName=" + qoName );
                }
                else if (task.isOfType(4))
                {
                    IWorkflowTask wfTask = (IWorkflowTask) task;
                    // The process is loaded the same way getObjectId loads it, so templateName
                    // holds the same object name that it compares.
                    IDfProcess process = (IDfProcess) session.getObject(wfTask.getProcessId());
                    ididentifierFunctionBuf.append(",templateName=" + process.getObjectName());
                    ididentifierFunctionBuf.append(",errorStatus=" + getCompleteErrStatusString(wfTask.getCompleteErrStatus()));
                }
                else if (task.isOfType(8))
                {
                    IRouterTask routerTask = (IRouterTask) task;
                    String instructions = routerTask.getInstructions();
                    ididentifierFunctionBuf.append(",instruction=" + instructions);
                    ididentifierFunctionBuf.append(",runtimeState=" + getRuntimeStateString(routerTask.getRuntimeState()));
                    ididentifierFunctionBuf.append(",nextTasksType=" + getNextTasksTypeString(routerTask.getNextTasksType()));
                    ididentifierFunctionBuf.append(",errorStatus=" + getRouterErrorStatusString(routerTask.getErrorStatus()));
                }
                
                // The shared fields follow, each rendered by the helper getObjectId uses. For
                // example, task state 7 is written as taskState=ready.
                ididentifierFunctionBuf.append(",taskType=" +  getTypeString(task.getType()));
                ididentifierFunctionBuf.append(",workFlowTaskType=" +  getWorkflowTaskTypeString(task.getWorkflowTaskType()));
                ididentifierFunctionBuf.append(",taskState=" +  getTaskStateString(task.getTaskState()));
                ididentifierFunctionBuf.append(",priority=" +  task.getPriority());
                // performerName and sentBy are omitted when they equal the login user. Because
                // getObjectId fills absent values with its own login user, an omitted value
                // matches only when the reader logs in as that same user.
                if (!session.getLoginUserName().equals(task.getPerformerName()))
                {
                    ididentifierFunctionBuf.append(",performerName=" +  task.getPerformerName());
                }
                if (!session.getLoginUserName().equals(task.getSentBy()))
                {
                    ididentifierFunctionBuf.append(",sentBy=" +  task.getSentBy());
                }
                // Only a resolved task gets the closing parenthesis; the early-exit case keeps
                // just the prefix.
                ididentifierFunctionBuf.append(")");
            }
        }
        catch (DfException e)
        {
            throw new TestCaseError("Fail to construct an ididentifier function for " + objectId, e);
        }
        finally
        {
            if (session != null)
            {
                sMgr.release(session);
            }
        }
        return ididentifierFunctionBuf.toString();
    }
    
    /**
     * Maps task state codes -2 through 7 to names, for example 3 to paused, and throws
     * TestCaseError for any other code. Both public methods rely on these names, so renaming one
     * changes which identifiers match.
     */
    private String getTaskStateString(int number)
    {
        String taskState;
        switch (number)
        {
            case -2: 
                taskState = "unknown";
                break;
            case -1:
                taskState = "future";
                break;
            case 0:
                taskState = "dormant";
                break;
            case 1:
                taskState = "acquired";
                break;
            case 2:
                taskState = "finished";
                break;
            case 3:
                taskState = "paused";
                break;
            case 4:
                taskState = "dpaused";
                break;
            case 5:
                taskState = "apaused";
                break;
            case 6:
                taskState = "ppaused";
                break;
            case 7:
                taskState = "ready";
                break;
                default: throw new TestCaseError("state code is invalid");
        }
        return taskState;
    }
    
    /**
     * Maps workflow task type codes -1 through 6 to names, for example 2 to resolve_error. Any
     * other code throws TestCaseError.
     */
    private String getWorkflowTaskTypeString(int number)
    {
        String workflowTaskType;
        switch (number)
        {
            case -1:
                workflowTaskType = "unknown";
                break;
            case 0:
                workflowTaskType = "normal";
                break;
            case 1:
                workflowTaskType = "revert";
                break;
            case 2:
                workflowTaskType = "resolve_error";
                break;
            case 3:
                workflowTaskType = "revert_resolve_error";
                break;
            case 4:
                workflowTaskType = "delegate";
                break;
            case 5:
                workflowTaskType = "repeat";
                break;
            case 6:
                workflowTaskType = "auto_delegate_error";
                break;
                default: throw new TestCaseError("type code is invalid");
        }
        return workflowTaskType;
    }

    /**
     * Only the four codes 1, 2, 4 and 8 are accepted, and the same codes select the isOfType
     * branches in both public methods.
     */
    private String getTypeString(int number)
    {
        String type;
        switch (number)
        {
            case 1:
                type = "df_notification";
                break;
            case 2:
                type = "df_queued";
                break;
            case 4:
                type = "df_workflowtask";
                break;
            case 8: 
                type = "df_routertask";
                break;
            default: throw new TestCaseError("type code is invalid");
        }
        return type;
    }
    
    /**
     * Router runtime state codes 1 through 4 map to dormant, active, halted and finished. Any
     * other code throws.
     */
    private String getRuntimeStateString(int number)
    {
        String state;
        switch (number)
        {
            case 1: 
                state = "dormant";
                break;
            case 2:
                state = "active";
                break;
            case 3:
                state = "halted";
                break;
            case 4:
                state = "finished";
                break;
            default: throw new TestCaseError("runtime state code is invalid");
        }
        return state;
    }
    
    /**
     * Codes 1 to 3 give the router's next tasks type: none, all or decision.
     */
    private String getNextTasksTypeString(int number)
    {
        String state;
        switch (number)
        {
            case 1: 
                state = "none";
                break;
            case 2:
                state = "all";
                break;
            case 3:
                state = "decision";
                break;
            default: throw new TestCaseError("next tasks type code is invalid");
        }
        return state;
    }
    
    /**
     * Router error status codes -1 through 3 map to names. These are written and compared under
     * the errorStatus key that workflow tasks also use.
     */
    private String getRouterErrorStatusString(int number)
    {
        String state;
        switch (number)
        {
            case -1:
                state = "unknown";
                break;
            case 0:
                state = "success";
                break;
            case 1: 
                state = "signoff";
                break;
            case 2:
                state = "forward_router_task";
                break;
            case 3:
                state = "reject_router_task";
                break;
            default: throw new TestCaseError("router error status code is invalid");
        }
        return state;
    }
    
    /**
     * Workflow completion error codes -1 through 7 map to names, for example 4 to signoff. The
     * errorStatus key is shared with router tasks, and only the type branch decides which table
     * applies.
     */
    private String getCompleteErrStatusString(int number)
    {
        String state;
        switch (number)
        {
            case -1:
                state = "unknown";
                break;
            case 0:
                state = "success";
                break;
            case 1: 
                state = "complete";
                break;
            case 2:
                state = "manual_transition";
                break;
            case 3:
                state = "performers";
                break;
            case 4:
                state = "signoff";
                break;
            case 5:
                state = "auto_task";
                break;
            case 6:
                state = "delegate_task";
                break;
            case 7:
                state = "repeat_task";
                break;
            default: throw new TestCaseError("err status code is invalid");
        }
        return state;
    }
}
