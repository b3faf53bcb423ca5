// Stand-in for the records-management library: repository helpers.
package com.seldevia.records.util;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.List;

public class DocbaseUtil
{
    /** Closes a collection, ignoring a failure to close. */
    public static void cleanupCollection(IDfCollection collection)
    {
        if (collection == null)
            return;
        try
        {
            collection.close();
        }
        catch (DfException e)
        {
            // already closed
        }
    }

    /** Whether the DAR of the name is installed (a dmc_dar object of that name exists). */
    public static boolean isDARInstalled(IDfSession session, String darName) throws DfException
    {
        for (IDfPersistentObject dar : RecordsQuery.objectsOfType(session, "dmc_dar"))
        {
            if (darName.equals(dar.getString("object_name")))
                return true;
        }
        return false;
    }

    /**
     * Whether this client is registered for privileged operations: a dm_client_rights object names the client id of the
     * local client.
     */
    public static boolean isClientRegisteredForPrivilege(IDfSession session) throws DfException
    {
        String clientId = DfClient.getLocalClient().getClientId();
        if (clientId == null)
            return false;
        for (IDfPersistentObject rights : RecordsQuery.objectsOfType(session, "dm_client_rights"))
        {
            if (clientId.equals(rights.getString("client_id")))
                return true;
        }
        return false;
    }

    public static boolean isCurrentVersion(IDfId id, IDfSession session) throws DfException
    {
        IDfSysObject object = (IDfSysObject) session.getObject(id);
        int count = object.getValueCount("r_version_label");
        for (int i = 0; i < count; i++)
        {
            if ("CURRENT".equals(object.getRepeatingString("r_version_label", i)))
                return true;
        }
        return false;
    }

    /** Whether no other object of the type has the name. */
    public static boolean isObjectNameUniqueWithType(IDfSession session, String objectName, String typeName) throws DfException
    {
        for (IDfPersistentObject object : RecordsQuery.objectsOfType(session, typeName))
        {
            if (objectName.equals(object.getString("object_name")))
                return false;
        }
        return true;
    }

    /** Copies the named attributes (single or repeating) from one object to the other. */
    public static void copyAttributes(IDfPersistentObject source, IDfPersistentObject target, List attributes) throws DfException
    {
        if (attributes == null)
            return;
        for (Object a : attributes)
        {
            String attr = (String) a;
            if (!source.hasAttr(attr) || !target.hasAttr(attr))
                continue;
            if (source.isAttrRepeating(attr))
            {
                target.removeAll(attr);
                int count = source.getValueCount(attr);
                for (int i = 0; i < count; i++)
                    target.appendValue(attr, source.getRepeatingValue(attr, i));
            }
            else
            {
                target.setValue(attr, source.getValue(attr));
            }
        }
    }

    /** The permit the session's user has on an object. */
    public static int getPermit(IDfSession session, IDfId id) throws DfException
    {
        return ((IDfSysObject) session.getObject(id)).getPermit();
    }
}
