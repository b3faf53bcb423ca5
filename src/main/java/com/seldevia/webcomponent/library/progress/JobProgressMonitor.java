package com.seldevia.webcomponent.library.progress;

import com.seldevia.job.Job;
import com.seldevia.job.async.AsyncJobManager;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.job.JobExecutionService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.ProgressBarUpdater;

/**
 * Drives a progress bar for an asynchronous job identified by the "jobId" argument. The "pending"
 * argument decides whether the launch page is shown first or progress is tracked right away.
 */
public class JobProgressMonitor extends ProgressMonitor {
	public static final String JOB_ID_RETURN_ARG = "JOB_ID_RETURN_ARG";

	/**
	 * Denotes if the job associated by this progress monitor is yet to be executed.
	 */
	private boolean m_bJobPending = false;

	/**
	 * The ID of the job associated by this progress monitor.
	 */
	private String m_jobId;

	private static final String CLASSIC = "classic";
	private static final String SIMPLE = "simple";

	/**
	 * The style of progress monitor. Possible values are classic and simple
	 */
	private String m_style = CLASSIC;

	/**
	 * Initializes this progress monitor. If the job is not yet started, the launch page is
	 * rendered. Otherwise the job id is returned and the progress monitor is completed
	 * through the client event.
	 */
	@Override
	public void onInit(ArgumentList args) {
		super.onInit(args);
		setJobId(args.get("jobId"));
		// Only the exact string "true" marks the job as pending. A missing or other value means
		// the job is treated as already running.
		m_bJobPending = "true".equals(args.get("pending"));
		if (SIMPLE.equals(args.get("style"))) {
			m_style = SIMPLE;
		}
		// Runs before the page is chosen. While the job is pending, only the controls are fetched
		// and no listener is attached, because the job has not been executed yet.
		initControls();
		if (m_bJobPending) {
			setComponentPage("launch");
		} else {
			if (SIMPLE.equals(m_style)) {
				setComponentPage("realtime-simple");
			}
			setReturnValue(JOB_ID_RETURN_ARG, getJobId());
			setClientEvent("onProgressComplete", null);
		}
	}

	/**
	 * Called from the launch page.
	 * This event handler executes the pending job and renders the real time progress page.
	 */
	public void onLaunchProgress(Control control, ArgumentList args) {
		// The pending flag is cleared before the job is executed, so a repeated launch event does
		// not execute the held job a second time.
		if (m_bJobPending) {
			m_bJobPending = false;
			JobExecutionService.getInstance().getAsyncJobManager(getPageContext().getSession()).executeHoldingJob(
					getJobId());
			// Called again after execution, because the first call skipped attaching the progress
			// listener while the job was pending.
			initControls();
		}
		if (SIMPLE.equals(m_style)) {
			setComponentPage("realtime-simple");
		} else {
			// The classic style needs an explicit switch here, since onInit left the page
			// unchanged for classic when no launch page was involved.
			setComponentPage("realtime");
		}
		setReturnValue(JOB_ID_RETURN_ARG, getJobId());
		setClientEvent("onProgressComplete", null);
	}

	/**
	 * Initializes all the display controls in the progress monitor.
	 */
	protected void initControls() {
		AsyncJobManager jobManager = JobExecutionService.getInstance().getAsyncJobManager(getPageContext().getSession());
		Label jobNameLabel = getJobNameLabelControl(true);
		ProgressBarUpdater progressBarUpdater = getProgressBarUpdaterControl(true);
		ProgressBarUpdater.ProgressListener progressListener = progressBarUpdater.getProgressListener();
		// A job that is still held gets no listener here. onLaunchProgress attaches it after
		// executing the job.
		if (!m_bJobPending) {
			Job job = jobManager.getJob(getJobId());
			if (job != null) {
				job.addProgressEventListener(progressListener);
				jobNameLabel.setLabel(job.getName());
			} else {
				// If no job is found for the above JOB ID, fast-forward the
				// progress monitor to its end immediately.
				progressBarUpdater.getProgressListener().end(null);
			}
		}
	}

	public Label getStepLabelControl(boolean bManditory) {
		// Looks up the control named "steplabel". When bManditory is false, the type is not passed
		// to the lookup.
		return (Label) getControl0("steplabel", bManditory, com.seldevia.web.form.control.Label.class);
	}

	/**
	 * Gets the ID of the job associated by this progress monitor.
	 *
	 * @return <code>String</code> the job id
	 */
	public String getJobId() {
		return m_jobId;
	}

	/**
	 * Sets the ID of the job associated by this progress monitor.
	 *
	 * @param jobId <code>String</code> the job id
	 */
	public void setJobId(String jobId) {
		m_jobId = jobId;
	}
}
