/*
 * Lets the user abort an asynchronous job: onInit looks up the job named by the jobId argument in
 * the session's job manager and shows its name, or its id when the name is null, in the
 * object_name label; onCommitChanges then aborts that same job.
 */
package com.seldevia.webcomponent.library.async;

import com.seldevia.job.Job;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.job.JobExecutionService;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.formext.component.Component;

public class JobAbort extends Component
{
    private String m_jobId;
    private Job m_job = null;

    public static final String OBJECT_NAME = "object_name";

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        
        // get the job id.
        m_jobId = args.get("jobId");
        // Without a jobId, m_job stays null, so onCommitChanges later does nothing and returns
        // false.
        if (m_jobId != null)
        {
            // obtain the job.
            m_job = JobExecutionService.getInstance().getAsyncJobManager(
                    this.getPageContext().getSession()).getJob(m_jobId);
            
            // update the current job message.
            if (m_job != null)
            {
                // The name is preferred; a job with neither name nor id leaves the label
                // unchanged.
                String id = (m_job.getName() != null ? m_job.getName() : m_job.getId());
                if (id != null)
                {
                    Label label = (Label) getControl(OBJECT_NAME, com.seldevia.web.form.control.Label.class);
                    label.setLabel(id);
                }
            }
        }
    }

    public boolean onCommitChanges()
    {
        boolean bRet = false;

        // operation attached ???
        if (m_job != null)
        {
            // abort the job
            m_job.abort();
            
            // set the return value.
            bRet = true;
        }

        return bRet;
    }
}
