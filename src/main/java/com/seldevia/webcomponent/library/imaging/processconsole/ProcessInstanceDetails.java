/*
 * Shows the workflow report details grid for one workflow, optionally limited to one subprocess.
 * onInit resolves an optional subprocess name to an activity-group id and publishes the task
 * manager, workflow and subprocess ids into the context. It then rebuilds the grid's result set: a
 * subprocess-only set when that id is a valid object id, and otherwise a whole-workflow set with
 * subprocess support. The component also collects mail addresses for listed users by DQL and
 * checks the popupview action through ActionService before delegating it.
 */
package com.seldevia.webcomponent.library.imaging.processconsole;

import com.seldevia.bpm.IDfProcessEx;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.workflow.reportdetails.ReportDetailsSummaryResultSetForSubprocess;
import com.seldevia.webcomponent.library.imaging.workflow.reportdetails.ReportDetailsSummaryResultSetWithSubprocessSupport;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;
import com.seldevia.webcomponent.library.workflow.reportdetails.ReportDetailsSummary;

public class ProcessInstanceDetails extends ReportDetailsSummary
{
    private String m_subprocessName;
    
    public static final String PARAM_SUBPROCESS_NAME = "subprocessName";

    public ProcessInstanceDetails()
    {
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        m_subprocessName = args.get("subprocessName");
        // The name is resolved through workflow, then process, then the process's activity group;
        // if any step throws DfException, the id is cleared and the grid falls back to the
        // whole-workflow result set. Without a name, m_subprocessId keeps whatever value it
        // already had.
        if(m_subprocessName != null && m_subprocessName.length() > 0)
            try
            {
                IDfSession session = getDfSession();
                IDfWorkflow workflow = (IDfWorkflow)session.getObject(new DfId(m_workflowId));
                IDfProcessEx process = (IDfProcessEx)session.getObject(workflow.getProcessId());
                IDfId actGroupId = process.getActGroupIdByName(m_subprocessName);
                m_subprocessId = actGroupId.getId();
            }
            catch(DfException dfe)
            {
                m_subprocessId = null;
            }
        updateContext();
        updateControls();
        setModal(false);
    }

    protected void updateControls()
    {
        updateShowAttachmentCheckbox();
        updateReportDataGrid();
    }

    protected void updateContext()
    {
        Context context = getContext();
        String taskId = getTaskManagerId();
        // taskmanagerId is set only when non-empty, whereas workflowId and subprocessId are always
        // written, the latter even when null.
        if(taskId != null && taskId.length() > 0)
            context.set("taskmanagerId", taskId);
        context.set("workflowId", m_workflowId);
        context.set("subprocessId", m_subprocessId);
    }

    protected void updateReportDataGrid()
    {
        try
        {
            Datagrid datagrid = (Datagrid)getControl("__DATAGRID_CONTROL_NAME", com.seldevia.web.form.control.databound.Datagrid.class);
            if(datagrid != null)
            {
                datagrid.setVisibleColumns(m_visibleColumns);
                // A cleared, empty or non-object-id subprocess value selects the whole-workflow
                // result set.
                if(m_subprocessId != null && m_subprocessId.length() > 0 && DfUtil.isObjectId(m_subprocessId))
                    m_reportResultSet = new ReportDetailsSummaryResultSetForSubprocess(this, getReportService(), getNlsClass(), m_workflowId, m_showFilter, m_showAttachments, true, m_subprocessId);
                else
                    m_reportResultSet = new ReportDetailsSummaryResultSetWithSubprocessSupport(this, getReportService(), getNlsClass(), m_workflowId, m_showFilter, m_showAttachments, true);
                m_scrollResultSet = new ScrollableResultSetAdapter(m_reportResultSet);
                DataProvider dp = datagrid.getDataProvider();
                // When the provider already has a data handler, its current sort column, direction
                // and mode are reapplied to the new result set before refresh; otherwise the
                // result set is simply attached.
                if(dp.getDataHandler() != null)
                {
                    if(dp.getSortColumnName() != null)
                        m_scrollResultSet.sort(dp.getSortColumnName(), dp.getSortDirection(), dp.getSortMode());
                    dp.refresh(m_scrollResultSet);
                } else
                {
                    dp.setScrollableResultSet(m_scrollResultSet);
                }
            }
        }
        catch(DfException dfe)
        {
            // Errors are reported through the non-fatal error service instead of propagating out
            // of the method.
            WebComponentErrorService.getService().setNonFatalError(getNlsClass(), "MSG_NEXT_ITEM_ERROR", this, null, dfe);
        }
        catch(WrapperRuntimeException wre)
        {
            WebComponentErrorService.getService().setNonFatalError(getNlsClass(), "MSG_NEXT_ITEM_UNEXPECTED_ERROR", this, null, wre);
        }
    }

    protected String getWorkflowID()
    {
        return m_workflowId;
    }

    public void onMailTo(Link link, ArgumentList args)
    {
        String userNames = args.get("users");
        StringBuffer userNamesBuf = new StringBuffer();
        int end;
        // Splits the users argument on "<br>" and advances past its four characters; each name is
        // escaped and single-quoted, so "u1<br>u2" becomes 'u1','u2' for the IN list.
        for(int pos = 0; pos < userNames.length(); pos = end + 4)
        {
            end = userNames.indexOf("<br>", pos);
            if(end < 0)
                end = userNames.length();
            if(userNamesBuf.length() > 0)
                userNamesBuf.append(",");
            userNamesBuf.append("'");
            userNamesBuf.append(DfUtil.escapeQuotedString(userNames.substring(pos, end)));
            userNamesBuf.append("'");
        }

        String dql = "select user_address, user_name from dm_user where user_name in (" + userNamesBuf.toString() + ")";
        IDfQuery query = DfcUtils.getClientX().getQuery();
        query.setDQL(dql);
        StringBuffer addresses = new StringBuffer();
        IDfCollection col = null;
        try
        {
            // The separator is appended after every row, so two users give "a@x;b@y;", with a
            // trailing semicolon.
            for(col = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY); col.next(); addresses.append(";"))
                addresses.append(col.getString("user_address"));

        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
        finally
        {
            // Close failures are ignored; a query failure is still rethrown as
            // WrapperRuntimeException.
            try
            {
                if(col != null)
                    col.close();
            }
            catch(DfException dfe) { }
            col = null;
        }
        ArgumentList addressArgs = new ArgumentList();
        addressArgs.add("addresses", addresses.toString());
        setClientEvent("invokeMailTo", addressArgs);
    }

    public void onaction(ActionControl ctrl, ArgumentList args)
    {
        String action = args.get("action");
        // Only a popupview from a single-item control is checked first, and if
        // ActionService.queryExecute refuses it the action is dropped without a message; every
        // other action goes straight to the superclass.
        if(action != null && action.equals("popupview") && !(ctrl instanceof ActionMultiselect))
        {
            if(ActionService.queryExecute(action, args, getContext(), this))
            {
                super.onaction(ctrl, args);
            } else
            {
                return;
            }
        } else
        {
            super.onaction(ctrl, args);
        }
    }
}
