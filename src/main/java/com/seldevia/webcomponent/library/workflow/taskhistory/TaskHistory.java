/*
 * Shows a workflow's history in a datagrid. Configuration selects audit history, runtime history,
 * or audit with a runtime fallback. onInit reads that configuration first, then resolves the
 * object id (a workflow, a workitem, or else a queue item) to the single id kept in
 * m_workflowIdStr, and binds the grid. onRefreshData rebinds the grid with the same id and
 * settings. Audit result sets also receive a per-event visibility array built from the
 * configuration.
 */
package com.seldevia.webcomponent.library.workflow.taskhistory;

import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfWorkitem;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;
import com.seldevia.webcomponent.library.workflow.WorkflowService;
import com.seldevia.webcomponent.library.workflow.taskmanager.ITaskStateContainer;

import java.util.Enumeration;
import java.util.Map;

public class TaskHistory extends Component
{
    private String m_workflowIdStr;
    private int m_iHistoryType;    // TYPE_AUDIT|TYPE_AUDIT_OR_RUNTIME|TYPE_RUNTIME
    private final static int TYPE_AUDIT            = 0;
    private final static int TYPE_AUDIT_OR_RUNTIME = 1;
    private final static int TYPE_RUNTIME          = 2;
    /**
     * Slots are addressed through TaskAuditHistoryResultSet's index map. The array stays null when
     * the history type is runtime, because only the audit result sets take it.
     */
    private boolean[] m_eventVisibility;

    public static final String AUDIT_HISTORY_GRID_CONTROL_NAME = "__AUDIT_HISTORY_GRID_CONTROL_NAME";

    /**
      * Component, bound to the task inbox item.
      */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        // Must run before updateControls, which reads m_iHistoryType and m_eventVisibility.
        readConfig();

        String objectId = args.get("objectId");
        try
        {
            if (WorkflowService.isWorkflowId(objectId))   {
                //  Workflow
                m_workflowIdStr = objectId;
            }
            else
            if (WorkflowService.isWorkitemId(objectId))   {
                //  Workitem
                IDfWorkitem workitem = (IDfWorkitem)getDfSession().getObject(new DfId(objectId));
                m_workflowIdStr = workitem.getWorkflowId().toString();
            }
            else  {
                //  Router Task
                IDfQueueItem routertask = (IDfQueueItem)getDfSession().getObject(new DfId(objectId));
                // Any id that is neither a workflow nor a workitem is loaded as a queue item and
                // its router id is used. An object of another type throws ClassCastException at
                // this cast.
                m_workflowIdStr = routertask.getRouterId().toString();
            }

            updateControls();
        }
        catch(DfException x)
        {
            throw new WrapperRuntimeException(x);
        }
    }

    /**
     * A fresh result set is built on each refresh, so rows added since the last bind are picked up
     * without re-initialising.
     */
    public void onRefreshData()
    {
        super.onRefreshData();
        updateControls();
    }

    /**
      * Updates the controls on this panel
      */
    protected void updateControls()
    {
        refreshHistoryGrid();
    }

    /**
      * Binds the history grid to the audit or runtime history of the workflow.
      */
    private void refreshHistoryGrid()
    {
        Datagrid historyGrid = (Datagrid)getControl(AUDIT_HISTORY_GRID_CONTROL_NAME, Datagrid.class);
        // When no grid control has this name, nothing is bound and no error is raised.
        if (historyGrid != null)
        {
            switch (m_iHistoryType)
            {
            case TYPE_AUDIT:
                ScrollableResultSetAdapter srs =
                    new ScrollableResultSetAdapter(
                        new TaskAuditHistoryResultSet(
                            getDfSession(), getNlsClass(), m_eventVisibility, m_workflowIdStr));
                historyGrid.getDataProvider().setScrollableResultSet(srs);
                break;
            case TYPE_AUDIT_OR_RUNTIME:
                ScrollableResultSetAdapter srsAudit =
                    new ScrollableResultSetAdapter(
                        new TaskAuditHistoryResultSet(
                            getDfSession(), getNlsClass(), m_eventVisibility, m_workflowIdStr));
                // The audit set is always queried first. Only when it has zero rows is it replaced
                // by a runtime set, which takes no visibility array.
                if (srsAudit.getResultsCount() > 0)     // have audit history records
                    historyGrid.getDataProvider().setScrollableResultSet(srsAudit);
                else                                    // runtime history
                    historyGrid.getDataProvider().setScrollableResultSet(
                        new ScrollableResultSetAdapter(
                            new TaskRuntimeHistoryResultSet(
                                getDfSession(), getNlsClass(), m_workflowIdStr)));
                break;
            // Any value other than 0 or 1 lands here and shows runtime history.
            default: // case TYPE_RUNTIME
                historyGrid.getDataProvider().setScrollableResultSet(
                    new ScrollableResultSetAdapter(
                        new TaskRuntimeHistoryResultSet(
                            getDfSession(), getNlsClass(), m_workflowIdStr)));
                break;
            }
        }
    }

    protected void readConfig()
    {
        // Values are matched case-insensitively, so "Audit" and "AUDITORRUNTIME" are both
        // accepted. An unknown non-empty value stops initialisation with a
        // WrapperRuntimeException, and a missing or empty value selects runtime history.
        String historyType = lookupString("historytype");

        // read task history config data
        if (historyType != null && historyType.length() > 0)   {
            if (historyType.equalsIgnoreCase("audit"))  {
                m_iHistoryType = TYPE_AUDIT;
            }
            else
            if (historyType.equalsIgnoreCase("auditorruntime"))   {
                m_iHistoryType = TYPE_AUDIT_OR_RUNTIME;
            }
            else
            if (historyType.equalsIgnoreCase("runtime"))   {
                m_iHistoryType = TYPE_RUNTIME;
            }
            else   {
                throw new WrapperRuntimeException("Illegal historytype config value: " + historyType);
            }
        }
        else   {
            // default to TYPE_RUNTIME if no historytype specified
            m_iHistoryType = TYPE_RUNTIME;
        }

        if (m_iHistoryType != TYPE_RUNTIME)   {
            m_eventVisibility = readEventsVisibilityConfig();
        }
    }

    /**
     * Walks the event names until either the array or the enumeration runs out, placing each flag
     * in the slot the index map gives for that name. A name absent from the map throws
     * NullPointerException on unboxing. For an event named X, the key read is
     * events.visibility[name=X]. A missing value leaves the flag false, as does any slot that no
     * name maps to.
     */
    protected boolean[] readEventsVisibilityConfig()
    {
        boolean[] eventVisibility = new boolean[TaskAuditHistoryResultSet.EVENT_COUNT];

        Enumeration<String> eventsEnum = TaskAuditHistoryResultSet.eventNames();
        Map<String, Integer> indexMap = TaskAuditHistoryResultSet.eventVisibilityIndexMap();
        for (int iEventIndex=0;
             iEventIndex<eventVisibility.length && eventsEnum.hasMoreElements();
             iEventIndex++)
        {
            String eventName = eventsEnum.nextElement();
            int iArrayIndex = indexMap.get(eventName);

            // visibility information
            Boolean bVisible = lookupBoolean("events.visibility[name="+eventName+']');
            if (bVisible != null)   {
                eventVisibility[iArrayIndex] = bVisible.booleanValue();
            }
            else  {
                // default value if no explicit for a particular event
                eventVisibility[iArrayIndex] = false;
            }
        }

        return eventVisibility;
    }

    /**
     * Casts the top form to ITaskStateContainer and throws ClassCastException when the form is of
     * another type.
     */
    private ITask getInboxTask()
    {
        // get the inbox task from the parent TaskManager
        ITaskStateContainer tsc;
        tsc = (ITaskStateContainer)getTopForm();
        return tsc.getTaskState();
    }
}
