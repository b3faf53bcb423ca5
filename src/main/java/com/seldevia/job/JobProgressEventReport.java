package com.seldevia.job;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.nls.NlsResourceClass;

import java.util.Date;
import java.util.Locale;

/**
 * Adapts either a bare IStatusReport with an explicit job id and name, or a whole
 * IJobProgressEvent, to one IJobProgressEvent view. When an event is present it always wins.
 */
class JobProgressEventReport implements IJobProgressEvent, IStatusReport {
    // The optional m_event is used to wrap and convey
    // an underlying IJobProgressEvent to the receiver.
    //
    IStatusReport m_report    = null;
    IJobProgressEvent m_event = null;
    String                                m_jobId      = null;
    String                                m_jobName    = null;

    /**
     * The report is not checked; a null report makes the delegating getters throw
     * NullPointerException.
     */
    JobProgressEventReport (String jobId, String jobName, IStatusReport report)
    {
        m_jobId = jobId;
        m_jobName = jobName;
        m_report = report;
    }

    /**
     * The event is not checked; a null event sends the getters to m_report, which is also null.
     */
    JobProgressEventReport (IJobProgressEvent event)
    {
        m_event = event;
    }

    /**
     * Gets the percentage completion of the Job.
     *
     * @return   A number between 0 and 100, inclusive
     **/
    public int getCompletionPercentage ()
    {
        return( m_event != null ?
                m_event.getCompletionPercentage () :
                m_report.getCompletionPercentage ());
    }

    /**
     * Get the status message.
     **/
    public String getMessage ()
    {
        return( m_event != null ?
                m_event.getMessage() :
                m_report.getMessage ());
    }

    /**
     * Get the time that this status report was created.
     **/
    public Date getTime ()
    {
        return( m_event != null ?
                m_event.getTime () :
                m_report.getTimeOfReport ());
    }

    /**
     * Get the time that this status report was created.
     **/
    public Date getTimeOfReport ()
    {
        return( m_event != null ?
                m_event.getTime () :
                m_report.getTimeOfReport ());
    }

    /**
     * Returns true if the job has reached a steady state
     * and won't report any further progress.
     **/
    public boolean isDone ()
    {
        boolean done = false;
        if ( m_event != null ) {
            done = m_event.isDone();
        }
        else
        {
            StatusState state = m_report.getState();
            done = JobProgressEvent.isJobDone (state);
        }
        return done;
    }

    /**
     * Gets an NlsResourceBundle from this progress event
     **/
    public NlsResourceBundle getNlsBundle ()
    {
        return( m_event != null ?
                m_event.getNlsBundle () :
                m_report.getNlsBundle ());
    }

    /** 
     *  Gets the locale for this progress event
     **/    
    public Locale getLocale ()
    {
        return( m_event != null ?
                m_event.getLocale () :
                m_report.getLocale ());
    }

    /** 
     *  Gets an NlsClass from this progress event
     **/    
    public NlsResourceClass getNlsClass ()
    {
        // A bare report has no NLS class, so this returns null.
        return( m_event != null ?
                m_event.getNlsClass () :
                null);
    }

    /** 
     *  Gets the steps count for this job
     **/    
    public int getStepCount ()
    {
        // A bare report counts as one step, which matches the defaults in JobProgressEvent.
        return( m_event != null ?
                m_event.getStepCount () : 1);
    }

    /** 
     *  Gets the step number that is currently executing
     **/    
    public int getCurrentStepNumber ()
    {
        return( m_event != null ?
                m_event.getCurrentStepNumber () : 1);
    }

    /** 
     *  Gets the step name that is currently executing
     **/    
    public String getCurrentStep ()
    {
        return( m_event != null ?
                m_event.getCurrentStep () :
                null);
    }

    /** 
     *  Gets the progress percentage of the current step
     **/    
    public int getCurrentStepCompletionPercentage ()
    {
        // With no step information, the overall percentage is used as the percentage of the step.
        return( m_event != null ?
                m_event.getCurrentStepCompletionPercentage () :
                m_report.getCompletionPercentage ());
    }

    /**
     * Gets the state of the Job.
     **/
    public StatusState getState ()
    {
        return( m_event != null ?
                m_event.getState () :
                m_report.getState ());
    }

    /** 
     *  Gets the job id for this progress event
     **/    
    public String getJobId()
    {
        return( m_event != null ?
                m_event.getJobId () :
                m_jobId);
    }

    /** 
     *  Gets the job name for this progress event
     **/    
    public String getJobName()
    {
        return( m_event != null ?
                m_event.getJobName () :
                m_jobName);
    }

}
