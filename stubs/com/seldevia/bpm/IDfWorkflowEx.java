// Stand-in for the process-engine library: a workflow (process instance, dm_workflow) holding the values of its
// process variables.
package com.seldevia.bpm;

import com.seldevia.fc.client.IDfWorkflow;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public interface IDfWorkflowEx extends IDfWorkflow
{
    Object getPrimitiveVariableValue(String name) throws DfException;

    void setPrimitiveObjectValue(String name, Object value) throws DfException;

    /** Moves a timer (dmi_wf_timer) of the workflow to a new time. */
    void updateTimer(IDfId timerId, IDfTime time) throws DfException;
}
