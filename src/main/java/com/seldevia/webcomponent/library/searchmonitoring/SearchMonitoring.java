package com.seldevia.webcomponent.library.searchmonitoring;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfQueryEvent;
import com.seldevia.fc.client.search.IDfQueryStatus;
import com.seldevia.fc.client.search.IDfSourceStatus;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.search.SearchInfo;

/**
 * This component is responsible for displaying and monitoring query execution
 * with detailed information.
 */
public class SearchMonitoring extends Component
{
	/**
	 * Render definition.
	 */
	public static final String XML_DATA = "xml";

	/**
	 * Control names.
	 */
	public static final String QUERY_DESCRIPTION_LABEL = "query_description";
	public static final String NO_SEARCH_LABEL = "no_search";
	public static final String SHOW_DETAIL_LABEL = "show_detail";
	public static final String HIDE_DETAIL_LABEL = "hide_detail";

	/**
	 * Column names.
	 */
	public static final String SOURCE_COL_LABEL = "source_col";
	public static final String STATUS_COL_LABEL = "status_col";
	public static final String RES_COUNT_COL_LABEL = "results_count_col";
	public static final String HIT_COUNT_COL_LABEL = "hit_count_col";
	public static final String MSG_COL_LABEL = "message_col";

	/**
	 * Buttons names.
	 */
	public static final String BTN_PREVIOUS_LABEL = "btn_previous";
	public static final String BTN_REFRESH_LABEL = "btn_refresh";
	public static final String BTN_NEXT_LABEL = "btn_next";

	/**
	 * Query status constants.
	 */
	public static final String QUERY_STATUS_3_LABEL = "query_status_3";
	public static final String QUERY_STATUS_5_LABEL = "query_status_5";
	public static final String QUERY_STATUS_6_LABEL = "query_status_6";

	/**
	 * Identifies query id.
	 */
	public static final String QUERY_ID_PARAM = "queryId";

	/**
	 * Identifies the page to render.
	 */
	public static final String PAGE_PARAM = "page";

	/**
	 * Config tag for threshold to show animation in first heap.
	 */
	private static final String FIRST_THRESHOLD_HEAP_TAG_CONFIG = "animation_max_results_heap_1";

	/**
	 * Config tag for threshold to show animation in second heap.
	 */
	private static final String LAST_THRESHOLD_HEAP_TAG_CONFIG = "animation_max_results_heap_2";

	/**
	 * Config tag for refresh timeout.
	 */
	private static final String REFRESH_TIMEOUT_TAG_CONFIG = "refresh_timeout";

	/**
	 * Default threshold to show animation in first heap.
	 */
	private int DEFAULT_FIRST_HEAP_TRESHOLD = 0;

	/**
	 * Default threshold to show animation in second heap.
	 */
	private int DEFAULT_LAST_HEAP_TRESHOLD = 50;

	/**
	 * Default refresh timeout.
	 */
	private int DEFAULT_REFRESH_TIMEOUT = 3000;

    /**
	 * Page rendered when the XML page is requested.
	 */
	private static final String XML_PAGE = "xml";

	private String m_queryId = null;
	private String m_page = null;

	@Override
	public void onInit(ArgumentList args)
	{
		super.onInit(args);
		m_queryId = args.get(QUERY_ID_PARAM);
		m_page = args.get(PAGE_PARAM);

		// if not specified, use the last query ID
		if(m_queryId == null || m_queryId.length() == 0)
			m_queryId = SearchInfo.getLastSearchId();

		if (SearchInfo.getInstance(m_queryId) == null) 
		{
			// no search info for the query ID, set error
			setReturnError("MSG_CANNOT_GET_SEARCH_SERVICE", null, null);
			WebComponentErrorService webComponentErrorService = WebComponentErrorService.getService();
			webComponentErrorService.setNonFatalError(this, "MSG_CANNOT_GET_SEARCH_SERVICE", null);
		}
	}

	@Override
	public void onRender()
	{
		super.onRender();
        if(XML_PAGE.equalsIgnoreCase(m_page))
        	setComponentPage(XML_PAGE);
        else
        {
        	// set the query description
        	SearchInfo info = SearchInfo.getInstance(m_queryId);
        	if (info != null)
        	{
	        	String queryDescription = info.getQueryDescription();
	        	if(queryDescription != null && queryDescription.trim().length() > 0)
	        	{
	        		((Label) getControl(QUERY_DESCRIPTION_LABEL, Label.class)).setLabel(getString("MSG_QUERY_DEFINITON"));
	        	}
	        	else
	        		((Label) getControl(QUERY_DESCRIPTION_LABEL, Label.class)).setLabel(getString("MSG_NO_QUERY_DESCRIPTION"));
	        }
        }
	}

	/**
	 * Checks whether the search is completed.
	 * 
	 * @return true if the search is complete, false otherwise
	 */
	public boolean isSearchComplete()
	{
		//check if the search status has changed and if the query is completed
		IDfQueryStatus currentStatus = getCurrentSearchStatus();
		// A null status from getCurrentSearchStatus counts as complete; the init error for a missing
		// query does not stop this call.
		if (currentStatus == null)
			return true;
		// statuses 4, 3 and 0 mean the search is still in progress
		int currentStatusInt = currentStatus.getStatus();
		boolean keepRunning = (currentStatusInt == 4)
				|| (currentStatusInt == 3)
				|| (currentStatusInt == 0);

		// Any status other than 0, 3 or 4, including unknown codes, counts as complete.
		return !keepRunning;
	}

	/**
	 * Builds back the IDfQueryStatus object associated with the query id.
	 * 
	 * @return the IDfQueryStatus object associated with the query id.
	 */
	public IDfQueryStatus getCurrentSearchStatus()
	{
		IDfQueryStatus retStatus = null;
		if(m_queryId != null && m_queryId.length() != 0)
		{
			SearchInfo info = SearchInfo.getInstance(m_queryId);
			if (info != null)
				retStatus = info.getQueryStatus();
		}
		return retStatus;
	}

	/**
	 * Retrieves the query id.
	 * 
	 * @return the query id
	 */
	public String getQueryId()
	{
		return m_queryId;
	}

	/**
	 * Loads configuration parameters and gets the first animation threshold.
	 * 
	 * @return the first animation threshold
	 */
	public int getFirstAnimationThreshold()
	{
		// A negative value from lookupInteger falls back to the default; zero is kept as a valid
		// threshold.
		int retNumber = lookupInteger(FIRST_THRESHOLD_HEAP_TAG_CONFIG);
		// use default if configuration is not valid
		if (retNumber < 0)
			retNumber = DEFAULT_FIRST_HEAP_TRESHOLD;
		return retNumber;
	}

	/**
	 * Loads configuration parameters and gets the last animation threshold.
	 * 
	 * @return the last animation threshold
	 */
	public int getLastAnimationThreshold()
	{
		// Result is always greater than the first threshold: with first at 10 and a configured 5,
		// this returns 11.
		int retNumber = lookupInteger(LAST_THRESHOLD_HEAP_TAG_CONFIG);
		// The first threshold is read after its own default is applied, so the comparison below
		// uses the effective value.
		int firstThreshold = getFirstAnimationThreshold();
		// use default if configuration is not valid
		if (retNumber < 0)
			retNumber = DEFAULT_LAST_HEAP_TRESHOLD;
		// make sure last threshold > first threshold
		if (retNumber <= firstThreshold)
			retNumber = firstThreshold + 1;
		return retNumber;
	}

   /**
     *Loads configuration parameters and gets the refresh interval.
     *
     * @return The refresh interval
     */
	public int getRefreshInterval()
	{
		// Zero is accepted as a refresh interval; only negative values take the 3000 default.
		int retNumber = lookupInteger(REFRESH_TIMEOUT_TAG_CONFIG);
		if (retNumber < 0)
			retNumber = DEFAULT_REFRESH_TIMEOUT;
		return retNumber;
	}

	/**
     * Gets the native query for a given source - if no
     * native query is found, returns null.
     *
	 * @param status
	 *            is the status of the source
	 * @return the native query of the given source
	 */
	public String getNativeQueryMessage(IDfSourceStatus status)
	{
		IDfEnumeration events = status.getEvents();
		StringBuilder nativeQueryMessage = new StringBuilder("");

        while( events.hasMoreElements() )
        {
			IDfQueryEvent event = (IDfQueryEvent) events.nextElement();

			// Only events with id 10 and subid 101 are collected; all other events are skipped.
			if (event.getId() == 10)
            {
				// Found a native query
				if (event.getSubid() == 101)
                {
					String curNativeQuery = event.getMessage();
					// separate multiple native queries by new lines
					if (nativeQueryMessage.length() > 0)
                    {
						nativeQueryMessage.append("\n");
                    }
					nativeQueryMessage.append(curNativeQuery);
                }
            }
        }
		// Callers test for null to decide whether a native query exists, so an empty result must
		// not be returned as "".
		if (nativeQueryMessage.length() == 0)
        {
			return null;
        }
		return nativeQueryMessage.toString();

	}

	/**
	 * Get the notes associated with the given source which can contain the
	 * number of results fetched, and the number of results filtered, if
	 * applicable. If there are errors reported by the client, these are also
	 * returned.
	 *
	 * @param status status of the source
	 * @return the notes associated with the given source.
	 */
	public String getStatusNotes(IDfSourceStatus status)
	{
		StringBuilder srcStatusNotes = new StringBuilder(50);
		// Status errors
		if (status.getStatusInfo() > 0)
		{
			// The message key is built from the numeric info code, so each positive code needs a
			// matching MSG_QUERY_STATUS_ERROR_ entry.
			srcStatusNotes.append(getString("MSG_QUERY_STATUS_ERROR_" + status.getStatusInfo()));
		}

		// Check results filtering
		if (status.getStatus() != 6)
		{
			// This newline can remain as the only separator when nothing follows it.
			if (srcStatusNotes.length() > 0)
				srcStatusNotes.append("\n");
			// Checks whether results were filtered
			int totalDiff = status.getCollected() - status.getValid();
			// A negative difference is treated the same as none filtered.
			if (totalDiff <= 0)
			{
				String msg_no_discarded = getString("MSG_NO_DISCARDED");
				// An empty or blank MSG_NO_DISCARDED adds nothing, so the note can stay null.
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
