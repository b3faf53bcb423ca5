// Stand-in for the repository server: the connection broker of this process. It knows the repositories named in
// the settings (repository.properties) and makes each at first use from its data file. This is the entry point
// for other stand-ins that need the store (the operations library, the search services):
//   RepositoryStore.get(name) / RepositoryStore.getRepositoryNames() / Repository.* / Dql.execute(...).
package com.seldevia.fc.repository;

import java.util.HashMap;
import java.util.Map;

import com.seldevia.fc.common.DfException;

public final class RepositoryStore
{
    private static final Map s_repositories = new HashMap();

    private RepositoryStore()
    {
    }

    /** the repository names the broker lists */
    public static String[] getRepositoryNames()
    {
        return RepositorySettings.get().getRepositoryNames();
    }

    public static boolean isKnown(String name)
    {
        if (name == null)
            return false;
        String[] names = getRepositoryNames();
        for (int i = 0; i < names.length; i++)
            if (names[i].equals(name))
                return true;
        return false;
    }

    /** the repository of a name, made from its data file at first use */
    public static synchronized Repository get(String name) throws DfException
    {
        if (!isKnown(name))
            throw new DfException("DM_DOCBROKER_E_NO_SERVERS_FOR_DOCBASE",
                "The connection broker on " + RepositorySettings.get().getDocbrokerHost() + " does not know repository " + name);
        Repository r = (Repository)s_repositories.get(name);
        if (r == null)
        {
            RepositorySettings s = RepositorySettings.get();
            String[] names = getRepositoryNames();
            int index = 0;
            for (int i = 0; i < names.length; i++)
                if (names[i].equals(name))
                    index = i;
            int id;
            try
            {
                id = Integer.parseInt(s.getRepositoryProperty(name, "id", Integer.toString(index + 1)));
            }
            catch (NumberFormatException e)
            {
                id = index + 1;
            }
            r = new Repository(name, id, s.getRepositoryProperty(name, "description", name));
            DataLoader.load(r, s.getRepositoryProperty(name, "data", "repository-data.xml"));
            s_repositories.put(name, r);
        }
        return r;
    }

    /** the repository whose id (hex, as in object ids) is given, or null */
    public static synchronized Repository byIdHex(String docbaseIdHex) throws DfException
    {
        String[] names = getRepositoryNames();
        for (int i = 0; i < names.length; i++)
        {
            Repository r = get(names[i]);
            if (r.getDocbaseIdHex().equalsIgnoreCase(docbaseIdHex))
                return r;
        }
        return null;
    }
}
