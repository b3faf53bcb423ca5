// Stand-in for the workflow service library: the choices made before a workflow is started (name, supervisor, packages, performers, aliases).
package com.seldevia.services.workflow.startworkflow;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;
import org.w3c.dom.Document;

public interface IStartWorkflowConfig
{
    String getWorkflowName() throws DfException;

    void setWorkflowName(String name) throws DfException;

    String getSupervisor() throws DfException;

    void setSupervisor(String userName) throws DfException;

    IDfList getAttachments() throws DfException;

    IWorkflowTaskAttachment getAttachment(String packageName) throws DfException;

    int getWorkflowAttachmentCount() throws DfException;

    IDfId getWorkflowAttachmentId(int index) throws DfException;

    String getWorkflowAttachmentType(int index) throws DfException;

    void addWorkflowAttachment(String formatName, IDfId id) throws DfException;

    void removeWorkflowAttachment(IDfId id) throws DfException;

    boolean isPerformerAssignmentRequired() throws DfException;

    IDfEnumeration getRequiredPerformerAssignments() throws DfException;

    boolean isAliasAssignmentRequired() throws DfException;

    IDfEnumeration getRequiredAliasAssignments() throws DfException;

    void setProcessXMLdata(Document data) throws DfException;
}
