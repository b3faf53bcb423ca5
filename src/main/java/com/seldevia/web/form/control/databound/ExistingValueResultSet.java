/*
 * Runs a distinct-value query on a repository type and turns the rows into a two-column
 * value/description table. getExistingValues builds a cache key, gets a session for the named
 * docbase, lets the private constructor build and run the query, and releases the session
 * afterwards. Only all-versions results are stored in the shared static map and looked up there,
 * and callers of those get a clone of the stored set.
 */
package com.seldevia.web.form.control.databound;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.HashMap;

public class ExistingValueResultSet extends TableResultSet
  implements Cloneable
{
  /**
   * The query selects the value attribute, then the description attribute if given, then a lowered
   * copy of the sort attribute when that is a string, and sorts by the last selected column.
   */
  private ExistingValueResultSet(IDfSession dfSession, String strBaseType, String strValueAttr, String strDescAttribute, boolean fAllVersions)
  {
    super(new String[] { "value", "description" });

    IDfCollection iCollection = null;
    try
    {
      int nOrderby = 1;
      String strOrderBy = strValueAttr;
      StringBuffer sbTypeQuery = new StringBuffer(300);
      sbTypeQuery.append("select distinct ");
      sbTypeQuery.append(strValueAttr);

      if (strDescAttribute != null)
      {
        sbTypeQuery.append(", ");
        sbTypeQuery.append(strDescAttribute);
        strOrderBy = strDescAttribute;
        nOrderby++;
      }
      IDfType idfType = dfSession.getType(strBaseType);

      // string attributes are sorted case-insensitively
      if (idfType.getTypeAttrDataType(strOrderBy) == IDfType.DF_STRING)
      {
        sbTypeQuery.append(", lower(");
        sbTypeQuery.append(strOrderBy);
        sbTypeQuery.append(") as __lowerval");
        nOrderby++;
      }
      sbTypeQuery.append(" from ");
      sbTypeQuery.append(strBaseType);

      // The (all) suffix is added only for dm_sysobject subtypes, whatever the flag says.
      if ((fAllVersions) && (idfType.isSubTypeOf("dm_sysobject")))
      {
        sbTypeQuery.append("(all)");
      }
      if ("dm_format".equals(strBaseType))
      {
        sbTypeQuery.append(" WHERE is_hidden=0 ");
      }
      sbTypeQuery.append(" order by ");
      // Example: with a string description, three columns are selected, so the sort is on column
      // 3, the lowered description; a non-string value attribute alone gives order by 1.
      sbTypeQuery.append(Integer.toString(nOrderby));
      iCollection = null;
      IDfQuery query = DfcUtils.getClientX().getQuery();
      query.setDQL(sbTypeQuery.toString());
      iCollection = query.execute(dfSession, 0);

      while (iCollection.next())
      {
        String strValue = iCollection.getString(strValueAttr);
        String strLabel = strValue;

        if (strDescAttribute != null)
        {
          strLabel = iCollection.getString(strDescAttribute);
        }

        // Rows whose value or label is null or empty are skipped, so the table can hold fewer rows
        // than the query returned.
        if ((strValue != null) && (strLabel != null) && (strValue.length() > 0) && (strLabel.length() > 0))
        {
          add(new String[] { strValue, strLabel });
        }
      }
    }
    catch (DfException e)
    {
      throw new WrapperRuntimeException("failed to get existing values", e);
    }
    finally
    {
      // A failure while closing is ignored so it does not replace an exception thrown by the
      // query.
      try
      {
        if (iCollection != null) {
          iCollection.close();
        }
      }
      catch (DfException e)
      {
      }
    }
  }

  public static TableResultSet getExistingValues(String strDocbase, String strBaseType, String strValueAttr, String strDescAttribute, boolean fAllVersions)
  {
    ExistingValueResultSet resultset = null;

    // Newlines join the docbase, type, value attribute, version flag and current locale, so each
    // locale gets its own cache entry.
    String strKeyId = s_strExistingAttributeValuePrefixKey + strDocbase + "\n" + strBaseType + "\n" + strValueAttr + "\n" + (fAllVersions ? "1" : "0") + "\n" + LocaleService.getLocale();

    if (strDescAttribute != null)
    {
      strKeyId = strKeyId + "\n" + strDescAttribute;
    }
    // The lock is held through the lookup and the query, so concurrent callers wait rather than
    // build the same entry twice.
    synchronized (s_hashExistingAttributeValue)
    {
      if (fAllVersions)
      {
        resultset = (ExistingValueResultSet)s_hashExistingAttributeValue.get(strKeyId);
      }
      if (resultset == null)
      {
        IDfSession idfSession = null;
        try
        {
          idfSession = SessionManagerHttpBinding.getSessionManager().getSession(strDocbase);
          resultset = new ExistingValueResultSet(idfSession, strBaseType, strValueAttr, strDescAttribute, fAllVersions);

          if (fAllVersions)
          {
            s_hashExistingAttributeValue.put(strKeyId, resultset);
          }
        }
        catch (DfException e)
        {
          throw new WrapperRuntimeException("failed to get search operations", e);
        }
        finally {
          if (idfSession != null)
            SessionManagerHttpBinding.getSessionManager().release(idfSession);
        }
      }
    }
    // cached instances are shared, so callers get their own copy
    if (fAllVersions)
    {
      resultset = (ExistingValueResultSet)resultset.clone();
    }
    return resultset;
  }

  /**
   * Returns the live cache map, so changes a caller makes to it affect later lookups.
   */
  public static HashMap getExistingAttributeValueMap()
  {
    return s_hashExistingAttributeValue;
  }

  public Object clone()
  {
    Object copy = null;

    try
    {
      copy = super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new WrapperRuntimeException(e);
    }
    return copy;
  }

  private static HashMap s_hashExistingAttributeValue = new HashMap(23);

  private static String s_strExistingAttributeValuePrefixKey = "SearchValueResultSet_\n";
}
