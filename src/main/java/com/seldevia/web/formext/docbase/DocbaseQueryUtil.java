/*
 * Builds the object-id filter text of a repository query from a window of a list of object id
 * strings. Long windows are split into several IN lists joined by OR. The class holds only static
 * members.
 */
package com.seldevia.web.formext.docbase;

import java.util.List;
import java.util.ListIterator;

public final class DocbaseQueryUtil
{

    /** The number of objects in a query where r_object_id in (xxx,xxx,...,xxx) */
    public static final int NUMBER_OBJECTS_IN_QUERY = 250;
    public static final String FIND_BY_ID_QUERY_TOKEN = "FIND_BY_ID_QUERY_TOKEN";

    /**
     * Returns a String that places the given objects in the IN
     * clause of a normal DQL query.
     *
     * @param objectids
     * @param objectIdsOffset
     * @param numberObjects
     * @return the r_object_id IN clause, or null if the offset or count is invalid or selects no ids
     */
    public static String getObjectIdsInClause(List objectids, int objectIdsOffset, int numberObjects)
    {
        // An offset equal to the list size passes this check but selects nothing, so the method
        // then returns null at the end.
        if ((objectids.size() < objectIdsOffset) ||
            (objectIdsOffset < 0) ||
            (numberObjects < 0))
        {
            return null;
        }
        // length allocated for the requested number of objects
        final int ALLOC_LENGTH = 64 + numberObjects * 19;
        // Capacity is only an estimate: 250 ids reserve 64 + 250 * 19 = 4814 chars, and the buffer
        // grows if the text is longer.
        StringBuffer buffer = new StringBuffer(ALLOC_LENGTH);
        buffer.append(" r_object_id IN (");
        // upperBound may exceed the list size, in which case hasNext() ends the loop first.
        // Example: ids [a,b,c], offset 1 and count 5 yield r_object_id IN ('b','c').
        int upperBound = objectIdsOffset + numberObjects;
        int iInCounter = 0;
        for (ListIterator iter = objectids.listIterator(objectIdsOffset);
             iter.hasNext() && iter.nextIndex() < upperBound            ;)
        {
            // for every 100 objects, start a new IN list joined with OR
            if (iInCounter > 0 && iInCounter % 100 == 0)
            {		// remove "," at the end
                // With 250 ids this produces lists of 100, 100 and 50.
                buffer.setLength(buffer.length()-1);
                buffer.append(") OR r_object_id IN (");
            }
            String objectId = (String)(iter.next());
            buffer.append('\'')
                  .append(objectId)
                  .append("\',");
            iInCounter++;
        }
        if (iInCounter == 0)
        {
            return null;
        }
        // Drops the comma after the last id before closing the list.
        buffer.setLength(buffer.length()-1);
        buffer.append(')');
        return buffer.toString();
    }
}
