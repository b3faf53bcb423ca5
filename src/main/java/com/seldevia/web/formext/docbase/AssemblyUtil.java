/*
 * Builds and parses tree node ids for assembly documents of the form "adoc:" + assemblyId + ":" +
 * vdmNodeId + ":" + objectId, and checks whether an object was assembled from another one. The
 * parsers take the assembly id to be exactly the 16 characters after the prefix, so the vdm node
 * id starts at index 22.
 */
package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

public final class AssemblyUtil
{
    public static final String NODE_PREFIX_TERMINATOR = ":";
    public static final String NODE_PREFIX = "adoc";
    public static final String NODE_PREFIX_INCLUDING_TERMINATOR = "adoc:";

    /**
     * A null vdmNodeId leaves an empty middle segment; with a 16-character assembly id the last
     * colon then sits at index 22, which getVdmNodeIdForNode reads as no vdm node id.
     */
    public static final String createNodeIdForAssemblyNode(String assemblyId, String vdmNodeId, String objectId)
    {
        StringBuffer sb = new StringBuffer(100);
        sb.append("adoc:");
        sb.append(assemblyId);
        sb.append(":");
        if(vdmNodeId != null)
            sb.append(vdmNodeId);
        sb.append(":");
        sb.append(objectId);
        return sb.toString();
    }

    public static final String getAssemblyIdForNode(String nodeId)
    {
        String assemblyId = null;
        if(nodeId != null && nodeId.startsWith("adoc:"))
            assemblyId = nodeId.substring(5, 21);
        return assemblyId;
    }

    public static final String getVdmNodeIdForNode(String nodeId)
    {
        String vdmNodeId = null;
        if(nodeId != null && nodeId.startsWith("adoc:"))
        {
            int lastColon = nodeId.lastIndexOf(":");
            // The vdm id lies between index 22 and the last colon; when it is empty the last colon
            // is at 22 and null is returned.
            if(lastColon > 22)
                vdmNodeId = nodeId.substring(22, lastColon);
        }
        return vdmNodeId;
    }

    public static final String getObjectIdForNode(String nodeId)
    {
        String objectId = null;
        if(nodeId != null && nodeId.startsWith("adoc:"))
        {
            int lastColon = nodeId.lastIndexOf(":");
            // Everything after the last colon is taken as the object id, so an object id
            // containing a colon would be cut short.
            objectId = nodeId.substring(lastColon + 1);
        }
        return objectId;
    }

    /**
     * An object counts as an assembly when it is a sysobject whose assembled-from id is not null;
     * repository errors are rethrown unchecked.
     */
    public static boolean isAssemblyDocument(String objectId)
    {
        boolean isAssemblyDocument = false;
        IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try
        {
            // The session is opened on the repository named by the object id itself and is
            // released in the finally block.
            session = sessionManager.getSession(DfcUtils.getClientX().getLocalClient().getDocbaseNameFromId(new DfId(objectId)));
            IDfPersistentObject object = ObjectCacheUtil.getObject(session, objectId);
            if(object instanceof IDfSysObject)
                isAssemblyDocument = !((IDfSysObject)object).getAssembledFromId().isNull();
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
        finally
        {
            if(session != null)
                sessionManager.release(session);
        }
        return isAssemblyDocument;
    }
}
