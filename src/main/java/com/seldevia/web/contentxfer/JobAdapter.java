package com.seldevia.web.contentxfer;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.job.Job;
import com.seldevia.job.JobProgressEvent;
import com.seldevia.job.StatusState;
import com.seldevia.nls.NlsResourceClass;
import com.seldevia.operations.IDfOperation;
import com.seldevia.web.common.job.JobExecutionService;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpSession;

/**
 * <p>
 * This class wraps a content transfer service in a Job and provides
 * the mechanism for interfacing with the async job manager.
 * </p>
 * <p>
 * User interactions requested by the service are bridged through
 * this class as prompt events; the job waits for input until a
 * prompt value is set.
 * </p>
 */
public class JobAdapter extends Job implements IServiceProgressListener, IPromptEventListener
{
    /**
     * Holds the most recent prompt. It is never cleared, so it stays readable after the prompt has
     * been answered.
     */
    private PromptEvent m_promptEvent;
    private String m_promptValue;
    private int m_nPromptValue;
    private final ContentTransferService m_service;
    private String m_jobName;
    private Throwable m_throwable;
    private NlsResourceClass m_bundle;
    private Locale m_locale;
    /**
     * Passed unchanged to requestInput for every prompt; stays -1 unless setRequestInputTimeout is
     * called.
     */
    private long m_requestInputTimeout = -1;

    /**
     * Construct a job instance from a content transfer service instance.
     *
     * @param service the content transfer service
     * @param sJobName name for the job, or null to default
     * @param bundle the NLS resource bundle
     * @param locale the locale
     */
    public JobAdapter(ContentTransferService service, String sJobName, NlsResourceClass bundle, Locale locale) throws ContentTransferException
    {
        // Rejected here because almost every method dereferences the service.
        if (service == null)
            throw new NullPointerException("service cannot be null");

        m_service = service;
        if (sJobName != null)
            m_jobName = sJobName;
        else
        {
            // Without an explicit name, the job takes the operation's name, or an empty string if
            // the service has no operation.
            IDfOperation operation = getService().getDfOperation();
            try
            {
                m_jobName = (operation != null) ? operation.getName() : "";
            }
            catch (DfException ex)
            {
                // A DfException from getName is wrapped, so construction fails only with
                // ContentTransferException.
                throw new ContentTransferException(ex);
            }
        }
        m_bundle = bundle;
        m_locale = locale;
    }

    /**
     * Executed on the context of the client request which
     * submitted it.  This implementation uses the job manager access
     * within the webtop context.  Can be overriden to use a different
     * job executor.
     *
     * @param session the HTTP session
     */
    public void submit(HttpSession session)
    {
        JobExecutionService.getInstance().getAsyncJobManager(session)
                .executeJob(this, null, m_service.getSessionManager(), m_service.getCurrentDocbase(), false);
    }

    /**
     * Executed on the context of the client request which
     * submitted it.  This implementation uses the job manager access
     * within the webtop context.  Can be overriden to use a different
     * job executor.
     *
     * @param session the HTTP session
     */
    public void hold(HttpSession session)
    {
        JobExecutionService.getInstance().getAsyncJobManager(session)
                .holdJob(this, null, m_service.getSessionManager(), m_service.getCurrentDocbase(), false);
    }

    /**
     * Runs the service synchronously on the job's thread, with this job registered as progress and
     * prompt listener only for the length of the run.
     */
    public boolean execute(IDfSessionManager sessionManager, String sJobId)
    {
        try
        {
            // execute the service synchronously
            getService().addProgressListener(this);
            getService().setPromptEventListener(this);

            try
            {
                getService().execute();
            }
            catch (Throwable ex)
            {
                // Any Throwable, errors included, is kept for getThrowable. The failed status
                // keeps the last reported percentage, which can be -1 after an indeterminate step,
                // or 100 if nothing was reported yet.
                setThrowable(ex);

                int nCompletionPercentage = 100;
                if (getJobProgressEvent() != null)
                    nCompletionPercentage = getJobProgressEvent().getCompletionPercentage();

                setJobProgressEvent(new JobProgressEvent(this, null, null, StatusState.JOB_FAILED,
                        nCompletionPercentage, null));
                return false;
            }

            // A successful run always reports 100 percent, whatever the last progress event said.
            setJobProgressEvent(new JobProgressEvent(this, null, null, StatusState.JOB_FINISHED, 100, null));
            return true;
        }
        finally
        {
            // Listeners are removed on both success and failure, so a reused service does not keep
            // reporting to this job.
            getService().removeServiceProgressListener(this);
            getService().setPromptEventListener(null);
        }
    }

    /**
     * Returns the name of this job.
     *
     * @return the name
     */
    public String getName()
    {
        return m_jobName;
    }

    /**
     * Can this job be aborted.
     *
     * @return true for content transfer async jobs
     */
    public boolean canAbort()
    {
        return true;
    }

    public ContentTransferService getService()
    {
        return m_service;
    }

    /* Progress reporting utility and listener interface */

    /**
     * <p>This method is called to notify the progress of a step.</p>
     * An indeterminate step is reported as -1 percent complete;
     * otherwise the percentage is computed from the step's minimum,
     * maximum and progress values.
     *
     * @param progressEvent progress event
     * @exception AbortProgressException thrown to abort transfer
     */
    public void progressChanged(ServiceProgressEvent progressEvent) throws AbortProgressException
    {
        // test for abort
        if (this.isAbortIssued())
            throw new AbortProgressException(progressEvent);
        // update before notify
        StepProgressEvent step = this.updateFromServiceProgressEvent(progressEvent);
        // The abort check comes before any update, so an abort request stops the transfer at its
        // next progress callback. Indeterminate steps report -1 percent.
        int nPercentComplete;
        if (step.isIndeterminate())
        {
            nPercentComplete = -1;
        }
        else
        {
            double dPercentComplete = getPercentComplete(step.getMinimum(),
                    step.getMaximum(), step.getProgress());
            // The fraction is truncated. For example, min 0, max 200, progress 50 gives 0.25, then
            // 25; progress 199 gives 0.995, then 99.
            nPercentComplete = (int) (100 * dPercentComplete);
        }
        setJobProgressEvent(new JobProgressEvent(this, null, null, StatusState.JOB_IN_PROGRESS, nPercentComplete, null));
    }

    /**
     * Retrieves the text associated with the specified message key from
     * the NLS resource bundle using the locale given at construction.
     *
     * @param sMessageKey the message key
     * @return the message, or null if the key, bundle or locale is null
     */
    private String getString(String sMessageKey)
    {
        // A null result makes the caller fall back to the step number as the title.
        return ((sMessageKey != null) && (m_bundle != null) && (m_locale != null)) ? 
                m_bundle.getString(sMessageKey, m_locale) : null;
    }

    /**
     * Retrieves the text associated with the format specified by
     * the message key passed in from the NLS resource bundle and
     * using the additional arguments passed in.
     *
     * @param sMessageKey the message key
     * @param rgArgs additional arguments to format into message
     * @return the message, or null if the key, bundle or locale is null
     */
    private String getString(String sMessageKey, Object rgArgs[])
    {
        return ((sMessageKey != null) && (m_bundle != null) && (m_locale != null)) ? 
                m_bundle.getString(sMessageKey, rgArgs, m_locale) : null;
    }

    /**
     * This method is called to notify that the last progress of the
     * transfer is about to be reached, so the progress bar can reach
     * 100%.
     */
    public void progressEnded(ServiceProgressEvent progressEvent)
    {
        // Unlike progressChanged, no abort check is made here, and the job stays in progress at
        // 100 percent.
        updateFromServiceProgressEvent(progressEvent);
        setJobProgressEvent(new JobProgressEvent(this, null, null, StatusState.JOB_IN_PROGRESS, 100, null));
    }

    /**
     * Updates the job's steps and step name from the service progress
     * event and returns the underlying step progress.
     */
    private StepProgressEvent updateFromServiceProgressEvent(ServiceProgressEvent progress)
    {
        // update job step count as required
        int cSteps = progress.getStepCount();
        // Steps are only ever added, with blank names filled in later. A smaller step count in a
        // later event changes nothing.
        for (int i = getStepCount(); i < cSteps; i++)
        {
            addStep("");
        }

        // update job current step as required
        int cMyStep = progress.getCurrentStep();
        // The current step only moves forward; an event with a lower step number is ignored.
        for (int i = getCurrentStep(); i < cMyStep; i++)
        {
            nextStep();
        }

        // update job step names with current message as required
        // note that this may be formatted with additional argumnts
        StepProgressEvent step = progress.getStepProgress();
        String msgKey = step.getStepName();
        List addlArgs = step.getMoreInfo();

        // Extra info is used as format arguments only when the list is non-empty; null and empty
        // are handled alike.
        String sTitle = (((addlArgs != null) && (!addlArgs.isEmpty())) ?
                getString(msgKey, addlArgs.toArray()) : getString(msgKey));
        // Without a bundle, locale or key, the step is titled with its number, for example "3".
        if (sTitle == null)
            sTitle = String.valueOf(getCurrentStep());
        setStepName(getCurrentStep() - 1, sTitle);

        // return the underlying provider step progress
        return step;
    }

    /**
     * The percentage of completion is simply the relative position
     * of progress on the scale defined by minimum and maximum.
     */
    static double getPercentComplete(int minimum, int maximum, int progress)
    {

        // Computed in double. With min 10, max 110 and progress 35 this gives 25 / 100 = 0.25. If
        // max equals min, the result is infinite, or NaN when progress equals min, rather than an
        // exception.
        return ((double) progress - minimum)
                / ((long) (maximum - minimum));
    }

    /**
     * Returns the last error from a failed execution of this job.
     *
     * @return the throwable
     */
    public Throwable getThrowable()
    {
        return m_throwable;
    }

    /**
     * Sets the error for this job.
     * 
     * @param t the thrown object
     */
    protected void setThrowable(Throwable t)
    {
        m_throwable = t;
    }

    //IPromptEventListener implementation
    public String onUCFEvent(PromptEvent ue)
    {
        // Blocks the job until setPromptValue resumes it or the wait ends. If the wait ends
        // without a new answer, the previous string answer is returned.
        m_promptEvent = ue;
        requestInput(m_requestInputTimeout);
        return m_promptValue;
    }

    /**
     * Same as onUCFEvent, but answered through the int prompt value.
     */
    public int onDFCEvent(PromptEvent de)
    {
        m_promptEvent = de;
        requestInput(m_requestInputTimeout);
        return m_nPromptValue;
    }

    /**
     * The value is stored before resume so that the waiting job reads the new answer when it
     * wakes.
     */
    public void setPromptValue(String newValue)
    {
        m_promptValue = newValue;
        resume();
    }

    public void setPromptValue(int iValue)
    {
        m_nPromptValue = iValue;
        resume();
    }

    public PromptEvent getPromptEvent()
    {
        return m_promptEvent;
    }

    public void setRequestInputTimeout(long lTimeout)
    {
        m_requestInputTimeout = lTimeout;
    }
}
