package com.seldevia.web.contentxfer;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.acs.IDfAcsTransferPreferences;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfException;
import com.seldevia.fc.common.IDfList;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.operations.IDfCheckoutOperation;
import com.seldevia.operations.IDfExportOperation;
import com.seldevia.operations.IDfImportOperation;
import com.seldevia.operations.IDfOperation;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.operations.IDfOperationMonitor;
import com.seldevia.operations.contentpackage.IDfContentPackage;
import com.seldevia.web.common.AcsService;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.event.EventListenerList;

/**
 * This class provides a service for transferring content to/from the
 * repository through DFC operations.<br>
 * For any operation <code>XOperation</code>, this service creates two types
 * of objects:
 * <ul>
 * <li>a service operation of type <code>IServiceOperation</code>, returned
 * by a call the <code>createOperation()</code> method.</li>
 * <li>a content package of type <code>IDfContentPackage</code>,
 * returned by a call the <code>createPackage()</code> method. This reference
 * may be null</li>
 * </ul>
 * The service is (externally) driven by setting some instances of objects
 * of type <code>IServiceProcessor</code>. These objects work either on
 * the package or on the operation, in order to use or modify the
 * request/response/etc. of the service.<br>
 * The service notifies registered listeners of some progress made through the
 * execution of different phases.
 * <p>
 * In order to use this service, clients:
 * <ul>
 * <li>initialize the <code>transport</code> property, which
 * is a reference to a content transport object capable to handle the file
 * I/O</li>
 * <li>call <code>execute()</code> method to start the service.</li>
 * </ul>
 * In addition clients may:
 * <ul>
 * <li>initialize the <code>serviceProcessors</code> property;
 * null value is allowed</li>
 * <li>register some listeners to this object for progress reporting</li>
 * </ul>
 * </p>
 */
public abstract class ContentTransferService
{

  /**
   * The operation managed by this service instance.
   */
  private IServiceOperation m_operation;

  /**
   * The content package managed by this service instance.
   */
  private IDfContentPackage m_package;

  /**
   * The progress monitor reference.
   */
  private IDfOperationMonitor m_dfOperationMonitor;

  /**
   * Session manager reference.
   */
  private final IDfSessionManager m_sessionManager;

  /**
   * Current docbase name.
   */
  private final String m_currentDocbase;

  /**
   * The context associated with this service instance.
   */
  private IServiceContext m_serviceContext;

  /**
   * The operation processors.
   */
  private List m_operationProcessors;

  /**
   * Content transport service reference.
   */
  private IContentTransport m_transport;

  /**
   * The instance DFC session.
   */
  private IDfSession m_dfSession;

  /**
   * Directory on the server file system for content files, read once from the transfer
   * configuration when the service is built.
   */
  private final File m_contentLocation;

  private final PropertyChangeSupport m_changeSupport = new PropertyChangeSupport(this);

  private final EventListenerList m_listenerList = new EventListenerList();

  /**
   * Objects whose step progress is tracked during execute(). Filled as the transport, processors,
   * operation and monitor are set or created, so anything created after the ProgressTracker is
   * built is not tracked.
   */
  private final Set m_progressProviders = new HashSet();

  IPromptEventListener m_promptEventListener;

  /**
   * Objects that receive the prompt listener when execute() starts. Filled the same way as the
   * progress providers.
   */
  private final Set m_promptEventProviders = new HashSet();

  private final ClientInfo m_clientInfo;

  /**
   * ACS read preferences, taken once at construction and applied to export and checkout operations
   * in preExecute().
   */
  private final IDfAcsTransferPreferences m_acsReadSessionPreferences;

  /**
   * Create a new uninitialized content transfer service.
   */
  public ContentTransferService()
  {
    // Session manager, docbase, content location, client info and ACS read preferences all come
    // from the current HTTP binding and configuration, so the service must be built on the thread
    // that serves the request.
    super();
    m_sessionManager = SessionManagerHttpBinding.getSessionManager();
    m_currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();

    m_contentLocation = ContentTransferConfig.getConfig().getServerContentLocation();
    m_clientInfo = ClientInfoService.getInfo();
    m_acsReadSessionPreferences = AcsService.getInstance().getAcsReadTransferPreferences();
  }

  /**
   * Set the list of operation processors.
   */
  public void setServiceProcessors(List processors)
  {
    // Removal uses the previously stored copy, not the caller's list, so later edits to the
    // caller's list cannot leave stale providers behind.
    List oldVals = m_operationProcessors;
    // A private copy is stored, so later changes to the caller's list have no effect. A null list
    // stays null.
    m_operationProcessors = cloneList(processors);
    // Old providers are removed before new ones are added. A processor present in both lists
    // therefore stays registered.
    tryRemoveStepProgressProvider(oldVals);
    tryAddStepProgressProvider(processors);
    tryRemovePromptEventProvider(oldVals);
    tryAddPromptEventProvider(processors);

    firePropertyChange("serviceProcessors", oldVals, m_operationProcessors);
  }

  /**
   * Get the list of operation processors.
   */
  public List getServiceProcessors()
  {
    return m_operationProcessors;
  }

  /**
   * Set the content transport object.
   */
  public void setTransport(IContentTransport transport)
  {
    // Same swap as for the processors: the old transport stops acting as a provider and the new
    // one starts.
    IContentTransport oldVal = m_transport;
    m_transport = transport;
    tryRemoveStepProgressProvider(oldVal);
    tryAddStepProgressProvider(transport);
    tryRemovePromptEventProvider(oldVal);
    tryAddPromptEventProvider(transport);

    firePropertyChange("transport", oldVal, m_transport);
  }

  /**
   * Get the content transport object.
   */
  public IContentTransport getTransport()
  {
    return m_transport;
  }

  /**
   * Sets ACS write transfer preferences while overriding if 'isSynchronousBocsTransfer' is not null
   *
   * @param isSynchronousBocsTransfer whether the BOCS transfer is synchronous
   * @throws ContentTransferException
   */
  public final void setAcsWriteTransferPreferences(final Boolean isSynchronousBocsTransfer) throws ContentTransferException {
    // Creates the operation if it does not exist yet. Only checkin and import operations take
    // write preferences; any other type is left unchanged.
    IDfOperation op = getDfOperation();
    if (op != null) {
      if (op instanceof IDfCheckinOperation) {
        IDfCheckinOperation checkinOp = (IDfCheckinOperation) op;
        IDfAcsTransferPreferences acsWritePrefs = retrieveAcsWriteTransferPreferences(isSynchronousBocsTransfer);
        checkinOp.setAcsTransferPreferences(acsWritePrefs);
      } else if (op instanceof IDfImportOperation) {
        IDfImportOperation importOp = (IDfImportOperation) op;
        IDfAcsTransferPreferences acsWritePrefs = retrieveAcsWriteTransferPreferences(isSynchronousBocsTransfer);
        importOp.setAcsTransferPreferences(acsWritePrefs);
      }
    }
  }


  /**
   * Prepares the DFC operation before execution.
   */
  protected void preExecute()
          throws ContentTransferException
  {
    try {
      // This creates the operation if needed. getOperation() registers it as a provider, so it is
      // counted when execute() builds the ProgressTracker next.
      IDfOperation op = getDfOperation();
      // ACS for read preferences
      if (op != null) {
        // Creating the monitor here registers it as a progress and prompt provider. This must
        // happen before the ProgressTracker and registerAsPromptListener run in execute().
        op.setOperationMonitor(getDfOperationMonitor());
        op.setSession(getDfSession());
        if (op instanceof IDfExportOperation) {
          IDfExportOperation exportOp = (IDfExportOperation) op;
          // Only export and checkout read content, so only they take the read preferences. Other
          // operations are left as they are.
          exportOp.setAcsTransferPreferences(m_acsReadSessionPreferences);
        } else if (op instanceof IDfCheckoutOperation) {
          IDfCheckoutOperation checkoutOp = (IDfCheckoutOperation) op;
          checkoutOp.setAcsTransferPreferences(m_acsReadSessionPreferences);
        }
      }
    } catch (DfException e) {
      throw new ContentTransferException(e);
    }
  }

  /**
   * Execute user extensions.
   */
  protected void postExecute()
          throws ContentTransferException
  {
  }

  /**
   * Invoked to do any <code>cleanup</code>.
   */
  protected void cleanup()
  {
    releaseDfSession();
  }

  /**
   * Gets a session.
   */
  protected IDfSession getDfSession()
          throws ContentTransferException
  {
    try {
      // One session is acquired lazily and reused until releaseDfSession(). Every caller,
      // including the context facade, shares it.
      if (null == m_dfSession) {
        m_dfSession = m_sessionManager.getSession(m_currentDocbase);
      }
      return m_dfSession;
    } catch (DfException e) {
      throw new ContentTransferException(e);
    }
  }

  /**
   * Hands every provider the current listener, or the fallback when none has been set, so
   * providers never receive null from here.
   */
  private void registerAsPromptListener(Set promptEventProviders)
  {
    IPromptEventListener promptEventListener = getPromptEventListener();
    for (Iterator it = promptEventProviders.iterator(); it.hasNext();) {
      IPromptEventProvider provider = (IPromptEventProvider)it.next();
      provider.setPromptEventListener(promptEventListener);
    }
  }

  private IDfAcsTransferPreferences retrieveAcsWriteTransferPreferences(final Boolean isSynchronousBocsTransfer) throws ContentTransferException {
    IDfAcsTransferPreferences acsWriteTransferPreferences = AcsService.getInstance().getAcsWriteTransferPreferences();
    // A null argument keeps the configured write mode unchanged. A non-null value overrides it
    // only when it differs from the configured mode.
    if (isSynchronousBocsTransfer != null) {
      // the BOCS sync-mode can be overridden per call
      boolean currentSyncBOCS = acsWriteTransferPreferences.isSynchronousBocsTransfer();
      // The Boolean is unboxed before the comparison, so this compares values, not references.
      if (isSynchronousBocsTransfer != currentSyncBOCS) {
        acsWriteTransferPreferences.setSynchronousBocsTransfer(isSynchronousBocsTransfer);
        if (Trace.ACS) {
          String info = "[" + SessionManagerHttpBinding.getUsername() + "] BOCS write-mode for '" + getDfOperation().toString() + "' is Overriden: isSynchronousBocsTransfer = " + acsWriteTransferPreferences.isSynchronousBocsTransfer();
          Trace.println(info);
        }
      }
    }
    return acsWriteTransferPreferences;
  }

  /**
   * Release the session.
   */
  protected void releaseDfSession()
  {
    // Safe to call more than once. The field is cleared so the next getDfSession() acquires a new
    // session.
    if (m_dfSession != null) {
      m_sessionManager.release(m_dfSession);
      m_dfSession = null;
    }
  }

  /**
   * Executes an operation. The method processes in series the operation mainly
   * in the following steps:
   * <ul>
   * <li>user prepares for execution
   * <li>processors prepare for the package
   * <li>the transport prepares for processing
   * <li>processors pre-process the operation
   * <li>the operation executes
   * <li>processors post-process the package
   * <li>transport post-processes
   * <li>processors post-process the operation
   * <li>transport and user clean up
   * </ul>
   * Transport preprocessing may involve uploading files, after all the files
   * are determined, if that's the case. Postprocessing may involve downloading
   * files, after the processing sets the corresponding destinations.
   * Finally, a clean up is executed on both service and transport, to clean
   * the locally used resources.
   *
   * @throws ContentTransferException if the operation fails
   */
  public final void execute()
          throws ContentTransferException
  {
    // The transport is read once, so cleanup runs on the same instance that was prepared, even if
    // setTransport() is called during execution.
    IContentTransport transport = getTransport();
    // in case of exception,
    // we do not know what have been done and if any further operation is needed
    try {
      // execute user extensions
      preExecute();

      // Must follow preExecute(): the tracker snapshots the provider set and becomes the step
      // listener of each provider. Its constructor already sends a first progress event.
      ProgressTracker progressTracker = new ProgressTracker(
              getProgressProviders());

      // Register the prompt listener for components in Prompt-Providers container
      registerAsPromptListener(getPromptEventProviders());


      // prepare the transport service
      IServiceContext context = getServiceContext();
      // A null transport is allowed. Every transport step below is skipped in that case.
      if (transport != null) {
        transport.setContext(context);
      }

      // prepare operation processors
      IServiceProcessor[] processors = null;
      List oplist = getServiceProcessors();
      // With no processors, the operation is neither given the package nor executed. Only the
      // transport prepare and cleanup steps run.
      if (oplist != null && !oplist.isEmpty()) {
        processors = new IServiceProcessor[oplist.size()];
        oplist.toArray(processors);

        // initialize the service processors
        // and prepare for upcoming events
        IServiceProcessor processor;
        for (int i = 0; i < processors.length; i++) {
          processor = processors[i];
          processor.setContext(context);
        }

        // getPackage() creates the package on first call. If it returns null, every package step
        // is skipped.
        if (getPackage() != null) {
          // prepare processors for an upcoming package
          for (int i = 0; i < processors.length; i++) {
            processor = processors[i];
            processor.preProcess(getPackage());
          }
        }
      }

      // prepare the transport
      if (transport != null) {
        // Runs after the processors have seen the package, so any files they set are known before
        // the transport uploads them.
        transport.preProcess();
      }

      if (processors != null) {
        IDfOperation op;
        // add the package to the service only for operation that need it
        if (getPackage() != null) {
          op = getDfOperation();
          if (op != null) {
            // set the instruction on the operation
            op.add(getPackage());
          }
        }

        // Stays false when the context has no operation, which sends control to
        // handleOperationError() instead of postExecute().
        boolean isExecSuccess = false;
        // prepare service operations
        IServiceOperation serviceOp = context.getOperation();
        if (serviceOp != null) {
          IServiceProcessor processor;
          // call preProcess() on all processors to prepare for an upcoming
          // operation that may be executed
          for (int i = 0; i < processors.length; i++) {
            processor = processors[i];
            processor.preProcess(serviceOp);
          }

          // the service operation execution
          isExecSuccess = serviceOp.execute();
        }

        // perform any post-processing on all the operations
        if (isExecSuccess && getPackage() != null) {
          // call postProcess() on all processors for an operation
          // that may/should have finished its execution
          IServiceProcessor processor;
          for (int i = 0; i < processors.length; i++) {
            processor = processors[i];
            processor.postProcess(getPackage());
          }
        }

        // perform transport post processing after any package post processing
        if (transport != null) {
          // The transport post step runs even when execution failed, but only after the processors
          // have post-processed the package, so download destinations are already set.
          transport.postProcess();
        }

        if (isExecSuccess && serviceOp != null) {
          // call postProcess() on all processors for an operation
          // that may/should have finished its execution
          IServiceProcessor processor;
          for (int i = 0; i < processors.length; i++) {
            processor = processors[i];
            processor.postProcess(serviceOp);
          }
        }

        // Forces the reported steps done to equal the step count and sends the final ended event,
        // whatever the outcome.
        progressTracker.finishProgress();

        if (isExecSuccess) {
          // execute user extensions
          postExecute();
        } else {
          // translate the DFC operation errors
          this.handleOperationError();
        }
      }
    } catch (DfException ex) {
      throw new ContentTransferException(ex);
    } finally {
      // The nested finally releases the session even if transport cleanup throws.
      try {
        if (transport != null) {
          transport.cleanup();
        }
      } finally {
        cleanup();
      }
    }
  }

  /**
   * Create a monitor for intercepting events.
   */
  protected IDfOperationMonitor createDfOperationMonitor()
          throws DfException
  {
    return new DfOperationMonitorSupportSimple();
  }

  /**
   * Return location of file contents on server fs.
   */
  protected File getContentLocation()
  {
    return m_contentLocation;
  }

  /**
   * Get the actual DFC operation referenced by the service operation.
   */
  protected final IDfOperation getDfOperation()
          throws ContentTransferException
  {
    IServiceOperation oper = getOperation();
    return (oper != null) ? oper.getDfOperation() : null;
  }

  /**
   * Invoked to create the service operation represented by the service.
   */
  protected abstract IServiceOperation createOperation()
          throws ContentTransferException;

  /**
   * Get the operation associated with this service. The operation is created
   * via a call to the createOperation() method on the one and only time.
   */
  protected final IServiceOperation getOperation()
          throws ContentTransferException
  {
    // Created once. Later calls return the same instance, which is also registered as a progress
    // and prompt provider.
    if (m_operation == null) {
      // create the operation
      m_operation = createOperation();
      tryAddStepProgressProvider(m_operation);
      tryAddPromptEventProvider(m_operation);
    }
    return m_operation;
  }

  /**
   * Invoked to create the service content package represented by the service.
   */
  protected abstract IDfContentPackage createPackage()
          throws ContentTransferException;

  /**
   * Get the content package associated with this service.
   */
  protected final IDfContentPackage getPackage()
          throws ContentTransferException
  {
    // If createPackage() returns null, it is called again on every access, because null is never
    // cached.
    if (m_package == null) {
      // create the package
      m_package = createPackage();
    }
    return m_package;
  }

  /**
   * Get the context associated with this service.
   */
  protected final IServiceContext getServiceContext()
  {
    if (m_serviceContext == null) {
      // ensure an instance service context
      m_serviceContext = createServiceContext();
    }
    return m_serviceContext;
  }

  /**
   * Invoked to ensure the service context facade.
   */
  protected IServiceContext createServiceContext()
  {
    return new ServiceInstanceContextFacade();
  }

  protected final IDfOperationMonitor getDfOperationMonitor()
          throws DfException
  {
    // Created once and registered as a provider. Subclasses supply the monitor through
    // createDfOperationMonitor().
    if (m_dfOperationMonitor == null) {
      // create the operation monitor
      m_dfOperationMonitor = createDfOperationMonitor();
      tryAddStepProgressProvider(m_dfOperationMonitor);
      tryAddPromptEventProvider(m_dfOperationMonitor);
    }
    return m_dfOperationMonitor;
  }

  /**
   * The handler for operations errors.
   * DFC serves can provide some error messages that are hard to be
   * interpreted by final-users. Use this handler to catch them up and
   * to display more friendly messages.
   */
  protected void handleOperationError()
          throws ContentTransferException
  {
    try {
      IDfOperation dfOp = getDfOperation();
      if (dfOp != null) {
        IDfList errList = dfOp.getErrors();
        int error_code;
        // Each error's message gets the exception text appended, and is checked first for two
        // marker strings, then by error code. Recognized messages are joined with no separator.
        int count = errList.getCount();
        boolean anyKnownErr = false;
        String msg;
        IDfException ex;
        StringBuffer errMessage = new StringBuffer("");
        StringBuffer otherMessage = new StringBuffer("");
        String entry = "";
        for (int i = 0; i < count; i++) {
          IDfOperationError err = (IDfOperationError) errList.get(i);
          error_code = err.getErrorCode();
          msg = err.getMessage();
          ex = err.getException();
          if (ex != null) {
            msg += ex.getMessage();
          }

          // A marker match counts as recognized, and the message is kept without an added tag.
          if (msg.indexOf("[DM_API_E_ACCESS]", 0) >= 0
                  || msg.indexOf("[DM_FOREIGN_E_REFERENCE_NONE]") >= 0) {
            anyKnownErr = true;
            errMessage.append(msg);
            continue;
          }
          // Errors with other codes are ignored in the combined message.
          switch (error_code) {
            case (1000):
            case (1001):
            case (1045): {
              anyKnownErr = true;
              errMessage.append("[DM_SYSOBJECT_E_CANT_LOCK]").append(msg);
              break;
            }
            case (1013): {
              anyKnownErr = true;
              errMessage.append("[DM_SYOBJECT_E_CANT_UNLOCK]").append(msg);
              break;
            }
            case (1089): {   // 'DM_SYSOBJECT_E_CONTENT_UNAVAILABLE'
              anyKnownErr = true;
              errMessage.append("[DM_SYSOBJECT_E_CONTENT_UNAVAILABLE]").append(msg);
              break;
            }
            default: {
              otherMessage.append(msg);
              break;
            }
          }
        }

        // Recognized errors take priority over an abort, so an aborted operation that also has a
        // recognized error is reported as a ContentTransferException.
        if (anyKnownErr) {
          throw new ContentTransferException(errMessage.toString());
        } else if (dfOp.isAborted()) {
          throw new AbortDfOperationException(dfOp);
        } else if (count > 0) {
          throw new ContentTransferException(otherMessage.toString());
        }
      }
    } catch (DfException ex) {
      throw new ContentTransferException(ex);
    }
  }

  /**
   * Clean up all the references.
   */
  protected void finalize()
          throws Throwable
  {
    super.finalize();
    // Releases a session that execute() did not release, for example when execute() was never
    // called.
    releaseDfSession();
  }

  // support for bound properties
  protected void firePropertyChange(String propName, Object oldval, Object newval)
  {
    m_changeSupport.firePropertyChange(propName, oldval, newval);
  }

  // serviceprogress support methods
  public void addProgressListener(IServiceProgressListener l)
  {
    m_listenerList.add(IServiceProgressListener.class, l);
  }

  public void setPromptEventListener(IPromptEventListener promptEventListener)
  {
    m_promptEventListener = promptEventListener;
  }

  public IPromptEventListener getPromptEventListener()
  {
    // Never returns null: when no listener is set, the fallback listener is returned.
    return m_promptEventListener != null ? m_promptEventListener: NULL_PROMPT_EVENT_LISTENER;
  }

  public void removeServiceProgressListener(IServiceProgressListener l)
  {
    m_listenerList.remove(IServiceProgressListener.class, l);
  }

  private void fireProgressChangedEvent(StepProgressEvent pe, ProgressTracker pt)
        throws AbortProgressException
  {
    // guaranteed to return a non-null array
    Object[] listeners = m_listenerList.getListeners(IServiceProgressListener.class);
    // Nothing is built when there are no listeners, so events cost nothing without listeners.
    if (listeners.length == 0) {
      // no listeners
      return;
    }
    // fire the creation and iterate the listeners
    ServiceProgressEvent e = getServiceProgressEvent(pe, pt);
    for (int i = 0; i < listeners.length; i++) {
      ((IServiceProgressListener) listeners[i]).progressChanged(e);
    }
  }

  private void fireProgressEndedEvent(StepProgressEvent pe, ProgressTracker pt)
  {
    // guaranteed to return a non-null array
    Object[] listeners = m_listenerList.getListeners(IServiceProgressListener.class);
    if (listeners.length == 0) {
      // no listeners
      return;
    }
    // fire the creation and iterate the listeners
    ServiceProgressEvent e = getServiceProgressEvent(pe, pt);
    for (int i = 0; i < listeners.length; i++) {
      ((IServiceProgressListener) listeners[i]).progressEnded(e);
    }
  }

  private ServiceProgressEvent getServiceProgressEvent(StepProgressEvent pe,
                                                       ProgressTracker tracker)
  {
    return new ServiceProgressEvent(this, null, tracker.getStepsCount(),
                                    tracker.getStepsDone(), pe);
  }

  protected Set getProgressProviders()
  {
    return m_progressProviders;
  }

  protected void addStepProgressProvider(IStepProgressProvider provider)
  {
    getProgressProviders().add(provider);
  }

  protected void removeStepProgressProvider(IStepProgressProvider provider)
  {
    getProgressProviders().remove(provider);
  }

  private void tryAddStepProgressProvider(Object candidate)
  {
    if (candidate == null) {
      return;
    } else if (candidate instanceof IStepProgressProvider) {
      addStepProgressProvider((IStepProgressProvider) candidate);
    } else if (candidate instanceof Collection) {
      Collection coll = (Collection) candidate;
      for (Iterator it = coll.iterator(); it.hasNext();) {
        Object innerObj = it.next();
        tryAddStepProgressProvider(innerObj);
      }
    }
  }

  private void tryRemoveStepProgressProvider(Object candidate)
  {
    if (candidate == null) {
      return;
    } else if (candidate instanceof IStepProgressProvider) {
      removeStepProgressProvider((IStepProgressProvider) candidate);
    } else if (candidate instanceof Collection) {
      Collection coll = (Collection) candidate;
      for (Iterator it = coll.iterator(); it.hasNext();) {
        Object innerObj = it.next();
        tryRemoveStepProgressProvider(innerObj);
      }
    }
  }

  protected Set getPromptEventProviders()
  {
    return m_promptEventProviders;
  }

  protected void addPromptEventProvider(IPromptEventProvider provider)
  {
    getPromptEventProviders().add(provider);
  }

  protected void removePromptEventProvider(IPromptEventProvider provider)
  {
    getPromptEventProviders().remove(provider);
  }

  private void tryAddPromptEventProvider(Object candidate)
  {
    if (candidate == null) {
      return;
    } else if (candidate instanceof IPromptEventProvider) {
      addPromptEventProvider((IPromptEventProvider) candidate);
    } else if (candidate instanceof Collection) {
      Collection coll = (Collection) candidate;
      for (Iterator it = coll.iterator(); it.hasNext();) {
        Object innerObj = it.next();
        tryAddPromptEventProvider(innerObj);
      }
    }
  }

  private void tryRemovePromptEventProvider(Object candidate)
  {
    if (candidate == null) {
      return;
    } else if (candidate instanceof IPromptEventProvider) {
      removePromptEventProvider((IPromptEventProvider) candidate);
    } else if (candidate instanceof Collection) {
      Collection coll = (Collection) candidate;
      for (Iterator it = coll.iterator(); it.hasNext();) {
        Object innerObj = it.next();
        tryRemovePromptEventProvider(innerObj);
      }
    }
  }

  protected ClientInfo getClientInfo()
  {
    return m_clientInfo;
  }

  IDfSessionManager getSessionManager()
  {
    return m_sessionManager;
  }

  String getCurrentDocbase()
  {
    return m_currentDocbase;
  }

  final List cloneList(List list)
  {
    return list == null ? null : new ArrayList(list);
  }

  protected class ServiceInstanceContextFacade
          implements IServiceContext
  {
    public IDfSession getDfSession()
            throws ContentTransferException
    {
      return ContentTransferService.this.getDfSession();
    }

    public IServiceOperation getOperation()
            throws ContentTransferException
    {
      return ContentTransferService.this.getOperation();
    }

    public ContentTransferService getService()
    {
      return ContentTransferService.this;
    }

    public ClientInfo getClientInfo()
    {
      return ContentTransferService.this.getClientInfo();
    }
  }

  /**
   * Combines the steps of all providers into a single count and a single done number. Each
   * provider maps to {last event, ended flag}.
   */
  private class ProgressTracker
          implements IStepProgressListener
  {
    private Map m_progressProviders;
    private int m_stepsCount;
    private int m_stepsDone;

    private static final int EVENT = 0;
    private static final int EVENT_DONE = 1;
    private boolean m_progressFinished = false;

    public ProgressTracker(Set providers)
            throws AbortProgressException
    {
      // maps provider --> {event, done} - done is boolean
      m_progressProviders = new HashMap();

      for (Iterator i = providers.iterator(); i.hasNext();) {
        IStepProgressProvider provider = (IStepProgressProvider) i.next();
        // The tracker becomes the only step listener of each provider, replacing any listener set
        // before.
        provider.setStepProgressListener(this);
        addProvider(provider);
      }
      // Synthetic one-step provider that is ended immediately, so listeners get a first event
      // before any real step runs. For example, two real providers of one step each plus this one
      // give 3 steps with 1 done.
      IStepProgressProvider lastStepProvider = new IStepProgressProvider()
      {

        public int getStepCount()
        {
          return 1;
        }

        public void setStepProgressListener(IStepProgressListener pl)
        {
        }
      };

      addProvider(lastStepProvider);

      m_stepsDone = 0;
      // Only a provisional count. The progressEnded call below recomputes it as the sum of every
      // provider's getStepCount().
      m_stepsCount = m_progressProviders.size();
      progressEnded(new StepProgressEvent(lastStepProvider,
                                          "MSG_PROGRESS_GENERIC",
                                          1));
    }

    private void addProvider(IStepProgressProvider provider)
    {
      m_progressProviders.put(provider, new Object[2]);
    }

    public void progressChanged(StepProgressEvent pe)
            throws AbortProgressException
    {
      updateFromEvent(pe, false);
      fireProgressChangedEvent(pe, this);
    }

    public void progressEnded(StepProgressEvent pe)
    {
      updateFromEvent(pe, true);
      if (getStepsDone() == getStepsCount()) {
        // all steps progresses ended generate event
        fireProgressEndedEvent(pe, this);
      } else {
        try {
          // fire also changed event
          fireProgressChangedEvent(pe, this);
        } catch (AbortProgressException ape) {
          fireProgressEndedEvent(pe, this);
        }
      }
    }

    public void finishProgress()
    {
      // The flag is set first, so the done count equals the step count while the final event is
      // sent.
      m_progressFinished = true;
      IStepProgressProvider lastStepProvider = new IStepProgressProvider()
      {

        public int getStepCount()
        {
          return 1;
        }

        public void setStepProgressListener(IStepProgressListener pl)
        {
        }
      };

      // A second synthetic step is added. It raises the total by one and is reported as the
      // finishing event.
      addProvider(lastStepProvider);
      progressEnded(new StepProgressEvent(lastStepProvider,
                                          "MSG_PROGRESS_DONE",
                                          1));
    }

    private void updateFromEvent(StepProgressEvent pe, boolean done)
    {
      int stepCount = 0;
      int stepsDone = 0;

      // The event's provider must already be registered in the tracker. Only the tracker's own
      // providers and the snapshot taken in the constructor are registered.
      Object[] metadata = (Object[]) m_progressProviders.get(pe.getProvider());
      metadata[EVENT] = pe;
      metadata[EVENT_DONE] = (done) ? Boolean.TRUE : Boolean.FALSE;

      // must go through the entire list. costly but there's no alternative
      for (Iterator i = m_progressProviders.entrySet().iterator();
           i.hasNext();) {
        Entry entry = (Entry) i.next();
        // The total is summed again on each event, because a provider such as the monitor may
        // change its step count during execution.
        stepCount += ((IStepProgressProvider) entry.getKey()).getStepCount();

        Object[] existingMetadata = (Object[]) entry.getValue();
        if (existingMetadata[EVENT] == null) {
          // nothing to report, no event yet here
          continue;
        }

        StepProgressEvent ev = (StepProgressEvent) existingMetadata[EVENT];
        // adds one step from each known event
        stepsDone += ev.getStepNumber();

        // a step still in progress is not counted as completed
        if (ev.isIndeterminate() && existingMetadata[EVENT_DONE] != Boolean.TRUE ||
                ev.getProgress() < ev.getMaximum()) {
          stepsDone--;
        }

      }
      m_stepsCount = stepCount;
      m_stepsDone = stepsDone;
    }

    public int getStepsCount()
    {
      return m_stepsCount;
    }

    public int getStepsDone()
    {
      // After finishProgress() the done count equals the total, so listeners see completion even
      // if some providers never reported an end.
      return m_progressFinished ? m_stepsCount : m_stepsDone;
    }
  }

  /**
   * Fallback listener used when none is set: DFC prompts get -1 and UCF prompts get null.
   */
  private static final IPromptEventListener NULL_PROMPT_EVENT_LISTENER = new IPromptEventListener()
  {

    public int onDFCEvent(PromptEvent event)
    {
      return -1;
    }

    public String onUCFEvent(PromptEvent event)
    {
      return null;
    }
  };

  private static class AbortDfOperationException extends AbortException
  {
    public AbortDfOperationException(IDfOperation op)
    {
      // The event source is the aborted operation, so handlers can reach it.
      super(new EventObject(op));
    }
  }
}
