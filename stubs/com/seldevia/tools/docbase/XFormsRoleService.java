// Stand-in for the forms-engine tool library: the roles of a user are the repository groups of group_class "role"
// that list the user (directly or through a member group), read through the repository client.
package com.seldevia.tools.docbase;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XFormsRoleService implements IXFormsRoleService
{
    public String[] getRolesOfUser(IDfSessionManager sessionManager, String docbase, String user)
    {
        try
        {
            return readRolesOfUser(sessionManager, docbase, user);
        }
        catch (DfException e)
        {
            throw new com.seldevia.fc.common.DfRuntimeException("Cannot read the roles of user " + user + ": " + e.getMessage(), e);
        }
    }

    private String[] readRolesOfUser(IDfSessionManager sessionManager, String docbase, String user) throws DfException
    {
        IDfSession session = sessionManager.getSession(docbase);
        try
        {
            Map<String, IDfPersistentObject> groups = new HashMap<String, IDfPersistentObject>();
            List<IDfId> ids = new ArrayList<IDfId>();
            IDfQuery query = new DfQuery();
            query.setDQL("select r_object_id from dm_group");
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
            for (IDfId id : ids)
            {
                IDfPersistentObject group = session.getObject(id);
                groups.put(group.getString("group_name"), group);
            }
            // groups the user is in, directly or through member groups
            Set<String> memberOf = new HashSet<String>();
            boolean changed = true;
            while (changed)
            {
                changed = false;
                for (IDfPersistentObject group : groups.values())
                {
                    String name = group.getString("group_name");
                    if (memberOf.contains(name))
                        continue;
                    if (contains(group, "users_names", user) || containsAny(group, "groups_names", memberOf))
                    {
                        memberOf.add(name);
                        changed = true;
                    }
                }
            }
            List<String> roles = new ArrayList<String>();
            for (String name : memberOf)
            {
                if ("role".equals(groups.get(name).getString("group_class")))
                    roles.add(name);
            }
            return roles.toArray(new String[roles.size()]);
        }
        finally
        {
            sessionManager.release(session);
        }
    }

    private static boolean contains(IDfPersistentObject group, String attr, String value) throws DfException
    {
        int count = group.getValueCount(attr);
        for (int i = 0; i < count; i++)
        {
            if (value.equals(group.getRepeatingString(attr, i)))
                return true;
        }
        return false;
    }

    private static boolean containsAny(IDfPersistentObject group, String attr, Set<String> values) throws DfException
    {
        int count = group.getValueCount(attr);
        for (int i = 0; i < count; i++)
        {
            if (values.contains(group.getRepeatingString(attr, i)))
                return true;
        }
        return false;
    }
}
