/*
 * Lists the configurable scheduled jobs stored in bam_quartz_config in a datagrid, turning each
 * row's cron expression and retention settings into readable text. updateDataGrid rebuilds the
 * grid on init, on OK and whenever a form launched from this component returns. Each query row
 * becomes a four-cell string array whose positions follow m_priColNames, and the finished
 * TableResultSet replaces the grid's data. Query errors are reported as non-fatal errors, and the
 * collection is closed in a finally block.
 */
package com.seldevia.webcomponent.library.imaging.bam;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.util.Map;

public class BamScheduler extends Component implements IReturnListener {
	
	/**
	 * Entries are string resource keys looked up with getString; the cron month is used as
	 * month-1, so month 1 reads MONTHS[0].
	 */
	private static final String[] MONTHS = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN",
		"JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
	
	/**
	 * Indexed by cron day-of-week minus one, so day 1 maps to SUN and day 7 to SAT.
	 */
	private static final String[] DAYS = { "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT" };
	
	/**
	 * Index 0 is the fallback suffix; indexes 1 to 3 are chosen by the last digit of the date in
	 * getDateSuffix.
	 */
	private static final String[] SUFFICES = { "TH", "ST", "ND", "RD" };
	
	/**
	 * Must equal the length of m_priColNames, because setRowValues sizes each row with it and
	 * fills cells by the COL_INDX_* positions.
	 */
	protected final int TOTAL_COL_COUNT = 4;
	
	protected final int COL_INDX_PURGER_NAME = 0;

	protected final int COL_INDX_RECURRENCE = 1;

	protected final int COL_INDX_DELETE_FROM = 2;

	protected final int COL_INDX_OBJECT_ID = 3;

	public final static String COL_PURGER_NAME = "purger_name";

	public final static String COL_RECURRENCE = "recurrence";

	public final static String COL_DELETE_FROM = "delete_from";

	public final static String COL_OBJECT_ID = "r_object_id";
	
	/**
	 * Order must match the COL_INDX_* values: a grid column takes its name from this position and
	 * its cell value from the same index in setRowValues.
	 */
	protected final String[] m_priColNames = { COL_PURGER_NAME, COL_RECURRENCE, COL_DELETE_FROM, COL_OBJECT_ID };

	public final static String CONTROL_GRID = "__CONTROL_GRID";
	
	public final static String SIMPLE_UI_RADIO = "_SIMPLE_UI_RADIO";
	
	public final static String ADVANCE_UI_RADIO = "_ADVANCE_UI_RADIO";
	
	public final static String SCHEDULE_TYPE_WEEKLY_UI_RADIO = "_SCHEDULE_TYPE_WEEKLY_UI_RADIO";
	
	public final static String SCHEDULE_TYPE_MONTHLY_UI_RADIO = "_SCHEDULE_TYPE_MONTHLY_UI_RADIO";
	
	public final static String SCHEDULE_TYPE_YEARLY_UI_RADIO = "_SCHEDULE_TYPE_YEARLY_UI_RADIO";
	
	public final static String WEEKLY_DAY_DROP_DOWN = "_WEEKLY_DAY_DROP_DOWN";
	
	public final static String WEEKLY_TIME_DROP_DOWN = "_WEEKLY_TIME_DROP_DOWN";
	
	public final static String WEEKLY_AM_PM_DROP_DOWN = "_WEEKLY_AM_PM_DROP_DOWN";
	
	public final static String MONTHLY_DATE_DROP_DOWN = "_MONTHLY_DATE_DROP_DOWN";
	
	public final static String MONTHLY_TIME_DROP_DOWN = "_MONTHLY_TIME_DROP_DOWN";
	
	public final static String MONTHLY_AM_PM_DROP_DOWN = "_MONTHLY_AM_PM_DROP_DOWN";
	
	public final static String YEARLY_MONTH_DROP_DOWN = "_YEARLY_MONTH_DROP_DOWN";
	
	public final static String YEARLY_DATE_DROP_DOWN = "_YEARLY_DATE_DROP_DOWN";
	
	public final static String YEARLY_TIME_DROP_DOWN = "_YEARLY_TIME_DROP_DOWN";
	
	public final static String YEARLY_AM_PM_DROP_DOWN = "_YEARLY_AM_PM_DROP_DOWN";
	
	public final static String DELETE_SINCE_HOURS_DROP_DOWN = "_DELETE_SINCE_HOURS_DROP_DOWN";
	
	public final static String DELETE_SINCE_DAYS_DROP_DOWN = "_DELETE_SINCE_DAYS_DROP_DOWN";
	
	public final static String DELETE_SINCE_WEEKS_DROP_DOWN = "_DELETE_SINCE_WEEKS_DROP_DOWN";
	
	public final static String DELETE_SINCE_HOURS_RADIO = "_DELETE_SINCE_HOURS_RADIO";
	
	public final static String DELETE_SINCE_DAYS_RADIO = "_DELETE_SINCE_DAYS_RADIO";
	
	public final static String DELETE_SINCE_WEEKS_RADIO = "_DELETE_SINCE_WEEKS_RADIO";
	
	@Override
	public void onInit(ArgumentList args) {
		super.onInit(args);
		// Fills the grid before the first render, so the page never opens with an empty provider.
		updateDataGrid();
	}
	
	public void onOk(Control control, ArgumentList args) {
		updateDataGrid();
	}
	
	public void onReturn(Form returningForm, Map returnValues) {
		// Refreshes the grid so edits made in the returning form show up at once.
		updateDataGrid();
	}
	
	/**
	 * Runs a given DQL query and returns the result collection.
	 * @param sessionObject
	 *            A valid IDfSession object
	 * @param query
	 *            A string containing a valid DQL query.
	 * @param queryType
	 *            One of the IDfQuery.DF_*_QUERY constants.
	 * @return An IDfCollection that contains the result.
	 * @throws DfException
	 */
	public static IDfCollection runQuery(IDfSession sessionObject, String query, int queryType) throws DfException {
		IDfClientX clientx = new DfClientX();
		IDfQuery q = clientx.getQuery();
		q.setDQL(query);
		// The caller owns the returned collection and must close it; updateDataGrid does this
		// through closeCollection.
		return q.execute(sessionObject, queryType);
	}

	protected void updateDataGrid() {
		Datagrid grid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
		TableResultSet results = new TableResultSet(m_priColNames);

		String rawQuery = "select r_object_id," + "job_name," + "is_simple_ui," + "sched_type," + "cron_exp,"
				+ "delete_upto_type," + "delete_upto from bam_quartz_config where is_configurable='1'";
		IDfCollection colResult = null;
		try {

			colResult = runQuery(getDfSession(), rawQuery, IDfQuery.DF_READ_QUERY);

			while (colResult.next()) {

				String strJobName = colResult.getString("job_name");
				int iSchedType = colResult.getInt("sched_type");
				String strCronExp = colResult.getString("cron_exp");
				int iDeleteUptoType = colResult.getInt("delete_upto_type");
				int iDeleteUpto = colResult.getInt("delete_upto");
				// A value of 1 means the recurrence is shown as friendly text; any other value
				// shows the raw cron expression.
				int iIsSimpleUi = colResult.getInt("is_simple_ui");
				String strObjectId = colResult.getString("r_object_id");

				String strRecurrence = "";
				String strDeleteFrom = "";

				// add every 
				if (iIsSimpleUi == 1) {

					String strMsgEvery = getString("MSG_EVERY");
					// let's get the hour of the day; format is 24H-format but user select the hour 
					// as 12h format with AM/PM drop-down; now, 0 also mean 12AM
					int iHourOfDay = CronExpressionHelper.getHourFromCron(strCronExp);

					// add AM or PM
					String strHourText = "";
					// Turns the 24-hour value into 12-hour text: 15 gives "3" plus the PM text, 12
					// stays "12" with PM, and 0 to 11 keep their number with AM.
					if (iHourOfDay - 12 > 0) {
						strHourText = (iHourOfDay - 12) + getString("PM");
					}
					else if (iHourOfDay - 12 == 0) {
						strHourText = iHourOfDay + getString("PM");
					}
					else {
						strHourText = iHourOfDay + getString("AM");
					}
					
					// A sched_type outside 0 to 2 leaves the recurrence cell empty.
					switch (iSchedType) {
						// weekly
						case 0:

							// get day of week is 1,2,3... but we need as 0,1,2,... hence need to 
							// -1 before selecting the day from the array
							int iDayOfWeek = CronExpressionHelper.getDayOfWeekFromCron(strCronExp);
							
							// For example, a cron day of 2 selects DAYS[1], which is MON.
							strRecurrence = strMsgEvery + " " + getString(DAYS[iDayOfWeek-1]) + " " + strHourText;
							
							break;
							
						// monthly
						case 1:
							int iDateOfMonth = CronExpressionHelper.getDayOfMonthFromCron(strCronExp);
						
							// For example, date 22 becomes "22" followed by the ND suffix text.
							strRecurrence = strMsgEvery + " " + iDateOfMonth + getDateSuffix(iDateOfMonth) + " " + strHourText;
							
							break;
							
						// yearly
						case 2:
							iDateOfMonth = CronExpressionHelper.getDayOfMonthFromCron(strCronExp);
							
							int iMonth = CronExpressionHelper.getMonthFromCron(strCronExp);
							// For example, month 3 and date 1 give MAR, then "1" with the ST
							// suffix.
							strRecurrence = strMsgEvery + " " + getString(MONTHS[iMonth-1]) + " " + iDateOfMonth + getDateSuffix(iDateOfMonth) + " " + strHourText;
							
							break;
					}
				}
				else {
					
					// Advanced-UI jobs show the stored cron expression unchanged.
					strRecurrence = strCronExp;
				}
				
				// A delete_upto_type outside 0 to 2 leaves the delete-from cell empty.
				switch (iDeleteUptoType) {
					// hours
					case 0:
							strDeleteFrom = iDeleteUpto + " " + getString("MSG_DELETE_UPTO_HOURS");
						break;
					// days
					case 1:
							strDeleteFrom = iDeleteUpto + " " + getString("MSG_DELETE_UPTO_DAYS");
						break;
					// weeks
					case 2:
							strDeleteFrom = iDeleteUpto + " " + getString("MSG_DELETE_UPTO_WEEKS");
							break;
				}
	
				results.add(setRowValues(strJobName, strRecurrence, strDeleteFrom, strObjectId));
			}

		} catch (DfException ex) {
			// Rows read before the failure stay in results, because the grid is still updated
			// after the try block.
			setErrorMessage("MSG_EXCEPTION_RETRIEVING_VALUES", ex);
		} finally {
			closeCollection(colResult);
		}

		// Clears the old rows and attaches the current session before the new result set is
		// installed.
		grid.getDataProvider().clearResults();
		grid.getDataProvider().setDfSession(getDfSession());
		grid.getDataProvider().setResultSet(results, null);
	}
	
	private String getDateSuffix(int iDateOfMonth) {

		String strDateOfMonth = String.valueOf(iDateOfMonth);
		// Examples: 1, 21 and 31 take ST; 2 and 22 take ND; 3 and 23 take RD; 11, 12 and 13 fall
		// through to TH, as do all other dates.
		if (strDateOfMonth.endsWith("1") && iDateOfMonth != 11) {
			return getString(SUFFICES[1]);
		}
		else if (strDateOfMonth.endsWith("2") && iDateOfMonth != 12) {
			return getString(SUFFICES[2]);
		}
		else if (strDateOfMonth.endsWith("3") && iDateOfMonth != 13) {
			return getString(SUFFICES[3]);
		}
		else {
			return getString(SUFFICES[0]);
		}
	}
	
	/**
	 * Exceptions from close are swallowed, so cleanup in a finally block never replaces an earlier
	 * exception.
	 */
	public static void closeCollection(IDfCollection collection) {
		try {
			if (collection != null) {
				collection.close();
			}
		} catch (DfException e) {
			// ignore
		}
	}

	private String[] setRowValues(String strPurgerName, String strRecurrence, String strDeleteFrom, String strObjectId) {

		String[] arrValues = new String[TOTAL_COL_COUNT];
		arrValues[COL_INDX_PURGER_NAME] = strPurgerName;
		arrValues[COL_INDX_RECURRENCE] = strRecurrence;
		arrValues[COL_INDX_DELETE_FROM] = strDeleteFrom;
		arrValues[COL_INDX_OBJECT_ID] = strObjectId;

		return arrValues;
	}
	
	private void setErrorMessage(String stringId, Exception ex) {
		// Reports the error twice: as this component's return error and through the shared error
		// service as non-fatal, so the page keeps working.
		setReturnError(stringId, null, ex);
		WebComponentErrorService.getService().setNonFatalError(this, stringId, ex);
	}
}
