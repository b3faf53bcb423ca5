/*
 * Enables the abort action only when the jobId extra argument names a job found in the session's
 * asynchronous job manager and that job reports that it can be aborted.
 */
package com.seldevia.webcomponent.library.async;

import com.seldevia.job.Job;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.job.JobExecutionService;
import com.seldevia.web.formext.action.IActionPrecondition;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

public class JobAbortPrecondition implements IActionPrecondition
{
    
    public boolean queryExecute(String sActionName, IConfigElement options, 
            ArgumentList extraArgs, Context context, Component component)
    {
        // get the job id.
        String jobId = extraArgs.get("jobId");
        boolean bEnable = false;

        // A missing jobId or an unknown job leaves bEnable false, so the action stays disabled.
        if (jobId != null)
        {
            // obtain the job.
            Job job = JobExecutionService.getInstance().getAsyncJobManager(
                    component.getPageContext().getSession()).getJob(jobId);
            
            // can we abort the job
            if (job != null)
            {
                // Whether the action is enabled rests wholly on the job's own canAbort answer.
                bEnable = job.canAbort();
            }
        }
        
        return bEnable;
    }
    
    public String[] getRequiredParams()
    {
        return null; // none
    }
}
