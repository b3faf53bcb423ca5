package com.seldevia.webcomponent.library.imaging.bam;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.imaging.dashboard.bam.BamUserAdapter;
import com.emc.documentum.bpm.common.services.bam.BamDataSynchronizationService;

import java.text.MessageFormat;

/**
 * This component provides a custom user interface to ease configuration of
 * BAM generalsettings.
 * 
 */
public class BamGeneralConfig extends Component {
	// Controls
	public static final String BAM_HOST = "__BAM_HOST";

	public static final String BAM_PORT = "__BAM_PORT";

	public static final String PIPE_LATENCY = "__PIPE_LATENCY";

	public static final String PIPE_LATENCY_MAX = "__PIPE_LATENCY_MAX";

	public static final String PROCESS_GAP_FILLER = "_PROCESS_GAP_FILLER";

	public static final String ACTIVITY_GAP_FILLER = "_ACTIVITY_GAP_FILLER";

	public static final String DATA_GAP_FILLER = "_DATA_GAP_FILLER";

	public static final String GAP_FILL_PERIOD_MM = "_GAP_FILL_PERIOD_MM";

	public static final String GAP_FILL_PERIOD_DD = "_GAP_FILL_PERIOD_DD";

	public static final String GAP_FILL_PERIOD_HH = "_GAP_FILL_PERIOD_HH";

	public static final String SELECT_CONNECTION_QUERY = "select host_name , host_port from bam_connect_props";

	/**
	 * The doubled quotes are MessageFormat escapes and yield single quotes around the parameter
	 * name in the final DQL.
	 */
	public static final String SELECT_QUERY = "select param_value from bam_gen_config where param_name=''"
			+ "{0}" + "''";

	/**
	 * {0} is the new value and {1} the parameter name; both end up inside single-quoted DQL
	 * literals.
	 */
	public static final String UPDATE_QUERY = "update \""
			+ "bam_gen_config"
			+ "\" objects set \"param_value\"=''{0}'' where \"param_name\"=''{1}''";

	/**
	 * This update has no where clause, so it applies to every bam_connect_props object.
	 */
	public static final String UPDATE_CONNECTION_QUERY = "update \"bam_connect_props\" objects set \"host_name\"=''{0}'' , set \"host_port\"=''{1}''";

	// Attribute/parameter names
	public static final String GAP_FILL_PERIOD_MM_ATTR = "gap_fill_period_mm";

	public static final String GAP_FILL_PERIOD_DD_ATTR = "gap_fill_period_dd";

	public static final String GAP_FILL_PERIOD_HH_ATTR = "gap_fill_period_hh";

	public static final String PIPE_LATENCY_ATTR = "pipe_proc_delay";

	public static final String PIPE_LATENCY_MAX_ATTR = "pipe_delay";

	public static final String PROCESS_GAP_FILLER_ATTR = "process_gap_fill";

	public static final String ACTIVITY_GAP_FILLER_ATTR = "activity_gap_fill";

	public static final String DATA_GAP_FILLER_ATTR = "data_gap_fill";

	private String m_months = "";

	private String m_days = "";

	private String m_hours = "";

	private String m_latency = "";

	private String m_maxLatency = "";

	private String m_processGapFiller = "";

	private String m_actGapFiller = "";

	private String m_dataGapFiller = "";

	private String m_bamHost = "";

	private String m_bamPort = "";

	private BamDataSynchronizationService m_bamSyncService = null;

	private boolean m_readFailed = false;

	public BamGeneralConfig() {
	}

	public void onInit(ArgumentList arglist) {
		super.onInit(arglist);
		initControls();
	}

	private void initControls() {
		DropDownList dlMonth = (DropDownList) getControl(GAP_FILL_PERIOD_MM,
				DropDownList.class);
		DropDownList dlDay = (DropDownList) getControl(GAP_FILL_PERIOD_DD,
				DropDownList.class);
		DropDownList dlHour = (DropDownList) getControl(GAP_FILL_PERIOD_HH,
				DropDownList.class);

		// Options can only be added while the lists are mutable; they are locked again after the
		// loop.
		dlMonth.setMutable(true);

		dlDay.setMutable(true);

		dlHour.setMutable(true);

		dlMonth.setForceSelection(true);

		dlDay.setForceSelection(true);

		dlHour.setForceSelection(true);

		Option opt = null;
		Boolean present = false;
		// One pass builds all three lists: months take 0 to 12, hours 0 to 24 and days 0 to 31.
		for (int i = 0; i < 32; i++) {
			opt = new Option();
			// The same Option object is added to up to three lists.
			opt.setValue(String.valueOf(i));
			opt.setLabel(String.valueOf(i));

			// Populate month selection list.
			present = i < 13;
			if (present) {
				dlMonth.addOption(opt);
			}

			// Populate hour selection list.
			present = i < 25;
			if (present) {
				dlHour.addOption(opt);
			}

			dlDay.addOption(opt);
		}

		dlMonth.setMutable(false);

		dlDay.setMutable(false);

		dlHour.setMutable(false);

		updateControls();
	}

	private void updateControls() {
		DropDownList dlMonth = (DropDownList) getControl(GAP_FILL_PERIOD_MM,
				DropDownList.class);
		DropDownList dlDay = (DropDownList) getControl(GAP_FILL_PERIOD_DD,
				DropDownList.class);
		DropDownList dlHour = (DropDownList) getControl(GAP_FILL_PERIOD_HH,
				DropDownList.class);

		Checkbox cbProcessFiller = (Checkbox) getControl(PROCESS_GAP_FILLER,
				Checkbox.class);
		Checkbox cbActivityFiller = (Checkbox) getControl(ACTIVITY_GAP_FILLER,
				Checkbox.class);
		Checkbox cbDataFiller = (Checkbox) getControl(DATA_GAP_FILLER,
				Checkbox.class);

		Text txtLatency = (Text) getControl(PIPE_LATENCY, Text.class);
		Text txtMaxLatency = (Text) getControl(PIPE_LATENCY_MAX, Text.class);

		Text txtBamHost = (Text) getControl(BAM_HOST, Text.class);
		Text txtBamPort = (Text) getControl(BAM_PORT, Text.class);

		// Member values are reloaded from the docbase before any control is set, so unsaved edits
		// are lost. Values that could not be read are reported and are not saved.
		m_readFailed = false;
		try {
			initValuesFromDocbase();
		} catch (RuntimeException e) {
			m_readFailed = true;
			setErrorMessage("MSG_ERROR_READING_VALUES", e);
		}
		// An empty stored value selects the localized placeholder text instead of a number.
		if (m_months.length() > 0) {
			dlMonth.setValue(m_months);
		} else {
			dlMonth.setValue(this.getString("MSG_MONTHS"));
		}

		if (m_days.length() > 0) {
			dlDay.setValue(m_days);
		} else {
			dlDay.setValue(this.getString("MSG_DAYS"));
		}
		if (m_hours.length() > 0) {
			dlHour.setValue(m_hours);
		} else {
			dlHour.setValue(this.getString("MSG_HOURS"));
		}

		// Anything other than "true", ignoring case, including an empty value, shows as unchecked.
		cbProcessFiller.setValue(Boolean.parseBoolean(m_processGapFiller));
		cbActivityFiller.setValue(Boolean.parseBoolean(m_actGapFiller));
		cbDataFiller.setValue(Boolean.parseBoolean(m_dataGapFiller));

		txtLatency.setValue(m_latency);
		txtMaxLatency.setValue(m_maxLatency);

		txtBamHost.setValue(m_bamHost);
		txtBamPort.setValue(m_bamPort);
	}

	/**
	 * Initializes the value members from the docbase.
	 */
	private void initValuesFromDocbase() {
		IDfSession docbaseSession = getDfSession();
		MessageFormat formatter = new MessageFormat(SELECT_QUERY);

		m_months = getStrFromQuery(docbaseSession, formatter
				.format(new Object[] { GAP_FILL_PERIOD_MM_ATTR }));
		m_days = getStrFromQuery(docbaseSession, formatter
				.format(new Object[] { GAP_FILL_PERIOD_DD_ATTR }));
		m_hours = getStrFromQuery(docbaseSession, formatter
				.format(new Object[] { GAP_FILL_PERIOD_HH_ATTR }));

		m_latency = getStrFromQuery(docbaseSession, formatter
				.format(new Object[] { PIPE_LATENCY_ATTR }));
		m_maxLatency = getStrFromQuery(docbaseSession, formatter
				.format(new Object[] { PIPE_LATENCY_MAX_ATTR }));

		m_processGapFiller = getStrFromQuery(docbaseSession, formatter
				.format(new Object[] { PROCESS_GAP_FILLER_ATTR }));
		m_actGapFiller = getStrFromQuery(docbaseSession, formatter
				.format(new Object[] { ACTIVITY_GAP_FILLER_ATTR }));
		m_dataGapFiller = getStrFromQuery(docbaseSession, formatter
				.format(new Object[] { DATA_GAP_FILLER_ATTR }));

		// Host and port run the same connection query twice, once per column.
		m_bamHost = getConnectStrFromQuery(docbaseSession,
				SELECT_CONNECTION_QUERY, "host_name");
		m_bamPort = getConnectStrFromQuery(docbaseSession,
				SELECT_CONNECTION_QUERY, "host_port");
	}

	/**
	 * Commits the values to the docbase storing the values of all the control
	 * variables into docbase.
	 */
	private void commitValuesToDocbase() throws Exception {
		IDfSession docbaseSession = getDfSession();
		MessageFormat formatter = new MessageFormat(UPDATE_QUERY);

		// Values pass through escapeDql so a quote in user input stays inside the literal;
		// parameter names are constants.
		executeUpdateQuery(docbaseSession, formatter.format(new Object[] {
				escapeDql(m_months), GAP_FILL_PERIOD_MM_ATTR }));
		executeUpdateQuery(docbaseSession, formatter.format(new Object[] {
				escapeDql(m_days), GAP_FILL_PERIOD_DD_ATTR }));
		executeUpdateQuery(docbaseSession, formatter.format(new Object[] {
				escapeDql(m_hours), GAP_FILL_PERIOD_HH_ATTR }));

		executeUpdateQuery(docbaseSession, formatter.format(new Object[] {
				escapeDql(m_latency), PIPE_LATENCY_ATTR }));
		executeUpdateQuery(docbaseSession, formatter.format(new Object[] {
				escapeDql(m_maxLatency), PIPE_LATENCY_MAX_ATTR }));

		executeUpdateQuery(docbaseSession, formatter.format(new Object[] {
				escapeDql(m_processGapFiller), PROCESS_GAP_FILLER_ATTR }));
		executeUpdateQuery(docbaseSession, formatter.format(new Object[] {
				escapeDql(m_actGapFiller), ACTIVITY_GAP_FILLER_ATTR }));
		executeUpdateQuery(docbaseSession, formatter.format(new Object[] {
				escapeDql(m_dataGapFiller), DATA_GAP_FILLER_ATTR }));

		formatter = new MessageFormat(UPDATE_CONNECTION_QUERY);
		executeUpdateQuery(docbaseSession, formatter.format(new Object[] {
				escapeDql(m_bamHost), escapeDql(m_bamPort) }));
	}

	/**
	 * Doubles single quotes so the value can be placed inside a quoted DQL
	 * literal.
	 */
	private static String escapeDql(String value) {
		// For example O'Hare becomes O''Hare.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Gets the string from the query result
	 * 
	 * @param sFromClause
	 *            - the select query to work on
	 * @param session
	 *            the docbase session
	 * @return the string from the query
	 */
	private String getStrFromQuery(IDfSession session, String sFromClause) {
		IDfCollection collection = null;
		String result = "";

		try {
			collection = runQuery(session, sFromClause,
					IDfQuery.DF_READ_QUERY);
			while (collection.next()) {
				result = collection.getString("param_value");
				if (result != null && result.length() > 0) {
					break;
				}
			}
		} catch (DfException e) {
			throw new RuntimeException(e);
		} finally {
			closeCollection(collection);
		}
		if (result == null) {
			result = "";
		}
		return result;
	}

	/**
	 * This method executes the update query on docbase of type IDfQuery and
	 * direction as DF_EXEC_QUERY
	 * 
	 * @param sUpdateQuery
	 *            - the update query to run
	 * @param session
	 *            the docbase session
	 */
	private void executeUpdateQuery(IDfSession session, String sUpdateQuery) {
		IDfCollection collection = null;
		try {
			collection = runQuery(session, sUpdateQuery,
					IDfQuery.DF_EXEC_QUERY);
		} catch (DfException e) {
			throw new RuntimeException(e);
		} finally {
			// The collection is closed even after an exception.
			closeCollection(collection);
		}
	}

	/**
	 * Retrieves the string containing the required attribute from docbase by
	 * executing the select query
	 * 
	 * @param session
	 *            the docbase session
	 * @param selectQuery
	 *            the select query to work on
	 * @param attrname
	 *            the attribute name whose value is needed
	 * @return the value of the attribute as string
	 */
	private String getConnectStrFromQuery(IDfSession session,
			String selectQuery, String attrname) {

		IDfCollection 	collection = null;
		String	result     = "";

		try
		{
			collection = runQuery(session, selectQuery, IDfQuery.DF_READ_QUERY);
			while (collection.next())
			{
				result = collection.getString(attrname);
				if (result != null && result.length() > 0)
				{
					break;
				}
			}
		}
		catch (DfException df)
		{
			throw new RuntimeException(df);
		}
		finally
		{
			closeCollection(collection);
		}

		if (result == null)
		{
			result = "";
		}
		return result;
	}

	/**
	 * closes the collection object.
	 * 
	 * @param collection
	 *            - the collection object to be closed
	 */
	public static void closeCollection(IDfCollection collection) {
		try {
			if (collection != null) {
				collection.close();
			}
		} catch (DfException dfe) {
		}
	}

	/**
	 * Executes the query passed
	 * 
	 * @param dqlString
	 *            the query to be executed
	 * @param direction
	 *            the direction of the query execution
	 * @param session
	 *            the docbase session
	 * @return the output collection of the query
	 * @throws DfException
	 */
	public static IDfCollection runQuery(IDfSession session, String dqlString,
			int direction) throws DfException {
		IDfClientX clientX = new DfClientX();
		IDfQuery query = clientX.getQuery();
		query.setDQL(dqlString);
		IDfCollection collection = query.execute(session, direction);
		return collection;
	}

	/**
	 * Commits the control values to the docbase and notifies the BAM
	 * synchronization service.
	 * 
	 * @return <CODE>true</CODE> if the values were stored and the service notified.
	 */
	public boolean onSave(Control control, ArgumentList arglist) {
		if (m_readFailed) {
			setErrorMessage("MSG_ERROR_READING_VALUES", null);
			return false;
		}
		try {
			m_months = ((DropDownList) getControl(GAP_FILL_PERIOD_MM,
					DropDownList.class)).getValue();
			m_days = ((DropDownList) getControl(GAP_FILL_PERIOD_DD,
					DropDownList.class)).getValue();
			m_hours = ((DropDownList) getControl(GAP_FILL_PERIOD_HH,
					DropDownList.class)).getValue();
			m_latency = ((Text) getControl(PIPE_LATENCY, Text.class))
					.getValue();
			m_maxLatency = ((Text) getControl(PIPE_LATENCY_MAX, Text.class))
					.getValue();

			// Checkbox values are stored as the strings "true" or "false", matching the parse in
			// updateControls.
			m_processGapFiller = String.valueOf(((Checkbox) getControl(
					PROCESS_GAP_FILLER, Checkbox.class)).getValue());
			m_actGapFiller = String.valueOf(((Checkbox) getControl(
					ACTIVITY_GAP_FILLER, Checkbox.class)).getValue());
			m_dataGapFiller = String.valueOf(((Checkbox) getControl(
					DATA_GAP_FILLER, Checkbox.class)).getValue());
			m_bamHost = ((Text) getControl(BAM_HOST, Text.class)).getValue();
			m_bamPort = ((Text) getControl(BAM_PORT, Text.class)).getValue();

			commitValuesToDocbase();
			// The sync service is told after the commit; a null service throws here and the
			// exception is reported with the rest.
			getBamSyncService().generalConfigurationChanged();
		} catch (Exception e) {
			setErrorMessage("MSG_ERROR_SAVING_VALUES", e);
			return false;
		}

		return true;
	}

	/**
	 * Re-loads the control values from the docbase.
	 * 
	 * @return always <CODE>true</CODE>.
	 */
	public boolean onReset(Control control, ArgumentList arglist) {
		// Simply re-init values.
		updateControls();
		return true;
	}

	/**
	 * Gets the bamSDTSyncService to be used for the bam sdt table
	 * synchronization.
	 * 
	 */
	public BamDataSynchronizationService getBamSyncService() {
		// The service is created once and cached; if creation fails, null is returned and the next
		// call tries again.
		if (m_bamSyncService == null) {
			try {
				BamUserAdapter bamUserAdapter = new BamUserAdapter();
				m_bamSyncService = bamUserAdapter
						.getBamDataSynchronizationService();
			} catch (Exception e) {

			}
		}
		return m_bamSyncService;
	}

	/**
	 * Records the error both as the component's return error and as a non-fatal error for display.
	 */
	private void setErrorMessage(String sBaseMessage, Exception ex) {
		setReturnError(sBaseMessage, null, ex);
		WebComponentErrorService errorService = WebComponentErrorService
				.getService();
		errorService.setNonFatalError(this, sBaseMessage, ex);
	}
	
}
