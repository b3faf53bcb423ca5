/*
 * Decides how each UI job runs, then runs it. executeActionJob first gathers the jobs of a
 * multi-job run into one job list. When the top form has a redirect pending, it queues the job on
 * a ComponentNavigationHook instead. Otherwise it lets a configured event handler veto or nest the
 * job before execJobAfterPre runs it. Global settings are read from configuration once, on first
 * use, into the fields of the shared singleton. Async jobs go to a per-session AsyncJobManager
 * with the session StatusListener attached, while sync jobs run inline and then get onPostExecute.
 */
package com.seldevia.web.common.job;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.job.Job;
import com.seldevia.job.JobList;
import com.seldevia.job.StatusListener;
import com.seldevia.job.Trace;
import com.seldevia.job.async.AsyncJobManager;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormResponse;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigContext;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Singleton: every caller shares the configuration fields below, so what loadConfigInfo reads
 * applies to all sessions.
 */
public class JobExecutionService
{

    /**
     * Returns the session's job manager. A new one is created and stored when the attribute is
     * missing, is not a TransientObjectWrapper, or its wrapper yields null. A manager created
     * before loadConfigInfo has run gets the limit 0 from the constructor.
     */
    public AsyncJobManager getAsyncJobManager(HttpSession httpsession)
    {
        AsyncJobManager asyncjobmanager = null;
        Object attribute = httpsession.getAttribute("com.seldevia.job.async.AsyncJobManager");
        if(attribute instanceof TransientObjectWrapper)
            asyncjobmanager = (AsyncJobManager)((TransientObjectWrapper)attribute).get();
        // A wrapper that yields null lands here too, so the session gets a fresh manager rather
        // than a null one.
        if(asyncjobmanager == null)
        {
            asyncjobmanager = new AsyncJobManager(LocaleService.getLocale(), m_maxJobsPerUser);
            httpsession.setAttribute("com.seldevia.job.async.AsyncJobManager", new TransientObjectWrapper(asyncjobmanager));
        }
        return asyncjobmanager;
    }

    /**
     * Same lookup-or-create pattern as getAsyncJobManager, keyed on the status listener attribute;
     * execJobAfterPre attaches this listener to every async job.
     */
    public StatusListener getStatusListener(HttpSession httpsession)
    {
        Object attribute = httpsession.getAttribute("com.seldevia.job.StatusListener");
        StatusListener statuslistener = null;
        if(attribute instanceof TransientObjectWrapper)
            statuslistener = (StatusListener)((TransientObjectWrapper)attribute).get();
        if(statuslistener == null)
        {
            statuslistener = new StatusListener(LocaleService.getLocale());
            httpsession.setAttribute("com.seldevia.job.StatusListener", new TransientObjectWrapper(statuslistener));
        }
        return statuslistener;
    }

    /**
     * Defaults in force until loadConfigInfo runs: async on, notices on, job limit 0, no global
     * handler.
     */
    private JobExecutionService()
    {
        m_asyncEnabled = true;
        m_configInfoLoaded = false;
        m_maxJobsPerUser = 0;
        m_jobGlobalHandler = null;
        m_globalSendNoticeOnFinish = true;
    }

    /**
     * Returns the single instance built during class initialisation.
     */
    public static JobExecutionService getInstance()
    {
        return m_service;
    }

    /**
     * Runs a component-level job. The null componentId makes every config lookup use
     * component[id=...] keys and the component's own context, and the null map means no completion
     * listener is involved.
     */
    public boolean execute(Job job, ArgumentList argumentlist, Context context, Component component)
    {
        return executeActionJob(job, argumentlist, context, component, null, null);
    }

    /**
     * Starts a multi-job run by storing a new holding area in the request, replacing any earlier
     * one. The caller must then call beginActionExecution with indexes 0 to numActions-1, each
     * before its executeActionJob call.
     */
    public MultiJobExecutionHoldingArea getMultiJobExecutionHoldingArea(Component component, int numActions)
    {
        MultiJobExecutionHoldingArea multijobexecutionholdingarea = new MultiJobExecutionHoldingArea(numActions);
        component.getPageContext().getRequest().setAttribute("com.seldevia.job.JobExecutionService.MultiJobExecutionHoldingArea", multijobexecutionholdingarea);
        return multijobexecutionholdingarea;
    }

    /**
     * Returns null outside a multi-job run, which makes executeActionJob treat the job on its own.
     */
    private MultiJobExecutionHoldingArea getMultiJobExecutionHoldingArea(Component component)
    {
        MultiJobExecutionHoldingArea multijobexecutionholdingarea = (MultiJobExecutionHoldingArea)component.getPageContext().getRequest().getAttribute("com.seldevia.job.JobExecutionService.MultiJobExecutionHoldingArea");
        return multijobexecutionholdingarea;
    }

    /**
     * Returns false when the job is null, when it was only added to a multi-job list, when it was
     * queued behind a redirect, and when the handler vetoes or nests it. Otherwise it returns the
     * result of execJobAfterPre. Completion is never signalled here: notifyCompletion is false,
     * and on the nest and redirect paths the listener is taken out of the map.
     */
    public boolean executeActionJob(Job job, ArgumentList argumentlist, Context context, Component component, String componentId, Map map)
    {
        boolean result = true;
        boolean blogic = true;
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: execute, job is not null:" + (job != null));
        // A null job returns before the holding area is consulted, so it does not count toward the
        // list.
        if(job == null)
            return false;
        // In a multi-job run, jobs are collected into one job list that is executed with the last job
        MultiJobExecutionHoldingArea multijobexecutionholdingarea = getMultiJobExecutionHoldingArea(component);
        if(multijobexecutionholdingarea != null)
        {
            int currentIndex = multijobexecutionholdingarea.getCurrentJobIndex();
            JobList joblist = null;
            // The job-list class is looked up only for index 0, from the first job's component or
            // action config; later indexes reuse the stored list.
            if(currentIndex == 0)
            {
                joblist = getJobListClassImpl(component, componentId, context, argumentlist);
                if(null != joblist)
                    multijobexecutionholdingarea.setJobList(joblist);
            } else
            {
                joblist = multijobexecutionholdingarea.getJobList();
            }
            // With no job-list class configured, the list is null and each job of the run executes
            // on its own below.
            if(null != joblist)
            {
                joblist.addJob(job, argumentlist, context, component, componentId);
                // Example with 3 actions: indexes 0 and 1 add their job and return false. Index 2
                // replaces job with the whole list, so the handler and async settings of the last
                // job's component and action apply to the combined run.
                if(multijobexecutionholdingarea.getCurrentJobIndex() == multijobexecutionholdingarea.getNumberOfJobs() - 1)
                    job = joblist;
                else
                    return false;
            }
        }
        ComponentNavigationHook componentnavigationhook = null;
        Form form = null;
        form = component.getTopForm();
        if(form != null)
        {
            FormResponse formresponse = form.getFormResponse();
            String redirectUrl = formresponse.getRedirectUrl();
            IReturnListener ireturnlistener = formresponse.getReturnListener();
            // A redirect is pending: queue the job on the navigation hook instead of running it now
            if(redirectUrl != null && ireturnlistener != null)
            {
                // A return listener of any other type still causes a false return, and the job is
                // not queued anywhere.
                if(ireturnlistener instanceof ComponentNavigationHook)
                {
                    ComponentNavigationHook returnHook = (ComponentNavigationHook)ireturnlistener;
                    ArrayList pendingJobs = returnHook.getPendingJobs();
                    if(pendingJobs == null)
                    {
                        pendingJobs = new ArrayList();
                        returnHook.setPendingJobs(pendingJobs);
                    }
                    // PendingJob copies the map before the removal below, so the queued copy keeps
                    // the completion listener while the caller's map loses it; reversing the two
                    // steps would drop the listener from the queued job.
                    pendingJobs.add(new PendingJob(job, argumentlist, context, component, componentId, map));
                    if(null != map && map.containsKey("__dmfCompleteListener"))
                        map.remove("__dmfCompleteListener");
                }
                return false;
            }
        }
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: execute, strActionId:" + componentId);
        // Configuration is read on the first execution, not at construction.
        if(!m_configInfoLoaded)
        {
            if(Trace.JOB_EXEC_SERVICE)
                Trace.println("JobExecService: execute, loading the config info");
            loadConfigInfo();
        }
        // A handler configured for the action or component takes precedence over the global one.
        IJobEventHandler jobEventHandler = getJobEventHandler(component, componentId, context, argumentlist);
        if(jobEventHandler == null && m_jobGlobalHandler != null)
            jobEventHandler = m_jobGlobalHandler;
        if(jobEventHandler != null)
        {
            // All hooks created in one request share one request id; the first hook generates it
            // from the current time in milliseconds.
            String requestId = (String)component.getPageContext().getRequest().getAttribute(ComponentNavigationHook.REQUEST_ID);
            if(requestId == null)
            {
                requestId = System.currentTimeMillis() + "";
                component.getPageContext().getRequest().setAttribute(ComponentNavigationHook.REQUEST_ID, requestId);
            }
            // The hook is set on the component before onPreExecute, so navigation the handler
            // performs can be detected afterwards through isComponentNested.
            componentnavigationhook = new ComponentNavigationHook(job, argumentlist, context, component, componentId, map, jobEventHandler, requestId);
            component.setNavigationHook(componentnavigationhook);
            if(form instanceof Container)
                componentnavigationhook.setHookToContainer((Container)form);
            if(Trace.JOB_EXEC_SERVICE)
                Trace.println("JobExecService: execute, handler is not null, name:" + jobEventHandler.getClass().getName());
            blogic = jobEventHandler.onPreExecute(job, argumentlist, context, component);
            if(Trace.JOB_EXEC_SERVICE)
                Trace.println("JobExecService: execute, from onPreExecute, status:" + blogic);
        }
        if(!blogic)
            return false;
        // On nesting, the job is not run here; the listener is removed from the caller's map so
        // the caller does not treat the job as complete.
        if(componentnavigationhook != null && componentnavigationhook.isComponentNested())
        {
            if(Trace.JOB_EXEC_SERVICE)
                Trace.println("JobExecService: execute, nesting happened, but before redirected to the nested component page");
            if(null != map && map.containsKey("__dmfCompleteListener"))
                map.remove("__dmfCompleteListener");
            return false;
        }
        // Clears the hook so later navigation on the component is not tied to this job.
        component.setNavigationHook(null);
        if(componentnavigationhook != null)
            componentnavigationhook.resetHookFromContainer();
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: execute, no nesting, calling executeJobAfterPre()");
        result = execJobAfterPre(job, argumentlist, context, component, componentId, map, jobEventHandler, false);
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: execute, after executeJobAfterPre, status:" + result);
        return result;
    }

    /**
     * Runs a job whose pre-execute step has already passed. For async jobs it returns true once
     * the job is submitted, whatever the later outcome; for sync jobs it returns the job's own
     * result. Only with notifyCompletion true does it fire the completion listener and request a
     * data refresh.
     */
    boolean execJobAfterPre(Job job, ArgumentList argumentlist, Context context, Component component, String componentId, Map map, IJobEventHandler ijobeventhandler, 
            boolean notifyCompletion)
    {
        boolean result = true;
        boolean async = true;
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: execJobAFterPre, globalAsync:" + m_asyncEnabled);
        // Element 0 is the async flag and element 1 is the send-notice flag, both computed by
        // isAsync.
        boolean asyncSettings[] = isAsync(component, componentId, context, argumentlist);
        async = asyncSettings[0];
        boolean sendNoticeOnFinish = asyncSettings[1];
        if(async)
        {
            if(Trace.JOB_EXEC_SERVICE)
                Trace.println("JobExecService: execJobAFterPre, async job");
            AsyncJobEventHandler asyncjobeventhandler = new AsyncJobEventHandler(ijobeventhandler);
            HttpSession httpsession = component.getPageContext().getSession();
            // The status listener is attached before submission, so progress from the start of the
            // run reaches the session listener.
            job.addProgressEventListener(getInstance().getStatusListener(httpsession));
            Object sessionManager = null;
            // Async jobs get a newly created session manager, while the sync branch uses the one
            // bound to the current request.
            sessionManager = SessionManagerHttpBinding.getNewDfSessionManager();
            getInstance().getAsyncJobManager(httpsession).executeJob(job, asyncjobeventhandler, ((IDfSessionManager) (sessionManager)), SessionManagerHttpBinding.getCurrentDocbase(), sendNoticeOnFinish);
            result = true;
        } else
        {
            if(Trace.JOB_EXEC_SERVICE)
                Trace.println("JobExecService: execJobAFterPre, sync job, executing");
            result = job.execute(SessionManagerHttpBinding.getSessionManager(), SessionManagerHttpBinding.getCurrentDocbase());
            if(ijobeventhandler != null)
            {
                if(Trace.JOB_EXEC_SERVICE)
                    Trace.println("JobExecService: execJobAFterPre, sync job, calling postExecute");
                ijobeventhandler.onPostExecute(job);
            }
        }
        if(notifyCompletion)
        {
            if(componentId != null && map != null)
            {
                if(Trace.JOB_EXEC_SERVICE)
                    Trace.println("JobExecService: execJobAFterPre, action, calling the action complete listener");
                // The listener is removed after it fires, so a given map triggers it at most once.
                IActionCompleteListener iactioncompletelistener = (IActionCompleteListener)map.get("__dmfCompleteListener");
                if(iactioncompletelistener != null)
                {
                    iactioncompletelistener.onComplete(componentId, result, map);
                    map.remove("__dmfCompleteListener");
                }
            }
            // Only successful sync jobs mark the form for refresh; an async job's outcome is not
            // known at this point.
            if(!async && result)
                if(component != null)
                    component.getTopForm().setRefreshDataRequired(true, true);
        }
        return result;
    }

    /**
     * Forces configuration loading, so the value reflects the configuration rather than the
     * constructor default.
     */
    public boolean isGlobalAsyncEnabled()
    {
        if(!m_configInfoLoaded)
            loadConfigInfo();
        return m_asyncEnabled;
    }

    /**
     * Missing entries fall back to async on, notices on and limit 0. An empty or unloadable
     * handler class name leaves no global handler. The one handler instance made here is reused
     * for every execution that has no handler of its own.
     */
    private void loadConfigInfo()
    {
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: loadConfigInfo, Entering");
        IConfigLookup iconfiglookup = ConfigService.getConfigLookup();
        Boolean asyncEnabled = iconfiglookup.lookupBoolean("application.job-execution.async.enable-async-job", Context.getApplicationContext());
        m_asyncEnabled = asyncEnabled == null ? true : asyncEnabled.booleanValue();
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: loadConfigInfo, m_asyncEnabled:" + m_asyncEnabled);
        Boolean sendNotice = iconfiglookup.lookupBoolean("application.job-execution.async.sendnoticeonfinish", Context.getApplicationContext());
        m_globalSendNoticeOnFinish = sendNotice == null ? true : sendNotice.booleanValue();
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: loadConfigInfo, m_asyncEnabled:" + m_asyncEnabled);
        Integer integer = iconfiglookup.lookupInteger("application.job-execution.async.async-jobs-max-limit", Context.getApplicationContext());
        m_maxJobsPerUser = integer == null ? 0 : integer.intValue();
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: loadConfigInfo, m_maxJobsPerUser:" + m_maxJobsPerUser);
        String handlerClassName = iconfiglookup.lookupString("application.job-execution.job-eventhandler", Context.getApplicationContext());
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: loadConfigInfo, jobEventHandlerClassName:" + handlerClassName);
        // An empty string is treated like an absent entry and skips class loading.
        if(handlerClassName != null && handlerClassName.length() > 0)
        {
            try
            {
                m_jobGlobalHandler = (IJobEventHandler)Class.forName(handlerClassName).newInstance();
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                if(Trace.JOB_EXEC_SERVICE)
                    Trace.println("JobExecService: loadConfigInfo, unable to find the global job event handler class");
                m_jobGlobalHandler = null;
            }
            catch(IllegalAccessException illegalaccessexception)
            {
                if(Trace.JOB_EXEC_SERVICE)
                    Trace.println("JobExecService: loadConfigInfo, unable to find the global job event handler class");
                m_jobGlobalHandler = null;
            }
            catch(InstantiationException instantiationexception)
            {
                if(Trace.JOB_EXEC_SERVICE)
                    Trace.println("JobExecService: loadConfigInfo, unable to find the global job event handler class");
                m_jobGlobalHandler = null;
            }
        }
        // The flag is set only after every lookup, so an exception thrown above leaves it false
        // and the next call tries again.
        m_configInfoLoaded = true;
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: loadConfigInfo, Exiting");
    }

    /**
     * Builds the key from the action id if one is given, else from the component id. Example:
     * action "delete" gives "action[id=delete].asynchronous", looked up in the context that
     * getUpdatedContext returns. A null action on component "checkin" gives
     * "component[id=checkin].asynchronous", looked up in the component's context.
     */
    private boolean[] isAsync(Component component, String componentId, Context context, ArgumentList argumentlist)
    {
        boolean result[] = new boolean[2];
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: isAsync, component:" + component.getComponentId() + ", strActionId:" + componentId);
        IConfigElement iconfigelement = null;
        Boolean asyncValue = null;
        Boolean sendNotice = null;
        String componentPrefix = "component[id=";
        String actionPrefix = "action[id=";
        String asyncSuffix = "].asynchronous";
        String asyncElementId = null;
        String asyncElementStartStr = componentId != null ? actionPrefix : componentPrefix;
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: isAsync, asyncElementStartStr:" + asyncElementStartStr);
        IConfigLookup iconfiglookup = ConfigService.getConfigLookup();
        Context lookupContext = null;
        if(componentId != null)
            lookupContext = getUpdatedContext(context, argumentlist);
        else
            lookupContext = component.getContext();
        asyncElementId = asyncElementStartStr + (componentId != null ? componentId : component.getComponentId()) + asyncSuffix;
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: isAsync, asyncElementId:" + asyncElementId);
        iconfigelement = iconfiglookup.lookupElement(asyncElementId, lookupContext);
        if(iconfigelement != null)
        {
            asyncValue = iconfigelement.getValueAsBoolean();
            sendNotice = iconfigelement.getAttributeValueAsBoolean("sendnoticeonfinish");
        }
        // A missing element or value means sync even when the global switch is on, and the global
        // switch off forces sync even when the element says true.
        result[0] = asyncValue == null ? false : m_asyncEnabled && asyncValue.booleanValue();
        // The element's sendnoticeonfinish attribute wins; without it the global notice setting
        // applies.
        result[1] = sendNotice == null ? m_globalSendNoticeOnFinish : sendNotice.booleanValue();
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: isAsync, bAsync, sendnoticeonfinish:" + result[0] + ", " + result[1]);
        return result;
    }

    /**
     * Uses the same key scheme with the suffix ".job-eventhandler" and creates a new handler
     * instance on each call. A missing or unloadable class yields null, and executeActionJob then
     * falls back to the global handler.
     */
    private IJobEventHandler getJobEventHandler(Component component, String componentId, Context context, ArgumentList argumentlist)
    {
        IJobEventHandler ijobeventhandler = null;
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: getJobEventHandler, component:" + component.getComponentId() + ", strActionId:" + componentId);
        String handlerElementStartStr = "component[id=";
        String actionPrefix = "action[id=";
        String elementSuffix = "].job-eventhandler";
        String eventHandlerClassElementId = null;
        String handlerClassName = null;
        handlerElementStartStr = componentId != null ? actionPrefix : handlerElementStartStr;
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: getJobEventHandler, handlerElementStartStr:" + handlerElementStartStr);
        IConfigLookup iconfiglookup = ConfigService.getConfigLookup();
        Context lookupContext = null;
        if(componentId != null)
            lookupContext = getUpdatedContext(context, argumentlist);
        else
            lookupContext = component.getContext();
        eventHandlerClassElementId = handlerElementStartStr + (componentId != null ? componentId : component.getComponentId()) + elementSuffix;
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: getJobEventHandler, handlerElementId:" + eventHandlerClassElementId);
        handlerClassName = iconfiglookup.lookupString(eventHandlerClassElementId, lookupContext);
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: getJobEventHandler, handlerClassName:" + handlerClassName);
        if(handlerClassName != null)
            try
            {
                ijobeventhandler = (IJobEventHandler)Class.forName(handlerClassName).newInstance();
            }
            catch(ClassNotFoundException classnotfoundexception1)
            {
                if(Trace.JOB_EXEC_SERVICE)
                    Trace.println("JobExecService: getJobEventHandler, Unable to load:" + handlerClassName);
                ijobeventhandler = null;
            }
            catch(IllegalAccessException illegalaccessexception)
            {
                if(Trace.JOB_EXEC_SERVICE)
                    Trace.println("JobExecService: getJobEventHandler, Unable to load:" + handlerClassName);
                ijobeventhandler = null;
            }
            catch(InstantiationException instantiationexception)
            {
                if(Trace.JOB_EXEC_SERVICE)
                    Trace.println("JobExecService: getJobEventHandler, Unable to load:" + handlerClassName);
                ijobeventhandler = null;
            }
        return ijobeventhandler;
    }

    /**
     * Uses the same key scheme with the suffix ".job-list-classname". Null, whether the entry is
     * missing or the class cannot be loaded, turns off list collection for the multi-job run.
     */
    private JobList getJobListClassImpl(Component component, String componentId, Context context, ArgumentList argumentlist)
    {
        JobList joblist = null;
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: getJobListClassImpl, component:" + component.getComponentId() + ", strActionId:" + componentId);
        String handlerElementStartStr = "component[id=";
        String actionPrefix = "action[id=";
        String elementSuffix = "].job-list-classname";
        String eventHandlerClassElementId = null;
        String handlerClassName = null;
        handlerElementStartStr = componentId != null ? actionPrefix : handlerElementStartStr;
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: getJobListClassImpl, handlerElementStartStr:" + handlerElementStartStr);
        IConfigLookup iconfiglookup = ConfigService.getConfigLookup();
        Context lookupContext = null;
        if(componentId != null)
            lookupContext = getUpdatedContext(context, argumentlist);
        else
            lookupContext = component.getContext();
        eventHandlerClassElementId = handlerElementStartStr + (componentId != null ? componentId : component.getComponentId()) + elementSuffix;
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: getJobListClassImpl, handlerElementId:" + eventHandlerClassElementId);
        handlerClassName = iconfiglookup.lookupString(eventHandlerClassElementId, lookupContext);
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: getJobListClassImpl, handlerClassName:" + handlerClassName);
        if(handlerClassName != null)
            try
            {
                joblist = (JobList)Class.forName(handlerClassName).newInstance();
            }
            catch(ClassNotFoundException classnotfoundexception1)
            {
                if(Trace.JOB_EXEC_SERVICE)
                    Trace.println("JobExecService: getJobListClassImpl, Unable to load:" + handlerClassName);
                joblist = null;
            }
            catch(IllegalAccessException illegalaccessexception)
            {
                if(Trace.JOB_EXEC_SERVICE)
                    Trace.println("JobExecService: getJobListClassImpl, Unable to load:" + handlerClassName);
                joblist = null;
            }
            catch(InstantiationException instantiationexception)
            {
                if(Trace.JOB_EXEC_SERVICE)
                    Trace.println("JobExecService: getJobListClassImpl, Unable to load:" + handlerClassName);
                joblist = null;
            }
        return joblist;
    }

    /**
     * Starts from the given context, or from an empty one when it is null. It then overlays every
     * argument whose name the config context recognises as a context name. Example: arguments
     * type=report and id=7, where only "type" is a context name, add type=report to the lookup
     * context. argumentlist must not be null.
     */
    private Context getUpdatedContext(Context context, ArgumentList argumentlist)
    {
        IConfigContext iconfigcontext = ConfigService.getConfigContext();
        Context updatedContext = null;
        if(context == null)
            updatedContext = new Context();
        else
            updatedContext = new Context(context);
        ArgumentList arguments = argumentlist;
        for(Iterator iterator = arguments.nameIterator(); iterator.hasNext();)
        {
            String name = (String)iterator.next();
            if(iconfigcontext.isContextName(name))
            {
                // Argument values for context names are cast to String, so a non-String value here
                // throws ClassCastException.
                String value = (String)arguments.get(name);
                updatedContext.set(name, value);
            }
        }

        return updatedContext;
    }

    /**
     * Global async switch, combined with AND with each element's asynchronous value in isAsync.
     */
    private boolean m_asyncEnabled;
    /**
     * Guards loadConfigInfo so configuration is read once per successful load.
     */
    private boolean m_configInfoLoaded;
    /**
     * Per-user limit handed to each AsyncJobManager when it is created; 0 until configuration is
     * loaded or when none is configured.
     */
    private int m_maxJobsPerUser;
    /**
     * Fallback handler used only when no action or component handler is configured or loadable.
     */
    private IJobEventHandler m_jobGlobalHandler;
    /**
     * Default for the send-notice flag when an element has no sendnoticeonfinish attribute.
     */
    private boolean m_globalSendNoticeOnFinish;
    private static final JobExecutionService m_service = new JobExecutionService();
    private static final String ASYNC_JOB_MANAGER = "com.seldevia.job.async.AsyncJobManager";
    private static final String STATUS_LISTENER = "com.seldevia.job.StatusListener";
    private static final String MULTIJOB_EXECUTION_CONTEXT = "com.seldevia.job.JobExecutionService.MultiJobExecutionHoldingArea";

    /**
     * Snapshot of one executeActionJob call that was deferred behind a redirect. It is an inner
     * class so that execute can call back into the owning service.
     */
    public class PendingJob
    {

        Component getComponent()
        {
            return m_component;
        }

        /**
         * Replays through executeActionJob, so the multi-job, redirect and pre-execute checks all
         * run again with the copied map.
         */
        void execute()
        {
            JobExecutionService.this.executeActionJob(m_job, m_args, m_context, m_component, m_strActionId, m_completionArgs);
        }

        PendingJob(Job job, ArgumentList argumentlist, Context context, Component component, String strActionId, Map map)
        {
            m_job = job;
            m_args = argumentlist;
            m_context = context;
            m_component = component;
            m_strActionId = strActionId;
            // A null map stays null, so a replayed job has no completion listener.
            if(map != null)
                m_completionArgs = new HashMap(map);
        }

        private Job m_job;
        private ArgumentList m_args;
        private Context m_context;
        private Component m_component;
        private String m_strActionId;
        private Map m_completionArgs;

    }

    /**
     * Per-request state of a multi-job run: the expected job count, the caller-set current index,
     * and the job list built from the first job's config. Only the service can create one, through
     * getMultiJobExecutionHoldingArea.
     */
    public static class MultiJobExecutionHoldingArea
    {

        /**
         * The index decides what executeActionJob does: 0 creates the list, the last index runs
         * it, and any other index only adds to it.
         */
        public void beginActionExecution(int currentJobIndex)
        {
            m_currentJobIndex = currentJobIndex;
        }

        public void endActionExecution(int jobIndex)
        {
        }

        private void setJobList(JobList joblist)
        {
            m_jobList = joblist;
        }

        private JobList getJobList()
        {
            return m_jobList;
        }

        private int getNumberOfJobs()
        {
            return m_numActions;
        }

        private int getCurrentJobIndex()
        {
            return m_currentJobIndex;
        }

        private int m_currentJobIndex;
        private int m_numActions;
        private JobList m_jobList;

        /**
         * The index starts at 0, so a caller that skips beginActionExecution has every job treated
         * as the first.
         */
        private MultiJobExecutionHoldingArea(int numActions)
        {
            m_currentJobIndex = 0;
            m_numActions = 0;
            m_jobList = null;
            m_numActions = numActions;
        }

    }

}
