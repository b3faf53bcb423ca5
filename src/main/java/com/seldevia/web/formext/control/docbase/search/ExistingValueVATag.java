/*
 * Fills a search value drop-down with the distinct values an attribute already holds in the
 * repository, optionally paired with a description attribute. populateValueDropDownList first
 * resolves the type and value attribute. When unset, these fall back to the repository search's
 * object type and the search attribute's own attribute. getExistingValues then consults a
 * class-wide cache; on a miss it builds an ExistingValueResultSet from a DQL query over a session
 * that is released afterwards. The result set handed to the drop-down is a clone.
 */
package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.IDfAttr;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.HashMap;

public class ExistingValueVATag extends SearchVADropDownListTag
{
    //~ Instance fields ==================================================

    private String m_strSelectFromType = null;
    /**
     * Both this and the type field stay null until a setter or populateValueDropDownList fills
     * them, and they keep the filled-in fallback until release.
     */
    private String m_strValueAttribute = null;
    /**
     * Optional; when null, the query selects only the value column and each value doubles as its
     * own description.
     */
    private String m_strDescriptionAttributeName = null;

    /**
     * Shared by all instances; every read and write of it in this class happens inside the
     * synchronized block in getExistingValues.
     */
    private static HashMap s_hashExistingAttributeValue = new HashMap(23);
    private static String s_strExistingAttributeValuePrefixKey = "SearchValueResultSet_\n";

    /**
     * Hands the shared cache map to addCacheMap once, when the class is loaded.
     */
    static
    {
        // register the value cache
        addCacheMap(s_hashExistingAttributeValue);
    }

    //~ Methods ==========================================================

    /*-----required methods-----*/

    // get existing values from repository
    protected void populateValueDropDownList(SearchDropDownList dlDates)
    {
        RepositorySearch rs = getSearchAttribute().getRepositorySearch();

        if (m_strSelectFromType == null)
        {
            // A fallback written here persists in the field, so later populations of the same tag
            // instance reuse it until release.
            m_strSelectFromType = rs.getObjectType();
        }

        if (m_strValueAttribute == null)
        {
            m_strValueAttribute = getSearchAttribute().getAttribute();
        }

        // Always requests the cached path, so repeated renders with the same docbase, type,
        // attributes and locale reuse one query result.
        TableResultSet rsExistingValuesToBeCached = getExistingValues(rs.getLookupDocbase(), m_strSelectFromType,
                                                                      m_strValueAttribute, m_strDescriptionAttributeName,
                                                                      true);
        dlDates.setOptionsFromScrollableResultSet(rsExistingValuesToBeCached);
        // The drop-down applies its own string sort on top of the order the query returned.
        dlDates.sortAsStrings();
    }

    /*-----Additional properties-----*/

    public void setSelectFromType(String strArgument)
    {
        m_strSelectFromType = strArgument;
    }

    public void setValueAttributeName(String strArgument)
    {
        m_strValueAttribute = strArgument;
    }

    public void setDescriptionAttributeName(String strArgument)
    {
        m_strDescriptionAttributeName = strArgument;
    }

    public void release()
    {
        super.release();

        // Clears all three properties so a reused tag instance starts again from the defaults and
        // resolves the fallbacks afresh.
        m_strSelectFromType = null;
        m_strValueAttribute = null;
        m_strDescriptionAttributeName = null;
    }

    /*-----Utilities-----*/

    /**
       Get the distinct existing values of an attribute, optionally from the
       cache
     */
    private TableResultSet getExistingValues(String strDocbase, String strFromType, String strValueAttribute,
                                             String strDescriptionAttribute, boolean bCached)
    {
        ExistingValueResultSet rs = null;

        //***** check cache
        String strExistingAttributeValueKey = s_strExistingAttributeValuePrefixKey
                                              + strDocbase + "\n"
                                              + strFromType + "\n"
                                              + strValueAttribute + "\n"
                                              + (bCached ? "1" : "0") + "\n"
                                              + LocaleService.getLocale();

        // Example key: docbase repo1, type dm_format, value name, cached, locale en_US and
        // description description give the prefix followed by repo1, dm_format, name, 1, en_US and
        // description, each separated by a newline; the description part is appended only when one
        // is given.
        if (strDescriptionAttribute != null)
        {
            strExistingAttributeValueKey += "\n" + strDescriptionAttribute;
        }

        // Lookup, query and store all run under one lock, so concurrent callers wait while a query
        // runs and the same key is never queried twice at the same moment.
        synchronized(s_hashExistingAttributeValue)
        {
            if (bCached)
            {
                // With bCached false the map is not consulted, and a fresh set is built on every
                // call.
                rs = (ExistingValueResultSet) s_hashExistingAttributeValue.get(strExistingAttributeValueKey);
            }

            if (rs == null)
            {
                //***** cache miss

                //***** fetch values
                IDfSession session = null;

                try
                {
                    // The session comes from the HTTP-bound session manager for the requested
                    // docbase and is released in the finally block even when building the set
                    // fails.
                    session = SessionManagerHttpBinding.getSessionManager().getSession(strDocbase);

                    rs = new ExistingValueResultSet(session, strFromType, strValueAttribute, strDescriptionAttribute,
                                                    bCached);

                    if (bCached)
                    {
                        // add to cache
                        s_hashExistingAttributeValue.put(strExistingAttributeValueKey, rs);
                    }
                }
                catch (DfException dfex)
                {
                    // A failure here leaves the cache unchanged, because the put runs only after
                    // the set was built successfully.
                    throw new WrapperRuntimeException("failed to get search operations", dfex);
                }
                finally
                {
                    if (session != null)
                    {
                        SessionManagerHttpBinding.getSessionManager().release(session);
                    }
                }
            }
        }

        // we need to clone the cached result set because of the cursor

        if (bCached)
        {
            // The clone is made outside the lock and also right after a miss, so the caller never
            // receives the instance stored in the map.
            rs = (ExistingValueResultSet) rs.clone();
        }

        return (rs);
    }

    private static class ExistingValueResultSet extends TableResultSet implements java.lang.Cloneable
    {
        /*-----constructors-----*/

        /**
         * Construct a value resultset holding the distinct values (and
         * optional descriptions) of an attribute of the given type.
         */
        public ExistingValueResultSet(IDfSession session, String strObjectType, String strValueAttribute,
                                      String strDescriptionAttribute, boolean bCache)
        {
            // Two columns, value then description; every added row is a String pair in that order.
            super(new String[] { "value", "description" });

            IDfCollection idfCollection = null;

            try
            {
                //***** build query

                int nPosition = 1;
                String strSortAttribute = strValueAttribute;

                StringBuffer sbQuery = new StringBuffer(300);
                sbQuery.append("select distinct ");
                sbQuery.append(strValueAttribute);

                // Adding the description column moves the sort target from the value to the
                // description.
                if (strDescriptionAttribute != null)
                {
                    sbQuery.append(", ");
                    sbQuery.append(strDescriptionAttribute);
                    strSortAttribute = strDescriptionAttribute;
                    nPosition++;
                }

                IDfType dfType = session.getType(strObjectType);

                // For a string sort column, a lowered copy is selected and ordered by, which gives
                // a case-insensitive order; nPosition always ends on the last selected column.
                // Example: string description gives select distinct name, description,
                // lower(description) as __lowerval ... order by 3, while a non-string value
                // without a description gives order by 1.
                if (dfType.getTypeAttrDataType(strSortAttribute) == IDfAttr.DM_STRING)
                {
                    // case insensitive sort
                    sbQuery.append(", lower(");
                    sbQuery.append(strSortAttribute);
                    sbQuery.append(") as __lowerval");
                    nPosition++;
                }

                sbQuery.append(" from ");
                sbQuery.append(strObjectType);

                // The (all) modifier is appended only for cached queries on subtypes of
                // dm_sysobject.
                if (bCache && dfType.isSubTypeOf("dm_sysobject"))
                {
                    sbQuery.append("(all)");
                }

                sbQuery.append(" order by ");
                sbQuery.append(Integer.toString(nPosition));

                //***** execute query

                idfCollection = null;

                IDfQuery idfQuery = DfcUtils.getClientX().getQuery();
                idfQuery.setDQL(sbQuery.toString());
                // Runs as a read query; the resulting collection is closed in the finally block.
                idfCollection = idfQuery.execute(session, IDfQuery.DF_READ_QUERY);

                //***** add query results to resultset table
                while (idfCollection.next())
                {

                    String strValue = idfCollection.getString(strValueAttribute);
                    // Without a description attribute, the value serves as its own description.
                    String strDescription = strValue;

                    if (strDescriptionAttribute != null)
                    {
                        strDescription = idfCollection.getString(strDescriptionAttribute);
                    }

                    // Rows with a null or empty value or description are dropped, so such values
                    // never appear as options.
                    if ((strValue != null) && (strDescription != null) && (strValue.length() > 0)
                        && (strDescription.length() > 0))
                    {
                        String[] row = new String[] { strValue, strDescription };
                        add(row);
                    }
                }
            }
            catch (DfException dfex)
            {
                throw new WrapperRuntimeException("failed to get existing values", dfex);
            }
            finally
            {
                try
                {
                    if (idfCollection != null)
                    {
                        idfCollection.close();
                    }
                }
                catch (DfException dfex)
                {
                    // A failure while closing is ignored, so it cannot replace the result or an
                    // earlier exception.
                    ;
                }
            }
        }

        /*-----implementation of Cloneable interface-----*/

        public Object clone()
        {
            Object objClone = null;

            try
            {
                // Uses the inherited clone; a CloneNotSupportedException is rethrown unchecked.
                objClone = super.clone();
            }
            catch (CloneNotSupportedException cnsex)
            {
                throw new WrapperRuntimeException(cnsex);
            }

            return (objClone);
        }

    } //ExistingValueResultSet

} //ExistingValueVATag
