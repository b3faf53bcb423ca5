package com.seldevia.job.async;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.job.Job;

/*
 * Asynchronous Job Manager interface
 */
public interface IAsyncJobManager
{
    /**
     * Execute a job "right away" or queue asynchronously.
     * @param job - a job to run
     * @param handler- is an async event handler (can be null)
     * @param sessionManager - IDfSessionManager used for getting session
     * @param docbase - docbase to be used for the job
     */
    void executeJob(Job job, IAsyncEventHandler handler, IDfSessionManager sessionManager, String docbase, boolean sendNoticeOnFinish);

    /**
     * @return all jobs queued at the moment
     */
    Job[] getJobs();

    /**
     * @return a selected job by the ID. This can be used in order to return a status
     * of the job.
     */
    Job getJob(String id);
}
