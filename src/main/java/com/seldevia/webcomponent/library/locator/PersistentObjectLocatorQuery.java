/*
 * The flat list, root and container statements are all the same SELECT built by getViewStatement.
 * It selects r_object_id, the view type as a quoted literal named r_object_type, and each
 * non-empty configured attribute. It reads from the view type, adds the shared WHERE snippet, and
 * can add a preset list on r_object_id. The first configured attribute is the target of the name
 * prefix filter, and the item result set answers r_object_type from the view type.
 */
package com.seldevia.webcomponent.library.locator;

import com.seldevia.fc.client.IDfPersistentObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Locates persistent objects.
 */
public class PersistentObjectLocatorQuery extends LocatorQuery
{
    public static final String COMMA        = ",";
    public static final String SINGLE_QUOTE = "'";
    public static final String OBJECT_ID    = "r_object_id";
    public static final String OBJECT_TYPE  = "r_object_type";
    /**
     * Null means no statement is built, so getViewStatement returns null.
     */
    private Vector m_attributeNames = null;

    public void setDocbaseTypeAttributes(Vector attrVector)
    {
        m_attributeNames = attrVector;
    }
    /**
     * implementation of LocatorQuery.getRootViewStatement(...).
     */
    protected String getRootViewStatement()
    {
        return getViewStatement();
    }

    protected String getContainerViewStatement()
    {
        return getViewStatement();
    }

    protected String getFlatListViewStatement()
    {
        return getViewStatement();
    }

    public LocatorItemResultSet createItemResultSet()
    {
        return new PersistentObjectLocatorItemResultSet(getViewDocbaseType());
    }

    /**
     * Reports the view docbase type as the value of r_object_type.
     */
    public class PersistentObjectLocatorItemResultSet extends LocatorItemResultSet
    {
        public PersistentObjectLocatorItemResultSet(String strDocbaseType)
        {
            // r_object_type is the only extra attribute requested by default.
            super(strDocbaseType, new String[] {OBJECT_TYPE});
        }

        protected PersistentObjectLocatorItemResultSet(String strDocbaseType, String[] attrNameArray)
        {
            super(strDocbaseType, attrNameArray);
        }

        protected Object getObjectAttributeValue(IDfPersistentObject object, String strAttributeName)
        {
            Object objValue = null;
            // r_object_type is a literal in the SELECT, so it is answered from the enclosing
            // query's view type rather than read from the object.
            if (strAttributeName.equals(OBJECT_TYPE))
            {
                objValue = PersistentObjectLocatorQuery.this.getViewDocbaseType();
            }
            else
                objValue = super.getObjectAttributeValue(object, strAttributeName);

            return objValue;
        }

    }

    protected String getViewStatement()
    {
        // Must run before prepareWhereClauseSnippet, so that the prefix clause is part of the
        // rendered WHERE text. A missing or empty attribute list makes the filter fall back to
        // object_name.
        processNameStartsWith(m_attributeNames != null && !m_attributeNames.isEmpty()
            ? (String)m_attributeNames.elementAt(0) : null);
        StringBuffer strbViewStatement = new StringBuffer(512);

        if (m_attributeNames != null)
        {
            // With view type t and attributes title and "", this builds "SELECT r_object_id,'t' AS
            // r_object_type,title FROM t " followed by the WHERE snippet. The empty name is
            // skipped by the loop below.
            strbViewStatement.append("SELECT").append(" ").append(OBJECT_ID).append(COMMA).
                append(SINGLE_QUOTE).append(getViewDocbaseType()).append(SINGLE_QUOTE).
                append(" ").append("AS").append(" ").append(OBJECT_TYPE);

            Enumeration attrEnum = m_attributeNames.elements();
            while( attrEnum.hasMoreElements())
            {
                String attributeName = (String)attrEnum.nextElement();
                if (attributeName != null && !(attributeName.equals("")))
                    strbViewStatement.append(COMMA).append(attributeName);
            }

            // Rendering here also stamps the view alias onto clause attributes when one is set.
            String strWhereSnippet = prepareWhereClauseSnippet();
            strbViewStatement.append(" ").append("FROM").append(" ").append(getViewDocbaseType())
            .append(" ").append(strWhereSnippet).append(" ");
            String strPresetQuerySnippet = getPresetEntriesAsQueryString();
            
            // The preset IN list narrows the rows by object id: joined with AND to the WHERE text,
            // or starting the WHERE when there are no other conditions.
            if (strPresetQuerySnippet != null && strPresetQuerySnippet.length() > 0)
               strbViewStatement.append(strWhereSnippet.length() > 0 ? "AND" : "WHERE").append(" r_object_id in ").append(strPresetQuerySnippet);
        }
        // Empty only when no attribute names were set, in which case null is returned instead of a
        // statement.
        if (strbViewStatement.length() > 0)
            return strbViewStatement.toString();
        else
            return null;
    }
}
