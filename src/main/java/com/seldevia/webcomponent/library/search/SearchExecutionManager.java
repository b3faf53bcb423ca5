package com.seldevia.webcomponent.library.search;

import com.seldevia.fc.client.search.IDfQueryEvent;
import com.seldevia.fc.client.search.IDfQueryListener;
import com.seldevia.fc.client.search.IDfQueryProcessor;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.util.SearchUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manages search query execution. Initially query will be executed in background asynchronously.
 * Users can wait for complete search execution to happen or start retrieval when enough result set
 * is available.
 * 
 * <p>
 * This is responsible for waiting for enough result and final results and process request accordingly.
 * 
 */
class SearchExecutionManager implements IDfQueryListener
{
	private SearchInfo m_searchInfo;
	
	//locks for waiting and notifying results are available
	private final Object m_objLockWaitForResults = new Object();

	//this is set to true when search is completed
	private volatile boolean m_fSearchCompleted = false;

    /**
     * List to hold the short descriptions of current events to be stuffed into data table
     **/
    private List<SearchEventMessage> m_eventMsgList = null;
    

    /**
     * Constructor to initialize the query execution manager.
     * 
     * @param searchInfo
     */
    public SearchExecutionManager(SearchInfo searchInfo)
	{
    	m_searchInfo = searchInfo;
        // initiate the list of events
        m_eventMsgList = Collections.synchronizedList( new ArrayList<SearchEventMessage>(10));
	}

    /**
     * Returns false if search is not completed; true if search is completed.
     * 
     * @return true or false depending on whether the search is completed or not
     */
    public boolean isExecutionCompleted()
    {
    	synchronized(m_objLockWaitForResults)
    	{
    		return m_fSearchCompleted;
    	}
    }
    
    /**
     * if results size in queryProcessor is greater than or equal to given results size or
     * if search is completed then this function returns TRUE
     * Otherwise this returns FALSE
     * @param minResultsSize
     * @return
     */
    public boolean isEnoughResults(int minResultsSize)
    {
        // The flag is volatile, so this read without the lock still sees a completion set by the
        // query thread.
        return(m_fSearchCompleted ||
                m_searchInfo.getQueryProcessor().getResultsSize() >= minResultsSize);
    }

    /**
     * Executes asynchronous search query
     */
    public void execute() 
    {
        IDfQueryProcessor qp = m_searchInfo.getSearchService().newQueryProcessor(m_searchInfo.getSmartListDefinition().getQueryDefinition(), true);
        m_searchInfo.setQueryProcessor(qp);
        // The listener is registered before search() starts, so no completion or result event can
        // fire before this manager can hear it.
        qp.addListener(this);
        qp.search();
    }

    /**
     * Stops search execution
     */
    public void stopExecution()
    {
    	synchronized(m_objLockWaitForResults)
    	{
			m_searchInfo.getQueryProcessor().stop();
    	}
    }
    
	/**
	 * Waits until more than the given number of results are available
	 * or the search is completed
	 */
	public void waitForEnoughResults(int minResultsNeeded) 
	{ 
	
	    synchronized(m_objLockWaitForResults)
	    {
	    	// The test is strictly greater than, while isEnoughResults uses greater than or equal;
	    	// with minResultsNeeded 10, exactly 10 results still waits here but counts as enough
	    	// there.
	    	while(!m_fSearchCompleted  && 
				m_searchInfo.getQueryProcessor().getResultsSize() <= minResultsNeeded) 
	    	{
	            try 
	            {
	                // The loop re-checks the condition after every wake-up, so spurious wake-ups
	                // and notifications from unrelated result events simply loop again; it exits
	                // only once the count exceeds minResultsNeeded or completion is flagged.
	                m_objLockWaitForResults.wait();
	            } 
	            catch (InterruptedException e) 
	            {
	            	//just continue
	            }
	        }
	    }
	}
    
    /**
     * wait function waits until search completed
     */
    public void waitForCompletion()
    {
    	synchronized(m_objLockWaitForResults) 
    	{
	        while(!m_fSearchCompleted) 
	        {
	            try 
	            {
	                m_objLockWaitForResults.wait();
	            } 
	            catch (InterruptedException e) 
	            {
	            	//just continue
	            }
	        }
    	}
    }

    /**
     * Sets m_fSearchCompleted to true and notifies everyone about results complete.
     */
	public void onQueryCompleted(IDfQueryProcessor idfqueryprocessor)
	{
    	synchronized(m_objLockWaitForResults)
    	{
    		// The flag is set and notifyAll is called under the same lock the waiters hold, so a
    		// waiter cannot test the flag and then miss the notification before it sleeps.
    		m_fSearchCompleted = true;
    		m_objLockWaitForResults.notifyAll();
    	}

	}
	
    /**
	 * Receives query status events from query processor
	 */
	public void onStatusChange( IDfQueryProcessor queryProcessor, final IDfQueryEvent evt )
	{
		synchronized( m_objLockWaitForResults ) 
		{
			// get source name
			final int id = evt.getId();
			String strSource = null;
			try
			{
				strSource = SearchUtil.getDisplaySourceName( evt.getSource() );
			}
			catch( DfException e )
			{
				// If the display name cannot be resolved, the raw source name is shown instead and
				// the event is still recorded.
				strSource = evt.getSource();
			}
			
			// 7: source status event
			if (7 == id)
			{
				// add an event message
				SearchEventMessage eventMessage = new SearchEventMessage( "MSG_QUERY_EXEC_SOURCE_STATUS", new String[]{strSource,evt.getMessage() } );
				m_eventMsgList.add(eventMessage);
			}
			// 9: filtered result count event
			else if (9 == id)
			{
				// add an event message
				// if the FilteredResultCount is not equal to zero
				String strFilteredResultCount = evt.getMessage();
				// A filtered count of "0" adds no message, so only sources that actually filtered
				// something are reported.
				if( !"0".equals( strFilteredResultCount ) )
				{
					SearchEventMessage eventMessage = new SearchEventMessage( "MSG_QUERY_EXEC_SOURCE_STATUS_FILTERED", new String[]{strSource, strFilteredResultCount } );
					m_eventMsgList.add( eventMessage );
				}
			}
		}
	}

	/**
	 * Returns the collected status event messages
	 *  
	 * @return list of status event messages
	 */
    protected List<SearchEventMessage> getStatusEventMsg()
	{
        return m_eventMsgList;
	}
    
    /**
     * Resets the state of previously collected status messages
     */
    protected void clearStatusEventMsg()
    {
    	m_eventMsgList.clear();
    }

	/**
	 * Receives query result events from query processor
	 * We do not do anything but notify waiting threads
	 */
	public void onResultChange(IDfQueryProcessor idfqueryprocessor, int i, int j)
	{
		synchronized( m_objLockWaitForResults ) 
		{
			// Every result change wakes all waiters so each can re-check its own threshold against
			// the current result count.
			m_objLockWaitForResults.notifyAll();
		}
	}
	
}
