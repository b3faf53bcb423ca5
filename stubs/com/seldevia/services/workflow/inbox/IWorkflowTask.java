// Stand-in for the workflow service library: a work item of a running workflow in an inbox.
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfEnumeration;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.services.workflow.common.IWorkflowTaskAttachment;

public interface IWorkflowTask extends ITask
{
    void acquire() throws DfException;

    void completeTask() throws DfException;

    int getCompleteErrStatus() throws DfException;

    IDfId getActivityId() throws DfException;

    IDfId getProcessId() throws DfException;

    int getRuntimeState() throws DfException;

    String getFullInstructions() throws DfException;

    IWorkflowTaskAttachment getAttachment(String packageName) throws DfException;

    IDfList getAttachments() throws DfException;

    IDfList getAttachments(int status) throws DfException;

    IDfList getWorkflowAttachments() throws DfException;

    void addWorkflowAttachment(String formatName, IDfId componentId) throws DfException;

    void removeWorkflowAttachment(IDfId attachmentId) throws DfException;

    String getLaunchImmediatePackageName() throws DfException;

    boolean hasForwardActivities() throws DfException;

    boolean hasRejectActivities() throws DfException;

    IDfList getNextForwardActivities() throws DfException;

    IDfList getNextForwardPortNames() throws DfException;

    IDfList getNextRejectActivities() throws DfException;

    IDfList getNextRejectPortNames() throws DfException;

    void setNextActivitiesByPortNames(IDfList portNames) throws DfException;

    IWorkflowTaskInfo getTaskInfo() throws DfException;

    IDfEnumeration getRequiredPerformerAssignments() throws DfException;

    boolean isPerformerAssignmentRequired() throws DfException;

    boolean isDelegable() throws DfException;

    void setDelegateUser(String userName) throws DfException;

    boolean isRepeatable() throws DfException;

    void setTaskRepeaters(IDfList userNames) throws DfException;

    boolean isDistributionListTask() throws DfException;

    boolean isEndActivity() throws DfException;

    boolean isFailedAutoTask() throws DfException;

    void setRerunMethod(boolean rerun) throws DfException;

    boolean isGroupOwned() throws DfException;

    boolean isManualTransition() throws DfException;

    boolean isSequentialActivity() throws DfException;

    boolean isSignOffRequired() throws DfException;

    void setSignoffPassword(String password) throws DfException;

    Double getUserCost() throws DfException;

    void setUserCost(double cost) throws DfException;

    Integer getUserTime() throws DfException;

    void setUserTime(int time) throws DfException;
}
