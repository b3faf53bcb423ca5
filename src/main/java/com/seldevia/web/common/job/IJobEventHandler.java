package com.seldevia.web.common.job;

import com.seldevia.job.Job;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;

/**
 * Interface to listen to events about a job as it starts and ends its execution.
 *
 */
public interface IJobEventHandler
{
  /**
   * Called right before the job is about to be executed.
   * @param job Job object for the Job to be executed.
   * @param args Argument list given for the job.
   * @param context Context object for the job.
   * @param component Component on which the action was invoked.
   * @return true if the job is allowed to execute. false otherwise.
   */
  public boolean onPreExecute(Job job, ArgumentList args, Context context, Component component);

  /**
   * Called right after the job has finished its execution.
   * @param job Job object for the Job that was just executed.
   */
  public void onPostExecute(Job job);
}
