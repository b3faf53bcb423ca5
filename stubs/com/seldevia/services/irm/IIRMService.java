// Stand-in for the rights management (IRM) service library: the client of the rights management server.
package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.Collection;

public interface IIRMService extends IDfService
{
    IDfId getObjectIRMProfile(IDfSession session, IDfId objectId) throws DfException;

    void setObjectIRMProfile(IDfSession session, IDfId objectId, IDfId profileId) throws DfException;

    void removeObjectIRMProfile(IDfSession session, IDfId objectId) throws DfException;

    boolean isSupportedFormat(IDfSession session, String format) throws DfException;

    boolean isProtectedFormat(IDfSession session, String format) throws DfException;

    boolean hasProtectedContent(IDfSysObject object) throws DfException;

    void protectDocument(IDfSysObject object, String format, IDfId profileId) throws DfException;

    Collection getIRMTemplates(IDfSession session, IDfId serverId) throws DfException;

    Collection getIRMWatermarks(IDfSession session, IDfId serverId) throws DfException;

    Collection getIRMActivity(IDfSession session, IDfId objectId) throws DfException;

    IIRMActionPermit getIRMPermitFromString(String permit) throws DfException;

    String getIRMPermitString(int[] actions, String watermark) throws DfException;

    void setObjectIRMTemplate(IDfSysObject object, IDfId serverId, String templateName) throws DfException;

    void removeObjectIRMTemplate(IDfSysObject object, IDfId serverId) throws DfException;
}
