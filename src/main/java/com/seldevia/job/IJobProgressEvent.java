package com.seldevia.job;

import com.seldevia.web.common.IProgressEvent;
import com.seldevia.nls.NlsResourceBundle;

// File name:
//   IJobProgressEvent.java
// Purpose:
//   Defines the contract of an event that indicates progress of a particular Job.
public interface IJobProgressEvent extends IProgressEvent 
{
   /**
    * Every entry of a Job history is returned through this interface.
    */
   StatusState getState();
   
   String getJobId();
   String getJobName();

   /**
    * The resource bundle of the Job's messages.
    */
   NlsResourceBundle getNlsBundle();
}
