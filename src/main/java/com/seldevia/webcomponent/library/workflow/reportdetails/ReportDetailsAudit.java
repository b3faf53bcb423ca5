package com.seldevia.webcomponent.library.workflow.reportdetails;

import com.seldevia.fc.client.DfClient;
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
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.DialogContainer;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;
import com.seldevia.webcomponent.library.workflow.reportdetailscontainer.ReportDetailsContainer;
import com.seldevia.webcomponent.library.workflow.savereport.SaveReport;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class implements the Report Details UI.
 */
public class ReportDetailsAudit extends Component {

    /**
     * Workflow id argument.
     */
    public static final String PARAM_WORKFLOW_ID = "objectId";

    /**
     * Event selection argument.
     */
    public static final String PARAM_TASK_FILTER = "taskFilter";

    /**
     * Hide reporting events argument.
     */
    public static final String PARAM_HIDE_EVENTS = "hideEvents";


    /**
     * =========================================================================
     * Workflow events only.
     */
    public static final int SHOW_WORKFLOW_EVENTS = 0;

    /**
     * Workflow and document events
     */
    public static final int SHOW_WORKFLOW_AND_DOC_EVENTS = 1;

    /**
     * =========================================================================
     * Form controls:
     */
    public static final String DATAGRID_CONTROL_NAME = "__DATAGRID_CONTROL_NAME";

    /**
     * =========================================================================
     * Member variables
     */

    /**
     * The instance of the underlying Report Service.
     */
    protected IWorkflowReportBuilder m_reportService = null;

    /**
     * The workflow id
     */
    protected String m_workflowId;

     /**
     * The currently selected event filter
     */
    protected int m_showFilter;

    /**
     * The hide events argument
     */
    protected String m_hideEvents;

    /**
     * The current resultset adapter.
     */
    protected ScrollableResultSetAdapter m_scrollResultSet = null;

    /**
     * The current result set by the report service.
     */
    protected ReportDetailsAuditResultSet m_reportResultSet = null;

    /**
     * The set of visible columns.
     */
    protected Set m_visibleColumns = null;

    /**
    * =========================================================================
    * Constructor
    */
    public ReportDetailsAudit()
    {
        super();
    }

    /**
     * =========================================================================
     * Extends com.seldevia.web.formext.component.Component:
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        m_workflowId = args.get(PARAM_WORKFLOW_ID);

        // read initial filter value
        m_showFilter = SHOW_WORKFLOW_EVENTS;
        String showFilter = args.get(PARAM_TASK_FILTER);
        if (showFilter != null && showFilter.length() > 0)
        {
            // A non-numeric taskFilter throws NumberFormatException; unlike setFilter, this value
            // is not range checked.
            m_showFilter = Integer.parseInt(showFilter);
        }

        m_hideEvents = args.get(PARAM_HIDE_EVENTS);
        
        // read column visibility from component definition
        m_visibleColumns = getColumnVisibility();

        setModal(false);
    }

    /**
     * Returns null when the definition has no columns element; otherwise a column is included
     * unless its value is explicitly false.
     */
    protected Set getColumnVisibility()
    {
        Set visibleColumns = null;
        
        // In this case, the definition is stored as a list of column names.
        // Read all columns and find those that are marked as visible.

        IConfigElement config = lookupElement("columns");
        if (config != null)
        {
            // Load factor 1.0 avoids rehashing until 13 entries are stored.
            visibleColumns = new HashSet(13, 1.0f);
            for (Iterator it = config.getChildElements("column"); it.hasNext();)
            {
                IConfigElement col = (IConfigElement) it.next();
                Boolean visible = col.getValueAsBoolean();
                if (visible != null && !visible.booleanValue())
                    continue;

                visibleColumns.add(col.getAttributeValue("attribute"));
            }
        }       
        return visibleColumns;            
    }

    /**
     * Handles the event from refreshing the component. This is the event
     * handler for the OnRefreshData event.
     */
    public void onRefreshData()
    {
        super.onRefreshData();

        updateControls();
    }

    /**
     * Handles the event from hitting the Close button. This is the event
     * handler for the OnClick event of the Close button.
     *
     * @param button   The Close button that fired the event.
     * @param args
     */
    public void onClose(com.seldevia.web.form.Control button, ArgumentList args)
    {
        Control parent = getContainer();
        if (parent instanceof DialogContainer)
            ((DialogContainer)parent).onClose(button, args);
    }

    /**
     * Handles the event from hitting the Save button. This is the event
     * handler for the OnClick event of the Save button.
     *
     * @param button   The Save button that fired the event.
     * @param args
     */
    public void onSaveReport(Button button, ArgumentList args)
    {
        setComponentNested("savereportlocator", args, getContext(), new FormActionReturnListener(this, "onReturnFromSaveReportLocator"));
    }
    
    public void onReturnFromSaveReportLocator(Form locator, Map returnArgs)
    {
        // Only save report when locator return arguments are specified.
        if ((returnArgs == null) || (returnArgs.size() == 0))
            return;

        String reportName = (String)returnArgs.get("objectName");
        String folderPath = (String)returnArgs.get("folderPath");

        if ((reportName == null) || (folderPath == null))
            return;

        StringBuffer buffer = new StringBuffer();
        // Column names and content are written as two separate tables inside one body.
        buffer.append("<html><head><meta charset=UTF-8\"><title></title></head><body>");
        saveReportHeading(buffer);
        saveReportColumnNames(buffer);
        saveReportContent(buffer);
        buffer.append("</body></html>");

        if (SaveReport.SaveReportToDocbase(getDfSession(), reportName, folderPath, buffer.toString()))
            MessageService.addMessage(this, "MSG_SAVE_REPORT_SUCCESS", new Object[] {reportName, folderPath});
        else
            MessageService.addMessage(this, "MSG_SAVE_REPORT_FAILURE", new Object[] {reportName, folderPath});
    }

    /**
     * Assumes the top form is a ReportDetailsContainer; any other form causes a
     * ClassCastException.
     */
    protected void saveReportHeading(StringBuffer buffer)
    {
        ((ReportDetailsContainer)getTopForm()).saveReportHeading(buffer);
    }
    
    /**
     * Names other than date, event and performer get an empty header cell.
     */
    protected String getColDisplayName(String colName)
    {
        String colNlsKey = null;
        
        if (colName.equals("date"))
            colNlsKey = "MSG_DATE_COLUMN_HDR";
        else if (colName.equals("event"))
            colNlsKey = "MSG_EVENT_COLUMN_HDR";
        else if (colName.equals("performer"))
            colNlsKey = "MSG_PERFORMER_COLUMN_HDR";
        
         String colDisplayName = "";
         if (colNlsKey != null)
         {
            colDisplayName = getNlsClass().getString(colNlsKey, LocaleService.getLocale());
         }
         return colDisplayName;
    }
    
    protected void saveReportColumnNames(StringBuffer buffer)
    {
        int columnCount = ReportDetailsAuditResultSet.s_exportColumnNames.length;
        
        // ====== Initialize.
        buffer.append("<table border=1 cellspacing=0 cellpadding=0>");
        
        // ====== Add column names.        
        buffer.append("<tr>");

        for (int i=0; i < columnCount; i++)
        {
            // ====== Column value.
            String columnName = ReportDetailsAuditResultSet.s_exportColumnNames[i];
            String colDisplayName = getColDisplayName(columnName);
            buffer.append("<td>");
            buffer.append(colDisplayName);
            buffer.append("</td>");
        }

        // ====== Terminate
        buffer.append("</tr>");
        buffer.append("</table>");
    }
    
    /**
     * Needs m_scrollResultSet from an earlier updateReportDataGrid, or it fails with a
     * NullPointerException.
     */
    protected void saveReportContent(StringBuffer buffer)
    {
        // ====== Initialize.
        int columnCount = ReportDetailsAuditResultSet.s_exportColumnNames.length;
        // Cursor -1 puts the adapter before the first row so next() starts at row 0 even after the
        // grid has scrolled.
        m_scrollResultSet.setCursor(-1);
        DateValueFormatter dateFormatter = new DateValueFormatter();
        dateFormatter.setType("short");
                
        // ====== Initialize table
        buffer.append("<table border=1 cellspacing=0 cellpadding=0>");

        // ====== Walk through the resultset.
        while (m_scrollResultSet.next())
        {
            buffer.append("<tr>");

            for (int i=0; i < columnCount; i++)
            {
                // ====== Column value.
                String columnName = ReportDetailsAuditResultSet.s_exportColumnNames[i];
                
                // ====== Get column position.
                ReportDetailsAuditResultSet resultCurrent = (ReportDetailsAuditResultSet)m_reportResultSet;
                // Columns are looked up by name on every row, so export order follows
                // s_exportColumnNames rather than grid order.
                int columnNumber = resultCurrent.findColumn(columnName);
                Object currentValue = m_scrollResultSet.getObject(columnNumber);

                // ====== Use an empty string if the current value is NULL.
                String value = (currentValue != null) ? SafeHTMLString.escapeText(currentValue.toString()) : "";
                // Line ends in values become HTML line breaks, keeping each value in its own cell.
                value = value.replace(SaveReport.s_eol, SaveReport.s_linebreak);

                // Format date column.
                if (columnName.equals("date"))
                    value = dateFormatter.format(value);
                
                // ====== Add a cell.
                buffer.append("<td>");
                // Values were HTML-escaped before line breaks were inserted.
                buffer.append(value);
                buffer.append("</td>");
            }

            // ====== Terminate
            buffer.append("</tr>");
        }
        
        // ====== Terminate
        buffer.append("</table>");
    }

    /**
     * Handles the event from selecting a filter from the dropdown list. This
     * is the event handler for the OnSelectionChanged event of the dropdown list.
     *
     * @param ddl      The dropdown list that fired the event.
     * @param args
     */
    public void onChangeFilter(com.seldevia.web.form.control.DropDownList ddl, ArgumentList args)
    {
        String filter = ddl.getValue();
        // An empty selection keeps the current filter but still rebuilds the grid.
        if (filter != null && filter.length() != 0)
        {
            try
            {
                setFilter(Integer.parseInt(filter));
            }
            catch (NumberFormatException e)
            {
                throw new WrapperRuntimeException(e);
            }
        }

        updateControls();
    }

    /**
     * Values outside 0..1 are ignored and leave the filter unchanged.
     */
    public void setFilter(int filterMode)
    {
        // validate filter mode
        if (filterMode < SHOW_WORKFLOW_EVENTS || filterMode > SHOW_WORKFLOW_AND_DOC_EVENTS)
            return;

        m_showFilter = filterMode;
    }

    protected IWorkflowReportBuilder getReportService()
    {
        // Created once and then reused for the life of this component.
        if (m_reportService == null)
        {
            try
            {
                IDfSessionManager smgr = SessionManagerHttpBinding.getSessionManager();
                m_reportService = (IWorkflowReportBuilder)DfClient.getLocalClient().newService(IWorkflowReportBuilder.class.getName(), smgr);
            }
            catch (DfException e)
            {
                throw new WrapperRuntimeException(e);
            }
        }

        return m_reportService;
    }

    protected void updateControls()
    {
        updateReportDataGrid();
    }

    protected void updateReportDataGrid()
    {
        try
        {
            Datagrid dgv = (Datagrid)getControl(DATAGRID_CONTROL_NAME, Datagrid.class);
            if(dgv != null)
            {
                dgv.setVisibleColumns(m_visibleColumns);
                // A new result set is built on each refresh so filter changes take effect.
                m_reportResultSet = new ReportDetailsAuditResultSet(this, getReportService(), getNlsClass(), m_workflowId, m_showFilter, m_hideEvents);
                m_scrollResultSet = new ScrollableResultSetAdapter(m_reportResultSet);
                DataProvider dp = dgv.getDataProvider();
                // With an existing data handler, any current sort is applied again before refresh;
                // otherwise the grid is simply given the new set.
                if (dp.getDataHandler() != null)
                {
                    if (dp.getSortColumnName() != null)
                        m_scrollResultSet.sort(dp.getSortColumnName(), dp.getSortDirection(), dp.getSortMode());
                    dp.refresh(m_scrollResultSet);
                }
                else
                    dp.setScrollableResultSet(m_scrollResultSet);
            }
        }
        catch (DfException e)
        {
            throw new WrapperRuntimeException(e);
        }
    }
}
