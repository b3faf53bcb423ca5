/*
 * Launches a task manager component for a work item, but only after checking that the user can see
 * the item's workflow definition. execute calls canLaunchTaskManager first. If that passes and a
 * taskmanagerId argument is present, execute builds a copy of the action config and fills in the
 * component to open before handing off to the parent launch. canLaunchTaskManager opens a session
 * from the HTTP-bound session manager and loads the queue item. For items routed by an object
 * whose id has type part 77, it checks the process permit and compares a dm_activity count query
 * against the process's activity count; each refusal sets a non-fatal error from createBundle's
 * bundle.
 */
package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.client.DfObjectNotFoundException;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfProcess;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.LaunchComponent;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigElement;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.workflow.WorkflowUtil;

import java.util.Iterator;
import java.util.Map;

public class LaunchTaskManager extends LaunchComponent
{
    /**
     * Order matters: execute reads element 0 as the name of the task manager id argument.
     */
    public String[] getRequiredParams()
    {
        return new String[]{"taskmanagerId", "objectId"};
    }

    public boolean execute(String actionName, IConfigElement config, ArgumentList params, Context context,
                           Component component, Map targets)
    {
        // Stays false when the launch check fails; no error is set here because
        // canLaunchTaskManager sets it.
        boolean bExecuted = false;
        String objectId = params.get("objectId");
        if (canLaunchTaskManager(component, objectId))
        {
            String id = null;
            String param = getRequiredParams()[0];
            id = params.get(param);
            if ((id != null) && (id.length() > 0))
            {
                // Building a separate element keeps the added component child off the shared
                // config object, which the parent would otherwise carry into later launches.
                IConfigElement temp =
                        new ConfigElement(config.getName(), config.getValue());
                // A component already named in the config wins over taskmanagerId: with a config
                // child X and taskmanagerId Y, X is launched.
                boolean bFound = copyConfigInfo(config, temp);
                if (!bFound)
                {
                    temp.addChildElement(new ConfigElement("component", id));
                }
                bExecuted = super.execute(actionName, temp, params, context, component, targets);
            }
            else
            {
                // Without a taskmanagerId the config is passed on unchanged.
                bExecuted = super.execute(actionName, config, params, context, component, targets);
            }
        }
        return bExecuted;
    }

    /**
     * Every child of src goes into dest, duplicates included; the result is true if any child is
     * named "component".
     */
    protected boolean copyConfigInfo(IConfigElement src, IConfigElement dest)
    {
        boolean bFound = false;
        Iterator iter = src.getChildElements();
        while (iter.hasNext())
        {
            IConfigElement te = (IConfigElement) iter.next();
            if (te.getName().equals("component"))
            {
                bFound = true;
            }
            dest.addChildElement(te);
        }
        return bFound;
    }

    protected boolean canLaunchTaskManager(Component comp, String objectId)
    {
        IDfId workitemId = new DfId(objectId);
        // Strings that are not object ids are refused before any session is opened, with no error
        // message.
        if (workitemId.isNull() || !workitemId.isObjectId())
        {
            return false;
        }
        IDfSessionManager sessMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            session = sessMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfQueueItem qitem = (IDfQueueItem) session.getObject(workitemId);
            IDfId routerId = qitem.getRouterId();
            // Pseudo-completed items skip every check and reach the final true.
            if (!"dm_pseudocompletedworkitem".equals(qitem.getEvent()))
            {
                // Routers that are missing, null or of another type part allow the launch without
                // the process checks.
                if ((routerId == null) || (routerId.isNull()) || (routerId.getTypePart() != 77))
                {
                    return true;
                }
                IDfWorkflow workflow = (IDfWorkflow) session.getObject(routerId);
                IDfId processId = workflow.getProcessId();
                IDfProcess process = (IDfProcess) session.getObject(processId);
                process.fetch(null);
                try
                {
                    // A permit below 2 and a failure while reading it both refuse the launch with
                    // ERR_NO_BROWSE_ON_PROCESS.
                    if (process.getPermit() < 2)
                    {
                        WebComponentErrorService.getService().setNonFatalError(createBundle(), "ERR_NO_BROWSE_ON_PROCESS", comp, null, null);
                        return false;
                    }
                }
                catch (DfException e)
                {
                    WebComponentErrorService.getService().setNonFatalError(createBundle(), "ERR_NO_BROWSE_ON_PROCESS", comp, null, null);
                    return false;
                }
                IDfCollection col = null;
                try
                {
                    // The count query runs in the docbase scope derived from the process id, not
                    // through the current session.
                    String docbase = WorkflowUtil.getDocbaseScope(processId);

                    // Counts the activities the process definition references that the user can see
                    StringBuffer query = new StringBuffer(145);
                    query.append("SELECT COUNT(*) AS actcount FROM dm_activity WHERE r_object_id IN ")
                            .append("(SELECT r_act_def_id FROM dm_process (ALL) WHERE r_object_id='")
                            .append(processId.toString())
                            .append("')");
                    try
                    {
                        col = WorkflowUtil.runQuery(docbase, query.toString(), 0);
                    }
                    catch (DfException ex)
                    {
                        // A query failure is treated as no result, so the check below allows the
                        // launch.
                        col = null;
                    }
                    if (col == null)
                    {
                        return true;
                    }
                    if (col.next())
                    {
                        int activityCount = col.getInt("actcount");
                        // Equal counts mean the query saw every activity the process references; a
                        // process with 4 activities against a count of 3 is refused.
                        if (process.getActivityCount() == activityCount)
                        {
                            return true;
                        }
                        WebComponentErrorService.getService().setNonFatalError(createBundle(), "ERR_NO_BROWSE_ON_ACTIVITY", comp, null, null);
                        return false;
                    }
                    // An empty result set is refused the same way as a count mismatch.
                    WebComponentErrorService.getService().setNonFatalError(createBundle(), "ERR_NO_BROWSE_ON_ACTIVITY", comp, null, null);
                    return false;
                }
                finally
                {
                    // Runs on every return after the query step, including the early true, so
                    // closeCollection may receive null.
                    WorkflowUtil.closeCollection(col);
                    col = null;
                }
            }
        }
        catch (DfException e)
        {
            // Only DM_API_E_ACCESS becomes a user message; any other repository error is wrapped
            // and rethrown.
            if (e.getMessageId().equals("DM_API_E_ACCESS"))
            {
                WebComponentErrorService.getService().setNonFatalError(createBundle(), "MSG_CANNOT_ACCESS_REMOTE_DOCBASE", comp, null, null);

                return false;
            }
            throw new WrapperRuntimeException(e);
        }
        finally
        {
            // session is still null if getSession threw, so release happens only for a session
            // that was obtained.
            if (session != null)
            {
                sessMgr.release(session);
            }
        }
        return true;
    }

    protected NlsResourceClass createBundle()
    {
        // The class literal fixes the bundle name, so subclasses also get the LaunchTaskManager
        // NlsProp bundle unless they override this method.
        return new NlsResourceBundle(LaunchTaskManager.class.getName() + "NlsProp");
    }

    protected boolean doesObjectExistInDocbase(Component comp, String objectId)
    {
        // The parent check runs first; only ids with type part 27 get the extra queue item check.
        if (!super.doesObjectExistInDocbase(comp, objectId))
        {
            return false;
        }
        if (new DfId(objectId).getTypePart() == 27)
        {
            try
            {
                IDfPersistentObject obj = comp.getDfSession().getObject(new DfId(objectId));
                // A queue item with its delete flag set is refused with MSG_ERR_TASK_ACCEPTED.
                if ((obj instanceof IDfQueueItem) && ((IDfQueueItem) obj).isDeleteFlag())
                {
                    WebComponentErrorService.getService().setNonFatalError(createBundle(), "MSG_ERR_TASK_ACCEPTED", comp, null, null);
                    return false;
                }
                return true;
            }
            catch (DfObjectNotFoundException e)
            {
                // An object that vanished after the parent check counts as nonexistent, and no
                // error message is set.
                return false;
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException(e);
            }
        }
        return true;
    }
}
