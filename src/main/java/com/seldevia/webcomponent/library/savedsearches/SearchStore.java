/*
 * Builds a saved-search list screen with a drop-down that switches between the current user's
 * saved searches ("my") and all saved searches ("all"). The chosen view is kept in
 * m_currentDisplay, read from and written to a user preference, and picks which column
 * configuration the grid uses. Each grid reload runs updateDataGrid: column descriptors give the
 * visible columns and the attribute list, and loadData fills a paged, sorted TableResultSet from
 * the search store service. Actions and view changes set m_isNew so the next onRender rebuilds the
 * grid. The same column configuration serves table export through ITableDataProvider.
 */
package com.seldevia.webcomponent.library.savedsearches;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.search.IDfSearchStoreService;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.reporting.ITableDataProvider;
import com.seldevia.web.common.reporting.MetaData;
import com.seldevia.web.common.reporting.Row;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.DatagridColumnWidthPreferenceHelper;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.reporting.TableDataProviderUtil;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.Selector;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.Trace;
import com.seldevia.webcomponent.common.WebComponentErrorService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SearchStore extends Component implements ITableDataProvider {
	// The constants for the control specific to this component
	// The datagrid control ID
	public static final String	CONTROL_SAVED_SEARCH_GRID		= "savedsearches_grid";
	public static final String	CONTROL_USERS_SEARCHES			= "savedsearchesusersselection";
	public static final String	CONTROL_USER_SAVED_SEARCHES		= "usersavedsearches";
	public static final String	CONTROL_USER_SAVED_SEARCHES_NLS	= "usersavedsearchesNls";
	public static final String	MY_SAVED_SEARCHES				= "MSG_MY_SAVED_SEARCHES";
	public static final String	ALL_SAVED_SEARCHES				= "MSG_ALL_SAVED_SEARCHES";
	public static final String	LAST_SEARCH_STORE_VIEW			= "lastsearchstoreview";
	public static final String	SEARCH_STORE_TEMPLATES_CONTROL	= "searchstoretemplatecomponent";

	// Search Template aspects
	public static final String	SEARCH_TEMPLATE_PANEL			= "searchtemplate_panel";
	public static final String	SEARCH_TEMPLATE_LINK			= "searchtemplate_link";
	public static final String	TITLE_CONTROL					= "searchstore_title_control";
	public static final String	SAVED_SEARCH_ICON				= "saved_search_icon_control";

	// configuration value
	private static final String	MY_SEARCHES						= "my";
	private static final String	ALL_SEARCHES					= "all";
	private static final String	DEFAULT_VIEW					= "defaultview";
	/**
	 * Holds "my" or "all" once initUserSelection has run in onInit; getMetaData, onRender and
	 * initDataGrid compare it only against MY_SEARCHES, so any other value falls back to the
	 * all-searches columns.
	 */
	private String				m_currentDisplay				= "columns_my_saved_searches";

	// Search store attributes
	private static final String	COLUMN_REF_MY_SEARCHES			= "columns_my_saved_searches";
	private static final String	COLUMN_REF_ALL_SEARCHES			= "columns_all_saved_searches";
	private static final String	SEARCH_ID						= "r_object_id";
	/**
	 * Always queried even when no configured column shows them; getColumnAttrs appends any that
	 * are missing after the configured columns.
	 */
	private static final String[]	mandatoryAttributes = new String[] {
			"r_object_id", "query_type", "r_lock_owner", "owner_name",
			"has_results", "results_count", "r_modify_date", "r_object_type" };

	/**
	 * Set by onaction and by a view change so the next onRender rebuilds the grid once and then
	 * clears it.
	 */
	private boolean				m_isNew							= false;

	private static final String	SAVED_SEARCHES_PRESET_ID		= "saved_search_filter";

	private static final String	PREF_CLASSIC_SEARCHSTORE		= "application.display.searchstore_classic_columns";

	public void onInit(ArgumentList list)
	{
		super.onInit(list);
		Context context = getContext();
		context.remove("type");
		// the search template panel is only shown when the template service is enabled
		Panel panel = (Panel) getControl(SEARCH_TEMPLATE_PANEL, Panel.class);
		boolean visible = SearchUtil.isSearchTemplateServiceEnabled(getCurrentDocbase());
		panel.setVisible(visible);
		// Must run before initDataGrid because it sets m_currentDisplay, which decides the column
		// set and the data source.
		initUserSelection();
		// initalize the datagrid control
		initDataGrid();
		initColumnWidths();
	}

	public void onRender()
	{
		super.onRender();
		Datagrid datagrid = (Datagrid) getControl(CONTROL_SAVED_SEARCH_GRID, Datagrid.class);
		// Rebuild only after an action or view change, so plain re-renders keep the grid's current
		// result set, paging and sort.
		if (m_isNew)
		{
			if (m_currentDisplay.equals(MY_SEARCHES))
				updateDataGrid(datagrid, COLUMN_REF_MY_SEARCHES, true);
			else
				updateDataGrid(datagrid, COLUMN_REF_ALL_SEARCHES, false);
			m_isNew = false;
		}
	}

	public void onaction(ActionControl control, ArgumentList args) {
		super.onaction(control, args);
		// Forces a reload on the next render so the list reflects whatever the action changed.
		m_isNew = true;
	}

	public void onUserSelection(final DataDropDownList control, ArgumentList args)
	{
		String view = control.getValue();

		// Values other than the two known views are ignored; picking the view already shown
		// neither saves the preference nor jumps.
		if (view != null && (MY_SEARCHES.equals(view) || ALL_SEARCHES.equals(view)))
		{
			m_isNew = m_currentDisplay.equals(view) ? false : true;
			m_currentDisplay = view;
			if (m_isNew)
			{
				// The new view is saved before the jump so getViewPreferences can read it back as
				// the user's last view.
				setViewPreferences(m_currentDisplay);
				setComponentJump(getComponentId(), getContext());
			}
		}
	}

	public void onClickTemplate(Control control, ArgumentList args)
	{
		Context context = new Context(getContext());
		ArgumentList argList = new ArgumentList(getInitArgs());
		// Copies the init arguments and context so the jump to "searchitems" keeps them, with only
		// compselection replaced.
		argList.replace("compselection", "searchstoretemplate");
		setComponentJump("searchitems", argList, context);
	}

	// Implementation of ITableDataProvider
	public boolean isDataAvailable()
	{
		Datagrid grid = (Datagrid) getControl(CONTROL_SAVED_SEARCH_GRID);
		// Reports data as available whenever the grid control exists, even if it holds no rows.
		return grid != null;
	}

	public MetaData getMetaData()
	{
		// Uses the same column configuration as the grid for the current view, so exported columns
		// match the displayed ones.
		String refName = m_currentDisplay.equals(MY_SEARCHES) ? COLUMN_REF_MY_SEARCHES
				: COLUMN_REF_ALL_SEARCHES;
		ComponentColumnDescriptorList colDes = new ComponentColumnDescriptorList(this, refName, null);
		List descriptors = colDes.getColumnDescriptors();
		return TableDataProviderUtil.getMetaData(descriptors);
	}

	public Iterator<Row> rowIterator(List<String> list)
	{
		Datagrid grid = (Datagrid) getControl(CONTROL_SAVED_SEARCH_GRID);
		// Rows come from the grid's own data provider, so they follow the grid's current sort.
		return TableDataProviderUtil.getRows(grid.getDataProvider(), list);
	}

	protected void initColumnWidths()
	{
		new DatagridColumnWidthPreferenceHelper(this, getColumnWidthsPrefId(), CONTROL_SAVED_SEARCH_GRID);
	}

	protected String getColumnWidthsPrefId()
	{
		// With no "columnpreferenceid" configured this yields
		// "application.display.searchstore_classic_columns.dmf_columnWidths".
		String columnsPrefId = getColumnsPreferenceId();
		if (columnsPrefId != null && columnsPrefId.length() > 0)
			return columnsPrefId + ".dmf_columnWidths";
		else
			return null;
	}

	private String getColumnsPreferenceId()
	{
		String prefId = lookupString("columnpreferenceid");
		boolean empty = prefId == null || prefId.length() == 0;
		// A missing or empty configured id falls back to the classic search store preference id.
		String columnsPrefId = empty ? PREF_CLASSIC_SEARCHSTORE : prefId;
		return columnsPrefId;
	}

	// Private methods

	private void initUserSelection()
	{
		// init datadropdownlist
		DataDropDownList userSelection = (DataDropDownList) getControl(CONTROL_USERS_SEARCHES,
				DataDropDownList.class);
		// Two rows, each pairing an internal view value with its localized label; the first column
		// carries the value the drop-down returns.
		TableResultSet rs = new TableResultSet(new String[] { CONTROL_USER_SAVED_SEARCHES, CONTROL_USER_SAVED_SEARCHES_NLS });
		rs.add(new String[] { MY_SEARCHES, getString(MY_SAVED_SEARCHES) });
		rs.add(new String[] { ALL_SEARCHES, getString(ALL_SAVED_SEARCHES) });
		userSelection.getDataProvider().setScrollableResultSet(rs);
		// retreive the preferences
		m_currentDisplay = getViewPreferences();
		// The saved or default view is selected in the drop-down so it matches the list the grid
		// loads.
		userSelection.setValue(m_currentDisplay);
	}

	private String getViewPreferences()
	{
		IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
		String view = null;
		try
		{
			// A failed user preference read is ignored and treated like a missing one, falling
			// back to the "defaultview" setting.
			view = pref.lookupString(LAST_SEARCH_STORE_VIEW, EnvironmentConfigScope.USER);
		}
		catch (EnvironmentPreferenceException e)
		{
		}
		if (view == null)
		{
			view = lookupString(DEFAULT_VIEW);
		}
		// Only "all", in any letter case, selects all searches; null or any other value gives
		// "my", e.g. "ALL" gives "all" and "mine" gives "my".
		boolean bAll = ALL_SEARCHES.equalsIgnoreCase(view);
		return bAll ? ALL_SEARCHES : MY_SEARCHES;
	}

	private void setViewPreferences(String view)
	{
		if (view != null)
		{
			IPreference pref = EnvironmentService.getEnvironment().getPreferenceContract();
			try
			{
				pref.writeString(LAST_SEARCH_STORE_VIEW, view, EnvironmentConfigScope.USER);
			}
			catch (EnvironmentPreferenceException epe)
			{
				// A preference write failure is rethrown unchecked, which aborts the view change.
				throw new WrapperRuntimeException(epe);
			}
		}
	}

	private int getPageSizePreferences()
	{
		Context ctx = new Context();
		int ps = 10;
		// Page size defaults to 10 rows when the configuration has no integer value.
		Integer page = getConfigLookup().lookupInteger("application.display.classic", ctx);
		if (page != null)
		{
			ps = page.intValue();
		}
		return ps;
	}

	private void initDataGrid()
	{
		Datagrid datagrid = (Datagrid) getControl(CONTROL_SAVED_SEARCH_GRID, Datagrid.class);
		// The grid is built right here, so the flag is cleared to avoid a second rebuild on the
		// first render.
		m_isNew = false;
		updateDataGrid(datagrid, (m_currentDisplay.equals(MY_SEARCHES)) ? COLUMN_REF_MY_SEARCHES
				: COLUMN_REF_ALL_SEARCHES, m_currentDisplay.equals(MY_SEARCHES));
	}

	private void updateDataGrid(Datagrid datagrid, String refName, boolean bPersonal)
	{
		ComponentColumnDescriptorList colDes = new ComponentColumnDescriptorList(this, refName, null);
		// The set holds the visible ColumnDescriptor objects themselves, not attribute names.
		Set visible = getVisibleCol(colDes);
		datagrid.setVisibleColumns(visible);
		String[] query = getColumnAttrs(colDes);
		loadData(datagrid, bPersonal, query);
	}

	private void loadData(Datagrid datagrid, boolean bPersonal, String[] query)
	{
		// Result set column names are the queried attributes, in the same order as each entry's
		// value list.
		TableResultSet rs = new TableResultSet(query);
		List entries = new ArrayList(10);
		try
		{
			// If the search service fails, filterEntry throws before any row is added, so the grid
			// gets an empty result set and a non-fatal error message.
			entries = filterEntry(query, entries, bPersonal);

			for (Iterator iter = entries.iterator(); iter.hasNext();)
			{
				SavedSearchEntry entry = (SavedSearchEntry) iter.next();
				rs.add(entry.getAttrValueList());
			}

		}
		catch (DfException ex)
		{
			String errMsg = "MSG_SAVED_SEARCHES_NODATA";
			setReturnError(errMsg, null, ex);
			WebComponentErrorService.getService().setNonFatalError(this, errMsg, ex);
		}
		// A sort column already chosen on the grid is kept across reloads by re-sorting the new
		// rows with its settings.
		if (datagrid.getDataProvider().getSortColumnName() != null)
			rs.sort(
					datagrid.getDataProvider().getSortColumnName(),
					datagrid.getDataProvider().getSortDirection(),
					datagrid.getDataProvider().getSortMode());

		// Without a prior sort, the list is sorted on r_modify_date instead.
		datagrid.getDataProvider().setScrollableResultSet(rs);
		// set a default sorting order by modification date
		if (datagrid.getDataProvider().getSortColumnName() == null)
			datagrid.getDataProvider().sort("r_modify_date", 1, 2);
		// read page size
		int pageSize = getPageSizePreferences();
		// Paging and page size are applied before initBind so the first bind shows only the first
		// page.
		datagrid.getDataProvider().setPaged(true);
		datagrid.getDataProvider().setPageSize(pageSize);
		datagrid.getDataProvider().initBind();
	}

	private List filterEntry(String[] query, List entries, boolean bPersonal) throws DfException
	{
		IDfSearchStoreService ssService = SearchUtil.getSearchStoreService();
		IDfCollection resultCol = null;
		// The view decides the source: the current user's searches or all searches.
		if (bPersonal)
			resultCol = ssService.getCurrentUserSearches();
		else
			resultCol = ssService.getAllSearches();
		try
		{
			while (resultCol.next())
			{
				// Rows whose query type is not accepted are skipped entirely.
				if (isSearchTypeValid(resultCol))
				{
					// One value is added per queried attribute, in query order, so values line up
					// with the result set columns.
					List qValues = new ArrayList(10);
					for (int index = 0; index < query.length; index++)
					{
						insertValue(query[index], resultCol, qValues);
					}

					if (!qValues.isEmpty())
					{
						String name = resultCol.getString("object_name");
						entries.add(new SavedSearchEntry(name, qValues));
					}
				}
			}
		}
		finally
		{
			// The collection is closed even when reading a row fails.
			resultCol.close();
		}
		// Only the all-searches list is narrowed by the configured selector preset; the user's own
		// list is returned unfiltered.
		if (!bPersonal)
		{
			// Now filter using the selector
			Selector qSelector = new Selector(getConfigBasePath(), null, SAVED_SEARCHES_PRESET_ID, getContext());
			// The selector starts from the collected entries, and its selection replaces the list
			// that is returned.
			qSelector.setDefaultList(entries);
			// The all selection
			entries = qSelector.getSelection();
		}
		return entries;
	}

	// TODO : Optmize this function in order to read the data type only once for predetermined column
	private void insertValue(String attrName, IDfCollection resultCol, List values)
	{

		// If a value can't be read, null is added instead, so later values keep their column
		// positions.
		try
		{
			if (resultCol.isAttrRepeating(attrName))
			{
				String valueAsString;
				// Repeating values should be returned as a string delimited by commas
				if ("selected_sources".equals(attrName))
				{
					// The sources field requires localization
					StringBuffer result = new StringBuffer(20);
					// The selected sources are joined with ", " after each is mapped to its
					// display name; other repeating attributes are joined with a bare ",", e.g.
					// values a and b give "a,b".
					for (int i = 0; i < resultCol.getValueCount(attrName); i++)
					{
						if (i > 0)
							result.append(", ");
						String value = resultCol.getRepeatingValue(attrName, i).asString();
						result.append(SearchUtil.getDisplaySourceName(value));
					}
					valueAsString = result.toString();
				}
				else
					valueAsString = resultCol.getAllRepeatingStrings(attrName, ",");
				values.add(valueAsString);
			}
			else
			{
				// Single-valued attributes are converted according to the attribute's data type
				// code.
				int dataType = resultCol.getAttrDataType(attrName);
				insertTypedAttrValue(dataType, attrName, values, resultCol);
			}
		}
		catch (DfException ex)
		{
			// Could not retrieve the value so insert null
			// TODO: Log the exception
			values.add(null);
		}
	}

	/**
	 * Adds one value typed by the code: 0 as Boolean, 1 and 5 as Double, 4 as a Long of epoch
	 * milliseconds, and 2, 3 and 6 as String; any other code adds nothing.
	 */
	private void insertTypedAttrValue(int dataType, String attrName, List values, IDfCollection resultCol) throws DfException
	{
		// dataType holds the DFC attribute data type code
		if (dataType == 2)
		{
			values.add(resultCol.getString(attrName));
		}
		else if (dataType == 1)
		{
			// Integers are stored as Double values.
			values.add(new Double(resultCol.getInt(attrName)));
		}
		else if (dataType == 0)
		{
			values.add(Boolean.valueOf(resultCol.getBoolean(attrName)));
		}
		else if (dataType == 4)
		{
			// Dates are stored as milliseconds since the epoch, which gives the result set a
			// numeric date value.
			values.add(new Long(resultCol.getTime(attrName).getDate().getTime()));
		}
		else if (dataType == 5)
		{
			values.add(new Double(resultCol.getDouble(attrName)));
		}
		else if (dataType == 3 || dataType == 6)
		{
			values.add(resultCol.getString(attrName));
		}
	}

	private boolean isSearchTypeValid(IDfCollection resultCol) {
		boolean bValid = true;
		try {
			// A missing or blank query type is accepted; otherwise only "query_builder" and
			// "passthrough_query" pass.
			String queryType = resultCol.getString("query_type");
			if ((queryType != null) && (queryType.trim().length() > 0))
				bValid = "query_builder".equals(queryType) || "passthrough_query".equals(queryType);
		}
		catch (DfException localDfException) {
			// A failed read of the type keeps the row rather than dropping it.
			bValid = true;
		}
		return bValid;
	}

	// Helper methods

	private String[] getColumnAttrs(ComponentColumnDescriptorList colDes)
	{
		// Configured columns come first, in descriptor order, and duplicates among them are kept.
		List colDesList = colDes.getColumnDescriptors();
		ArrayList queryList = new ArrayList(colDesList.size());
		for (Iterator iter = colDesList.iterator(); iter.hasNext();)
		{
			ColumnDescriptor colDescriptor = (ColumnDescriptor) (iter.next());
			queryList.add(colDescriptor.getAttribute());
			if (Trace.SEARCH)
				Trace.println(this, "Search Store - colDes = " + colDescriptor.getAttribute() + " - visibility = "
					+ colDescriptor.isVisible());
		}
		// if a mandatory attr is not included in the displayed columns
		// it is added to the queried attributes
		for (int i = 0; i < mandatoryAttributes.length; i++)
			if (!queryList.contains(mandatoryAttributes[i]))
			{
				// E.g. configured columns object_name and r_modify_date give object_name,
				// r_modify_date, then the other seven mandatory attributes in array order.
				if (Trace.SEARCH)
					Trace.println(this, "Search store - Mandatory Attributes ADDED = " + mandatoryAttributes[i]);
				queryList.add(mandatoryAttributes[i]);
			}
		// Each list element must be a String, or the cast in arrayToString fails.
		String query[] = arrayToString(queryList);
		return query;
	}

	private Set getVisibleCol(ComponentColumnDescriptorList colDes)
	{
		List colDesList = colDes.getColumnDescriptors();
		HashSet set = new HashSet(colDesList.size());
		for (Iterator iter = colDesList.iterator(); iter.hasNext();)
		{
			ColumnDescriptor desc = (ColumnDescriptor) iter.next();
			if (desc.isVisible())
			{
				// Hidden columns are still queried by getColumnAttrs but left out of this set.
				set.add(desc);
			}
		}
		return set;
	}

	private String[] arrayToString(ArrayList array)
	{
		if (array != null)
		{
			// Copies the list into a String array of the same size and order; a null list gives
			// null.
			array.trimToSize();
			String[] query = new String[array.size()];
			for (int i = 0; i < array.size(); i++)
			{
				query[i] = (String) array.get(i);
			}
			return query;
		}
		else
			return null;
	}

	/**
	 * One saved search: its object name and its attribute values, positioned like the queried
	 * attributes.
	 */
	static class SavedSearchEntry extends Entry
	{
		private String				m_name;
		private List<Serializable>				m_attrValueList;

		SavedSearchEntry(String name, List<Serializable> list)
		{
			m_name = name;
			m_attrValueList = list;
		}

		public String getName()
		{
			return m_name;
		}

		public List<Serializable> getAttrValueList()
		{
			return m_attrValueList;
		}
	}
}
