package com.seldevia.webcomponent.library.contenttransfer;

import com.seldevia.job.IJobProgressEvent;
import com.seldevia.job.StatusState;
import com.seldevia.operations.IDfOperationError;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.common.job.JobExecutionService;
import com.seldevia.web.contentxfer.AbortException;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.contentxfer.ContentTransferException;
import com.seldevia.web.contentxfer.ContentTransferService;
import com.seldevia.web.contentxfer.IContentTransport;
import com.seldevia.web.contentxfer.IServiceProcessor;
import com.seldevia.web.contentxfer.JobAdapter;
import com.seldevia.web.contentxfer.PromptEvent;
import com.seldevia.web.contentxfer.http.HttpContentTransport;
import com.seldevia.web.contentxfer.ucf.UcfContentTransport;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormActionReturnListener;
import com.seldevia.web.formext.component.ComboContainer;
import com.seldevia.web.formext.component.Component;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base container of the content transfer components (checkin, checkout, export, import ...).
 * <p>
 * Each contained component supplies a service processor; on commit the container creates the
 * content transfer service named in its configuration (<tt>service.service-class</tt>), hands it
 * the processors and a transport, wraps it in a job and shows the job progress monitor. When the
 * progress monitor returns, the job either requests input from the user (a prompt is shown and the
 * job is resumed with the answer), failed, or succeeded; subclasses refine each case through the
 * <tt>handleOnReturnFromProgress...</tt> methods.
 * </p>
 */
public class ContentTransferServiceContainer extends ComboContainer
{
    /** return value key telling whether the operation succeeded ("true"/"false") */
    public static final String SUCCESS_RETURN = "success";

    /** return value key for the object ids produced by the operation */
    public static final String NEW_OBJECT_IDS = "newObjectIds";

    /** component showing the progress of the service job */
    private static final String JOB_PROGRESS_COMPONENT = "jobprogressmonitor";
    /** component asking the user for a text or a choice */
    private static final String PROMPT_INPUT_CONTAINER = "promptinputcontainer";
    /**
     * Passed as the "component" argument to the prompt input container, which shows it.
     */
    private static final String PROMPT_INPUT_COMPONENT = "promptinput";
    /** yes/no or continue/abort message box */
    private static final String PROMPT_COMPONENT = "prompt";

    private static final String CONFIG_SERVICE_CLASS = "service.service-class";
    private static final String CONFIG_TRANSPORT_CLASS = "service.transport-class";

    /** DFC monitor answers (see IDfOperationMonitor) */
    private static final int DFC_ANSWER_CONTINUE = 1;
    /**
     * Sent to the job as an int through setPromptValue after an operation error.
     */
    private static final int DFC_ANSWER_STOP = 0;

    /** the job running the current service */
    private transient JobAdapter m_serviceJob = null;

    /**
     * Created once and final, so contained components can keep the reference; it always reads the
     * container's current state.
     */
    private final IContainerInformant m_informant = new ContainerInformant();

    /**
     * Lets contained components know where they are in the container.
     */
    public interface IContainerInformant
    {
        /**
         * True while the first contained component is the one displayed.
         */
        boolean isDisplayingFirstComponent();

        /**
         * Number of contained components (one per object or file).
         */
        int getNumberOfComponents();
    }

    /**
     * The container keeps this object in a non-transient field, so it must be serializable along
     * with the container.
     */
    private class ContainerInformant implements IContainerInformant, java.io.Serializable
    {
        public boolean isDisplayingFirstComponent()
        {
            return getCurrentComponent() == 0;
        }

        public int getNumberOfComponents()
        {
            return getComponentCount();
        }
    }

    public IContainerInformant getContainerInformant()
    {
        return m_informant;
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // Defaults to failure, so a container left before the job finishes reports "false".
        setReturnValue(SUCCESS_RETURN, Boolean.FALSE.toString());
    }

    /**
     * Initializes every contained component (one per object) so that all of them can be asked
     * whether they can commit; the first component is displayed afterwards.
     */
    protected void initContainedComponents()
    {
        int count = getComponentCount();
        // Goes backwards so that the last setCurrentComponent(0) leaves the first component
        // displayed.
        for (int i = count - 1; i >= 0; i--)
        {
            setCurrentComponent(i);
            initCurrentComponent();
        }
    }

    /**
     * Commits and starts the service right away when every contained component can commit
     * without asking the user (no page is shown first).
     */
    protected void tryCommitChanges()
    {
        // Short-circuit: onCommitChanges runs only when all can commit, and the service starts
        // only when the commit succeeds.
        if (canCommitChanges() && onCommitChanges())
        {
            try
            {
                invokeService();
            }
            catch (ContentTransferException e)
            {
                // The checked exception is wrapped because this method declares none.
                throw new WrapperRuntimeException(e);
            }
        }
    }

    /**
     * All contained components must be able to commit.
     */
    public boolean canCommitChanges()
    {
        boolean canCommit = super.canCommitChanges();
        List components = getContainedComponents();
        // Stops at the first component that cannot commit; the container's own check comes first.
        for (int i = 0; canCommit && i < components.size(); i++)
        {
            canCommit = ((Component)components.get(i)).canCommitChanges();
        }
        return canCommit;
    }

    //
    // Service
    //

    /**
     * Creates the service, gives it the processors of the contained components and a transport,
     * and runs it.
     */
    protected void invokeService() throws ContentTransferException
    {
        ContentTransferService service = createService();
        // Processors and transport must be set before the service is run below.
        service.setServiceProcessors(getServiceProcessors());
        service.setTransport(createTransport());
        Boolean synchronousBocsWrite = getBocsWriteMode();
        // null means no component chose a mode, and the service keeps its own preference.
        if (synchronousBocsWrite != null)
        {
            service.setAcsWriteTransferPreferences(synchronousBocsWrite);
        }
        invokeService(service);
    }

    /**
     * Runs the service as a held job and shows the job progress monitor, which starts it.
     */
    protected void invokeService(ContentTransferService service) throws ContentTransferException
    {
        // m_serviceJob is transient, so it is lost when the container is serialized;
        // onReturnFromProgress then just returns.
        m_serviceJob = new JobAdapter(service, null, getNlsClass(), LocaleService.getLocale());
        // Holding the job in the session lets the progress monitor find it by the id passed below.
        m_serviceJob.hold(getPageContext().getSession());
        // pending=true makes the monitor start the held job; the no-argument overload passes false
        // for a job that is resumed.
        callJobProgressMonitor(true);
    }

    /**
     * Creates the service named by the <tt>service.service-class</tt> configuration.
     */
    protected ContentTransferService createService() throws ContentTransferException
    {
        String className = lookupString(CONFIG_SERVICE_CLASS);
        // A missing or blank class name is reported with the component id.
        if (className == null || className.trim().length() == 0)
        {
            throw new ContentTransferException("No content transfer service configured for component " + getComponentId());
        }
        try
        {
            // The class needs a public no-argument constructor. Reflection failures and a class of
            // the wrong type (ClassCastException inside the try) all become
            // ContentTransferException.
            return (ContentTransferService)Class.forName(className.trim()).newInstance();
        }
        catch (Exception e)
        {
            throw new ContentTransferException(e);
        }
    }

    /**
     * The processors of the contained components, in page order.
     */
    protected List getServiceProcessors()
    {
        List components = getContainedComponents();
        List processors = new ArrayList(components.size());
        for (int i = 0; i < components.size(); i++)
        {
            Object component = components.get(i);
            // Components that are not content transfer components, and null processors, are
            // skipped, so the list can be shorter than the component count.
            if (component instanceof IContentTransferComponent)
            {
                IServiceProcessor processor = ((IContentTransferComponent)component).getServiceProcessor();
                if (processor != null)
                {
                    processors.add(processor);
                }
            }
        }
        return processors;
    }

    /**
     * The BOCS write mode chosen on a contained component (true: synchronous), or null when none
     * applies.
     */
    protected Boolean getBocsWriteMode()
    {
        List components = getContainedComponents();
        for (int i = 0; i < components.size(); i++)
        {
            Object component = components.get(i);
            // The first component choosing SYNC or ASYNC decides; components with any other mode
            // are passed over.
            if (component instanceof ContentTransferComponent.IBocsWriteModeConfigurator)
            {
                ContentTransferComponent.IBocsWriteModeConfigurator.BocsWriteMode mode =
                    ((ContentTransferComponent.IBocsWriteModeConfigurator)component).getMode();
                if (mode == ContentTransferComponent.IBocsWriteModeConfigurator.BocsWriteMode.SYNC)
                    return Boolean.TRUE;
                if (mode == ContentTransferComponent.IBocsWriteModeConfigurator.BocsWriteMode.ASYNC)
                    return Boolean.FALSE;
            }
        }
        return null;
    }

    /**
     * Creates the transport: the class named by <tt>service.transport-class</tt>, otherwise the
     * transport of the configured content transfer mechanism (UCF or HTTP).
     */
    protected IContentTransport createTransport()
    {
        String className = lookupString(CONFIG_TRANSPORT_CLASS);
        if (className != null && className.trim().length() > 0)
        {
            try
            {
                Class transportClass = Class.forName(className.trim());
                try
                {
                    // A constructor taking the Form is preferred and receives this container; the
                    // no-argument constructor is used only when none exists.
                    return (IContentTransport)transportClass.getConstructor(new Class[] {Form.class}).newInstance(new Object[] {this});
                }
                catch (NoSuchMethodException e)
                {
                    return (IContentTransport)transportClass.newInstance();
                }
            }
            catch (Exception e)
            {
                // Any failure creating the configured class is wrapped as a runtime exception;
                // there is no fallback to UCF or HTTP then.
                throw new WrapperRuntimeException("Could not create content transport " + className, e);
            }
        }
        if (ContentTransferConfig.getConfig().isUcfEnabled())
        {
            return new UcfContentTransport();
        }
        return new HttpContentTransport(this);
    }

    //
    // Job progress
    //

    protected JobAdapter getServiceJobWrapper()
    {
        return m_serviceJob;
    }

    /**
     * Shows the progress of the running (resumed) service job.
     */
    protected void callJobProgressMonitor()
    {
        callJobProgressMonitor(false);
    }

    private void callJobProgressMonitor(boolean pending)
    {
        ArgumentList args = new ArgumentList();
        // The monitor finds the job held in the session by this id.
        args.add("jobId", m_serviceJob.getId());
        args.add("pending", String.valueOf(pending));
        setComponentNested(JOB_PROGRESS_COMPONENT, args, getContext(),
            new FormActionReturnListener(this, "onReturnFromProgress"));
    }

    /**
     * Called when the progress monitor returns: the job finished, failed, or waits for input.
     */
    public void onReturnFromProgress(Form progressForm, Map args)
    {
        JobAdapter job = m_serviceJob;
        // No job means it has already been handled or was lost with the transient field; there is
        // nothing to report.
        if (job == null)
        {
            setComponentReturn();
            return;
        }
        IJobProgressEvent event = job.getJobProgressEvent();
        // A job without an event has a null state and takes the last branch: it is aborted and
        // reported as a failure.
        StatusState state = (event != null) ? event.getState() : null;
        if (state == StatusState.JOB_REQUESTING_INPUT)
        {
            handleOnReturnFromProgressRequestInput(progressForm, args, job);
        }
        else if (state == StatusState.JOB_FINISHED)
        {
            handleOnReturnFromProgressSuccess(progressForm, args, job);
        }
        else if (state == StatusState.JOB_FAILED || state == StatusState.JOB_ABORTED)
        {
            handleOnReturnFromProgressFailure(progressForm, args, job);
        }
        else
        {
            // the user left the progress monitor while the job was still running
            job.abort();
            handleOnReturnFromProgressFailure(progressForm, args, job);
        }
    }

    /**
     * The job finished: report success and return.
     */
    protected void handleOnReturnFromProgressSuccess(Form progressForm, Map args, JobAdapter finishedJob)
    {
        setReturnValue(SUCCESS_RETURN, Boolean.TRUE.toString());
        // Cleared before returning, so a second return from the progress monitor finds no job.
        m_serviceJob = null;
        setComponentReturn();
    }

    /**
     * The job failed or was aborted: report the error (an abort by the user is no error) and
     * return.
     */
    protected void handleOnReturnFromProgressFailure(Form progressForm, Map args, JobAdapter finishedJob)
    {
        setReturnValue(SUCCESS_RETURN, Boolean.FALSE.toString());
        Throwable throwable = finishedJob.getThrowable();
        // An AbortException means the user stopped the job. No error message is shown, but success
        // stays "false".
        if (throwable != null && !(throwable instanceof AbortException))
        {
            ErrorMessageService.getService().setNonFatalError(this, "MSG_OPERATION_FAILED", throwable);
        }
        m_serviceJob = null;
        setComponentReturn();
    }

    /**
     * The job waits for an answer of the user: operation errors and yes/no questions of the
     * operation are shown in a message box, other notifications in the prompt input dialog.
     */
    protected void handleOnReturnFromProgressRequestInput(Form progressForm, Map args, JobAdapter job)
    {
        PromptEvent event = job.getPromptEvent();
        IDfOperationError error = event.getOperationError();
        if (error != null)
        {
            ArgumentList promptArgs = new ArgumentList();
            promptArgs.add("title", getString("MSG_TITLE"));
            promptArgs.add("message", error.getMessage());
            if (event.getState() == PromptEvent.YES_NO)
            {
                promptArgs.add("icon", "question");
                promptArgs.add("button", new String[] {"yes", "no"});
            }
            else if (isContinueAllowedInPrompt(error))
            {
                // By default, continuing is only offered when there is more than one component
                // (see isContinueAllowedInPrompt).
                promptArgs.add("icon", "warning");
                promptArgs.add("button", new String[] {"continue", "cancel"});
            }
            else
            {
                promptArgs.add("icon", "error");
                promptArgs.add("button", new String[] {"ok"});
            }
            setComponentNested(PROMPT_COMPONENT, promptArgs, getContext(),
                new FormActionReturnListener(this, "onReturnFromPrompt"));
        }
        else if (event.getPromptType() == PromptEvent.YES_NO)
        {
            ArgumentList promptArgs = new ArgumentList();
            promptArgs.add("title", getString("MSG_TITLE"));
            promptArgs.add("message", event.getNotificationMsg());
            promptArgs.add("icon", "question");
            promptArgs.add("button", new String[] {"yes", "no"});
            setComponentNested(PROMPT_COMPONENT, promptArgs, getContext(),
                new FormActionReturnListener(this, "onReturnFromPrompt"));
        }
        else
        {
            showPromptInput(event.getNotificationMsg(), event.getListValues());
        }
    }

    /**
     * Shows the prompt input dialog: a drop down of the values when there are any, a text field
     * otherwise. The answer resumes the job.
     */
    protected void showPromptInput(String message, String[] values)
    {
        ArgumentList promptArgs = new ArgumentList();
        promptArgs.add("component", PROMPT_INPUT_COMPONENT);
        promptArgs.add("message", message);
        if (values != null && values.length > 0)
        {
            StringBuffer buf = new StringBuffer();
            // The choices travel to the prompt input as one comma-separated string.
            for (int i = 0; i < values.length; i++)
            {
                if (i > 0)
                    buf.append(',');
                buf.append(values[i]);
            }
            promptArgs.add("input", PromptInput.INPUT_DROPDOWN);
            promptArgs.add("values", buf.toString());
        }
        else
        {
            promptArgs.add("input", PromptInput.INPUT_TEXT);
        }
        setComponentNested(PROMPT_INPUT_CONTAINER, promptArgs, getContext(),
            new FormActionReturnListener(this, "onReturnFromPromptInput"));
    }

    /**
     * Answer of the message box: resumes the job with yes/continue (1) or no/cancel/ok (0); a
     * notification gets the pressed button.
     */
    public void onReturnFromPrompt(Form form, Map args)
    {
        String button = (String)args.get("button");
        PromptEvent event = m_serviceJob.getPromptEvent();
        if (event.getOperationError() != null)
        {
            // Only yes and continue go on. no, cancel, ok or a missing button stop the operation.
            boolean goOn = "yes".equals(button) || "continue".equals(button);
            m_serviceJob.setPromptValue(goOn ? DFC_ANSWER_CONTINUE : DFC_ANSWER_STOP);
        }
        else
        {
            // A notification gets the pressed button's name itself, which may be null.
            m_serviceJob.setPromptValue(button);
        }
        // The job has been given its answer and is resumed, so the monitor is shown with
        // pending=false.
        callJobProgressMonitor();
    }

    /**
     * Answer of the prompt input dialog; resumes the job with it.
     */
    public void onReturnFromPromptInput(Form form, Map args)
    {
        m_serviceJob.setPromptValue((String)args.get(PromptInputContainer.PROMPT_VALUE_RETURN));
        callJobProgressMonitor();
    }

    /**
     * Answer of the locate file dialog (a file or an application chosen by the user); resumes the
     * job with the path.
     */
    public void onReturnFromLocateFile(Form form, Map args)
    {
        m_serviceJob.setPromptValue((String)args.get(LocateFileContainer.FILE_NAME_RETURN));
        callJobProgressMonitor();
    }

    /**
     * Whether the user may go on with the other objects after this operation error.
     */
    protected boolean isContinueAllowedInPrompt(IDfOperationError error)
    {
        // Overridable. The default allows continuing whenever other objects remain to be
        // processed.
        return getComponentCount() > 1;
    }

    /**
     * The notification code of a prompt event, "" when it has none.
     */
    protected String getNoficationCode(PromptEvent event)
    {
        String code = (event != null) ? event.getNotificationCode() : null;
        // Returns "" instead of null, so callers can compare codes with equals directly.
        return (code == null) ? "" : code;
    }

    //
    // Return values
    //

    /**
     * Reads back the ids map (or array) put under NEW_OBJECT_IDS by a container; empty when none.
     */
    protected static Map readReturnObjectIdsMap(Map retVals)
    {
        // EMPTY_MAP cannot be modified, so callers must not put into the result. A Map return
        // value is handed back as the same instance.
        Map objectIds = Collections.EMPTY_MAP;
        Object ids = retVals.get(NEW_OBJECT_IDS);
        if (ids instanceof Map)
        {
            objectIds = (Map)ids;
        }
        else if (ids instanceof String[])
        {
            String[] idArray = (String[])ids;
            objectIds = new HashMap(idArray.length);
            for (int i = 0; i < idArray.length; i++)
            {
                // Each id maps to itself, and duplicate ids collapse to one entry.
                objectIds.put(idArray[i], idArray[i]);
            }
        }
        return objectIds;
    }
}
