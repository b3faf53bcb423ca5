// Stand-in for the workflow service library: starts workflows from process templates stored in the repository.
package com.seldevia.services.workflow.startworkflow;

import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

public interface IStartWorkflow extends IDfService
{
    int getStartStatus(IDfId processId, String docbase) throws DfException;

    IStartWorkflowConfig getConfig(IDfId processId, String docbase) throws DfException;

    IDfId startWorkflow(IStartWorkflowConfig config) throws DfException;
}
