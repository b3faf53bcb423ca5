// Stand-in for the records-management library: the form templates (dm_xfm_form objects) made for an object type
// (their target_type).
package com.seldevia.records;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.records.util.RecordsQuery;

import java.util.ArrayList;
import java.util.List;

public class XFormsUtils
{
    /** Ids of the form templates for the type. */
    public List<IDfId> lookupXFormsTemplateList(IDfSession session, String typeName) throws DfException
    {
        List<IDfId> ids = new ArrayList<IDfId>();
        for (IDfPersistentObject form : RecordsQuery.objectsOfType(session, "dm_xfm_form"))
        {
            if (typeName.equals(form.getString("target_type")))
                ids.add(form.getObjectId());
        }
        return ids;
    }
}
