// Stand-in for the rights management (IRM) service library: the client of a rights management server (none here).
package com.seldevia.services.irm.impl;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.impl.AbstractService;
import com.seldevia.services.irm.IIRMActionPermit;
import com.seldevia.services.irm.IIRMServiceInternal;
import com.seldevia.services.irm.IIRMTemplatePermit;

import java.util.Collection;

/**
 * No rights management server is reachable from the stand-in: nothing is protected, no object has a profile, no
 * permit is a rights management permit, and everything that needs the server throws DfException.
 */
public class IRMService extends AbstractService implements IIRMServiceInternal
{
    static final String NO_SERVER = "No rights management server is available";

    public IDfId getObjectIRMProfile(IDfSession session, IDfId objectId)
    {
        return null;
    }

    public void setObjectIRMProfile(IDfSession session, IDfId objectId, IDfId profileId) throws DfException
    {
        throw new DfException(NO_SERVER);
    }

    public void removeObjectIRMProfile(IDfSession session, IDfId objectId) throws DfException
    {
        throw new DfException(NO_SERVER);
    }

    public boolean isSupportedFormat(IDfSession session, String format)
    {
        return false;
    }

    public boolean isProtectedFormat(IDfSession session, String format)
    {
        return false;
    }

    public boolean hasProtectedContent(IDfSysObject object)
    {
        return false;
    }

    public void protectDocument(IDfSysObject object, String format, IDfId profileId) throws DfException
    {
        throw new DfException(NO_SERVER);
    }

    public Collection getIRMTemplates(IDfSession session, IDfId serverId) throws DfException
    {
        throw new DfException(NO_SERVER);
    }

    public Collection getIRMWatermarks(IDfSession session, IDfId serverId) throws DfException
    {
        throw new DfException(NO_SERVER);
    }

    public Collection getIRMActivity(IDfSession session, IDfId objectId) throws DfException
    {
        throw new DfException(NO_SERVER);
    }

    public IIRMActionPermit getIRMPermitFromString(String permit)
    {
        return null;
    }

    public String getIRMPermitString(int[] actions, String watermark) throws DfException
    {
        throw new DfException(NO_SERVER);
    }

    public void setObjectIRMTemplate(IDfSysObject object, IDfId serverId, String templateName) throws DfException
    {
        throw new DfException(NO_SERVER);
    }

    public void removeObjectIRMTemplate(IDfSysObject object, IDfId serverId) throws DfException
    {
        throw new DfException(NO_SERVER);
    }

    public void prepareForACLSave(IDfSession session)
    {
    }

    public void cleanupAfterACLSave(IDfSession session)
    {
    }

    public void addACLIRMActions(IDfACL acl, String accessorName, boolean replace, int[] actions, String watermark) throws DfException
    {
        throw new DfException(NO_SERVER);
    }

    public IIRMTemplatePermit getACLIRMTemplate(IDfACL acl)
    {
        return null;
    }

    public void setACLIRMTemplate(IDfACL acl, IDfId serverId, String templateName) throws DfException
    {
        throw new DfException(NO_SERVER);
    }

    public void removeACLIRMTemplate(IDfACL acl, IDfId serverId) throws DfException
    {
        throw new DfException(NO_SERVER);
    }
}
