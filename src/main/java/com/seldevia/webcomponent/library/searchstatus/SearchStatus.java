package com.seldevia.webcomponent.library.searchstatus;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfQueryEvent;
import com.seldevia.fc.client.search.IDfQueryProcessor;
import com.seldevia.fc.client.search.IDfQueryStatus;
import com.seldevia.fc.client.search.IDfSearchService;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.client.search.IDfSourceStatus;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.CredentialService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.TextArea;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.search.SearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This component is responsible for displaying the search status.
 */
public class SearchStatus extends Component
{
	/**
	 * Control names.
	 */
	public static final String SOURCE_STATUS_GRID = "sourcestatusgrid";
	public static final String SOURCE_NAME = "source_name";
	public static final String EXT_SOURCE_INTERNAL_NAME = "ext_source_internal_name";
	public static final String SOURCE_STATUS = "source_status";
	public static final String SOURCE_RESULTS = "source_results";
	public static final String SOURCE_RESULTS_MSG = "source_results_msg";
	public static final String SOURCE_MSG = "source_msg";
	public static final String SOURCE_WITH_NATIVE_QUERY = "source_msg_native_query";

	public static final String QUERY_DESCRIPTION_LABEL = "query_description";
	public static final String QUERY_STATUS_LABEL = "query_status";

	public static final String SOURCE_REMOVE_PARAM = "source";

	public static final String SOURCE_DETAIL_PANEL_NAME = "sourceDetailPanel";

	public static final String SOURCE_DETAIL_TITLE_NAME = "sourceDetailTitle";

	public static final String SOURCE_DETAIL_VALUE_NAME = "sourceDetailValue";

	public static final String SOURCE_DETAIL_PARAM = "source";


	/**
	 * Identifies query id.
	 */
	private String m_queryId = null;

	@Override
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		m_queryId = args.get("queryId");
		// Unlike SearchMonitoring, there is no fallback to the last search id; a missing id fails
		// init.
		if(m_queryId == null || m_queryId.length() == 0)
			throw new IllegalArgumentException("the query id is missing");

        if (SearchInfo.getInstance(m_queryId) == null)
        {
			// no search info for the query ID, set error
			setReturnError("MSG_CANNOT_GET_SEARCH_SERVICE", null, null);
			WebComponentErrorService webComponentErrorService = WebComponentErrorService.getService();
			webComponentErrorService.setNonFatalError(this, "MSG_CANNOT_GET_SEARCH_SERVICE", null);
        }
	}

	/**
	 * Does any initialization before the component UI is rendered.
	 */
	public void onRender()
	{
		super.onRender();

        // set the query description
        SearchInfo info = SearchInfo.getInstance(m_queryId);
        // No search info may exist for the id; init only records a non-fatal error in that
        // case.
        String queryDescription = info != null ? info.getQueryDescription() : null;

        if(queryDescription != null && queryDescription.trim().length() > 0)
            ((Label) getControl(QUERY_DESCRIPTION_LABEL, Label.class)).setLabel(queryDescription);
        else // display that there isn't a query description
            ((Label) getControl(QUERY_STATUS_LABEL, Label.class)).setLabel("MSG_NO_QUERY_DESCRIPTION");

        // The grid data must be loaded before the result count is checked for default sorting
        // below.
        updateQueryStatus();

		boolean enableStop = canStopChanges();
		boolean enableRefresh = canRefreshChanges();
        getControl(SearchStatusContainer.STOP_SEARCH_BTN, Button.class).setEnabled(enableStop);
        getControl(SearchStatusContainer.REFRESH_SEARCH_BTN, Button.class).setEnabled(enableRefresh);

		Datagrid srcStatusGrid = (Datagrid) getControl(SOURCE_STATUS_GRID, Datagrid.class);

		// enable sorting for the source name column by default
		if (srcStatusGrid.getDataProvider().getSortColumnName() == null
				&& srcStatusGrid.getDataProvider().getResultsCount() > 0)
		{
			// Sorting is applied only when no column is sorted yet, so a user-chosen sort survives
			// rerenders.
			srcStatusGrid.getDataProvider().sort(SOURCE_NAME, 0, 1);
			// Both the provider and its data handler are sorted so they stay in the same order.
			srcStatusGrid.getDataProvider().getDataHandler().sort(SOURCE_NAME, 0, 1);
		}

	}

	public boolean canStopChanges()
	{
		boolean bRet = false;
		IDfQueryProcessor info = getProcessor(m_queryId);
		if(info != null)
		{
			// search still in progress
			IDfQueryStatus status = info.getQueryStatus();
			// Stop is allowed only for statuses 4 and 3; status 0 is not stoppable here although
			// it counts as in progress in SearchMonitoring.
			bRet = (status.getStatus() == 4)
					|| (status.getStatus() == 3);
		}
		return bRet;
	}

	public void onStopSearch(Control ctl, ArgumentList args)
	{
		IDfQueryProcessor info = getProcessor(m_queryId);
		if(info != null)
			info.stop();
	}

	public boolean canRefreshChanges()
	{
		boolean bRet = false;
		IDfQueryProcessor info = getProcessor(m_queryId);

		if(info != null)
		{
			// search still in progress
			IDfQueryStatus status = info.getQueryStatus();
			// Refresh uses the same condition as stop.
			bRet = (status.getStatus() == 4)
					|| (status.getStatus() == 3);
		}
		return bRet;
	}

	public boolean onRefreshStatus(Control ctl, ArgumentList args)
	{
		updateQueryStatus();
		return true;
	}

	public void onClose(Control ctl, ArgumentList args)
	{
		setComponentReturn();
	}

	public void onClickRemove(Control ctl, ArgumentList args)
	{
		String srcName = args.get(SOURCE_REMOVE_PARAM);
		if(SessionManagerHttpBinding.getSessionManager().hasIdentity(srcName))
		{
			// The session identity is cleared first; a stored credential is deleted only when a
			// username exists for the source.
			SessionManagerHttpBinding.getSessionManager().clearIdentity(srcName);
			CredentialService credentials = CredentialService.getInstance();
			String sUserName = credentials.getUsername(srcName);

			if(sUserName != null && sUserName.length() > 0)
				credentials.deleteCredential(srcName);
		}
	}

	/**
	 * Shows the source status detail panel
	 *
	 * @param ctl the control the button
	 * @param args the arguments of the button
	 */
	public void onClickShowDetail(Control ctl, ArgumentList args)
	{
		String srcName = args.get(SOURCE_DETAIL_PARAM);
		IDfQueryStatus info = getSearchStatus(m_queryId);
		// Throws if the query status is null for this id.
		IDfSourceStatus srcStatus = info.getSourceStatus(srcName);
		showHideDetailPanel(true);

		Label l = (Label) getControl(SOURCE_DETAIL_TITLE_NAME, Label.class);
		try
		{
			if (l != null)
				l.setLabel(getString("MSG_DETAIL_TITLE", new Object[] { SearchUtil.getDisplaySourceName(srcName)}));
		}
		catch (DfException e)
		{
			// The checked DfException is wrapped because event handlers cannot declare it.
			throw new WrapperRuntimeException(e);
		}

		TextArea ta = (TextArea) getControl(SOURCE_DETAIL_VALUE_NAME, TextArea.class);
		if (ta != null)
			ta.setValue(getNativeQueryMessage(srcStatus));
	}

	/**
	 * Close the source status detail panel
	 */
	public void onClickHideDetail(Control ctl, ArgumentList args)
	{
		showHideDetailPanel(false);
	}

	/**
	 * Build the query status to display
	 *
	 * @return the status rows of all sources
	 */
	public ArrayList getQueryStatus()
	{
		IDfQueryStatus info = getSearchStatus(m_queryId);

		ArrayList sources = new ArrayList(10);
		if (info != null)
		{
			IDfEnumeration srcEnum = info.getSources();

			try
			{
				IDfSearchService service = SearchUtil.getSearchService();
				// Rebuilds the source information
				while (srcEnum.hasMoreElements())
				{
					String source = (String) srcEnum.nextElement();
					buildStatusRow(info, source, service, sources);
				}
			}
			catch (DfException e)
			{
				// A failure on any source aborts the whole list rather than skipping that source.
				throw new WrapperRuntimeException(e);
			}
		}
		return sources;
	}

	/**
	 * Gets the native query for given source
	 *
	 * @param source name of the source
	 * @return the native query, or null if there is none
	 */
	public String getNativeQuery(String source)
	{
		IDfQueryStatus searchStatus = getSearchStatus(m_queryId);
		// Throws if no query status exists for the current id.
		return getNativeQueryMessage(searchStatus.getSourceStatus(source));
	}

	// Changes the visibility of the source status detail panel
	private void showHideDetailPanel(boolean bShow)
	{
		Panel p = (Panel) getControl(SOURCE_DETAIL_PANEL_NAME, Panel.class);
		if (p != null)
			p.setVisible(bShow);
	}

	// Gets the current query processor for given query id
	// Note: May return null.
	private IDfQueryProcessor getProcessor(String qid)
	{
		IDfQueryProcessor pro = null;
        if(qid != null && qid.length() != 0)
        {
        	SearchInfo info = SearchInfo.getInstance(qid);
        	if (info != null)
        		pro = info.getQueryProcessor();
        }
		return pro;
	}

	private IDfQueryStatus getSearchStatus(String qid)
	{
        IDfQueryStatus retStatus = null;
        if(qid != null && qid.length() != 0)
        {
        	SearchInfo info = SearchInfo.getInstance(qid);
			if (info != null)
                retStatus = info.getQueryStatus();
        }
		return retStatus;
	}

	/**
	 * update the data provider of the query status data grid
	 */
	private void updateQueryStatus()
	{
		ArrayList tableData = getQueryStatus();
		String[] columns =
		{
			SOURCE_NAME, SOURCE_STATUS, SOURCE_RESULTS, SOURCE_MSG, EXT_SOURCE_INTERNAL_NAME,
				SOURCE_RESULTS_MSG, SOURCE_WITH_NATIVE_QUERY
		};
		// Rebuilding the result set on each refresh replaces the grid rows with current source
		// states.
		TableResultSet tableResultSet = new TableResultSet(tableData, columns);
		Datagrid srcStatusGrid = (Datagrid) getControl(SOURCE_STATUS_GRID, Datagrid.class);
		srcStatusGrid.getDataProvider().setScrollableResultSet(tableResultSet);
	}

	/**
	 * Build the data row of a given source and add it to the list
	 * @param info the query status
	 * @param srcName name of the source
	 * @param service the search service
	 * @param sources the list the row is added to
	 */
	private void buildStatusRow(IDfQueryStatus info, String srcName, IDfSearchService service, List sources) throws DfException
	{
		// Slot order must match the columns array in updateQueryStatus: name, status, results,
		// message, internal name, results message, native query.
		String[] row = new String[7];
		IDfSourceStatus srcInfo = info.getSourceStatus(srcName);
		row[0] = SearchUtil.getDisplaySourceName(srcName);
		// The message key is built from the raw status code, so each status needs its
		// MSG_QUERY_STATUS_ entry.
		row[1] = getString("MSG_QUERY_STATUS_" + srcInfo.getStatus());

        row[2] = String.valueOf(srcInfo.getValid());
        row[3] = getStatusNotes(srcInfo);

		IDfSearchSource client = service.getSourceMap().getSource(srcName);
		// Sources of type 1 never get a remove entry; slot 4 stays null unless the source supports
		// login and has a session identity.
		if (client != null && client.getType() != 1)
		{
			if (client.hasCapability("login_support"))
			{
				if(SessionManagerHttpBinding.getSessionManager().hasIdentity(srcName))
					row[4] = srcName;
			}
        }

        int hits = srcInfo.getHitCount();
        // A negative hit count means none is reported, so only the result count is shown.
        if (hits >= 0)
        {
            row[5] = getString("MSG_QUERY_STATUS_HIT_COUNT", new Object[] { row[2], new Integer(hits) });
        }
        else
        {
            row[5] = row[2];
		}

		// Slot 6 holds the source name only when a native query exists, which the page can use to
		// offer the detail link.
		if (getNativeQueryMessage(srcInfo) != null)
			row[6] = srcName;
		sources.add(row);
	}

	/**
	 * Gets the native query for a given source - if no 
	 * native query is found, returns null.
	 * 
	 * @param status is the status of the source
	 * @return the native query of the given source
	 */
	private String getNativeQueryMessage(IDfSourceStatus status)
	{
        IDfEnumeration events = status.getEvents();
        // build the string for the different native query strings
        StringBuilder nativeQueryMessage = new StringBuilder("");

        while( events.hasMoreElements() )
        {
            IDfQueryEvent event = (IDfQueryEvent)events.nextElement();

            if( event.getId() == 10 )
            {
                // Found a native query
                if( event.getSubid() == 101 )
                {
                    String curNativeQuery = event.getMessage();
                    // separate multiple native queries by new lines
                    if(nativeQueryMessage.length() > 0)
                        nativeQueryMessage.append("\n");
                    nativeQueryMessage.append(curNativeQuery);
                }

            }
        }
		if (nativeQueryMessage.length() == 0)
			return null;
		return nativeQueryMessage.toString();
	}

	/**
	 * Get the notes associated with the given source which can contain the number of results fetched, and the number of results filtered, if applicable.
	 * If there are errors reported by the client, these are also returned.
	 *
	 * @param srcStatus status of the source
	 * @return the notes associated with the given source.
	 */
	private String getStatusNotes(IDfSourceStatus srcStatus)
	{
		StringBuilder srcStatusNotes = new StringBuilder(50);
		// Status errors
		if (srcStatus.getStatusInfo() > 0)
		{
			srcStatusNotes.append(getString("MSG_QUERY_STATUS_ERROR_" + srcStatus.getStatusInfo()));
		}

		// Check results filtering
		if (srcStatus.getStatus() != 6)
        {
            if (srcStatusNotes.length() > 0)
				srcStatusNotes.append("\n");
			// Checks whether results were filtered
			int totalDiff = srcStatus.getCollected() - srcStatus.getValid();
			if (totalDiff <= 0)
			{
				String msg_no_discarded = getString("MSG_NO_DISCARDED");
				if (msg_no_discarded != null && msg_no_discarded.trim().length() > 0)
					srcStatusNotes.append(msg_no_discarded);
			}
			else
			{
				if (totalDiff == 1)
					srcStatusNotes.append(getString("MSG_NB_RESULT_FILTER"));
				else
					srcStatusNotes.append(getString("MSG_NB_RESULTS_FILTER", new Object[] { new Integer(totalDiff) }));
			}
		}

		// return null if nothing was added
		if (srcStatusNotes.length() == 0)
			return null;
		else
			return srcStatusNotes.toString();
	}
}
