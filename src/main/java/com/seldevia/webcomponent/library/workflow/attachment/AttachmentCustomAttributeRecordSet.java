/*
 * Presents a single map of attribute names to string values as a record set that has either no
 * rows or exactly one, row 0. Every lookup reads that same map and ignores any row index. Value
 * comparisons ignore case, and the row type is read from the "r_object_type" entry. The
 * constructor keeps the caller's map itself, so custom values written through
 * setCustomAttributeValue appear in that map.
 */
package com.seldevia.webcomponent.library.workflow.attachment;

import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;

import java.util.HashMap;

/**
 * Single-row record set backed by a map of attribute values.
 * 
 */
public class AttachmentCustomAttributeRecordSet implements ICustomAttributeRecordSet
{
    private String m_arrResultsAttrNames[];
    private String m_arrCustomResultsAttrNames[];

    private HashMap m_recordMap = null;

    /**
	 * @param recordMap
	 * @param arrResultsAttrNames
	 * @param arrCustomResultsAttrNames
	 */
    public AttachmentCustomAttributeRecordSet(HashMap recordMap, String[] arrResultsAttrNames, String[] arrCustomResultsAttrNames)
    {
        m_recordMap = recordMap;
        m_arrResultsAttrNames = arrResultsAttrNames;
        m_arrCustomResultsAttrNames = arrCustomResultsAttrNames;
    }

    /**
	 * 
	 * @return int
	 */
    public int getCount()
    {
        // The count is 1 for a non-null, non-empty map and 0 otherwise; the other methods read the
        // map without this check.
        if (m_recordMap != null && m_recordMap.size() > 0)
            return 1;
        return 0;
    }

    /**
	 * 
	 * @return String[]
	 */
    public String[] getAttributeNames()
    {
        return m_arrResultsAttrNames;
    }

    /**
	 * 
	 * @return String[]
	 */
    public String[] getCustomAttributeNames()
    {
        return m_arrCustomResultsAttrNames;
    }

    /**
	 * 
	 * @return String[]
	 */
    public String[] getRowTypes()
    {
        Object objectType = m_recordMap.get("r_object_type");
        if (objectType != null)
            return new String[]
            { (String) objectType };
        return new String[0];
    }

    /**
	 * 
	 * @return String[]
	 */
    public String[] getAttributeValues(String attrName)
    {
        Object value = m_recordMap.get(attrName);
        if (value != null)
            return new String[]
            { (String) value };
        return new String[0];
    }

    /**
	 * 
	 * @return int[]
	 */
    public int[] getRowsOfType(String rowType)
    {
        Object objectType = m_recordMap.get("r_object_type");
        // Returns null rather than an empty array when nothing matches; the type comparison
        // ignores case, so "dm_document" matches "DM_Document".
        if (objectType != null && rowType.equalsIgnoreCase((String) objectType))
            return new int[]
            { 0 };
        return null;
    }

    /**
	 *
	 * @return int[]
	 */
    public int[] getRows(String attrName, String value)
    {
        Object attrValue = m_recordMap.get(attrName);
        if (attrValue != null && value.equalsIgnoreCase((String) attrValue))
            return new int[]
            { 0 };
        return null;
    }

    /**
	 * Returns the single row if any of the attribute/value pairs matches.
	 * 
	 * @return int[]
	 */
    public int[] getRows(String attrNames[], String values[])
    {
        // Acts as an OR over the pairs and returns row 0 on the first match. The loop runs over
        // the length of attrNames, so values must be at least that long.
        for (int i = 0; i < attrNames.length; i++)
        {
            int[] matchingRows = this.getRows(attrNames[i], values[i]);
            if (matchingRows != null)
            {
                return new int[]
                { 0 };
            }
        }
        return null;
    }

    /**
	 * 
	 * @return int
	 */
    public int getRow(String attrName, String value)
    {
        // Turns getRows' null into -1 and any match into row 0, since no other row exists.
        if (this.getRows(attrName, value) != null)
        {
            return 0;
        }
        return -1;
    }

    /**
	 * 
	 * @return int
	 */
    public int getRow(String attrNames[], String values[])
    {
        if (this.getRows(attrNames, values) != null)
        {
            return 0;
        }
        return -1;
    }

    /**
	 * 
	 * @return String
	 */
    public String getAttributeValue(int row, String attrName)
    {
        // The row argument is ignored, so every index reads the same map entry, and a missing
        // attribute gives null.
        Object value = m_recordMap.get(attrName);
        if (value != null)
            return (String) value;
        return null;
    }

    /**
	 * @param row
	 * @param attrName
	 * @param value
	 */
    public void setCustomAttributeValue(int row, String attrName, String value)
    {
        // The row argument is ignored, and an existing value under the same name is overwritten.
        m_recordMap.put(attrName, value);
    }

}
