// Stand-in for the workflow service library: the activities before and after a workflow task, read from its process.
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IWorkflowTaskInfo
{
    int getNextActivitiesCount() throws DfException;

    IDfTypedObject getNextActivity(int index) throws DfException;

    String getNextActivityName(int index) throws DfException;

    int getNextActivityPerformerType(int index) throws DfException;

    IDfList getNextForwardActivityPerformers(int index) throws DfException;

    IDfList getNextRejectActivityPerformers(int index) throws DfException;

    int getPreviousActivitiesCount() throws DfException;

    IDfTypedObject getPreviousActivity(int index) throws DfException;

    int getPreviousActivityPerformerType(int index) throws DfException;

    IDfList getPreviousActivityPerformers(int index) throws DfException;
}
