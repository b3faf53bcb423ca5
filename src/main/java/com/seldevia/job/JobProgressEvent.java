package com.seldevia.job;

import com.seldevia.nls.NlsResourceClass;

import java.util.Date;
import java.util.Locale;

/**
 * A progress event that takes a snapshot of the job's step state when it is built. Steps are added
 * to the overall percentage, and the caller's percentage is kept as the percentage within the
 * current step.
 */
public class JobProgressEvent extends StatusReport implements IJobProgressEvent 
{

    // Constructor ///////////////////////////////////////////////////
 
    /**
     * Constructs a job progress event.  The jobId and jobName are left null.
     **/
    public JobProgressEvent(                        NlsResourceClass nlsClass, Locale locale, 
                                StatusState stateObj, int completionPercentage, String jobMsg)
    {
        this(null, nlsClass, locale, stateObj, completionPercentage, jobMsg, null, null, null);
    }            

    /**
     * Constructs a job progress event.  The jobId and jobName are left null.
     **/
    public JobProgressEvent(                        NlsResourceClass nlsClass, Locale locale, 
                                StatusState stateObj, int completionPercentage, String jobMessage,
                                String jobMessageKey, String arg1, String arg2)
    {
        this(null, nlsClass, locale, stateObj, completionPercentage, jobMessage, jobMessageKey, arg1, arg2);
    }

    /**
     * Constructs a job progress event.
     **/
    public JobProgressEvent(                        Job job, NlsResourceClass nlsClass, Locale locale, 
                                    StatusState stateObj, int completionPercentage, String jobMsg)
    {
        this(job, nlsClass, locale, stateObj, completionPercentage, jobMsg, null, null, null);
    }

    /**
     * Constructs a job progress event.
     **/
    public JobProgressEvent(                Job job, NlsResourceClass nlsClass, Locale locale, StatusState stateObj, 
                                    int completionPercentage, String jobMessage, String jobMessageKey, 
                                    String arg1, String arg2)
    {
        super(nlsClass, locale, stateObj, completionPercentage, jobMessage,  jobMessageKey, arg1, arg2);
        if ( job != null )
        {
            // These reads each take the job's m_statusLock separately, so a concurrent nextStep
            // can give an inconsistent step name and number.
            m_jobId = job.getId ();
            m_jobName = job.getName ();
            m_currentStepName = job.getCurrentStepName ();
            if ( m_currentStepName == null )
                m_currentStepName = "";
            m_currentStep = job.getCurrentStep ();
            m_stepCount = job.getStepCount();

            //
            //  Let's calculate the percentage based on steps
            //  However, a completionPercentage currently
            //  is specified only on the current StepNumber.  
            //  Therefore, we can only calculate the lhs of
            //  our equation.  Instead, we'll let the
            //  parameter completionPercentage be the
            //  percentage for the current step.
            //
            if ( job.getStepCount() > 1 ) 
            {
                int percentage = 0;
                // The current step divided by the step count, counting the current step as already
                // done. For example, step 2 of 4 gives 50 no matter what the step percentage is.
                percentage = (int)(((double)job.getCurrentStep() /
                                    (double)job.getStepCount()) * 100);
                // Only JOB_FINISHED forces the value to 100; any other state on the last step
                // already gives 100 from the formula.
                if ( stateObj != null && stateObj == StatusState.JOB_FINISHED )
                {
                    percentage = 100;
                }
                setCompletionPercentage (percentage);
            }
        }
        else
        {
            m_currentStepName = "";
        }
        // The caller's value is always kept here as the step-level percentage, even when the
        // overall value was replaced above.
        m_currentStepCompletionPercentage = completionPercentage;

        if ( Trace.JOB_STATUS_REPORT ) 
            Trace.println ("JobProgressEvent: with steps constructor, completionPercentage: " +
                           getCompletionPercentage() + 
                           "%, currentStepCompletionPercentage:" + 
                           m_currentStepCompletionPercentage + "%");
    }

    /** 
     *  Gets an NlsClass from this progress event
     **/    
    public NlsResourceClass getNlsClass ()
    {
        // m_messagesResourceBundle is an inherited field that is not set in this class.
        return m_messagesResourceBundle;
    }

    /** 
     *  Gets the steps count for this job
     **/    
    public int getStepCount()
    {
        return m_stepCount;
    }

    /** 
     *  Gets the step number that is currently executing
     **/    
    public int getCurrentStepNumber()
    {
        return m_currentStep;
    }

    /** 
     *  Gets the step name that is currently executing
     **/    
    public String getCurrentStep()
    {
        return m_currentStepName;
    }

    /** 
     *  Gets the progress percentage of the current step
     **/    
    public int getCurrentStepCompletionPercentage()
    {
        return m_currentStepCompletionPercentage;
    }

    /**
     * Returns true if the job has reached a steady state
     * and won't report any further progress.
     **/
    public boolean isDone()
    {
        return isJobDone (getState());
    }


    /**
     *  Gets the time that this progress event was created
     **/    
    public Date getTime ()
    {
        return getTimeOfReport();
    }

    /** 
     *  Gets the job id for this progress event
     **/    
    public String getJobId()
    {
        return m_jobId;
    }

    /** 
     *  Gets the job name for this progress event
     **/    
    public String getJobName()
    {
        return m_jobName;
    }

    // Package:  package-visible members ///////////////////////////////

    static boolean isJobDone (StatusState state)
    {
        // Covers every state after which no more automatic progress is expected, including a job
        // that is waiting for input.
        boolean done = ( state == StatusState.JOB_FINISHED          ||
                         state == StatusState.JOB_FAILED              ||
                         state == StatusState.JOB_ABORTED          ||
                         state == StatusState.JOB_SUSPENDED       ||
                         //  Note: REQUESTING_INPUT is considered done.
                         state == StatusState.JOB_REQUESTING_INPUT 
                        );
        return done;
    }

    // Private:  private members ///////////////////////////////////////

    private String        m_jobId = null;
    private String        m_jobName = null;
    /**
     * These defaults of step 1 of 1 apply when no job is given.
     */
    private int            m_stepCount = 1;
    private int            m_currentStep = 1;
    private String        m_currentStepName = null;
    private int m_currentStepCompletionPercentage = 0;
}
