// Stand-in helper of the records-management library: reads objects of a type through the repository client with a
// plain query (conditions are applied in Java, so no values go into query text).
package com.seldevia.records.util;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.List;

public final class RecordsQuery
{
    private RecordsQuery()
    {
    }

    public static List<IDfPersistentObject> objectsOfType(IDfSession session, String typeName) throws DfException
    {
        List<IDfId> ids = new ArrayList<IDfId>();
        IDfQuery query = new DfQuery();
        query.setDQL("select r_object_id from " + typeName);
        IDfCollection coll = query.execute(session, IDfQuery.DF_READ_QUERY);
        try
        {
            while (coll.next())
                ids.add(coll.getId("r_object_id"));
        }
        finally
        {
            coll.close();
        }
        List<IDfPersistentObject> objects = new ArrayList<IDfPersistentObject>();
        for (IDfId id : ids)
            objects.add(session.getObject(id));
        return objects;
    }

    public static List<IDfId> ids(IDfPersistentObject object, String attr) throws DfException
    {
        List<IDfId> ids = new ArrayList<IDfId>();
        if (!object.hasAttr(attr))
            return ids;
        int count = object.getValueCount(attr);
        for (int i = 0; i < count; i++)
            ids.add(object.getRepeatingId(attr, i));
        return ids;
    }

    public static boolean sameId(IDfId a, IDfId b)
    {
        return a != null && b != null && a.getId().equals(b.getId());
    }
}
