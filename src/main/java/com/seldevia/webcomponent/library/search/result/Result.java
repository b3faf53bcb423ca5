/*
 * Presents one search result entry, identified by its key, as attribute values in which local
 * overrides take precedence over the entry's own data. The entry is fetched again by key from the
 * SearchInfo's current results set on every access. A lookup tries the override first, then the
 * computed names Key, Source and MatchingTerms, then separate rules for repository and external
 * entries, and finally the entry's raw attributes. NULL_VALUE marks an attribute that is known but
 * empty, while a plain null means the name was not resolved.
 */
package com.seldevia.webcomponent.library.search.result;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.client.search.IDfResultEntry;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.SearchUtil;
import com.seldevia.web.util.Trace;
import com.seldevia.webcomponent.library.search.SearchInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Result
{

  /**
   * Override names come first, then the entry's attribute names, so a name present in both appears
   * twice.
   */
  public List<String> getAttributesNames()
  {
    List retList = new ArrayList();
    retList.addAll(m_attributes.keySet());
    IDfResultEntry entry = getEntry();
    for(int nIdx = 0; nIdx < entry.getAttrCount(); nIdx++)
      retList.add(entry.getAttr(nIdx).getName());

    return retList;
  }

  Result(SearchInfo searchInfo, String key)
  {
    m_attributes = new HashMap();
    m_searchInfo = searchInfo;
    m_key = key;
  }

  /**
   * A null override has no effect on reads, because getAttributeValue falls through to the entry
   * when the stored value is null.
   */
  public void setAttribute(String attrName, Object attrValue)
  {
    m_attributes.put(attrName, attrValue);
  }

  public IDfAttr getAttributeDefinition(String attrName)
  {
    return getEntry().getAttr(attrName);
  }

  public Object getAttributeValue(String attrName)
  {
    Object retVal = m_attributes.get(attrName);
    if(retVal == null)
      retVal = getObjectAttributeValue(attrName);
    return retVal;
  }

  /**
   * A failure to read the source becomes NULL_VALUE and is traced only when search tracing is on.
   */
  private Object getObjectAttributeValue(String attrName)
  {
    Object retVal = null;
    if(attrName.equals("Key"))
      retVal = getKey();
    else
    if(attrName.equals("Source"))
    {
      try
      {
        retVal = SearchUtil.getDisplaySourceName(getSource());
      }
      catch(DfException ex)
      {
        retVal = NULL_VALUE;
        if(Trace.SEARCH)
          Trace.println(this, ex.toString());
      }
    } else
    if(attrName.equals("MatchingTerms"))
      retVal = getMatchingTermsAsString();
    else
    if(isRepositoryObject())
      retVal = getDocbaseObjectAttributeValue(attrName);
    else
      retVal = getExternalObjectAttributeValue(attrName);
    return retVal;
  }

  /**
   * For repository entries, r_object_id and DocbaseId are derived from the object id, LocationURL
   * and url give NULL_VALUE, and other names fall through to the entry.
   */
  private Object getDocbaseObjectAttributeValue(String attrName)
  {
    Object retVal = null;
    if(attrName.equals("r_object_id"))
      retVal = getObjectId().getId();
    else
    if(attrName.equals("DocbaseId"))
      retVal = getDocbaseId(getObjectId());
    else
    if(attrName.equals("LocationURL"))
      retVal = NULL_VALUE;
    else
    if(attrName.equals("url"))
      retVal = NULL_VALUE;
    else
    if("IsConnected".equals(attrName))
    {
      // IsConnected is "true" when the session is connected to the repository named by the object
      // id, otherwise NULL_VALUE; a name lookup failure is rethrown unchecked.
      IDfId objectId = getObjectId();
      String strDBName;
      try
      {
        strDBName = DocbaseUtils.getDocbaseNameFromId(objectId);
      }
      catch(DfException ex)
      {
        throw new WrapperRuntimeException(ex);
      }
      if(SessionManagerHttpBinding.isConnectedToDocbase(strDBName))
        retVal = "true";
      else
        retVal = NULL_VALUE;
    } else
    {
      retVal = getAttributeValueFromEntry(attrName);
    }
    return retVal;
  }

  /**
   * External entries have no folder path, use the source as their location and always report
   * themselves as connected.
   */
  private Object getExternalObjectAttributeValue(String attrName)
  {
    Object retVal = null;
    if(attrName.equals("LocationFolderPath"))
      retVal = NULL_VALUE;
    else
    if(attrName.equals("Location"))
      retVal = getSource();
    else
    if(attrName.equals("IsConnected"))
      retVal = "true";
    else
      retVal = getAttributeValueFromEntry(attrName);
    // r_object_type is replaced both when the attribute is absent, giving null, and when it has a
    // value; it stays NULL_VALUE only when the entry defines it without a value.
    if(retVal != NULL_VALUE)
      if(attrName.equals("r_object_type"))
        retVal = "dm_externalresult";
    return retVal;
  }

  /**
   * Returns null when the entry lacks the attribute and NULL_VALUE when the attribute is defined
   * but empty; repeating values are flattened to text.
   */
  private Object getAttributeValueFromEntry(String entryAttributeName)
  {
    String strEntryAttrName = entryAttributeName;
    Object retVal = null;
    IDfAttr attr = getAttributeDefinition(strEntryAttrName);
    if(attr == null)
    {
      // The two content sizes stand in for each other: asking for r_content_size on an entry that
      // has only r_full_content_size returns the latter's value.
      if(strEntryAttrName.equals("r_content_size"))
      {
        attr = getEntry().getAttr("r_full_content_size");
        strEntryAttrName = "r_full_content_size";
      } else
      if(strEntryAttrName.equals("r_full_content_size"))
      {
        attr = getEntry().getAttr("r_content_size");
        strEntryAttrName = "r_content_size";
      }
    }
    if(attr != null)
    {
      if(attr.isRepeating())
        retVal = handleRepeatingAttribute(strEntryAttrName);
      else
        retVal = getEntry().getValue(strEntryAttrName);
      if(retVal == null)
        retVal = NULL_VALUE;
    }
    return retVal;
  }

  private Object handleRepeatingAttribute(String entryAttributeName)
  {
    Object retVal = null;
    IDfAttr attr = getAttributeDefinition(entryAttributeName);
    if(attr.isRepeating())
      if(attr.getDataType() == 4)
      {
        retVal = null;
        StringBuffer sb = new StringBuffer(512);
        int valueCount = getEntry().getValueCount(entryAttributeName);
        for(int i = 0; i < valueCount; i++)
        {
          IDfTime time = getEntry().getRepeatingTime(entryAttributeName, i);
          if(time != null && !time.isNullDate())
          {
            sb.append((new Long(time.getDate().getTime())).toString());
            sb.append(",");
          }
        }

        retVal = sb.toString();
      } else
      {
        // Every other type is joined by the entry using "," as the delimiter.
        retVal = getAllRepeatingStrings(entryAttributeName, ",");
      }
    return retVal;
  }

  /**
   * Returns an empty string when the id is null or is not an object id.
   */
  private static String getDocbaseId(IDfId id)
  {
    String retVal = "";
    if(id != null)
      if(id.isObjectId())
        retVal = id.getDocbaseId();
    return retVal;
  }

  public String getSource()
  {
    return getEntry().getSource();
  }

  private Object getKey()
  {
    return getEntry().getKey();
  }

  public boolean isRepositoryObject()
  {
    return getEntry().isRepositoryObject();
  }

  public String getMatchingTermsAsString()
  {
    IDfEnumeration terms = getEntry().getMatchingTerms();
    StringBuffer retBuf = new StringBuffer(50);
    // Each term is followed by a newline, so terms a and b give "a\nb\n", and no terms give an
    // empty string.
    for(; terms.hasMoreElements(); retBuf.append("\n"))
      retBuf.append((String)terms.nextElement());

    return retBuf.toString();
  }

  public Object getAllRepeatingStrings(String attrName, String delims)
  {
    return getEntry().getAllRepeatingStrings(attrName, delims);
  }

  public boolean isUrlAddressible()
  {
    return getEntry().isUrlAddressible();
  }

  public IDfId getObjectId()
  {
    return getEntry().getId("r_object_id");
  }

  /**
   * Returns null when the entry has no r_object_type attribute.
   */
  public String getObjectType()
  {
    String type = null;
    if(getEntry().hasAttr("r_object_type"))
      type = getEntry().getString("r_object_type");
    return type;
  }

  /**
   * Looked up from whatever set the SearchInfo holds at the time of the call; a DfException is
   * rethrown unchecked.
   */
  private IDfResultEntry getEntry()
  {
    IDfResultEntry result = null;
    try
    {
      return m_searchInfo.getResultsSet().getResultByKey(m_key);
    }
    catch(DfException ex)
    {
      throw new WrapperRuntimeException(ex);
    }
  }

  private Map m_attributes;
  private String m_key;
  private SearchInfo m_searchInfo;
  /**
   * Shared marker compared by identity to flag a known attribute that has no value.
   */
  protected static final Object NULL_VALUE = new Object();

}
