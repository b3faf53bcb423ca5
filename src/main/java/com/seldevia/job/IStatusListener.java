package com.seldevia.job;

// File name:
//   IStatusListener.java
// Purpose:
//   Defines the contract of a client operation that's meant to receive "updates" on the progress of a 
//   particular Job.  The Job fires off updates to its status listener to keep it informed of the
//   Job's progression.
public interface IStatusListener 
{
   /**
    * Called when an IStatusReport is dispatched from a client (such as a Job
    * object).
    */
   public void onUpdate(String jobId, String jobName, IStatusReport report);
}
