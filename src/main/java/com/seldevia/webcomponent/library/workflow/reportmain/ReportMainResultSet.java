/*
 * Turns workflow reports fetched through a report builder into a forward-only java.sql.ResultSet
 * with eleven named columns. The constructor sets the builder's filter and then opens one or two
 * report collections, chosen by the status argument. next() walks the first collection and then
 * the second, skipping workflows that fail the state and overdue tests or whose reading fails with
 * a listed error. It copies each accepted report into a reusable column map that getObject reads.
 * Each collection is closed and nulled as soon as it runs dry, which is also how readRow knows
 * which one holds the current record. Apart from next, close, the single-argument getObject,
 * findColumn, getMetaData and the wrapper checks, the ResultSet members throw.
 */
package com.seldevia.webcomponent.library.workflow.reportmain;

import com.seldevia.fc.client.DfObjectNotFoundException;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.services.workflow.report.ITaskReportCollection;
import com.seldevia.services.workflow.report.IWorkflowReport;
import com.seldevia.services.workflow.report.IWorkflowReportBuilder;
import com.seldevia.services.workflow.report.IWorkflowReportCollection;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.format.DateValueFormatter;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.util.DfcUtils;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A single-pass cursor with no way to rewind, so reading the report again needs a new instance.
 * Callers that stop early should call close() to release the collections that are still open.
 */
public class ReportMainResultSet implements ResultSet
{

	/**
	 * Message bundle for labels. When it is null, getNlsResourceClass builds one from s_bundleName
	 * and caches it here.
	 */
	protected NlsResourceClass m_nlsclass;
	protected Locale m_locale;
	/**
	 * Maps column name to value for the current row. The same map is overwritten by each
	 * populateRow, so a value read through getObject changes after the next successful next().
	 */
	protected HashMap m_rowMap;
	/**
	 * Gates the overdue test only for records from the second collection. The first collection is
	 * tested whenever m_overdueDays is greater than zero, whatever this flag says.
	 */
	protected boolean m_overdueOnly;
	/**
	 * Minimum number of whole days overdue a workflow must reach to be kept. A value of zero or
	 * less turns the test off for the first collection.
	 */
	protected int m_overdueDays;
	/**
	 * Separator placed between entries when several active tasks, and their performers, are joined
	 * into one cell.
	 */
	protected String m_delim;
	/**
	 * Selects which collections the constructor opens and which runtime states nextItem keeps.
	 */
	protected int m_status;
	private static final String s_bundleName;
	/**
	 * Substrings of a DfException message id that make readRow skip the record instead of failing
	 * the whole result.
	 */
	private static final String errorCodes[] = {
		"DM_API_E_EXIST", "DM_SYSOBJECT_E_NO_BROWSE_ACCESS"
	};
	/**
	 * Taken from the component at construction and used only for the repository-time query.
	 */
	private IDfSession m_session;
	protected IWorkflowReportBuilder m_reportBuilder;
	/**
	 * Collection that is read first. It becomes null once it is exhausted or closed, and readRow
	 * relies on that to pick the collection holding the current record.
	 */
	protected IWorkflowReportCollection m_wfReportColl;
	/**
	 * Second collection, opened only when m_status is 0 and read only after the first runs dry.
	 */
	protected IWorkflowReportCollection m_wfReportColl2;
	public static final String MAIN_COL_WORKFLOW_NAME = "workflow_name";
	public static final String MAIN_COL_STATUS = "status";
	public static final String MAIN_COL_STATUS_FLAG = "status_flag";
	public static final String MAIN_COL_ACTIVE_TASK_NAME = "active_task_name";
	public static final String MAIN_COL_PERFORMER = "performer";
	public static final String MAIN_COL_SUPERVISOR = "supervisor";
	public static final String MAIN_COL_WORKFLOW_ID = "workflow_id";
	public static final String MAIN_COL_START_DATE = "start_date";
	public static final String MAIN_COL_COMPLETION_DATE = "complete_date";
	public static final String MAIN_COL_OVERDUE = "overdue";
	public static final String MAIN_COL_WORKFLOW_NAME_TOOLTIP = "workflow_name_tooltip";
	/**
	 * The first eight entries of s_columnNames in the same order, leaving out the status flag,
	 * workflow id and tooltip.
	 */
	protected static final String s_exportColumnNames[] = {
		"workflow_name", "status", "active_task_name", "performer", "supervisor", "start_date", "complete_date", "overdue"
	};
	/**
	 * Column order for positional access. getObject(int), findColumn and the metadata all use
	 * position plus one, so reordering this array changes every numeric column index.
	 */
	protected static final String s_columnNames[] = {
		"workflow_name", "status", "active_task_name", "performer", "supervisor", "start_date", "complete_date", "overdue", "status_flag", "workflow_id", 
		"workflow_name_tooltip"
	};

	/**
	 * Validates the arguments, applies the filter to the builder, and only then requests the
	 * collections. A null builder fails with a WrapperRuntimeException around a
	 * NullPointerException, as does an empty or null fValue for filter types 2 and 4.
	 */
	public ReportMainResultSet(Component component, IWorkflowReportBuilder reportBuilder, NlsResourceClass nlsResourceClass, String filterName, int filterType, int status, String defaultValue, String fValue, boolean overdueOnly, int overdueDays, 
			String delim)
		throws DfException
	{
		// Starts as the caller's filter type and changes only for type 2.
		int filterTypeIWorkflowReport = filterType;
		m_nlsclass = null;
		m_locale = null;
		m_rowMap = null;
		m_overdueOnly = false;
		m_overdueDays = 0;
		m_status = 0;
		m_session = null;
		m_reportBuilder = null;
		m_wfReportColl = null;
		m_wfReportColl2 = null;
		if(reportBuilder == null)
			throw new WrapperRuntimeException(new NullPointerException());
		// The capacity works out to 16, since (11 + 1) / 0.75 = 16. Its resize threshold of 12
		// stays above the eleven columns, so the map never grows.
		m_rowMap = new HashMap((int)((float)(s_columnNames.length + 1) / 0.75F));
		m_session = component.getDfSession();
		m_delim = delim;
		m_nlsclass = nlsResourceClass;
		// The locale is captured once here and used for every label on every row.
		m_locale = LocaleService.getLocale();
		m_reportBuilder = reportBuilder;
		m_overdueOnly = overdueOnly;
		m_overdueDays = overdueDays;
		m_status = status;
		String filter = null;
		// Type 4 requires a non-empty value and type 6 clears the filter. Type 7 falls back to
		// defaultValue when fValue is empty, and any unlisted type always uses defaultValue and
		// passes its own type through unchanged.
		switch(filterType)
		{
		case 2:
			if(fValue == null || fValue.length() == 0)
				throw new WrapperRuntimeException(new NullPointerException());
			// filter type 2 is passed on to the report builder as type 9
			filterTypeIWorkflowReport = 9;
			filter = fValue;
			break;

		case 4:
			if(fValue == null || fValue.length() == 0)
				throw new WrapperRuntimeException(new NullPointerException());
			filter = fValue;
			break;

		case 6:
			filter = null;
			break;

		case 7:
			if(fValue == null || fValue.length() == 0)
				filter = defaultValue;
			else
				filter = fValue;
			break;

		default:
			filter = defaultValue;
			break;
		}
		m_reportBuilder.setFilter(filterName, filterTypeIWorkflowReport, filter);
		// Status 0 opens a runtime collection plus an audit collection as a second source, and
		// status 1 opens only an audit collection. Any other value opens a single runtime
		// collection, with true as its first argument.
		switch(m_status)
		{
		case 0:
			m_wfReportColl = m_reportBuilder.getWFRuntimeReports(false, 0);
			m_wfReportColl2 = m_reportBuilder.getWFAuditReports(true);
			break;

		case 1:
			m_wfReportColl = m_reportBuilder.getWFAuditReports(true);
			break;

		default:
			m_wfReportColl = m_reportBuilder.getWFRuntimeReports(true, 0);
			break;
		}
	}

	/**
	 * Repeats nextItem until a record loads into m_rowMap. A record for which readRow returns
	 * false is skipped by fetching again. Returns false once both collections are exhausted, and
	 * by then both have been closed.
	 */
	public boolean next()
	{
		boolean gotNewRecord = nextItem();
		for(; gotNewRecord && !readRow(); gotNewRecord = nextItem());
		return gotNewRecord;
	}

	/**
	 * Moves to the next kept report without reading its columns. The first collection is drained
	 * completely before the second is touched. In the first loop, continue re-evaluates the loop
	 * condition and so advances the cursor, while break keeps the current record. A DfException
	 * while testing a record only skips it.
	 */
	protected boolean nextItem()
	{
		boolean gotNewRecord;
		while(gotNewRecord = nextItemOnFirstCollection())
		{
			try
			{
				IDfId wfId = m_wfReportColl.getWorkflowId();
				if(wfId == null || wfId.isNull())
					continue;
				int wfStatus = m_wfReportColl.getRuntimeState();
				// status 1: only finished or terminated; status 2: only dormant, halted or running
				if(m_status == 1 ? wfStatus != 2 && wfStatus != 4
						: m_status == 2 && wfStatus != 0 && wfStatus != 3 && wfStatus != 1)
					continue;
				// For example, with m_overdueDays 3, a report 2.0 days overdue is skipped, and so
				// is one that is not overdue (null). A report 3.0 days overdue is kept.
				if(m_overdueDays > 0)
				{
					Double overdueDays = getWorkflowOverdueTime(m_wfReportColl);
					if(overdueDays == null || !(overdueDays >= (double)m_overdueDays))
						continue;
				}
			}
			catch(DfException _ex)
			{
				continue;
			}
			break;
		}
		// Reaching here means the first collection returned false and has already been closed and
		// nulled, so readRow will now read from m_wfReportColl2.
		if(!gotNewRecord)
		{
			while(gotNewRecord = nextItemOnSecondCollection())
			{
				try
				{
					IDfId wfId = m_wfReportColl2.getWorkflowId();
					if(wfId != null && !wfId.isNull())
					{
						int wfStatus = m_wfReportColl2.getRuntimeState();
						if(m_status == 1 ? wfStatus != 2 && wfStatus != 4
								: m_status == 2 && wfStatus != 0 && wfStatus != 3 && wfStatus != 1)
							continue;
						// Without m_overdueOnly, any record with a workflow id and a matching
						// state is kept. With it, the overdue days must be known and at least
						// m_overdueDays, so a threshold of 0 accepts any overdue value, 0.0
						// included.
						if(!m_overdueOnly)
							return gotNewRecord;
						Double overdueDays = getWorkflowOverdueTime(m_wfReportColl2);
						if(overdueDays != null && overdueDays >= (double)m_overdueDays)
							return gotNewRecord;
					}
				}
				catch(DfException _ex) { }
			}
		}
		// False here means both collections are exhausted.
		return gotNewRecord;
	}

	/**
	 * Advances the first collection, closing and nulling it the first time its next() returns
	 * false, so that later calls return false at once. A DfException is rethrown wrapped in a
	 * WrapperRuntimeException.
	 */
	protected boolean nextItemOnFirstCollection()
	{
		if(m_wfReportColl == null)
			return false;
		boolean gotNewRecord = false;
		try
		{
			gotNewRecord = m_wfReportColl.next();
			if(!gotNewRecord)
			{
				m_wfReportColl.close();
				m_wfReportColl = null;
			}
		}
		catch(DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
		return gotNewRecord;
	}

	/**
	 * Same stepping and closing as nextItemOnFirstCollection, applied to m_wfReportColl2.
	 */
	protected boolean nextItemOnSecondCollection()
	{
		if(m_wfReportColl2 == null)
			return false;
		boolean gotNewRecord = false;
		try
		{
			gotNewRecord = m_wfReportColl2.next();
			if(!gotNewRecord)
			{
				m_wfReportColl2.close();
				m_wfReportColl2 = null;
			}
		}
		catch(DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
		return gotNewRecord;
	}

	/**
	 * Closes whichever collections are still open and nulls them, so a second call, or a call
	 * after exhaustion, does nothing. A close failure is rethrown wrapped.
	 */
	public void close()
	{
		try
		{
			if(m_wfReportColl != null)
			{
				m_wfReportColl.close();
				m_wfReportColl = null;
			}
			if(m_wfReportColl2 != null)
			{
				m_wfReportColl2.close();
				m_wfReportColl2 = null;
			}
		}
		catch(DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * Columns are 1-based, so index 1 is workflow_name and 11 is the tooltip. An index of 0 or 12
	 * falls outside the array and throws ArrayIndexOutOfBoundsException.
	 */
	public Object getObject(int columnIndex) {
		return getObject(s_columnNames[columnIndex - 1]);
	}
	
	/**
	 * Returns the value stored for the last populated row. Before the first successful next(), it
	 * returns null.
	 */
	public Object getObject(String columnName) {
		return m_rowMap.get(columnName);
	}
	
	/**
	 * Returns the shared static array itself, so a caller changing an element changes the column
	 * order for every instance.
	 */
	protected String[] getColumnNames() {
		return s_columnNames;
	}
	
	/**
	 * True when the exception's message id contains either listed code as a substring. A null
	 * message id gives false, so readRow treats that error as a real failure.
	 */
	private static boolean userHasNoAccess(DfException ex)
	{
		boolean noAccess = false;
		String message = ex.getMessageId();
		if(message != null)
		{
			for(int i = 0; !noAccess && i < errorCodes.length; i++)
				noAccess = message.indexOf(errorCodes[i]) >= 0;
		}
		return noAccess;
	}

	/**
	 * Fills m_rowMap from the open collection, preferring the first, since nextItem nulls it once
	 * it runs out. A missing object or a listed error code returns false, so next() skips the
	 * record. If neither collection is open, nothing is read and true is returned.
	 */
	protected boolean readRow()
	{
		boolean results = true;
		IWorkflowReportCollection wfReportColl = null;
		if(m_wfReportColl != null)
			wfReportColl = m_wfReportColl;
		else
		if(m_wfReportColl2 != null)
			wfReportColl = m_wfReportColl2;
		try
		{
			if(wfReportColl != null)
				populateRow(wfReportColl);
		}
		catch(DfObjectNotFoundException e)
		{
			results = false;
		}
		catch(DfException e)
		{
			if(userHasNoAccess(e))
				results = false;
			else
			{
				close();
				// Both collections are released before the error leaves, so an aborted iteration
				// does not leave them open.
				throw new WrapperRuntimeException(e);
			}
		}
		return results;
	}

	/**
	 * Writes every column for the current report into m_rowMap. The tooltip goes last because
	 * getWorkflowNameTooltip reads the start date, completion date and overdue values already
	 * stored for this row. The task and performer columns hold StringBuffer objects, not Strings.
	 */
	protected void populateRow(IWorkflowReport report)
		throws DfException
	{
		m_rowMap.put(MAIN_COL_WORKFLOW_NAME, getWorkflowName(report));
		m_rowMap.put(MAIN_COL_STATUS_FLAG, getWorkflowStatusFlag(report));
		m_rowMap.put(MAIN_COL_STATUS, getWorkflowStatus(report));
		m_rowMap.put(MAIN_COL_SUPERVISOR, getWorkflowSupervisor(report));
		StringBuffer activeTaskName = new StringBuffer();
		StringBuffer performerName = new StringBuffer();
		getActiveTaskNameAndPerformer(report, activeTaskName, performerName);
		m_rowMap.put(MAIN_COL_ACTIVE_TASK_NAME, activeTaskName);
		m_rowMap.put(MAIN_COL_PERFORMER, performerName);
		m_rowMap.put(MAIN_COL_WORKFLOW_ID, report.getWorkflowId());
		m_rowMap.put(MAIN_COL_START_DATE, getWorkflowStartDate(report));
		m_rowMap.put(MAIN_COL_COMPLETION_DATE, getWorkflowEndDate(report));
		m_rowMap.put(MAIN_COL_OVERDUE, getWorkflowOverdueTime(report));
		m_rowMap.put(MAIN_COL_WORKFLOW_NAME_TOOLTIP, getWorkflowNameTooltip(report));
	}

	protected String getWorkflowName(IWorkflowReport report)
		throws DfException
	{
		if(report == null)
			return null;
		String name = report.getWorkflowName();
		// A workflow started with no name is listed under the column's label, so its row still has a link to open.
		return (name == null || name.length() == 0) ? getNlsResourceClass().getString("MSG_WORKFLOW_NAME_COLUMN_HDR", m_locale) : name;
	}

	/**
	 * Maps the runtime state code to a localized label: 0 dormant, 1 running, 2 finished, 3
	 * halted, 4 terminated, and anything else unknown. These are the same codes the state tests in
	 * nextItem compare against.
	 */
	protected String getWorkflowStatus(IWorkflowReport report)
		throws DfException
	{
		if(report == null)
			return null;
		String nlsKey = null;
		switch(report.getRuntimeState())
		{
		case 4:
			nlsKey = "MSG_WORKFLOW_STATE_TERMINATED";
			break;

		case 2:
			nlsKey = "MSG_WORKFLOW_STATE_FINISHED";
			break;

		case 0:
			nlsKey = "MSG_WORKFLOW_STATE_DORMANT";
			break;

		case 1:
			nlsKey = "MSG_WORKFLOW_STATE_RUNNING";
			break;

		case 3:
			nlsKey = "MSG_WORKFLOW_STATE_HALTED";
			break;

		default:
			nlsKey = "MSG_WORKFLOW_STATE_UNKNOWN";
			break;
		}
		return getNlsResourceClass().getString(nlsKey, m_locale);
	}

	/**
	 * The raw state code, the same number getWorkflowStatus turns into a label.
	 */
	protected Integer getWorkflowStatusFlag(IWorkflowReport report)
		throws DfException
	{
		if(report == null)
			return null;
		else
			return new Integer(report.getRuntimeState());
	}

	protected String getWorkflowSupervisor(IWorkflowReport report)
		throws DfException
	{
		if(report == null)
			return null;
		else
			return report.getSupervisorName();
	}

	/**
	 * Appends the name and performer of each task not in state 2 or -1 to the two buffers, so
	 * entry n of one lines up with entry n of the other. A workflow in state 2, 4 or -1 leaves
	 * both buffers empty. Example with delimiter ", ": tasks Review by u1 and Approve by u2 give
	 * "Review, Approve" and "u1, u2".
	 */
	protected void getActiveTaskNameAndPerformer(IWorkflowReport report, StringBuffer activeTaskName, StringBuffer performerName)
		throws DfException
	{
		if(report != null && activeTaskName != null && performerName != null)
		{
			int status = report.getRuntimeState();
			if(status == 2 || status == 4 || status == -1)
				return;
			ITaskReportCollection taskColl = report.getTaskReports();
			try
			{
				while(taskColl.next()) 
				{
					status = taskColl.getRuntimeState();
					if(status == 2 || status == -1)
						continue;
					// The delimiter goes before every entry except the first. It is added to both
					// buffers together to keep them aligned.
					if(activeTaskName.length() > 0)
					{
						activeTaskName.append(m_delim);
						performerName.append(m_delim);
					}
					activeTaskName.append(taskColl.getTaskName());
					performerName.append(taskColl.getPerformerName());
				}
			}
			finally
			{
				// The task collection is closed even when reading a task throws.
				if(taskColl != null)
					taskColl.close();
			}
		}
	}

	protected IDfTime getWorkflowStartDate(IWorkflowReport report)
		throws DfException
	{
		if(report == null)
			return null;
		else
			return report.getStartDate();
	}

	protected IDfTime getWorkflowEndDate(IWorkflowReport report)
		throws DfException
	{
		if(report == null)
			return null;
		else
			return report.getEndDate();
	}

	/**
	 * Returns the whole days that the first late current activity is past its timer. Returns null
	 * when the workflow is in state 2 or 4, the repository time is unavailable, or no activity is
	 * late. Activities in states 2, -1 and -2 are ignored. For each other activity, the pre-timer
	 * is checked before the post-timer, and the first past timer found ends the search.
	 */
	protected Double getWorkflowOverdueTime(IWorkflowReport report)
		throws DfException
	{
		if(report == null)
			return null;
		int status = report.getRuntimeState();
		if(status == 2 || status == 4)
			return null;
		Double overdueDays = null;
		// Now comes from the repository server rather than this machine's clock. Each call runs a
		// query, and one row can call this several times: in the nextItem filter, for the overdue
		// column, and in the tooltip when the stored value is null.
		IDfTime realCurrentTime = getCurrentDocbaseTime();
		if(realCurrentTime != null)
		{
			int actCount = report.getCurrentActCount();
			for(int i = 0; i < actCount; i++)
			{
				status = report.getCurrentActState(i);
				if(status == 2 || status == -1 || status == -2)
					continue;
				IDfTime preTime = report.getCurrentActPreTimer(i);
				// compareTo below zero means the timer lies before the repository's current time,
				// so the activity is late.
				if(preTime != null && preTime.compareTo(realCurrentTime) < 0)
				{
					long diff = realCurrentTime.getDate().getTime() - preTime.getDate().getTime();
					// Integer division truncates before the Double is made. For example, 36 hours
					// gives 129600000 / 86400000 = 1, so 1.0, and 20 hours late gives 0.0.
					overdueDays = new Double(diff / 86400000L);
					break;
				}
				IDfTime postTime = report.getCurrentActPostTimer(i);
				if(postTime != null && postTime.compareTo(realCurrentTime) < 0)
				{
					long diff = realCurrentTime.getDate().getTime() - postTime.getDate().getTime();
					overdueDays = new Double(diff / 86400000L);
					break;
				}
			}

		}
		return overdueDays;
	}

	/**
	 * Builds text of the form "<started> <date> <completed> <date> <overdue> N <days>" from
	 * localized labels. Each part is added only when its value is present. Stored row values are
	 * used first, and the report is queried only when the stored value is null.
	 */
	protected String getWorkflowNameTooltip(IWorkflowReport report)
		throws DfException
	{
		if(report == null)
			return null;
		StringBuffer tooltip = new StringBuffer();
		Double dVal = null;
		// Dates are passed to the formatter as epoch milliseconds in a String, using the short
		// style.
		DateValueFormatter format = new DateValueFormatter();
		format.setType("short");
		// The cast relies on populateRow having stored an IDfTime under this key.
		IDfTime dfDate = (IDfTime)getObject(MAIN_COL_START_DATE);
		if(dfDate == null)
			dfDate = getWorkflowStartDate(report);
		if(dfDate != null && !dfDate.isNullDate())
		{
			tooltip.append(getNlsResourceClass().getString("MSG_STARTED", m_locale));
			tooltip.append(" ");
			tooltip.append(format.format(new Long(dfDate.getDate().getTime()).toString()));
		}
		dfDate = (IDfTime)getObject(MAIN_COL_COMPLETION_DATE);
		if(dfDate == null)
			dfDate = getWorkflowEndDate(report);
		if(dfDate != null && !dfDate.isNullDate())
		{
			tooltip.append(" ");
			tooltip.append(getNlsResourceClass().getString("MSG_COMPLETED", m_locale));
			tooltip.append(" ");
			tooltip.append(format.format(new Long(dfDate.getDate().getTime()).toString()));
		}
		dVal = (Double)getObject(MAIN_COL_OVERDUE);
		if(dVal == null)
			dVal = getWorkflowOverdueTime(report);
		// Zero days counts as not overdue. The Double prints with a decimal, for example 3.0.
		if(dVal != null && dVal.doubleValue() != 0.0D)
		{
			tooltip.append(" ");
			tooltip.append(getNlsResourceClass().getString("MSG_OVERDUE", m_locale));
			tooltip.append(" ");
			tooltip.append(dVal);
			tooltip.append(" ");
			tooltip.append(getNlsResourceClass().getString("MSG_DAYS", m_locale));
		}
		return tooltip.toString();
	}

	/**
	 * Asks the repository for its current time with a read query on dm_docbase_config and returns
	 * the dt column of the first row. Returns null if the query has no rows. Query errors are
	 * rethrown wrapped, while errors on closing the collection are ignored so they cannot replace
	 * the result or the original error.
	 */
	protected IDfTime getCurrentDocbaseTime()
	{
		IDfTime currentTime = null;
		IDfCollection coll = null;
		IDfQuery query = DfcUtils.getClientX().getQuery();
		query.setDQL("select DATE(now) as dt from dm_docbase_config");
		try
		{
			coll = query.execute(m_session, IDfQuery.DF_READ_QUERY);
			if(coll.next())
				currentTime = coll.getTime("dt");
		}
		catch(DfException e)
		{
			throw new WrapperRuntimeException(e);
		}
		finally
		{
			if(coll != null)
				try
				{
					coll.close();
					coll = null;
				}
				catch(DfException _ex) { }
		}
		return currentTime;
	}

	/**
	 * Builds the bundle named by s_bundleName only when none was given to the constructor, then
	 * reuses it.
	 */
	protected NlsResourceClass getNlsResourceClass()
	{
		if(m_nlsclass == null)
			m_nlsclass = new NlsResourceBundle(s_bundleName);
		return m_nlsclass;
	}

	/**
	 * A linear search that returns the 1-based position used by getObject(int). An unknown name
	 * throws a WrapperRuntimeException naming it, and a null name throws NullPointerException from
	 * equals.
	 */
	public int findColumn(String columnName)
	{
		int columnIndex = -1;
		int len = s_columnNames.length;
		for(int i = 0; i < len; i++)
		{
			if(!columnName.equals(s_columnNames[i]))
				continue;
			columnIndex = i + 1;
			break;
		}

		if(columnIndex == -1)
			throw new WrapperRuntimeException("Specified column does not exist: " + columnName);
		return columnIndex;
	}

	/**
	 * Returns a new metadata view on every call; only the column count and names work.
	 */
	public ResultSetMetaData getMetaData()
	{
		return new StringArrayResultSetMetaData();
	}

	/**
	 * Raised by unsupported members. Constructing it closes this result set's collections, so
	 * after any unsupported call, next() returns false. As an AbstractMethodError, it is an Error
	 * rather than an Exception.
	 */
	private class NotImplementedError extends AbstractMethodError
	{

		public NotImplementedError()
		{
			super("Method not implemented");
			ReportMainResultSet.this.close();
		}
	}

	/**
	 * Metadata backed by s_columnNames. Every member other than the count, the names and the
	 * wrapper checks closes the outer result set and throws.
	 */
	private class StringArrayResultSetMetaData
		implements ResultSetMetaData
	{

		public int getColumnCount()
		{
			return s_columnNames.length;
		}

		/**
		 * The index is 1-based, as in getObject, but an out-of-range index gives null instead of
		 * throwing.
		 */
		public String getColumnName(int columnIndex)
		{
			String columnName = null;
			if(columnIndex > 0 && columnIndex <= s_columnNames.length)
				columnName = s_columnNames[columnIndex - 1];
			return columnName;
		}

		public String getCatalogName(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getColumnClassName(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getColumnDisplaySize(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getColumnLabel(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getColumnType(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getColumnTypeName(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getPrecision(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int getScale(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getSchemaName(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public String getTableName(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isAutoIncrement(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isCaseSensitive(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isCurrency(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isDefinitelyWritable(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public int isNullable(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isReadOnly(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isSearchable(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isSigned(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public boolean isWritable(int column)
		{
			throw new WrapperRuntimeException(new NotImplementedError());
		}

		public StringArrayResultSetMetaData()
		{
		}

	  /**
	   * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
	   */
	  public <T> T unwrap(Class<T> iface)
	  {
	    // unwrap succeeds only for a type this object already is, and returns the object itself.
	    if (iface.isInstance(this))
	      return iface.cast(this);
	    throw new UnsupportedOperationException();
	  }

	  public boolean isWrapperFor(Class<?> iface)
	  {
	    return iface.isInstance(this);
	  }
	}


	/**
	 * The positioning, typed getter, update and state members from here on close the collections
	 * and throw a WrapperRuntimeException around NotImplementedError. Values can be read only
	 * through getObject(int) and getObject(String).
	 */
	public final boolean absolute(int row)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void afterLast()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void beforeFirst()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void cancelRowUpdates()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void clearWarnings()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void deleteRow()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final boolean first()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Array getArray(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Array getArray(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final InputStream getAsciiStream(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final InputStream getAsciiStream(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final BigDecimal getBigDecimal(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final BigDecimal getBigDecimal(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final BigDecimal getBigDecimal(int columnIndex, int scale)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final BigDecimal getBigDecimal(String columnLabel, int scale)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final InputStream getBinaryStream(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final InputStream getBinaryStream(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Blob getBlob(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Blob getBlob(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final boolean getBoolean(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final boolean getBoolean(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final byte getByte(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final byte getByte(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final byte[] getBytes(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final byte[] getBytes(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Reader getCharacterStream(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Reader getCharacterStream(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Clob getClob(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Clob getClob(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final int getConcurrency()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final String getCursorName()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Date getDate(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Date getDate(int columnIndex, Calendar cal)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Date getDate(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Date getDate(String columnLabel, Calendar cal)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final double getDouble(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final double getDouble(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final int getFetchDirection()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final int getFetchSize()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final float getFloat(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final float getFloat(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final int getInt(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final int getInt(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final long getLong(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final long getLong(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Object getObject(int columnIndex, Map map)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Object getObject(String columnLabel, Map map)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Ref getRef(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Ref getRef(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final int getRow()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final short getShort(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public short getShort(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Statement getStatement()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final String getString(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final String getString(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Time getTime(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Time getTime(int columnIndex, Calendar cal)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Time getTime(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Time getTime(String columnLabel, Calendar cal)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Timestamp getTimestamp(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Timestamp getTimestamp(int columnIndex, Calendar cal)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Timestamp getTimestamp(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final Timestamp getTimestamp(String columnLabel, Calendar cal)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final int getType()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final InputStream getUnicodeStream(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final InputStream getUnicodeStream(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/**
	 * These members throw NotImplementedError itself, unwrapped, and its constructor still closes
	 * the collections.
	 */
	public URL getURL(int columnIndex)
	{
		throw new NotImplementedError();
	}

	public URL getURL(String columnLabel)
	{
		throw new NotImplementedError();
	}

	public void updateRef(int columnIndex, Ref x)
	{
		throw new NotImplementedError();
	}

	public void updateRef(String columnLabel, Ref x)
	{
		throw new NotImplementedError();
	}

	public void updateBlob(int columnIndex, Blob x)
	{
		throw new NotImplementedError();
	}

	public void updateBlob(String columnLabel, Blob x)
	{
		throw new NotImplementedError();
	}

	public void updateClob(int columnIndex, Clob x)
	{
		throw new NotImplementedError();
	}

	public void updateClob(String columnLabel, Clob x)
	{
		throw new NotImplementedError();
	}

	public void updateArray(int columnIndex, Array x)
	{
		throw new NotImplementedError();
	}

	public void updateArray(String columnLabel, Array x)
	{
		throw new NotImplementedError();
	}

	public final SQLWarning getWarnings()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void insertRow()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final boolean isAfterLast()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final boolean isBeforeFirst()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final boolean isFirst()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final boolean isLast()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final boolean last()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void moveToCurrentRow()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void moveToInsertRow()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final boolean previous()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void refreshRow()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final boolean relative(int rows)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final boolean rowDeleted()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final boolean rowInserted()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final boolean rowUpdated()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void setFetchDirection(int direction)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void setFetchSize(int rows)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateAsciiStream(int columnIndex, InputStream x, int length)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateAsciiStream(String columnLabel, InputStream x, int length)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateBigDecimal(int columnIndex, BigDecimal x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateBigDecimal(String columnLabel, BigDecimal x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateBinaryStream(int columnIndex, InputStream x, int length)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateBinaryStream(String columnLabel, InputStream x, int length)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateBoolean(int columnIndex, boolean x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateBoolean(String columnLabel, boolean x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateByte(int columnIndex, byte x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateByte(String columnLabel, byte x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateBytes(int columnIndex, byte x[])
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateBytes(String columnLabel, byte x[])
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateCharacterStream(int columnIndex, Reader x, int length)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateCharacterStream(String columnLabel, Reader x, int length)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateDate(int columnIndex, Date x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateDate(String columnLabel, Date x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateDouble(int columnIndex, double x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateDouble(String columnLabel, double x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateFloat(int columnIndex, float x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateFloat(String columnLabel, float x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateInt(int columnIndex, int x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateInt(String columnLabel, int x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateLong(int columnIndex, long x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public void updateLong(String columnLabel, long x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateNull(int columnIndex)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateNull(String columnLabel)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateObject(int columnIndex, Object x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateObject(int columnIndex, Object x, int scaleOrLength)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateObject(String columnLabel, Object x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateObject(String columnLabel, Object x, int scaleOrLength)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateRow()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateShort(int columnIndex, short x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateShort(String columnLabel, short x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateString(int columnIndex, String x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateString(String columnLabel, String x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateTime(int columnIndex, Time x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateTime(String columnLabel, Time x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateTimestamp(int columnIndex, Timestamp x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	public final void updateTimestamp(String columnLabel, Timestamp x)
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	/**
	 * Because wasNull is unsupported, callers must test the getObject result for null directly.
	 */
	public final boolean wasNull()
	{
		throw new WrapperRuntimeException(new NotImplementedError());
	}

	static
	{
		// The bundle name is the fully qualified class name with NlsProp appended.
		// getNlsResourceClass uses it when no bundle was passed in.
		s_bundleName = com.seldevia.webcomponent.library.workflow.reportmain.ReportMainResultSet.class.getName() + "NlsProp";
	}

  /**
   * Members that later versions of java.sql.ResultSet added; this class does not support them.
   */
  public <T> T getObject(String columnLabel, Class<T> type)
  {
    // Unlike the members above, these throw UnsupportedOperationException and leave the
    // collections open.
    throw new UnsupportedOperationException();
  }

  public <T> T getObject(int columnIndex, Class<T> type)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateAsciiStream(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBinaryStream(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateCharacterStream(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(String columnLabel, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(String columnLabel, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(int columnIndex, java.io.InputStream x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateBlob(int columnIndex, java.io.InputStream x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateClob(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.RowId getRowId(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.RowId getRowId(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public void updateRowId(int columnIndex, java.sql.RowId x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateRowId(String columnLabel, java.sql.RowId x)
  {
    throw new UnsupportedOperationException();
  }

  public int getHoldability()
  {
    throw new UnsupportedOperationException();
  }

  /**
   * isClosed cannot report state even though close() nulls both collections; it always throws.
   */
  public boolean isClosed()
  {
    throw new UnsupportedOperationException();
  }

  public void updateNString(String columnLabel, String x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNString(int columnIndex, String x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.sql.NClob x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(String columnLabel, java.sql.NClob x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNClob(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.NClob getNClob(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.NClob getNClob(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.SQLXML getSQLXML(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public java.sql.SQLXML getSQLXML(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public void updateSQLXML(String columnLabel, java.sql.SQLXML x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateSQLXML(int columnIndex, java.sql.SQLXML x)
  {
    throw new UnsupportedOperationException();
  }

  public String getNString(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public String getNString(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.io.Reader getNCharacterStream(int columnIndex)
  {
    throw new UnsupportedOperationException();
  }

  public java.io.Reader getNCharacterStream(String columnLabel)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(int columnIndex, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(String columnLabel, java.io.Reader x)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(String columnLabel, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Returns this object when it is an instance of the requested type; otherwise throws
   * UnsupportedOperationException rather than SQLException.
   */
  public <T> T unwrap(Class<T> iface)
  {
    if (iface.isInstance(this))
      return iface.cast(this);
    throw new UnsupportedOperationException();
  }

  public boolean isWrapperFor(Class<?> iface)
  {
    return iface.isInstance(this);
  }
}
