package com.seldevia.web.form.control;

import com.seldevia.web.common.IProgressEvent;
import com.seldevia.web.common.IProgressEventListener;
import com.seldevia.web.form.Control;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The object which updates the progress displayed by a {@link ProgressBar}.
 *
 * @see ProgressBarUpdaterTag
 */
public class ProgressBarUpdater extends Control
{
  private ProgressListener m_progressListener;

  /** The ID of the control to update. */
  private String m_progressBarId;

  /** The ID of the progress bar showing the progress of the current step. */
  private String m_stepBarId;

  /** The ID of an optional control responsible for showing some transient information about the operation being executed. */
  private String m_stepLabelId;

  /** The ID of the control to update. */
  public String getProgressBarId()
  {
    return m_progressBarId;
  }

  /** The ID of the control to update. */
  public void setProgressBarId(String progressBarId)
  {
    m_progressBarId = progressBarId;
  }

  /** The ID of the progress bar showing the progress of the current step. */
  public String getStepBarId() {
    return m_stepBarId;
  }

  /** The ID of the progress bar showing the progress of the current step. */
  public void setStepBarId(String stepBarId) {
    m_stepBarId = stepBarId;
  }

  /** The ID of an optional control responsible for showing some transient information about the operation being executed. */
  public String getStepLabelId() {
    return m_stepLabelId;
  }

  /** The ID of an optional control responsible for showing some transient information about the operation being executed. */
  public void setStepLabelId(String stepLabelId) {
    m_stepLabelId = stepLabelId;
  }

  /**
   * Returns an {@link com.seldevia.web.common.IProgressEventListener} instance which may be used to
   * update the progress of a lengthy operation.
   *
   * @see com.seldevia.web.common.IProgressEventListener#onUpdate(com.seldevia.web.common.IProgressEvent)
   */
  public ProgressListener getProgressListener()
  {
    if(m_progressListener == null)
      setProgressListener(new ProgressListener());
    return m_progressListener;
  }

  /**
   * Sets the listener which treats the progress events. When set to <code>null</code>,
   * {@link #getProgressListener} creates a new <code>ProgressListener</code> on its next call.
   */
  protected void setProgressListener(ProgressListener progressListener)
  {
    m_progressListener = progressListener;
  }



  /** A class that contains information about the progress of a lengthy operation. */
  public static class ProgressEvent
  {
    private int m_maximum;
    private int m_minimum;
    private int m_progress;
    private boolean m_indeterminate;
    private int m_stepProgress;
    private String m_stepName;

    protected ProgressEvent(int min, int max, int progress, int stepProgress, String stepName, boolean indeterminate)
    {
      // min and max are swapped if given reversed. Progress is clamped only against the max
      // argument as passed, and never against the minimum.
      m_maximum = Math.max(min, max);
      m_minimum = Math.min(min, max);
      m_progress = Math.min(progress, max);
      m_indeterminate = indeterminate;
      m_stepProgress = stepProgress;
      m_stepName = stepName;
    }

    public ProgressEvent(int min, int max, int progress, String stepName, boolean indeterminate)
    {
      // A step progress of -1 marks the step progress as unknown.
      this(min, max, progress, -1, stepName, indeterminate);
    }

    public ProgressEvent(int min, int max, int progress, int stepProgress, String stepName)
    {
      this(min, max, progress, stepProgress, stepName, false);
    }

    /** Returns whether the progress of the current step cannot be quantified. */
    public boolean isIndeterminate()
    {
      return m_indeterminate;
    }

    public int getMaximum()
    {
      return m_maximum;
    }

    public int getMinimum()
    {
      return m_minimum;
    }

    public int getProgress()
    {
      return m_progress;
    }

    public int getStepProgress()
    {
      return m_stepProgress;
    }

    public String getStepName()
    {
      return m_stepName;
    }

    public String toString()
    {
      StringBuffer sb = new StringBuffer();
      sb.append("ProgressEvent[");
      sb.append("min=").append(String.valueOf(getMinimum()));
      sb.append(", ");
      sb.append("max=").append(String.valueOf(getMaximum()));
      sb.append(", ");
      sb.append("progress=").append(String.valueOf(getProgress()));
      sb.append(", ");
      sb.append("indeterminate=").append(String.valueOf(isIndeterminate()));
      sb.append(", ");
      sb.append("stepName=").append(String.valueOf(getStepName()));
      sb.append(']');
      return sb.toString();
    }
  }



  /**
   * Implements an {@link com.seldevia.web.common.IProgressEventListener} which keeps the latest
   * progress available through the {@link #getProgressEvent()} method and fires property changes
   * of {@link #PROGRESS_EVENT} and {@link #DONE_EVENT} to registered listeners.
   *
   * @see ProgressBarUpdaterTag
   * @see #getProgressEvent()
   * @see #onUpdate(com.seldevia.web.common.IProgressEvent)
   */
  public class ProgressListener implements IProgressEventListener
  {
    private boolean done = false;
    private ProgressEvent progressEvent;
    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    // properties
    public static final String PROGRESS_EVENT = "progressEvent";
    public static final String DONE_EVENT = "done";


    /**
     * Done events go through end(), which also fires the done property change after the last
     * progress event.
     */
    public void onUpdate(IProgressEvent ev)
    {
      if(ev.isDone())
      {
        end(getProgressEvent(ev));
      }
      else
      {
        // If the progress has not been declared done, then the progress is likely
        // in the middle of this lengthy operation.
        fireProgressChangeEvent(getProgressEvent(ev));
      }
    }

    public void end(ProgressEvent pe)
    {
      // The final progress is fired before done, so listeners see the last value first.
      fireProgressChangeEvent(pe);
      setDone();
    }

    protected synchronized boolean isDone()
    {
      return done;
    }

    /**
     * The done change fires every time this is called, since old false and new true always differ.
     */
    protected synchronized void setDone()
    {
      done = true;
      propertyChangeSupport.firePropertyChange(DONE_EVENT, false, true);
    }

    protected synchronized ProgressEvent getProgressEvent()
    {
      return progressEvent;
    }

    /**
     * PropertyChangeSupport skips the notification when old and new are equal and non-null.
     */
    protected synchronized void fireProgressChangeEvent(ProgressEvent pe)
    {
      ProgressEvent old = progressEvent;
      progressEvent = pe;
      propertyChangeSupport.firePropertyChange(PROGRESS_EVENT, old, pe);
    }

    protected synchronized void addPropertyChangeListener(PropertyChangeListener listener)
    {
      propertyChangeSupport.addPropertyChangeListener(listener);
    }

    protected synchronized void removePropertyChangeListener(PropertyChangeListener listener)
    {
      propertyChangeSupport.removePropertyChangeListener(listener);
    }


    private ProgressEvent getProgressEvent(IProgressEvent ev)
    {
      // Maps an IProgressEvent to a ProgressEvent; a negative step completion
      // percentage makes the event indeterminate.
      ProgressEvent result;
      // Progress runs from step 0 to the step count, with the current step number as progress.
      if(ev.getCurrentStepCompletionPercentage() < 0)
        result = new ProgressEvent(0, ev.getStepCount(), ev.getCurrentStepNumber(), ev.getCurrentStep(), true);
      else
        result = new ProgressEvent(0, ev.getStepCount(), ev.getCurrentStepNumber(), ev.getCurrentStepCompletionPercentage(), ev.getCurrentStep());
      return result;
    }
  }




  /**
   * Each request gets a new listener, so done state and the last event do not carry over between
   * requests.
   */
  protected void updateStateFromRequest()
  {
    super.updateStateFromRequest();
    // Drop the listener so that getProgressListener() creates a fresh one.
    setProgressListener(null);
  }
}
