// Stand-in for the repository client library: writes audit entries as dm_audittrail objects.
package com.seldevia.fc.client.impl;

import com.seldevia.fc.client.IDfAuditTrailManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.repository.ObjectRecord;

public class DfAuditTrailManager implements IDfAuditTrailManager
{
    private final DfSession m_session;

    public DfAuditTrailManager(DfSession session)
    {
        m_session = session;
    }

    public boolean isEventAuditedForType(String typeName, String eventName, String application, String policyId,
                                         String stateName) throws DfException
    {
        com.seldevia.fc.repository.Repository repo = m_session.getRepository();
        com.seldevia.fc.repository.TypeDef t = repo.getType(typeName);
        if (t == null || repo.getType("dmi_registry") == null)
            return false;
        java.util.List regs = repo.allOf("dmi_registry");
        for (; t != null; t = t.getSuper())
        {
            ObjectRecord type = repo.findFirst("dm_type", "name", t.getName());
            if (type == null)
                continue;
            for (int i = 0; i < regs.size(); i++)
            {
                ObjectRecord r = (ObjectRecord)regs.get(i);
                if (r.getIdValue("registered_id").getId().equals(type.getIdString()) && r.getString("event").equals(eventName)
                    && r.getBoolean("is_audittrail"))
                    return true;
            }
        }
        return false;
    }

    public IDfId createAudit(IDfId objectId, String eventName, String string1, String string2) throws DfException
    {
        ObjectRecord target = m_session.getRepository().get(objectId);
        DfPersistentObject audit = m_session.newObjectRaw("dm_audittrail");
        audit.setString("event_name", eventName);
        audit.setId("audited_obj_id", objectId);
        audit.setString("user_name", m_session.getUserName());
        audit.setTime("time_stamp", new DfTime());
        if (target != null)
        {
            audit.setString("object_name", target.getString("object_name"));
            audit.setString("object_type", target.getType().getName());
        }
        audit.setString("string_1", string1 == null ? "" : string1);
        audit.setString("string_2", string2 == null ? "" : string2);
        audit.save();
        return audit.getObjectId();
    }
}
