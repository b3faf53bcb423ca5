// Stand-in for the workflow service library: one audit trail entry of a workflow.
package com.seldevia.services.workflow.report;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public interface IWorkflowAuditTrail
{
    int getEventType() throws DfException;

    String getEventName() throws DfException;

    IDfTime getTime() throws DfException;

    String getUserName() throws DfException;

    IDfId getAuditedObjectId() throws DfException;

    String getWorkflowName() throws DfException;

    String getTaskName() throws DfException;

    String getSupervisorName() throws DfException;

    String getPreviousSupervisorName() throws DfException;

    String getNewSupervisorName() throws DfException;

    String getPreviousState() throws DfException;

    String getNewState() throws DfException;

    String getNoteMessage() throws DfException;

    String getDocumentObjectName() throws DfException;

    String getOutputActivityName() throws DfException;

    String getSignoffUserName() throws DfException;
}
