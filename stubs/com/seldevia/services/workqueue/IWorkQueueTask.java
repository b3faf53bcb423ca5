// Stand-in for the work queue service library: a workflow task that sits in a work queue.
package com.seldevia.services.workqueue;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.workflow.inbox.IWorkflowTask;

public interface IWorkQueueTask extends IWorkflowTask
{
    String getOriginalWQName() throws DfException;

    String getHeldBy() throws DfException;

    boolean isHeld() throws DfException;

    boolean isHeldByCurrentUser() throws DfException;

    boolean holdTask() throws DfException;

    boolean unholdTask() throws DfException;

    void reassign(String userName, boolean unhold, boolean notify) throws DfException;

    void suspend(IDfTime until) throws DfException;

    void unsuspend() throws DfException;
}
