// Stand-in for the records-management library: assemblies (virtual documents, dmr_containment) of records.
package com.seldevia.records.util;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.ArrayList;
import java.util.List;

public class AssemblyUtil
{
    /** Ids of the components of an assembly. */
    public static List getChildrenIdsFromAssembly(IDfSession session, IDfId id) throws DfException
    {
        List<IDfId> children = new ArrayList<IDfId>();
        for (IDfPersistentObject containment : RecordsQuery.objectsOfType(session, "dmr_containment"))
        {
            if (RecordsQuery.sameId(containment.getId("parent_id"), id))
                children.add(containment.getId("component_id"));
        }
        return children;
    }

    private static List<IDfId> parentIds(IDfSession session, IDfId id) throws DfException
    {
        List<IDfId> parents = new ArrayList<IDfId>();
        IDfSysObject object = (IDfSysObject) session.getObject(id);
        IDfId chronicle = object.getChronicleId();
        for (IDfPersistentObject containment : RecordsQuery.objectsOfType(session, "dmr_containment"))
        {
            IDfId component = containment.getId("component_id");
            if (RecordsQuery.sameId(component, id) || RecordsQuery.sameId(component, chronicle))
                parents.add(containment.getId("parent_id"));
        }
        return parents;
    }

    public static boolean isCurrentVersion(IDfSession session, IDfId id) throws DfException
    {
        return DocbaseUtil.isCurrentVersion(id, session);
    }

    private static boolean lockedByOther(IDfSession session, IDfId id) throws DfException
    {
        IDfSysObject object = (IDfSysObject) session.getObject(id);
        String owner = object.getLockOwner();
        return owner != null && owner.length() > 0 && !owner.equals(session.getLoginUserName());
    }

    /** Whether the object is a virtual document checked out by another user. */
    public static boolean isVDMCheckedoutByDifferentUser(IDfSession session, IDfId id) throws DfException
    {
        IDfSysObject object = (IDfSysObject) session.getObject(id);
        return object.isVirtualDocument() && lockedByOther(session, id);
    }

    /** Whether an assembly the object is a component of is checked out by another user. */
    public static boolean isAssemblyCheckedoutByDifferentUser(IDfSession session, IDfId id) throws DfException
    {
        for (IDfId parent : parentIds(session, id))
        {
            if (lockedByOther(session, parent))
                return true;
        }
        return false;
    }

    /** Whether a component of the assembly is checked out by another user. */
    public static boolean isAssemblyChildCheckedoutByDifferentUser(IDfSession session, IDfId id) throws DfException
    {
        for (Object child : getChildrenIdsFromAssembly(session, id))
        {
            if (lockedByOther(session, (IDfId) child))
                return true;
        }
        return false;
    }

    /** Whether checking the assembly out also checks out its components (it has components). */
    public static boolean autoCheckoutChildInAssembly(IDfSession session, IDfId id) throws DfException
    {
        return !getChildrenIdsFromAssembly(session, id).isEmpty();
    }
}
