/*
 * Runs Job objects in the background, each on its own daemon Timer, under a per-manager limit on
 * how many run at once. Each manager owns a JobController whose queue lives in a static table
 * under a unique clock-based queue id; the queue is a TreeMap from AsyncTimerJob to its Timer,
 * ordered by job id. executeJob marks a job submitted, and addJob either starts it or marks it
 * queued. When a job's run ends, it removes itself, may queue a notice for the login user, and
 * then starts the lowest-id queued job. holdJob parks jobs in a static pending map, and
 * executeHoldingJob releases them later.
 */
package com.seldevia.job.async;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfTime;
import com.seldevia.job.IJobProgressEvent;
import com.seldevia.job.Job;
import com.seldevia.job.JobProgressEvent;
import com.seldevia.job.StatusState;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.HttpSessionState;
import com.seldevia.web.env.WDKController;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.test.TestCaseProcessor;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public final class AsyncJobManager
  implements IAsyncJobManager, Serializable
{
  private JobController m_jobController = null;
  private Locale m_locale = null;
  /**
   * Shared by every manager and keyed by job id, so holding a second job with the same id replaces
   * the first.
   */
  private static transient Map g_pendingJobs = new Hashtable();
  private static NlsResourceBundle messageBundle = new NlsResourceBundle("com.seldevia.job.JobMessagesNlsProp");

  /**
   * Every manager gets its own controller and so its own queue. A maxAsyncLimit of zero or less
   * means no limit, because addJob and processPendingJobs both skip their limit check in that
   * case.
   */
  public AsyncJobManager(Locale locale, int maxAsyncLimit)
  {
    if (Trace.ASYNC_MGR)
    {
      Trace.println("asyncmgr: creating a new asyncjob manager, maxAsyncLimit = " + maxAsyncLimit);
    }

    this.m_locale = locale;
    this.m_jobController = JobController.getInstance(locale, maxAsyncLimit);
  }

  public void executeJob(Job job, IAsyncEventHandler eventHandler, IDfSessionManager sessionManager, String docbaseName, boolean sendNoticeOnFinish)
  {
    if (job == null) return;

    // A null session manager or docbase falls back to SessionManagerHttpBinding's current values,
    // read here on the calling thread before the job is handed to a timer.
    if (sessionManager == null) sessionManager = SessionManagerHttpBinding.getNewDfSessionManager();
    if (docbaseName == null) docbaseName = SessionManagerHttpBinding.getCurrentDocbase();

    TestCaseProcessor processor = TestCaseProcessor.getInstance();
    // While the test processor is in service, the handler is replaced with the one the processor
    // returns for it.
    if (TestCaseProcessor.inService())
      eventHandler = processor.getAsyncEventHandler(eventHandler, new Friend());

    if (TestStepRecorder.isRecording())
      TestStepRecorder.getInstance().onLaunchAsyncJob();


    // The timer job snapshots the caller's session store in its constructor, so session values set
    // after this line are not seen by the job.
    AsyncTimerJob timerJob = new AsyncTimerJob(job, eventHandler, sessionManager, docbaseName, this.m_locale, this.m_jobController, sendNoticeOnFinish);

    // Setting SUBMITTED before addJob matters, because the running count treats a job with no
    // progress event as running. Example: with a limit of 1 and nothing running, the count is 0,
    // so the job starts; without this event the new job would count as 1 against itself and be
    // queued. addJob then replaces SUBMITTED with STARTED or QUEUED.
    job.setJobProgressEvent(new JobProgressEvent(job, messageBundle, this.m_locale, StatusState.JOB_SUBMITTED, 0, ""));

    this.m_jobController.addJob(timerJob);
  }

  public void executeHoldingJob(String jobId)
  {
    // Removing the entry instead of only reading it means each held job can be released at most
    // once; an unknown id does nothing.
    PendingJob holdingJob = (PendingJob)g_pendingJobs.remove(jobId);
    if (holdingJob != null)
      executeJob(holdingJob.m_job, holdingJob.m_handler, holdingJob.m_sessionManager, holdingJob.m_docbaseName, holdingJob.m_sendNoticeOnFinish);
  }

  public void holdJob(Job job, IAsyncEventHandler eventHandler, IDfSessionManager sessionManager, String docbaseName, boolean sendNoticeOnFinish)
  {
    // The job must be non-null because its id is the key. A null session manager or docbase is
    // resolved only when the job is released.
    PendingJob holdingJob = new PendingJob(job, eventHandler, sessionManager, docbaseName, sendNoticeOnFinish);
    g_pendingJobs.put(job.getId(), holdingJob);
  }

  public Job[] getJobs()
  {
    Job[] jobList = this.m_jobController.getJobs();

    if (Trace.ASYNC_MGR)
    {
      Trace.println("asyncmgr: getJobs, size:" + jobList.length);
    }
    return jobList;
  }

  public Job getJob(String id)
  {
    if (Trace.ASYNC_MGR)
    {
      Trace.println("asyncmgr: getJob, id:" + id);
    }
    return this.m_jobController.getJob(id);
  }

  /**
   * Comparable so that it can key the controller's TreeMap, which orders jobs by numeric id.
   */
  private static class AsyncTimerJob extends TimerTask
    implements Comparable
  {
    private Job m_job = null;
    private IAsyncEventHandler m_eventHandler = null;
    private IDfSessionManager m_sessionManager = null;
    private String m_docbaseName = null;
    private boolean m_sendNoticeOnFinish = true;
    private Locale m_locale = null;
    private AsyncJobManager.JobController m_jobController = null;
    private Map m_readOnlySessionStore = null;

    public AsyncTimerJob(Job job, IAsyncEventHandler eventHandler, IDfSessionManager sessionManager, String docbaseName, Locale locale, AsyncJobManager.JobController jobController, boolean sendNoticeOnFinish)
    {
      if (Trace.ASYNC_MGR)
      {
        Trace.println("asyncmgr: AsyncTimerJob constructor, eventhandler is null:" + (eventHandler == null));
      }
      this.m_job = job;
      this.m_eventHandler = eventHandler;
      this.m_docbaseName = docbaseName;
      this.m_sendNoticeOnFinish = sendNoticeOnFinish;
      this.m_locale = locale;
      this.m_jobController = jobController;
      this.m_sessionManager = sessionManager;

      // Copies the store on the submitting thread and wraps the copy read-only, so the job sees a
      // fixed snapshot and cannot write back.
      this.m_readOnlySessionStore = new HashMap();
      HttpSessionState.copySessionStore(this.m_readOnlySessionStore);
      this.m_readOnlySessionStore = Collections.unmodifiableMap(this.m_readOnlySessionStore);
    }

    public void run()
    {
      // run executes on the Timer's thread, so a read-only session built from the snapshot is
      // bound for the job's duration. It is released in finally even if an Error escapes
      // executeJob.
      HttpSession readOnlySession = new AsyncJobManager.ThreadBasedSession(this.m_readOnlySessionStore);
      AsyncJobManager.Friend friend = new AsyncJobManager.Friend();
      try
      {
        WDKController.getInstance().setBindings(readOnlySession, friend);

        // The docbase is also set on this thread, for code that reads the current docbase while
        // the job runs.
        SessionManagerHttpBinding.setCurrentDocbase(this.m_docbaseName);

        executeJob();
      }
      finally
      {
        WDKController.getInstance().releaseBindings(readOnlySession, friend);
      }
    }

    private void executeJob()
    {
      try
      {
        if (this.m_eventHandler != null)
        {
          this.m_eventHandler.onJobStart(this.m_job, this.m_sessionManager, this.m_docbaseName);
        }
        this.m_job.execute(this.m_sessionManager, this.m_docbaseName);

        IJobProgressEvent currentStatus = this.m_job.getJobProgressEvent();
        StatusState state = currentStatus.getState();
        // A job that returns without reaching a terminal state is marked FINISHED at 100 percent.
        // A job that set ABORTED, FAILED or FINISHED itself keeps its own event.
        if ((state != StatusState.JOB_ABORTED) && (state != StatusState.JOB_FAILED) && (state != StatusState.JOB_FINISHED))
        {
          this.m_job.setJobProgressEvent(new JobProgressEvent(this.m_job, AsyncJobManager.messageBundle, this.m_locale, StatusState.JOB_FINISHED, 100, ""));
        }

        if (this.m_eventHandler != null)
        {
          // onJobFinish is reached only on normal completion; an exception skips it and goes to
          // the catch.
          this.m_eventHandler.onJobFinish(this.m_job, this.m_sessionManager, this.m_docbaseName);
        }
      }
      catch (Exception re)
      {
        String failedMsg = "Encounter error while executing an asynchrounous job: " + re.getMessage();

        Trace.error(this.m_job.getClass(), failedMsg, re);

        // A failure is recorded with a completion percentage of -1 and the error text as the
        // message.
        this.m_job.setJobProgressEvent(new JobProgressEvent(this.m_job, AsyncJobManager.messageBundle, this.m_locale, StatusState.JOB_FAILED, -1, failedMsg));
      }
      finally
      {
        // Order matters here. Removing this job first takes it out of the queue and the running
        // count, so processPendingJobs, called last, sees the freed slot and starts the next
        // queued job. Cancelling its own Timer from inside the task still lets the current run
        // finish.
        this.m_jobController.killTimer(this);

        sendNoticeOnFinish();

        this.m_jobController.processPendingJobs();
      }
    }

    private void sendNoticeOnFinish()
    {
      IDfSession l_lifoSession = null;
      IDfSysObject l_dfobject = null;
      boolean saved = false;
      try
      {
        if (!this.m_sendNoticeOnFinish) {
          return;
        }

        if (Trace.ASYNC_MGR)
        {
          Trace.println("AsyncJobManager:sendNoticeOnFinish, sending the status to inbox");
        }

        l_lifoSession = this.m_sessionManager.getSession(this.m_docbaseName);

        IJobProgressEvent event = this.m_job.getJobProgressEvent();
        // A null event or state gives empty text. Otherwise the state is localized with the
        // event's locale, or shown as its raw id when that locale is null.
        String msgtosend = event != null ? event.getState() != null ? event.getState().asString(event.getLocale()) : "" : "";

        String states = event != null ? event.getMessage() != null ? event.getMessage() : "" : "";

        // Example: job name "Copy", state JOB_FINISHED under a null locale and an empty message
        // give "Copy JOB_FINISHED ".
        String message = this.m_job.getName() + " " + msgtosend + " " + states;

        String user = l_lifoSession.getLoginUserName();

        // A new sysobject carries the notice; whether it survives depends on the saved flag
        // checked in finally.
        l_dfobject = ((IDfSysObject)l_lifoSession.newObject("dm_sysobject"));

        // long messages are kept as content of the object, which is then not destroyed
        if (message.length() > 255)
        {
          ByteArrayOutputStream outputStream = null;
          try
          {
            outputStream = new ByteArrayOutputStream();
            // getBytes encodes the message with the platform default charset.
            outputStream.write(message.getBytes());
            l_dfobject.setObjectName(this.m_job.getName() + " - Message");
            l_dfobject.setContentType("crtext");
            l_dfobject.setContent(outputStream);
            l_dfobject.save();
            // Only this path sets saved, so only long messages keep their object.
            saved = true;
          }
          catch (DfException dfe)
          {
          }
          finally
          {
            outputStream.close();
          }

        }
        else
        {
          // Short messages are saved only so the object can be queued; saved stays false, so
          // finally destroys the object afterwards.
          l_dfobject.save();
        }

        // Both paths queue the object to the session's login user, with the full message as its
        // text.
        l_dfobject.queue(user, message, 0, false, new DfTime(), message);
      }
      catch (DfException dfe)
      {
        // Repository errors are only logged, and only with tracing on, so they do not reach
        // executeJob's pending-job step.
        if (Trace.ASYNC_MGR)
        {
          Trace.println("WARNING AsyncJobManager:sendNoticeOnFinish, Ex:" + dfe);
        }

      }
      catch (IOException ioe)
      {
        if (Trace.ASYNC_MGR)
        {
          Trace.println("WARNING AsyncJobManager:sendNoticeOnFinish, Ex:" + ioe);
        }

      }
      finally
      {
        try
        {
          // Destroys the object unless the long-message path saved it; errors from destroy are
          // ignored.
          if ((l_dfobject != null) && (saved == false))
            l_dfobject.destroy();
        }
        catch (DfException ignore)
        {
        }
        // Releases the session back to the manager whenever one was obtained.
        if ((this.m_sessionManager != null) && (l_lifoSession != null))
          this.m_sessionManager.release(l_lifoSession);
      }
    }

    public Job getJob()
    {
      return this.m_job;
    }

    /**
     * Non-AsyncTimerJob arguments and jobs without ids compare as equal, and a TreeMap treats
     * equal keys as one entry. Ids must parse as long: ids "1005" and "1002" give 3, so 1002 sorts
     * first.
     */
    public int compareTo(Object obj)
    {
      if ((obj == null) || (!(obj instanceof AsyncTimerJob)))
      {
        return 0;
      }

      AsyncTimerJob tjob1 = this;
      AsyncTimerJob tjob2 = (AsyncTimerJob)obj;

      Job job1 = tjob1.getJob();
      Job job2 = tjob2.getJob();

      if ((job1 == null) || (job1.getId() == null) || (job2 == null) || (job2.getId() == null))
        return 0;
      return (int)(Long.parseLong(job1.getId()) - Long.parseLong(job2.getId()));
    }
  }

  private static class JobController
    implements Serializable
  {
    /**
     * Static and shared by every controller, mapping each queue id to that controller's TreeMap.
     * Instance methods synchronize only on their own controller.
     */
    private static Hashtable g_jobQueues = new Hashtable();
    private String m_queueId = null;
    private int m_maxAsyncLimit = 0;
    private Locale m_locale = null;

    private static long g_previousUniqueId = -1L;

    private static synchronized JobController getInstance(Locale locale, int maxAsyncLimit)
    {
      // wait for a clock tick different from the last one so the queue id is unique
      long currentTimeInMilli = 0L;
      do
      {
        currentTimeInMilli = System.currentTimeMillis();
      }
      while (currentTimeInMilli == g_previousUniqueId);

      g_previousUniqueId = currentTimeInMilli;
      // The queue id is the millisecond value written as a decimal string.
      String queueId = currentTimeInMilli + "";
      return new JobController(locale, maxAsyncLimit, queueId);
    }

    private JobController(Locale locale, int maxAsyncLimit, String queueId)
    {
      this.m_locale = locale;
      this.m_maxAsyncLimit = maxAsyncLimit;
      this.m_queueId = queueId;
    }

    private synchronized void addJob(AsyncJobManager.AsyncTimerJob timerJob)
    {
      // The queue is created on first use and dropped by killTimer once it empties, so it may be
      // absent here.
      TreeMap jobList = (TreeMap)g_jobQueues.get(this.m_queueId);
      Timer jobTimer = null;

      if (jobList == null)
      {
        jobList = new TreeMap();
        g_jobQueues.put(this.m_queueId, jobList);

        if (Trace.ASYNC_MGR)
        {
          Trace.println("AsyncJobManager:addJob, create a new queue " + this.m_queueId);
        }
      }
      // Each job gets its own daemon Timer, stored as the map value so processPendingJobs can
      // start a queued job later and killTimer can cancel it.
      jobTimer = new Timer(true);
      jobList.put(timerJob, jobTimer);

      // Counted after the put, but the new job is still SUBMITTED, so it does not count itself.
      int nRunningJobCount = __getRunningJobCount();
      // At or over the limit, the job waits as QUEUED with its Timer unscheduled. Otherwise it is
      // marked STARTED before scheduling, so the next count includes it.
      if ((this.m_maxAsyncLimit > 0) && (nRunningJobCount >= this.m_maxAsyncLimit))
      {
        timerJob.getJob().setJobProgressEvent(new JobProgressEvent(timerJob.getJob(), AsyncJobManager.messageBundle, this.m_locale, StatusState.JOB_QUEUED, 0, ""));

        if (Trace.ASYNC_MGR)
        {
          Trace.println("AsyncJobManager:addJob, add to queue " + timerJob.getJob().getName());
        }

      }
      else
      {
        timerJob.getJob().setJobProgressEvent(new JobProgressEvent(timerJob.getJob(), AsyncJobManager.messageBundle, this.m_locale, StatusState.JOB_STARTED, 0, ""));

        if (Trace.ASYNC_MGR)
        {
          Trace.println("AsyncJobManager:addJob, execute " + timerJob.getJob().getName());
        }
        jobTimer.schedule(timerJob, 0L);
      }
    }

    /**
     * Returns the jobs in ascending id order, or an empty array when the queue has no entry.
     */
    private synchronized Job[] getJobs()
    {
      TreeMap jobList = (TreeMap)g_jobQueues.get(this.m_queueId);
      if (jobList == null)
      {
        return new Job[0];
      }

      Job[] jobs = new Job[jobList.size()];
      Iterator i = jobList.entrySet().iterator();

      int count = 0;
      while (i.hasNext())
      {
        Map.Entry mapEntry = (Map.Entry)i.next();
        AsyncJobManager.AsyncTimerJob timerJob = (AsyncJobManager.AsyncTimerJob)mapEntry.getKey();
        jobs[(count++)] = timerJob.getJob();
      }

      return jobs;
    }

    private synchronized Job getJob(String id)
    {
      Job foundJob = null;
      // Null or empty ids find nothing; otherwise a linear scan returns the first job whose id
      // matches.
      if ((id == null) || (id.length() <= 0))
      {
        return null;
      }

      TreeMap jobList = (TreeMap)g_jobQueues.get(this.m_queueId);
      if (jobList == null)
      {
        return foundJob;
      }

      for (Iterator i = jobList.entrySet().iterator(); i.hasNext(); )
      {
        Map.Entry mapEntry = (Map.Entry)i.next();

        AsyncJobManager.AsyncTimerJob timerJob = (AsyncJobManager.AsyncTimerJob)mapEntry.getKey();
        String jobId = timerJob.getJob().getId();
        if (id.equals(jobId))
        {
          if (Trace.ASYNC_MGR)
          {
            Trace.println("asyncmgr: getJob, found the job from the list");
          }
          foundJob = timerJob.getJob();
          break;
        }
      }

      return foundJob;
    }

    private synchronized void processPendingJobs()
    {
      // Starts at most one queued job per call, and none when there is no limit or no free slot.
      if ((this.m_maxAsyncLimit <= 0) || (__getRunningJobCount() >= this.m_maxAsyncLimit))
      {
        return;
      }

      TreeMap jobList = (TreeMap)g_jobQueues.get(this.m_queueId);
      if (jobList == null)
      {
        return;
      }

      for (Iterator i = jobList.entrySet().iterator(); i.hasNext(); )
      {
        Map.Entry mapEntry = (Map.Entry)i.next();

        AsyncJobManager.AsyncTimerJob timerJob = (AsyncJobManager.AsyncTimerJob)mapEntry.getKey();

        IJobProgressEvent event = timerJob.getJob().getJobProgressEvent();
        StatusState state = event != null ? event.getState() : null;

        // The first QUEUED job in key order, which is the lowest id, is the one started.
        if ((state != null) && (state.equals(StatusState.JOB_QUEUED)))
        {
          Timer timerToKick = (Timer)mapEntry.getValue();

          timerJob.getJob().setJobProgressEvent(new JobProgressEvent(timerJob.getJob(), AsyncJobManager.messageBundle, this.m_locale, StatusState.JOB_STARTED, 0, ""));

          if (Trace.ASYNC_MGR)
          {
            Trace.println("AsyncJobManager:processPendingJobs, execute from queue " + timerJob.getJob().getName() + " [id=" + timerJob.getJob().getId() + "]");
          }

          // Reuses the Timer created for this job in addJob.
          timerToKick.schedule(timerJob, 0L);

          break;
        }
      }
    }

    private synchronized void killTimer(AsyncJobManager.AsyncTimerJob timerJob)
    {
      Timer jobTimer = null;
      TreeMap jobList = (TreeMap)g_jobQueues.get(this.m_queueId);
      if (jobList != null)
      {
        // Only a job still in this controller's queue is cancelled and removed; otherwise nothing
        // happens.
        jobTimer = (Timer)jobList.get(timerJob);
      }
      if (jobTimer != null)
      {
        jobTimer.cancel();
        jobList.remove(timerJob);
        if (Trace.ASYNC_MGR)
        {
          Trace.println("asyncmgr: killTimer, found the timerjob, remove the timer for " + timerJob.getJob().getName());
        }
        if (jobList.isEmpty())
        {
          // Dropping the empty queue frees its entry in the static table; the next addJob
          // recreates it.
          g_jobQueues.remove(this.m_queueId);
          jobList = null;

          if (Trace.ASYNC_MGR)
            Trace.println("asyncmgr: the queue is empty, remove the queue " + this.m_queueId);
        }
      }
    }

    private synchronized int __getRunningJobCount()
    {
      int runningJobCount = 0;

      TreeMap jobList = (TreeMap)g_jobQueues.get(this.m_queueId);
      if ((jobList == null) || (jobList.size() == 0))
      {
        return runningJobCount;
      }

      // Copies the keys to an array before reading each job's event.
      Object[] jobArray = jobList.keySet().toArray();

      for (int i = 0; i < jobArray.length; i++)
      {
        AsyncJobManager.AsyncTimerJob timerJob = (AsyncJobManager.AsyncTimerJob)jobArray[i];

        IJobProgressEvent event = timerJob.getJob().getJobProgressEvent();
        StatusState state = event != null ? event.getState() : null;

        // STARTED, IN_PROGRESS and a missing state count as running. SUBMITTED, QUEUED, SUSPENDED,
        // REQUESTING_INPUT and the terminal states do not.
        if ((state == null) || (state.equals(StatusState.JOB_STARTED)) || (state.equals(StatusState.JOB_IN_PROGRESS)))
        {
          runningJobCount++;
        }
      }

      if (Trace.ASYNC_MGR)
      {
        Trace.println("AsyncJobManager:getRunningJobCount, nRunningJobCount:" + runningJobCount);
      }
      return runningJobCount;
    }
  }

  /**
   * Backs an HttpSession with the read-only snapshot map. Attribute reads work, while writes and
   * lifecycle calls log and throw IllegalStateException.
   */
  private static class ThreadBasedSession
    implements HttpSession
  {
    private Map m_sessionStore = null;

    ThreadBasedSession(Map sessionStore)
    {
      this.m_sessionStore = sessionStore;
    }

    public long getCreationTime()
    {
      throwIllegalStateException();
      return 0L;
    }

    public String getId()
    {
      // The session id is the current thread's name.
      return Thread.currentThread().getName();
    }

    public long getLastAccessedTime()
    {
      throwIllegalStateException();
      return 0L;
    }

    public ServletContext getServletContext()
    {
      throwIllegalStateException();
      return null;
    }

    public void setMaxInactiveInterval(int paramInt)
    {
      throwIllegalStateException();
    }

    public int getMaxInactiveInterval()
    {
      throwIllegalStateException();
      return 0;
    }

    public HttpSessionContext getSessionContext()
    {
      throwIllegalStateException();
      return null;
    }

    public Object getAttribute(String name)
    {
      return this.m_sessionStore.get(name);
    }

    public Object getValue(String name)
    {
      return this.m_sessionStore.get(name);
    }

    public Enumeration getAttributeNames()
    {
      return Collections.enumeration(Collections.unmodifiableSet(this.m_sessionStore.keySet()));
    }

    public String[] getValueNames()
    {
      return (String[])this.m_sessionStore.values().toArray(new String[0]);
    }

    public void setAttribute(String paramString, Object paramObject)
    {
      throwIllegalStateException();
    }

    public void putValue(String paramString, Object paramObject)
    {
      throwIllegalStateException();
    }

    public void removeAttribute(String paramString)
    {
      throwIllegalStateException();
    }

    public void removeValue(String paramString)
    {
      throwIllegalStateException();
    }

    public void invalidate()
    {
      throwIllegalStateException();
    }

    public boolean isNew()
    {
      throwIllegalStateException();
      return false;
    }

    /**
     * Always throws, so the return statements after its calls are never reached; Java still
     * requires them.
     */
    private void throwIllegalStateException()
    {
      String msg = "Try to access HttpSession API while executing an asynchronous job";
      IllegalStateException ex = new IllegalStateException(msg);
      Trace.error(getClass(), msg, ex);
      throw ex;
    }
  }

  /**
   * Holds the arguments of holdJob until executeHoldingJob passes them to executeJob.
   */
  private static class PendingJob
  {
    Job m_job;
    IAsyncEventHandler m_handler;
    IDfSessionManager m_sessionManager;
    String m_docbaseName;
    boolean m_sendNoticeOnFinish;

    PendingJob(Job job, IAsyncEventHandler handler, IDfSessionManager sessionManager, String docbaseName, boolean sendNoticeOnFinish)
    {
      this.m_job = job;
      this.m_handler = handler;
      this.m_sessionManager = sessionManager;
      this.m_docbaseName = docbaseName;
      this.m_sendNoticeOnFinish = sendNoticeOnFinish;
    }
  }

  /**
   * The private constructor means only AsyncJobManager and its nested classes can create
   * instances. These instances are passed to the test processor and to WDKController's bind and
   * release calls.
   */
  public static final class Friend
  {
    private Friend()
    {
    }
  }
}
