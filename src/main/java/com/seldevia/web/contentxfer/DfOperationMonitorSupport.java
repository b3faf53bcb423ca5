package com.seldevia.web.contentxfer;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.DfOperationMonitor;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.operations.IDfOperationNode;
import com.seldevia.operations.IDfOperationStep;

/**
 * This class is a facade for <code>DfOperationMonitor</code>, which provides for the progress information.
 * It is meant to be set to interested DFC operations and relays their progress and prompts
 * to the registered listeners.
 */
public class DfOperationMonitorSupport
  extends DfOperationMonitor
  implements IStepProgressProvider, IPromptEventProvider
{

  /**
   * A reference to the progress listener interested in the notifications.
   */
  private IStepProgressListener m_plistener;

  /**
   * Set by the service through registerAsPromptListener() before execution starts. It is not
   * checked for null when prompts are relayed.
   */
  private IPromptEventListener m_promptEventlistener;

  /**
   * The number of steps of the operation
   */
  private int m_stepCount;

  /**
   * Create a new initialized progress monitor.
   */
  public DfOperationMonitorSupport()
  {
    super();
    // initialize step count
    m_stepCount = 1;
  }

  /**
   * Relays the error to the prompt event listener and returns its answer.
   * @see com.seldevia.operations.DfOperationMonitor#reportError(com.seldevia.operations.IDfOperationError)
   */
  public int reportError(IDfOperationError error)
    throws DfException
  {
    PromptEvent promptEvent = new PromptEvent (this, error, 1);
    return getPromptEventListener().onDFCEvent(promptEvent);
  }

  /**
   * This method is used by the operation to offer for a "yes"/"no" type of answer.
   * The question is relayed to the prompt event listener, which provides the answer.
   * @see com.seldevia.operations.DfOperationMonitor#getYesNoAnswer(com.seldevia.operations.IDfOperationError)
   */
  public int getYesNoAnswer(IDfOperationError error)
    throws DfException
  {
    PromptEvent promptEvent = new PromptEvent (this, error, 0);
    return getPromptEventListener().onDFCEvent(promptEvent);
  }

  /**
   * Relay and translate progress information to the step progress listener.
   */
  public int progressReport(IDfOperation operation, int status, IDfOperationStep step, int progress,
                            IDfOperationNode node) throws DfException {
    try {
      IStepProgressListener plistener = getStepProgressListener();
      if (plistener != null) {
        // The step number is its 1-based position in the operation's step list. If the step is not
        // found, it falls back to 1.
        int number = 1;
        IDfList steps = operation.getSteps();
        for (int i = 0; i < steps.getCount(); i++) {
          if (steps.get(i).equals(step)) {
            number = i + 1;
            break;
          }
        }
        // The step count follows the operation's current step list, so the tracker's total can
        // change between reports.
        setStepCount(steps.getCount());
        // must translate to the web names
        String key = "MSG_DF_OP_PROGRESS_"
                     + step.getName().replace(' ', '_');
        StepProgressEvent event = new StepProgressEvent(this, key, number);
        // A progress of 100 or more ends the step. Any lower value is reported as a change.
        if (progress >= 100) {
          plistener.progressEnded(event);
        } else {
          plistener.progressChanged(event);
        }
      }
    }
    // synching aborts of the operation and this progress monitoring
    catch (AbortProgressException ape) {
      // -1 is returned to the operation when a listener aborts progress, so an abort in the UI
      // reaches DFC. Otherwise 1 is returned.
      return -1;
    }
    return 1;

  }

  /**
   * Return the number of provided steps for an operation.
   * @see com.seldevia.web.contentxfer.IStepProgressProvider#getStepCount()
   */
  public int getStepCount()
  {
    return m_stepCount;
  }

  /**
   * Set the number of provided steps for an operation.
   * <p>
   * This method is 'protected' to prevent external usage
   * </p>
   * @param count a non-negative count of steps
   */
  protected void setStepCount(int count)
  {
    m_stepCount = count;
  }

  /**
   * Set the progress event listener.
   * @see com.seldevia.web.contentxfer.IStepProgressProvider#setStepProgressListener(com.seldevia.web.contentxfer.IStepProgressListener)
   */
  public void setStepProgressListener(IStepProgressListener plistener)
  {
    m_plistener = plistener;
  }

  /**
   * Get the progress event listener.
   * @return the step progress listener reference
   */
  protected IStepProgressListener getStepProgressListener()
  {
    return m_plistener;
  }

  public void setPromptEventListener(IPromptEventListener promptEventlistener)
  {
    m_promptEventlistener = promptEventlistener;
  }

  private IPromptEventListener getPromptEventListener()
  {
    return m_promptEventlistener;
  }


}
