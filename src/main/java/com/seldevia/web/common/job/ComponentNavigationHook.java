/*
 * Tracks navigation that a job's methods start on a component or container, so the job's
 * post-execution can resume once that navigation ends. Each navigation callback is first checked
 * against the request id captured at construction, and the hook detaches itself on a mismatch. A
 * nesting is performed with this hook as the return listener, and a return is only recorded as
 * deferred. When the nested component returns, onReturn chains the original listener and runs the
 * job's after-pre step on success. It then either performs the deferred return or drains pending
 * jobs, handing any leftovers to the next hook when a job starts new navigation.
 */
package com.seldevia.web.common.job;

import com.seldevia.job.Job;
import com.seldevia.job.Trace;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormResponse;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.component.IComponentNavigationHook;
import com.seldevia.web.formext.config.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// work with the component nesting (or return jumps when supported) to
// capture the nesting of components that could have been done inside job's methods
class ComponentNavigationHook implements IComponentNavigationHook, IReturnListener
{
    /**
     * Both navigation flags start false, and completionArgs is copied into a new HashMap so later
     * changes to the caller's map are not seen; it stays null when none is given.
     */
    ComponentNavigationHook(Job job, ArgumentList args, Context renderContext, Component component,
      String strActionId, Map completionArgs, IJobEventHandler jobHandler, String requestId)
    {
        m_isComponentReturnDeferred = false;
        m_isComponentNested = false;

        m_job                   = job;
        m_args                  = args;
        m_context               = renderContext;
        m_component             = component;
        m_strActionId           = strActionId;
        if(completionArgs != null)
            m_completionArgs    = new HashMap(completionArgs);
        m_jobHandler            = jobHandler;
        m_requestId = requestId;
    }


    /**
     * Stores the container so onReturn completes a deferred return on it instead of on
     * m_component, and registers this hook to receive its navigation callbacks.
     */
    void setHookToContainer(Container container)
    {
        m_container = container;
        m_container.setNavigationHook(this);
    }


    /**
     * Does nothing when no container was set; otherwise it clears the hook registered on that
     * container.
     */
    void resetHookFromContainer()
    {
        if(m_container != null)
            m_container.setNavigationHook(null);
    }


    public boolean onSetComponentNested(Component topmostComponent, String strTarget, String strEvent, ArgumentList args, Context context, IReturnListener callback)
    {
        // A callback from another request detaches the hook and returns false without nesting.
        boolean requestValidated = validateSameRequest(topmostComponent);
        if(!requestValidated) return false;
        m_isComponentNested = true;

        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: ComponentNavigationHook.onSetComponentNested, nesting happened, but before redirected to the nested component page");

        // The caller's listener is kept so onReturn can chain to it, while this hook is passed as
        // the nested component's listener so that component's return reaches onReturn.
        m_orgReturnListener = callback;
        topmostComponent.setComponentNested(strTarget, strEvent, args, context, this);
        return true;
    }


    public boolean onSetComponentReturn(Component component)
    {
        boolean requestValidated = validateSameRequest(component);
        if(!requestValidated) return false;
        // The return is not performed here; onReturn later calls setComponentReturn on the
        // container once nested processing and pending jobs finish.
        m_isComponentReturnDeferred = true;
        return true;
    }


    public boolean onSetComponentJump(Component component, String strTarget, String strEvent, ArgumentList args, Context context)
    {
        boolean requestValidated = validateSameRequest(component);
        if(!requestValidated) return false;
        // Jumps are not intercepted: both branches return false, and the only difference is that a
        // foreign request also detaches the hook.
        return false;
    }


    public boolean onSetComponentPage(Component component, String strURL)
    {
        boolean requestValidated = validateSameRequest(component);
        if(!requestValidated) return false;
        // As with jumps, page changes only get the request check and are never intercepted.
        return false;
    }


    public boolean onSetComponentReturnJump(Component component, String strTarget, String strEvent, ArgumentList args, Context context)
    {
        boolean requestValidated = validateSameRequest(component);
        if(!requestValidated) return false;
        // Return jumps likewise only get the request check.
        return false;
    }


    public void onReturn(Form form, Map mapReturnResult)
    {
        if(Trace.JOB_EXEC_SERVICE)
            Trace.println("JobExecService: ComponentNavigationHook onReturn");

        if(m_orgReturnListener != null)
        {
            if(Trace.JOB_EXEC_SERVICE)
                Trace.println("JobExecService: ComponentNavigationHook calling orginal return listener");
            // The original listener runs first, before any post-execution work below.
            m_orgReturnListener.onReturn(form, mapReturnResult);
        }


        // determine if should execute the after process since a nested processing has finished,
        // whether the navigation is a nested component or a return jump from a nested component
        Boolean success = null;
        if(mapReturnResult != null)
        {
            String strSuccess = (String) mapReturnResult.get("success");
            // Only a case-insensitive "true" enables post-execution: "TRUE" does, while "false",
            // "yes", a missing key or a null map leave success false or null and skip it.
            if("false".equalsIgnoreCase(strSuccess))
                success = Boolean.FALSE;
            else if("true".equalsIgnoreCase(strSuccess))
                success = Boolean.TRUE;
        }

        if(success != null && ((Boolean) success).booleanValue() == true)
        {
            if(Trace.JOB_EXEC_SERVICE)
                Trace.println("JobExecService: ComponentNavigationHook calling execJobAfterPre");

            // Resumes the job with the arguments, context, component, action id and completion
            // arguments captured at construction.
            JobExecutionService.getInstance().execJobAfterPre(m_job,
                                                              m_args,
                                                              m_context,
                                                              m_component,
                                                              m_strActionId,
                                                              m_completionArgs,
                                                              m_jobHandler,
                                                              true);
        }


        // Falls back to the component itself when setHookToContainer was never called.
        Component container = m_container != null ? m_container : m_component;
        // if the processing results in a return by previously nested component, then continue the return if not being overridden
        if(m_isComponentReturnDeferred && container.isReturnAllowed() && m_pendingJobs == null)
        {
            container.setComponentReturn();
        }
        // the postExec callbacks might initiate other nestings (or jumps), so process as long as there exists nestings,
        // as we process the nestings we remove them from the list so that there is no chance to miss a nesting
        else if(m_pendingJobs != null)
        {
            boolean hasDeferredNavs = false;
            for(Iterator iter = m_pendingJobs.iterator(); iter.hasNext();)
            {
                JobExecutionService.PendingJob pendingJob = (JobExecutionService.PendingJob)iter.next();
                pendingJob.execute();
                // Each job is removed right after it runs, so no job runs twice even when the loop
                // stops early.
                iter.remove();


                // whether the post exec has invoked anything that has resulted a new nesting or return,
                // we need to replace the hook accordingly so the next returns can continue on our track
                Form topForm = m_component.getTopForm();
                // Without a top form no new navigation can be detected, so the loop moves on to
                // the next job.
                if(topForm == null) continue;

                FormResponse formResponse = topForm.getFormResponse();
                String redirect = formResponse.getRedirectUrl();
                IReturnListener formReturnListener = formResponse.getReturnListener();

                // A redirect together with a return listener means the job started a new
                // navigation, so the remaining jobs must wait for that navigation to return.
                if(redirect != null && formReturnListener != null)
                {
                    // set the rest the pending job on the newly returned form, so it can process them
                    if(formReturnListener instanceof ComponentNavigationHook)
                    {
                        ComponentNavigationHook formNavigationHook = (ComponentNavigationHook)formReturnListener;
                        
                        // The same list object is handed over, or null once it is empty. For
                        // example, with three pending jobs where the first redirects, the new hook
                        // receives the other two along with the deferred-return flag.
                        formNavigationHook.setPendingJobs(m_pendingJobs.isEmpty() ? null : m_pendingJobs);
                        formNavigationHook.setComponentReturnDeferred(m_isComponentReturnDeferred);
                    }
                    hasDeferredNavs = true;
                    // Stops here so that no further job runs before the new navigation returns.
                    break;
                }
            }

            // The deferred return is performed only when every pending job ran without starting a
            // new navigation.
            if(!hasDeferredNavs && m_isComponentReturnDeferred && m_pendingJobs.isEmpty())
            {
                if(container.isReturnAllowed())
                    container.setComponentReturn();
            }
        }
    }

    boolean isComponentNested()
    {
        return m_isComponentNested;
    }


    void setComponentReturnDeferred(boolean deferred)
    {
        m_isComponentReturnDeferred = deferred;
    }


    /**
     * The list is created on first use, so a null m_pendingJobs means either no job was queued or
     * an empty list was handed over as null.
     */
    void addPendingJob(JobExecutionService.PendingJob pendingJob)
    {
        if(m_pendingJobs == null)
            m_pendingJobs = new ArrayList();
        m_pendingJobs.add(pendingJob);
    }


    void setPendingJobs(ArrayList pendingJobs)
    {
        m_pendingJobs = pendingJobs;
    }


    ArrayList getPendingJobs()
    {
        return m_pendingJobs;
    }


    boolean validateSameRequest(Component component)
    {
        // Reads the request id stored under REQUEST_ID on the component's current request.
        String id = (String)component.getPageContext().getRequest().getAttribute(REQUEST_ID);
        boolean results = false;
        // A null job also counts as a mismatch, so a hook built without a job never handles
        // navigation.
        if (m_job == null || !m_requestId.equals(id)){
            // not the request this hook was set up for, so detach it
            component.setNavigationHook(null);
        }
        else
            results = true;
        return results;
    }


    private boolean        m_isComponentReturnDeferred;
    private boolean        m_isComponentNested;


    private transient Job                   m_job;
    private transient ArgumentList          m_args;
    private transient Context               m_context;
    private transient Component             m_component;
    private transient Component             m_container;
    private transient String                m_strActionId;
    private transient IJobEventHandler      m_jobHandler;

    private transient IReturnListener       m_orgReturnListener;

    private transient HashMap               m_completionArgs;
    private transient ArrayList             m_pendingJobs;

    private transient String                m_requestId;

    /**
     * Request attribute name that validateSameRequest compares against m_requestId.
     */
    public static String                         REQUEST_ID  = "req_id";

}
