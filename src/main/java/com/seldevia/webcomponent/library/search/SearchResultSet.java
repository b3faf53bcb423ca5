/*
 * Exposes full-text search results as a scrollable, JDBC-style result set whose rows are result
 * entries and whose columns are the searched type's attributes plus synthetic columns such as
 * score, source and location. The constructor loads the configured custom attribute data handlers,
 * builds the column list and fetches the results. Callers then move with first, next or setCursor
 * and read values through getObject or getDataField, which resolve each cell from the result
 * entry, the repository object or a handler and cache it per entry. sort builds a second, ordered
 * results set that row lookup prefers. updateObjectRows invalidates cached rows after objects
 * change or disappear, and navigation skips deleted entries.
 */
package com.seldevia.webcomponent.library.search;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfResultEntry;
import com.seldevia.fc.client.search.IDfResultsSet;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.web.form.control.databound.IDataboundParams;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SearchUtil;

import java.sql.ResultSetMetaData;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchResultSet extends ScrollableResultSet
{
  protected static final String NULL_VALUE = "";

  /**
   * When false, Location and LocationFolderPath for repository objects show the entry's source
   * instead of a folder path looked up in the repository.
   */
  private transient boolean m_fetchFolder = true;
  /**
   * Current row, -1 before the first row; next() pre-increments it and setCursor clamps it to at
   * most the result count.
   */
  private transient int m_nRowIdx = -1;
  /**
   * Results in query order; its size bounds navigation even when a sorted view exists.
   */
  private transient IDfResultsSet m_idfAllResultSet;
  /**
   * Ordered copy built by sort(); getResultEntryAt uses it in place of the unsorted set.
   */
  private transient IDfResultsSet m_idfSortedResultSet;
  private transient SearchInfo m_searchInfo;
  /**
   * Per-entry cache from column name to resolved value. Hashtable cannot hold nulls, so only
   * non-null values are kept, and null results are recomputed on each read.
   */
  private transient Hashtable m_hashCachedEntryProperties = new Hashtable(113);
  /**
   * Entries whose object could not be fetched; next() and page collection skip them.
   */
  private transient HashSet m_setDeletedEntry = new HashSet();
  /**
   * Entries whose cached values were dropped by updateObjectRows; their attributes are read from
   * the repository instead of from the search result.
   */
  private transient HashSet m_setModifiedEntry = new HashSet();
  /**
   * Two-way map between result entries and object ids, filled when an entry is first cached and
   * remapped when an object gets a new id.
   */
  private transient Hashtable m_hashEntryByObjectId = new Hashtable(113);
  private transient Hashtable m_hashObjectIdByEntry = new Hashtable(113);
  /**
   * Column name to type code as listed in SearchResultSetMetaData (0 boolean up to 5 double);
   * names missing here are reported as the string code 2.
   */
  private transient Hashtable m_hashAttributeTypes = new Hashtable(150);
  /**
   * Column names in order, where index i holds column i+1; it grows as new attribute names are met
   * while reading values.
   */
  private transient ArrayList m_arrAttributeNames = new ArrayList(150);
  /**
   * Snapshot of the columns before custom attributes, passed to handlers as the base attribute
   * names.
   */
  private transient ArrayList m_arrInitialAttributeNames = null;

  private transient SearchResultSetMetaData m_resultSetMetaData = null;

  public static final String ATTR_URL = "url";
  public static final String ATTR_SOURCE = "Source";
  public static final String ATTR_SCORE = "score";
  public static final String ATTR_LOCATION = "Location";
  public static final String ATTR_LOCATION_FOLDERPATH = "LocationFolderPath";
  public static final String ATTR_LOCATION_URL = "LocationURL";
  public static final String ATTR_DOCBASE_ID = "DocbaseId";
  public static final String ATTR_KEY = "Key";
  public static final String ATTR_THH = "MatchingTerms";
  public static final String THH_SEPARATOR = "\n";

  /**
   * Handlers shared by all instances, loaded once from configuration under the class lock.
   */
  private static transient List s_customAttributeDataHandlers = null;

  /**
   * Custom column names whose values come from the handlers.
   */
  private transient String[] m_arrCustomAttrs = new String[0];
  /**
   * Custom columns never fetched from the repository, so they stay null until a handler supplies
   * them.
   */
  private transient List m_listCustomFakeAttrs = new ArrayList();
  /**
   * Component whose session is passed to the handlers.
   */
  private transient Component m_customAttrOwnerComponent;
  /**
   * Rows gathered per handler run when a single cell misses; see
   * CustomAttributePageSetHandler.setEntries.
   */
  private int m_nPageSize = 1;
  private static final boolean DEBUG = false;

  public SearchResultSet(SearchInfo searchInfo)
  {
    // The placeholder column array is replaced by buildMetaData. m_searchInfo must be set before
    // buildMetaData and prepare, which both read it.
    super(new String[2]);
    m_searchInfo = searchInfo;
    initCustomAttributeDataHandlers();
    buildMetaData();
    prepare();
  }

  public void setFetchFolderInformation(boolean fetch)
  {
    m_fetchFolder = fetch;
  }

  /**
   * Takes the results from the query processor. Without one the results set stays null, and
   * navigation and count methods cannot be used.
   */
  public void prepare() {
    if ((m_searchInfo != null) && (m_searchInfo.getQueryProcessor() != null))
      m_idfAllResultSet = m_searchInfo.getQueryProcessor().getResults();
  }

  /**
   * Builds the column list from the attributes of the query's object type, then appends the
   * synthetic columns, each with its type code: r_object_id as id (3), score as double (5) and the
   * rest as string (2).
   */
  private void buildMetaData()
  {
    try
    {
      String objectType = null;
      objectType = ((IDfQueryBuilder)m_searchInfo.getSmartListDefinition().getQueryDefinition()).getObjectType();
      IDfType type = m_searchInfo.getSearchMetadataMgr().getTypeAssistant(objectType).getType();
      int nCount = type.getTypeAttrCount();
      ArrayList arr = m_arrAttributeNames;
      for (int i = 0; i < nCount; ++i) {
        String attrName = type.getTypeAttrNameAt(i);
        arr.add(attrName);
        m_hashAttributeTypes.put(attrName, new Integer(type.getTypeAttrDataType(attrName)));
      }

      arr.add("r_object_id");
      m_hashAttributeTypes.put("r_object_id", new Integer(3));

      arr.add("summary");
      m_hashAttributeTypes.put("summary", new Integer(2));

      arr.add("score");
      m_hashAttributeTypes.put("score", new Integer(5));

      arr.add("Source");
      m_hashAttributeTypes.put("Source", new Integer(2));

      arr.add("url");
      m_hashAttributeTypes.put("url", new Integer(2));

      arr.add("Location");
      m_hashAttributeTypes.put("Location", new Integer(2));

      arr.add("LocationFolderPath");
      m_hashAttributeTypes.put("LocationFolderPath", new Integer(2));

      arr.add("LocationURL");
      m_hashAttributeTypes.put("LocationURL", new Integer(2));

      arr.add("DocbaseId");
      m_hashAttributeTypes.put("DocbaseId", new Integer(2));

      arr.add("Key");
      m_hashAttributeTypes.put("Key", new Integer(2));

      arr.add("MatchingTerms");
      m_hashAttributeTypes.put("MatchingTerms", new Integer(2));

      // The snapshot is taken once, before custom columns are appended, so it holds only type and
      // synthetic columns.
      if (m_arrInitialAttributeNames == null) {
        m_arrInitialAttributeNames = ((ArrayList)arr.clone());
      }

      // Custom columns known at this point are appended as strings; ones set later are added by
      // setCustomResultAttributes.
      for (int i = 0; i < m_arrCustomAttrs.length; ++i) {
        arr.add(m_arrCustomAttrs[i]);
        m_hashAttributeTypes.put(m_arrCustomAttrs[i], new Integer(2));
      }

      // The inherited column names and the metadata are rebuilt from the list so both agree.
      m_columnNames = new String[arr.size()];
      arr.toArray(m_columnNames);
      m_resultSetMetaData = new SearchResultSetMetaData();
    } catch (DfException e) {
      throw new WrapperRuntimeException(e);
    }
  }

  public void close()
  {
  }

  /**
   * Indexes at or past the result count are set to the count itself, the position after the last
   * row; unlike next(), no deleted entries are skipped here.
   */
  public void setCursor(int nIdx) {
    if (nIdx < m_idfAllResultSet.size())
      m_nRowIdx = nIdx;
    else
      m_nRowIdx = m_idfAllResultSet.size();
  }

  public int getResultsCount()
  {
    return m_idfAllResultSet.size();
  }

  /**
   * Returns null when the entry lacks the attribute, so callers can fall back to the repository; a
   * found attribute with no value becomes an empty string.
   */
  protected Object readObjectAttributeValue(IDfResultEntry entry, String attrName)
  {
    Object value = null;
    IDfAttr attr = null;
    // Lookup failures are treated as a missing attribute.
    try {
      attr = entry.getAttr(attrName);
    } catch (Throwable e) {
    }
    // r_content_size and r_full_content_size stand in for each other, and the name actually found
    // is the one read and registered below.
    if (attr == null) {
      if (attrName.equals("r_content_size")) {
        attr = entry.getAttr("r_full_content_size");
        attrName = "r_full_content_size";
      } else if (attrName.equals("r_full_content_size")) {
        attr = entry.getAttr("r_content_size");
        attrName = "r_content_size";
      }
    }
    if (attr != null) {
      // An attribute met for the first time becomes a new column with the data type the entry
      // reports.
      if (!m_arrAttributeNames.contains(attrName)) {
        m_arrAttributeNames.add(attrName);
        m_hashAttributeTypes.put(attrName, new Integer(attr.getDataType()));

      }

      // Repeating values are joined with commas, so values a and b give "a,b".
      if (attr.isRepeating())
        value = entry.getAllRepeatingStrings(attrName, ",");
      else {
        value = entry.getValue(attrName);
      }

      if (value == null)
        value = "";
    }
    return value;
  }

  /**
   * Returns the docbase name from the id. Unless the object is a cabinet, a colon and the
   * formatted primary folder path are appended; cabinets and objects without a path get the
   * docbase name alone.
   */
  protected static String getDocbaseObjectLocation(String strObjId) throws Exception
  {
    IDfId id = new DfId(strObjId);
    String strRet = DocbaseUtils.getDocbaseNameFromId(id);
    if (!FolderUtil.isCabinetType(strObjId))
    {
      String strPathFullFolder = FolderUtil.getPrimaryFolderPath(strObjId);
      if ((strPathFullFolder != null) && (strPathFullFolder.length() > 0)) {
        strPathFullFolder = FolderUtil.formatFolderPath(strPathFullFolder);
        strRet = strRet + ":" + strPathFullFolder;
      }
    }

    return strRet;
  }

  /**
   * Resolves a column for a repository object. Identity and location columns are computed from the
   * object id mapped to this entry, which getCachedEntryProperties must have recorded first. Other
   * attributes come from the search result, then from the repository object when still null.
   */
  protected Object getDocbaseObjectAttributeValue(IDfResultEntry entry, String strAtt)
    throws Exception
  {
    Object value = null;
    String objId = (String)m_hashObjectIdByEntry.get(entry);
    if (strAtt.equals("r_object_id"))
      value = objId;
    else if (strAtt.equals("DocbaseId"))
      value = getDocbaseId(objId);
    else if (strAtt.equals("LocationURL"))
      value = "";
    else if ((strAtt.equals("LocationFolderPath")) || (strAtt.equals("Location"))) {
      if (m_fetchFolder)
        value = getDocbaseObjectLocation(objId);
      else
        value = entry.getSource();
    }
    else if (strAtt.equals("url"))
      value = "";
    else {
      // Modified entries skip the search-result copy, whose cached values were dropped, except for
      // computed search attributes, which exist only there.
      if ((!m_setModifiedEntry.contains(entry)) || (SearchEx.s_arrComputedSearchAttributes.contains(strAtt))) {
        value = readObjectAttributeValue(entry, strAtt);
        if ((value == null) && (SearchEx.s_arrComputedSearchAttributes.contains(strAtt))) {
          value = "";
        }
      }
      // Custom fake columns are left null here so that getObject(int) asks the custom attribute
      // handlers for them.
      if ((value == null) && (!m_listCustomFakeAttrs.contains(strAtt))) {
        IDfSession session = null;
        try {
          IDfId id = new DfId(objId);
          String docbaseName = DocbaseUtils.getDocbaseNameFromId(id);

          session = SessionManagerHttpBinding.getSessionManager().getSession(docbaseName);
          IDfSysObject sysObject = null;
          IDfType type = null;
          int typeAttrIndex = -1;
          // A failed fetch marks the entry deleted and leaves the index at -1, so the value stays
          // null.
          try {
            sysObject = (IDfSysObject)session.getObject(id);
            type = sysObject.getType();
            try
            {
              // An attribute the type lacks throws here and keeps the index at -1.
              typeAttrIndex = type.findTypeAttrIndex(strAtt);
            }
            catch (DfException e)
            {
            }
          } catch (DfException e) {
            m_setDeletedEntry.add(entry);
          }
          // Values fetched this way also register the attribute as a column with the repository's
          // data type.
          if (typeAttrIndex > -1)
          {
            if (type.isTypeAttrRepeating(strAtt))
              value = sysObject.getAllRepeatingStrings(strAtt, ",");
            else {
              value = sysObject.getValue(strAtt);
            }
            if (value == null) {
              value = "";
            }
            if (!m_arrAttributeNames.contains(strAtt)) {
              m_arrAttributeNames.add(strAtt);
              m_hashAttributeTypes.put(strAtt, new Integer(type.getTypeAttrDataType(strAtt)));
            }
          }
        }
        finally
        {
          // The session is handed back whether or not reading succeeded.
          if (session != null)
            SessionManagerHttpBinding.getSessionManager().release(session);
        }
      }
    }
    return value;
  }

  /**
   * Returns the docbase id part of the object id, or an empty string for null or for ids that are
   * not object ids.
   */
  private String getDocbaseId(String objId)
  {
    String docbaseId = "";
    if (objId != null) {
      IDfId id = new DfId(objId);
      if (id.isObjectId())
        docbaseId = id.getDocbaseId();
    }
    return docbaseId;
  }

  /**
   * Gives the home URL of the entry's search source when the entry is URL-addressable and the
   * source is known; otherwise an empty string.
   */
  protected String getExternalObjectLocationsLink(IDfResultEntry entry) throws Exception
  {
    String locations = "";
    if (entry.isUrlAddressible()) {
      String sourceName = entry.getSource();
      IDfSearchSource source = m_searchInfo.getSearchService().getSourceMap().getSource(sourceName);
      if (source != null) {
        locations = source.getHomeURL().toExternalForm();
      }
    }
    return locations;
  }

  /**
   * Resolves a column for an entry from outside the repository: location columns come from the
   * source, and everything else from the entry itself.
   */
  protected Object getExternalObjectAttributeValue(IDfResultEntry entry, String strAtt)
    throws Exception
  {
    Object value = null;
    if (strAtt.equals("LocationURL"))
      value = getExternalObjectLocationsLink(entry);
    else if (strAtt.equals("LocationFolderPath"))
      value = "";
    else if (strAtt.equals("Location"))
      value = entry.getSource();
    else {
      Object v = readObjectAttributeValue(entry, strAtt);
      value = v;
      // An external entry that reports an object type is shown with the fixed type
      // dm_externalresult.
      if ((v != "") && (strAtt.equals("r_object_type")))
        value = "dm_externalresult";
    }
    return value;
  }

  /**
   * Creates the entry's cache on first use. For repository objects it also records the entry under
   * its r_object_id in both id maps; later id changes are applied by updateObjectRows.
   */
  protected Hashtable getCachedEntryProperties(IDfResultEntry entry)
  {
    Hashtable hashCachedEntryProperties = (Hashtable)m_hashCachedEntryProperties.get(entry);
    if (hashCachedEntryProperties == null) {
      hashCachedEntryProperties = new Hashtable();
      m_hashCachedEntryProperties.put(entry, hashCachedEntryProperties);
      if (entry.isRepositoryObject()) {
        String objId = entry.getString("r_object_id");
        m_hashEntryByObjectId.put(objId, entry);
        m_hashObjectIdByEntry.put(entry, objId);
      }
    }
    return hashCachedEntryProperties;
  }

  /**
   * Returns the cached value or resolves it. IDfValue results go through formatValue, plain
   * strings have angle brackets escaped, and any non-null outcome is cached. Failures are rethrown
   * with the entry's object id.
   */
  protected Object getObject(IDfResultEntry entry, String columnName) {
    Object value = null;
    try {
      Hashtable hashCachedEntryProperties = getCachedEntryProperties(entry);
      value = hashCachedEntryProperties.get(columnName);
      if (value == null) {
        Object extractedVal = getExtractedValue(columnName, entry);
        if (extractedVal instanceof IDfValue)
          value = formatValue(extractedVal, columnName);
        else {
          value = extractedVal;
          if (value != null)
            value = escapeBodyChar((String)value);
        }
        if (value != null) {
          hashCachedEntryProperties.put(columnName, value);
        }
      }
      return value;
    } catch (Exception e) {
      String culprit = "";
      if (entry != null) {
        culprit = "objectId: '" + entry.getString("r_object_id");

        culprit = culprit + "'";
      }
      throw new WrapperRuntimeException(culprit, e);
    }
  }

  /**
   * Converts a raw value by data type code. For 0, "t" or "true" in any case is kept and anything
   * else becomes its integer text; 4 becomes a java.util.Date; all other codes become escaped
   * strings.
   */
  private Object formatValue(Object value, String attributeName) {
    if (((IDfValue)value).getDataType() == 0) {
      String strVal = ((IDfValue)value).asString();
      if ((strVal.equalsIgnoreCase("t")) || (strVal.equalsIgnoreCase("true")))
        value = strVal;
      else
        value = Integer.toString(((IDfValue)value).asInteger());
    }
    else if (((IDfValue)value).getDataType() == 4) {
      value = ((IDfValue)value).asTime().getDate();
    } else {
      value = ((IDfValue)value).asString();
      // MatchingTerms is left unescaped.
      if ((!attributeName.equals("MatchingTerms")) && (value != null) && (((String)value).length() > 0))
      {
        value = escapeBodyChar((String)value);
      }
      // A zero score such as "0.0" is shown as an empty string, which getObject(int) then turns
      // into null.
      if ((attributeName.equals("score")) && (Double.parseDouble((String)value) == 0.0D))
        value = "";
    }
    return value;
  }

  /**
   * Only < and > are escaped. For example, "a<b>" becomes "a&lt;b&gt;". Null or empty input gives
   * "".
   */
  private String escapeBodyChar(String value) {
    if ((value == null) || (value.length() == 0))
      return "";
    StringBuffer b = new StringBuffer(value.length() + 16);
    for (int i = 0; i < value.length(); ++i) {
      char ch = value.charAt(i);
      if (ch == '>')
        b.append("&gt;");
      else if (ch == '<')
        b.append("&lt;");
      else
        b.append(ch);
    }
    return b.toString();
  }

  /**
   * Key, Source and MatchingTerms come straight from the entry; other columns depend on whether
   * the entry is a repository object.
   */
  private Object getExtractedValue(String columnName, IDfResultEntry entry)
    throws Exception
  {
    Object value = null;
    if (columnName.equals("Key"))
      value = entry.getKey();
    else if (columnName.equals("Source"))
      value = SearchUtil.getDisplaySourceName(entry.getSource());
    else if (columnName.equals("MatchingTerms")) {
      value = getMatchingTerms(entry);
    } else if (entry.isRepositoryObject())
      value = getDocbaseObjectAttributeValue(entry, columnName);
    else {
      value = getExternalObjectAttributeValue(entry, columnName);
    }
    return value;
  }

  /**
   * Joins the matching terms, each followed by a newline, so terms x and y give x, newline, y,
   * newline.
   */
  private String getMatchingTerms(IDfResultEntry entry)
  {
    StringBuffer b = new StringBuffer(50);
    IDfEnumeration mterms = entry.getMatchingTerms();

    while (mterms.hasMoreElements()) {
      b.append((String)mterms.nextElement());
      b.append("\n");
    }
    return b.toString();
  }

  /**
   * Uses the sorted set when sort() has built one and the index lies within it, else the unsorted
   * set; returns null past the end of both.
   */
  private IDfResultEntry getResultEntryAt(int nIdx) {
    IDfResultsSet rs = m_idfAllResultSet;
    IDfResultEntry resultEntry = null;

    if ((m_idfSortedResultSet != null) && (nIdx < m_idfSortedResultSet.size())) rs = m_idfSortedResultSet;
    if ((rs != null) && (nIdx < rs.size()))
      resultEntry = rs.getResultAt(nIdx);
    return resultEntry;
  }

  /**
   * Columns are numbered from 1 as in JDBC; 0 or an index past the column count gives null.
   */
  public Object getObject(int nColIdx) {
    Object value = null;
    if ((nColIdx > 0) && (nColIdx <= m_arrAttributeNames.size())) {
      String columnName = (String)m_arrAttributeNames.get(nColIdx - 1);
      IDfResultEntry entry = getResultEntryAt(m_nRowIdx);
      if (entry != null) {
        value = getObject(entry, columnName);

        // Empty strings are reported as null.
        if (("".equals(value)) || ((value instanceof String) && (value.toString().length() == 0)))
        {
          value = null;
        }
        else if ((value == null) && (entry.isRepositoryObject())) {
          CustomAttributePageSetHandler handler = new CustomAttributePageSetHandler(m_nRowIdx, m_nPageSize);
          handler.doRequestData();
          value = handler.getCustomObjectValue(columnName, 0);
        }
      }
    }
    return value;
  }

  /**
   * Same as getObject(int) but addressed by column name, so any name can be asked for, including
   * ones not yet registered as columns.
   */
  public Object getObject(String attrName)
  {
    Object value = null;
    IDfResultEntry entry = getResultEntryAt(m_nRowIdx);
    if (entry != null) {
      value = getObject(entry, attrName);

      if (("".equals(value)) || ((value instanceof String) && (value.toString().length() == 0)))
      {
        value = null;
      }
      else if ((value == null) && (entry.isRepositoryObject())) {
        CustomAttributePageSetHandler handler = new CustomAttributePageSetHandler(m_nRowIdx, m_nPageSize);
        handler.doRequestData();
        value = handler.getCustomObjectValue(attrName, 0);
      }
    }
    return value;
  }

  /**
   * Restarts before the first row and advances to the first entry not marked deleted.
   */
  public boolean first() {
    m_nRowIdx = -1;
    return next();
  }

  /**
   * Advances past entries marked deleted. When it lands on a repository object, that object's
   * repository becomes the current docbase.
   */
  public boolean next() {
    int nSize = m_idfAllResultSet.size();
    for (m_nRowIdx += 1; (m_nRowIdx < nSize) && (m_setDeletedEntry.contains(getResultEntryAt(m_nRowIdx))); ++m_nRowIdx);
    boolean bRet = m_nRowIdx < m_idfAllResultSet.size();
    IDfResultEntry e;
    if ((bRet) && (
      (e = getResultEntryAt(m_nRowIdx)).isRepositoryObject()))
    {
      IDfId id = e.getValue("r_object_id").asId();
      updateCurrentDocbase(id);
    }
    return bRet;
  }

  /**
   * For each old id, an id mapped to a new one is moved to the new id, and an id without a new one
   * is fetched again and marked deleted if the fetch fails. Surviving entries lose their cached
   * values and are marked modified so later reads go to the repository. Ids never cached are
   * ignored.
   */
  public void updateObjectRows(List toCheckIds, Map newIds)
  {
    Iterator i = toCheckIds.iterator();
    while (i.hasNext()) {
      String oldObjId = (String)i.next();
      String newObjId = (String)newIds.get(oldObjId);
      boolean isDeleted = false;
      IDfResultEntry entry = (IDfResultEntry)m_hashEntryByObjectId.get(oldObjId);
      if ((newObjId == null) && (entry != null)) {
        IDfSession session = null;
        try {
          IDfId id = new DfId(oldObjId);
          String docbaseName = DocbaseUtils.getDocbaseNameFromId(id);

          session = SessionManagerHttpBinding.getSessionManager().getSession(docbaseName);
          // fetching fails with DfException once the object no longer exists
          session.getObject(id);
        } catch (DfException e) {
          isDeleted = true;
          m_setDeletedEntry.add(entry);
        } finally {
          SessionManagerHttpBinding.getSessionManager().release(session);
        }
      }
      if ((!isDeleted) && (entry != null)) {
        Hashtable hashCachedEntryProperties = (Hashtable)m_hashCachedEntryProperties.get(entry);
        if (hashCachedEntryProperties != null) {
          hashCachedEntryProperties.clear();
        }
        m_setModifiedEntry.add(entry);
        if (newObjId != null) {
          m_hashEntryByObjectId.remove(oldObjId);
          m_hashEntryByObjectId.put(newObjId, entry);
          m_hashObjectIdByEntry.remove(entry);
          m_hashObjectIdByEntry.put(entry, newObjId);
        } else {
          m_hashEntryByObjectId.put(oldObjId, entry);
          m_hashObjectIdByEntry.put(entry, oldObjId);
        }
      }
    }
  }

  /**
   * A custom column has no value until a handler fills it, so the handlers first run over every
   * result to cache values for all rows before any comparison.
   */
  public void sort(String strAtt, int nDirection, int nSortMode)
  {
    if (m_arrCustomAttrs != null) {
      for (int i = 0; i < m_arrCustomAttrs.length; ++i) {
        if (m_arrCustomAttrs[i].equals(strAtt)) {
          CustomAttributePageSetHandler handler = new CustomAttributePageSetHandler(0, m_idfAllResultSet.size());
          handler.doRequestData();
          break;
        }
      }
    }
    // The sorted set replaces any earlier one; the unsorted set is kept.
    m_idfSortedResultSet = m_searchInfo.getResultsManipulator().sortBy(m_idfAllResultSet, new ElementComparator(strAtt, nDirection, nSortMode));
  }

  /**
   * True only when a sorted set exists and holds as many entries as the unsorted set.
   */
  public boolean isSorted()
  {
    boolean bRet = false;
    if ((m_idfSortedResultSet != null) && (m_idfSortedResultSet.size() == m_idfAllResultSet.size()))
      bRet = true;
    return bRet;
  }

  public int getColumnType(String columnName) {
    return m_resultSetMetaData.getColumnType(columnName);
  }

  public int getColumnType(int column)
  {
    return m_resultSetMetaData.getColumnType(column);
  }

  public String getDataField(String columnName) {
    return transformToDataFieldValue(getObject(columnName));
  }

  /**
   * Dates become milliseconds since the epoch, so a Date of 1500 ms gives "1500"; null becomes an
   * empty string.
   */
  private String transformToDataFieldValue(Object columnValue) {
    String strValue = null;
    if (columnValue != null) {
      if (columnValue instanceof Date)
        strValue = Long.toString(((Date)columnValue).getTime());
      else
        strValue = columnValue.toString();
    }
    else
      strValue = "";
    return strValue;
  }

  /**
   * Same conversion as transformToDataFieldValue, applied to a column read by number.
   */
  public String getDataField(int nColIdx) {
    String strValue = null;
    Object v = getObject(nColIdx);
    if (v != null) {
      if (v instanceof Date)
        strValue = Long.toString(((Date)v).getTime());
      else
        strValue = v.toString();
    }
    else
      strValue = "";
    return strValue;
  }

  public ResultSetMetaData getMetaData() {
    if (m_resultSetMetaData == null) {
      m_resultSetMetaData = new SearchResultSetMetaData();
    }
    return m_resultSetMetaData;
  }
  /**
   * The owner is always replaced. Null clears the custom columns and the fake list, and an empty
   * array changes nothing else. Otherwise each new name is appended as a string column and the
   * column names and metadata are rebuilt; names already present keep their position.
   */
  public void setCustomResultAttributes(Component ownerComponent, String[] arrAtts, String[] fakeAtts) {
    m_customAttrOwnerComponent = ownerComponent;
    if (arrAtts == null) {
      m_arrCustomAttrs = new String[0];
      m_listCustomFakeAttrs = new ArrayList(1);
    } else if (arrAtts.length > 0) {
      m_arrCustomAttrs = arrAtts;
      for (int i = 0; i < m_arrCustomAttrs.length; ++i) {
        if (!m_arrAttributeNames.contains(m_arrCustomAttrs[i])) {
          m_arrAttributeNames.add(m_arrCustomAttrs[i]);
          m_hashAttributeTypes.put(m_arrCustomAttrs[i], new Integer(2));
        }
      }
      m_columnNames = new String[m_arrAttributeNames.size()];
      m_arrAttributeNames.toArray(m_columnNames);
      m_resultSetMetaData = new SearchResultSetMetaData();
      if ((fakeAtts != null) && (fakeAtts.length > 0))
        m_listCustomFakeAttrs = Arrays.asList(fakeAtts);
      else
        m_listCustomFakeAttrs = new ArrayList(1);
    }
  }

  /**
   * Page size used when a single cell miss runs the handlers; that page then spans this many rows
   * plus one.
   */
  public void setPageSize(int iPageSize)
  {
    m_nPageSize = iPageSize;
  }

  /**
   * Returns the id of the primary folder, or null for cabinets and for objects without a primary
   * folder path.
   */
  protected String geParentFolderId(String strObjId) {
    String folderId = null;
    if (!FolderUtil.isCabinetType(strObjId)) {
      String paths = FolderUtil.getPrimaryFolderPath(strObjId);
      if ((paths != null) && (paths.length() > 0)) {
        folderId = FolderUtil.getFolderId(paths);
      }
    }
    return folderId;
  }

  /**
   * Switches only when the name is known, differs from the current docbase and a connection to it
   * exists.
   */
  private void updateCurrentDocbase(IDfId id)
  {
    try {
      String strRepositoryName = DocbaseUtils.getDocbaseNameFromId(id);
      if ((strRepositoryName != null) && (!SessionManagerHttpBinding.getCurrentDocbase().equals(strRepositoryName)) && (SessionManagerHttpBinding.isConnectedToDocbase(strRepositoryName)))
      {
        SessionManagerHttpBinding.setCurrentDocbase(strRepositoryName);
      }
    } catch (DfException e) {
      throw new WrapperRuntimeException("Impossible to find the docbase of the current object.", e);
    }
  }

  /**
   * Runs once per class, because later instances see a non-null list and skip loading. Each
   * configured class name is instantiated with its no-argument constructor and must implement
   * ICustomAttributeDataHandler; any failure is thrown as a runtime exception.
   */
  private void initCustomAttributeDataHandlers()
  {
    synchronized (SearchResultSet.class) {
      if (s_customAttributeDataHandlers == null) {
        s_customAttributeDataHandlers = new ArrayList();
        IConfigElement element = ConfigService.getConfigLookup().lookupElement("application.custom_attribute_data_handlers", new Context());
        if (element != null) {
          Iterator itr = element.getChildElements("custom_attribute_data_handler");
          while (itr.hasNext()) {
            IConfigElement configEntry = (IConfigElement)itr.next();
            String className = configEntry.getValue();
            try {
              Object handler = Class.forName(className).newInstance();
              if (handler instanceof ICustomAttributeDataHandler) {
                s_customAttributeDataHandlers.add(handler);
              } else {
                throw new WrapperRuntimeException("Custom attribute data handler class does not implement com.seldevia.web.form.control.databound.ICustomAttributeDataHandler: " + className);
              }
            }
            catch (ClassNotFoundException e) {
              throw new WrapperRuntimeException("Custom attribute data handler class not found exception: " + className, e);
            }
            catch (InstantiationException e) {
              throw new WrapperRuntimeException("Custom attribute data handler instantiation error exception: " + className, e);
            }
            catch (IllegalAccessException e) {
              throw new WrapperRuntimeException("Custom attribute data handler illegal access exception: " + className, e);
            }
          }
        }
      }
    }
  }

  /**
   * Releases the results, caches and column data held by this instance.
   */
  public void onExit() {
    m_idfAllResultSet = null;
    m_idfSortedResultSet = null;
    m_searchInfo = null;
    m_hashCachedEntryProperties = null;
    m_setDeletedEntry = null;
    m_setModifiedEntry = null;
    m_hashEntryByObjectId = null;
    m_hashObjectIdByEntry = null;
    m_hashAttributeTypes = null;
    m_arrAttributeNames = null;
    m_resultSetMetaData = null;
  }

  /**
   * Collects a page of non-deleted repository entries grouped by source, runs the applicable
   * handlers for each group, then answers cell lookups from the filled caches.
   */
  protected class CustomAttributePageSetHandler
  {
    private ArrayList m_listEntries;
    private HashMap m_listEntriesByDocbase = new HashMap();
    private HashSet m_setEntryDocbases = new HashSet();

    private String[] m_arrResultsAttrNames;

    public CustomAttributePageSetHandler(int iStartIdx, int iPageSize)
    {
      // With no handlers configured the page stays empty, and getCustomObjectValue returns an
      // empty string.
      if (SearchResultSet.s_customAttributeDataHandlers.size() > 0)
        setEntries(iStartIdx, iPageSize);
    }

    public void doRequestData() {
      for (int i = 0; i < SearchResultSet.s_customAttributeDataHandlers.size(); ++i) {
        ICustomAttributeDataHandler handler = (ICustomAttributeDataHandler)SearchResultSet.s_customAttributeDataHandlers.get(i);

        boolean bExecute = true;
        String[] requiredAtts = handler.getRequiredAttributes();
        // A handler runs only when every attribute it requires already has a type entry, that is,
        // is a known column.
        if (requiredAtts != null) {
          for (int j = 0; j < requiredAtts.length; ++j)
            if (!SearchResultSet.this.m_hashAttributeTypes.containsKey(requiredAtts[j])) {
              bExecute = false;
              break;
            }
        }
        if (bExecute)
        {
          for (Iterator it = m_setEntryDocbases.iterator(); it.hasNext(); ) {
            String docbase = (String)it.next();
            String oldDocbase = SessionManagerHttpBinding.getCurrentDocbase();
            try {
              // Each group is handled with its source set as the current docbase, and the previous
              // docbase is restored in finally even if the handler throws.
              SessionManagerHttpBinding.setCurrentDocbase(docbase);

              List rows = (List)m_listEntriesByDocbase.get(docbase);
              handler.getData(SearchResultSet.this.m_customAttrOwnerComponent.getDfSession(), new CustomAttributeRecordSetView(rows, getBaseResultAttributeNames()));
            }
            finally
            {
              SessionManagerHttpBinding.setCurrentDocbase(oldDocbase);
            }
          }
        }

      }

      // Custom columns a handler did not set get an empty string cached, so later reads find a
      // value and do not run the handlers again.
      if (m_listEntries != null) {
        Iterator it = m_listEntries.iterator();
        while (it.hasNext()) {
          IDfResultEntry e = (IDfResultEntry)it.next();
          Hashtable hashCachedEntryProperties = SearchResultSet.this.getCachedEntryProperties(e);
          for (int i = 0; i < SearchResultSet.this.m_arrCustomAttrs.length; ++i)
            if (!hashCachedEntryProperties.containsKey(SearchResultSet.this.m_arrCustomAttrs[i]))
              hashCachedEntryProperties.put(SearchResultSet.this.m_arrCustomAttrs[i], "");
        }
      }
    }

    /**
     * Returns the value of the idx-th collected entry as a string, or an empty string when the
     * page has no such entry.
     */
    public String getCustomObjectValue(String columnName, int idx)
    {
      String value = "";

      if ((m_listEntries != null) && (idx < m_listEntries.size())) {
        IDfResultEntry e = (IDfResultEntry)m_listEntries.get(idx);

        Object columnValue = SearchResultSet.this.getObject(e, columnName);
        if (columnValue != null) {
          value = columnValue.toString();
          if (value == null) {
            value = "";
          }
        }
      }
      return value;
    }

    /**
     * Returns a copy each time so a handler cannot alter the stored array.
     */
    public String[] getBaseResultAttributeNames() {
      if (m_arrResultsAttrNames == null) {
        m_arrResultsAttrNames = new String[SearchResultSet.this.m_arrInitialAttributeNames.size()];
        SearchResultSet.this.m_arrInitialAttributeNames.toArray(m_arrResultsAttrNames);
      }
      return (String[])m_arrResultsAttrNames.clone();
    }

    /**
     * Collects entries from iStartIdx up to iStartIdx + iPageSize + 1, capped at the result count,
     * skipping deleted entries and widening the end by one for each one skipped. For example,
     * start 3, page size 1 and 10 results give indexes 3 and 4; if 3 is deleted, 4 and 5 are
     * taken. Entries outside the repository use up a slot but are not collected.
     */
    protected void setEntries(int iStartIdx, int iPageSize) {
      int i;
      IDfResultEntry entry;
      if (iStartIdx < 0) {
        iStartIdx = 0;
      }

      int iEndIdx = iStartIdx + iPageSize + 1;
      if (iEndIdx >= SearchResultSet.this.m_idfAllResultSet.size()) {
        iEndIdx = SearchResultSet.this.m_idfAllResultSet.size();
      }
      m_listEntries = new ArrayList(iEndIdx - iStartIdx);

      for (i = iStartIdx; (i < iEndIdx) && (i < SearchResultSet.this.m_idfAllResultSet.size()); ++i) {
        int nSize = SearchResultSet.this.m_idfAllResultSet.size();
        for (entry = SearchResultSet.this.getResultEntryAt(i); (i < nSize) && (entry != null) && (SearchResultSet.this.m_setDeletedEntry.contains(entry)); ++iEndIdx) {
          ++i;
          if (i < nSize) entry = SearchResultSet.this.getResultEntryAt(i); else
            entry = null;
        }
        if (entry == null) {
          break;
        }
        if (entry.isRepositoryObject()) {
          m_listEntries.add(entry);
          // The source serves as the docbase name, both for grouping and for switching docbases in
          // doRequestData.
          String entryDocbase = entry.getSource();
          m_setEntryDocbases.add(entryDocbase);
          ArrayList entriesForDocbase = (ArrayList)m_listEntriesByDocbase.get(entryDocbase);
          if (entriesForDocbase == null) {
            entriesForDocbase = new ArrayList(iEndIdx - iStartIdx);
            m_listEntriesByDocbase.put(entryDocbase, entriesForDocbase);
          }
          entriesForDocbase.add(entry);
        }
      }
    }
  }

  /**
   * Presents one docbase's page rows to a handler. Row indexes refer to the list passed in, and
   * all reads and writes go through the owning result set's per-entry cache.
   */
  private class CustomAttributeRecordSetView implements ICustomAttributeRecordSet
  {
    private List m_listEntries;
    private String[] m_arrResultsAttrNames;

    public CustomAttributeRecordSetView(List entries, String[] resultsAttributeNames)
    {
      m_listEntries = entries;
      m_arrResultsAttrNames = resultsAttributeNames;
    }

    public int getCount() {
      return m_listEntries.size();
    }

    public String[] getAttributeNames() {
      return m_arrResultsAttrNames;
    }

    public String[] getCustomAttributeNames() {
      return SearchResultSet.this.m_arrCustomAttrs;
    }

    /**
     * Returns the distinct object types of the rows; a row without a string type throws
     * IllegalStateException.
     */
    public String[] getRowTypes() {
      HashSet types = null;
      int nCount = getCount();
      String[] retVal = null;
      
      types = new HashSet(7);
      for (int i = 0; i < nCount; ++i) {
        Object v = SearchResultSet.this.getObject((IDfResultEntry)m_listEntries.get(i), "r_object_type");
        if ((v == null) || (!(v instanceof String)))
          throw new IllegalStateException("internal error: null object type");
        types.add(v.toString());
      }
      
      retVal = new String[types.size()];
      types.toArray(retVal);
      return retVal;
    }

    /**
     * Gives one value per row as a string, with null where the row has no value.
     */
    public String[] getAttributeValues(String attrName) {
      if (attrName == null) {
        throw new IllegalArgumentException("null custom attribute name");
      }

      int nCount = getCount();
      String[] retVal = new String[nCount];
      for (int i = 0; i < nCount; ++i) {
        Object v = SearchResultSet.this.getObject((IDfResultEntry)m_listEntries.get(i), attrName);

        if (v != null)
          retVal[i] = v.toString();
      }
      return retVal;
    }

    /**
     * Returns the indexes of rows whose object type equals the given type, in row order.
     */
    public int[] getRowsOfType(String type) {
      int nCount = getCount();
      int[] tmpIndices = new int[nCount];
      int nWritePos = 0;
      for (int i = 0; i < nCount; ++i) {
        Object v = SearchResultSet.this.getObject((IDfResultEntry)m_listEntries.get(i), "r_object_type");
        
        if ((v == null) || (!(v instanceof String)))
          throw new IllegalStateException("internal error: null object type");
        if (v.equals(type)) {
          tmpIndices[nWritePos] = i;
          ++nWritePos;
        }
      }
      int[] retVal = new int[nWritePos];
      if (nWritePos > 0)
        System.arraycopy(tmpIndices, 0, retVal, 0, nWritePos);
      return retVal;
    }
    
    public int[] getRows(String attrName, String value) {
      return getRows(new String[] { attrName }, new String[] { value });
    }

    /**
     * Returns the rows where every named attribute matches its value: null matches only null, and
     * other values must be equal strings.
     */
    public int[] getRows(String[] attrNames, String[] values) {
      int nCount = getCount();
      int[] tmpIndices = new int[nCount];
      int nWritePos = 0;

      for (int i = 0; i < nCount; ++i) {
        boolean match = true;
        for (int j = 0; j < attrNames.length; ++j) {
          String compareValue = null;
          Object v = SearchResultSet.this.getObject((IDfResultEntry)m_listEntries.get(i), attrNames[j]);

          if (v != null)
            compareValue = v.toString();
          if (((((compareValue == null) && (values[j] != null)) || (((compareValue != null) && (values[j] != null)) && (((String)compareValue).equals(values[j]) == false)))) || ((compareValue != null) && (values[j] == null)))
          {
            match = false;
            break;
          }
        }
        if (match) {
          tmpIndices[nWritePos] = i;
          ++nWritePos;
        }

      }

      int[] retVal = new int[nWritePos];
      if (nWritePos > 0) {
        System.arraycopy(tmpIndices, 0, retVal, 0, nWritePos);
      }
      return retVal;
    }

    /**
     * Returns the first row whose value equals the given one, with null matching only null; -1
     * when there is none.
     */
    public int getRow(String attrName, String value)
    {
      if (attrName == null) {
        throw new IllegalArgumentException("null custom attribute name");
      }
      int retVal = -1;
      int nCount = getCount();
      for (int i = 0; i < nCount; ++i)
      {
        String compareValue = null;
        Object v = SearchResultSet.this.getObject((IDfResultEntry)m_listEntries.get(i), attrName);

        if (v != null)
          compareValue = v.toString();
        if (((compareValue == null) && (value == null)) || ((compareValue != null) && (value != null) && (value.equals(compareValue))))
        {
          retVal = i;
          break;
        }

      }

      return retVal;
    }

    /**
     * Returns the first row matching all pairs under the same rule as getRows; -1 when there is
     * none.
     */
    public int getRow(String[] attrNames, String[] values) {
      int nCount = getCount();
      int retVal = -1;

      for (int i = 0; i < nCount; ++i) {
        boolean match = true;
        for (int j = 0; j < attrNames.length; ++j) {
          String compareValue = null;
          Object v = SearchResultSet.this.getObject((IDfResultEntry)m_listEntries.get(i), attrNames[j]);

          if (v != null)
            compareValue = v.toString();
          if (((((compareValue == null) && (values[j] != null)) || (((compareValue != null) && (values[j] != null)) && (((String)compareValue).equals(values[j]) == false)))) || ((compareValue != null) && (values[j] == null)))
          {
            match = false;
            break;
          }
        }
        if (match) {
          retVal = i;
          break;
        }

      }

      return retVal;
    }

    public String getAttributeValue(int nRowIdx, String attrName) {
      IDfResultEntry entry = (IDfResultEntry)m_listEntries.get(nRowIdx);
      String retVal = null;
      Object v = SearchResultSet.this.getObject(entry, attrName);
      if (v != null) {
        retVal = v.toString();
      }
      return retVal;
    }

    /**
     * Stores a handler's value in the entry's cache, where getObject reads it; null is stored as
     * an empty string because Hashtable refuses nulls.
     */
    public void setCustomAttributeValue(int nRowIdx, String customAttrName, String strValue)
    {
      if (strValue == null) {
        strValue = "";
      }
      IDfResultEntry e = (IDfResultEntry)m_listEntries.get(nRowIdx);
      Hashtable hashCachedEntryProperties = SearchResultSet.this.getCachedEntryProperties(e);
      hashCachedEntryProperties.put(customAttrName, strValue);
    }
  }

  /**
   * Metadata over the live column list, so columns added while reading appear at once; only count,
   * name and type are supported.
   */
  private class SearchResultSetMetaData
    implements ResultSetMetaData
  {
    public static final int COLUMN_TYPE_BOOLEAN = 0;
    public static final int COLUMN_TYPE_INT = 1;
    public static final int COLUMN_TYPE_STRING = 2;
    public static final int COLUMN_TYPE_ID = 3;
    public static final int COLUMN_TYPE_DATE = 4;
    public static final int COLUMN_TYPE_DOUBLE = 5;

    public SearchResultSetMetaData()
    {
    }

    public int getColumnCount()
    {
      return m_arrAttributeNames.size();
    }

    public String getColumnName(int columnIdx) {
      String retVal = null;
      if ((columnIdx > 0) && (columnIdx <= m_arrAttributeNames.size())) {
        retVal = (String)m_arrAttributeNames.get(columnIdx - 1);
      }
      return retVal;
    }

    public int getColumnType(int columnIdx)
    {
      return getColumnType(getColumnName(columnIdx));
    }

    /**
     * An unknown name is first read from the current row, which registers it as a column when the
     * entry or repository knows it; otherwise the string type 2 is returned.
     */
    public int getColumnType(String columnName) {
      int colType = 2;
      if (columnName != null) {
        if (!m_hashAttributeTypes.containsKey(columnName))
          SearchResultSet.this.getObject(columnName);
        if (m_hashAttributeTypes.containsKey(columnName)) {
          Integer typeObj = (Integer)m_hashAttributeTypes.get(columnName);
          colType = typeObj.intValue();
        }
      }

      return colType;
    }

    public String getCatalogName(int column)
    {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public String getColumnClassName(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public int getColumnDisplaySize(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public String getColumnLabel(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public String getColumnTypeName(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public int getPrecision(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public int getScale(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public String getSchemaName(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public String getTableName(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public boolean isAutoIncrement(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public boolean isCaseSensitive(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public boolean isCurrency(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public boolean isDefinitelyWritable(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public int isNullable(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public boolean isReadOnly(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public boolean isSearchable(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public boolean isSigned(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }
    public boolean isWritable(int column) {
      throw new ScrollableResultSet.NotImplementedError();
    }

    /**
     * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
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

  /**
   * Orders result entries by the data-field text of one column; sort() passes it to the results
   * manipulator.
   */
  private class ElementComparator
    implements Comparator, IDataboundParams
  {
    private Collator m_collator;
    private String m_strSortBy;
    /**
     * Direction 1 reverses the order. Modes 0 and 1 compare text with the collator, mode 2
     * compares numbers, and any other mode treats all entries as equal.
     */
    private int m_iSortDirection = 0;
    private int m_iSortMode = 1;

    ElementComparator(String strSortBy, int nDirection, int nSortMode) {
      m_collator = Collator.getInstance(LocaleService.getLocale());
      // Mode 0 uses Collator TERTIARY strength, so case differences count; other modes use
      // SECONDARY, which ignores case but not accents.
      if (nSortMode == 0)
        m_collator.setStrength(2);
      else {
        m_collator.setStrength(1);
      }
      m_strSortBy = strSortBy;
      m_iSortDirection = nDirection;
      m_iSortMode = nSortMode;
    }

    public int compare(Object o1, Object o2)
    {
      String strValue1 = null;
      String strValue2 = null;

      IDfResultEntry e1 = (IDfResultEntry)o1;
      IDfResultEntry e2 = (IDfResultEntry)o2;
      Object v = null;

      v = getObject(e1, m_strSortBy);
      strValue1 = transformToDataFieldValue(v);
      v = getObject(e2, m_strSortBy);
      strValue2 = transformToDataFieldValue(v);
      int o = 0;

      if ((m_iSortMode == 1) || (m_iSortMode == 0)) {
        if (strValue1 == null) strValue1 = "";
        if (strValue2 == null) strValue2 = "";
        o = m_collator.compare(strValue1, strValue2);
      } else if (m_iSortMode == 2) {
        double dblValue2;
        double dblValue1 = 0.0D;
        // Empty or missing values count as 0, so "" sorts with "0" and before "2.5". Dates arrive
        // as millisecond text, so mode 2 orders them by time.
        if ((strValue1 != null) && (strValue1.length() > 0)) {
          dblValue1 = Double.parseDouble(strValue1);
        }

        if ((strValue2 != null) && (strValue2.length() > 0))
          dblValue2 = Double.parseDouble(strValue2);
        else {
          dblValue2 = 0.0D;
        }
        o = (dblValue1 < dblValue2) ? -1 : (dblValue1 > dblValue2) ? 1 : 0;
      }

      // Direction 1 gives descending order by negating the result.
      if (m_iSortDirection == 1)
        o = -o;
      return o;
    }
  }
}
