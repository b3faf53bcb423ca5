package com.seldevia.webcomponent.library.workflow.taskmanager;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfService;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.services.workflow.inbox.IInbox;
import com.seldevia.services.workflow.inbox.ITask;
import com.seldevia.services.workflow.inbox.IWorkflowTask;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.WizardContainer;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

/**
 *
 *      Support container that implements ITaskStateContainer.  This is used
 *      to support any components implementing task actions in either wizard
 *      or dialog forms.
 *      The task specific component does not need to keep track of the task attributes.
 *      
 */
public class TaskComponentContainer extends WizardContainer implements ITaskStateContainer
{
    /**
     * Callback invoked by onFireTerminateEvent with the event string stored by fireTerminateEvent.
     */
    public interface ITerminateEventHandler
    {
        void fire(String strEvent);
    }
    
    // ////////////////////////////////////////////////
    // implementation of Component
    
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        // These are set before the current component is initialized, because that component may
        // ask for the task state during its own init.
        m_taskId = args.get("objectId");
        m_userTime = args.get("userTime");
        m_userCost = args.get("userCost");
        //initialize current component and start first page
        initCurrentComponent();
    }

    // end of implementation
    // ///////////////////////////////////////////////////////
    // implementation of ITaskStateContainer
    
    public ITask getTaskState()
    {
        // The task is loaded once and cached, and later calls return the same object. User time
        // and cost are applied only on that first load and only to workflow tasks.
        try
        {
            if(m_task == null)
            {
                IInbox inboxService = getInboxService();
                // retrieve the task
                m_task = inboxService.getTask(new DfId(m_taskId), true);
                // type 4: workflow task
                if (m_task.isOfType(4))
                {
                    IWorkflowTask wftask = (IWorkflowTask) m_task;
                    // set user time and cost

                    try
                    {
                        if (m_userTime != null && m_userTime.length() > 0)
                        {
                            // Text that is not a number throws NumberFormatException, which is
                            // ignored below. For example, "1.5" as userTime
                            // fails Integer.parseInt.
                            wftask.setUserTime(Integer.parseInt(m_userTime));
                        }
                        if (m_userCost != null && m_userCost.length() > 0)
                        {
                            wftask.setUserCost(Double.parseDouble(m_userCost));
                        }
                    }
                    catch (DfException dfe)
                    {
                        //failures setting user time and cost are ignored
                    }
                    catch (NumberFormatException nfe)
                    {
                        //user time or cost that is not a number is ignored
                    }
                }
            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
        return(m_task);
    }


    // end of implementation
    // //////////////////////////////////////////////
    // getInboxService:

    private IInbox getInboxService()
    {
        // Creates a new service on every call, on the current repository. It is needed only while
        // the task is not yet cached.
        IInbox inboxService = null;
        try
        {
            IDfSessionManager sessionManager = SessionManagerHttpBinding.getSessionManager();
            IDfService service = DfClient.getLocalClient().newService(IInbox.class.getName(), sessionManager);
            inboxService = (IInbox) service;
            inboxService.setDocbase(getCurrentDocbase());
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
        return(inboxService);
    }


    // //////////////////////////////////////////////
    // HTML event firer

    /**
     * Handler for external event to jump to skip page.
     * The handler and event are stored and the event is fired
     * to the handler in onFireTerminateEvent.
     *
     */
    public void fireTerminateEvent(ITerminateEventHandler handler,
        String strEvent)
    {
        // Only stores the handler and event and switches to the skip page. Nothing fires until
        // onFireTerminateEvent.
        m_eventHandler = handler;
        m_event = strEvent;
        setComponentPage(PAGE_SKIP);
    }

    public void onFireTerminateEvent(Control control, ArgumentList args)
    {
        // The handler is cleared after firing, so a second call does not fire it again. The
        // container returns whether or not anything fired.
        if(m_eventHandler != null && m_event != null)
        {
            m_eventHandler.fire(m_event);
            m_eventHandler = null;
        }
        setComponentReturn();
    }

    // //////////////////////////////////////////////
    // member variables

    private ITask m_task = null;
    private String m_taskId;
    private String m_userTime;    // applied to the task when it is loaded
    private String m_userCost;   // applied to the task when it is loaded
    private String m_event = null;
    private ITerminateEventHandler m_eventHandler = null;


    // constants
    private static final String PAGE_SKIP = "skip";
}
