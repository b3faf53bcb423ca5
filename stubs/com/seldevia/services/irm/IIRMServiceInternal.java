// Stand-in for the rights management (IRM) service library: the rights management service's handling of ACL permits and templates.
package com.seldevia.services.irm;

import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IIRMServiceInternal extends IIRMService
{
    void prepareForACLSave(IDfSession session) throws DfException;

    void cleanupAfterACLSave(IDfSession session) throws DfException;

    void addACLIRMActions(IDfACL acl, String accessorName, boolean replace, int[] actions, String watermark) throws DfException;

    IIRMTemplatePermit getACLIRMTemplate(IDfACL acl) throws DfException;

    void setACLIRMTemplate(IDfACL acl, IDfId serverId, String templateName) throws DfException;

    void removeACLIRMTemplate(IDfACL acl, IDfId serverId) throws DfException;
}
