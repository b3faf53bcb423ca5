/*
 * Edits one stored schedule configuration, the bam_quartz_config row whose r_object_id arrives as
 * the "quartzConfigId" argument. The schedule is given either through simple weekly, monthly or
 * yearly pickers or as a raw cron expression, along with a delete-since period in hours, days or
 * weeks. onInit fills the option lists of the drop-downs. Every onRender re-reads the row into the
 * m_ fields and pushes those values into the controls. onCommitChanges reads the controls back
 * into the same fields, builds and validates the cron expression, writes the row with a DQL
 * update, notifies the synchronization service and refreshes the caller form's grid.
 */
package com.seldevia.webcomponent.library.imaging.bam;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.dashboard.bam.BamUserAdapter;
import com.emc.documentum.bpm.common.services.bam.BamDataSynchronizationService;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class EditBamScheduler extends Component {

	/**
	 * r_object_id of the row being edited; both the select and the update queries filter on it.
	 */
	private String m_quartzConfigId = "";

	/**
	 * 0 weekly, 1 monthly, 2 yearly; stays -1 until a row is loaded or a commit sets it, and
	 * updateControls reports any other value as an invalid scheduler type.
	 */
	private int m_schedType = -1;

	private String m_cronExp = "";

	/**
	 * 0 hours, 1 days, 2 weeks, matching the three delete-since radios; -1 until loaded, in which
	 * case no radio is selected on display.
	 */
	private int m_deleteUpToType = -1;

	/**
	 * Count in the unit chosen by m_deleteUpToType, for example 3 with type 1 means three days.
	 */
	private int m_deleteUpTo = -1;

	/**
	 * 1 for the simple pickers, 0 for the cron text box, -1 before any load; getScript treats both
	 * 0 and -1 as advanced.
	 */
	private int m_isSimpleUI = -1;

	/**
	 * Resource keys passed to getString for labels; an entry's position gives its option value, so
	 * JAN is "1" and DEC is "12".
	 */
	private static final String MONTHS[] = { "JAN", "FEB", "MAR", "APR", "MAY",
			"JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

	/**
	 * Position also gives the value here: SUN is "1" and SAT is "7".
	 */
	private static final String DAYS[] = { "SUN", "MON", "TUE", "WED", "THU",
			"FRI", "SAT" };

	/**
	 * The localized strings for these keys are used as both label and value, which is why getHour
	 * and updateControls compare against getString("AM").
	 */
	private static final String AM_PM[] = { "AM", "PM" };

	protected final int TOTAL_COL_COUNT = 4;

	protected final int COL_INDX_PURGER_NAME = 0;

	protected final int COL_INDX_RECURRENCE = 1;

	protected final int COL_INDX_DELETE_FROM = 2;

	protected final int COL_INDX_OBJECT_ID = 3;

	public static final String COL_PURGER_NAME = "purger_name";

	public static final String COL_RECURRENCE = "recurrence";

	public static final String COL_DELETE_FROM = "delete_from";

	public static final String COL_OBJECT_ID = "object_id";

	protected final String[] m_priColNames = { COL_PURGER_NAME, COL_RECURRENCE,
			COL_DELETE_FROM, COL_OBJECT_ID };

	public static final String CONTROL_GRID = "__CONTROL_GRID";

	/**
	 * Returned by getScript to choose which panel the page shows.
	 */
	public static final String SIMPLE_SCRIPT = "showSimple()";

	public static final String ADVANCED_SCRIPT = "showAdvanced()";

	/**
	 * Names passed to getControl; each must match a control name on the page, or the lookups in
	 * this class have nothing to bind to.
	 */
	public static final String SIMPLE_UI_RADIO = "_SIMPLE_UI_RADIO";

	public static final String ADVANCE_UI_RADIO = "_ADVANCE_UI_RADIO";

	public static final String SCHEDULE_TYPE_WEEKLY_UI_RADIO = "_SCHEDULE_TYPE_WEEKLY_UI_RADIO";

	public static final String SCHEDULE_TYPE_MONTHLY_UI_RADIO = "_SCHEDULE_TYPE_MONTHLY_UI_RADIO";

	public static final String SCHEDULE_TYPE_YEARLY_UI_RADIO = "_SCHEDULE_TYPE_YEARLY_UI_RADIO";

	public static final String WEEKLY_DAY_DROP_DOWN = "_WEEKLY_DAY_DROP_DOWN";

	public static final String WEEKLY_TIME_DROP_DOWN = "_WEEKLY_TIME_DROP_DOWN";

	public static final String WEEKLY_AM_PM_DROP_DOWN = "_WEEKLY_AM_PM_DROP_DOWN";

	public static final String MONTHLY_DATE_DROP_DOWN = "_MONTHLY_DATE_DROP_DOWN";

	public static final String MONTHLY_TIME_DROP_DOWN = "_MONTHLY_TIME_DROP_DOWN";

	public static final String MONTHLY_AM_PM_DROP_DOWN = "_MONTHLY_AM_PM_DROP_DOWN";

	public static final String YEARLY_MONTH_DROP_DOWN = "_YEARLY_MONTH_DROP_DOWN";

	public static final String YEARLY_DATE_DROP_DOWN = "_YEARLY_DATE_DROP_DOWN";

	public static final String YEARLY_TIME_DROP_DOWN = "_YEARLY_TIME_DROP_DOWN";

	public static final String YEARLY_AM_PM_DROP_DOWN = "_YEARLY_AM_PM_DROP_DOWN";

	public static final String DELETE_SINCE_HOURS_DROP_DOWN = "_DELETE_SINCE_HOURS_DROP_DOWN";

	public static final String DELETE_SINCE_DAYS_DROP_DOWN = "_DELETE_SINCE_DAYS_DROP_DOWN";

	public static final String DELETE_SINCE_WEEKS_DROP_DOWN = "_DELETE_SINCE_WEEKS_DROP_DOWN";

	public static final String DELETE_SINCE_HOURS_RADIO = "_DELETE_SINCE_HOURS_RADIO";

	public static final String DELETE_SINCE_DAYS_RADIO = "_DELETE_SINCE_DAYS_RADIO";

	public static final String DELETE_SINCE_WEEKS_RADIO = "_DELETE_SINCE_WEEKS_RADIO";

	public static final String CRON_EXPRESSION_TEXTBOX = "_CRON_EXPRESSION_TEXTBOX";

	public static final String SIMPLE_PANEL = "_SIMPLE_PANEL";

	public static final String ADVANCED_PANEL = "_ADVANCED_PANEL";

	/**
	 * Created lazily by getBamSyncService and reused afterwards.
	 */
	private BamDataSynchronizationService m_bamSyncService = null;

	@Override
	public void onInit(ArgumentList a_args) {
		super.onInit(a_args);
		// A missing or empty id leaves the drop-downs without options and only records an error.
		m_quartzConfigId = a_args.get("quartzConfigId");
		if (m_quartzConfigId != null && m_quartzConfigId.length() != 0)
			populateControls();
		else
			setErrorMessage("MSG_INVALID_SCHEDULER_ID", null);

	}

	@Override
	public void onRender() {
		super.onRender();
		// The row is reloaded on every render, so controls show the stored values rather than
		// anything typed since the last commit.
		updateControls();
	}

	@Override
	public boolean onCommitChanges() {
		try {
			// The simple/advanced choice is recorded before anything else so that it is saved even
			// when only the cron text box is used.
			boolean isSimple = ((Radio) getControl(SIMPLE_UI_RADIO,
					Radio.class)).getValue();
			if (isSimple)
				m_isSimpleUI = 1;
			else
				m_isSimpleUI = 0;
			if (isSimple) {
				// Falls through to yearly (2) whenever neither the weekly nor the monthly radio is
				// on.
				if (((Radio) getControl(SCHEDULE_TYPE_WEEKLY_UI_RADIO,
						Radio.class)).getValue())
					m_schedType = 0;
				else if (((Radio) getControl(SCHEDULE_TYPE_MONTHLY_UI_RADIO,
						Radio.class)).getValue())
					m_schedType = 1;
				else
					m_schedType = 2;
				switch (m_schedType) {
				case 0:
					// The 12-hour time and AM/PM are first turned into a 24-hour hour by getHour;
					// for example Monday "7" "PM" passes day "2" and hour "19".
					m_cronExp = CronExpressionHelper
							.getWeeklyCronExpression(
									((DropDownList) getControl(
											WEEKLY_DAY_DROP_DOWN,
											DropDownList.class)).getValue(),
									getHour(
											((DropDownList) getControl(
													WEEKLY_TIME_DROP_DOWN,
													DropDownList.class))
													.getValue(),
											((DropDownList) getControl(
													WEEKLY_AM_PM_DROP_DOWN,
													DropDownList.class))
													.getValue()));
					break;

				case 1:
					m_cronExp = CronExpressionHelper
							.getMonthlyCronExpression(
									((DropDownList) getControl(
											MONTHLY_DATE_DROP_DOWN,
											DropDownList.class)).getValue(),
									getHour(
											((DropDownList) getControl(
													MONTHLY_TIME_DROP_DOWN,
													DropDownList.class))
													.getValue(),
											((DropDownList) getControl(
													MONTHLY_AM_PM_DROP_DOWN,
													DropDownList.class))
													.getValue()));
					break;

				case 2:
					m_cronExp = CronExpressionHelper
							.getYearlyCronExpression(
									((DropDownList) getControl(
											YEARLY_MONTH_DROP_DOWN,
											DropDownList.class)).getValue(),
									((DropDownList) getControl(
											YEARLY_DATE_DROP_DOWN,
											DropDownList.class)).getValue(),
									getHour(
											((DropDownList) getControl(
													YEARLY_TIME_DROP_DOWN,
													DropDownList.class))
													.getValue(),
											((DropDownList) getControl(
													YEARLY_AM_PM_DROP_DOWN,
													DropDownList.class))
													.getValue()));
					break;
				}
			} else {
				// In advanced mode the text box value is taken as is, and m_schedType keeps
				// whatever value was loaded.
				m_cronExp = ((Text) getControl(CRON_EXPRESSION_TEXTBOX,
						Text.class)).getValue();
			}
			// The month pattern comes from the resource bundle, so validation depends on the
			// localized string; on failure nothing is written.
			if (!CronExpressionHelper.isCronExpressionValid(m_cronExp,
					getString("MSG_REG_EXP_MONTH_PATTERN"))) {
				setErrorMessage("MSG_INVALID_CRON_EXPR", null);
				return false;
			}
			// If no delete-since radio is on, the type and count keep their loaded values and are
			// written back unchanged.
			if (((Radio) getControl(DELETE_SINCE_HOURS_RADIO, Radio.class))
					.getValue())
				m_deleteUpToType = 0;
			else if (((Radio) getControl(DELETE_SINCE_DAYS_RADIO, Radio.class))
					.getValue())
				m_deleteUpToType = 1;
			else if (((Radio) getControl(DELETE_SINCE_WEEKS_RADIO, Radio.class))
					.getValue())
				m_deleteUpToType = 2;
			switch (m_deleteUpToType) {
			case 0:
				// A non-numeric drop-down value throws NumberFormatException, which the catch
				// below turns into a save error.
				m_deleteUpTo = Integer
						.valueOf(((DropDownList) getControl(
								DELETE_SINCE_HOURS_DROP_DOWN,
								DropDownList.class)).getValue());
				break;

			case 1:
				m_deleteUpTo = Integer.valueOf(
						((DropDownList) getControl(DELETE_SINCE_DAYS_DROP_DOWN,
								DropDownList.class)).getValue()).intValue();
				break;

			case 2:
				m_deleteUpTo = Integer
						.valueOf(((DropDownList) getControl(
								DELETE_SINCE_WEEKS_DROP_DOWN,
								DropDownList.class)).getValue());
				break;
			}
			// saveValuesToDocbase rethrows a DfException unchecked. The catch below then fails the
			// commit, so the sync step is reached only when the update succeeded.
			saveValuesToDocbase(m_schedType, m_cronExp, m_deleteUpToType,
					m_deleteUpTo, m_quartzConfigId, m_isSimpleUI);
			// At this point the row has already been updated, so a false return here means the
			// notification failed, not the write.
			BamDataSynchronizationService syncService = getBamSyncService();
			if (syncService != null) {
				syncService.schedulerConfigurationChanged();
				// Reloads the row just written, then has the caller form, which must be a
				// BamScheduler, refresh its grid.
				updateControls();
				((BamScheduler) getTopForm().getCallerForm())
						.updateDataGrid();
				return true;
			}
			setErrorMessage("MSG_BAM_SYNC_SERVICE_ERROR", null);
			return false;
		} catch (Exception ei) {
			setErrorMessage("MSG_ERROR_SAVING_VALUES", ei);
		}
		return false;
	}

	/**
	 * Returns the cached service or tries once per call to obtain one; any failure is swallowed
	 * and leaves the field null, so a later call tries again and callers must handle null.
	 */
	public BamDataSynchronizationService getBamSyncService() {
		if (m_bamSyncService == null)
			try {
				m_bamSyncService = (new BamUserAdapter())
						.getBamDataSynchronizationService();
			} catch (Exception ex) {
			}
		return m_bamSyncService;
	}

	// Converts a 12-hour value with its AM/PM marker to a 24-hour value
	private String getHour(String hr, String amPm) {
		// Worked values: ("12","AM") gives "0", ("7","AM") gives "7", ("12","PM") gives "12",
		// ("7","PM") gives "19"; any marker other than the localized AM counts as PM, and a
		// non-numeric hour throws.
		int hour = Integer.parseInt(hr);
		if (getString("AM").equals(amPm))
			if (hour == 12)
				return "0";
			else
				return hr;
		if (hour == 12)
			return hr;
		else
			return String.valueOf(hour + 12);
	}

	/**
	 * Sets only the option lists; the selected values are set later by updateControls during
	 * render.
	 */
	public void populateControls() {
		DropDownList weeklyDayDropDownList = (DropDownList) getControl(
				WEEKLY_DAY_DROP_DOWN, DropDownList.class);
		DropDownList weeklyTimeDropDownList = (DropDownList) getControl(
				WEEKLY_TIME_DROP_DOWN, DropDownList.class);
		DropDownList weeklyAmPmDropDownList = (DropDownList) getControl(
				WEEKLY_AM_PM_DROP_DOWN, DropDownList.class);
		DropDownList monthlyDateDropDownList = (DropDownList) getControl(
				MONTHLY_DATE_DROP_DOWN, DropDownList.class);
		DropDownList monthlyTimeDropDownList = (DropDownList) getControl(
				MONTHLY_TIME_DROP_DOWN, DropDownList.class);
		DropDownList monthlyAmPmDropDownList = (DropDownList) getControl(
				MONTHLY_AM_PM_DROP_DOWN, DropDownList.class);
		DropDownList yearlyMonthDropDownList = (DropDownList) getControl(
				YEARLY_MONTH_DROP_DOWN, DropDownList.class);
		DropDownList yearlyDateDropDownList = (DropDownList) getControl(
				YEARLY_DATE_DROP_DOWN, DropDownList.class);
		DropDownList yearlyTimeDropDownList = (DropDownList) getControl(
				YEARLY_TIME_DROP_DOWN, DropDownList.class);
		DropDownList yearlyAmPmDropDownList = (DropDownList) getControl(
				YEARLY_AM_PM_DROP_DOWN, DropDownList.class);
		DropDownList deleteSinceHoursDropDown = (DropDownList) getControl(
				DELETE_SINCE_HOURS_DROP_DOWN, DropDownList.class);
		DropDownList deleteSinceDaysDropDown = (DropDownList) getControl(
				DELETE_SINCE_DAYS_DROP_DOWN, DropDownList.class);
		DropDownList deleteSinceWeeksDropDown = (DropDownList) getControl(
				DELETE_SINCE_WEEKS_DROP_DOWN, DropDownList.class);

		// Each list is made editable just while its options are replaced and then set back to not
		// editable.
		weeklyDayDropDownList.setEditable(true);
		weeklyDayDropDownList.setOptions(getDaysOptions());
		weeklyDayDropDownList.setEditable(false);

		monthlyDateDropDownList.setEditable(true);
		// Every month offers days 1 to 31, whatever its length.
		monthlyDateDropDownList.setOptions(getDateOptions(31));
		monthlyDateDropDownList.setEditable(false);

		yearlyDateDropDownList.setEditable(true);
		yearlyDateDropDownList.setOptions(getDateOptions(31));
		yearlyDateDropDownList.setEditable(false);

		yearlyMonthDropDownList.setEditable(true);
		yearlyMonthDropDownList.setOptions(getMonthOptions());
		yearlyMonthDropDownList.setEditable(false);

		weeklyTimeDropDownList.setEditable(true);
		weeklyTimeDropDownList.setOptions(getTimeOptions());
		weeklyTimeDropDownList.setEditable(false);

		monthlyTimeDropDownList.setEditable(true);
		monthlyTimeDropDownList.setOptions(getTimeOptions());
		monthlyTimeDropDownList.setEditable(false);

		yearlyTimeDropDownList.setEditable(true);
		yearlyTimeDropDownList.setOptions(getTimeOptions());
		yearlyTimeDropDownList.setEditable(false);

		weeklyAmPmDropDownList.setEditable(true);
		weeklyAmPmDropDownList.setOptions(getAMPMOptions());
		weeklyAmPmDropDownList.setEditable(false);

		monthlyAmPmDropDownList.setEditable(true);
		monthlyAmPmDropDownList.setOptions(getAMPMOptions());
		monthlyAmPmDropDownList.setEditable(false);

		yearlyAmPmDropDownList.setEditable(true);
		yearlyAmPmDropDownList.setOptions(getAMPMOptions());
		yearlyAmPmDropDownList.setEditable(false);

		deleteSinceHoursDropDown.setEditable(true);
		// Hours 1 to 23, days 1 to 7 and weeks 1 to 10; none of the lists offers zero.
		deleteSinceHoursDropDown.setOptions(getNumOptions(23));
		deleteSinceHoursDropDown.setEditable(false);

		deleteSinceDaysDropDown.setEditable(true);
		deleteSinceDaysDropDown.setOptions(getNumOptions(7));
		deleteSinceDaysDropDown.setEditable(false);

		deleteSinceWeeksDropDown.setEditable(true);
		deleteSinceWeeksDropDown.setOptions(getNumOptions(10));
		deleteSinceWeeksDropDown.setEditable(false);
	}

	/**
	 * Builds options 1 to numOfOptions with equal label and value; zero or a negative count gives
	 * an empty list.
	 */
	private List<Option> getNumOptions(int numOfOptions) {
		List<Option> dayList = new ArrayList<Option>();
		Option dateOption;
		for (int i = 1; i <= numOfOptions; i++) {
			dateOption = new Option();
			dateOption.setLabel(String.valueOf(i));
			dateOption.setValue(String.valueOf(i));
			dayList.add(dateOption);
		}
		return dayList;
	}

	private List<Option> getMonthOptions() {
		List<Option> monthList = new ArrayList<Option>();
		for (int i = 0; i < MONTHS.length; i++) {
			Option monthOption = new Option();
			monthOption.setLabel(getString(MONTHS[i]));
			// Values are 1-based, so the stored month for MAR is "3".
			monthOption.setValue(String.valueOf(i + 1));
			monthList.add(monthOption);
		}
		return monthList;
	}

	/**
	 * Same output as getNumOptions: options 1 to numOfOptions with label equal to value.
	 */
	private List<Option> getDateOptions(int numOfOptions) {
		List<Option> dateList = new ArrayList<Option>();
		Option dateOption;
		for (int i = 1; i <= numOfOptions; i++) {
			dateOption = new Option();
			dateOption.setLabel(String.valueOf(i));
			dateOption.setValue(String.valueOf(i));
			dateList.add(dateOption);
		}
		return dateList;
	}

	private List<Option> getAMPMOptions() {
		List<Option> amPmList = new ArrayList<Option>();
		for (int i = 0; i < AM_PM.length; i++) {
			Option amPm = new Option();
			amPm.setLabel(getString(AM_PM[i]));
			// The value is the localized string, not the key, so it changes with the user's
			// language.
			amPm.setValue(getString(AM_PM[i]));
			amPmList.add(amPm);
		}
		return amPmList;
	}

	private List<Option> getTimeOptions() {
		List<Option> timeSet = new ArrayList<Option>();
		// Hours run 1 to 12 with no 0, which is why updateControls shows a cron hour of 0 as 12
		// AM.
		for (int i = 1; i <= 12; i++) {
			Option time = new Option();
			time.setLabel(String.valueOf(i));
			time.setValue(String.valueOf(i));
			timeSet.add(time);
		}
		return timeSet;
	}

	private List<Option> getDaysOptions() {
		List<Option> dayList = new ArrayList<Option>();
		for (int i = 0; i < DAYS.length; i++) {
			Option day = new Option();
			day.setLabel(getString(DAYS[i]));
			// These 1 to 7 values are what the weekly cron builder receives and what
			// getDayOfWeekFromCron must return for the selection to match.
			day.setValue(String.valueOf(i + 1));
			dayList.add(day);
		}
		return dayList;
	}

	/**
	 * Each call builds a new query; queryType is passed through unchanged, and the caller owns the
	 * returned collection and must close it, as both callers do in a finally block.
	 */
	public static IDfCollection runQuery(IDfSession session, String queryStr,
			int queryType) throws DfException {
		IDfClientX clientX = new DfClientX();
		IDfQuery query = clientX.getQuery();
		query.setDQL(queryStr);
		return query.execute(session, queryType);
	}

	// Doubles single quotes so the value can be used inside a quoted DQL literal
	private static String escapeQuotes(String value) {
		// For example a'b becomes a''b; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	private void saveValuesToDocbase(int schedType, String newCronExp,
			int newDeleteUpToType, int newDeleteUpTo, String quartzConfigId,
			int isSimpleUi) {

		// In a MessageFormat pattern '' stands for one quote, so ''{1}'' yields a quoted literal;
		// the arguments are listed in index order, so {4} is the id and {5} the simple flag even
		// though {5} appears first in the text.
		String updateQuery = MessageFormat
				.format("update \"bam_quartz_config\" objects set \"sched_type\"={0}, set \"cron_exp\"=''{1}'', set \"delete_upto\"={2}, set \"delete_upto_type\"={3} ,  set \"is_simple_ui\"={5} where \"r_object_id\"=''{4}''",
						schedType, escapeQuotes(newCronExp), newDeleteUpTo,
						newDeleteUpToType, escapeQuotes(quartzConfigId),
						isSimpleUi);
		IDfCollection supportIDInfoCollection = null;
		try {
			supportIDInfoCollection = runQuery(getDfSession(), updateQuery, 3);
		} catch (DfException ex) {
			// Wrapping keeps the method free of checked exceptions; onCommitChanges catches it as
			// a generic Exception.
			throw new IllegalStateException(ex);
		} finally {
			// Closes the collection on success and on failure; closeCollection ignores null.
			closeCollection(supportIDInfoCollection);
		}
	}

	private void loadValuesFromDocbase() {
		// Reads the same columns the update writes.
		String selectQuery = "select is_simple_ui,sched_type,cron_exp,delete_upto_type,delete_upto from bam_quartz_config where r_object_id='"
				+ escapeQuotes(m_quartzConfigId) + "'";
		IDfCollection supportIDInfoCollection = null;
		try {
			supportIDInfoCollection = runQuery(getDfSession(), selectQuery, 0);
			// Only the first row is read; when none matches, all fields keep their previous
			// values, which are the -1 and "" defaults on first load.
			if (supportIDInfoCollection.next()) {
				m_schedType = supportIDInfoCollection.getInt("sched_type");
				m_cronExp = supportIDInfoCollection.getString("cron_exp");
				m_deleteUpToType = supportIDInfoCollection
						.getInt("delete_upto_type");
				m_deleteUpTo = supportIDInfoCollection.getInt("delete_upto");
				m_isSimpleUI = supportIDInfoCollection.getInt("is_simple_ui");
			}
		} catch (DfException ex) {
			// A query failure is silent here, so the controls simply show whatever the fields
			// already held.
			return;
		} finally {
			closeCollection(supportIDInfoCollection);
		}
	}

	public void updateControls() {
		// Every refresh starts from the stored row, overwriting field values set by a commit with
		// what was actually saved.
		loadValuesFromDocbase();
		if (m_isSimpleUI == 1) {
			((Radio) getControl(SIMPLE_UI_RADIO, Radio.class)).setValue(true);
			// An empty or null cron expression leaves the picker drop-downs at their current
			// selection.
			if (m_cronExp != null && m_cronExp.length() > 0) {

				DropDownList weeklyDayDropDownList = (DropDownList) getControl(
						WEEKLY_DAY_DROP_DOWN, DropDownList.class);
				DropDownList weeklyTimeDropDownList = (DropDownList) getControl(
						WEEKLY_TIME_DROP_DOWN, DropDownList.class);
				DropDownList weeklyAmPmDropDownList = (DropDownList) getControl(
						WEEKLY_AM_PM_DROP_DOWN, DropDownList.class);
				DropDownList monthlyDateDropDownList = (DropDownList) getControl(
						MONTHLY_DATE_DROP_DOWN, DropDownList.class);
				DropDownList monthlyTimeDropDownList = (DropDownList) getControl(
						MONTHLY_TIME_DROP_DOWN, DropDownList.class);
				DropDownList monthlyAmPmDropDownList = (DropDownList) getControl(
						MONTHLY_AM_PM_DROP_DOWN, DropDownList.class);
				DropDownList yearlyMonthDropDownList = (DropDownList) getControl(
						YEARLY_MONTH_DROP_DOWN, DropDownList.class);
				DropDownList yearlyDateDropDownList = (DropDownList) getControl(
						YEARLY_DATE_DROP_DOWN, DropDownList.class);
				DropDownList yearlyTimeDropDownList = (DropDownList) getControl(
						YEARLY_TIME_DROP_DOWN, DropDownList.class);
				DropDownList yearlyAmPmDropDownList = (DropDownList) getControl(
						YEARLY_AM_PM_DROP_DOWN, DropDownList.class);

				int time_12_hrs = CronExpressionHelper
						.getHourFromCron(m_cronExp);
				// Starts as the localized AM string so that it matches the AM/PM option values.
				String amPm = getString("AM");
				// This reverses getHour for display. A cron hour of 13 shows as 1 PM, and 12 shows
				// as 12 PM. A cron hour of 0 shows as 12 AM; other hours below 12 keep their value
				// with AM.
				if (time_12_hrs >= 12) {
					time_12_hrs = (time_12_hrs - 12) > 0 ? time_12_hrs - 12
							: 12;
					amPm = getString("PM");
				} else if (time_12_hrs == 0) {
					time_12_hrs = 12;
				}
				switch (m_schedType) {
				case 0:

					((Radio) getControl(SCHEDULE_TYPE_WEEKLY_UI_RADIO,
							Radio.class)).setValue(true);

					weeklyDayDropDownList.setValue(String
							.valueOf(CronExpressionHelper
									.getDayOfWeekFromCron(m_cronExp)));

					weeklyTimeDropDownList.setValue(String.valueOf(time_12_hrs));
					weeklyAmPmDropDownList.setValue(amPm);

					break;

				case 1:

					((Radio) getControl(SCHEDULE_TYPE_MONTHLY_UI_RADIO,
							Radio.class)).setValue(true);

					monthlyDateDropDownList.setValue(String
							.valueOf(CronExpressionHelper
									.getDayOfMonthFromCron(m_cronExp)));

					monthlyTimeDropDownList.setValue(String
							.valueOf(time_12_hrs));
					monthlyAmPmDropDownList.setValue(amPm);
					break;
				case 2:

					((Radio) getControl(SCHEDULE_TYPE_YEARLY_UI_RADIO,
							Radio.class)).setValue(true);

					yearlyMonthDropDownList.setValue(String
							.valueOf(CronExpressionHelper
									.getMonthFromCron(m_cronExp)));

					// The day of month is normalized through Integer so the value matches the
					// unpadded date options such as "5".
					yearlyDateDropDownList.setValue(String.valueOf(Integer
							.valueOf(CronExpressionHelper
									.getDayOfMonthFromCron(m_cronExp))));

					yearlyTimeDropDownList.setValue(String.valueOf(time_12_hrs));
					yearlyAmPmDropDownList.setValue(amPm);

					break;

				default:
					// Reached when the row holds a type other than 0, 1 or 2, or when no row was
					// loaded and the type is still -1.
					setErrorMessage("MSG_INVALID_SCHEDULER_TYPE", null);
					break;

				}
			}
		} else {
			((Radio) getControl(ADVANCE_UI_RADIO, Radio.class)).setValue(true);
		}
		((Text) getControl(CRON_EXPRESSION_TEXTBOX, Text.class))
				.setValue(m_cronExp);
		DropDownList deleteSinceHoursDropDown = (DropDownList) getControl(
				DELETE_SINCE_HOURS_DROP_DOWN, DropDownList.class);
		DropDownList deleteSinceDaysDropDown = (DropDownList) getControl(
				DELETE_SINCE_DAYS_DROP_DOWN, DropDownList.class);
		DropDownList deleteSinceWeeksDropDown = (DropDownList) getControl(
				DELETE_SINCE_WEEKS_DROP_DOWN, DropDownList.class);
		// Any type other than 0, 1 or 2 leaves the delete-since radios and drop-downs as they
		// were.
		switch (m_deleteUpToType) {
		case 0:
			((Radio) getControl(DELETE_SINCE_HOURS_RADIO, Radio.class))
					.setValue(true);
			deleteSinceHoursDropDown.setValue(String.valueOf(m_deleteUpTo));
			break;

		case 1:
			((Radio) getControl(DELETE_SINCE_DAYS_RADIO, Radio.class))
					.setValue(true);
			deleteSinceDaysDropDown.setValue(String.valueOf(m_deleteUpTo));
			break;

		case 2:
			((Radio) getControl(DELETE_SINCE_WEEKS_RADIO, Radio.class))
					.setValue(true);
			deleteSinceWeeksDropDown.setValue(String.valueOf(m_deleteUpTo));
			break;
		}
	}

	/**
	 * Reflects the last loaded value, so it is correct only after updateControls has run.
	 */
	public String getScript() {
		if (m_isSimpleUI == 1)
			return SIMPLE_SCRIPT;
		else
			return ADVANCED_SCRIPT;
	}

	/**
	 * A null collection is skipped and a close failure is swallowed, so cleanup in a finally block
	 * never replaces the original outcome.
	 */
	public static void closeCollection(IDfCollection a_collection) {
		try {
			if (a_collection != null)
				a_collection.close();
		} catch (DfException _ex) {
		}
	}

	/**
	 * Records the message key both as the component's return error for its caller and as a
	 * non-fatal error for display; ex may be null.
	 */
	private void setErrorMessage(String msg, Exception ex) {
		setReturnError(msg, null, ex);
		final WebComponentErrorService es = WebComponentErrorService
				.getService();
		es.setNonFatalError(this, msg, ex);
	}

}
