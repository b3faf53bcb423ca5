// Stand-in for the repository client library: a running workflow (dm_workflow). The stand-in keeps its attributes; there is no workflow engine.
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfWorkflow extends IDfPersistentObject
{
    public static final int DF_WF_STATE_DORMANT = 0;
    public static final int DF_WF_STATE_RUNNING = 1;
    public static final int DF_WF_STATE_FINISHED = 2;
    public static final int DF_WF_STATE_HALTED = 3;
    public static final int DF_WF_STATE_TERMINATED = 4;

    public String getObjectName() throws DfException;

    public String getCreatorName() throws DfException;

    public String getSupervisorName() throws DfException;

    public void updateSupervisorName(String name) throws DfException;

    public IDfId getProcessId() throws DfException;

    public int getRuntimeState() throws DfException;

    public IDfList getPerformers(String activityName) throws DfException;

    public void setPerformers(String activityName, IDfList performers) throws DfException;

    public void abort() throws DfException;

    public void haltAll() throws DfException;

    public void resumeAll() throws DfException;
}
