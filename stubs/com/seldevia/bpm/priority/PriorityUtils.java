// Stand-in for the process-engine library: names of the priority modules deployed in the repository
// (dmc_module objects whose interfaces include a priority module interface).
package com.seldevia.bpm.priority;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.List;

public class PriorityUtils
{
    public static String[] getPriorityModulesNames(IDfSession session) throws DfException
    {
        List<IDfId> ids = new ArrayList<IDfId>();
        IDfQuery query = new DfQuery();
        query.setDQL("select r_object_id from dmc_module");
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
        List<String> names = new ArrayList<String>();
        for (IDfId id : ids)
        {
            IDfPersistentObject module = session.getObject(id);
            int count = module.hasAttr("a_interfaces") ? module.getValueCount("a_interfaces") : 0;
            for (int i = 0; i < count; i++)
            {
                if (module.getRepeatingString("a_interfaces", i).toLowerCase().indexOf("priority") >= 0)
                {
                    names.add(module.getString("object_name"));
                    break;
                }
            }
        }
        return names.toArray(new String[names.size()]);
    }
}
