/*
 * Fills the custom attribute columns of a record set by querying the repository type of each group
 * of rows. getCustomAttributesByType decides which requested attributes to fetch for each row
 * type. getData then runs batched select queries per type over the object ids of that type's rows,
 * and getAttributeValue turns each result column into a string that is written back to the row
 * matched by r_object_id. Repository errors are rethrown as WrapperRuntimeException.
 */
package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.DataBoundException;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Use standard query to get custom attribute data.
 */
public class DFCQueryCustomAttributeDataHandler
        implements ICustomAttributeDataHandler
{
    private static final String BLANK_STRING = "";


    public DFCQueryCustomAttributeDataHandler()
    {
    }

    /* (non-Javadoc)
     * @see com.seldevia.web.form.control.databound.ICustomAttributeDataHandler#getRequiredAttributes()
     */
    public String[] getRequiredAttributes()
    {
        // Every row needs r_object_id, because getData reads it to build the id lists and later to
        // find the row each result belongs to.
        return new String[] {"r_object_id"};
    }

    /* (non-Javadoc)
     * @see com.seldevia.web.form.control.databound.ICustomAttributeDataHandler#getData(com.seldevia.fc.client.IDfSession, com.seldevia.web.form.control.databound.ICustomAttributeRecordSet)
     */
    public void getData(IDfSession session,
                        ICustomAttributeRecordSet recordSet)
    {
        // Types whose attribute set ends up empty are skipped below, so they cost no query.
        Map customAttributesByType = getCustomAttributesByType(session, recordSet);
        for (Iterator iter = customAttributesByType.entrySet().iterator();
             iter.hasNext()                                             ;)
        {
            Map.Entry docbaseTypeEntry = (Map.Entry)iter.next();
            String type = (String)docbaseTypeEntry.getKey();
            Set customAttributes = (Set)docbaseTypeEntry.getValue();

            if (!customAttributes.isEmpty())
            {
                String[] customAttributeNames = new String[customAttributes.size()];
                // The set is copied to an array so the select list and the per-row read loop use
                // the same fixed order.
                customAttributes.toArray(customAttributeNames);
                List rowObjectIds = new ArrayList(recordSet.getCount());
                // Only the rows reported for this type contribute ids, so each query is built for
                // one type.
                int[] rows = recordSet.getRowsOfType(type);
                for (int i = 0; i < rows.length; i ++)
                {
                    rowObjectIds.add(recordSet.getAttributeValue(rows[i], "r_object_id"));
                }

                // Ids are sent in slices of NUMBER_OBJECTS_IN_QUERY per query. With 250 ids and a
                // step of 100 the loop runs three times, at offsets 0, 100 and 200, and
                // getObjectIdsInClause receives the offset and the slice size.
                for (int iOffset = 0;
                     iOffset < rowObjectIds.size();
                     iOffset += DocbaseQueryUtil.NUMBER_OBJECTS_IN_QUERY)
                {
                    IDfCollection resultCollection = null;
                    String dql = buildCustomAttributeQueryForType(type,
                                                                  customAttributeNames,
                                                                  rowObjectIds,
                                                                  iOffset,
                                                                  DocbaseQueryUtil.NUMBER_OBJECTS_IN_QUERY);

                    IDfQuery query = DfcUtils.getClientX().getQuery();
                    query.setDQL(dql);
                    try
                    {
                        // 0: read query
                        resultCollection = query.execute(session, 0);
                        // A null collection is treated like an empty result.
                        while ((resultCollection != null) && resultCollection.next())
                        {
                            String objectId = resultCollection.getString("r_object_id");
                            for (int i = 0; i < customAttributeNames.length; i ++)
                            {
                                String attributeName = customAttributeNames[i];
                                String attributeValue = getAttributeValue(resultCollection, attributeName);
                                // The target row is looked up by the returned r_object_id, so
                                // results arriving in any order land on the right row.
                                recordSet.setCustomAttributeValue(recordSet.getRow("r_object_id", objectId), attributeName, attributeValue);
                            }
                        }
                    }
                    catch (DfException dfe)
                    {
                        throw new WrapperRuntimeException("DFCQueryCustomAttributeDataHandler exception", dfe);
                    }
                    finally
                    {
                        // Closing in finally releases the collection even when reading a value
                        // throws; a failure to close is rethrown in the same wrapper.
                        if (resultCollection != null)
                        {
                            try
                            {
                                resultCollection.close();
                            }
                            catch (DfException e)
                            {
                                throw new WrapperRuntimeException("DFCQueryCustomAttributeDataHandler exception", e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Converts one column of the current result row to text according to the attribute's data
     * type; a missing value becomes the empty string.
     */
    private String getAttributeValue(IDfCollection collection, String attributeName)
            throws DfException
    {
        String value = null;
        IDfAttr attr = collection.getAttr(collection.findAttrIndex(attributeName));
        int dataType = attr.getDataType();
        if (attr.isRepeating())
        {
            // Repeating values of any data type are joined with commas, so three values a, b and c
            // become "a,b,c".
            value = collection.getAllRepeatingStrings(attributeName, ",");
        }
        else
        {
            // data types: boolean, integer, string, id, time, double
            switch (dataType)
            {
                case 0 :
                    value = Boolean.valueOf(collection.getBoolean(attributeName)).toString();
                    break;
                case 1 :
                    value = Integer.toString(collection.getInt(attributeName));
                    break;
                case 2 :
                    value = collection.getString(attributeName);
                    break;
                case 3 :
                    IDfId id = collection.getId(attributeName);
                    if (id != null)
                    {
                        value = id.toString();
                    }
                    break;
                case 4 :
                    IDfTime time = collection.getTime(attributeName);
                    if (time != null && ! time.isNullDate())
                    {
                        // Times are written as milliseconds since the epoch; a null date leaves
                        // the value null, which becomes blank below.
                        value = Long.valueOf(time.getDate().getTime()).toString();
                    }
                    break;
                case 5 :
                    value = Double.toString(collection.getDouble(attributeName));
                    break;
                default :
                    // A data type code outside 0 to 5 aborts the whole fill with
                    // DataBoundException.
                    throw new DataBoundException("Invalid column type returned from query!");
            }
        }

        if(value == null)
        {
            value = BLANK_STRING;
        }

        return value;
    }

    /**
     * Builds a statement of the form "select a,b,r_object_id from type (all)  where <id clause>";
     * r_object_id is always selected because getData matches results to rows with it.
     */
    private String buildCustomAttributeQueryForType(String docbaseType,
                                                      String[] customAttributeNames,
                                                      List rowObjectIds,
                                                      int objectIdStartOffset,
                                                      int numberOfObjectIds
                                                      )
    {
        StringBuffer query = new StringBuffer(128);
        query.append("select ");
        for (int i = 0; i < customAttributeNames.length; i++)
        {
            if (i > 0)
                query.append(",");
            query.append(customAttributeNames[i]);
        }
        query.append(",")
             .append("r_object_id")
             .append(" from ")
             .append(docbaseType);
        // The (all) qualifier is added only when the type derives from dm_sysobject; other types
        // are queried without it.
        if (TypeUtil.isSubtypeOf(docbaseType, "dm_sysobject"))
        {
            query.append(" (all) ");
        }
        query.append(" where ");
        query.append(DocbaseQueryUtil.getObjectIdsInClause(rowObjectIds, objectIdStartOffset, numberOfObjectIds));
        return query.toString();
    }

    /**
     * Given the docbase type and the custom attribute names requested for them, determine
     * which of those custom attributes apply to the actual type.  Attach the supported
     * attribute names to the docbase type.
     *
     * @param session docbase session
     * @param recordSet recordset with the row type and custom attributes
     * @return Map of Set with the key being the row type and the value the Set of
     *          custom attribute names that apply to that type and do not apply to any
     *          subtypes of that type
     */
    private Map getCustomAttributesByType(IDfSession session,
                                            ICustomAttributeRecordSet recordSet)
    {
        // Works in two passes. The first keeps, for each distinct row type, only the requested
        // names that TypeUtil lists among that type's attributes. The second removes from each
        // type every attribute held by another type in the map that it is a subtype of. Example:
        // row types t1 and its subtype t2, requested x and y, with t1 having x and t2 having x and
        // y: the first pass gives t1 {x} and t2 {x, y}, and the second leaves t2 {y}.
        Map customAttributesByType = new HashMap(7);
        String[] customAttributeNames = recordSet.getCustomAttributeNames();
        String[] types = recordSet.getRowTypes();
        // first separate the custom attributes by the types they belong to
        for (int i = 0; i < types.length; i ++)
        {
            String type = types[i];
            // A type repeated in getRowTypes is processed only once, because a type already in the
            // map is skipped.
            Set customAttributes = (Set)customAttributesByType.get(type);
            // if not found in map, process the type and its custom attributes
            if (customAttributes == null)
            {
                // set to save custom attributes that apply directly to this type
                customAttributes = new HashSet(customAttributeNames.length);
                // set of all attributes including system attributes
                Set allAttributes = TypeUtil.getAllAttributes(type);
                for (int j = 0; j < customAttributeNames.length; j ++)
                {
                    if (allAttributes.contains(customAttributeNames[j]))
                    {
                        customAttributes.add(customAttributeNames[j]);
                    }
                }
                customAttributesByType.put(type, customAttributes);
            }
        }

        // now organize the map of Sets so that the most specific type only holds those
        // attributes specific to that type
        for (Iterator iterType = customAttributesByType.entrySet().iterator();
             iterType.hasNext()                                             ;)
        {
            Map.Entry entry = (Map.Entry)iterType.next();
            String type = (String)entry.getKey();
            Set customAttributes = (Set)entry.getValue();
            for (Iterator iterOtherTypes = customAttributesByType.entrySet().iterator();
                 iterOtherTypes.hasNext()                                                ;)
            {
                Map.Entry entry2 = (Map.Entry)iterOtherTypes.next();
                String type2 = (String)entry2.getKey();
                Set customAttributes2 = (Set)entry2.getValue();
                // Removal only changes the value sets, not the map, so the two nested iterations
                // over the entry set stay valid. A type that isSubType cannot resolve counts as
                // unrelated and keeps its attributes.
                if (!(type.equals(type2)) && isSubType(session, type, type2))
                {
                    for (Iterator iterOtherAttributes = customAttributes2.iterator();
                         iterOtherAttributes.hasNext();)
                    {
                        String attribute = (String)iterOtherAttributes.next();
                        if (customAttributes.contains(attribute))
                        {
                            customAttributes.remove(attribute);
                        }
                    }
                }
            }
        }
        return customAttributesByType;
    }


    /**
     * Return true if typeName is a subtype of superTypeName, false otherwise.
     * @param typeName - the name of the subtype
     * @param superTypeName - the name of the (potential) supertype
     * @return boolean representing whether typeName is a subtype of superTypeName
     */
    private boolean isSubType(IDfSession session, String typeName, String superTypeName)
    {
        // Any lookup failure, including an unknown type, counts as not a subtype, so that pair is
        // left untouched.
        try
        {
            IDfType type = session.getType(typeName);
            if (type == null)
            {
                return false;
            }
            return type.isSubTypeOf(superTypeName);
        }
        catch (DfException dfe)
        {
            return false;
        }
    }
}
