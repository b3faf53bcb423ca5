/*
 * Keeps a cursor over a search results set in which entries can be hidden as deleted, reordered by
 * sorting, or given local attribute overrides, all without changing the set itself. The set comes
 * from setResultsSet when one was given, otherwise from the SearchInfo, and once a sort has run,
 * index lookups read the sorted copy. Result wrappers are created lazily for each entry key and
 * cached, so overrides such as a changed object id survive later lookups and sorts. The cursor
 * keeps two positions: an internal index into the set and an external index that counts only
 * entries not deleted. Sorting rebuilds the internal position from the external one.
 */
package com.seldevia.webcomponent.library.search.result;

import com.seldevia.fc.client.search.IDfResultEntry;
import com.seldevia.fc.client.search.IDfResultsSet;
import com.seldevia.webcomponent.library.search.SearchInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ModifiableResultsList
{

  public ModifiableResultsList(SearchInfo searchInfo)
  {
    // -1 means before the first entry, so the first call to next() lands on index 0.
    m_internalIndex = -1;
    m_externalIndex = -1;
    m_sortedResultsSet = null;
    m_searchInfo = searchInfo;
    m_modifiableResList = new HashMap();
    m_deletedEntries = new ArrayList();
    m_resultsSet = null;
  }

  /**
   * The entry object itself is recorded rather than its id, so next(), sort and the list builders
   * hide it by comparing entries.
   */
  public void delete(String objectId)
  {
    m_deletedEntries.add(getResultEntryByObjectId(objectId));
  }

  /**
   * Counts visible entries: for example, 10 entries with 2 deleted gives 8; returns 0 when no set
   * is available.
   */
  public int size()
  {
    if(getResultsSet() != null)
      return getResultsSet().size() - m_deletedEntries.size();
    else
      return 0;
  }

  private IDfResultEntry getResultEntryByObjectId(String objectId)
  {
    int i = getResultIndexByObjectId(objectId);
    if(i == -1)
      return null;
    else
      return getResultEntryAt(i);
  }

  /**
   * Reads from the sorted copy when it exists and i fits inside it, otherwise from the unsorted
   * set; returns null when there is no set or i is out of range.
   */
  private IDfResultEntry getResultEntryAt(int i)
  {
    IDfResultsSet resultsSet = getResultsSet();
    IDfResultEntry entry = null;
    if(resultsSet == null)
      return null;
    if(m_sortedResultsSet != null && i < m_sortedResultsSet.size())
      resultsSet = m_sortedResultsSet;
    if(resultsSet != null && i < resultsSet.size())
      entry = resultsSet.getResultAt(i);
    return entry;
  }

  /**
   * Wraps the entry at i in a Result cached by entry key, so repeated calls for the same entry
   * return the same object together with its overrides.
   */
  private Result getResultAt(int i)
  {
    IDfResultEntry entry = getResultEntryAt(i);
    if(entry == null)
      return null;
    String resultKey = entry.getKey();
    Result retVal = (Result)m_modifiableResList.get(resultKey);
    if(retVal == null)
    {
      retVal = new Result(m_searchInfo, resultKey);
      m_modifiableResList.put(resultKey, retVal);
    }
    return retVal;
  }

  /**
   * Returns the first index whose r_object_id matches, read either from a repository entry or from
   * an override held in the cached Result, or -1 when nothing matches. After a sort, the indexes
   * follow the sorted order.
   */
  private int getResultIndexByObjectId(String objectId)
  {
    int retVal = -1;
    IDfResultsSet resSet = getResultsSet();
    if(null == resSet)
      return -1;
    for(int i = 0; i < resSet.size(); i++)
    {
      String attrValue = null;
      IDfResultEntry entry = getResultEntryAt(i);
      if(entry.isRepositoryObject())
      {
        attrValue = entry.getString("r_object_id");
        if(objectId.equals(attrValue))
        {
          retVal = i;
          break;
        }
      }
      // a locally modified object id takes part in the lookup as well
      Result modResultsList = (Result)m_modifiableResList.get(entry.getKey());
      if(modResultsList != null && objectId.equals(modResultsList.getAttributeValue("r_object_id")))
      {
        retVal = i;
        break;
      }
    }

    return retVal;
  }

  public Result getResultByObjectId(String objectId)
  {
    Result retVal = null;
    int resultIdx = getResultIndexByObjectId(objectId);
    if(resultIdx != -1)
      retVal = getResultAt(resultIdx);
    return retVal;
  }

  public IDfResultsSet getResultsSet()
  {
    if(m_resultsSet == null)
      return m_searchInfo.getResultsSet();
    else
      return m_resultsSet;
  }

  /**
   * Stores the new id only as an override, so the entry keeps its old value, and later lookups by
   * the new id succeed through the override check.
   */
  public void updateObjectId(String oldObjectId, String newObjectId)
  {
    Result modResult = getResultByObjectId(oldObjectId);
    assert modResult != null : "Result object should not be null";
    modResult.setAttribute("r_object_id", newObjectId);
  }

  public Result getCurrentResult()
  {
    return getResultAt(m_internalIndex);
  }

  public boolean first()
  {
    m_internalIndex = -1;
    m_externalIndex = -1;
    return next();
  }

  /**
   * next() runs up to position+1 times, so setCursor(0) rests on the first visible entry and
   * setCursor(2) on the third; the loop stops early when entries run out.
   */
  public void setCursor(int position)
  {
    m_externalIndex = -1;
    m_internalIndex = -1;
    for(int i = 0; i <= position && next(); i++);
  }

  /**
   * The external index moves by exactly one while the internal index skips deleted entries. For
   * example, with entries 0..4 and entry 1 deleted, first() gives internal 0 and external 0, then
   * next() gives internal 2 and external 1.
   */
  public boolean next()
  {
    int resultsCount = getResultsCount();
    m_internalIndex++;
    for(m_externalIndex++; m_internalIndex < resultsCount && m_deletedEntries.contains(getResultEntryAt(m_internalIndex)); m_internalIndex++);
    return m_internalIndex < resultsCount;
  }

  /**
   * Scans up to length positions from the current internal index and leaves out deleted entries,
   * so the list can be shorter than length.
   */
  public List<Result> getNextResultsList(int length)
  {
    List retList = new ArrayList(length);
    for(int i = m_internalIndex; i < m_internalIndex + length && i < getResultsCount(); i++)
      if(!m_deletedEntries.contains(getResultEntryAt(i)))
        retList.add(getResultAt(i));

    return retList;
  }

  public List<Result> getAllResultsList()
  {
    List retList = new ArrayList();
    for(int i = m_internalIndex; i < getResultsCount(); i++)
      if(!m_deletedEntries.contains(getResultEntryAt(i)))
        retList.add(getResultAt(i));

    return retList;
  }

  private int getResultsCount()
  {
    int retVal = 0;
    if(getResultsSet() != null)
      retVal = getResultsSet().size();
    return retVal;
  }

  public void sort(String columnName, int sortDirection, int sortType)
  {
    // A sortDirection of 0 sorts ascending; any other value sorts descending.
    boolean fAscending = 0 == sortDirection;
    m_sortedResultsSet = m_searchInfo.getResultsManipulator().sortBy(getResultsSet(), columnName, fAscending);

    // move the internal cursor to the external position, skipping deleted entries
    int idxInDeletedArray = 0;
    int idx = 0;
    int resultsCount = getResultsCount();
    // Example: with external index 2 and sorted entry 1 deleted, the first pass skips idx from 1
    // to 2 and the second reaches 3, which is the third visible entry.
    while(idxInDeletedArray < m_externalIndex)
    {
      idxInDeletedArray++;
      for(idx++; idx < resultsCount && m_deletedEntries.contains(m_sortedResultsSet.getResultAt(idx)); idx++);
    }

    m_internalIndex = idx;
  }

  /**
   * Uses the same cursor realignment as the other sort, but the order comes from comparing
   * attribute values through EntryComparator.
   */
  public void sort(Comparator attrValueComparator, String attrName)
  {
    Comparator c = new EntryComparator(attrValueComparator, attrName);
    m_sortedResultsSet = m_searchInfo.getResultsManipulator().sortBy(getResultsSet(), c);
    int idxInDeletedArray = 0;
    int idx = 0;
    int resultsCount = getResultsCount();
    while(idxInDeletedArray < m_externalIndex)
    {
      idxInDeletedArray++;
      for(idx++; idx < resultsCount && m_deletedEntries.contains(m_sortedResultsSet.getResultAt(idx)); idx++);
    }

    m_internalIndex = idx;
  }

  public void setResultsSet(IDfResultsSet resultsSet)
  {
    m_resultsSet = resultsSet;
  }

  private transient int m_internalIndex;
  private transient int m_externalIndex;
  /**
   * Sorted copy of the set; null until a sort runs.
   */
  private transient IDfResultsSet m_sortedResultsSet;
  private transient SearchInfo m_searchInfo;
  /**
   * Result wrappers keyed by entry key, which hold the local attribute overrides.
   */
  private transient Map m_modifiableResList;

  private transient java.util.List m_deletedEntries;

  private transient IDfResultsSet m_resultsSet;

  /**
   * Orders entries by one attribute read through the Result view, so local overrides count; an
   * entry with no cached Result gets a temporary one that is not stored.
   */
  private class EntryComparator
    implements Comparator
  {

    public int compare(Object o1, Object o2)
    {
      IDfResultEntry t1 = (IDfResultEntry)o1;
      IDfResultEntry t2 = (IDfResultEntry)o2;
      Object a1 = getAttributeValue(t1);
      Object a2 = getAttributeValue(t2);
      return m_comparator.compare(a1, a2);


    }

    private Object getAttributeValue(IDfResultEntry r)
    {
      Result result = (Result)m_modifiableResList.get(r.getKey());
      if(result == null)
        result = new Result(m_searchInfo, r.getKey());
      Object attr = result.getAttributeValue(m_strColumn);
      return attr;
    }

    EntryComparator(Comparator comparator, String column)
    {
      m_comparator = comparator;
      m_strColumn = column;
    }

    private Comparator m_comparator;
    private String m_strColumn;
  }
}
