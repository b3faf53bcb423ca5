// Stand-in for the application-manager library: finds, lists and creates repository applications
// (dm_application objects) through the repository client.
package com.seldevia.ApplicationManager;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DfApplicationX
{
    /** Element kind that selects every reference of an application. */
    static final int KIND_ALL = -2;
    /** Element kind of objects whose type has no kind of its own. */
    static final int KIND_OTHER = 0;

    private static final Map<String, Integer> KINDS = new HashMap<String, Integer>();
    static
    {
        KINDS.put("dm_type", Integer.valueOf(3));
        KINDS.put("dm_process", Integer.valueOf(8));
        KINDS.put("dm_group", Integer.valueOf(11));
        KINDS.put("dmc_workqueue", Integer.valueOf(22));
        KINDS.put("dm_xfm_form", Integer.valueOf(25));
    }

    static int kindOf(String typeName)
    {
        Integer kind = KINDS.get(typeName);
        return kind == null ? KIND_OTHER : kind.intValue();
    }

    public IDfApplicationEnumeration enumerateApplications(IDfSession session) throws DfException
    {
        final Iterator<IDfApplication> it = loadAll(session).iterator();
        return new IDfApplicationEnumeration()
        {
            public boolean hasMoreElements()
            {
                return it.hasNext();
            }

            public IDfApplication nextElement()
            {
                return it.next();
            }
        };
    }

    public IDfApplication findFromApplicationName(IDfSession session, String name) throws DfException
    {
        for (IDfApplication app : loadAll(session))
        {
            if (app.getApplicationName().equals(name))
                return app;
        }
        return null;
    }

    /** A new, not yet saved application; its folder under /System/Applications is created here. */
    public IDfApplication newApplication(IDfSession session, String name) throws DfException
    {
        String folderPath = DfApplication.APPLICATIONS_FOLDER + "/" + name;
        if (session.getObjectByPath(folderPath) == null)
        {
            IDfFolder folder = (IDfFolder) session.newObject("dm_folder");
            folder.setObjectName(name);
            folder.link(DfApplication.APPLICATIONS_FOLDER);
            folder.save();
        }
        IDfSysObject object = (IDfSysObject) session.newObject(DfApplication.TYPE);
        object.setObjectName(name);
        object.link(folderPath);
        return new DfApplication(object);
    }

    private List<IDfApplication> loadAll(IDfSession session) throws DfException
    {
        List<IDfId> ids = new ArrayList<IDfId>();
        IDfQuery query = new DfQuery();
        query.setDQL("select r_object_id from " + DfApplication.TYPE);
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
        List<IDfApplication> apps = new ArrayList<IDfApplication>();
        for (IDfId id : ids)
            apps.add(new DfApplication((IDfSysObject) session.getObject(id)));
        return apps;
    }
}
