// Stand-in for the repository client library (search): the saved searches (dm_smart_list objects) of a repository.
// The repository is the service's when it is given one (as a module), else the first repository of the
// connection broker the session manager has a login for.
package com.seldevia.fc.client.search.impl;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocbaseMap;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.search.IDfQueryStatus;
import com.seldevia.fc.client.search.IDfResultsSet;
import com.seldevia.fc.client.search.IDfSearchStoreService;
import com.seldevia.fc.client.search.IDfSmartList;
import com.seldevia.fc.client.search.IDfSmartListDefinition;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.AbstractService;

public class DfSearchStoreService extends AbstractService implements IDfSearchStoreService
{
    public static final String SMART_LIST_TYPE = "dm_smart_list";

    public DfSearchStoreService()
    {
    }

    /** Made by the client for a session manager (IDfClient.newService). */
    public DfSearchStoreService(IDfSessionManager sessionManager)
    {
        initService(sessionManager, null);
    }

    /** The repository of the service, else the first one the session manager can log in to. */
    protected String getStoreDocbase() throws DfException
    {
        String docbase = getDocbase();
        if (docbase != null && docbase.length() > 0)
            return docbase;
        IDfSessionManager sm = getSessionManager();
        IDfDocbaseMap map = DfClient.getLocalClient().getDocbaseMap();
        for (int i = 0; i < map.getDocbaseCount(); i++)
        {
            String name = map.getDocbaseName(i);
            if (sm != null && (sm.hasIdentity(name) || sm.hasIdentity(IDfSessionManager.ALL_DOCBASES)))
                return name;
        }
        throw new DfException("The search store has no repository to work with.");
    }

    public IDfSmartList loadSearch(String objectId) throws DfException
    {
        IDfId id = new DfId(objectId);
        IDfSession session = session(id);
        try
        {
            IDfPersistentObject obj = session.getObject(id);
            if (!(obj instanceof IDfSmartList))
                throw new DfException("The object " + objectId + " is not a saved search.");
            return (IDfSmartList) obj;
        }
        finally
        {
            release(session);
        }
    }

    public boolean existsSearch(String name, boolean isPrivate, String folderId) throws DfException
    {
        IDfSession session = (folderId != null && folderId.length() > 0) ? session(new DfId(folderId)) : session(getStoreDocbase());
        try
        {
            StringBuffer dql = new StringBuffer("select r_object_id from ").append(SMART_LIST_TYPE)
                .append(" where object_name = ").append(DfDqlTranslator.quote(name == null ? "" : name));
            if (folderId != null && folderId.length() > 0)
                dql.append(" and folder(id(").append(DfDqlTranslator.quote(folderId)).append("))");
            if (isPrivate)
                dql.append(" and owner_name = user");
            IDfQuery query = new DfQuery();
            query.setDQL(dql.toString());
            IDfCollection coll = query.execute(session, IDfQuery.DF_READ_QUERY);
            try
            {
                return coll.next();
            }
            finally
            {
                coll.close();
            }
        }
        finally
        {
            release(session);
        }
    }

    /** A new saved search, not yet saved (see IDfSmartList.save). */
    public IDfSmartList createSearch(String name, String description, IDfSmartListDefinition definition,
                                     IDfResultsSet results, IDfQueryStatus status) throws DfException
    {
        IDfSession session = session(getStoreDocbase());
        try
        {
            IDfPersistentObject obj = session.newObject(SMART_LIST_TYPE);
            if (!(obj instanceof IDfSmartList))
                throw new DfException("The repository makes no saved search objects (" + SMART_LIST_TYPE + ").");
            IDfSmartList smartList = (IDfSmartList) obj;
            smartList.setObjectName(name);
            smartList.setTitle(description);
            smartList.setResultsSet(results);
            smartList.setQueryStatus(status);
            smartList.setSmartListDefinition(definition);
            return smartList;
        }
        finally
        {
            release(session);
        }
    }

    public boolean supportsResultsStorage()
    {
        return true;
    }

    public IDfCollection getCurrentUserSearches() throws DfException
    {
        return query("select * from " + SMART_LIST_TYPE + " where owner_name = user order by object_name");
    }

    public IDfCollection getAllSearches() throws DfException
    {
        return query("select * from " + SMART_LIST_TYPE + " order by object_name");
    }

    private IDfCollection query(String dql) throws DfException
    {
        IDfSession session = session(getStoreDocbase());
        try
        {
            IDfQuery query = new DfQuery();
            query.setDQL(dql);
            return query.execute(session, IDfQuery.DF_READ_QUERY);
        }
        finally
        {
            release(session);
        }
    }
}
