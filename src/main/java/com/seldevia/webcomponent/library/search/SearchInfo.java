/*
 * Keeps the per-session state of one search: its query definition, the query processor or saved
 * results that back it, and a readable description. Each new instance registers itself in a
 * SearchInfoCache stored in the session, keyed by a counter string that the static lookup methods
 * take as the queryId parameter. Results and status come from the query processor when one is set,
 * otherwise from the saved results loaded by setSavedSearch. Because the search objects are
 * transient, the definition is also held as a serialized string so getInstance can rebuild it
 * through onRecover. The description is built by walking the expression tree and dropping repeated
 * words.
 */
package com.seldevia.webcomponent.library.search;

import com.seldevia.com.DfClientX;
import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.DfQueryFormatException;
import com.seldevia.fc.client.search.IDfExpression;
import com.seldevia.fc.client.search.IDfExpressionSet;
import com.seldevia.fc.client.search.IDfFullTextExpression;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryDefinition;
import com.seldevia.fc.client.search.IDfQueryProcessor;
import com.seldevia.fc.client.search.IDfQueryStatus;
import com.seldevia.fc.client.search.IDfResultEntry;
import com.seldevia.fc.client.search.IDfResultObjectManager;
import com.seldevia.fc.client.search.IDfResultsManipulator;
import com.seldevia.fc.client.search.IDfResultsSet;
import com.seldevia.fc.client.search.IDfSearchMetadataManager;
import com.seldevia.fc.client.search.IDfSearchService;
import com.seldevia.fc.client.search.IDfSearchStoreService;
import com.seldevia.fc.client.search.IDfSimpleAttrExpression;
import com.seldevia.fc.client.search.IDfSmartList;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.client.search.IDfValueListAttrExpression;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.internal.xml.IXMLSerializer;
import com.seldevia.fc.internal.xml.XMLUtilsFactory;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.webcomponent.Trace;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * SearchInfo contains in-session info about a particular query/results<br>
 * Results and status information are retrieved from the QueryProcessor when there is one;
 * otherwise (saved results) they are kept in m_idfResultsSet and m_idfQueryStatus.
 *
 * A SearchInfo is part of a SearchInfoCache which is stored in the session state.
 * See the SearchInfoCache class for more information.
 */
public class SearchInfo implements Serializable, Cloneable
{
  /**
   * Name of the request parameter or component argument carrying the cache key that getQueryId
   * returns.
   */
  public static String QUERYID_PARAM = "queryId";
  /**
   * Name of the parameter carrying one or more result entry keys, which are passed to
   * getResultByKey.
   */
  public static String ENTRYID_PARAM = "entryId";

  /**
   * Created lazily by getSearchService; being transient, it is rebuilt on first use after the
   * object has been serialized.
   */
  private transient IDfSearchService m_idfSearchService = null;
  /**
   * Transient copy of the definition; onRecover rebuilds it from m_strQueryDef when it is gone.
   */
  private transient IDfSmartListDefinition m_idfSmartListDefinition;

  //note that we assume that only one IDfQueryProcessor is associated with this SearchInfo (at any given time)
  private transient IDfQueryProcessor m_idfQueryProcessor = null;
  /**
   * Created lazily by getResultsManipulator from the current query definition and dropped whenever
   * execution info is released.
   */
  private transient IDfResultsManipulator m_idfResultsManipulator = null;

  /**
   * Read by getResultsSet and getQueryStatus only while no query processor is set; setSavedSearch
   * fills both.
   */
  private transient IDfResultsSet m_idfResultsSet = null;
  private transient IDfQueryStatus m_idfQueryStatus = null;

  private String m_strObjectId = null;                   // if set, this query/results has been saved
  private String m_strQueryDescription = null;           // ditto, may not always be set
  private boolean m_isSavedResultsLoaded = false;     // if set, results are not backed by a query processor anymore

  /**
   * Shared by every instance in the JVM and changed only under the SearchInfo class lock in
   * setInstanceId, so keys differ even across sessions.
   */
  private static transient int s_nInstanceCounter = 0;
  private String m_strInstanceKey = null;            // unique identifier in this session (key in the cache)
  /**
   * Session attribute name under which the SearchInfoCache is kept.
   */
  private static String STR_INSTANCE_HASHKEY = "searchinfo.instances";
  /**
   * Kept in step with m_idfSmartListDefinition by setSmartListDefinition, and set to null by
   * onRecover when it cannot be parsed back.
   */
  private String m_strQueryDef = null;                   // serialized query definition, used to recover the transient one

  /**
   * Free-form properties returned by getProperties; clone gives the copy its own shallow copy of
   * the map.
   */
  private HashMap m_hashProperties = new HashMap();
  /**
   * Only cleanUp reads this flag; the cache's own eviction of the least recently used entry
   * ignores it.
   */
  private boolean m_isLocked = false;

  /**
   * Bundle named after the class plus "NlsProp"; used only for the pass-through query description.
   */
  private NlsResourceBundle m_bundle = new NlsResourceBundle(getClass().getName() + "NlsProp");
  /**
   * Session attribute holding only the id string, so a later getInstance with it can still return
   * null once the entry has been evicted.
   */
  private static final String LAST_QUERY_ID = "searchInfo.lastqueryId";
  private static final String PASSTHROUGH_QUERY_DESCRIPTION = "PASSTHROUGH_QUERY_DESCRIPTION";

  /**
   * Registering here means that creating an instance can push the least recently accessed entry
   * out of a cache that already holds ten.
   */
  public SearchInfo()
  {
    setInstanceId();
  }

  /**
   * Returns null for a null or empty id, when the session has no cache, or when the entry was
   * evicted or removed. The get on the access-ordered cache also marks the entry as most recently
   * used. When the transient definition is gone but its serialized form remains, it is rebuilt
   * before returning.
   */
  public static SearchInfo getInstance(String id)
  {
    SearchInfo si = null;
    SearchInfoCache sicache = (SearchInfoCache) SessionState.getAttribute(STR_INSTANCE_HASHKEY);
    if (sicache != null && id != null && id.length() > 0)
    {
      si = sicache.get(id);
      if (si != null && si.getSmartListDefinition() == null && si.m_strQueryDef != null)
        si.onRecover(); // retrieve query def
    }
    return si;
  }

  public static String getLastSearchId()
  {
    String id = (String) SessionState.getAttribute(LAST_QUERY_ID);
    if (Trace.SEARCH) Trace.println("SearchInfo gets last id: " + id);
    return id;
  }

  public static void setLastSearchId(String id)
  {
    SessionState.setAttribute(LAST_QUERY_ID, id);
    if (Trace.SEARCH) Trace.println("SearchInfo stores last id: " + id);
  }

  /**
   * A locked entry is skipped by cleanUp; unlock makes it removable again.
   */
  public void lock()
  {
    m_isLocked = true;
  }

  public void unlock()
  {
    m_isLocked = false;
  }

  public boolean isLocked()
  {
    return m_isLocked;
  }

  public String getQueryId()
  {
    return m_strInstanceKey;
  }

  /**
   * Removes every unlocked entry from the session cache, which can include this instance.
   */
  public void cleanUp()
  {
    SearchInfoCache sicache = (SearchInfoCache) SessionState.getAttribute(STR_INSTANCE_HASHKEY);
    if (sicache != null)
    {
      synchronized (SearchInfo.class)
      {
        // construct a list of all cache entries that are not locked
        Collection values = sicache.values();
        // Keys are collected first and removed in a second pass, because removing from the map
        // while iterating its values would throw ConcurrentModificationException.
        Iterator it = values.iterator();
        List toDelete = new ArrayList();
        while (it.hasNext())
        {
          SearchInfo si = (SearchInfo) it.next();
          if (!si.isLocked())
            toDelete.add(si.getQueryId());
        }

        // delete non-locked cache entries
        for (Iterator d_it = toDelete.iterator(); d_it.hasNext(); )
        {
          String sDeleteKey = (String) d_it.next();
          SearchInfo si = sicache.get(sDeleteKey);
          // A query still attached to the entry is stopped before the entry is dropped.
          if (si.getQueryProcessor() != null)
            si.getQueryProcessor().stop();
          sicache.remove(sDeleteKey);
          if (Trace.SEARCH) Trace.println(this, "id - " + sDeleteKey + "  has been removed.");
        }
      }
    }
  }

  /**
   * Drops the processor, manipulator, saved results and status. The description survives only for
   * a saved search (object id set); otherwise it is cleared so getQueryDescription rebuilds it
   * from the current definition.
   */
  private void releaseExecutionInfo()
  {
    m_idfQueryProcessor = null;
    m_idfResultsManipulator = null;
    m_idfResultsSet = null;
    m_idfQueryStatus = null;
    if (m_strObjectId == null)
      m_strQueryDescription = null;
  }

  /**
   * release(true) drops only execution info; release(false) also forgets the definition, the
   * saved-object id and the description, removes this instance from the cache and nulls its key,
   * after which getQueryId returns null.
   */
  public void release(boolean isPreserveState)
  {
    releaseExecutionInfo();
    if (!isPreserveState)
    {
      m_idfSearchService = null;
      m_idfSmartListDefinition = null;
      m_strObjectId = null;
      m_strQueryDescription = null;
      synchronized (SearchInfo.class)
      {
        SearchInfoCache sicache = (SearchInfoCache) SessionState.getAttribute(STR_INSTANCE_HASHKEY);
        if (sicache != null)
          sicache.remove(m_strInstanceKey);
      }
      m_strInstanceKey = null;
    }
  }

  public String getObjectId()
  {
    return m_strObjectId;
  }

  public void setObjectId(String strObjectId)
  {
    m_strObjectId = strObjectId;
  }

  public boolean isSavedResults()
  {
    return m_isSavedResultsLoaded;
  }

  /**
   * Generated on demand; can still be null when the builder's expressions yield no words, since
   * checkDescription then returns null.
   */
  public String getQueryDescription()
  {
    if (null == m_strQueryDescription)
      generateQueryDescription();
    return m_strQueryDescription;
  }

  public void setQueryDescription(String strQueryDescription)
  {
    m_strQueryDescription = strQueryDescription;
  }

  /**
   * Uses getQueryBuilder, so either no definition or a non-builder definition gives the localized
   * pass-through text.
   */
  public void generateQueryDescription()
  {
    StringBuffer buf = new StringBuffer(256);
    IDfQueryBuilder idfQueryBuilder = getQueryBuilder();
    if (null != idfQueryBuilder)
    {
      IDfExpressionSet expSet = idfQueryBuilder.getRootExpressionSet();
      fillDescription(buf, expSet);
      m_strQueryDescription = checkDescription(buf);
    }
    else // we have pass through query..
      m_strQueryDescription = m_bundle.getString(PASSTHROUGH_QUERY_DESCRIPTION, LocaleService.getLocale());
  }

  /**
   * Static form for any builder; it touches no instance state and needs a non-null query.
   */
  public static String getDescription(IDfQueryBuilder query)
  {
    StringBuffer buf = new StringBuffer(256);
    IDfExpressionSet expSet = query.getRootExpressionSet();
    fillDescription(buf, expSet);
    return checkDescription(buf);
  }

  // we check now, if we have some repeating words in the description so they can be removed.
  private static String checkDescription(StringBuffer buf)
  {
    // Splits on spaces and keeps only the first occurrence of each token, in order and
    // case-sensitive: "report draft report final" becomes "report draft final". An empty or blank
    // buffer gives null, not an empty string.
    String strRet = null;
    final String separator = " ";
    StringTokenizer st = new StringTokenizer(buf.toString(), separator);
    ArrayList alRet = new ArrayList(10);
    while (st.hasMoreTokens())
    {
      String strTmp = st.nextToken();
      if (alRet.contains(strTmp))
        continue;
      else
        alRet.add(strTmp);
    }
    if (!alRet.isEmpty())
      strRet = listToString(alRet);
    return strRet;
  }

  private static String listToString(ArrayList alRet)
  {
    // Joins with single spaces; trim removes the trailing space added after the last token.
    StringBuffer buf = new StringBuffer(256);
    if (alRet != null && !alRet.isEmpty())
    {
      for (int i = 0; i < alRet.size(); i++)
      {
        String strTmp = (String) alRet.get(i);
        buf.append(strTmp);
        buf.append(' ');
      }
    }
    return buf.toString().trim();
  }

  public static void fillDescription(StringBuffer buf, IDfExpression idfExpression)
  {
    // expression types: 1 = set, 2 = full text, 3 = simple attribute, 5 = value list
    int type = idfExpression.getExpressionType();
    // Sets recurse through fillSetDescription; any other type code appends nothing.
    if (type == 2)
      fillFullTextDescription(buf, (IDfFullTextExpression) idfExpression);
    else if (type == 1)
      fillSetDescription(buf, (IDfExpressionSet) idfExpression);
    else if (type == 3)
      fillSimpleAttrDecription(buf, (IDfSimpleAttrExpression) idfExpression);
    else if (type == 5)
      fillValueListDecription(buf, (IDfValueListAttrExpression) idfExpression);
  }

  /**
   * Values are joined by single spaces with no trailing separator; nothing is added for operation
   * code 12 or for a data type other than 2.
   */
  private static void fillValueListDecription(StringBuffer buf, IDfValueListAttrExpression idfExpression)
  {
    IDfEnumeration idfEnum = idfExpression.getValues();
    // only string values are added, and not for operation code 12
    if (idfExpression.getSearchOperationCode() != 12 &&
      idfExpression.getValueDataType() == 2)
    {
      // The String cast depends on the data type check above having passed.
      while (idfEnum.hasMoreElements())
      {
        String value = (String) idfEnum.nextElement();
        buf.append(value);
        if (idfEnum.hasMoreElements())
          buf.append(' ');
      }
    }
  }

  /**
   * Appends the bare value with no separator; spacing between expressions comes from
   * fillSetDescription.
   */
  private static void fillSimpleAttrDecription(StringBuffer buf, IDfSimpleAttrExpression idfExpression)
  {

    String value = idfExpression.getValue();
    // the value is added only for string values of operations other than those listed
    switch (idfExpression.getSearchOperationCode())
    {
      // These operation codes never add text; every other code adds the value only when its data
      // type is 2.
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 9:
      case 14:
        break;
      default:
        if (idfExpression.getValueDataType() == 2)
          buf.append(value);
        break;
    }
  }

  /**
   * A separator is written even after a child that added nothing, so double spaces can appear;
   * StringTokenizer in checkDescription skips them.
   */
  private static void fillSetDescription(StringBuffer buf, IDfExpressionSet idfExpressionSet)
  {
    IDfEnumeration idfEnum = idfExpressionSet.getExpressions();
    while (idfEnum.hasMoreElements())
    {
      fillDescription(buf, (IDfExpression) idfEnum.nextElement());
      if (idfEnum.hasMoreElements())
        buf.append(' ');
    }
  }

  /**
   * The full-text value can hold several words; checkDescription later splits them and removes
   * repeats.
   */
  private static void fillFullTextDescription(StringBuffer buf, IDfFullTextExpression idfExpression)
  {
    String value = idfExpression.getValue();
    buf.append(value);
  }

  /**
   * Throws when queryId is missing or empty and returns null when the cache or entry is gone.
   * Unlike getInstance, it does not rebuild the definition through onRecover.
   */
  public static SearchInfo getFromAccessorRequest(ServletRequest request)
  {
    SearchInfo si = null;
    String sQueryId = request.getParameter(QUERYID_PARAM);
    if (sQueryId == null || sQueryId.length() == 0)
      throw new IllegalArgumentException(QUERYID_PARAM + " is not found in the request parameters.");

    synchronized (SearchInfo.class)
    {
      SearchInfoCache sicache = (SearchInfoCache) SessionState.getAttribute(STR_INSTANCE_HASHKEY);
      if (sicache != null)
        si = sicache.get(sQueryId);
    }
    return si;
  }

  /**
   * A null or empty queryId makes getInstance return null, and then null is returned without
   * checking entryId; the entry id is required only once an instance is found. DfException is
   * rethrown unchecked.
   */
  public static IDfResultEntry getEntryFromComponentArgs(ArgumentList args)
  {
    String sQueryId = args.get(QUERYID_PARAM);
    String sEntryId = args.get(ENTRYID_PARAM);
    SearchInfo si = getInstance(sQueryId);
    IDfResultEntry ire = null;
    if (si != null)
    {
      if (sEntryId == null)
        throw new IllegalArgumentException(ENTRYID_PARAM + " is not found in the request parameters.");

      try
      {
        // A running query processor takes precedence over saved results.
        ire = si.m_idfQueryProcessor != null
          ? si.m_idfQueryProcessor.getResults().getResultByKey(sEntryId)
          : si.m_idfResultsSet.getResultByKey(sEntryId);
      }
      catch (DfException e)
      {
        throw new WrapperRuntimeException(e);
      }
    }
    return ire;
  }

  /**
   * Returns entries in the order of the entryId values, or an empty iterator when no instance is
   * found. The source, processor or saved set, is chosen once before the loop.
   */
  public static Iterator getEntriesFromComponentArgs(ArgumentList args)
  {
    IDfResultEntry ire;
    String sQueryId = args.get(QUERYID_PARAM);
    String aEntryIds[] = args.getValues(ENTRYID_PARAM);
    SearchInfo si = getInstance(sQueryId);
    List ivEntries = new ArrayList(5);
    if (si != null)
    {
      if (aEntryIds == null)
        throw new IllegalArgumentException(ENTRYID_PARAM + " is not found in the request parameters.");
      if (si.m_idfQueryProcessor == null)
      {
        for (int i = 0; i < aEntryIds.length; i++)
        {
          String sEntryId = aEntryIds[i];
          try
          {
            ire = si.m_idfResultsSet.getResultByKey(sEntryId);
            ivEntries.add(ire);
          }
          catch (DfException e)
          {
            throw new WrapperRuntimeException(e);
          }
        }
      }
      else
      {
        for (int i = 0; i < aEntryIds.length; i++)
        {
          String sEntryId = aEntryIds[i];
          try
          {
            ire = si.m_idfQueryProcessor.getResults().getResultByKey(sEntryId);
            ivEntries.add(ire);
          }
          catch (DfException e)
          {
            throw new WrapperRuntimeException(e);
          }
        }

      }
    }
    return ivEntries.iterator();
  }

  /**
   * Same lookup as getEntryFromComponentArgs but from servlet parameters, so a missing queryId
   * throws instead of yielding null.
   */
  public static IDfResultEntry getEntryFromAccessorRequest(ServletRequest request)
  {
    SearchInfo si = getFromAccessorRequest(request);
    IDfResultEntry ire = null;
    if (si != null)
    {
      String sEntryId = request.getParameter(ENTRYID_PARAM);
      if (sEntryId == null)
        throw new IllegalArgumentException(ENTRYID_PARAM + " is not found in the request parameters.");

      try
      {
        ire = si.m_idfQueryProcessor != null
          ? si.m_idfQueryProcessor.getResults().getResultByKey(sEntryId)
          : si.m_idfResultsSet.getResultByKey(sEntryId);
      }
      catch (DfException e)
      {
        throw new WrapperRuntimeException(e);
      }
    }
    return ire;
  }

  /**
   * Same lookup from explicit ids; a null or empty query id gives null.
   */
  public static IDfResultEntry getEntryFromParams(String sQueryId, String sEntryId)
  {
    SearchInfo si = getInstance(sQueryId);
    IDfResultEntry ire = null;
    if (si != null)
    {
      if (sEntryId == null)
        throw new IllegalArgumentException(ENTRYID_PARAM + " is not provided.");

      try
      {
        ire = si.m_idfQueryProcessor != null
          ? si.m_idfQueryProcessor.getResults().getResultByKey(sEntryId)
          : si.m_idfResultsSet.getResultByKey(sEntryId);

      }
      catch (DfException e)
      {
        throw new WrapperRuntimeException(e);
      }
    }
    return ire;
  }


  public IDfSmartListDefinition getSmartListDefinition()
  {
    return m_idfSmartListDefinition;
  }

  /**
   * Any new definition discards execution info, and its serialized form is stored so the two
   * fields stay paired; a null definition leaves m_strQueryDef null.
   */
  public void setSmartListDefinition(IDfSmartListDefinition idfSmartListDefinition)
  {
    releaseExecutionInfo();
    m_idfSmartListDefinition = idfSmartListDefinition;
    m_strQueryDef = null;

    if (m_idfSmartListDefinition != null)
    {
      try     // Serialize the smartlist definition.
      {
        m_strQueryDef = SearchUtil.getSmartListDefinitionAsString(m_idfSmartListDefinition);
      }
      catch (IOException e)
      {
        // At this point the new definition is already set while m_strQueryDef remains null.
        throw new WrapperRuntimeException("Impossible to get a smartlist definition (saved search) as string.", e);
      }
      catch (Exception e)
      {
        throw new WrapperRuntimeException("Impossible to get a smartlist definition (saved search) as string.", e);
      }
    }
  }

  // returns true if the given saved search is a query builder search
  public boolean isSupportedSearch(String strSearchId)
    throws DfException
  {
    // The type stored with the search is checked first, and only "query_builder" counts. Otherwise
    // the definition is parsed and asked isQueryBuilder, with parse errors giving false. A search
    // that cannot be loaded gives false; DfException from loading propagates.
    boolean isSupported = false;
    IDfSmartList idfSmartList = getSearchStoreService().loadSearch(strSearchId);
    if (idfSmartList != null)
    {
      IDfQueryDefinition idfQD = null;
      String queryDefinitionType = idfSmartList.getQueryDefinitionType();

      if (queryDefinitionType != null && queryDefinitionType.trim().length() > 0)
        isSupported = "query_builder".equals(queryDefinitionType);
      else     // If the query definition type is not stored in the DB, try to get the query definition from the smartlist
      {
        try
        {
          IDfSmartListDefinition idfSLD = idfSmartList.getSmartListDefinition(getSearchService());
          idfQD = idfSLD.getQueryDefinition();
          if (idfQD != null)
          {
            isSupported = idfQD != null && idfQD.isQueryBuilder();
          }
        }
        catch (IOException e)
        {
          isSupported = false;
        }
        catch (DfQueryFormatException e)
        {
          isSupported = false;
        }
      }
    }
    return isSupported;
  }

  public boolean isSupportedSmartList(String strSearchId)
    throws DfException
  {
    // Broader than isSupportedSearch: a stored type of "passthrough_query" also counts, and the
    // fallback accepts any definition that parses and has a query definition.
    boolean isSupported = false;
    IDfSmartList idfSmartList = getSearchStoreService().loadSearch(strSearchId);
    if (idfSmartList != null)
    {
      IDfQueryDefinition idfQD = null;
      String queryDefinitionType = idfSmartList.getQueryDefinitionType();

      if (queryDefinitionType != null && queryDefinitionType.trim().length() > 0)
        isSupported =
          "query_builder".equals(queryDefinitionType) || "passthrough_query".equals(queryDefinitionType);
      else     // If the query definition type is not stored in the DB, try to get the query definition from the smartlist
      {
        try
        {
          IDfSmartListDefinition idfSLD = idfSmartList.getSmartListDefinition(getSearchService());
          idfQD = idfSLD.getQueryDefinition();
          if (idfQD != null)
            isSupported = true;
        }
        catch (IOException e)
        {
          isSupported = false;
        }
        catch (DfQueryFormatException e)
        {
          isSupported = false;
        }
      }
    }
    return isSupported;
  }

  public void setSavedSearch(String strSearchId)
    throws DfException
  {
    // Clears old execution info first; any load or parse failure is rethrown unchecked.
    releaseExecutionInfo();
    IDfSmartList idfSmartList = getSearchStoreService().loadSearch(strSearchId);
    if (idfSmartList == null)
      throw new WrapperRuntimeException("NULL smartList in the saved search object.");

    IDfSmartListDefinition idfSLD = null;
    try
    {
      idfSLD = idfSmartList.getSmartListDefinition(getSearchService());
    }
    catch (IOException e)
    {
      throw new WrapperRuntimeException("Invalid smartList in the saved search object.", e);
    }
    catch (DfQueryFormatException e)
    {
      throw new WrapperRuntimeException("Invalid smartList in the saved search object.", e);
    }
    // Results and status are assigned after this call because setSmartListDefinition runs
    // releaseExecutionInfo, which would null them.
    setSmartListDefinition(idfSLD);
    setObjectId(strSearchId);
    try
    {
      m_idfResultsSet = idfSmartList.getResultsSet();
      m_idfQueryStatus = idfSmartList.getQueryStatus();
      m_isSavedResultsLoaded = true;
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Invalid smartList in the saved search " +
        "object when loading the Results or the Status .", e);
    }

    // Since this is a new search, a query description should be set.
    m_strQueryDescription = idfSmartList.getTitle();
    if (m_strQueryDescription == null || m_strQueryDescription.length() == 0)
      generateQueryDescription();

    m_strObjectId = strSearchId;
  }

  /**
   * Called by getInstance when the transient definition is null. Going through
   * setSmartListDefinition re-serializes the definition and also releases execution info. On any
   * failure the string is nulled, so later lookups do not retry and the definition stays null.
   */
  public void onRecover()
  {
    m_idfSmartListDefinition = null;
    if (m_strQueryDef != null)
    {
      try
      {
        setSmartListDefinition(SearchUtil.getSmartListDefinition(m_strQueryDef));
      }
      catch (DfException e)
      {
        m_strQueryDef = null; // forget unpersisted changes
      }
      catch (Exception e)
      {
        m_strQueryDef = null; // forget unpersisted changes
      }
    }
  }

  /**
   * Null when there is no definition or when its query definition is not a query builder, as for
   * pass-through queries.
   */
  public IDfQueryBuilder getQueryBuilder()
  {
    IDfQueryBuilder result = null;
    if (m_idfSmartListDefinition != null)
    {
      IDfQueryDefinition idfQD = m_idfSmartListDefinition.getQueryDefinition();
      if (idfQD != null && idfQD.isQueryBuilder())
        result = (IDfQueryBuilder) idfQD;
      else
        result = null;
    }
    return result;
  }

  /**
   * The builder passed on is null for pass-through definitions.
   */
  public IDfResultObjectManager getResultObjectManager()
  {
    return getSearchService().newResultObjectManager(getQueryBuilder());
  }

  public IDfResultsSet getResultsSet()
  {
    // The processor, when set, takes precedence; without one the saved results set is returned,
    // which may be null.
    if (getQueryProcessor() == null) // saved results
      return m_idfResultsSet;
    else
      return getQueryProcessor().getResults();
  }

  public IDfQueryStatus getQueryStatus()
  {
    if (getQueryProcessor() == null) // saved results
      return m_idfQueryStatus;
    else
      return getQueryProcessor().getQueryStatus();
  }

  /**
   * Created on first use from the current session manager and docbase, then reused by this
   * instance; a DfException is rethrown unchecked.
   */
  public IDfSearchService getSearchService()
  {
    if (m_idfSearchService == null)
    {
      try
      {
        m_idfSearchService = new DfClientX().getLocalClient().newSearchService(SessionManagerHttpBinding.getSessionManager(), SessionManagerHttpBinding.getCurrentDocbase());
      }
      catch (DfException e)
      {
        throw new WrapperRuntimeException("Impossible to get the Search Service.", e);
      }
    }
    return m_idfSearchService;
  }

  /**
   * Fetched from SearchUtil on each call, not cached; a DfException is rethrown unchecked.
   */
  private static IDfSearchStoreService getSearchStoreService()
  {
    try
    {
      return SearchUtil.getSearchStoreService();
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Impossible to get the Search Store Service.", e);
    }
  }

  public IDfQueryProcessor getQueryProcessor()
  {
    return m_idfQueryProcessor;
  }

  /**
   * Once set, results and status are read from this processor, and cleanUp stops it when it
   * removes the entry.
   */
  public void setQueryProcessor(IDfQueryProcessor idfQueryProcessor)
  {
    m_idfQueryProcessor = idfQueryProcessor;
  }

  /**
   * Null without a definition; otherwise the definition must carry a query definition.
   */
  public IDfSearchMetadataManager getSearchMetadataMgr()
  {
    IDfSearchMetadataManager metaDataMgr = null;
    if (m_idfSmartListDefinition != null)
      metaDataMgr = m_idfSmartListDefinition.getQueryDefinition().getMetadataMgr();
    return metaDataMgr;
  }

  /**
   * Needs a definition to be set on first call; it is rebuilt after releaseExecutionInfo, which
   * every definition change runs.
   */
  public IDfResultsManipulator getResultsManipulator()
  {
    if (m_idfResultsManipulator == null)
    {
      m_idfResultsManipulator = getSearchService().newResultsManipulator(getSmartListDefinition().getQueryDefinition());
    }
    return m_idfResultsManipulator;
  }

  public void setResultsManipulator(IDfResultsManipulator idfResultsManipulator)
  {
    m_idfResultsManipulator = idfResultsManipulator;
  }

  /**
   * Returns the live map, so changes apply directly to this instance.
   */
  public HashMap getProperties()
  {
    return m_hashProperties;
  }

  /**
   * Overflow wraps the counter negative and it restarts at 1: 2147483647 plus one gives
   * -2147483648, which is reset, yielding key "1". The session cache is created on first use, and
   * put may evict the least recently used entry when there are more than ten.
   */
  private void setInstanceId()
  {
    synchronized (SearchInfo.class)
    {
      s_nInstanceCounter++;
      if (s_nInstanceCounter < 0)
        s_nInstanceCounter = 1;
      m_strInstanceKey = Integer.toString(s_nInstanceCounter);

      SearchInfoCache sicache = (SearchInfoCache) SessionState.getAttribute(STR_INSTANCE_HASHKEY);
      if (sicache == null)
      {
        sicache = new SearchInfoCache();
        SessionState.setAttribute(STR_INSTANCE_HASHKEY, sicache);
      }
      sicache.put(m_strInstanceKey, this);
    }
  }

  public Object clone()
    throws CloneNotSupportedException
  {
    // super.clone copies every field shallowly, including the lock flag.
    SearchInfo newInstance = (SearchInfo) super.clone();

    // The copy loses the processor and manipulator, but saved results, status and description are
    // then put back, so it shows the same saved results without sharing a running query.
    newInstance.releaseExecutionInfo();
    newInstance.m_idfSearchService = null;
    // The definition object is shared with the original, not copied.
    newInstance.m_idfSmartListDefinition = m_idfSmartListDefinition;
    newInstance.m_idfQueryStatus = m_idfQueryStatus;
    newInstance.m_idfResultsSet = m_idfResultsSet;
    newInstance.m_strObjectId = m_strObjectId;
    newInstance.m_strQueryDescription = m_strQueryDescription;

    // The copy gets a new key and its own cache entry, which can evict another entry.
    newInstance.setInstanceId();

    newInstance.m_strQueryDef = m_strQueryDef;
    // Only the map is copied; its values are shared with the original.
    newInstance.m_hashProperties = (HashMap) m_hashProperties.clone();

    return newInstance;
  }

  /**
   * Serializes the definition to XML, parses it back from UTF-8 bytes into a DOM and writes it out
   * again through the library serializer; any exception is rethrown as a WrapperRuntimeException.
   */
  public String getQueryDebugString()
  {
    try
    {
      String strSearchXml = SearchUtil.getSmartListDefinitionAsString(getSmartListDefinition());
      Document document = new XMLUtilsFactory().getParserFactory().getDOMParser()
        .parse(new ByteArrayInputStream(strSearchXml.getBytes("UTF-8")));
      IXMLSerializer serializer = new XMLUtilsFactory().getXMLSerializer();

      // Write the document
      StringWriter sw = new StringWriter();
      serializer.setOutputWriter(sw);
      serializer.serialize(document);
      return sw.toString();
    }
    catch (IOException e)
    {
      throw new WrapperRuntimeException("Impossible to generate XML debug info on the search.", e);
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("Impossible to generate XML debug info on the search.", e);
    }
    catch (Exception e)
    {
      throw new WrapperRuntimeException("Impossible to generate XML debug info on the search.", e);
    }
  }
}
