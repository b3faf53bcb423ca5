package com.seldevia.web.form.control.databound;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.databound.filter.DataFilterSpec;
import com.seldevia.web.form.query.Query;
import com.seldevia.web.formext.component.Component;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ResourceBundle;

//------------------------------------------------------------------------------
/**
 * Supplies data to databound controls through a DataHandler chosen from the
 * query, session, connection or result set it was given.
 */
public class DataProvider implements  IDataboundParams
{
   private static String PROPERTIES = "com.seldevia.web.form.control.databound.DataboundProperties";

   //---data members
   private DataHandler m_dataHandler = null;
   private Connection m_conn = null;
   private transient IDfSession m_session = null;
   private ResultSet m_resultSet = null;
   private Statement m_statement = null;
   private String m_strQuery = null;
   private String m_findByIDQuery = null;
   private ScrollableResultSet m_scrollableResultSet = null;
   private Control m_parent = null;
   /**
    * A value of -1 means no page has been forced; once a handler exists, its page is reported
    * instead.
    */
   private int m_nCurrentPage = -1;
   private boolean m_bNewDataAvailable = false;
   private boolean m_bInRefresh = false;
   private boolean m_bPaged = false;
   private int m_nPagesize = 10;
   private String[] m_arrCustomAttrs = null;
   private static int s_iCacheSize;

   // default maximum number of results to load
   static
   {
       s_iCacheSize = 100;

       // The default of 100 results is replaced by the "cachesize" entry of the databound
       // properties bundle. This is read once per class load.
       String strCacheSize = ResourceBundle.getBundle(PROPERTIES).getString("cachesize");
       Integer cacheSizeInt = null;

       if (strCacheSize != null)
           cacheSizeInt = Integer.parseInt(strCacheSize);

       if (cacheSizeInt != null)
           s_iCacheSize = cacheSizeInt.intValue();
   }

   /**
    * Each instance starts from the class-wide value but can then be changed through setCacheSize.
    */
   private int m_iCacheSize = s_iCacheSize;

   // sorting params
   private String m_strSortColumnName = null;
   private int m_nSortDir = 0;
   private int m_nSortMode = 1;
   private boolean m_bPreserveSort = true;
   // filtering params
   private DataFilterSpec m_datafilterCurrent = new DataFilterSpec();
   private DataFilterSpec m_datafilterLastApplied = new DataFilterSpec();

   //---constructors
   //------------------------------------------------------------------------------
   /**
    * public constructor, requires parent to be initialized
    */
   public DataProvider(Control parent)
   {
      m_parent = parent;
   }

   //---public methods
   //------------------------------------------------------------------------------
   /**
    * called when application is shutting down
    */
   public void onExit()
   {
      if( Trace.DATABOUND )
         Trace.println( "DataProvider " + m_parent.getName() + ": onExit() called" );
   }


   /**
    * used to set whether re-queries or data refreshes should re-use any sort settings setup via
    *  the sort() call
    *
    * @param bPreserve If the DataProvider should preserve any current sort settings
    */
   //------------------------------------------------------------------------------
   public void setPreserveSort( boolean bPreserve )
   {
      m_bPreserveSort = bPreserve;
   }

   //------------------------------------------------------------------------------
   /**
    * used to determine if re-queries or data refreshes should re-use any sort settings setup via
    *  the sort() call
    *
    * @return bPreserve If the DataProvider should preserve any current sort settings
    */
   public boolean preserveSort()
   {
      return m_bPreserveSort;
   }

   //------------------------------------------------------------------------------
   /**
    * retruns the current datahandler for this dataprovider - WARNING
    * this may be null before initBind() is called!
    */
   public DataHandler getDataHandler()
   {
      return m_dataHandler;
   }

   //------------------------------------------------------------------------------
   public int getDataHandlerRowCounter()
   {
      // This needs a handler, so it can only be called after initBind has created one.
      return m_dataHandler.m_iRowCounter;
   }

   //------------------------------------------------------------------------------
   /**
    * sets the Connection to be used when querying databases
    */
   public void setConnection(Connection conn)
   {
      m_conn = conn;

      // reflect any changes to the existing datahandler
      if( getDataHandler() != null )
         getDataHandler().setConnection(conn);

      if( Trace.DATABOUND )
         Trace.println( "DataProvider " + m_parent.getName() + ": Connection specified: " + conn.toString() );
   }

   //------------------------------------------------------------------------------
   /**
    * @return the connection - may be null
    */
   public Connection getConnection()
   {
      return m_conn;
   }

   //------------------------------------------------------------------------------
   /**
    * sets the DfSession to be used when querying databases
    */
   public void setDfSession( IDfSession sess )
   {
      m_session = sess;

      // reflect any changes to the existing datahandler
      if( getDataHandler() != null )
         getDataHandler().setDfSession( m_session );

      if( Trace.DATABOUND )
         Trace.println( "DataProvider " + m_parent.getName() + ": Session specified: " + sess.toString() );
   }

   //------------------------------------------------------------------------------
   /**
    * @return the DfSession - may be null
    */
   public IDfSession getDfSession()
   {
      return m_session;
   }

   //------------------------------------------------------------------------------
   /**
    * sets the sql query to be executed when querying databases when
    * 'findObjectByID' style searches are required
    *
    * @param strQuery - current query to post
    *        strFindByIDQuery - query to post when an objectID is looked up
    *        should have the same select column signature as strQuery!
    */
   public void setQuery(String strQuery, String strFindByIDQuery)
   {
     // The one-argument setQuery clears the find-by-ID query, so that query must be assigned after
     // it.
     setQuery(strQuery);
     m_findByIDQuery = strFindByIDQuery;
   }

   //------------------------------------------------------------------------------
   /**
    * sets the sql query to be executed when querying databases
    *
    * @param strQuery - current query to post
    */
   public void setQuery(String strQuery)
   {
      // record the query and current 'dirty' state
      m_strQuery = strQuery;
      // An empty or null query does not mark new data as available, and refresh() later rejects
      // it.
      m_findByIDQuery = null;
      if( (m_strQuery != null) && (m_strQuery.length() != 0) )
         m_bNewDataAvailable = true;

      // A query replaces any result-set source, so the next handler is built from the query.
      m_resultSet = null;
      m_scrollableResultSet = null;

      // clean-up any query-based datahandlers
      if( !( m_dataHandler instanceof QueryDataHandler ) )
         m_dataHandler = null;

      // clear any sort settings
      if( !preserveSort() )
      {
          if( Trace.DATABOUND )
             Trace.println( "DataProvider " + m_parent.getName() + ": Clearing current sort settings" );

          // Sort is cleared both on the live handler and locally, because the handler's settings
          // take precedence in getSortColumnName.
          if( getDataHandler() != null )
              getDataHandler().clearSort();

          clearSort(); // clear the settings within the dataprovider
      }

      // clear any filter settings
      m_datafilterLastApplied = new DataFilterSpec();

      // clean-up any filtered datahandlers
      if( ( m_dataHandler instanceof InMemoryDataFilterHandler ) )
         m_dataHandler = null;
   }

   //------------------------------------------------------------------------------
   /**
    * sets the query to be executed when querying databases
    *
    * @param query - current query to post
    */
   public void setQuery(Query query)
   {
      setQuery( query.getStatement() );
   }

   //------------------------------------------------------------------------------
   /**
    * gets the query to be executed when querying databases
    *
    * @return String - current query to post
    */
   public String getQuery()
   {
      return m_strQuery;
   }

   //------------------------------------------------------------------------------
   /**
   * This method is used to set an array of custom attributes to be selected against in the
   * query that this DataProvider is going to execute.
   *
   * @param  attrs an array of strings holding the attribute names. The current implementation
   * does not validate the attribute names.
   *
   */
  public void setCustomAttributesInQuery(String[] attrs)
  {
     m_arrCustomAttrs = null;

     if(attrs != null)
     {
        // The array is copied, so later changes to the caller's array do not alter the attributes
        // used for new handlers.
        m_arrCustomAttrs = new String[attrs.length];

        if(attrs.length > 0)
           System.arraycopy(attrs,0,m_arrCustomAttrs,0,attrs.length);
     }

     // reflect any changes to the existing datahandler
     // only DFCQueryDataHandler takes custom attributes
     if( getDataHandler() instanceof DFCQueryDataHandler )
        ( (DFCQueryDataHandler )getDataHandler()).setCustomAttributesInQuery( attrs );
  }

  //------------------------------------------------------------------------------
  /**
   * This method returns the an array of custom attributes that have been associated with
   * this DataProvider's query. This will be null if none have been set.
   *
   * @return an array of strings holding the attribute names, is null if none.
   *
   */
  public String[] getCustomAttributesInQuery()
  {
     String[] attrs = null;

     if(m_arrCustomAttrs != null)
     {
        // A clone is returned so callers cannot change the stored attributes.
        attrs = (String[])m_arrCustomAttrs.clone();
     }

     return attrs;
  }

  //------------------------------------------------------------------------------
  /**
   * sets the actual ResultSet to be used
   *
   * @param rs  the result set
   */
  public void setResultSet(ResultSet rs, Statement stmt)
  {
    // A null result set is rejected at once rather than falling through to an empty handler at
    // bind time.
    if (rs==null)
      throw new IllegalStateException("ResultSet cannot be null!");

    m_resultSet = rs;
    m_statement = stmt;

    // A handler of the matching type is kept for reuse. Any other kind is dropped so initBind
    // creates a new one.
    if( !(m_dataHandler instanceof ResultSetDataHandler) )
      m_dataHandler = null;

    m_bNewDataAvailable = true;
    m_strQuery = null;
    m_findByIDQuery = null;
    m_scrollableResultSet = null;

    // clear any filter settings
    m_datafilterLastApplied = new DataFilterSpec();

    // clean-up any filtered datahandlers
    if( ( m_dataHandler instanceof InMemoryDataFilterHandler ) )
       m_dataHandler = null;

    if( Trace.DATABOUND )
       Trace.println( "DataProvider " + m_parent.getName() + ": Resultset specified..." );
  }

  //------------------------------------------------------------------------------
  /**
   * Sets the actual ScrollableResultSet to be used
   *
   * @param srs  the scrollable result set
   */
  public void setScrollableResultSet(ScrollableResultSet srs)
  {
    if (srs==null)
      throw new IllegalStateException("ScrollableResultSet cannot be null!");

    // A handler of the matching type is kept for reuse. Any other kind is dropped so initBind
    // creates a new one.
    if( !(m_dataHandler instanceof ScrollableResultSetDataHandler) )
      m_dataHandler = null;

    m_scrollableResultSet = srs;
    m_bNewDataAvailable = true;
    m_strQuery = null;
    m_findByIDQuery = null;
    m_resultSet = null;

    // clear any filter settings
    m_datafilterLastApplied = new DataFilterSpec();

    // clean-up any filtered datahandlers
    if( ( m_dataHandler instanceof InMemoryDataFilterHandler ) )
       m_dataHandler = null;

    if( Trace.DATABOUND )
       Trace.println( "DataProvider " + m_parent.getName() + ": ScrollableResultSet specified..." );
  }

  //------------------------------------------------------------------------------
  /**
    * sets whether data posted through this dataprovider should be paged or not
    *
    * @param bPaged - whether to page data or not
    */
   public void setPaged(boolean bPaged)
   {
      m_bPaged = bPaged;
   }

   //------------------------------------------------------------------------------
   /**
    * gets whether data posted through this dataprovider is paged or not
    *
    * @return boolean whether data posted through this DataProvider is paged or not
    */
   public boolean isPaged()
   {
      return m_bPaged;
   }

   //------------------------------------------------------------------------------
   /**
    * returns the count of results accessible through this dataprovider
    * -1 is returned if there is no datahandler yet
    *
    * @return 0 or larger to indicate the number of results accessible
    */
   public int getResultsCount()
   {
      // A value of -1 means no handler exists yet, which is different from a handler with 0
      // results.
      int nReturn = -1;

      if( getDataHandler() != null )
         nReturn = getDataHandler().getResultsCount();

      return nReturn;
   }

   //------------------------------------------------------------------------------
   public void setCacheSize( int iSize )
   {
      // Sizes below 10 are ignored and the previous value is kept.
      if( iSize >= 10 )
         m_iCacheSize = iSize;
   }

   //------------------------------------------------------------------------------
   public int getCacheSize()
   {
      return m_iCacheSize;
   }

   //------------------------------------------------------------------------------
   /**
    * lets a consumer know if the number of records at the data source is currently known
    * or not.
    *
    * @return true - if the record count is known
    */
   public boolean isRecordCountKnown()
   {
      // With no handler the count is reported as known.
      boolean bReturn = true;

      if( getDataHandler() != null )
         bReturn = getDataHandler().isRecordCountKnown();

      return bReturn;
   }

   //------------------------------------------------------------------------------
   /**
    * sets the number of rows that should be displayed per page when launched
    *
    * @param nPagesize - the number of rows per 'page' to display
    */
   public void setPageSize(int nPagesize)
   {
      // Zero and negative sizes are ignored, so the page size stays positive.
      if( nPagesize > 0 )
         m_nPagesize = nPagesize;
   }
   //------------------------------------------------------------------------------
   /**
    * gets the currently-requested pagesize for this dataprovider
    *
    * @return the currently-set pagesize
    */
   public int getPageSize()
   {
      int i = 10;

      if (m_nPagesize > 0)
      {
         i = m_nPagesize;
      }
      return (i);
}

   //------------------------------------------------------------------------------
   /**
    * forces the current-page, as returned by the datafield enumeration methods
    *
    * @param nPage The current page
    */
   public void setCurrentPage( int nPage )
   {
      m_nCurrentPage = nPage;

      if( getDataHandler() != null )
         getDataHandler().setCurrentPage( m_nCurrentPage );

      if( Trace.DATABOUND )
         Trace.println( "DataProvider " + m_parent.getName() + ": Current page now: " + m_nCurrentPage );
   }

   //------------------------------------------------------------------------------
   /**
    * retrieves the current-page, as an int value, into the set of available pages
    *
    * @return int the current page that is being displayed
    */
   public int getCurrentPage()
   {
      int nReturn  = m_nCurrentPage;

      if( getDataHandler() != null )
        nReturn = getDataHandler().getCurrentPage();

      return nReturn;
   }

   //------------------------------------------------------------------------------
   /**
    * gets the count of pages available after paging
    *
    * @return int the count of pages
    */
   public int getPageCount()
   {
      int nReturn = 0;

      if( getDataHandler() != null )
        nReturn = getDataHandler().getPageCount();

      return nReturn;
   }

   //------------------------------------------------------------------------------
   /**
    * jump to the first page - will be a no-op if there is no datahandler
    */
   public void firstPage()
   {
      if( getDataHandler() != null )
         getDataHandler().firstPage();
   }

   //------------------------------------------------------------------------------
   /**
    * jump to the last page - will be a no-op if there is no datahandler
    */
   public void lastPage()
   {
      if( getDataHandler() != null )
         getDataHandler().lastPage();
   }

   //------------------------------------------------------------------------------
   /**
    * jump to the next page - will be a no-op if there is no datahandler
    */
   public void nextPage()
   {
      if( getDataHandler() != null )
         getDataHandler().nextPage();
   }

   //------------------------------------------------------------------------------
   /**
    * jump to the previous page - will be a no-op if there is no datahandler
    */
   public void previousPage()
   {
      if( getDataHandler() != null )
         getDataHandler().previousPage();
   }

   //------------------------------------------------------------------------------
   /**
    * determines if there is a next page of data
    *
    * @return boolean - whether next page of data exists
    */
   public boolean hasNextPage()
   {
     boolean bReturn = false;

     if( getDataHandler() != null )
        bReturn = getDataHandler().hasNextPage();

     return bReturn;
   }

   //------------------------------------------------------------------------------
   /**
    * determines if there is a previous page of data
    *
    * @return boolean - whether previous page of data exists
    */
   public boolean hasPreviousPage()
   {
      boolean bReturn = false;

      if( getDataHandler() != null )
         bReturn = getDataHandler().hasPreviousPage();

      return bReturn;
   }

   //------------------------------------------------------------------------------
   /**
    * clears out all cached results
    */
   public void clearResults()
   {
      // pass this on to the datahandler...
      if( Trace.DATABOUND )
         Trace.println( "DataProvider " + m_parent.getName() + ": clearing data handler..." );

      if( getDataHandler() != null )
         getDataHandler().clearResults();
   }

   //------------------------------------------------------------------------------
   /**
    * marks the data provided by the dataprovider for refresh on the next initBind().
    *  A query must have been set; this method cannot be used for
    *  'raw' resultset data delivery.
    */
   public void refresh()
   {
      if( Trace.DATABOUND )
         Trace.println( "DataProvider " + m_parent.getName()+ ": attempting refresh..." );

      // Only query-based data can be refreshed this way. Result-set sources must use the overloads
      // that take a new set.
      if( null==m_strQuery || m_strQuery.length()==0 )
         throw new IllegalStateException( "No query specified - unable to refresh!" );

      // set the refresh cache flag
      m_bInRefresh = true;
   }

   //------------------------------------------------------------------------------
   /**
    * switches the dataprovider to the given ResultSet and marks it for refresh
    *  on the next initBind().
    */
   public void refresh(ResultSet rs)
   {
      if( Trace.DATABOUND )
         Trace.println( "DataProvider " + m_parent.getName()+ ": attempting refresh..." );

      if (rs==null)
         throw new IllegalStateException( "No ResultSet specified - unable to refresh!" );

      // switch the dataprovider to the new ResultSet
      m_resultSet = rs;
      m_strQuery = null;
      m_findByIDQuery = null;
      m_bNewDataAvailable = true;

      // set the refresh cache flag
      m_bInRefresh = true;

      // reset the datafilter settings for the newly loaded data source
      m_datafilterLastApplied = new DataFilterSpec();

      // cleaned up the filtered data handler and any handler of another kind
      if( !( m_dataHandler instanceof ResultSetDataHandler ) )
      {
         // The filtered wrapper or other handler is discarded, so initBind builds a fresh handler
         // from the new result set. That handler loads the data itself, so no separate refresh is
         // needed.
         m_dataHandler = null;
         m_bInRefresh = false;
      }
   }



   //------------------------------------------------------------------------------
   /**
    * switches the dataprovider to the given ScrollableResultSet and marks it for
    *  refresh on the next initBind().
    */
   public void refresh(ScrollableResultSet srs)
   {
      if( Trace.DATABOUND )
         Trace.println( "DataProvider " + m_parent.getName()+ ": attempting refresh..." );

      if( srs==null )
         throw new IllegalStateException( "No ScrollableResultSet specified - unable to refresh!" );

      // set the refresh cache flag
      m_bInRefresh = true;

      // The previous ResultSet is cleared. Because a ResultSet is checked before a
      // ScrollableResultSet in initBind, it would otherwise still win when both are set.
      m_scrollableResultSet = srs;
      m_resultSet = null;
      m_strQuery = null;
      m_findByIDQuery = null;
      m_bNewDataAvailable = true;

      // A handler of another kind is dropped so initBind creates one for the new set.
      if( !(m_dataHandler instanceof ScrollableResultSetDataHandler) )
         m_dataHandler = null;
   }

   //------------------------------------------------------------------------------
   /**
    * stores the sort settings to apply on the next initBind()
    *
    * @param strColumnName - the column to sort on, must not be empty
    * @param nDirection - the sort direction
    * @param nSortMode - the sort mode
    */
   public void sort(String strColumnName, int nDirection, int nSortMode)
   {
       // validate our parameters
       if( strColumnName==null || strColumnName.length()==0 )
       {
          // Empty or null column names are rejected, because a null column is what marks "no sort"
          // elsewhere.
          throw new IllegalArgumentException( "DataProvider::sort() Column name must be valid!" );
       }

       // store off the settings for this sort operation
       m_strSortColumnName = strColumnName;
       m_nSortDir = nDirection;
       m_nSortMode = nSortMode;
   }

   //------------------------------------------------------------------------------
   /**
    * clears any current sort settings
    */
   public void clearSort()
   {
       // Only the column is cleared. Direction and mode are kept, but they are not applied until a
       // column is set again.
       m_strSortColumnName = null;
   }

   //------------------------------------------------------------------------------
   /**
    * gets the current sort column
    *
    * @return String - the sort column name, may be null
    */
   public String getSortColumnName()
   {
       // The live handler's setting takes precedence over the locally stored one.
       String strReturn = m_strSortColumnName;

       // get the settings from the datahandler if possible
       if( getDataHandler() != null )
          strReturn = getDataHandler().getSortColumnName();

       return strReturn;
   }


   //------------------------------------------------------------------------------
   /**
    * gets the current sort direction
    *
    * @return int - the sort direction
    */
   public int getSortDirection()
   {
       // get the settings from the datahandler if possible
       if( getDataHandler() != null )
          m_nSortDir = getDataHandler().getSortDirection();

       return m_nSortDir;
   }

   //------------------------------------------------------------------------------
   /**
    * gets the current sort mode
    *
    * @return int - the sort mode
    */
   public int getSortMode()
   {
       // get the settings from the datahandler if possible
       if( getDataHandler() != null )
          m_nSortMode = getDataHandler().getSortMode();

       return m_nSortMode;
   }

   //------------------------------------------------------------------------------
   /**
    * inititalizes the databinding prior to a dataprovider's parent's onStart().
    *
    * @throw DataBoundException on error
    */
   public void initBind() throws DataBoundException
   {

       //---prepare data handler if needed
       DataFilterSpec datafilterCurrent = getDataFilterSpec();
       // The filter comparison is taken before anything else changes, so edits made to the current
       // filter spec since the last bind are detected even if a new handler is created below.
       boolean bFilterChanged = !( datafilterCurrent.equals( m_datafilterLastApplied ) );

       // a changed filter discards any in-memory filtered datahandler
       if( bFilterChanged && ( m_dataHandler instanceof InMemoryDataFilterHandler ) )
       m_dataHandler = null;

       // prepare the DfSession if necessary before use
       if( ( m_strQuery != null ) && ( m_session != null ) )
       {
          // Whenever a DFC query is in use, the session is refreshed from the enclosing
          // Component's form each bind. The stored session is only a starting marker, because it
          // is transient and is not kept across serialization.
          Form form = m_parent.getForm();
          if ( form instanceof Component )
          {
            setDfSession( (( Component )form).getDfSession() );
          }
       }
       // check to see if we need a new datahandler
       m_dataHandler = getDataHandler();
       if(m_dataHandler == null)
       {
          // create and initialize a new datahandler based on what we were given
          if( (  m_strQuery != null ) && ( m_session != null ))
          {
             // Handler choice follows a fixed priority: a query with a session, then a query with
             // a JDBC connection, then a raw ResultSet, then a ScrollableResultSet, and otherwise
             // an empty handler. Only the first source that applies is used.
             m_dataHandler = new DFCQueryDataHandler( m_session, m_strQuery, m_findByIDQuery, getCustomAttributesInQuery() );
          }
          else if( (  m_strQuery != null ) && (m_conn != null) )
          {
             m_dataHandler = new QueryDataHandler( m_conn, m_strQuery );
          }
          else if( m_resultSet != null)
          {
             m_dataHandler = new ResultSetDataHandler( m_resultSet, m_statement );
          }
          else if( m_scrollableResultSet != null)
          {
             m_dataHandler = new ScrollableResultSetDataHandler( m_scrollableResultSet );
          }
          // Else it is empty dataHandler
          else
          {
             m_dataHandler = new EmptyDataHandler();
          }

          // A freshly built handler already received its source in its constructor, so the
          // pending-data flag is cleared to avoid setting the same source twice below. The filter
          // record is reset so the next bind compares against an empty spec.
          m_bNewDataAvailable = false;
          m_datafilterLastApplied = new DataFilterSpec();

          if( Trace.DATABOUND )
             Trace.println( "DataProvider " + m_parent.getName() + ": Creating new datahandler of type " + m_dataHandler.getClass().getName() );
       }

       // pass any changed settings onto the datahandler
       int nPagesize = getPageSize();

       // cache at least one page of results
       int nCacheSize = -1;

      // The cache always holds at least one full page. For example, with a cache of 100 and a page
      // size of 10 the cache stays at 100, but with a cache of 20 and a page size of 50 it becomes
      // 50.
      if( m_iCacheSize >= nPagesize)
         nCacheSize = m_iCacheSize;
      else
         nCacheSize = nPagesize;

      getDataHandler().setCacheSize(nCacheSize);

       // The handler refresh runs once per refresh() call and happens before the connection,
       // session and source are reapplied. The flag is cleared so later binds do not reload.
       if( m_bInRefresh )
       {
          m_dataHandler.refresh();
          m_bInRefresh = false;
       }

       if( m_conn != null )
          m_dataHandler.setConnection( m_conn );

       if( m_session != null )
          m_dataHandler.setDfSession( m_session );

       // New data reaches an existing handler only through this block. The source is chosen in the
       // same order as above, so a query wins over a result set.
       if (m_bNewDataAvailable)
       {
          if( m_strQuery != null )
          {
             if( Trace.DATABOUND )
                Trace.println( "DataProvider " + m_parent.getName() + ": setting query string on datahandler: " + m_strQuery );

             getDataHandler().setQuery( m_strQuery );

             // now pass the query for objectID lookups
              if( getDataHandler() instanceof DFCQueryDataHandler )
              {
                 ( ( DFCQueryDataHandler )getDataHandler() ).setFindByIDQuery( m_findByIDQuery );
              }
          }
          else if( m_resultSet != null )
          {
             if( Trace.DATABOUND )
                Trace.println( "DataProvider " + m_parent.getName() + ": setting ResultSet on datahandler" );

             getDataHandler().setResultSet(m_resultSet, m_statement);
          }
          else if( m_scrollableResultSet != null )
          {
             if( Trace.DATABOUND )
                Trace.println( "DataProvider " + m_parent.getName() + ": setting ScrollableResultSet on datahandler: " + m_strQuery );

             getDataHandler().setScrollableResultSet(m_scrollableResultSet);
          }
          m_bNewDataAvailable = false;
       }

       m_dataHandler.setPageSize( getPageSize() );
       m_dataHandler.setPaged( m_bPaged );

       // pass along any sort settings
       if( m_strSortColumnName != null )
          m_dataHandler.sort( m_strSortColumnName, m_nSortDir, m_nSortMode );

        try
        {
           if( Trace.DATABOUND )
              Trace.println( "DataProvider " + m_parent.getName() + ": performing initBind()..." );

            // Apply the data filter if necessary.
            if( bFilterChanged )
            {
               // Filtering changes the row set, so paging is reset to the first page before the
               // filter is applied.
               m_dataHandler.firstPage(); // go to first page

               // Apply data filter settings
               // Delegate the filtering based on the data handler being used
               DataFilterSpec filterResidue = m_dataHandler.processDataFilterSpec( ( DataFilterSpec )datafilterCurrent.clone() );

               // filter whatever the data handler left unhandled in memory
               if( !( m_dataHandler instanceof EmptyDataHandler ) && ( filterResidue != null )
                     && ( filterResidue.getEnabledDataFilterItemCount() > 0 ) )
               {
                   // Any enabled filter items left over are applied in memory by wrapping the real
                   // handler. From here on m_dataHandler is the wrapper, and later source changes
                   // discard it.
                   m_dataHandler = new InMemoryDataFilterHandler( m_dataHandler );
                   m_dataHandler.processDataFilterSpec( ( DataFilterSpec )filterResidue.clone());
               }

               // record the last set of filters we applied for comparison to 'dirty' the results
               m_datafilterLastApplied = ( DataFilterSpec )datafilterCurrent.clone();
            }
            // Init the databinding & query - paging already taken care of
            m_dataHandler.initBind();
        }
        catch( DataBoundException e )
        {
            // clean up current datahandler on exception
            m_dataHandler = null;
            // rethrow
            throw e;
        }

   }

   //------------------------------------------------------------------------------
   /**
    * utility method to enable the traversal of a set of rows
    *
    * @return boolean - whether there were any more rows available
    */
   public boolean nextRow()
   {
      if( getDataHandler() == null )
         throw new IllegalStateException( "DataProvider::nextRow() cannot call before initBind()" );

      return getDataHandler().nextRow();
   }

   //------------------------------------------------------------------------------
   /**
    * utility method to determine if a dataField exists with this Name
    *
    * @return boolean - whether the datafield exists
    */
   public boolean hasDataField(String strName)
   {
     if( getDataHandler() == null )
        throw new IllegalStateException( "DataProvider::hasDataField() cannot call before initBind()" );

     return getDataHandler().hasDataField(strName);
   }

   //------------------------------------------------------------------------------
   /**
    * utility method to get a datafield by name
    *
    * @return String - the value of the datafield
    */
   public String getDataField(String strName)
   {
     if( getDataHandler() == null )
        throw new IllegalStateException( "DataProvider::getDataField() cannot call before initBind()" );

     return getDataHandler().getDataField(strName);
   }

   //------------------------------------------------------------------------------
   /**
    * utility method to get a datafield by index
    *
    * @return String - the value of the datafield
    */
   public String getDataField(int nIndex)
   {
     if( getDataHandler() == null )
        throw new IllegalStateException( "DataProvider::getDataField() cannot call before initBind()" );

      return getDataHandler().getDataField(nIndex);
   }


   //------------------------------------------------------------------------------
   /**
    * returns the type of the column matching the given key
    *
    * @return int the column type
    */
   public int getColumnType( String strName )
   {
      if( getDataHandler() == null )
         throw new IllegalStateException( "DataProvider::getColumnType() cannot call before initBind()" );

      return getDataHandler().getColumnType( strName );
   }

   //------------------------------------------------------------------------------
   /**
    * returns the type of the column at the given index
    *
    * @return int the column type
    */
   public int getColumnType( int nRow )
   {
      if( getDataHandler() == null )
         throw new IllegalStateException( "DataProvider::getColumnType() cannot call before initBind()" );

      return getDataHandler().getColumnType( nRow );
   }

   //------------------------------------------------------------------------------
   public DataFilterSpec getDataFilterSpec()
   {
      return m_datafilterCurrent;
   }
}
