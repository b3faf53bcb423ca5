/*
 * Defines the fixed set of job states as nine shared instances, each carrying an id string that is
 * also its key in the job messages bundle. The private constructor keeps other code from creating
 * new states, and equals is not overridden, so states compare by identity, as the job manager does
 * with both == and equals.
 */
package com.seldevia.job;

import com.seldevia.nls.NlsResourceBundle;

import java.util.Locale;

public final class StatusState
{
  private static NlsResourceBundle stateNlsBundle = null;
  private static final String NLS_BUNDLE = "com.seldevia.job.JobMessagesNlsProp";
  public static StatusState JOB_QUEUED = null;
  public static StatusState JOB_SUBMITTED = null;
  public static StatusState JOB_STARTED = null;
  public static StatusState JOB_IN_PROGRESS = null;
  public static StatusState JOB_FINISHED = null;
  public static StatusState JOB_ABORTED = null;
  public static StatusState JOB_FAILED = null;
  public static StatusState JOB_SUSPENDED = null;
  public static StatusState JOB_REQUESTING_INPUT = null;
  private String m_stateId = null;

  private StatusState(String stateId)
  {
    this.m_stateId = stateId;
  }

  /**
   * A non-null locale gives the localized text stored under the state id; a null locale gives the
   * raw id, such as JOB_FAILED.
   */
  public String asString(Locale locale)
  {
    if (locale != null)
      return stateNlsBundle.getString(this.m_stateId, locale);
    return toString();
  }

  public String toString()
  {
    return this.m_stateId;
  }

  static
  {
    stateNlsBundle = null;

    // The bundle is created before the constants, so once the class has loaded, asString never
    // finds it null.
    stateNlsBundle = new NlsResourceBundle("com.seldevia.job.JobMessagesNlsProp");
    JOB_QUEUED = new StatusState("JOB_QUEUED");
    JOB_SUBMITTED = new StatusState("JOB_SUBMITTED");
    JOB_STARTED = new StatusState("JOB_STARTED");
    JOB_IN_PROGRESS = new StatusState("JOB_IN_PROGRESS");
    JOB_FINISHED = new StatusState("JOB_FINISHED");
    JOB_ABORTED = new StatusState("JOB_ABORTED");
    JOB_FAILED = new StatusState("JOB_FAILED");
    JOB_SUSPENDED = new StatusState("JOB_SUSPENDED");
    JOB_REQUESTING_INPUT = new StatusState("JOB_REQUESTING_INPUT");
  }
}
