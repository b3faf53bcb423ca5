package com.seldevia.web.formext.control.docbase.search;

import com.seldevia.fc.client.IDfAttr;
import com.seldevia.web.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 1.  class AttributeFilter
 *     1.1 Instance data
 *     1.2 Support methods
 *     1.3 Business methods
 */

class AttributeFilter
{
    //
    // 1.1 Instance data
    //
    private List m_listExcludedAttributeNames = null;
    /**
     * Both lists stay null until their setter is called, and a null list excludes nothing.
     */
    private List m_listExcludedAttributeTypes = null;

    //
    // 1.2 Support methods
    //
    void setExcludeTypes(String strDataTypes)
    {
        // Entries are compared with equals, so they must match the keywords from
        // getAttributeUIDomainType exactly. For example, "int,date" excludes integer and time
        // attributes.
        m_listExcludedAttributeTypes = splitValues(strDataTypes);
    }

    void setExcludeNames(String strAttributeNames)
    {
        m_listExcludedAttributeNames = splitValues(strAttributeNames);
    }

    //
    // 1.3 Business methods
    //
    boolean isExcludedAttributeName(String strAttributeName, int nDataType)
    {
        // Filter out excluded names and types
        boolean bIsExcluded = false;

        // A name match decides at once, and the type keywords are only looked up when the name is
        // not excluded.
        if (m_listExcludedAttributeNames != null && m_listExcludedAttributeNames.contains(strAttributeName))
        {
            bIsExcluded = true;
        }
        else
        {
            List listAttributeTypes = getAttributeUIDomainType(nDataType);

            if (m_listExcludedAttributeTypes != null && listContainsAny(m_listExcludedAttributeTypes, listAttributeTypes))
            {
                bIsExcluded = true;
            }
        }

        return bIsExcluded;
    }

    //
    // 1.2 Support methods
    //

    /**
     * Splits values in a String into a List.
     */
    private List splitValues(String strValues)
    {
        // Split attribute names and types to exclude from string into a List
        return StringUtil.splitString(strValues, ",");
    }

    /**
     * List of the Strings that specify a type group to which this attribute belongs.
     * The possible values are:<ul>
     *<li> bool, boolean: Boolean</li>
     *<li> int, integer, number: Integer</li>
     *<li> double, number: Double</li>
     *<li> date, time: Date/Time</li>
     *<li> string: String</li>
     *<li> id: Object ID.</li></ul>
     * Note that the value 'number' belongs to two domain types: integers and doubles.
     */
    private List getAttributeUIDomainType(int nDataType)
    {
        List listAttributeUIDomainType = new ArrayList(5);

        // Any data type not listed gives an empty keyword list, which never matches, so only the
        // name check can exclude such attributes.
        switch (nDataType)
        {

            case IDfAttr.DM_BOOLEAN:
                listAttributeUIDomainType.add("boolean");
                listAttributeUIDomainType.add("bool");
                break;
            case IDfAttr.DM_INTEGER:
                listAttributeUIDomainType.add("integer");
                listAttributeUIDomainType.add("int");
                // "number" is shared with doubles, so excluding "number" removes both integer and
                // double attributes.
                listAttributeUIDomainType.add("number");
                break;
            case IDfAttr.DM_DOUBLE:
                listAttributeUIDomainType.add("number");
                listAttributeUIDomainType.add("double");
                break;
            case IDfAttr.DM_TIME:
                listAttributeUIDomainType.add("time");
                listAttributeUIDomainType.add("date");
                break;
            case IDfAttr.DM_STRING:
                listAttributeUIDomainType.add("string");
                break;
            case IDfAttr.DM_ID:
                listAttributeUIDomainType.add("id");
                break;

        }

        return listAttributeUIDomainType;
    }

    /* Is true if the given list contains any of the elements in listToFind. */
    private boolean listContainsAny(List list, List listToFind)
    {
        boolean bListContainsAny = false;

        // An empty keyword list always yields false.
        for (Iterator ii = listToFind.iterator(); ii.hasNext();)
        {
            Object element = ii.next();

            if (list.contains(element))
            {
                bListContainsAny = true;
                break;
            }
        }

        return bListContainsAny;
    }
}
