// Stand-in for the service libraries: runs the services' DQL through the repository client, values as parameters.
package com.seldevia.services.impl;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.ArrayList;
import java.util.List;

/**
 * DQL helper of the service stand-ins. Each '?' of a statement is replaced by the next argument written as a
 * DQL literal (strings quoted with doubled quotes, ids quoted, times as DATE(...), numbers and booleans as is).
 */
public final class Dql
{
    private Dql()
    {
    }

    public static String format(String dql, Object... args)
    {
        StringBuilder buf = new StringBuilder(dql.length() + 32);
        int next = 0;
        for (int i = 0; i < dql.length(); i++)
        {
            char c = dql.charAt(i);
            if (c == '?')
            {
                if (next >= args.length)
                    throw new IllegalArgumentException("Missing DQL argument " + (next + 1) + ": " + dql);
                buf.append(literal(args[next++]));
            }
            else
                buf.append(c);
        }
        if (next != args.length)
            throw new IllegalArgumentException("Too many DQL arguments: " + dql);
        return buf.toString();
    }

    public static String literal(Object value)
    {
        if (value == null)
            return "NULL";
        if (value instanceof Number || value instanceof Boolean)
            return value.toString();
        if (value instanceof IDfTime)
            return "DATE('" + ((IDfTime) value).asString("mm/dd/yyyy hh:mi:ss") + "','mm/dd/yyyy hh:mi:ss')";
        if (value instanceof IDfId)
            return quote(((IDfId) value).getId());
        return quote(value.toString());
    }

    public static String quote(String s)
    {
        return "'" + s.replace("'", "''") + "'";
    }

    /**
     * Runs a read query. The caller closes the collection.
     */
    public static IDfCollection query(IDfSession session, String dql, Object... args) throws DfException
    {
        IDfQuery q = new DfQuery();
        q.setDQL(format(dql, args));
        return q.execute(session, IDfQuery.DF_READ_QUERY);
    }

    /**
     * Runs an update/exec statement and closes its collection.
     */
    public static void exec(IDfSession session, String dql, Object... args) throws DfException
    {
        IDfQuery q = new DfQuery();
        q.setDQL(format(dql, args));
        IDfCollection c = q.execute(session, IDfQuery.DF_EXEC_QUERY);
        if (c != null)
            c.close();
    }

    /**
     * Returns the values of one string attribute of each row.
     */
    public static List<String> strings(IDfSession session, String attr, String dql, Object... args) throws DfException
    {
        List<String> out = new ArrayList<String>();
        IDfCollection c = query(session, dql, args);
        try
        {
            while (c.next())
                out.add(c.getString(attr));
        }
        finally
        {
            c.close();
        }
        return out;
    }

    /**
     * Returns the values of one string attribute of each row of a statement given whole (not formatted).
     */
    public static List<String> rawStrings(IDfSession session, String attr, String dql) throws DfException
    {
        IDfQuery q = new DfQuery();
        q.setDQL(dql);
        IDfCollection c = q.execute(session, IDfQuery.DF_READ_QUERY);
        List<String> out = new ArrayList<String>();
        try
        {
            while (c.next())
                out.add(c.getString(attr));
        }
        finally
        {
            c.close();
        }
        return out;
    }

    /**
     * Returns the r_object_id of each row.
     */
    public static List<IDfId> ids(IDfSession session, String dql, Object... args) throws DfException
    {
        List<IDfId> out = new ArrayList<IDfId>();
        IDfCollection c = query(session, dql, args);
        try
        {
            while (c.next())
                out.add(c.getId("r_object_id"));
        }
        finally
        {
            c.close();
        }
        return out;
    }

    /**
     * Returns the objects of the rows (each row must have r_object_id).
     */
    public static List<IDfPersistentObject> objects(IDfSession session, String dql, Object... args) throws DfException
    {
        List<IDfPersistentObject> out = new ArrayList<IDfPersistentObject>();
        for (IDfId id : ids(session, dql, args))
            out.add(session.getObject(id));
        return out;
    }

    /**
     * Returns the object matching a qualification, or null.
     */
    public static IDfPersistentObject first(IDfSession session, String qualification, Object... args) throws DfException
    {
        return session.getObjectByQualification(format(qualification, args));
    }
}
