/*
 * Shows the step list of one workflow as a datagrid and can save that list as an HTML report in
 * the repository. onInit reads the workflow id, task filter, attachment flag and configured
 * visible columns. onRefreshData and the filter and checkbox handlers all run updateControls,
 * which refreshes the context, syncs the checkbox and rebuilds the report result set for the grid.
 * The save handler reuses the result set held in m_scrollResultSet and m_reportResultSet, so a
 * grid update must have run first. The heading and runtime state come from the top form, which is
 * cast to ReportDetailsContainer.
 */
package com.seldevia.webcomponent.library.workflow.reportdetails;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.services.workflow.report.IWorkflowReportBuilder;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;
import com.seldevia.webcomponent.library.workflow.reportdetailscontainer.ReportDetailsContainer;
import com.seldevia.webcomponent.library.workflow.savereport.SaveReport;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is for showing workflow report details (i.e., step list for a
 * workflow)
 * 
 */
public class ReportDetailsSummary extends Component
{
    /**
     * Argument key read by onInit into m_workflowId; the id is later passed to the report result
     * set and put into the context as "workflowId".
     */
    public static final String PARAM_WORKFLOW_ID = "objectId";

    public static final String PARAM_SUBPROCESS_ID = "subprocessId";
    
    /**
     * A non-empty value is parsed with Integer.parseInt, so non-numeric text makes onInit throw
     * NumberFormatException.
     */
    public static final String PARAM_TASK_FILTER = "taskFilter";

    public static final String PARAM_SHOW_ATTACHMENT = "showAttachment";

    /**
     * Configuration key read by getTaskManagerId, which falls back to "taskmgrclassic" when it is
     * absent or empty.
     */
    public static final String PARAM_ACTION_TASK_MGR_ID = "taskmgractionname";

    /**
     * Filter values from 0 to 2; setFilter only accepts values within this range.
     */
    public static final int SHOW_ALL_TASKS = 0;

    public static final int SHOW_CURRENT_TASKS = 1;
    
    public static final int SHOW_OVERDUE_TASKS = 2;

    /**
     * Control names looked up with getControl; a missing control makes the matching update step do
     * nothing.
     */
    public static final String DATAGRID_CONTROL_NAME = "__DATAGRID_CONTROL_NAME";

    public static final String SHOW_ATTACHMENTS_CONTROL_NAME = "__SHOW_ATTACHMENTS_CONTROL_NAME";

    /**
     * Created lazily by getReportService on first use and then reused for every later grid
     * rebuild.
     */
    protected IWorkflowReportBuilder m_reportService = null;

    protected String m_workflowId;

    protected String m_subprocessId;

    protected int m_showFilter;

    protected boolean m_showAttachments;

    /**
     * Replaced on every updateReportDataGrid run; it stays null until a datagrid has been found,
     * and saveReportContent reads it directly.
     */
    protected ScrollableResultSetAdapter m_scrollResultSet = null;

    /**
     * The wrapped result set, kept so saveReportContent can map export column names to indexes
     * with findColumn.
     */
    protected ReportDetailsSummaryResultSet m_reportResultSet = null;

    /**
     * Null when no "columns" configuration element exists; it is then passed as null to the
     * datagrid.
     */
    protected Set m_visibleColumns = null;

    /**
     * <code>onInit(ArgumentList args)</code> method is called once after
     * the component has been instantiated. Use this method to read the incoming
     * arguments and perform initialization.
     * 
     * <code>args</code> the arguments passed to the component
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        m_workflowId = args.get(PARAM_WORKFLOW_ID);
        m_subprocessId = args.get(PARAM_SUBPROCESS_ID);

        // Shows all tasks when the filter argument is missing or empty.
        m_showFilter = SHOW_ALL_TASKS;
        String sval = args.get(PARAM_TASK_FILTER);
        if (sval != null && sval.length() > 0)
        {
            m_showFilter = Integer.parseInt(sval);
        }

        m_showAttachments = false;
        sval = args.get(PARAM_SHOW_ATTACHMENT);
        if (sval != null && sval.length() > 0)
        {
            // Boolean.valueOf yields true only for "true" in any letter case; any other non-empty
            // text leaves the flag false.
            m_showAttachments = (Boolean.valueOf(sval)).booleanValue();
        }

        // Column configuration is read once here and reused on every grid update.
        m_visibleColumns = getColumnVisibility();

        setModal(false);
    }

    /**
     * Returns the set of visible attributes (columns) for the report
     * datasource.
     * 
     * @return The set of visible attributes for the report datasource.
     */
    protected Set getColumnVisibility()
    {
        // Stays null when there is no "columns" section, so the caller can tell "not configured"
        // apart from an empty set.
        HashSet visibleColumns = null;
        IConfigElement colConfigSection = lookupElement("columns");
        if (colConfigSection != null)
        {
            visibleColumns = new HashSet(13, 1.0f);
            Iterator it = colConfigSection.getChildElements("column");
            while (it.hasNext())
            {
                IConfigElement elmEntry = (IConfigElement) it.next();
                Boolean attrVisible = elmEntry.getValueAsBoolean();
                // An entry without a boolean value counts as visible; only an explicit false value
                // hides the column named in its "attribute".
                if ((attrVisible == null) || attrVisible.booleanValue())
                {
                    String columnName = elmEntry.getAttributeValue("attribute");
                    // A repeated attribute name is stored only once in the set.
                    visibleColumns.add(columnName);
                }
            }
        }
        return visibleColumns;
    }

    protected void updateContext()
    {
        Context ctx = getContext();
        String tmid = getTaskManagerId();
        // getTaskManagerId never returns null or empty, so "taskmanagerId" is always set here.
        if (tmid != null && tmid.length() > 0)
        {
            ctx.set("taskmanagerId", tmid);
        }
        
        ctx.set("workflowId", m_workflowId);
        // Stays -1 when reading the report throws DfException, so the context then holds "-1" as
        // the runtime state.
        int runtimeState = -1;
        try
        {
        	// ClassCastException is thrown if the top form is not a ReportDetailsContainer.
        	runtimeState = ((ReportDetailsContainer)getTopForm()).getWorkflowReport(true).getRuntimeState();
        }catch (DfException e)
        {
        	//ignore
        }
        ctx.set("workflowRuntimeState", String.valueOf(runtimeState));
    }

    public void onRefreshData()
    {
        super.onRefreshData();
        // The base refresh runs first; updateControls then builds a new result set, so the grid
        // shows fresh data.
        updateControls();
    }

    /**
     * <code>onClose(Control, ArgumentList)</code> is the handler invoked when
     * a "Close" button is clicked.
     * 
     * @param ctl
     * @param args
     */
    public void onClose(Control ctl, ArgumentList args)
    {
        Control container = getContainer();
        // The close is passed on only when the container is a DialogContainer; otherwise the click
        // has no effect.
        if (container instanceof DialogContainer)
        {
            ((DialogContainer) container).onClose(ctl, args);
        }
    }

    /**
     * <code>onShowAttachments(Checkbox, ArgumentList)</code> is the handler
     * invoked when the "show attachments" checkbox is toggled.
     * 
     * @param ctl
     * @param args
     */
    public void onShowAttachments(Checkbox ctl, ArgumentList args)
    {
        m_showAttachments = ctl.getValue();
        // The result set is rebuilt with the new flag, so attachment data appears or disappears at
        // once.
        updateControls();
    }

    /**
     * <code>onInvokeTaskManager(Link, ArgumentList)</code> is the handler
     * invoked when a task name link is clicked.
     * 
     * @param ctl
     * @param args
     */
    public void onInvokeTaskManager(Link ctl, ArgumentList args)
    {
        // The new context is built from this component's context and gets the clicked row's
        // objectId and type for the "view" action.
        Context context = new Context(getContext());
        context.set("objectId", args.get("objectId"));
        context.set("type", args.get("type"));
        // "component" is removed from args so that argument is not passed on to the "view" action.
        args.remove("component");

        ActionService.execute("view", args, context, this, null);
    }

    /**
     * <code>onSaveReport(Button, ArgumentList)</code> is the handler invoked
     * when a "Save..." button is clicked.
     * 
     * @param ctl
     * @param args
     */
    public void onSaveReport(Button ctl, ArgumentList args)
    {
        // Opens the "savereportlocator" component nested; when it returns,
        // onReturnFromSaveReportLocator receives the map it sends back.
        setComponentNested("savereportlocator", args, getContext(),
                new FormActionReturnListener(this,
                        "onReturnFromSaveReportLocator"));
    }

    /**
     * <code>onReturnFromSaveReportLocator(Form, Map)</code> is the handler
     * invoked after the locator modal dialog returns.
     * 
     * @param form
     * @param map
     */
    public void onReturnFromSaveReportLocator(Form form, Map map)
    {
        // A null or empty map means nothing was chosen, so nothing is saved and no message is
        // shown.
        if (map == null || map.size() == 0)
        {
            return;
        }

        String szReportName = (String) map.get("objectName");
        String szFolderPath = (String) map.get("folderPath");

        // Both the name and the folder path are needed; if either is missing the save stops
        // silently.
        if (szReportName == null || szFolderPath == null)
        {
            return;
        }

        /*
         * Build up HTML content to be imported into the repository.
         */
        StringBuffer xmlContent = new StringBuffer();
        xmlContent
                .append("<html><head><meta charset=UTF-8\"><title></title></head><body>");

        // The body is built in a fixed order: heading from the container, then a header table,
        // then a table of rows.
        saveReportHeading(xmlContent);

        saveReportColumnNames(xmlContent);
        
        saveReportContent(xmlContent);

        xmlContent.append("</body></html>");

        IDfSession session = getDfSession();
        // The boolean result chooses between the success and failure messages, both filled with
        // the name and folder path.
        boolean ok = SaveReport.SaveReportToDocbase(session, szReportName,
                szFolderPath, xmlContent.toString());

        if (ok)
        {
            MessageService.addMessage(this, "MSG_SAVE_REPORT_SUCCESS",
                    new Object[]
                    { szReportName, szFolderPath });
        }
        else
        {
            MessageService.addMessage(this, "MSG_SAVE_REPORT_FAILURE",
                    new Object[]
                    { szReportName, szFolderPath });
        }
    }

    protected void saveReportHeading(StringBuffer xmlContent)
    {
        ReportDetailsContainer parent = (ReportDetailsContainer) getTopForm();
        parent.saveReportHeading(xmlContent);
    }

    /**
     * Maps an export column name to its localized header text. For example, "receive_date" selects
     * MSG_RECEIVE_DATE_COLUMN_HDR, which is read for the current locale. Any name not listed gives
     * an empty string.
     */
    protected String getColDisplayName(String colElementName)
    {
        String msgId = null;
        if (colElementName.equals("task_name"))
        {
            msgId = "MSG_TASK_NAME_COLUMN_HDR";
        }
        else if (colElementName
                .equals("status"))
        {
            msgId = "MSG_STATUS_COLUMN_HDR";
        }
        else if (colElementName
                .equals("action"))
        {
            msgId = "MSG_ACTION_COLUMN_HDR";
        }
        else if (colElementName
                .equals("performer"))
        {
            msgId = "MSG_PERFORMER_COLUMN_HDR";
        }
        else if (colElementName
                .equals("receive_date"))
        {
            msgId = "MSG_RECEIVE_DATE_COLUMN_HDR";
        }
        else if (colElementName
                .equals("complete_date"))
        {
            msgId = "MSG_COMPLETE_DATE_COLUMN_HDR";
        }
        else if (colElementName
                .equals("overdue"))
        {
            msgId = "MSG_OVERDUE_COLUMN_HDR";
        }
        else if (colElementName
                .equals("attachments"))
        {
            msgId = "MSG_ATTACHMENTS_COLUMN_HDR";
        }
        
        String ret;
        if (msgId != null)
        {
            ret = getNlsClass().getString(msgId, LocaleService.getLocale());
        }
        else
            ret = "";
        
        return ret;		
    }
    
    protected void saveReportColumnNames(StringBuffer xmlContent)
    {
        // Headers are written in s_exportColumnNames order, the same order saveReportContent uses,
        // so header cells line up with row cells.
        int columnCount = ReportDetailsSummaryResultSet.s_exportColumnNames.length;

        xmlContent.append("<table border=1 cellspacing=0 cellpadding=0>")
                .append("<tr>");

        for (int i = 0; i < columnCount; i++)
        {
            String columnHeader = getColDisplayName(ReportDetailsSummaryResultSet.s_exportColumnNames[i]);

            xmlContent.append("<td>");
            xmlContent.append(columnHeader);
            xmlContent.append("</td>");
        }

        // The header row sits in its own table, closed here; saveReportContent opens a second
        // table for the rows.
        xmlContent.append("</tr>").append("</table>");
    }

    protected void saveReportContent(StringBuffer xmlContent)
    {
        int columnCount = ReportDetailsSummaryResultSet.s_exportColumnNames.length;

        // Resetting the cursor to -1 makes the first next() land on the first row, wherever the
        // grid left the cursor. The set must already exist, so a grid update must have run before
        // saving. Rows come out in any order that updateReportDataGrid sorted them into.
        m_scrollResultSet.setCursor(-1);
        DateValueFormatter dateValueFormatter = new DateValueFormatter();
        dateValueFormatter.setType("short");
        
        xmlContent.append("<table border=1 cellspacing=0 cellpadding=0>");

        while (m_scrollResultSet.next())
        {
            xmlContent.append("<tr>");
            for (int i = 0; i < columnCount; i++)
            {
                String colName = ReportDetailsSummaryResultSet.s_exportColumnNames[i];
                // The index is found by name on the underlying result set and then used to read
                // the value through the scrollable adapter.
                int colIndex = m_reportResultSet.findColumn(colName);
                Object value = m_scrollResultSet.getObject(colIndex);

                String colValue;
                if (value != null)
                {
                	// Escaping runs before the line-break replace below, so the
                	// SaveReport.s_linebreak text is appended as it is, not escaped.
                	colValue = SafeHTMLString.escapeText(value.toString());
                }
                else
                {
                    colValue = "";
                }
                

                colValue = colValue.replace(SaveReport.s_eol, 
                                            SaveReport.s_linebreak);
                
                // Only the two date columns with a non-empty value are reformatted; an empty value
                // stays blank.
                if ((colName.equals("complete_date") ||
                	colName.equals("receive_date")) && colValue.length()>0)
                {
                	// Dates use the short format set on the formatter above.
                	colValue = dateValueFormatter.format(colValue);
                }

                xmlContent.append("<td>");
                xmlContent.append(colValue);
                xmlContent.append("</td>");
            }
            xmlContent.append("</tr>");
        }

        xmlContent.append("</table>");
    }

    public void onChangeFilter(DropDownList ctl, ArgumentList args)
    {
        String sval = ctl.getValue();
        // An empty selection leaves the filter unchanged, but the controls are still refreshed.
        if (sval != null && sval.length() != 0)
        {
            try
            {
                int showFilter = Integer.parseInt(sval);
                setFilter(showFilter);
            }
            catch (NumberFormatException e)
            {
                // Non-numeric dropdown values become a WrapperRuntimeException that propagates out
                // of the handler.
                throw new WrapperRuntimeException(e);
            }
        }
        updateControls();
    }

    public void setFilter(int showFilter)
    {
        // Values outside 0..2 are ignored. For example, 5 keeps the previous filter.
        if (showFilter >= SHOW_ALL_TASKS && showFilter <= SHOW_OVERDUE_TASKS)
        {
            m_showFilter = showFilter;
        }
    }

    protected String getTaskManagerId()
    {
        String fn = lookupString(PARAM_ACTION_TASK_MGR_ID);
        if (fn == null || fn.length() == 0)
        {
            fn = "taskmgrclassic";
        }
        return fn;
    }

    protected IWorkflowReportBuilder getReportService()
    {
        if (m_reportService == null)
        {
            try
            {
                // The service is built once through the local client, using the session manager
                // bound to the HTTP session; a DfException is wrapped, and updateReportDataGrid
                // reports it as an unexpected error.
                IDfSessionManager sm = (SessionManagerHttpBinding.getSessionManager());
                Class classT = IWorkflowReportBuilder.class;
                m_reportService = ((IWorkflowReportBuilder) DfClient
                        .getLocalClient().newService(classT.getName(), sm));
            }
            catch (DfException ex)
            {
                throw new WrapperRuntimeException(ex);
            }
        }
        return m_reportService;
    }

    protected void updateControls()
    {
        // The context is updated first, then the checkbox, then the grid, which is rebuilt from
        // the current filter and attachment flag.
        updateContext();
        updateShowAttachmentCheckbox();
        updateReportDataGrid();
    }

    protected void updateShowAttachmentCheckbox()
    {
        Checkbox ck = (Checkbox) getControl(SHOW_ATTACHMENTS_CONTROL_NAME,
                Checkbox.class);
        // Nothing happens if the checkbox control is not present.
        if (ck != null)
        {
            ck.setValue(m_showAttachments);
        }
    }

    protected void updateReportDataGrid()
    {
        try
        {
            Datagrid dg = (Datagrid) getControl(DATAGRID_CONTROL_NAME,
                    Datagrid.class);
            if (dg != null)
            {
                // Visible columns are applied on every update, including null when none are
                // configured.
                dg.setVisibleColumns(m_visibleColumns);

                // A new result set is built on each update so that filter and attachment changes
                // take effect. Both fields are replaced before the provider is touched.
                m_reportResultSet = new ReportDetailsSummaryResultSet(this,
                        getReportService(), getNlsClass(), m_workflowId,
                        m_showFilter, m_showAttachments);
                m_scrollResultSet = new ScrollableResultSetAdapter(
                        m_reportResultSet);

                // With a data handler, the new set is first sorted by the provider's sort column,
                // if it has one, and then refreshed. Without one, the set is only handed to the
                // provider.
                DataProvider provider = dg.getDataProvider();

                /*
                 * If data provider has data handler set, let it do the job;
                 * otherwise, pass resultset to data provider.
                 */
                if (provider.getDataHandler() != null)
                {
                    // Sort by default sort column
                    if (provider.getSortColumnName() != null)
                    {
                        m_scrollResultSet.sort(provider.getSortColumnName(),
                                provider.getSortDirection(),
                                provider.getSortMode());
                    }
                    provider.refresh(m_scrollResultSet);
                }
                else
                {
                    provider.setScrollableResultSet(m_scrollResultSet);
                }
            }
        }
        catch (DfException dfex)
        {
            // Errors are reported as non-fatal messages: DfException gives MSG_NEXT_ITEM_ERROR,
            // and WrapperRuntimeException, such as one from getReportService, gives
            // MSG_NEXT_ITEM_UNEXPECTED_ERROR.
            WebComponentErrorService.getService().setNonFatalError(
                    getNlsClass(), "MSG_NEXT_ITEM_ERROR", this, null, dfex);
        }
        catch (WrapperRuntimeException ex)
        {
            WebComponentErrorService.getService().setNonFatalError(
                    getNlsClass(), "MSG_NEXT_ITEM_UNEXPECTED_ERROR", this,
                    null, ex);
        }
    }

}
