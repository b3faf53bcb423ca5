// Stand-in for the repository client library: a work item of a workflow (dmi_workitem).
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;

public interface IDfWorkitem extends IDfPersistentObject
{
    public IDfId getWorkflowId() throws DfException;

    public IDfId getActDefId() throws DfException;

    public IDfId getQueueItemId() throws DfException;

    public String getPerformerName() throws DfException;

    public int getRuntimeState() throws DfException;

    public int getSkillLevel() throws DfException;

    public String getExecOsError() throws DfException;

    public IDfId getExecResultId() throws DfException;

    /** the packages (dmi_package rows) of the work item's workflow and activity */
    public IDfCollection getPackages(String attrNames) throws DfException;

    public void pause() throws DfException;

    public void resume() throws DfException;
}
