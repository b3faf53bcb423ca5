// Stand-in for the workflow service library: a task of a router (the older routing model) in an inbox.
package com.seldevia.services.workflow.inbox;

import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;

public interface IRouterTask extends ITask
{
    void acquire() throws DfException;

    void forwardTask() throws DfException;

    void rejectTask() throws DfException;

    void destroyRouter() throws DfException;

    IDfTypedObject getAttachment(String attributes) throws DfException;

    int getErrorStatus() throws DfException;

    String getInstructions() throws DfException;

    IDfList getNextTasksList() throws DfException;

    int getNextTasksType() throws DfException;

    IDfList getPreviousTasksList() throws DfException;

    int getRuntimeState() throws DfException;

    boolean isSignOffRequired() throws DfException;

    void setMessageText(String message) throws DfException;

    void setNextTasks(IDfList nextTasks) throws DfException;

    void setSignoffPassword(String password) throws DfException;
}
