/*
 * Shows a workflow report in a datagrid, lets the user change which workflows it covers, exports
 * it as an HTML document saved to the docbase, and opens a mail client addressed to listed users.
 * onInit reads the report settings and calls updateControls, which rebuilds the settings label and
 * the grid's result set; the filter dropdown and the settings action both change fields and then
 * call updateControls again. The export reads the scrollable result set that updateReportDataGrid
 * built, so it shows the same rows and sort order as the grid. With the details option on, each
 * summary row is repeated in front of every detail row of its workflow.
 */
package com.seldevia.webcomponent.library.workflow.reportmain;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.workflow.report.IWorkflowReportBuilder;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.library.messages.MessageService;
import com.seldevia.webcomponent.library.workflow.ScrollableResultSetAdapter;
import com.seldevia.webcomponent.library.workflow.reportdetails.ReportDetailsSummaryResultSet;
import com.seldevia.webcomponent.library.workflow.savereport.SaveReport;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ReportMain extends Component implements IActionCompleteListener {
   public static final String PARAM_WORKFLOW_TYPE = "workflowType";
   public static final String PARAM_WORKFLOW_FILTER = "workflowFilter";
   public static final String PARAM_WORKFLOW_TYPE_PARAM = "workflowTypeParam";
   public static final String PARAM_WORKFLOW_OVERDUE_DAYS = "overdueDays";

   /**
    * Config key whose "true" value makes the export also append each workflow's detail rows.
    */
   public static final String PARAM_SAVE_DETAILS_REPORT = "savedetailsreport";

   /**
    * Values accepted by setFilter; any other value is ignored, so m_showFilter always stays within
    * 0..2.
    */
   public static final int SHOW_ALL_WORKFLOWS = 0;
   public static final int SHOW_COMPLETED_WORKFLOWS = 1;
   public static final int SHOW_RUNNING_WORKFLOWS = 2;

   public static final String DATAGRID_CONTROL_NAME = "__DATAGRID_CONTROL_NAME";
   public static final String CURRENT_SETTING_CONTROL_NAME = "__CURRENT_SETTING_CONTROL_NAME";
   public static final String FILTER_DROPDOWNLIST_CONTROL_NAME = "filterdropdown";
   /**
    * Separates several values inside one cell of the result set, and the user names passed to
    * onMailTo.
    */
   public static final String DELIMINATOR = "<br>";
   protected IWorkflowReportBuilder m_reportService = null;
   protected int m_showFilter;
   /**
    * Report mode code; this class handles 2 (template), 4 (document), 6 (all workflows) and 7
    * (user), which is the default.
    */
   protected int m_workflowType;
   protected boolean m_overdueOnly = false;
   protected int m_overdueDays = 0;
   /**
    * Mode-dependent key: a user name for modes 6 and 7, a template id for mode 2, a document id
    * for mode 4.
    */
   protected String m_settingParam = null;
   /**
    * Text shown in the settings label for modes 2 and 4, where the key in m_settingParam is an id.
    */
   protected String m_settingParamDisplay = null;
   /**
    * Wraps m_reportResultSet; values are read through this adapter because it carries the grid's
    * sorting, while column indexes come from m_reportResultSet.
    */
   protected ScrollableResultSetAdapter m_scrollResultSet = null;
   protected ReportMainResultSet m_reportResultSet = null;
   /**
    * Null when no "columns" config element exists; otherwise the attribute names of visible
    * columns.
    */
   protected Set m_visibleColumns = null;
 
   protected boolean m_saveDetailsReport = false;

   public void onInit(ArgumentList args) {
      super.onInit(args);

      //see if there is a parameter letting the user to save also details report for summary reports
      String savedetrep = lookupString(PARAM_SAVE_DETAILS_REPORT);
      // A missing or empty value leaves the details export off; any text other than "true"
      // (ignoring case) also turns it off.
      if (savedetrep != null && savedetrep.length() > 0) 
      {  m_saveDetailsReport = Boolean.valueOf(savedetrep);
      }

      m_workflowType = 7;
      String paramValue = args.get(PARAM_WORKFLOW_TYPE);

      // Parameters that are not numbers throw NumberFormatException out of onInit.
      if(paramValue != null && paramValue.length() > 0)
         m_workflowType = Integer.parseInt(paramValue);
      m_showFilter = SHOW_RUNNING_WORKFLOWS;
      paramValue = args.get(PARAM_WORKFLOW_FILTER);

      if(paramValue != null && paramValue.length() > 0)
         m_showFilter = Integer.parseInt(paramValue);
      paramValue = args.get(PARAM_WORKFLOW_OVERDUE_DAYS);

      if(paramValue != null && paramValue.length() != 0)
         m_overdueDays = Integer.parseInt(paramValue);
      else
         m_overdueDays = 0;
      m_settingParam = args.get(PARAM_WORKFLOW_TYPE_PARAM);

      // User mode with no user given reports on the current login user.
      if(m_workflowType == 7 &&
         (m_settingParam == null || m_settingParam.length() == 0))
         m_settingParam = getCurrentLoginUsername();
      // Column visibility must be known before updateControls, because updateReportDataGrid passes
      // it to the grid.
      m_visibleColumns = getColumnVisibility();
      updateControls();
      Control container = getContainer();

      if(container instanceof Form)
         ((Form)container).setModal(false);
      setModal(false);
   }

   /**
    * Builds the visible-column set from config; a config without "columns" returns null.
    */
   protected Set getColumnVisibility() {
      HashSet visibleColumns = null;
      IConfigElement columns = lookupElement("columns");

      if(columns != null)
      {

	 visibleColumns = new HashSet(13, 1.0F);
         java.util.Iterator columnList = columns.getChildElements("column");

         while(columnList.hasNext())
         {
            IConfigElement column = (IConfigElement)columnList.next();

            // No value means visible.
            Boolean element = column.getValueAsBoolean();

            // Only an explicit false hides a column; a column element with no value counts as
            // visible.
            if(element == null || element.booleanValue() != false)
               visibleColumns.add(column.getAttributeValue("attribute"));
         }
      }
      return visibleColumns;
   }

   /**
    * Rebuilds the label and grid so the report reflects current repository data on refresh.
    */
   public void onRefreshData() {
      super.onRefreshData();
      updateControls();
   }

   public void onClose(Control control, ArgumentList args) {
      setComponentReturn();
   }

   /**
    * Opens the save-report locator nested; its answer arrives in onReturnFromSaveReportLocator.
    */
   public void onSaveReport(Button button, ArgumentList args) {
      setComponentNested("savereportlocator", args, getContext(),
         new FormActionReturnListener(this, "onReturnFromSaveReportLocator"));
   }

   /**
    * Writes the report only when the locator returned both an object name and a folder path;
    * cancelling returns nothing and exits quietly.
    */
   public void onReturnFromSaveReportLocator(Form owner, Map returnArgs) {
      if(returnArgs == null || returnArgs.size() == 0)
         return;
      String objectName = (String)returnArgs.get("objectName");
      String folderPath = (String)returnArgs.get("folderPath");
      if(objectName == null || folderPath == null)
         return;
      StringBuffer content = new StringBuffer();
      content.append("<html><head><meta charset=\"UTF-8\"><title></title></head><body>");
      // Order matters: heading, then a header table, then a content table, all inside one HTML
      // body.
      saveReportHeading(content);
      saveReportColumnNames(content);
      saveReportContent(content);
      content.append("</body></html>");
      // The success or failure message names the object and folder either way.
      if(SaveReport.SaveReportToDocbase(getDfSession(), objectName, folderPath, content.toString()))
         com.seldevia.webcomponent.library.messages.MessageService.addMessage(this, "MSG_SAVE_REPORT_SUCCESS", new Object[]{
            objectName, folderPath
         });
      else
         com.seldevia.webcomponent.library.messages.MessageService.addMessage(this, "MSG_SAVE_REPORT_FAILURE", new Object[]{
            objectName, folderPath
         });
   }

   protected void saveReportHeading(StringBuffer buf) {
      // Heading is the localized title, then the escaped text of the current-settings label, then
      // a blank line.
      buf.append(getNlsClass().getString("MSG_TITLE", LocaleService.getLocale()));
      buf.append(DELIMINATOR);
      Label currentSetting = (Label)getControl(CURRENT_SETTING_CONTROL_NAME, com.seldevia.web.form.control.Label.class);
      buf.append(escapeHtml(currentSetting.getLabel()));
      buf.append(DELIMINATOR);
      buf.append(DELIMINATOR);
   }

   /**
    * Escapes the five HTML-special characters; null becomes "". Example: "R&D <x>" becomes
    * "R&amp;D &lt;x&gt;".
    */
   private static String escapeHtml(String text) {
      if(text == null)
         return "";
      StringBuffer out = new StringBuffer(text.length());
      for(int i = 0; i < text.length(); i++)
      {
         char c = text.charAt(i);
         switch(c)
         {
         case '&': out.append("&amp;"); break;
         case '<': out.append("&lt;"); break;
         case '>': out.append("&gt;"); break;
         case '"': out.append("&quot;"); break;
         case '\'': out.append("&#39;"); break;
         default: out.append(c); break;
         }
      }
      return out.toString();
   }

   /**
    * Expects a non-null string; callers turn null values into "" first.
    */
   private static String toHtmlCell(String str) {
      StringBuffer out = new StringBuffer();
      int cursor = 0;
      int next;
      // Splits on the "<br>" separator so each piece is escaped but the separators survive as real
      // line breaks in the cell, e.g. "a<b<br>c" becomes "a&lt;b<br>c".
      while((next = str.indexOf(DELIMINATOR, cursor)) >= 0)
      {
         out.append(escapeHtml(str.substring(cursor, next)));
         out.append(DELIMINATOR);
         cursor = next + DELIMINATOR.length();
      }
      out.append(escapeHtml(str.substring(cursor)));
      // After escaping, each SaveReport.s_eol sequence is swapped for SaveReport.s_linebreak so
      // multi-line values keep their breaks in the cell.
      return out.toString().replace(SaveReport.s_eol, SaveReport.s_linebreak);
   }

   /**
    * Maps a details-report column name to its localized header; an unknown name yields "".
    */
   protected String getDetailsColDisplayName(String columnName) {
      String displayName = null;
      String nlsKey = null;
      if(columnName.equals("task_name"))
         nlsKey = "MSG_TASK_NAME_COLUMN_HDR";
      else
      if(columnName.equals("status"))
         nlsKey = "MSG_STATUS_COLUMN_HDR";
      else
      if(columnName.equals("action"))
         nlsKey = "MSG_ACTION_COLUMN_HDR";
      else
      if(columnName.equals("performer"))
         nlsKey = "MSG_PERFORMER_COLUMN_HDR";
      else
      if(columnName.equals("receive_date"))
         nlsKey = "MSG_RECEIVE_DATE_COLUMN_HDR";
      else
      if(columnName.equals("complete_date"))
         nlsKey = "MSG_COMPLETE_DATE_COLUMN_HDR";
      else
      if(columnName.equals("overdue"))
         nlsKey = "MSG_OVERDUE_COLUMN_HDR";
      else
      if(columnName.equals("attachments"))
         nlsKey = "MSG_ATTACHMENTS_COLUMN_HDR";
      if(nlsKey != null)
         displayName = getNlsClass().getString(nlsKey, LocaleService.getLocale());
      else
         displayName = "";
      return displayName;
   }

   /**
    * Same lookup for summary-report columns; an unknown name yields an empty header.
    */
   protected String getColDisplayName(String columnName) {
      String displayName = null;
      String nlsKey = null;
      if(columnName.equals("active_task_name"))
         nlsKey = "MSG_ACTIVE_TASK_NAME_COLUMN_HDR";
      else
      if(columnName.equals("performer"))
         nlsKey = "MSG_PERFORMER_COLUMN_HDR";
      else
      if(columnName.equals("supervisor"))
         nlsKey = "MSG_SUPERVISOR_COLUMN_HDR";
      else
      if(columnName.equals("status"))
         nlsKey = "MSG_STATUS_COLUMN_HDR";
      else
      if(columnName.equals("workflow_name"))
         nlsKey = "MSG_WORKFLOW_NAME_COLUMN_HDR";
      else
      if(columnName.equals("start_date"))
         nlsKey = "MSG_STARTED_COLUMN_HDR";
      else
      if(columnName.equals("complete_date"))
         nlsKey = "MSG_COMPLETED_COLUMN_HDR";
      else
      if(columnName.equals("overdue"))
         nlsKey = "MSG_OVERDUE_COLUMN_HDR";
      if(nlsKey != null)
         displayName = getNlsClass().getString(nlsKey, LocaleService.getLocale());
      else
         displayName = "";
      return displayName;
   }

   /**
    * Emits one header row with a cell per summary export column, followed by the details headers
    * when details export is on, so its widths line up with content rows.
    */
   protected void saveReportColumnNames(StringBuffer buf) {
      int nCols = ReportMainResultSet.s_exportColumnNames.length;
      buf.append("<table border=1 cellspacing=0 cellpadding=0>").append("<tr>");
      for(int i = 0; i < nCols; i++)
      {
         String colName = getColDisplayName(ReportMainResultSet.s_exportColumnNames[i]);
         buf.append("<td>");
         buf.append(colName);
         buf.append("</td>");
      }

      if(m_saveDetailsReport)//if needed, export details report column names too
         saveDetailsReportColumnNames(buf);
      buf.append("</tr>").append("</table>");
   }

   protected void saveDetailsReportColumnNames(StringBuffer buf) {
      String colName = null;
      String colNames[] = ReportDetailsSummaryResultSet.getExportColumnNames();
      for(int i = 0; i < colNames.length; i++)
      {
         colName = getDetailsColDisplayName(colNames[i]);
         buf.append("<td>");
         buf.append(colName);
         buf.append("</td>");
      }
   }

   /**
    * Requires updateReportDataGrid to have built m_scrollResultSet first; otherwise there is
    * nothing to iterate.
    */
   protected void saveReportContent(StringBuffer buf) {
      int nCols = ReportMainResultSet.s_exportColumnNames.length;
      // Rewinds to before the first row, since the grid may have left the cursor anywhere; the
      // first next() then lands on row 0.
      m_scrollResultSet.setCursor(-1);
      DateValueFormatter formatter = new DateValueFormatter();
      formatter.setType("short");
      String workflowId = null;
      buf.append("<table border=1 cellspacing=0 cellpadding=0>");
      while(m_scrollResultSet.next()) 
      {  buf.append("<tr>");
         // The row's cells are gathered separately so the same text can prefix each detail row of
         // this workflow.
         StringBuffer sbuf = new StringBuffer();
         for(int i = 0; i < nCols; i++)
         {
            String colName = ReportMainResultSet.s_exportColumnNames[i];
            int n = m_reportResultSet.findColumn(colName);
            Object value = m_scrollResultSet.getObject(n);
            // Start and completion dates arrive as IDfTime; they are turned into epoch
            // milliseconds as a string and formatted in the short date style.
            if((colName.equals(ReportMainResultSet.MAIN_COL_START_DATE) || colName.equals(ReportMainResultSet.MAIN_COL_COMPLETION_DATE)) && value != null)
            {
               IDfTime date = (IDfTime)value;
               Date dateValue = date.getDate();
               value = formatter.format(new Long(dateValue.getTime()).toString());
            }
            String cellText = value == null ? "" : value.toString();
            cellText = toHtmlCell(cellText);
            sbuf.append("<td>");
            sbuf.append(cellText);
            sbuf.append("</td>");
         }
         buf.append(sbuf.toString());
         buf.append("</tr>");
         
         // With details on, the summary row is written alone first, then once more in front of
         // every detail row.
         if(m_saveDetailsReport) //if needed, add details report rows too
         {  int n = m_reportResultSet.findColumn(ReportMainResultSet.MAIN_COL_WORKFLOW_ID);
            workflowId = m_scrollResultSet.getObject(n).toString();
            saveReportDetailsContent(buf, workflowId, sbuf.toString());
         }
      }
      buf.append("</table>");
   }

   /**
    * Writes one table row per detail row of workflow id, each starting with the summary cells in
    * summaryentry; a workflow with no details adds nothing.
    */
   protected void saveReportDetailsContent(StringBuffer buf, String id, String summaryentry) {
      try
      {
  
         String colName = null;
         // Builds the details result set for this one workflow through the shared report service.
         ReportDetailsSummaryResultSet reportResultSet = new ReportDetailsSummaryResultSet(this, getReportService(), getNlsClass(), id, 0, true);
     	 String colNames[] = ReportDetailsSummaryResultSet.getExportColumnNames();
         int nCols = colNames.length;
         while(reportResultSet.next())
         {
            buf.append("<tr>");
            buf.append(summaryentry);
            for(int i = 0; i < nCols; i++)
            {
               colName = colNames[i];
               Object value = reportResultSet.getObject(colName);
               String cellText = value == null ? "" : value.toString();
               cellText = toHtmlCell(cellText);
               buf.append("<td>");
               buf.append(cellText);
               buf.append("</td>");
            }
            buf.append("</tr>");
         }            
      } catch(DfException error)
      {}
   }

   /**
    * Turns the "<br>"-separated users argument into a quoted DQL list, e.g. "u1<br>u2" becomes
    * 'u1','u2', looks up their mail addresses and sends them to the browser.
    */
   public void onMailTo(Link link, ArgumentList args) {
      String users = args.get("users");
      StringBuffer sbuf = new StringBuffer();
      int cursor = 0;
      int last = users.length();
      int next;
      // After the last name next equals last, so cursor moves past the end and the loop stops.
      for(; cursor < last; cursor = next + DELIMINATOR.length())
      {
         next = users.indexOf(DELIMINATOR, cursor);
         if(next < 0)
            next = last;
         if(sbuf.length() > 0)
            sbuf.append(",");
         sbuf.append("'");
         // Quotes inside a user name are escaped so each name stays one DQL string literal.
         sbuf.append(DfUtil.escapeQuotedString(users.substring(cursor, next)));
         sbuf.append("'");
      }

      String DQL = "select user_address, user_name from dm_user where user_name in (" + sbuf.toString() + ")";
      IDfQuery query = DfcUtils.getClientX().getQuery();
      query.setDQL(DQL);
      sbuf = new StringBuffer();
      IDfCollection coll = null;
      try
      {
         coll = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
         while(coll.next())
         {
            // Addresses are joined with ";" and the list ends with a trailing ";".
            sbuf.append(coll.getString("user_address"));
            sbuf.append(";");
         }
      }
      catch(DfException e)
      {
         throw new WrapperRuntimeException(e);
      }
      finally
      {
         // The collection is closed even when the query fails; a close error is ignored so it
         // cannot hide the original exception.
         try
         {
            if(coll != null)
               coll.close();
         }
         catch(DfException e) { }
         coll = null;
      }
      ArgumentList argList = new ArgumentList();
      argList.add("addresses", sbuf.toString());
      // The browser-side handler "invokeMailTo" receives the address list as "addresses".
      setClientEvent("invokeMailTo", argList);
   }

   /**
    * An empty selection skips setFilter but still rebuilds the report.
    */
   public void onChangeFilter(DropDownList filterdropdown, ArgumentList args) {
      String strValue = filterdropdown.getValue();
      if(strValue != null && strValue.length() != 0)
         try
         {
            // An out-of-range number is dropped by setFilter, leaving the previous filter.
            setFilter(Integer.parseInt(strValue));
         }
         catch(NumberFormatException nfe)
         {
            throw new WrapperRuntimeException(nfe);
         }
      updateControls();
   }

   /**
    * Passes the current settings to the "reportmainsettings" action; this component is also the
    * completion listener, so results come back through onComplete.
    */
   public void onEditSettings(Control control, ArgumentList args) {
      args.add("filter", String.valueOf(m_workflowType));
      args.add("overdueOnly", String.valueOf(m_overdueOnly));
      switch(m_workflowType)
      {
      case 2:
         args.add("userName", getCurrentLoginUsername());
         args.add("templateId", m_settingParam);
         args.add("templateName", m_settingParamDisplay);
         break;

      case 4:
         args.add("userName", getCurrentLoginUsername());
         args.add("documentId", m_settingParam);
         args.add("documentName", m_settingParamDisplay);
         break;

      case 6:
         args.add("userName", m_settingParam);
         break;
      case 7:
         args.add("userName", m_settingParam);
         break;
      }
      args.add("overdueOnly", String.valueOf(m_overdueOnly));
      args.add("overdueDays", String.valueOf(m_overdueDays));
      ActionService.execute("reportmainsettings", args, getContext(), this, this);
   }

   /**
    * Failed or unrelated actions are ignored, leaving the settings as they were.
    */
   public void onComplete(String actionName, boolean bSuccess, Map returnArgs) {
      if(actionName.equals("reportmainsettings") && bSuccess)
         onReturnFromEditSettings(this, returnArgs);
   }

   /**
    * Expects "filter" as an Integer, "overdueOnly" as a Boolean and, when that is true,
    * "overdueDays" as an Integer; other types cause ClassCastException.
    */
   public void onReturnFromEditSettings(Form owner, Map returnArgs) {
      if(returnArgs == null || returnArgs.size() == 0)
         return;
      Object oFilter = returnArgs.get("filter");
      if(oFilter == null)
         return;
      m_workflowType = ((Integer)oFilter).intValue();
      DropDownList filterdropdown = (DropDownList)getControl(FILTER_DROPDOWNLIST_CONTROL_NAME, DropDownList.class);
      switch(m_workflowType)
      {
      case 7:
         m_settingParam = (String)returnArgs.get("userName");
         m_settingParamDisplay = m_settingParam;
         filterdropdown.setEnabled(true);
         break;

      // All-workflows mode forces the show-all filter and locks the dropdown so it can't be
      // narrowed; m_settingParam is kept as it was.
      case 6:
         setFilter(SHOW_ALL_WORKFLOWS);
         filterdropdown.setValue(Integer.toString(SHOW_ALL_WORKFLOWS));
         filterdropdown.setEnabled(false);
         break;

      case 2:
         m_settingParam = (String)returnArgs.get("templateId");
         m_settingParamDisplay = (String)returnArgs.get("templateName");
         filterdropdown.setEnabled(true);
         break;

      case 4:
         m_settingParam = (String)returnArgs.get("documentId");
         m_settingParamDisplay = (String)returnArgs.get("documentName");
         filterdropdown.setEnabled(true);
         break;

      case 0:
      case 1:
      case 3:
      case 5:
      // Other codes change only m_workflowType and keep the earlier key and display text.
      default:
         break;
      }
      m_overdueOnly = ((Boolean)returnArgs.get("overdueOnly")).booleanValue();
      if(m_overdueOnly)
         m_overdueDays = ((Integer)returnArgs.get("overdueDays")).intValue();
      else
         m_overdueDays = 0;
      // Rebuilds label and grid with the new settings.
      updateControls();
   }

   /**
    * Accepts only SHOW_ALL, SHOW_COMPLETED or SHOW_RUNNING.
    */
   public void setFilter(int filter) {
      if(filter >= 0 && filter <= 2)
         m_showFilter = filter;
   }

   /**
    * Creates the report builder service once from the HTTP-bound session manager and reuses it
    * afterwards; creation errors surface as runtime exceptions.
    */
   protected IWorkflowReportBuilder getReportService() {
      if(m_reportService == null)
         try
         {
            IDfSessionManager manager = SessionManagerHttpBinding.getSessionManager();
            m_reportService = (IWorkflowReportBuilder)DfClient.getLocalClient().newService(com.seldevia.services.workflow.report.IWorkflowReportBuilder.class.getName(), manager);
         }
         catch(DfException e)
         {
            throw new WrapperRuntimeException(e);
         }
      return m_reportService;
   }

   /**
    * The label is updated before the grid; both read the same fields.
    */
   protected void updateControls() {
      updateCurrentSettingControl();
      updateReportDataGrid();
   }

   /**
    * Builds a new result set from the current settings every call; when the grid control is absent
    * nothing is rebuilt and the export keeps the previous result set.
    */
   protected void updateReportDataGrid() {
      try
      {
         Datagrid reportmaingrid = (Datagrid)getControl(DATAGRID_CONTROL_NAME, Datagrid.class);
         if(reportmaingrid != null)
         {
            reportmaingrid.setVisibleColumns(m_visibleColumns);
            m_reportResultSet = new ReportMainResultSet(this, getReportService(), getNlsClass(), getCurrentDocbase(), m_workflowType, m_showFilter, getCurrentLoginUsername(), m_settingParam, m_overdueOnly, m_overdueDays, DELIMINATOR);
            m_scrollResultSet = new ScrollableResultSetAdapter(m_reportResultSet);
            DataProvider dataProvider = reportmaingrid.getDataProvider();
            // A provider that already has a handler has shown data before, so the user's sort is
            // reapplied to the new rows before the refresh; on first load the result set is simply
            // attached.
            if(dataProvider.getDataHandler() != null)
            {
               if(dataProvider.getSortColumnName() != null)
                  m_scrollResultSet.sort(dataProvider.getSortColumnName(), dataProvider.getSortDirection(), dataProvider.getSortMode());
               dataProvider.refresh(m_scrollResultSet);
            } else
            {
               dataProvider.setScrollableResultSet(m_scrollResultSet);
            }
         }
      }
      catch(DfException dfe)
      {
         throw new WrapperRuntimeException(dfe);
      }
   }

   /**
    * Label text is a localized mode caption, a space, then the mode's value, e.g. "User: name" in
    * user mode, falling back to the login name when no user is set.
    */
   protected void updateCurrentSettingControl() {
      Label currentSetting = (Label)getControl(CURRENT_SETTING_CONTROL_NAME, com.seldevia.web.form.control.Label.class);
      String strSettingLabel = null;
      String strSettingValue = null;
      if(m_workflowType == 7)
      {
         strSettingLabel = "MSG_REPORT_SETTING_USER";
         if(m_settingParam != null && m_settingParam.length() != 0)
            strSettingValue = m_settingParam;
         else
            strSettingValue = getCurrentLoginUsername();
      } else
      if(m_workflowType == 6)
      {
         // All-workflows mode has no value, so the label ends with the space.
         strSettingLabel = "MSG_REPORT_SETTING_ALL_WORKFLOWS";
         strSettingValue = "";
      } else
      if(m_workflowType == 2)
      {
         strSettingLabel = "MSG_REPORT_SETTING_TEMPLATE";
         strSettingValue = m_settingParamDisplay;
      } else
      if(m_workflowType == 4)
      {
         strSettingLabel = "MSG_REPORT_SETTING_DOCUMENT";
         strSettingValue = m_settingParamDisplay;
      }
      StringBuffer buf = new StringBuffer();
      buf.append(getNlsClass().getString(strSettingLabel, LocaleService.getLocale()));
      buf.append(" ");
      buf.append(strSettingValue);
      currentSetting.setLabel(buf.toString());
   }
}
