package com.seldevia.web.contentxfer;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.IDfOperationStep;

/**
 * Simple operation monitor implementation delegates operation monitor
 * callbacks to installed step progress listener.
 * 
 * This implementation also keeps a running total of
 * the number of steps in the operation and does naive
 * progress tracking and reporting per step.
 * 
 */
public class DfOperationMonitorSupportSimple extends DfOperationMonitorSupport
{


    /**
     * Overridden operation monitor progress callback to forward
     * operation monitor progress report to progress advisor.
     *
     * @param operation the operation
     * @param stepState a valid IDfOperation.STEP_XXX value
     * @param currentStep the current step
     * @param percentage an integer between 0 and 100
     * @param operationNode the current operation node, or null
     * @return 1 to continue the operation, or -1 if the listener aborted it
     */
    @Override
    public int progressReport(IDfOperation operation, int stepState,
            IDfOperationStep currentStep, int percentage, IDfOperationNode operationNode) throws DfException
    {

        // An AbortProgressException from the listener becomes -1, which tells the operation to
        // stop. Any other exception thrown here reaches the caller unchanged.
        try
        {
            IStepProgressListener advisor = this.getStepProgressListener();

            if (advisor != null)
            {
                // get the step number
                int nStepNumber = 1;
                // Step numbers are 1-based. If currentStep is not among the operation's steps, the
                // step is still reported as step 1.
                IDfList steps = operation.getSteps();
                for (int i = 0; i < steps.getCount(); i++)
                {
                    if (steps.get(i).equals(currentStep))
                    {
                        nStepNumber = i + 1;
                        break;
                    }
                }
                // The step count is taken again from the operation's step list on every callback,
                // so steps added later are counted.
                this.setStepCount(steps.getCount());

                StepProgressEvent progressEvent = new StepProgressEvent(this,
                        "MSG_PROGRESS_GENERIC",
                        nStepNumber);
                // A percentage of 100 or more ends the step; any lower value is reported as a
                // change.
                if (percentage >= 100)
                    advisor.progressEnded(progressEvent);
                else
                    advisor.progressChanged(progressEvent);
            }
        }
        catch (AbortProgressException ex)
        {
            // tell the mid-tier we got an abort
            return -1;
        }
        return 1;

    }

}
