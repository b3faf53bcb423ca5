/*
 * Keeps the live status of asynchronous jobs for one locale, fed through two public onUpdate entry
 * points. The job-side listener path and the progress-event path both wrap their input in a
 * JobProgressEventReport and funnel it into the private onUpdate. That method keeps a map from job
 * id to JobCurrentStatus for jobs still in an active state and drops a job once a report shows any
 * other state. After each update it rebuilds one localized summary line. A submitted flag stays
 * set until resetJobSubmittedFlag finds the map empty, and getJobHistoryInfo rebuilds per-event
 * status entries from a job fetched through an AsyncJobManager.
 */
package com.seldevia.job;

import com.seldevia.job.async.AsyncJobManager;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.IProgressEvent;
import com.seldevia.web.common.IProgressEventListener;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 *
 * A live status listener monitors the progress
 * of an asynchronous job.
 *
 * This implementation can be extended for specific Job types.
 *
 **/

public class StatusListener implements 
    IProgressEventListener,
    IStatusListener, 
    Serializable
{
        /**
         * Stores the status information of a job
         *
         */
        public static class JobCurrentStatus
        {
            /**
             * The id and name come from the report, and the start time is chosen by the caller.
             * From onUpdate it is the time of the first report seen for the job; from
             * getJobHistoryInfo it is the time of the first history entry.
             */
            private JobCurrentStatus ( JobProgressEventReport statusReport, Date startTime )
            {
                m_jobId    = statusReport.getJobId ();
                m_jobName  = statusReport.getJobName ();
                m_eventReport = statusReport;
                m_startTime = startTime;
            }

            public String getJobName ()
            {
                return( m_jobName );
            }

            public IStatusReport getStatusReport ()
            {
                return( m_eventReport );
            }

            /**
             * A plain status report carries no job id or name, so it is wrapped with the ones
             * stored here.
             */
            public void setStatusReport ( IStatusReport se )
            {
                //  JobProgressEventReport must have jobId and jobName
                //  initialized.
                //
                m_eventReport = new JobProgressEventReport (m_jobId, m_jobName, se);
            }

            public IJobProgressEvent getJobProgressEvent ()
            {
                return( m_eventReport );
            }

            /**
             * The wrapped event supplies its own id and name to readers of the report, while
             * m_jobId and m_jobName keep their construction values.
             */
            public void setJobProgressEvent ( IJobProgressEvent pe )
            {
                m_eventReport = new JobProgressEventReport (pe);
            }

            /**
             * Gets the jobId
             **/
            public String getJobId ()
            {
                return( m_jobId );
            }

            /**
             * Gets the start time for this job entry
             *
             * @see IJobProgressEvent
             **/
            public Date getStartTime ()
            {
                // Returns a copy, so changing the returned Date does not move the stored start
                // time.
                return( (Date)m_startTime.clone () ); 
            }

            /**
             * Gets the elapsed time
             **/
            public long getElapsedTime ()
            {
                Date currentTime = Calendar.getInstance().getTime();
                // A null start time counts as epoch zero, so the result is then the current time
                // in milliseconds.
                long sTime = (m_startTime != null ? m_startTime.getTime() : 0);
                long elapsedTime = currentTime.getTime() - sTime;
                return( elapsedTime );
            }

            public String getFormattedElapsedTime ()
            {
                long eTime = getElapsedTime ();
                // A start time later than now gives a negative elapsed time, which is shown as an
                // empty string.
                if ( eTime < 0 )
                    return( "" );
                eTime = eTime/1000;  // converting to seconds

                // Example: 3725000 ms becomes 3725 s, so hours 1, remainder 125, minutes 2,
                // seconds 5, giving "1:02:05". Hours are not zero-padded.
                int hours = (int)eTime / 3600;
                int remainder = (int)eTime % 3600;
                int minutes = remainder / 60;
                int seconds = remainder % 60;
                String formattedTime = "" + hours + COLON + ((minutes < 10) ? "0" : "") + minutes + COLON + ((seconds < 10) ? "0" : "") + seconds;
                return( formattedTime );
            }

            private void setEventReport (JobProgressEventReport eventReport)
            {
                // Replaces only the report; the job id, name and start time from the first report
                // are kept.
                m_eventReport = eventReport;
            }

            private JobProgressEventReport m_eventReport = null;
            private String m_jobName = null;
            private String m_jobId;
            private Date m_startTime = null;
            static private final char COLON = ':';
        } // end of public static class JobCurrentStatus

    // Constructors ////////////////////////////////////////////////////

    public StatusListener ( Locale locale )
    {
        if (Trace.JOB_STATUS_LISTENER) Trace.println ("StatusListener: creating a new status listener");
        m_locale = locale;
    }

    // Public:  public interface ///////////////////////////////////////

    /** 
     *  Implements IStatusListener.onUpdate()
     **/
    public synchronized void onUpdate( String jobId, String jobName, IStatusReport statusReport )
    {
        // Reached from a Job's setJobProgressEvent or setStatusListener, which pass the job's id
        // and name alongside its latest report.
        JobProgressEventReport report = new JobProgressEventReport( jobId,
                                                                    jobName, 
                                                                    statusReport );
        onUpdate( report );
    }

    /** 
     *  Implements IProgressEventListener.onUpdate()
     **/
    public synchronized void onUpdate( IProgressEvent progressEvent )
    {
        // Only job progress events carry a job id, so any other IProgressEvent is rejected with an
        // IllegalArgumentException instead of being ignored.
        if ( progressEvent instanceof IJobProgressEvent )
        {
            JobProgressEventReport report = new JobProgressEventReport( (IJobProgressEvent)progressEvent );
            onUpdate( report );
        }
        else
        {
            IllegalArgumentException e = new IllegalArgumentException ( "StatusListener.onUpdate() expects IJobProgressEvent as argument" );
            throw e;
        }
    }

    /** 
     *  Implements StatusListener.onUpdate()
     **/
    private synchronized void onUpdate( JobProgressEventReport eventReport )
    {
        // Reports without a job id are dropped, so every map key is a non-null id.
        if ( eventReport == null )
            return;

        String jobId = eventReport.getJobId ();
        if ( jobId == null )
            return;

        if (Trace.JOB_STATUS_LISTENER) Trace.println ("StatusListener: onUpdate" + 
                                                       ", jobId:"       + jobId + 
                                                       ", jobName:"     + eventReport.getJobName());

        if (Trace.JOB_STATUS_LISTENER) Trace.println ("StatusListener: onUpdate" + 
                                                       ", report:"       + eventReport.getCompletionPercentage () +
                                                       ", "                + eventReport.getState        () + 
                                                       ", "                + eventReport.getMessage      ());
        JobCurrentStatus currentStatus = null;
        // An existing entry keeps its original start time. A new entry takes this report's time as
        // the job's start.
        if ( m_asyncJobInfoMap.containsKey( jobId ) ) 
        {
            currentStatus = (JobCurrentStatus)m_asyncJobInfoMap.get( jobId );
            if (Trace.JOB_STATUS_LISTENER) Trace.println ("StatusListener: onUpdate" + ", existingone, adding the report to JobCurrentStatus");
            currentStatus.setEventReport( eventReport );
        }
        else
        {
            if (Trace.JOB_STATUS_LISTENER) Trace.println ("StatusListener: onUpdate" + ", newone, creating JobCurrentStatus");
            currentStatus = new JobCurrentStatus( eventReport, eventReport.getTimeOfReport() );
            m_asyncJobInfoMap.put( jobId, currentStatus );
        }

        // Set on every accepted update, including terminal ones; only resetJobSubmittedFlag clears
        // it.
        m_isJobSubmitted = true;

        StatusState stateObj = eventReport.getState ();

        // Any state other than the four active ones removes the entry, including finished, failed,
        // aborted, suspended, requesting input and a null state. The status object is still used
        // below for the message.
        if ((( stateObj != StatusState.JOB_IN_PROGRESS ) && 
            ( stateObj != StatusState.JOB_STARTED     ) && 
            ( stateObj != StatusState.JOB_SUBMITTED   ) &&
            ( stateObj != StatusState.JOB_QUEUED      ))
        )
        {
            if (Trace.JOB_STATUS_LISTENER) Trace.println ("StatusListener: reporting the termination status, removing");

            m_asyncJobInfoMap.remove( jobId );
        }

        // Runs after a possible removal, so the job count in the message excludes a job that just
        // reached a terminal state.
        setLatestMessage( currentStatus );
    }

    /**
     *
     * Sets the jobSubmitted flag to false
     **/
    public void resetJobSubmittedFlag()
    {
        //
        //  If there are no jobs in the map, then
        //  we can reset the job submmitted flag to
        //  false meaning there are no job currently
        //  submitted
        //
        if ( m_asyncJobInfoMap.isEmpty() )
        {
            // Clearing only when the map is empty means isJobSubmitted stays true while any job is
            // still tracked.
            if (Trace.JOB_STATUS_LISTENER) Trace.println ("StatusListener: onUpdate" + ", all jobs are completed");

            m_isJobSubmitted = false;
        }
    }

    /**
     *
     * Gets the jobSubmitted flag
     *
     * This method returns whether or not any jobs have been
     * submitted.  This method is useful only after calling 
     * resetJobSubmittedFlag().
     *
     **/
    public boolean isJobSubmitted()
    {
        return( m_isJobSubmitted );
    }

    /**
     *
     * Tells whether no jobs are currently running
     *
     **/
    public boolean areAllJobsCompleted ()
    {
        // Also true before any job has reported, since the map starts empty.
        return( m_asyncJobInfoMap.isEmpty() );
    }

    /**
     *
     * Gets the status information of the current (running) jobs
     *
     * (Returns null if no jobInfos exists)
     *
     **/
    public synchronized JobCurrentStatus[] getAllJobInfos ()
    {
        // Returns null rather than an empty array when nothing is tracked. The order follows
        // HashMap iteration, not submission order.
        JobCurrentStatus[] jobInfos = null;
        Collection values =  m_asyncJobInfoMap.values();
        if ( values != null && ! values.isEmpty () )
        {
            jobInfos = new JobCurrentStatus [m_asyncJobInfoMap.size()];
            Iterator it = values.iterator();
            int count = 0;
            while( it.hasNext() )
            {
                jobInfos[count] = (JobCurrentStatus)it.next();
                count++;
            }
        }
        return( jobInfos );
    }

    /**
     *
     * Gets the status information for a specific jobId
     *
     * (Returns null if no jobInfos exists)
     *
     **/
    public synchronized JobCurrentStatus[] getJobHistoryInfo( AsyncJobManager jobManager, String jobId )
    {
        if (Trace.JOB_STATUS_LISTENER) Trace.println ("StatusListener: getJobHistoryInfo, jobId:" + jobId);
        JobCurrentStatus[] jobInfos = null;
        // A null or empty id, or an id the manager does not know, yields null.
        if ( jobId != null && jobId.length() > 0  )
        {
            Job job = jobManager.getJob( jobId );
            IJobProgressEvent[] jobInfoHistory = (job != null ? 
                                                  job.getJobProgressEventHistory () : null);
            if (Trace.JOB_STATUS_LISTENER) Trace.println ("StatusListener: getJobHistoryInfo, found the job history");
            if ( jobInfoHistory != null && jobInfoHistory.length > 0 )
            {
                int jobInfoCount = jobInfoHistory.length;
                jobInfos = new JobCurrentStatus [ jobInfoCount ];
                //
                //  We'll use the timestamp of the first entry as the start time
                //
                Date startTime = jobInfoHistory[0].getTime();
                for ( int i = 0; i < jobInfoCount; i++ )
                {
                    IJobProgressEvent jobProgressEvent = jobInfoHistory[i];
                    // A null history entry leaves a null slot at the same index in the returned
                    // array.
                    if ( jobProgressEvent != null )
                        jobInfos[i] = new JobCurrentStatus( new JobProgressEventReport (jobProgressEvent),
                                                            startTime );
                }
            }
        }
        return( jobInfos );
    }

    // Public: public accessors ////////////////////////////////////////

    /**
     *
     * Returns a string representation of the messages
     *
     **/
    public synchronized String getLatestMessage()
    {
        return( m_latestMessage );
    }

   // Private: private members ////////////////////////////////////////

    private synchronized void setLatestMessage ( JobCurrentStatus jobInfo )
    {
        String jobName = jobInfo.getJobName();
        if (Trace.JOB_STATUS_LISTENER) Trace.println ("StatusListener: setLatestMessage: jobName:" + jobName );

        IJobProgressEvent jobProgressEvent = jobInfo.getJobProgressEvent();
        // A missing or empty message falls back to the state's localized text, and then to the
        // bundle's UNKNOWN_MESSAGE entry.
        String message = ( jobProgressEvent != null ? jobProgressEvent.getMessage () : "" );

        if (Trace.JOB_STATUS_LISTENER) Trace.println ("StatusListener: setLatestMessage: message:" + message );

        int currentStep = 0;
        if ( message == null || message.length() <= 0 )
        {
            //
            //  The job reported no message so let's
            //  use the state as the message.
            //
            if ( jobProgressEvent.getState() != null )
                message = jobProgressEvent.getState().asString( m_locale );
            if ( message == null )
                message = jobMessagesNlsBundle.getString ("UNKNOWN_MESSAGE", m_locale);
        }

        int jobCount = m_asyncJobInfoMap.size ();

        // The format receives the job name, the message and the count of jobs still tracked as a
        // string; a null lookup result becomes an empty string.
        m_latestMessage = jobMessagesNlsBundle.getString ("JOB_INFO_LATEST_MESSAGE_FORMAT", new String[] {jobName, message, jobCount+""}, m_locale);
        if ( m_latestMessage == null )
            m_latestMessage = "";
    }


    /**
     * Shared by all listeners and created once when the class loads.
     */
    protected static NlsResourceBundle jobMessagesNlsBundle = 
        new NlsResourceBundle( "com.seldevia.job.JobMessagesNlsProp" );

    private Locale m_locale = null;

    /**
     * Holds only jobs whose last report was in an active state, keyed by job id; JobCurrentStatus
     * objects are stored as values.
     */
    protected Map            m_asyncJobInfoMap = new HashMap();
    private boolean        m_isJobSubmitted = false;
    private String        m_latestMessage = "";
}
