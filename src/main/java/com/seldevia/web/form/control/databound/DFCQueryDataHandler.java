/*
 * Runs a DQL query through a DFC session and feeds its rows, as arrays of strings, to the
 * inherited data-bound paging and sorting machinery. initBind executes the query, builds the
 * column maps from the collection's attributes plus any named custom attributes, and fills one of
 * two inner caches; it then sorts, applies pending row updates and positions the page. The plain
 * ResultCache stores full rows, while OptimizedResultCache, chosen only when it is enabled and a
 * find-by-id query is set, keeps object ids and reloads full rows per page window with that query.
 * The query leaves custom attribute cells empty, and configured handlers fill them later through a
 * windowed record-set view. m_hashColumns, m_columnNames, m_columnTypes and the cache are state
 * that many methods read, so createColumnMap must run before them.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.DfRuntimeException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.TimeBasedCache;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.databound.filter.DataFilterSpec;
import com.seldevia.web.form.control.databound.filter.DqlDataFilterHandler;
import com.seldevia.web.form.control.databound.filter.DqlSelectAttributesModifier;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.DFCQueryCustomAttributeDataHandler;
import com.seldevia.web.formext.docbase.DocbaseQueryUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.util.DfcUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

public final class DFCQueryDataHandler extends QueryDataHandler {

  /**
   * Answers per docbase whether dm_sysobject defines r_full_content_size. The answer is cached in
   * SessionState under the docbase name, a newline and the attribute name, so the type is
   * inspected only on the first call for that docbase. A DfException is rethrown unchecked.
   */
  public static boolean hasFullContentSizeSupport(IDfSession session)
  {
    Boolean ret = null;
    try
    {
      String docbase = session.getDocbaseName();
      String key = docbase + "\nr_full_content_size";

      ret = (Boolean) SessionState.getAttribute(key);

      if (ret == null)
      {
        // *MAY* have full content size support; need to check
        IDfType docType = session.getType("dm_sysobject");
        int attrIdx = docType.findTypeAttrIndex("r_full_content_size");
        // findTypeAttrIndex returns -1 when the attribute is absent, so any index of zero or more
        // means support.
        ret = (attrIdx > -1);
        SessionState.setAttribute(key, ret);
      }
    } 
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
    
    return ret.booleanValue();
  }
  
  /**
   * Returns the given content size unchanged unless it falls outside the int range and the docbase
   * has full content size support; in that case it loads the object and returns its
   * r_full_content_size string instead.
   */
  private static String toFullContentSize(IDfSession session, String objectId, String fcontentSize)
  {
    String ret = fcontentSize;
    try
    {
      double dd = Double.parseDouble(fcontentSize);
      // The fractional part is dropped, so "3000000000.0" becomes 3000000000, which is at least
      // Integer.MAX_VALUE and triggers the reload; a negative value such as "-1" triggers it too.
      long contentSize = (long)dd;
      if ((contentSize >= Integer.MAX_VALUE || contentSize < 0) 
          && hasFullContentSizeSupport(session))
      {
        IDfPersistentObject obj = session.getObject(new DfId(objectId));
        // Objects that are not sysobjects keep the value passed in.
        if (obj instanceof IDfSysObject)
        {
          IDfSysObject so = (IDfSysObject)obj;
          fcontentSize = so.getString("r_full_content_size");
          ret = fcontentSize;
        }
      }
    } 
    catch (DfException e)
    {
      throw new WrapperRuntimeException(e);
    }
    
    return ret;
  }

  // Static initializer - Load whether Optimized Result Cache should be used
  // or not.
  static {
    // Defaults to true, so a missing bundle or key only traces the error and leaves the optimized
    // cache enabled.
    boolean fromProperties = true;
    try {
      ResourceBundle resourceBundle = ResourceBundle.getBundle("com.seldevia.web.form.control.databound.DataboundProperties");
      String m_useOptimizedResultCache = resourceBundle.getString("useOptimizedResultCache");
      // Boolean.valueOf treats only "true", ignoring case, as true; any other text turns the
      // optimized cache off.
      fromProperties = Boolean.valueOf(m_useOptimizedResultCache);
    } catch (Exception ex) {
      Trace.println("Error : " + ex);
    }
    // The field is declared further down without an initializer, so this assignment is the value
    // it keeps.
    s_useOptimizedResultCache = fromProperties;
  }

  public DFCQueryDataHandler(IDfSession dfcSession, String strQuery)
  {
    // The query is also remembered as the unfiltered query, so processDataFilterSpec can rebuild
    // filters from it rather than from an already filtered query.
    super(null, strQuery);
    m_strUnfilteredQuery = strQuery;
    // setDfSession rejects a null session with IllegalArgumentException.
    setDfSession(dfcSession);
  }

  public DFCQueryDataHandler(IDfSession dfcSession, String strQuery, String[] arrCustomAttrs)
  {
    super(null, strQuery);
    m_strUnfilteredQuery = strQuery;
    setDfSession(dfcSession);
    setCustomAttributesInQuery(arrCustomAttrs);
  }

  /**
   * Constructs a DFCQueryDataHandler.
   * 
   * @param dfcSession
   *          The IDfSession to use for querying.
   * @param strQuery
   *          The query to execute.
   * @param strFindByIDQuery
   *          The "find-by-id" query that can be used to fetch data for
   *          particular object Ids.
   * @param arrCustomAttrs
   *          An array of custom/virtual attribute names that exist in the query
   */
  public DFCQueryDataHandler(IDfSession dfcSession, String strQuery, String strFindByIDQuery,
      String[] arrCustomAttrs) {
    // Chaining sets the session, query and custom attributes before the find-by-id query, which
    // initResultCache later checks when it picks the cache type.
    this(dfcSession, strQuery, arrCustomAttrs);
    setFindByIDQuery(strFindByIDQuery);
  }

  // Use Optimized Result Cache (ORC).
  private static boolean s_useOptimizedResultCache;

  /**
	 * @throws DataBoundException
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void initBind() throws DataBoundException
	{
		// Binds in a fixed order. The query and caches are rebuilt only on the first bind or on
		// refresh, and sorting happens only when not yet sorted or on refresh. Pending row updates
		// are then applied to the cached rows, the current page is set through the cache and the
		// first row is read. The finally block clears the refresh flag even when binding throws.
		try
		{
			// initialize query and column maps from results
			if (m_cache == null || m_bRefresh)
			{
				// The column map must be built from the freshly executed collection before the
				// cache is initialized, because the cache reads row cells by column position.
				try
				{
					// validate state
					if (m_session == null || m_strQuery == null
							|| m_strQuery.length() == 0)
						throw new DataBoundException("DFCQueryDataHandler::initBind() Connection or Query not set!");

					// create the collection with a batch size of the cache size
					queryCollection(m_iCacheSize);

					// create column map based on collection attribute names
					// and data type
					createColumnMap();

					// On refresh the current page is kept, so the user stays on the same page
					// after re-querying; a fresh bind starts on the first page.
					if (!m_bRefresh)
					{
						// always start with page 0
						m_iCurrentPage = 0;
					}

					// init the cache
					initResultCache();

					// if the cache is not of the optimized result cache type
					// and the sort column is a custom attribute, then fetch
					// the values of the custom attributes of all records so
					// that they can be sorted.
					if (!(m_cache instanceof OptimizedResultCache))
					{
						// For the plain cache, custom values of all cached rows are fetched now so
						// that sorting on a custom column compares filled cells instead of nulls;
						// the optimized cache loads them inside its own sort.
						if ((!m_bSorted || m_bRefresh)
								&& (m_strSortColumnName != null)
								&& (isSortingOnCustomAttribute()))
						{
							getAllCustomAttributeValues();
						}
					}
				} catch (DfException e)
				{
					// Cached results and the open collection are discarded before the error is
					// rethrown as DataBoundException carrying only the DFC message.
					clearResults();
					closeResultSet();
					throw new DataBoundException(
							"DFCQueryDataHandler::initBind() Error executing query: "
									+ e.getMessage());
				}
			}

			// if requested sort column is specified and has not been sorted yet
			// then sort the returned results
			if (!m_bSorted || m_bRefresh)
			{
				// m_hashColumns stores 1-based column positions, which is the form m_cache.sort
				// receives; a sort column name missing from the map leaves the results unsorted
				// and m_bSorted false.
				if (m_strSortColumnName != null)
				{
					// get column index
					Integer IColumn = (Integer) m_hashColumns
							.get(m_strSortColumnName);
					if (IColumn != null)
					{
						// sort results on given column
						// (uses SortMode if supplied)
						m_cache.sort(IColumn.intValue(), m_iSortDir, m_iSortMode);
						// After a sort, paging is reset, and m_bSorted stops later binds from
						// sorting again unless a refresh is requested.
						resetPaging();
						m_bSorted = true;
					}
				}
			}

			// Pending updates are applied once and then dropped, together with the old-to-new id
			// map.
			if (m_updateIds != null)
			{
				updateObjectRowsImpl(m_updateIds);
				m_updateIds = null;
				m_updateIdsOld2New = null;
			}

			// The page number returned by the cache replaces the requested one, and the row
			// counter restarts before nextRow reads the first row of that page.
			m_iCurrentPage = m_cache.setPage(m_iCurrentPage);
			m_iRowCounter = 0;
			nextRow();
		}
		finally
		{
			m_bRefresh = false;
		}
	}
    
  public void setDfSession(IDfSession dfcSession)
  {
    if (dfcSession == null)
      throw new IllegalArgumentException("IDfSession cannot be null!");

    m_session = dfcSession;
  }

  // Set of custom attribute names, for fast lookup.
  private Set m_setCustomAttrs = null;

  /**
   * Copies the caller's array so later changes to it do not alter the columns, and fills a set
   * that setCustomAttributeValue uses to reject writes to non-custom columns. A null or empty
   * array leaves an empty list. Clearing the handler list makes getCustomAttrDataHandlers filter
   * the configured handlers again on next use.
   */
  public synchronized void setCustomAttributesInQuery(String[] arrCustomAttrs)
  {
    if ((arrCustomAttrs != null) && (arrCustomAttrs.length > 0))
		{
      m_arrCustomAttrs = new String[arrCustomAttrs.length];
      System.arraycopy(arrCustomAttrs, 0, m_arrCustomAttrs, 0, arrCustomAttrs.length);
      m_setCustomAttrs = new HashSet(7);
      for (int i = 0; i < arrCustomAttrs.length; i++)
			{
        m_setCustomAttrs.add(arrCustomAttrs[i]);
      }
    }
    else
		{
      m_arrCustomAttrs = new String[0];
    }
    
    // Custom attribute list has changed, empty custom attribute handler list
    m_customAttrDataHandlers = null;
  }

  public String[] getCustomAttributesInQuery()
  {
    String[] arrCustomAttrs = null;
    if (m_arrCustomAttrs != null)
    {
      // A copy is returned, so callers cannot change the custom attribute list through it.
      arrCustomAttrs = (String[])m_arrCustomAttrs.clone();
    }
    return arrCustomAttrs;
  }

  /**
   * Object ids whose rows are updated on the next bind.
   */
  private List m_updateIds = null;

  /**
   * Pass in a list of object id's and the next time this data handler is
   * rebound, these objects will be updated.
   * 
   * @param updateIds
   *          - a list of object id's
   */
  public void updateObjectRows(List updateIds)
  {
    // The list is kept by reference, and updateObjectRowsImpl removes entries from it as they are
    // matched, so the caller's list is consumed on the next bind.
    m_updateIds = updateIds;
  }

  /**
   * Pass in a list of object id's and a map of old to new object id's and the
   * next time this data handler is rebound, these objects will be updated.
   * 
   * @param updateIds
   *          - a list of object id's
   * @param updateIdsOld2New
   *          - a map from old to new object id
   */
  public void updateObjectRows(List updateIds, Map updateIdsOld2New )
  {
    m_updateIds = updateIds;
    m_updateIdsOld2New = updateIdsOld2New;
  }

  /**
   * Map from old to new object ids for the rows to update.
   */
  private Map m_updateIdsOld2New = null;

  /**
   * Returns the value of the given column in the current row, fetching the
   * custom attribute values of the next block if the value is missing.
   */
  public String getDataField(String columnName) throws DataBoundException
  {
    String value;
    
    // Custom attribute cells stay null until their handlers run. A null value therefore triggers a
    // fetch for the block starting at the cursor, and the read is retried once. Fetched blocks
    // have their null custom cells replaced by empty strings, so they are not fetched again.
    value = super.getDataField(columnName);
    
    if (value == null)
    {
      getNextBlockCustomAttributeValues();
      value = super.getDataField(columnName);
    }
    // get full-content-size when:
    // - the r_full_content_size attribute is not in table definition; AND
    // - the field to be retrieved is r_content_size
    // - AND the content-size does not fit into an int
    // - AND we have full-content-size support for the datamodel
    if (!m_hashColumns.containsKey("r_full_content_size") 
    					&& columnName.equals("r_content_size"))
    {
      // Reading r_object_id goes through this same method, which does not recurse further because
      // that column is not r_content_size.
      String objectId = getDataField("r_object_id");
      if (objectId != null && objectId.length() > 0)
      {
        value = toFullContentSize(this.m_session,objectId, value);
      }
    }
    
    return value;
  }

  /**
   * Resolves a column's DFC data type. r_content_size is reported as double when full sizes are
   * supported, because toFullContentSize may return values beyond the int range. Other columns
   * come from the parent, and an undefined custom column is resolved against the type of the
   * current row.
   */
  public int getColumnType(String columnName)
  {
    int type;

    // r_content_size is reported as double when full content size is supported
    if (columnName.equals("r_content_size") && hasFullContentSizeSupport(m_session))
    {
      type = IDfType.DF_DOUBLE;
    }
    else
    {
      type = super.getColumnType(columnName);

      // undefined (custom) column: look the attribute up on the type of the current row
      if (type == IDfType.DF_UNDEFINED)
      {
        // String is the fallback when no row type is known, the type lacks the attribute, or the
        // lookup fails.
        type = IDfType.DF_STRING;
        String typeName = getTypeNameForCurrentRow();
        try
        {
          IDfType dfType = null;
          if (typeName != null)
          {
            dfType = m_session.getType(typeName);
          }
          if (dfType != null && dfType.findTypeAttrIndex(columnName) != -1)
          {
            type = dfType.getTypeAttrDataType(columnName);
            // The resolved type is recorded for the column. It comes from whichever row is
            // current, so rows of other types share it.
            updateColumnType(columnName, type);
          }
        }
        catch (DfException e) { }
        catch (DfRuntimeException e)
        {
          type = IDfType.DF_STRING;
        }
      }
    }

    return type;
  }

  /**
   * Prefers the r_object_type column of the current row and otherwise derives the type from the
   * r_object_id value through TypeUtil.
   */
  private String getTypeNameForCurrentRow()
  {
    String typeName;
    if ((Integer) m_hashColumns.get(OBJECT_TYPE_FIELD) == null)
    {
      typeName = TypeUtil.getObjectType(getDataField(OBJECT_ID_FIELD));
    }
    else
    {
      typeName = super.getDataField(OBJECT_TYPE_FIELD);
    }
    return typeName;
  }

  /**
   * Finds the column by name ignoring case; an unknown name changes nothing.
   */
  private void updateColumnType(String columnName, int type)
  {
    int colIdx = -1;
    for (int i = 0; i < m_columnNames.length; i++)
    {
      if (m_columnNames[i].equalsIgnoreCase(columnName))
      {
        colIdx = i;
        break;
      }
    }

    if (colIdx != -1)
    {
      m_columnTypes[colIdx] = type;
    }
  }

  /**
   * Converts one attribute of a typed object to the string form stored in cache rows. Repeating
   * values are joined with commas, times become milliseconds since the epoch, and a missing value
   * ends up as an empty string rather than null.
   */
  protected String getValue(IDfTypedObject typedObject, String strAttr, int iAttrDataType, boolean bRepeating, boolean throwOnInvalid) throws DfException
  {
    String value = null;

    if (bRepeating)
    {
			if (iAttrDataType == IDfType.DF_TIME)
      {
        // Each non-null repeating time is written followed by a comma, so dates of 1000 and 2000
        // ms give "1000,2000," with a trailing comma; if every value is a null date the result is
        // empty.
        StringBuffer sbValue = new StringBuffer(512);
        int iCount = typedObject.getValueCount(strAttr);
        for (int j = 0; j < iCount; j++)
        {
          IDfTime dfTime = typedObject.getRepeatingTime(strAttr, j);
          if (dfTime != null && !dfTime.isNullDate())
          {
            value = new Long(dfTime.getDate().getTime()).toString();
						sbValue.append(value).append(",");
          }
        }

        if (sbValue.length() > 0)
          value = sbValue.toString();
				else
					value = null;
			}
      else
      {
				value = typedObject.getAllRepeatingStrings(strAttr, ",");
      }
		}
    else
    {
      switch (iAttrDataType)
      {
				case IDfType.DF_TIME:
					IDfTime dfTime = typedObject.getTime(strAttr);
					if (dfTime != null && !dfTime.isNullDate())
						value = new Long(dfTime.getDate().getTime()).toString();
					break;

				case IDfType.DF_STRING:
					value = typedObject.getString(strAttr);
					break;

				case IDfType.DF_INTEGER:
					value = Integer.toString(typedObject.getInt(strAttr));
					break;

				case IDfType.DF_BOOLEAN:
					value = (Boolean.valueOf(typedObject.getBoolean(strAttr))).toString();
					break;

				case IDfType.DF_ID:
					IDfId dfId = (IDfId) typedObject.getId(strAttr);
					if (dfId != null)
						value = dfId.toString();
					break;

				case IDfType.DF_DOUBLE:
					double dval = typedObject.getDouble(strAttr);
					// Negative zero also equals 0D, so -0.0 is written as "0.0" instead of the
					// "-0.0" that Double.toString would give.
					if (dval == 0D)
						value = ZERO_POINT_ZERO_STRING;
					else
						value = Double.toString(dval);
					break;

				default:
					// Unknown types throw only when asked; updateRowObject passes false, so such
					// columns become empty strings instead.
					if (throwOnInvalid)
						throw new DataBoundException("Invalid column type returned from query!");
					break;
      }
    }
		// Null becomes "", so query columns in cached rows never hold null, unlike custom columns.
		value = (value == null ? "" : value);
    return value;
  }
  
  /**
   * The optimized cache is used only when it is enabled in the properties and a non-blank
   * find-by-id query was set. Both classes are ResultCache subclasses, so the cast always holds,
   * and init reads the first block.
   */
  protected void initResultCache()
  {
    if ( s_useOptimizedResultCache && m_findByIDQuery != null && m_findByIDQuery.trim().length() > 0) 
    {
      m_cache = new OptimizedResultCache();
    }
    else 
    {
      m_cache = new ResultCache();
    }

    ((ResultCache) m_cache).init();
  }
  
  /**
   * After the parent's cleanup the DFC collection is closed and cleared; a close failure is only
   * traced, so cleanup can proceed.
   */
  protected void closeResultSet()
  {
    super.closeResultSet();
    
    try
    {
      if (m_collection != null)
      {
        m_collection.close();
        m_collection = null;
      }
    } catch (DfException e)
    {
      if (Trace.DATABOUND)
      {
        Trace.println("Error occuring trying to close DFC collection: " + e.getMessage());
      }
    }
  }
  
  /**
   * Builds the column arrays and the name-to-position map: query attributes first, in collection
   * order, then the custom attributes. m_hashColumns stores positions starting at 1, so every
   * lookup subtracts one. For a query selecting r_object_id and object_name with one custom
   * attribute x, the map holds r_object_id to 1, object_name to 2 and x to 3.
   */
  protected void createColumnMap() throws DfException
  {
    // determine number of columns
    int iCustomAttrCount = 0;
    
    String[] customAttrs = this.getCustomAttributesInQuery();

    if ( customAttrs != null ) {
      iCustomAttrCount = customAttrs.length;
    }

    m_iColumnCount = m_collection.getAttrCount() + iCustomAttrCount;

    // create column maps
    m_columnNames = new String[m_iColumnCount];
    m_columnTypes = new int[m_iColumnCount];
    m_bRepeatingAttrColumn = new Boolean[m_iColumnCount];
    m_hashColumns = new HashMap(17, 1);

    // Get attributes designated by the result set
    int iStandardAttrCount = m_iColumnCount - iCustomAttrCount;
    // Attribute details come from a shared time-based cache keyed by docbase and query prefix, so
    // queries that differ only after the where clause reuse one list.
    List cachedAttrInfo = getAttrInfoList(m_session.getDocbaseName(),
      m_strQuery, m_collection, iStandardAttrCount);

    for (int i = 0; i < iStandardAttrCount; i++) 
    {
      AttrInfo ai = (AttrInfo) cachedAttrInfo.get(i);
      String strAttrName = ai.getColumnName();

      m_columnNames[i] = strAttrName;
      m_columnTypes[i] = ai.getColumnType();
      m_bRepeatingAttrColumn[i] = ai.isRepeating();      
      m_hashColumns.put(m_columnNames[i], new Integer(i + 1));
    }

    // Add virtual column names
    if ( customAttrs != null ) {
      for (int i = 0; i < customAttrs.length; i++) 
      {
        String strCustomAttr = customAttrs[i];
        m_columnNames[iStandardAttrCount] = strCustomAttr;
        // undefined type, resolved later in getColumnType()
        m_columnTypes[iStandardAttrCount] = 6;
        m_bRepeatingAttrColumn[iStandardAttrCount] = Boolean.FALSE;
        m_hashColumns.put(strCustomAttr, new Integer(iStandardAttrCount+1));      
        iStandardAttrCount++;
      }
    }
    
    if (Trace.DATABOUND)
    {
      Trace.println("Mapped " + m_hashColumns.size() + " columns.");
    }
  }

  /**
   * On a cache miss the factory reads the attributes from this collection; on a hit the collection
   * is not consulted.
   */
  private static List getAttrInfoList(String docbaseName, String strQuery, IDfCollection collection,
      int iStandardAttrCount)
  {
    String strKey = getQueryKey(docbaseName, strQuery);
    QueryKey key = new QueryKey(strKey, collection, iStandardAttrCount);
    return (List) s_attrCache.get(key);
  }

  // Cache key: docbase name followed by the query up to its where clause
  private static String getQueryKey(String docbaseName, String strQuery)
  {
    String strKey;
    // Only the part before the first " where ", found case-insensitively, is kept; for docbase
    // "db" and "select a from t where b=1" the key is "dbselect a from t".
    int iWhere = strQuery.toLowerCase().indexOf(" where ");
    if (iWhere >= 0)
    {
      strKey = docbaseName + strQuery.substring(0, iWhere);
    }
    else
    {
      strKey = docbaseName + strQuery;
    }
    return strKey;
  }
  
  /**
   * Immutable record of one query column's name, DFC data type and repeating flag.
   */
  private static final class AttrInfo
  {
  	private String m_strColumnName;
  	private int m_iColumnType;
  	private boolean m_bRepeating;
  	
  	public AttrInfo( String strColumnName, int iColumnType, boolean bRepeating )
  	{
  		m_strColumnName = strColumnName;
  		m_iColumnType = iColumnType;
  		m_bRepeating = bRepeating;
  	}
  	
  	public String getColumnName() { return m_strColumnName; }
  	public int getColumnType() { return m_iColumnType; }
  	public boolean isRepeating() { return m_bRepeating; }
  }
  
  /**
   * Cache key whose equality and hash use only the string key; the collection and count are
   * carried along so the factory can build the entry on a miss.
   */
  private final static class QueryKey
  {
    private String m_strKey = null;
    private IDfCollection m_collection = null;
    private int m_iStandardAttrCount = 0;
    
    public QueryKey( String strKey, IDfCollection collection, int iStandardAttrCount )
    {
      m_strKey = strKey;
      m_collection = collection;
      m_iStandardAttrCount = iStandardAttrCount;
    }
    
    public String getKey() { return m_strKey; }
    public IDfCollection getCollection() { return m_collection; }
    public int getStandardAttrCount() { return m_iStandardAttrCount; }
    
    public int hashCode()
    {
      return (m_strKey == null ? 0 : m_strKey.hashCode());
    }
    
    public boolean equals( Object obj )
    {
      boolean bIsEqual = false;
      
      if ( obj instanceof QueryKey )
      {
        QueryKey qk = (QueryKey)obj;
        if ( (m_strKey != null && qk != null) && (qk.getKey() != null) )
        {
          bIsEqual = m_strKey.equals(qk.getKey());
        }
      }
      
      return bIsEqual;
    }
  }

  /**
   * On a cache miss, builds the list of column details by reading the first iStandardAttrCount
   * attributes of the collection held in the key; a DfException becomes DataBoundException.
   */
  private static final class AttrInfoFactory implements TimeBasedCache.IFactory
  {  
    public Object create( Object cacheKey )
    {
      Object attrInfo = null;
      
      try
      {
        QueryKey key = (QueryKey)cacheKey;
        IDfCollection collection = key.getCollection();
        int iStandardAttrCount = key.getStandardAttrCount();
        List alAttrInfo = new ArrayList(iStandardAttrCount);
        AttrInfo ai = null;
        
        for ( int i = 0; i < iStandardAttrCount; i++ ) {
          IDfAttr attr = collection.getAttr(i);
          String strAttrName = attr.getName();
          int iDataType = attr.getDataType();
          boolean bRepeating = attr.isRepeating();
          ai = new AttrInfo(strAttrName, iDataType, bRepeating );
          alAttrInfo.add(ai);
        }
        
        attrInfo = alAttrInfo;
      }
      catch ( DfException dfe ) {
        throw new DataBoundException("DFCQueryDataHandler::create() Unable to get the column details",dfe);
      }
      
      return attrInfo;
    }
  }

  /**
   * Holds the configured handlers whose required attributes are all query columns; it is
   * transient, so it is rebuilt after deserialization.
   */
  private transient List<ICustomAttributeDataHandler> m_customAttrDataHandlers;

  private static List<ICustomAttributeDataHandler> g_customAttributeDataHandlers = null;
  /**
   * Shared across instances; entries map a QueryKey to a list of AttrInfo.
   */
  private static TimeBasedCache s_attrCache = new TimeBasedCache(1200000L, new AttrInfoFactory());

  private String m_findByIDQuery;

  /**
   * Set the find-by-id query to be used.
   * 
   * @param query
   *          The findByID query, e.g.,
   *          "select r_object_id, object_name, r_object_type from dm_document where r_object_id in (FIND_BY_ID_QUERY_TOKEN)"
   */
  public void setFindByIDQuery(String query)
  {
    m_findByIDQuery = query;
    if (Trace.DATABOUND)
    {
      Trace.println("DFCQueryDataHandler# find-by-id query specified: " + m_findByIDQuery);
    }
  }

  // Token to be replaced with comma separated object ids, e.g., "'obj1','obj2'"
  private String m_findByIDQueryToken = "FIND_BY_ID_QUERY_TOKEN";

  /**
   * Specify an alternate "find-by-id" query token, to be used along with the
   * "find-by-id" query.
   * 
   * @param token
   *          the alternate "find-by-id" query token
   */
  public void setFindByIDQueryToken(String token)
  {
    // The token is later passed to String.replaceAll, so it is read as a regular expression.
    m_findByIDQueryToken = token;
  }

  /**
   * Loads the handler classes named in the application configuration once and returns the same
   * unmodifiable list afterwards; synchronized so that concurrent first calls do not load twice.
   * Each class needs a no-argument constructor and must implement ICustomAttributeDataHandler;
   * otherwise loading stops with WrapperRuntimeException.
   */
  public static synchronized List<ICustomAttributeDataHandler> getSystemCustomAttrDataHandlers()
  {
    String CONTEXT_PATH = "application.custom_attribute_data_handlers";
    String DATA_HANDLER_PATH = "custom_attribute_data_handler";

    if (g_customAttributeDataHandlers == null)
    {
      g_customAttributeDataHandlers = new ArrayList<ICustomAttributeDataHandler>();

      Context context = new Context();
      IConfigElement handlers = ConfigService.getConfigLookup().lookupElement(CONTEXT_PATH, context);

      // With no configuration element the list stays empty.
      if (handlers != null)
      {
        Iterator it = handlers.getChildElements(DATA_HANDLER_PATH);
        IConfigElement keyElement;
        String className;

        while (it.hasNext())
        {
          keyElement = (IConfigElement) it.next();
          className = keyElement.getValue();
          try
          {
            Object handler = Class.forName(className).newInstance();
            if (handler instanceof ICustomAttributeDataHandler)
            {
              g_customAttributeDataHandlers.add((ICustomAttributeDataHandler) handler);
            }
            else
            {
              String msg = "Custom attribute data handler class does not implement com.seldevia.web.form.control.databound.ICustomAttributeDataHandler: "
                  + className;
              throw new WrapperRuntimeException(msg);
            }
          } catch (ClassNotFoundException e)
          {
            String msg = "Custom attribute data handler class not found exception: " + className;
            throw new WrapperRuntimeException(msg, e);
          } catch (InstantiationException e)
          {
            String msg = "Custom attribute data handler instantiation error exception: "
                + className;
            throw new WrapperRuntimeException(msg, e);
          } catch (IllegalAccessException e)
          {
            String msg = "Custom attribute data handler illegal access exception: " + className;
            throw new WrapperRuntimeException(msg, e);
          }
        }
      }

      // The list is wrapped only after every configured handler has loaded.
      g_customAttributeDataHandlers = Collections.unmodifiableList(g_customAttributeDataHandlers);
    }

    return g_customAttributeDataHandlers;
  }

  /**
   * The session and collection are transient; after deserialization the collection is null, which
   * cacheNextBlock_NonCustomAttr detects in order to re-run the query.
   */
  private transient IDfSession m_session = null;
  private transient IDfCollection m_collection = null;
  private String[] m_columnNames = null;
  private Boolean[] m_bRepeatingAttrColumn = null;
  private String[] m_arrCustomAttrs = new String[0];
  private static final String ZERO_POINT_ZERO_STRING = "0.0";

  /**
   * Full-row cache: each entry in m_results is a String array holding one value per column, in the
   * order of m_columnNames.
   */
  private class ResultCache extends QueryDataHandler.ResultCache implements Serializable
  {
    public ResultCache() throws DataBoundException
    {
      super();
      // Sized for one block of m_iCacheSize rows.
      m_results = new ArrayList(m_iCacheSize);
    }

    /**
     * Moves the collection to its first row, because cacheNextBlock expects the collection to sit
     * already on the row it caches first. An empty result marks the cache empty and closes the
     * collection.
     */
    protected void init()
    {
      try
      {
        // open the collection up and prime for first get
        if (m_collection.next())
          cacheNextBlock(m_iCacheSize);
        else
        {
          m_bIsEmpty = true;
          closeResultSet();
        }
      } catch (DfException e)
      {
        // close the result set
        closeResultSet();
        throw new DataBoundException(getClass().getName() + e.getMessage(), e);
      }

      // always start with page 0
      resetCursor();
    }
    
    /**
     * 
     * @param row - the row to remove
     */
    public void removeRow(int row)
    {
      // Later rows shift down by one, which updateObjectRowsImpl accounts for.
      m_results.remove(row);
    }

    /**
     * Caches the next block of rows; a block size of -1 reads all remaining rows. In that case, if
     * the sort column is a custom attribute not yet sorted, its values are fetched for every
     * cached row so that sorting has them.
     */
    protected void cacheNextBlock(int iBlockSize) throws DataBoundException
    {
      // m_collection.next() was already called
      // at this point to test m_bNextBlockAvail,
      // so start by caching the first Row to process.
      cacheNextBlock_NonCustomAttr(iBlockSize);

			// all results were cached and the results are not sorted yet, but
      // the sort column is a custom attribute, then have to grab the
      // values of that custom attribute.
      if (!m_bIsEmpty)
			{
        if (iBlockSize == -1)
				{
          if (!m_bSorted && m_strSortColumnName != null)
					{
            if (isSortingOnCustomAttribute())
						{
              getCustomAttributeValues(0, getSize());
            }
          }
        }
      }
    }

    /**
     * Copies rows from the collection into the cache until the block is full or the collection
     * ends, and records in m_bNextBlockAvail whether more rows remain. The collection is closed
     * whenever a non-empty cache finishes a block, so each later block re-executes the query and
     * skips the rows already cached.
     */
    protected void cacheNextBlock_NonCustomAttr(int iBlockSize) throws DataBoundException
    {
      boolean bNextBlockAvail = false;
      int iRowsProcessed;

      if (!m_bIsEmpty)
      {
        try
        {
          // if the collection is null, then we were serialized and
          // need to re-query, to the end of the current block
          if (m_collection == null)
          {
            if (Trace.DATABOUND)
              Trace
                  .println("DFCQueryDataHandler::cacheNextPage() re-querying and walking through collection to row "
                      + getSize());

            // create the collection
            if (iBlockSize == -1)
              queryAllCollection();
            else
              queryCollection(getSize() + iBlockSize);
            // The column map is rebuilt for the new collection before any rows are read.
            createColumnMap();

            // walk through the collection to the last viable row
            // we walk once more than getSize() to handle the initialization of
            // collection
            int iLastPosition = getSize();
            IDfCollection collection = m_collection;
            // The loop calls next up to getSize()+1 times, and the first call reaches row 0; with
            // 50 rows cached, the collection therefore ends on index 50, the first uncached row.
            for (int i = 0; i <= iLastPosition && collection.next(); i++)
              ;
          }

          if (Trace.DATABOUND)
          {
            Trace.println("QueryDataHandler::cacheNextPage() trying to cache next block of results size: "
                + iBlockSize);
          }

          String[] row = null;
          iRowsProcessed = 0;
          // Unpaged caches and a block size of -1 ignore the block limit and read to the end;
          // otherwise the loop stops after iBlockSize rows.
          while (iBlockSize == -1 || iRowsProcessed < iBlockSize || !m_bIsPaged)
          {
            row = getRow(m_collection);
            cacheRow(row);

            iRowsProcessed++;

            // next is called after each cached row, so when the loop stops on a full block the
            // collection already points at an unread row and m_bNextBlockAvail is true.
            bNextBlockAvail = m_collection.next();
            if (!bNextBlockAvail)
              break;
          }
        } catch (DfException e)
        {
          throw new DataBoundException("DFCQueryDataHandler::cacheNextPage() " + e.getMessage(), e);
        } finally
        {
          closeResultSet();
        }
      }
      else
      {
        bNextBlockAvail = false;
      }

      m_bNextBlockAvail = bNextBlockAvail;
    }

    /**
     * Reads one row into an array sized for all columns; the trailing custom attribute cells stay
     * null until handlers fill them.
     */
    protected String[] getRow(IDfCollection dfCollection) throws DfException
    {
      // allocate row mapping to native column size, not user column size
      String[] row = new String[m_iColumnCount];

      int iCustomAttrCount = 0;
      String[] customAttrs = DFCQueryDataHandler.this.getCustomAttributesInQuery();

      if (customAttrs != null)
      {
        iCustomAttrCount = customAttrs.length;
      }

      for (int i = 0; i < (m_iColumnCount - iCustomAttrCount); i++)
        row[i] = DFCQueryDataHandler.this.getValue(dfCollection, m_columnNames[i], m_columnTypes[i],
            m_bRepeatingAttrColumn[i], true);

      return row;
    }
  }

  private transient DqlDataFilterHandler m_dqlModifier = null; // for DQL Security Modifications

  /**
   * Keeps track of the query the client has passed in. In other words, without any of the security clauses in it or modifications
   * for security clauses having been made
   */
  private String m_strUnfilteredQuery = null;

  /**
   * Sets the query and remembers it as the unfiltered query.
   * 
   * @param strQuery
   *          the unfiltered query
   */
  public void setQuery(String strQuery)
  {
    super.setQuery(strQuery);
    m_strUnfilteredQuery = strQuery;
  }

  /**
   * Rebuilds the filtered query from the unfiltered one each time, so repeated filter changes do
   * not stack onto earlier filters.
   */
  protected DataFilterSpec processDataFilterSpec(DataFilterSpec spec)
  {
    if (m_dqlModifier == null)
    {
      m_dqlModifier = new DqlDataFilterHandler();
    }
    
    m_dqlModifier.setQuery(m_strUnfilteredQuery);
    
    /**
     * Create hash sets which contain the names of all repeating and non-repeating attributes
     */
    HashSet hsetRepeatingAttributes = new HashSet();
    HashSet hsetNonRepeatingAttributes = new HashSet();
    // Before the first bind no columns are known and both sets stay empty; a missing repeating
    // flag counts as single-valued.
    if (m_columnNames != null)
    {
      for (int i = 0; i < m_columnNames.length; i++)
      {
        if (m_bRepeatingAttrColumn[i] != null && m_bRepeatingAttrColumn[i].booleanValue())
        {
          hsetRepeatingAttributes.add(m_columnNames[i]);
        }
        else
        {
          hsetNonRepeatingAttributes.add(m_columnNames[i]);
        }
      }
    }
    
    m_dqlModifier.setRepeatingAttributes(hsetRepeatingAttributes);
    m_dqlModifier.setNonRepeatingAttributes(hsetNonRepeatingAttributes);
    
    // The modifier also receives the session. Its resulting query is then set through the parent,
    // so m_strUnfilteredQuery keeps the caller's query.
    DataFilterSpec dfspecRet = m_dqlModifier.setDataFilterSpec(spec, m_session);

    // Call the super's set query since there's no need to keep track of this one
    // we keep track of the unfiltered query, which is what the client passed in originally
    super.setQuery(m_dqlModifier.getQuery());
    return dfspecRet;
  }

  private static final String OBJECT_ID_FIELD = "r_object_id";
  private static final String OBJECT_TYPE_FIELD = "r_object_type";

  /**
   * Window over rows [start, end) of a result cache, through which custom attribute handlers read
   * query values and write custom values. Every row index it takes or returns is an absolute cache
   * index, not an offset into the window.
   */
  private final class CustomAttributeRecordSetView implements ICustomAttributeRecordSet
  {
    private ResultCache m_mainResultCache = null;
    private int m_startRowIndex = -1;
    private int m_endRowIndex = -1;
    
    /**
     * The attributes and values for the key last used with getRow(String[],
     * String[])
     */
    private String[] m_strKeyAttributes = new String[0];
    /** Cache of rows indexed by hash of key attribute values */
    private Map m_rowsByKeyAttributes = null;
    
    public CustomAttributeRecordSetView(ResultCache cache, int startRowIndex, int endRowIndex)
    {
      m_mainResultCache = cache;
      m_startRowIndex = startRowIndex;
      m_endRowIndex = endRowIndex;
    }

    /**
     * Replaces null custom cells in the window with empty strings, so getDataField sees non-null
     * values afterwards even where a handler sets nothing.
     */
    public void initCustomAttributesValues()
    {
      String[] customAttrs = m_arrCustomAttrs;
      if (customAttrs != null && customAttrs.length > 0)
      {
        int[] columnIndexes = new int[customAttrs.length];
        for (int i = 0; i < customAttrs.length; i++)
        {
          String strCustomAttr = customAttrs[i];
          // Every custom attribute is expected in the column map; the stored positions are made
          // 0-based.
          columnIndexes[i] = ((Integer)m_hashColumns.get(strCustomAttr)).intValue() - 1;
        }
        
        for (int rowIdx = m_startRowIndex; rowIdx < m_endRowIndex; rowIdx++)
        {
          String[] row = m_mainResultCache.getRow(rowIdx);
          for (int customAttrIdx = 0; customAttrIdx < customAttrs.length; customAttrIdx++)
          {
            int colIdx = columnIndexes[customAttrIdx];
            if (row[colIdx] == null)
            {
              row[colIdx] = "";
            }
          }
        }
      }
    }
    
    /**
     * Resets the cache of rows indexed by key attributes.
     */
    private void initGetRowIndexCache()
    {
      // Reset the existing cache
      m_strKeyAttributes = new String[0];
    }
    
    /**
     * A window from 40 to 50, for example, has 10 rows.
     */
    public int getCount()
    {
      return m_endRowIndex - m_startRowIndex;
    }

    /**
     * Returns only the query attribute names, which precede the custom ones in m_columnNames;
     * without custom attributes the column array itself is returned.
     */
    public String[] getAttributeNames()
    {
      String[] attrNames = m_columnNames;
      
      if (m_arrCustomAttrs != null && m_arrCustomAttrs.length > 0)
      {
        attrNames = new String[m_columnNames.length - m_arrCustomAttrs.length];
        for (int i = 0; i < attrNames.length; i++)
        {
          attrNames[i] = m_columnNames[i];
        }
      }
      
      return attrNames;
    }

    public String[] getCustomAttributeNames()
    {
      return m_arrCustomAttrs;
    }

    /**
     * Collects the distinct object types in the window, read from the r_object_type column when
     * present and otherwise derived from each row's r_object_id; the order is undefined because a
     * HashSet is used.
     */
    public String[] getRowTypes()
    {
      Set typeSet = new HashSet(7);
      int i = -1;
      int j = -1;
      Integer typeColIndex = (Integer) m_hashColumns.get(OBJECT_TYPE_FIELD);
      if (typeColIndex != null)
      {
        i = typeColIndex.intValue() - 1;
      }
      else
      {
        // When r_object_type is not selected, r_object_id must be, because the type is derived
        // from it.
        j = ((Integer) m_hashColumns.get(OBJECT_ID_FIELD)).intValue() - 1;
      }

      String[] row = null;

      for (int iRow = m_startRowIndex; iRow < m_endRowIndex; iRow++)
      {
        row = m_mainResultCache.getRow(iRow);
      
        String type = null;
        
        if (i != -1)
        {
          type = row[i];
        }
        else
        {
          type = TypeUtil.getObjectType(row[j]);
        }
        
        typeSet.add(type);
      }
      
      String[] types = new String[typeSet.size()];
      typeSet.toArray(types);
      
      return types;      
    }

    /**
     * Values are returned in window order, index 0 being the first window row. An unknown
     * attribute gives an array of nulls as long as the window, and a null name gives an empty
     * array.
     */
    public String[] getAttributeValues(String attrName)
    {
      if (attrName == null)
      {
        return new String[0];
      }
      
      int index = -1;
      Integer colIndex = (Integer) m_hashColumns.get(attrName);
      if (colIndex != null)
      {
        index = colIndex.intValue() - 1;
      }

      String[] values = new String[this.getCount()];
      for (int iRow = m_startRowIndex; iRow < m_endRowIndex; iRow++)
      {
        String value = null;
        if (index != -1)
        {
          String[] row = m_mainResultCache.getRow(iRow);
          value = row[index];
        }
        values[iRow-m_startRowIndex] = value;
      }

      return values;
    }

    /**
     * Returns the absolute indexes of rows whose type equals the given type or is a subtype of it;
     * a row whose type cannot be looked up is left out.
     */
    public int[] getRowsOfType(String type)
    {
      List rowsList = new ArrayList(this.getCount());
      
      int i = -1;
      int j = -1;
      Integer typeColIndex = (Integer) m_hashColumns.get(OBJECT_TYPE_FIELD);
      if (typeColIndex != null)
      {
        i = typeColIndex.intValue() - 1;
      }
      else
      {
        j = ((Integer) m_hashColumns.get(OBJECT_ID_FIELD)).intValue() - 1;
      }

      String[] row = null;

      for (int iRow = m_startRowIndex; iRow < m_endRowIndex; iRow++)
      {
        row = m_mainResultCache.getRow(iRow);

        String t = null;
        
        if (i != -1)
        {
          t = row[i];
        }
        else
        {
          t = TypeUtil.getObjectType(row[j]);
        }
        
        if (t.equals(type))
        {
          rowsList.add(new Integer(iRow));
        }
        else
        {                
          try
          {
            IDfSession session = m_session;
            IDfType dfType = session.getType(t);
            
            if (dfType != null)
            {
              if (dfType.isSubTypeOf(type))
              {
                rowsList.add(new Integer(iRow));
              }
            }
          } 
          catch (DfException e) { }
        }      
      }
      
      int[] rows = new int[rowsList.size()];
      
      for (int iRow = 0; iRow < rows.length; iRow++)
      {
        rows[iRow] = ((Integer)rowsList.get(iRow)).intValue();
      }
      
      return rows;
    }

    /* (non-Javadoc)
     * @see com.seldevia.web.form.control.databound.ICustomAttributeRecordSet#getRow(java.lang.String, java.lang.String)
     */
    public int getRow(String attributeName, String attributeValue)
    {
      // Re-index the rows unless they are indexed by this single attribute already
      if (m_strKeyAttributes.length != 1 || !m_strKeyAttributes[0].equals(attributeName))
      {
        // The index maps each value to the last row holding it, so with duplicates the later row
        // wins; rows with a null value are not indexed. It is rebuilt only when the key attribute
        // changes, so it reflects the rows as they were when it was built.
        m_strKeyAttributes = new String[] {attributeName};
        m_rowsByKeyAttributes = new HashMap(this.getCount());
        int colIdx = ((Integer)m_hashColumns.get(attributeName)).intValue() - 1;

        for (int iRow = m_startRowIndex; iRow < m_endRowIndex; iRow++)
        {
          String k = m_mainResultCache.getRow(iRow)[colIdx];
          if (k != null)
          {
            m_rowsByKeyAttributes.put(k, new Integer(iRow));
          }
        }
      }

      // A value that is not present, including null, gives -1.
      Integer rowIndex = (Integer)m_rowsByKeyAttributes.get(attributeValue);

      if (rowIndex != null)
      {
        return rowIndex.intValue();
      }

      return -1;
    }
    
    /* (non-Javadoc)
     * @see com.seldevia.web.form.control.databound.ICustomAttributeRecordSet#getRow(java.lang.String[], java.lang.String[])
     */
    public int getRow(String[] attributeNames, String[] attributeValues)
    {
      boolean needsReindexing = false;
      
      // Check to see if attributes to retrieve row happen to be indexed already.
      if (attributeNames.length == m_strKeyAttributes.length)
      {
        for (int i = 0; i < attributeNames.length; i++)
        {
          if ( !m_strKeyAttributes[i].equals(attributeNames[i]) )
          {
            needsReindexing = true;
            break;
          }
        }
      }
      else
      {
        needsReindexing = true;
      }

      // Set up cache of rows indexed by specified key values.
      if (needsReindexing == true)
      {
        // The index key joins a row's values with '|', so values "a" and "b" give "a|b". The
        // lookup key is built the same way from attributeValues, so the name and value arrays must
        // be in the same order.
        m_strKeyAttributes = attributeNames;
        m_rowsByKeyAttributes = new HashMap(this.getCount());
        String[] keys = new String[attributeNames.length];
        int[] indexes = new int[attributeNames.length];
        
        for (int j = 0; j < indexes.length; j++)
        {
          int colIdx = ((Integer)m_hashColumns.get(attributeNames[j])).intValue() - 1;
          indexes[j] = colIdx;
        }
        
        // Index rows for key values of attributeNames
        for (int iRow = m_startRowIndex; iRow < m_endRowIndex; iRow++)
        {
          String[] row = m_mainResultCache.getRow(iRow);
          
          for (int j = 0; j < indexes.length; j++)
          {
            String k = row[indexes[j]];
            keys[j] = k;
          }
          
          String reindexKey = generateRowCacheKey(keys);
          m_rowsByKeyAttributes.put(reindexKey, new Integer(iRow));
        }
      }
      
      String lookupKey = generateRowCacheKey(attributeValues);
      Integer rowIndex = (Integer)m_rowsByKeyAttributes.get(lookupKey);
      
      if (rowIndex != null)
      {
        return rowIndex.intValue();
      }
      
      return -1;
    }

    
    /**
     * Returns the absolute indexes of all rows whose cell equals attrValue exactly; a null cell
     * never matches. Unlike getRow, it builds no index and scans the window on each call.
     */
    public int[] getRows(String attrName, String attrValue)
    {
      List rowsList = new ArrayList(this.getCount());

      int[] indexes = new int[1];
      indexes[0] = ((Integer) m_hashColumns.get(attrName)).intValue() - 1;

      for (int iRow = m_startRowIndex; iRow < m_endRowIndex; iRow++)
      {
        String val = null;
        String[] row = m_mainResultCache.getRow(iRow);

        int j = 0;
        boolean match = true;
        while (j < indexes.length && match)
        {
          val = row[indexes[j]];

          if (!attrValue.equals(val))
          {
            match = false;
            break;
          }

          j++;
        }

        if (match)
        {
          rowsList.add(new Integer(iRow));
        }
      }

      int[] ret = new int[rowsList.size()];
      for (int i = 0; i < ret.length; i++)
      {
        ret[i] = ((Integer) rowsList.get(i)).intValue();
      }

      return ret;
    }

    /**
     * A row matches only when every listed attribute equals its value; names and values are paired
     * by position.
     */
    public int[] getRows(String[] attrNames, String[] attrValues)
    {
      List rowsList = new ArrayList(this.getCount());

      int[] indexes = new int[attrNames.length];
      for (int i = 0; i < indexes.length; i++)
      {
        int colIdx = ((Integer) m_hashColumns.get(attrNames[i])).intValue() - 1;
        indexes[i] = colIdx;
      }

      for (int iRow = m_startRowIndex; iRow < m_endRowIndex; iRow++)
      {
        String val = null;
        String[] row = m_mainResultCache.getRow(iRow);

        int j = 0;
        boolean match = true;
        while (j < attrValues.length && match)
        {
          val = row[indexes[j]];

          if (!attrValues[j].equals(val))
          {
            match = false;
            break;
          }

          j++;
        }

        if (match)
        {
          rowsList.add(new Integer(iRow));
        }
      }

      int[] ret = new int[rowsList.size()];
      for (int i = 0; i < ret.length; i++)
      {
        ret[i] = ((Integer) rowsList.get(i)).intValue();
      }

      return ret;
    }

    /**
     * record is an absolute cache index, as returned by the getRow and getRows methods.
     */
    public String getAttributeValue(int record, String attrName)
    {
      Integer idx = ((Integer) m_hashColumns.get(attrName));
      String[] row = m_mainResultCache.getRow(record);
      String value = row[idx.intValue() - 1];
      return value;
    }
    
    

    /**
     * Only columns named as custom attributes may be written; any other name throws, so handlers
     * cannot overwrite query values.
     */
    public void setCustomAttributeValue(int record, String attrName, String value)
    {
      if (m_setCustomAttrs != null && m_setCustomAttrs.contains(attrName))
      {
        String[] row = m_mainResultCache.getRow(record);
        Integer idx = ((Integer) m_hashColumns.get(attrName));
        row[idx.intValue() - 1] = value;        
      } 
      else
      {
        throw new WrapperRuntimeException("Attempt to set non custom attribute value");
      }      
    }
    
    /**
     * Joins the keys with '|' and needs at least one key.
     */
    private final String generateRowCacheKey(String[] keys)
    {
      StringBuffer buf = new StringBuffer(128);
      buf.append(keys[0]);
      for ( int i = 1; i < keys.length; i++ )
      {
        buf.append('|');
        buf.append(keys[i]);
      }
      
      return buf.toString();
    }

  }

  /**
   * Builds a view over the row range, blanks its null custom cells and resets its row index, then
   * lets each handler, in list order, fill values through the session and view.
   */
  private void getCustomAttributeValues(int startRowIndex, int endRowIndex, List listCustomAttrHandlers)
      throws DataBoundException
  {
    ResultCache cache = (ResultCache) m_cache;
    CustomAttributeRecordSetView view = new CustomAttributeRecordSetView(cache, startRowIndex,
        endRowIndex);
    view.initCustomAttributesValues();
    view.initGetRowIndexCache();

    for (int i = 0; i < listCustomAttrHandlers.size(); i++)
    {
      ICustomAttributeDataHandler handler = (ICustomAttributeDataHandler) listCustomAttrHandlers.get(i);
      handler.getData(m_session, view);
    }
  }

  /**
   * Uses the handlers that apply to the current columns.
   */
  private void getCustomAttributeValues(int startRowIndex, int endRowIndex) throws DataBoundException
  {
    List listCustomAttrHandlers = getCustomAttrDataHandlers();
    getCustomAttributeValues(startRowIndex, endRowIndex, listCustomAttrHandlers);
  }

  /**
   * Covers every row currently cached.
   */
  private void getAllCustomAttributeValues() throws DataBoundException
  {
    getCustomAttributeValues(0, m_cache.getSize());
  }

  /**
   * Fetches custom values from the cursor to the end of the current block; with the cursor at 40,
   * a cache size of 25 and 50 cached rows, that is rows 40 to 49. The optimized cache stops at the
   * end of its loaded window instead.
   */
  private void getNextBlockCustomAttributeValues() throws DataBoundException
  {
    int startRowIndex = m_cache.getCursor();
    int endRowIndex = -1;

    if (m_cache instanceof OptimizedResultCache)
    {
      endRowIndex = Math.min(((OptimizedResultCache) m_cache).m_dataCacheToIndex, m_cache.getSize());
    } else
    {
      endRowIndex = (startRowIndex + m_iCacheSize < m_cache.getSize() ? startRowIndex
          + m_iCacheSize : m_cache.getSize());
    }
    getCustomAttributeValues(startRowIndex, endRowIndex);
  }

  /**
   * Refreshes the cached rows whose r_object_id is in the list. Each matched id is removed, so it
   * updates at most one row, a null id is dropped, and scanning stops once the list is empty.
   */
  private void updateObjectRowsImpl(List updateIds)
  {
    int i = -1;
    for (int j = 0; j < m_columnNames.length; j++)
    {
      String name = m_columnNames[j];
      if (name.equalsIgnoreCase(OBJECT_ID_FIELD))
      {
        i = j;
        break;
      }
    }

    // Without an r_object_id column no row can be matched and nothing is updated.
    if (i != -1)
    {
      ResultCache cache = (ResultCache) m_cache;

      int rowsToGo = cache.getSize();

      String objectId;
      String[] row = null;
      for (int j = 0; j < rowsToGo && updateIds.size() != 0; j++)
      {
        row = cache.getRow(j);

        objectId = row[i];
        int k = 0;
        while (k < updateIds.size())
        {
          String updateId = (String) updateIds.get(k);

          if (updateId == null)
          {
            updateIds.remove(k);
            break;
          }

          if (updateId.equals(objectId))
          {
            try
            {
							// remap old object id to new id.
              if ((m_updateIdsOld2New != null)
                  && m_updateIdsOld2New.containsKey(objectId))
              {
                // The row is reloaded from the new object, and its r_object_id cell is set to the
                // new id.
                objectId = (String) m_updateIdsOld2New.get(objectId);
              }

              updateRowObject(objectId, row);
            } catch (DfException dfe)
            {
              // this assumes the object is deleted and we remove from
              // the cache
              cache.removeRow(j);
              // After the row is removed the next one moves into position j, so j is stepped back
              // and the row count reduced in order to visit it.
              rowsToGo--;
              j--;
            }
            updateIds.remove(k);
            break;
          }

          k++;
        }
      }
    }
  }

  /**
   * Loads the object once and rewrites each cell from it, using the same string conversion as the
   * query rows.
   */
  private void updateRowObject(String objectId, String[] row) throws DfException
  {
    // I could cache these, but they are changing so I would have
    // to negotiate currency. It is just easier to get them once
    // per object id and get all of the needed row pieces.
    IDfPersistentObject obj = m_session.getObject(new DfId(objectId));
    String value = null;
    String name = null;
    int type;
    boolean isRepeating;
    for (int k = 0; k < row.length; k++)
    {
      try
      {
        name = m_columnNames[k]; 
        if (name.equalsIgnoreCase(OBJECT_ID_FIELD))
        {
          value = objectId;
				}
        else
        {
          // An attribute the object lacks, such as a custom one, throws DfException and leaves
          // that cell unchanged.
          type = obj.getAttrDataType(name);
          isRepeating = obj.isAttrRepeating(name);
          value = getValue(obj, name, type, isRepeating, false);
        }

        row[k] = value;
      } catch (DfException dfe)
      {
        // here we know that the attribute is probably virtual, so
        // we just ignore it
      }
    }
  }

  /**
   * Runs the current query with a batch size one larger than requested, for example 26 for a cache
   * size of 25.
   */
  private void queryCollection(int batchSize) throws DfException
  {
    IDfQuery query = DfcUtils.getClientX().getQuery();
    query.setBatchSize(batchSize+1);
    query.setDQL(m_strQuery);
    m_collection = query.execute(m_session, 0);
  }

  /**
   * Runs the query without setting a batch size; used when all rows are to be read.
   */
  private void queryAllCollection() throws DfException
  {
    IDfQuery query = DfcUtils.getClientX().getQuery();
    query.setDQL(m_strQuery);
    m_collection = query.execute(m_session, 0);
  }

  /**
   * Determines whether the sort column is one of the custom attributes. With
   * non custom attributes, the values are already part of the value set for
   * that row; custom attribute values have to be fetched separately.
   * 
   * @return true when the sort column is a custom attribute
   */
  private boolean isSortingOnCustomAttribute()
  {
    boolean res = false;

    // Matching is exact and case-sensitive against the custom attribute names.
    if ((m_strSortColumnName != null) )
    {
      int ilength = ((m_arrCustomAttrs != null) ? m_arrCustomAttrs.length : 0);
      for (int i = 0; i < ilength; i++)
      {
        if (m_strSortColumnName.equals(m_arrCustomAttrs[i]))
        {
          res = true;
          break;
        }
      }
    }

    return res;
  }
  
  /*************************************************************************
   * Optimized Result Cache Method Area
   *************************************************************************/

  private List<ICustomAttributeDataHandler> getCustomAttrDataHandlers()
  {
    // A handler applies only when every attribute it requires is a column of the current query,
    // and a handler requiring no attributes always applies. The result is kept until
    // setCustomAttributesInQuery clears it, so the column map must exist before the first call.
    if (m_customAttrDataHandlers == null) 
    {
      List handlers = getSystemCustomAttrDataHandlers();
      m_customAttrDataHandlers = new ArrayList<ICustomAttributeDataHandler>();
      ICustomAttributeDataHandler handler = null;
      for (int i = 0; i < handlers.size(); i++ )
      { 
        handler = (ICustomAttributeDataHandler)handlers.get(i);
        String[] attrs = handler.getRequiredAttributes();
        boolean isApplicable = true;
        for (int j = 0; attrs != null && j < attrs.length; j++) 
        {
          if (m_hashColumns.get(attrs[j]) == null) 
          {
            isApplicable = false;
            break;
          }          
        }
        
        if(isApplicable)
        {
        	m_customAttrDataHandlers.add(handler);
        }
      }
    }
    
    return m_customAttrDataHandlers;
  }
  
  /**
   * Keeps only object ids in m_results and full rows for a window of them in m_dataCache. Rows
   * read by the main query wait in m_newResults and move into the data cache on the next
   * populateDataCache. Rows outside the window are reloaded with the find-by-id query in chunks.
   */
  private class OptimizedResultCache extends ResultCache
  {
    private List m_newResults = new ArrayList();
    private Map m_dataCache = new HashMap();
    
    /**
     * m_dataCacheFromIndex and m_dataCacheToIndex bound the window, start inclusive and end
     * exclusive. m_currentCacheSize is the id count at the last reload, which separates ids
     * already queried from rows still waiting in m_newResults.
     */
    private int m_dataCacheFromIndex = 0;
    private int m_dataCacheToIndex = 0;
    
    private int m_objectIDColumnIndex= -1;
    private int m_currentPageIndex = -1;
    private int m_currentCacheSize = 0;
    
    private OptimizedResultCache()
    {
      super();
    }
    
    /**
     * Sorts by re-running the query for just the object id and the sort column, or for a custom
     * attribute through its handler, so every matching row takes part, not only the cached block.
     * Afterwards m_results holds the sorted ids and the first window is reloaded.
     */
    public void sort(int iColumn, int iSortDir, int iSortMode) 
    {
      List resultSet = null;
      if (isSortingOnCustomAttribute())
      {
        // iColumn is a 1-based column position.
        resultSet = queryCustomAttribute(m_columnNames[iColumn - 1]);
      }
      else
      {
        resultSet = queryRegularAttribute(m_columnNames[iColumn - 1]);
      }
      
      // Both partial queries read every matching row, so no further block is requested.
      m_bNextBlockAvail = false; // we have all data
      
      // sort the results
      QuickSort qs = new QuickSort(resultSet, iColumn - 1, DFCQueryDataHandler.this.m_iSortDir == 0, iSortMode);
      qs.sort();

      int size = resultSet.size();
      m_results.clear();
      
      int objectIDColumnIndex = getObjectIDColumnIndex();
      
      for (int i = 0; i < size; i++) 
      {
        String[] row = (String[]) resultSet.get(i);
        m_results.add(row[objectIDColumnIndex]);
      }

      // Buffered rows are dropped because the full rows for the new order are queried again by id.
      m_newResults.clear();
      
      // Setting the snapshot to the full size makes populateDataCache fetch the window by id,
      // since the buffer is now empty.
      m_currentCacheSize = getSize();
      populateDataCache(0, getCachingSize());
      
      if (m_bIsPaged) 
      {
        m_dataCacheFromIndex = 0;
        m_dataCacheToIndex = getCachingSize();
        m_currentPageIndex = -1;
      }
    }
    
    public int setPage(int page) 
    {
      int pageIndex = super.setPage(page);
      // ensureData then loads the page's rows if the current window does not cover them.
      ensureData(pageIndex);
      return pageIndex;
    }
    
    /**
     * Looks up the row by the id at the index. If the row is missing and the index lies outside
     * the current window, the window is reloaded to start at that index. A row missing inside the
     * window is only logged, and null is returned.
     */
    public String[] getRow(int index) 
    {
      String objectID = (String) m_results.get(index);
      String[] row = (String[]) m_dataCache.get(objectID);
      
      // Populate object data cache if necessary
      if (row == null) 
      {
        if (index < m_dataCacheFromIndex || index >= m_dataCacheToIndex) 
        {
          int objectIDsToQuery = getCachingSize();
          m_currentCacheSize = getSize();
          populateDataCache(index, objectIDsToQuery);
          m_dataCacheFromIndex = index;
          m_dataCacheToIndex = index + objectIDsToQuery;
          row = (String[]) m_dataCache.get(objectID);
        }
      }
      
      if (row == null) 
      {
        DfLogger.warn(this, "DFCQueryDataHandler.OptimizedResultCache# Cache data not available for " + objectID, null, null);
      }
      
      return row;
    }
    
    /**
     * Skips the parent's custom attribute fetch on full reads, because this cache fetches custom
     * values in its own sort.
     */
    protected void cacheNextBlock(int iBlockSize) throws DataBoundException 
    {
      cacheNextBlock_NonCustomAttr(iBlockSize);
    }
    
    /**
     * Buffers the full row until populateDataCache places it in the data cache.
     */
    protected void cacheRow(String[] row) 
    {
      int objectIDColumnIndex = getObjectIDColumnIndex();
      m_results.add(row[objectIDColumnIndex]);
      m_newResults.add(row);
    }
    
    /**
     * Computed once and reused; the query must select r_object_id.
     */
    protected synchronized int getObjectIDColumnIndex() 
    {
      if (m_objectIDColumnIndex < 0) 
      {
        m_objectIDColumnIndex = ((Integer) m_hashColumns.get(OBJECT_ID_FIELD)).intValue() - 1;
      }
      return m_objectIDColumnIndex;
    }
    
    /**
     * Splits the ids into chunks of at most 250 per query, so 600 ids run as 250, 250 and 100.
     */
    protected void findByIDs(List idList) 
    {
      if (idList == null || idList.isEmpty()) 
      {
        throw new IllegalArgumentException("idList can not be null or empty.");
      }
      
      final int size = idList.size();
      final int limit = 250;
      
      int offset = 0;
      while(true)
      {
        int actual = size - offset;
        if (actual == 0)
        {
          break;
        }
        
        int limited = Math.min(limit, actual);
        _findByIDs(idList.subList(offset, offset + limited));
        offset += limited;
      }
    }
    
    /**
     * Fills the data cache with the rows found by one find-by-id query, keyed by their
     * r_object_id; ids the query does not return stay missing, which is only traced.
     */
    private void _findByIDs(List idList) 
    {
      if (idList.size() > 250)
      {
        throw new IllegalArgumentException("ID list size(" 
          + idList.size() + ") can not be greater than " + 250);
      }
      String ids = DocbaseQueryUtil.getObjectIdsInClause(idList, 0, idList.size());
      // String.replaceAll treats the token as a regular expression and the id list as a
      // replacement string.
      String query = buildFindByIDQuery(m_findByIDQuery, ids);
      
      IDfQuery _query = DfcUtils.getClientX().getQuery();
      _query.setDQL(query);
      IDfCollection collection = null;
      try 
      {
        collection = _query.execute(m_session, 0);

        int foundCount = 0;
        int objectIDColumnIndex = getObjectIDColumnIndex();
        while (collection.next()) 
        {
          String[] row = getRow(collection);
          String objectID = row[objectIDColumnIndex];
          m_dataCache.put(objectID, row);
          foundCount++;
        }
        
        if (Trace.DATABOUND) 
        {
          if (foundCount != idList.size()) 
          {
            Trace.println("DFCQueryDataHandler.OptimizedResultCache# ResultSet and ID list mismatch. ID list size: " + idList.size() + "; ResultSet size: " + foundCount);
          }
        }
      } 
      catch (DfException ex) 
      {
        throw new DataBoundException("DFCQueryDataHandler.OptimizedResultCache# " + "_findByIDs(...) " + ex.getMessage());
      } 
      finally 
      {
        try 
        {
          if (collection != null) 
          {
            collection.close();
          }
        } 
        catch (Exception ex) 
        {
          DfLogger.error(this, "Failed to close result set", null, ex);
        }
      }
    }
    
    /**
     * Makes sure the rows of the page starting after m_iRowIndex are loaded; an unpaged cache
     * already holds all rows.
     */
    private void ensureData(int pageIndex) 
    {
      if (!m_bIsPaged) 
      {
        // We have already loaded all data
        return;
      }
        
      int assumedIndex = m_iRowIndex + 1;
        
      // If the index of the first row on the page lies inside the cached
      // range, then we have got already data for the page
      if (assumedIndex >= m_dataCacheFromIndex && (assumedIndex + DFCQueryDataHandler.this.m_iPageSize) <= m_dataCacheToIndex) 
      {
        m_currentPageIndex = pageIndex;

        return;
      }
        
      // Now if we are at this point, then that means we need to load the data
      // for a page or adjacent page. Decide whether we are going to load data
      // for a page following the current page or for the current page.
      int objectIDsToQuery = getCachingSize();
        
      // The default data range starts at assumedIndex

      // Let us check what is the direction of the navigation
      if (pageIndex < m_currentPageIndex) 
      {
        // Next page indexed less than current page indexed, which means
        // the user has pressed the previous page button. So we need to load
        // the data preceding the page as well.
        assumedIndex = Math.max(0, assumedIndex - (objectIDsToQuery - DFCQueryDataHandler.this.m_iPageSize));
      }
        
      // When paging backward, the window start moves back so that the window ends with the page;
      // with a caching size of 100, a page size of 10 and the page starting at 200, the window
      // becomes 110 to 209.
      populateDataCache(assumedIndex, objectIDsToQuery);
      m_dataCacheFromIndex = assumedIndex;
      m_dataCacheToIndex = assumedIndex + objectIDsToQuery;
      m_currentPageIndex = pageIndex;
      m_currentCacheSize = getSize();
      
      if (Trace.DATABOUND) 
      {
        Trace.println("DFCQueryDataHandler.OptimizedResultCache# Real data range is " +  m_dataCacheFromIndex + " to " + (m_dataCacheToIndex - 1));
      }
      
      if (Trace.DATABOUND) 
      {
        Trace.println("DFCQueryDataHandler.OptimizedResultCache# " + "currentPageIndex: " +  m_currentPageIndex + "; currentCacheSize: " + m_currentCacheSize + "; dataCache size: " + m_dataCache.size());
      }
    }
    
    /**
     * Clears the data cache and refills it for objectIDsToQuery positions from startIndex.
     * Buffered rows from m_newResults are taken first, offset by m_currentCacheSize because they
     * follow the ids already counted. Positions below m_currentCacheSize are then fetched by id.
     */
    private void populateDataCache(int startIndex, int objectIDsToQuery)
    {
      m_dataCache.clear();
      
      if (!m_newResults.isEmpty()) 
      {
        int newDataCacheStartIndex = 0;
        int objectIDColumnIndex = getObjectIDColumnIndex();
        
        // With m_currentCacheSize at 0 after the first block, a start of 0 takes the buffered rows
        // from their beginning.
        newDataCacheStartIndex = Math.max(startIndex - m_currentCacheSize, 0);
        int newDataCacheEndIndex = newDataCacheStartIndex + objectIDsToQuery;
        
        for (int i = newDataCacheStartIndex; i < newDataCacheEndIndex && i < m_newResults.size(); i++) 
        {
          String[] row = (String[]) m_newResults.get(i);
          String objectID = row[objectIDColumnIndex];
          m_dataCache.put(objectID, row);
        }
        
        // Buffered rows outside the range are discarded with the rest.
        m_newResults.clear();
      }

      // Deal with objectIDs whose data isn't available in the data cache.
      if (startIndex >= m_currentCacheSize) 
      {
        // Data on these objects don't exist in the result cache.
        // No need to query.
        return; 
      }
      
      // Rows already taken from the buffer reduce how many ids are queried; with a start of 0, a
      // count of 50 and an empty buffer, the ids at positions 0 to 49 are fetched, capped by the
      // number of ids.
      List effectiveIDsToQuery = new ArrayList();
      int endIndex = startIndex + objectIDsToQuery - m_dataCache.size();
      
      for (int i = startIndex; i < endIndex && i < this.getSize(); i++) 
      {
        String objectID = (String) m_results.get(i);
        effectiveIDsToQuery.add(objectID);        
      }
      
      if (effectiveIDsToQuery.isEmpty()) 
      {
        return;
      }
      
      if (Trace.DATABOUND) 
      {
        Trace.println("DFCQueryDataHandler.OptimizedResultCache# Populating data from " + startIndex + " to " + (startIndex + objectIDsToQuery - 1));
      }
      
      // Now query all the objects that are required and are not cached yet.
      findByIDs(effectiveIDsToQuery);      
    }
    
    /**
     * The window is never smaller than a page; a cache size of 50 and a page size of 100 give 100.
     */
    private int getCachingSize() 
    {
      return Math.max(m_iCacheSize, DFCQueryDataHandler.this.m_iPageSize);
    }

    private String buildFindByIDQuery(String findByIDQuery, String ids)
    {
      String query = findByIDQuery.replaceAll(m_findByIDQueryToken, ids);
      return query;
    }
    
    /**
     * Runs the main query rewritten to select only the given attributes and returns rows as wide
     * as the full column set, with only those columns filled, so sorting can use normal column
     * positions. Every name must be a mapped column, and the set must not be empty.
     */
    private List<String[]> queryPartialAttributes(Set<String> attrNames) 
    {
      if (attrNames == null || attrNames.isEmpty()) 
      {
        throw new IllegalArgumentException("List<String> attributeNames");
      }

      boolean hasRepeatingAttributes = false;
      List<String> reducedAttrNames = new ArrayList<String>(attrNames);
      int[] columnIndexes = new int[reducedAttrNames.size()];
      int[] attrTypes = new int[reducedAttrNames.size()];
      boolean[] repeats = new boolean[reducedAttrNames.size()];

      for (int i = 0; i < reducedAttrNames.size(); i++) 
      {
        String attrName = (String) reducedAttrNames.get(i);
        columnIndexes[i] = ((Integer) m_hashColumns.get(attrName)).intValue() - 1;
        attrTypes[i] = m_columnTypes[columnIndexes[i]];
        repeats[i] = m_bRepeatingAttrColumn[columnIndexes[i]];
        if (repeats[i]) 
        {
          hasRepeatingAttributes = true;
        }
      }

      IDfQuery query = DfcUtils.getClientX().getQuery();
        
      query.setDQL(buildPartialAttributesQuery(m_strQuery, reducedAttrNames, hasRepeatingAttributes));
        
      IDfCollection collection = null;

      try 
      {
        collection = query.execute(m_session, 0);

        if (collection == null) 
        {
          // Execute yielding no collection gives an empty list.
          return Collections.emptyList();
        } 
        else 
        {
          List<String[]> resultSet = new ArrayList<String[]>();
          String[] row;

          while (collection.next()) 
          {
            row = new String[m_iColumnCount];
            for (int i = 0; i < reducedAttrNames.size(); i++) 
            {
              row[columnIndexes[i]] = getValue(collection, (String) reducedAttrNames.get(i), attrTypes[i], repeats[i], true);            
            }
            
            resultSet.add(row);
          }

          return resultSet;
        }
      }
      catch (DfException ex) 
      {
        throw new DataBoundException(ex);
      } 
      finally 
      {
        if (collection != null) 
        {
          try 
          {
            collection.close();
          } 
          catch (DfException ex) 
          {
            DfLogger.error(this, "Failed to close result set", null, ex);
          }
        }
      }
    }
    
    /**
     * Delegates the rewrite of the select list to DqlSelectAttributesModifier and tells it whether
     * any selected attribute is repeating.
     */
    private String buildPartialAttributesQuery(String query, List<String> selectAttributes, boolean hasRepeatingAttributes)
    {
      DqlSelectAttributesModifier mod = new DqlSelectAttributesModifier();
      mod.setQuery(query);
      mod.setSelectAttributes(selectAttributes, hasRepeatingAttributes);
      return mod.getQuery();
    }
    
    /**
     * Selects the object id and the sort column; sorting on r_object_id itself selects a single
     * column because a set is used.
     */
    private List<String[]> queryRegularAttribute(String attrName) 
    {
      Set<String> selectAttributes = new HashSet<String>(2);
      
      selectAttributes.add(OBJECT_ID_FIELD);
      selectAttributes.add(attrName);
      
      return queryPartialAttributes(selectAttributes);
    }


    /**
     * Returns the first applicable handler whose required attributes include attrName, and falls
     * back to a new DFCQueryCustomAttributeDataHandler when none does.
     */
    private ICustomAttributeDataHandler getCustomDataHandler(String attrName) 
    {
      List handlers = getCustomAttrDataHandlers();
      
      ICustomAttributeDataHandler handler = null;
      String[] names = null;
      
      for (int i = 0; i < handlers.size(); i++) 
      {
        handler = (ICustomAttributeDataHandler) handlers.get(i);
        names = handler.getRequiredAttributes();
        
        for (int j = 0; names != null && j < names.length; j++) 
        {
          if (names[j].equals(attrName)) 
          {
            return handler;
          }
        }
      }

      return new DFCQueryCustomAttributeDataHandler();
    }
    
    /**
     * Loads the id and type of every matching row into m_results and m_dataCache, so the view's
     * getRow finds each row by index, and then runs the chosen handler over all of them to fill
     * the custom column.
     */
    private List<String[]> queryCustomAttribute(String attrName) 
    {
      m_dataCache.clear();
      m_results.clear();
      
      String[] row = null;
      Set<String> selectAttributes = new HashSet<String>(2);
      selectAttributes.add(OBJECT_ID_FIELD);
      selectAttributes.add(OBJECT_TYPE_FIELD);
      
      List<String[]> resultSet = queryPartialAttributes(selectAttributes);
      int size = resultSet.size();
      
      int objectIDColumnIndex = getObjectIDColumnIndex();
      
      for (int i = 0; i < size; i++) 
      {
        row = (String[]) resultSet.get(i);
        String objectID = row[objectIDColumnIndex];
        m_results.add(objectID);
        m_dataCache.put(objectID, row);
      }
      
      ICustomAttributeDataHandler handler = getCustomDataHandler(attrName);
      List<ICustomAttributeDataHandler> handlerList = new ArrayList<ICustomAttributeDataHandler>(1);
      
      handlerList.add(handler);
      getCustomAttributeValues(0, size, handlerList);
      
      // The type column was loaded only for the handler, so it is cleared before the rows are
      // returned for sorting.
      int objectTypeColumnIndex = ((Integer)m_hashColumns.get(OBJECT_TYPE_FIELD)).intValue() - 1;
      Iterator iter = m_dataCache.values().iterator();
      while (iter.hasNext()) 
      {
        ((String[])iter.next())[objectTypeColumnIndex] = null;        
      }

      // Rows come out in the map's order, which the following sort replaces; an id that occurs
      // twice keeps only one row.
      return new ArrayList(m_dataCache.values());
    }
    
  } // End of OptimizedResultCache class
  
} // End of DFCQueryDataHandler class
