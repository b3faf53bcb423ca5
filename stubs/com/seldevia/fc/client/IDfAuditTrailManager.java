// Stand-in for the repository client library: writes audit trail entries (dm_audittrail objects).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IDfAuditTrailManager
{
    /** true if the event is audited for the type (a dmi_registry entry with the event on the type or a supertype) */
    public boolean isEventAuditedForType(String typeName, String eventName, String application, String policyId,
                                         String stateName) throws DfException;

    public IDfId createAudit(IDfId objectId, String eventName, String string1, String string2) throws DfException;
}
