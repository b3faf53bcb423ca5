/*
 * Adapts async job callbacks to an IJobEventHandler: a job start is only traced, while a job
 * finish is forwarded to the held handler's onPostExecute, so post-execution work runs when the
 * asynchronous job ends.
 */
package com.seldevia.web.common.job;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.job.Job;
import com.seldevia.job.Trace;
import com.seldevia.job.async.IAsyncEventHandler;

// Forwards the async job finish event to the job's execution handler as a post-exec event
class AsyncJobEventHandler implements IAsyncEventHandler
{
    AsyncJobEventHandler(IJobEventHandler executionHandler)
    {
        m_executionHandler = executionHandler;
    }


    public void onJobStart(Job job, IDfSessionManager sessMgr, String docbase)
    {
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("AsyncJobEventHandler:onJobStart");
    }


    public void onJobFinish(Job job, IDfSessionManager sessMgr, String docbase)
    {
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("AsyncJobEventHandler:onJobFinish, m_executionHandler not null:" + (m_executionHandler != null));

        // The handler may be null, in which case the finish event is only traced.
        if(m_executionHandler != null)
            m_executionHandler.onPostExecute(job);
    }

    private IJobEventHandler m_executionHandler = null;
}
