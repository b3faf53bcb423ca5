package com.seldevia.job;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.IProgressEvent;
import com.seldevia.web.common.IProgressEventListener;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Locale;

import javax.swing.event.EventListenerList;

/**
 * Base class for jobs. Progress events, step bookkeeping and listener calls are guarded by
 * m_statusLock, while abort, resume and requestInput synchronize on the job itself, so the two
 * locks are separate.
 */
public abstract class Job
{
    // Constructor /////////////////////////////////////////////////////////

    public Job ()
    {
        // Ids come from one static synchronized generator, so two jobs built in the same
        // millisecond still get different ids; the second constructor spins until the clock moves
        // on.
        m_jobId    = generateUniqueJobId ();
        if (Trace.JOB) Trace.println ("job: constructor, jobId:" + m_jobId);
    }


    // Public:  Methods common for sync/async jobs /////////////////////////

    /**
     * Returns a short, human-readable description of this job.
     **/
    public abstract String getName ();


    /**
     * Returns this job's unique identifier.
     *
     * The uniqueness is guaranteed during the current iteration
     * of the Web application.
     **/
    public final String getId ()
    {
        // The constructor always sets m_jobId, so this branch only runs if a subclass path leaves
        // it null; generating lazily keeps getId from ever returning null.
        if (m_jobId == null) 
        {
            m_jobId = generateUniqueJobId ();
        }
        return m_jobId;
    }

    /**
     * Issues a hint to the job that it should abort as soon
     * as possible.
     *
     * If the job can be aborted, this routine attempts to abort it.
     * However, the job may choose to ignore the abort request
     * and complete as usual.
     *
     * The job can't be aborted if it's not currently waiting for user
     * input, or can't declare the ability to abort itself.
     *
     * @see #requestInput
     **/
    public synchronized void abort ()
    {
        // The event is read under m_statusLock while this method holds the job monitor, so the
        // lock order is job first, then m_statusLock.
        IJobProgressEvent event = getJobProgressEvent ();
        // Only a job that is parked in requestInput is woken here; that is the one case where
        // abort takes effect whatever canAbort returns.
        if (event != null && event.getState () == StatusState.JOB_REQUESTING_INPUT)
        {
            m_bAbortRequested    = true;
            // Wakes the waiting requestInput. m_resumed stays false, so a timed wait still throws
            // IllegalStateException after an abort.
            notifyAll();
        }
        else if (canAbort ())
        {
            // Only the flag is set; the job has to poll isAbortIssued to actually stop.
            m_bAbortRequested    = true;
        }
        else
        {
            if (Trace.JOB)  Trace.println ("job: illegal call to abort; the job can't be aborted.");
        }
    }


    /**
     * Tells whether this job supports the abort() request, i.e., will not
     * fail if abort() is called.
     *
     * The default implementation of this routine returns false.
     *
     * This routine is somewhat misleading, as it really doesn't indicate
     * whether the job will be actually aborted. Many jobs can be aborted
     * only while they are requesting input.
     *
     * @see #abort
     **/
    public boolean canAbort ()
    {
        return false;
    }


    /**
     * Checks whether abort of this job has been requested.
     *
     * Intuitively, it may seem like this method should be declared
     * private. However, some sophisticated jobs may have internal steps
     * that take time to cancel, and external libraries take over
     * the control of the thread. In this situation, the job can't
     * wait till main loop of the execute() routine.
     *
     * @see #abort
     * @see #canAbort
     * @see #execute
     **/
    public final synchronized boolean isAbortIssued ()
    {
        return m_bAbortRequested;
    }


    /**
     * Requests additional input from user.
     *
     * The job blocks until the user provides the requested input.
     *
     * @see #abort
     * @see #resume
     **/
    protected final synchronized void requestInput ()
    {
        // -1 is the sentinel that means wait with no timeout. Any other negative value reaches
        // wait(long), which rejects it with IllegalArgumentException.
        requestInput (-1);
    }

    /**
     * Requests additional input from user, waiting for "timeout" milliseconds
     * 
     * Throws an IllegalStateException if the "timeout" is reached before input
     * is provided.
     *
     * @see #abort
     * @see #resume
     * @see #requestInput()
     **/
    protected final synchronized void requestInput ( long timeout )
    {
        NlsResourceClass nrc = null;
        Locale locale = Locale.getDefault();
        int completionPercentage = 0;

        // The NLS class, locale and completion percentage of the last event are carried into the
        // new state, so the progress bar does not jump back to 0 while input is awaited.
        IProgressEvent pe = getJobProgressEvent ();
        if (pe != null)
        {
            nrc = pe.getNlsClass ();
            locale = pe.getLocale ();
            completionPercentage = pe.getCompletionPercentage ();
        }
        // Publishing JOB_REQUESTING_INPUT before waiting is what lets resume and abort see this
        // state and call notifyAll.
        setJobProgressEvent (new JobProgressEvent(this, nrc, locale, StatusState.JOB_REQUESTING_INPUT, completionPercentage, ""));

        try
        {
            if (timeout == -1){
                wait();
            } else {
                // The flag is cleared before waiting, because the timeout is detected only by
                // resume having set it. The untimed branch does not look at the flag.
                m_resumed = false;
                wait(timeout);
                // wait(timeout) can also return on a spurious wakeup or on notifyAll from abort,
                // and both of those are reported as a timeout here.
                if ( ! m_resumed ) {
                    RuntimeException e = new IllegalStateException ("Timed out requesting input");
                    Trace.fatal("", e);
                    throw e;
                }
            }
        }
        catch (InterruptedException e)
        {
            if (Trace.JOB) Trace.println ("job: requestInput:" + e);
        }
        // The completion percentage is kept, but the NLS class and locale are dropped to null for
        // the in-progress event.
        setJobProgressEvent (new JobProgressEvent (this, null, null, StatusState.JOB_IN_PROGRESS, completionPercentage, ""));
    }

    /**
     * Releases suspended job.
     *
     * It does nothing unless the job is requesting input at the moment.
     *
     * @see #requestInput
     **/
    public final synchronized void resume ()
    {
        // A resume while the job is not requesting input is ignored, so it is not remembered for a
        // later requestInput.
        IJobProgressEvent event = getJobProgressEvent ();
        if (event != null && event.getState () == StatusState.JOB_REQUESTING_INPUT)
        {
            notifyAll();
            // Setting the flag after notifyAll still works, because the waiter cannot return from
            // wait until this synchronized method releases the monitor.
            m_resumed = true;
        }
    }


    /**
     * Runs this job against the specified docbase. This is the main method of the
     * Job extension. The actual work that the job has to perform is implemented
     * in this method.
     *
     * @see #abort
     * @see #isAbortIssued
     * @see #setStatusReport
     * @see #setJobProgressEvent
     **/
    public abstract boolean execute (IDfSessionManager sMgr, String docbase);

    /**
     * Sets the current status report.
     *
     * @see #setJobProgressEvent
     **/
    public void setStatusReport (IStatusReport report)
    {
        // The id and name are taken from the job, so a report posted here always carries the job's
        // identity.
        setJobProgressEvent (new JobProgressEventReport (getId(), getName(), report));
    }


    /**
     * Sets the current status report and notifies the status listener
     * and the progress event listeners.
     **/
    public void setJobProgressEvent (IJobProgressEvent event)
    {
        // Listeners are called while m_statusLock is held, so a listener that blocks also blocks
        // every other status read and write on this job.
        synchronized (m_statusLock)
        {
            if (Trace.JOB) Trace.println ("job: setJobProgressEvent");
            // A null event adds nothing to the history, but listeners are still told about the
            // latest event that was recorded.
            if (event != null)
            {
                // Every entry in the history is a JobProgressEventReport, which is why the getters
                // can cast entries to both IStatusReport and IJobProgressEvent.
                if ( event instanceof JobProgressEventReport )
                    m_eventReportHistory.add ((JobProgressEventReport)event);
                else
                    m_eventReportHistory.add (new JobProgressEventReport(event));
            }

            if (Trace.JOB) Trace.println ("job: setProgressEvent, calling listener.onUpdate()");
            updateStatusListener();

            // update the progress event listeners
            //
            EventListener[] listeners = m_listenerList.getListeners(IProgressEventListener.class);

            if ( listeners != null )
            {
                for ( int i = 0; i < listeners.length; i++ )
                {
                    IProgressEventListener listener = (IProgressEventListener)listeners[i];
                    updateProgressEventListener (listener);
                }
            }
        }
    }

    /**
     * Sets the job status listener that monitors the job.
     **/
    public final void setStatusListener (IStatusListener listener)
    {
        // The new listener receives the current report at once, or null if nothing has been
        // recorded yet.
        synchronized (m_statusLock)
        {
            if (Trace.JOB) Trace.println ("job: setting the status listener");
            m_statusListener = listener;
            updateStatusListener();
        }
    }

    private void updateProgressEventListener (IProgressEventListener listener)
    {
        listener.onUpdate (getJobProgressEvent ());
    }

    /**
     * Adds a job status listener that monitors the job.
     **/
    public final void addProgressEventListener (IProgressEventListener listener)
    {
        if (Trace.JOB) Trace.println ("job: adding the progress listener");
        if (listener != null)
        {
            // The listener is registered before the lock is taken, so a concurrent
            // setJobProgressEvent may notify it twice with the same event.
            m_listenerList.add (IProgressEventListener.class, listener);

            synchronized (m_statusLock)  // notify the new listener about the current state, if it exists yet
            {
                IProgressEvent pe = getJobProgressEvent ();
                if (pe != null)
                {
                    updateProgressEventListener (listener);
                }
            }
        }
    }

    /**
     * Removes a job status listener.
     **/
    public final void removeProgressEventListener (IProgressEventListener listener)
    {
        if (Trace.JOB) Trace.println ("job: removing the status listener ex");
        if (listener != null)
        {
            m_listenerList.remove (IProgressEventListener.class, listener);
        }
    }

    /**
     * Gets the last event reported via setJobProgressEvent (or at least setStatusReport)
     *
     * This task may return null.
     **/
    public final IStatusReport getStatusReport ()
    {
        synchronized (m_statusLock)
        {
            if (Trace.JOB) Trace.println ("job: getStatusReport, isEmpty:" + m_eventReportHistory.isEmpty ());
            IStatusReport current;
            if (!m_eventReportHistory.isEmpty ())
            {
                // The last entry in the history is the current status.
                current    = (IStatusReport)m_eventReportHistory.get(m_eventReportHistory.size()-1);
            }
            else
            {
                current    = null;
            }
            return current;
        }
    }

    /**
     * Gets the last event reported via setJobProgressEvent (or at least setStatusReport)
     *
     * This method is superior to getStatusReport because
     * it returns a IJobProgressEvent, which extends IStatusReport with information
     * about job steps.
     *
     * This task may return null.
     **/
    public final IJobProgressEvent getJobProgressEvent ()
    {
        synchronized (m_statusLock)
        {
            if (Trace.JOB) Trace.println ("job: getProgressEvent, isEmpty:" + m_eventReportHistory.isEmpty ());
            IJobProgressEvent current = null;

            if (!m_eventReportHistory.isEmpty ())
            {
                current        = (IJobProgressEvent)m_eventReportHistory.get(m_eventReportHistory.size()-1);
            }
            return current;
        }
    }


    /**
     * Gets the status report history.
     *
     * This method may return an empty array, but it shouldn't return null.
     **/
    public final IStatusReport[] getStatusReportHistory ()
    {
        synchronized (m_statusLock)
        {
            if (Trace.JOB) Trace.println ("job: getStatusReportHistory");
            int count = m_eventReportHistory.size();
            IStatusReport[] statusReports 
                = new IStatusReport[count];

            for (int i=0; i<count; i++)
            {
                statusReports[i] = (IStatusReport)m_eventReportHistory.get(i);
            }

            return statusReports;
        }
    }


    /**
     * Gets the status report history.
     *
     * This method may return an empty array, but it shouldn't return null.
     **/
    public final IJobProgressEvent[] getJobProgressEventHistory ()
    {
        synchronized (m_statusLock)
        {
            if (Trace.JOB) Trace.println ("job: getJobProgressEventHistory");
            int count = m_eventReportHistory.size();
            // A new array is built on each call, so callers cannot change the history through it,
            // though the entries themselves are shared.
            IJobProgressEvent[] statusReports =  new IJobProgressEvent[count];

            for (int i=0; i<count; i++)
            {
                statusReports[i] = (IJobProgressEvent)m_eventReportHistory.get(i);
            }

            return statusReports;
        }
    }  


    // Public:  Methods for async jobs (or sync jobs run in async mode) ////


    /**
     * Adds a step to this job.
     *
     * If this job has no steps, the increment of the current step will do
     * nothing. Then, getCurrentStep will always return 1.
     *
     * Note: the first step should be added before the job begins to do anything
     * significant.
     *
     * This routine does not check if the supplied string is null.
     **/
    public final void addStep (String stepName)
    {
        synchronized (m_statusLock)
        {
            // Null names are allowed on purpose; setStepName can fill them in later.
            m_stepNames.add (stepName);
        }
    }


    /**
     * Increments the current step.
     *
     * If this job has no steps, the increment will do
     * nothing. Then, getCurrentStep will always return 1.
     *
     * If attempted to increment past the final step, the increment has no effect.
     **/
    protected final void nextStep ()
    {
        synchronized (m_statusLock)
        {
            // The index stops at the last step, so getCurrentStep never goes past getStepCount.
            // With steps A, B and C, the index goes 0, 1, 2 and then stays at 2.
            if (!m_stepNames.isEmpty () 
                && m_stepIndex < m_stepNames.size() - 1)
                m_stepIndex++;
        }
    }


    /**
     * Gets the current step name. This routine returns null if the job has no steps,
     * or if the current step was added as null.
     **/
    public final String getCurrentStepName ()
    {
        synchronized (m_statusLock)
        {
            String name = null;
            if (!m_stepNames.isEmpty () && m_stepIndex < m_stepNames.size())
            {
                name = ((String)m_stepNames.get(m_stepIndex));
            }
            return name;
        }
    }


    /**
     * Sets the name for specified step.
     * 
     * This is convenient if the number of steps is known in advance. 
     * Then, the steps can be first added as null, then individually set.
     **/
    protected final void setStepName (int index, String name)
    {
        synchronized (m_statusLock)
        {
            if (!m_stepNames.isEmpty () 
                && index >= 0          && index < m_stepNames.size ())
                m_stepNames.set(index, name);
        }
    }


    /**
     * Gets the index of current step.
     * Returns 1 if the current step is the first one (or if job is without steps)
     **/
    public final int getCurrentStep ()
    {
        synchronized (m_statusLock)
        {
            // The index is zero-based and the result is one-based, so a job with no steps still
            // reports step 1.
            return m_stepIndex + 1;
        }
    }


    /**
     * Gets the step count of this job.
     **/
    public final int getStepCount ()
    {
        synchronized (m_statusLock)
        {
            return m_stepNames.size();
        }
    }

    // private                                                            //

    /**
     * Updates the IStatusListener
     **/
    private void updateStatusListener()
    {
        // Callers hold m_statusLock, so this runs in the same critical section as the history
        // update.
        if (m_statusListener != null)
        {
            if (Trace.JOB) Trace.println ("job: updateStatusListener, calling listener.onUpdate()");
            // getStatusReport takes m_statusLock again; Java locks are reentrant, so this does not
            // deadlock.
            m_statusListener.onUpdate (getId(), getName(), getStatusReport());
        }
    }

    // private:  synchronized //////////////////////////////////////////////


    /**
     * Generate a unique time-based ID.
     *
     * Waits until the current time in millis differs from the
     * previously generated ID.
     *
     * @return unique ID
     **/
    static private synchronized String generateUniqueJobId ()
    {
        long    temp    =    0;

        // Busy-waits until the clock ticks past the last id. Because the method is static
        // synchronized, ids within one class loader are strictly unique, though this can spin for
        // about one clock tick.
        do
        {
            temp    =(long)System.currentTimeMillis();
        } while (temp    ==  m_previousUniqueId);

        m_previousUniqueId    = temp;

        // The id is the decimal text of the millisecond time.
        return (m_previousUniqueId +    "");
    }


    // private:  members ///////////////////////////////////////////////////

    private String m_jobId;
    private IStatusListener m_statusListener;

    private final EventListenerList m_listenerList = new EventListenerList ();

    private final List                            m_eventReportHistory        = new ArrayList ();
    private final Object                        m_statusLock                = new Object    ();
    private boolean                                m_bAbortRequested            = false;
    private int                                    m_stepIndex                 = 0;
    private final List                            m_stepNames                 = new ArrayList ();

    /**
     * Read and written only while holding the job's monitor, through requestInput and resume.
     */
    private boolean m_resumed;

    private static long    m_previousUniqueId  =   -1;
}
