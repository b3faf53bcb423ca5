package com.seldevia.job;

import com.seldevia.nls.NlsResourceBundle;

import java.util.Date;
import java.util.Locale;

// File name:
//   IStatusReport.java
// Purpose:
//   Defines the contract of an event that gives a Job's progress.
public interface IStatusReport
{   
    /**
     * Returns an integer indicating the client's completion 0 - 100%.
     */
    public int getCompletionPercentage();
    
    /**
     * Returns a String informative message from the client.
     */
    public String getMessage();


   /**
    * Returns the NlsResourceBundle for the given locale, which can be
    * used for message formatting, resource lookup, etc.
    */
    public NlsResourceBundle getNlsBundle();

   /**
    * Returns the Locale used for this resource, which determines
    * the localized resource. This will be the locale used to load the 
    * NlsResourceBundle.
    */
   public Locale getLocale();

   /**
    * Gets the time stamp of the reported event.
    */
   public Date getTimeOfReport();
    
   /**
    * Returns the status state for this event.
    */
   public StatusState getState();
}
